/*
 * Holds the app's endpoint addresses as mutable public static strings, along with a debug flag, a
 * page size, page titles and cached device identifiers. initContext must run before getIMEI or
 * getWifiMac, which otherwise throw PlatformException. Both getters cache the first non-null value
 * they read. applyServerUrl uses reflection to give every public static String starting with
 * "http" the scheme and host-and-port of the stored server setting, keeping each path.
 */
package com.fenrito.mobile.guizhou.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenrito.mobile.base.util.PlatformException;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.util.SPManager;

import java.lang.reflect.Field;

public class Configure {
	/**
	 * These stay non-final because applyServerUrl replaces them through Field.set. A static final
	 * field would make that call throw IllegalAccessException, which is only logged.
	 */
	public static String ServerURL = "http://203.0.113.10/aqi/query.do";
	public static String BaseURL =  "http://203.0.113.20/";
	public static String UserRegisterURL = "http://203.0.113.20/pages/android/aqi/systemRegister.jsp";
	public static String UserLoginURL = "http://203.0.113.20/pages/android/aqi/systemLogin.jsp";
	public static String UploadFileUrl = "http://203.0.113.20/pages/android/aqi/GzMainuploadImg.jsp";
	public static String CommitRecordUrl = "http://203.0.113.20/pages/android/aqi/TemporaryToformal.jsp";
	public static String UserAgoRecordURL = "http://203.0.113.20/pages/android/aqi/ComplainListByUser.jsp";
	public static String UserAgoRecordListURL = "http://203.0.113.20/pages/android/aqi/ComplainListByUserID.jsp";
	public static String UserAgoRecordDetailURL = "http://203.0.113.20/pages/android/aqi/ComplainDetail.jsp";
	public static String UserImageDeleteURL = "http://203.0.113.20/pages/android/aqi/ComplainDetail.jsp";
	public static String XmspRecordURL = "http://203.0.113.20/pages/android/aqi/XmspgsList.jsp";
	public static String XmspRecordDetailURL = "http://203.0.113.20/pages/android/aqi/XmspgsDetail.jsp";
	public static String CheckVersionURL = "http://203.0.113.20/pages/android/aqi/EmopVersionInfo.jsp";
	public static String DownEmopURL = "http://203.0.113.20/pages/android/aqi/emopDownload.jsp";

	/** 调试标识 **/
	public static boolean isDebugMode = true;

	public static int pageSize = 20;

	public static final String TAG = "[Configuration]";

	/**
	 * These are private, so applyServerUrl's getFields scan, which returns public fields only,
	 * never sees these caches.
	 */
	private static TelephonyManager TELEPHONY_MANAGER = null;
	private static WifiManager WIFI_MANAGER = null;
	private static String IMEI = null;
	private static String WIFI_MAC = null;
	private static SharedPreferences SHARED_PREFERENCES = null;
	/** 功能选择页面 **/

	public static final String pageOne = "空气质量";

	public static final String pageTwo = "公众互动";

	public static final String pageThree = "办事查询";

	public static final String pageFive = "我";

	/*** 当前页面 ***/
	public static String CURRENT_PAGE="";

	/**
	 * Only the system services are stored here; identifiers are read lazily by the getters.
	 */
	public static final void initContext(Context activity) {
		TELEPHONY_MANAGER = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		WIFI_MANAGER = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 获取通讯设备编号
	 */
	public static final String getIMEI() {
		if (TELEPHONY_MANAGER == null) {
			throw new PlatformException("尚未初始化通讯设备信息...", 1L);
		}
		// A null from getDeviceId is not cached, so later calls ask again before falling back to
		// the Wi-Fi MAC.
		if (IMEI == null) {
			IMEI = TELEPHONY_MANAGER.getDeviceId();
		}

		// 如果还是为null，则尝试获取wifi mac
		return IMEI != null ? IMEI : getWifiMac();
	}

	/**
	 * 获取wifi MAC
	 */
	public static String getWifiMac() {
		if (WIFI_MANAGER == null) {
			throw new PlatformException("尚未初始化WIFI设备信息...", 1L);
		}
		// If reading the MAC throws, the error is logged and WIFI_MAC stays null. The method then
		// returns null and retries on its next call.
		if (WIFI_MAC == null) {
			try {
				WIFI_MAC = WIFI_MANAGER.getConnectionInfo().getMacAddress();
			} catch (Exception ff) {
				Log.e(TAG, "获取Wifi Mac时发生异常：" + ff.getMessage(), ff);
			}
		}
		return WIFI_MAC;
	}

	/**
	 * 获取系统配置信息
	 */
	public static SharedPreferences getSharedPreferences() {
		if (SHARED_PREFERENCES == null) {
			throw new PlatformException("尚未系统配置信息...", 1L);
		}
		return SHARED_PREFERENCES;
	}

	/**
	 * 获取URL地址
	 */
	public static String ServerUrl(Context activity) {
		// Reads the "ServerURL" entry from the app's preference store and falls back to the
		// R.string.ServerURL resource when it is absent.
		String url = SPManager.getSPUtils(activity).getValue("ServerURL",
				activity.getResources().getString(R.string.ServerURL));
		return url;
	}

	/**
	 * 按设置ServerURL（默认R.string.ServerURL）改写上面各地址的协议、主机和端口，路径不变
	 */
	public static void applyServerUrl(Context context) {
		Uri server = Uri.parse(ServerUrl(context));
		// Public fields that are not strings, or do not start with "http", are left alone. This
		// leaves TAG, the page titles and CURRENT_PAGE unchanged. ServerURL itself is rewritten
		// too.
		for (Field f : Configure.class.getFields()) {
			try {
				// Only the scheme and encoded authority are replaced; the path, query and fragment
				// of each field stay the same. The setting's own path is ignored, so a setting
				// that differs only in port changes only the port of every address.
				if (f.getType() == String.class && ((String) f.get(null)).startsWith("http"))
					f.set(null, Uri.parse((String) f.get(null)).buildUpon().scheme(server.getScheme())
							.encodedAuthority(server.getEncodedAuthority()).build().toString());
			} catch (IllegalAccessException e) {
				Log.e(TAG, "改写地址失败：" + f.getName(), e);
			}
		}
	}

}
