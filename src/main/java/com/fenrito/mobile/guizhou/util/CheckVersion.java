/*
 * Checks a server for a newer app build and, when one exists, offers to download and open the new
 * APK. getVersionInfo runs the request through an HttpAsyncTask, and its response handler passes
 * the JSON to progressData. progressData compares version codes and shows either the update dialog
 * or a "no update" toast. The dialog's confirm button calls syncDownLoad, which fetches the APK
 * into external storage and hands a callback that opens it. The ifshowMes flag, stored on each
 * call, decides whether a progress message and the no-update toast appear.
 */
package com.fenrito.mobile.guizhou.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.JSONObjectResponseProcesser;
import com.fenrito.mobile.base.util.FileUtils;
import com.fenrito.mobile.base.util.JsonUtils;
import com.fenrito.mobile.base.util.SystemInfo;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.config.Configure;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class CheckVersion {

	private Context context;
	private Dialog newViersionDialog;
	// Set by each getVersionInfo call and read later by progressData, so it reflects the most
	// recent check.
	private boolean ifshowMes;

	public CheckVersion(Context context) {
		this.context = context;
	}

	public void getVersionInfo(final boolean ifshowMes) {
		this.ifshowMes = ifshowMes;
		try {
			GuizhouRequest request = new GuizhouRequest(context);
			request.setServiceUrl(Configure.CheckVersionURL);
			HttpAsyncTask task = new HttpAsyncTask(context,
					ifshowMes ? "正在获取信息，请稍候！" : null,
					new JSONObjectResponseProcesser() {

						@Override
						public void updateView(JSONObject result) {
							// A null result is ignored; any failure while handling it is only
							// printed.
							if (result != null) {
								try {
									CheckVersion.this.progressData(result);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public boolean disposeFail(String message) {
							return super.disposeFail(message);
						}

						@Override
						public boolean disposeSuccessButNoData() {
							return super.disposeSuccessButNoData();
						}
					});
			task.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Example: installed version code 12 and server BBH "13" gives 13 > 12 and the dialog; a
	// non-numeric BBH becomes 0 and never triggers it.
	void progressData(JSONObject data) {
		try {
			if (JsonUtils.getJsonBoolean(data, "result")) {
				JSONObject obj = data.getJSONObject("data");
				int min = SystemInfo.getVersionCode(context);
				int max = CommonUtil.strToInteger(obj.getString("BBH"));
				if (max > min) {
					// 有新版本，提示更新
					showLoginDialog(obj.getString("BBMC"));
				} else {
					if (ifshowMes)
						Toast.makeText(context, "暂无版本更新", Toast.LENGTH_SHORT)
								.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void showLoginDialog(String BBWS) {

		// The cast requires the context to be an Activity; otherwise the exception is caught and
		// no dialog appears.
		try {
			// 获取布局
			View view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.sys_dialog_user_login, null);
			((TextView) view.findViewById(R.id.text_title)).setText("更新提示");
			((TextView) view.findViewById(R.id.text_tishimsg))
					.setText("系统检测到有新的版本:" + BBWS + "\n是否进行更新");
			((Button) view.findViewById(R.id.but_ok)).setText("后台更新");
			newViersionDialog = new Dialog(context,
					R.style.transparentFrameWindowStyle);
			newViersionDialog.setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			newViersionDialog.getWindow().setWindowAnimations(
					R.style.main_menu_animstyle_topin);
			newViersionDialog.setCanceledOnTouchOutside(true);
			// Coming after setCanceledOnTouchOutside, this stops the back key from dismissing the
			// dialog.
			newViersionDialog.setCancelable(false);
			newViersionDialog.show();
			view.findViewById(R.id.but_cancle).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							newViersionDialog.dismiss();
						}
					});
			view.findViewById(R.id.but_ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							syncDownLoad();
							newViersionDialog.dismiss();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void syncDownLoad() {
		try {
			final String downloadPath = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "gzhby"; // 下载文件路径
			FileDownHelper downHelper = new FileDownHelper(context);
			// The current time in milliseconds names the file, so each download gets a new name.
			final String downloadFilePath = new Date().getTime()
					+ ".apk";
			Log.e("downloadFilePath", downloadFilePath);
			// Must match the downloadPath and downloadFilePath given to startDownload so the
			// callback opens the file that was written.
			final File fileobj = new File(downloadPath + File.separator
					+ downloadFilePath);

			downHelper.getFileRequest().setServiceUrl(Configure.DownEmopURL);
			downHelper.getFileRequest().setHttpClient(
					HTTPUtile.createHttpClient());
			downHelper.getFileRequest().addParameter("BBXH", "gzhby");
			downHelper.startDownload("gzhby" + ".apk", downloadPath,
					downloadFilePath, "HBSC", new Runnable() {

						@Override
						public void run() {
							try {
								context.startActivity(FileUtils.openFile(fileobj
										.getAbsolutePath()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
