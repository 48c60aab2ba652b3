/*
 * Small shared helpers: debug logging, dp/px conversion, reading tag-to-id pairs from a layout
 * XML, numeric parsing, a network check, saved-preference access, status-code labels, HTML
 * stripping and a login check. The methods are static and independent; getClzt reuses
 * strToInteger, which reuses checkInteger.
 */
package com.fenrito.mobile.guizhou.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenrito.mobile.base.util.StringUtils;
import com.fenrito.mobile.guizhou.AqiGZApplication;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class CommonUtil {
	public static final String NAME_SPACE = "http://schemas.android.com/apk/res/android";

	/**
	 * Modes 0 to 4 map to verbose, debug, info, warn and error; other modes, or debug mode off,
	 * log nothing.
	 */
	public static void print(String tag, String msg, int mode) {
		if (Configure.isDebugMode) {
			switch (mode) {
			case 0:
				Log.v(tag, msg);
				break;
			case 1:
				Log.d(tag, msg);
				break;
			case 2:
				Log.i(tag, msg);
				break;
			case 3:
				Log.w(tag, msg);
				break;
			case 4:
				Log.e(tag, msg);
				break;
			default:
				break;
			}
		}
	}

	public static int px2Dip(int px, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 45 px at density 2.0 gives 22.5 + 0.5 = 23, and -45 px gives
		// -23.
		return (int) (px / scale + (px >= 0 ? 0.5f : -0.5f));
	}

	public static int dip2Px(int dip, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Example: 10 dip at density 1.5 gives 15 + 0.5, truncated to 15.
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * 从xml获取每个控件ID与tag的映射关系
	 * 
	 * @return 返回键值对为：View的tag为key View的id为value
	 */
	public static Map<String, Integer> getItemKeyConfig(Context context,
			int resource) {
		XmlResourceParser xml = context.getResources().getLayout(resource);
		Map<String, Integer> map = new HashMap<String, Integer>();
		try {
			int eventType = xml.getEventType();
			// Walks every start tag; a tag with a non-empty android:tag maps to its android:id, or
			// -1 without an id, and a repeated tag keeps the last id.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = xml.getAttributeValue(NAME_SPACE, "tag");
					int id = xml.getAttributeResourceValue(NAME_SPACE, "id",
							-1);
					if (StringUtils.isNotEmpty(tag))
						map.put(tag, id);
					break;
				default:
					break;
				}
				eventType = xml.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a parse error too, so the map may hold only the tags read before it.
		xml.close();
		return map;
	}

	/**
	 * 判断是否为数字
	 */
	public static boolean checkInteger(String str) {
		// Only unsigned ASCII digits match; "", "-5" and "1.5" fail.
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	/**
	 * 转整型，0为检测不出是数字
	 */
	public static int strToInteger(String str) {
		int a = 0;
		// "123" gives 123; "abc", "-5" and "99999999999" all give 0, the same as "0".
		if (checkInteger(str)) {
			try {
				a = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				// beyond the int range: a stays 0
			}
		}
		return a;
	}

	/**
	 * 浮点数乘以1000后返回，转换失败返回0
	 */
	public static Double strToDouble(String str, int beishu) {
		// "2.5" gives 2500.0; unparseable input returns 0.0 before scaling.
		double a = 0.0;
		try {
			a = Double.parseDouble(str);
		} catch (Exception e) {
			return a;
		}
		a = a * 1000.0;
		return a;
	}

	/**
	 * 网络可用返回为真，不可用为假
	 */
	public static boolean isNetConnect() {
		// Uses the application instance rather than a caller's context.
		Context activity = AqiGZApplication.getInstance();
		ConnectivityManager co = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (co == null) {
			System.out.println("网络异常");
			return false;
		} else {
			try {
				NetworkInfo networkinfo = co.getActiveNetworkInfo();
				// No active network, an unavailable one, or any exception counts as offline.
				if (networkinfo == null || !networkinfo.isAvailable()) {
					System.out.println("网络异常");
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * 登录用户
	 */
	public static String getAgoUser(Context activity) {
		// Returns "" when no UserName has been saved.
		String username = SPManager.getSPUtils(activity).getValue("UserName",
				"");
		return username;
	}

	/**
	 * 修改系统参数缓存值
	 */
	public static void setValue(Context activity, String key, String value) {
		SPManager.getSPUtils(activity).setValue(key, value);
	}

	/**
	 * 根据处理状态编号返回状态名称
	 */
	public static String getClzt(String zt) {
		String clzt = "";
		try {
			int clztid = CommonUtil.strToInteger(zt);
			// Unknown codes and 2 yield ""; non-numeric input becomes 0 and so reads as 等待处理.
			switch (clztid) {
			case 0:
				clzt = "等待处理";
				break;
			case 1:
				clzt = "办理中";
				break;
			case 3:
				clzt = "等待确认";
				break;
			case 4:
				clzt = "已经回复";
				break;
			case 5:
				clzt = "无法处理";
				break;
			case 6:
				clzt = "流转参考";
				break;
			case 7:
				clzt = "不予处理";
				break;
			case 8:
				clzt = "重复问题";
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clzt;
	}

	/**
	 * @param htmlStr
	 *            - 需要处理过滤的内容
	 * @return 过滤后的文本
	 */
	public static String delHTMLTag(String htmlStr) {
		String result = "";
		// null input and the literal text "null" both give "".
		if (null != htmlStr && !"null".equals(htmlStr)) {
			String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
			String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
			String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

			// Script and style blocks go first, with their contents, so the generic tag pass does
			// not leave their code behind as text: "<p>Hi<script>x()</script></p>" becomes "Hi".
			Pattern p_script = Pattern.compile(regEx_script,
					Pattern.CASE_INSENSITIVE);
			Matcher m_script = p_script.matcher(htmlStr);
			htmlStr = m_script.replaceAll(""); // 过滤script标签

			Pattern p_style = Pattern.compile(regEx_style,
					Pattern.CASE_INSENSITIVE);
			Matcher m_style = p_style.matcher(htmlStr);
			htmlStr = m_style.replaceAll(""); // 过滤style标签

			Pattern p_html = Pattern.compile(regEx_html,
					Pattern.CASE_INSENSITIVE);
			Matcher m_html = p_html.matcher(htmlStr);
			htmlStr = m_html.replaceAll(""); // 过滤html标签

			result = htmlStr.trim();
		}

		return result;
	}

	/**
	 * 检查是否登陆
	 */
	public static boolean checkLogin() {
		// 获取登录用户
		Object loginUser = SingleLoginUser.getInstance().getLoginUser();
		// True whenever SingleLoginUser holds any non-null user object.
		if (loginUser == null) {
			return false;
		} else {
			return true;
		}

	}
}
