/*
 * Starts a file download through a bound DownloadService, or opens the file at once when a
 * non-empty local copy already exists. startDownload builds the target path and configures the
 * shared InvokeRequest, and start_Service starts and binds the service. The connection callback
 * then hands the request, context and completion callback to the service binder and starts it. The
 * binder and callback are static, so the nested MyReceiver can reach the latest ones when a
 * broadcast asks to open a finished file or cancel a download.
 */
package com.fenrito.mobile.guizhou.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.fenrito.mobile.base.net.http.InvokeRequest;
import com.fenrito.mobile.base.util.FileUtils;
import com.fenrito.mobile.guizhou.service.DownloadService;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpStatus;

public class FileDownHelper {
	public static final String LOG_TAG = "[HttpHelper]";

	private Context mContext;
	private File localFile = null;
	private InvokeRequest fileRequest = null;
	private String stopDwonFile;
	/**
	 * Static, so one registration is shared by every instance and by MyReceiver; a later
	 * startDownload with a non-null callback replaces it, and a null argument keeps the previous
	 * one.
	 */
	private static Runnable callback;
	public final static String DEFAULT_ENCODING = "UTF-8";

	// 判断成功的服务状态集合
	public static Set<Integer> STATUS_SUCCESS = null;
	static {
		// Holds HTTP 200, 201 and 202.
		STATUS_SUCCESS = new HashSet<Integer>();
		STATUS_SUCCESS.add(HttpStatus.SC_OK);
		STATUS_SUCCESS.add(HttpStatus.SC_CREATED);
		STATUS_SUCCESS.add(HttpStatus.SC_ACCEPTED);
	}

	// 判断失败的服务状态集合
	public static Set<Integer> STATUS_FAILURE = null;
	static {
		STATUS_FAILURE = new HashSet<Integer>();
		STATUS_FAILURE.add(HttpStatus.SC_INTERNAL_SERVER_ERROR);
	}

	public FileDownHelper() {

	}

	/**
	 * Only this constructor sets mContext and creates fileRequest, and startDownload uses both.
	 */
	public FileDownHelper(Context context) {
		mContext = context;
		fileRequest = new InvokeRequest();
	}

	/**
	 * 开始下载文件
	 */
	public void startDownload(String url, String urlPath, String fileName,
			String gllx, Runnable callback) {
		if (callback != null) {
			this.callback = callback;
		}
		// 先判断SD卡上是否已经有文件
		final File urlPathDir = new File(urlPath);
		// mkdirs also creates any missing parent folders, so a nested save path works on first
		// use.
		if (!urlPathDir.exists()) {
			urlPathDir.mkdirs();
		}
		localFile = new File(urlPath, fileName);
		// If a folder already has the target name, the download is refused with a dialog instead
		// of writing into it.
		if (localFile.isDirectory()) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示").setMessage("the save file is directory")
					.show();
			return;
		} else {
			// 设置服务参数
			fileRequest.addParameter("PATH", url);
			fileRequest.addParameter("GLLX", gllx);
			// The request gets the file's absolute path as its stream path, with streaming turned
			// on; this must happen before start_Service, since the connection callback passes this
			// same request object to the service.
			fileRequest.setStreamPath(localFile.getAbsolutePath());
			fileRequest.setStream(true);
			// A zero-length file is fetched again, while any other existing file is opened through
			// FileUtils.openFile without contacting the server.
			if (localFile.exists()) {// 本地已有文件时,空文件重新下载,否则直接打开
				if (localFile.length() == 0) {
					start_Service();
				} else {
					mContext.startActivity(FileUtils.openFile(localFile
							.getAbsolutePath()));
				}
			} else {
				start_Service();
			}
		}
	}

	/**
	 * Runs once the bind from start_Service completes and reads fileRequest, mContext and the
	 * static callback at that moment, so they must be ready before binding.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (!cancleDownThread) {
				binder = (DownloadService.DownLoadBinder) service;
				binder.setRequestInvoke(fileRequest);
				binder.setContext(mContext);
				binder.addCallback(callback);
				binder.start();
			} else {
				binder.changeThreadState(stopDwonFile);
				cancleDownThread = false;
			}
		}
	};

	/**
	 * Static and assigned only in onServiceConnected, so MyReceiver can use it only after some
	 * instance has connected to the service.
	 */
	private static DownloadService.DownLoadBinder binder;
	private boolean cancleDownThread = false;

	/**
	 * startService keeps the service running on its own, and bindService with BIND_AUTO_CREATE
	 * creates it if needed and delivers the binder to conn.
	 */
	public void start_Service() {
		Intent it = new Intent(mContext, DownloadService.class);
		mContext.startService(it);
		mContext.bindService(it, conn, Context.BIND_AUTO_CREATE);
	}

	public InvokeRequest getFileRequest() {
		return fileRequest;
	}

	public void setFileRequest(InvokeRequest fileRequest) {
		this.fileRequest = fileRequest;
	}

	/**
	 * Reacts to a broadcast that carries a file path in "gzhby_stopDownFile" and an action in
	 * "sign", either "open" or "cancle"; any other sign is ignored.
	 */
	public static class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String stopFilePath = intent.getStringExtra("gzhby_stopDownFile");
			String sign = intent.getStringExtra("sign");
			if ("open".equals(sign)) {
				// The file is opened only if a callback was ever registered, but the notification
				// for the "index" extra (0 when absent) is removed either way.
				if (callback != null) {// 通知界面打开文件
					context.startActivity(FileUtils.openFile(stopFilePath));
				}
				int index = intent.getIntExtra("index", 0);
				binder.removeNotification(index);
			} else if ("cancle".equals(sign)) {
				// Cancelling passes the file path to the binder's changeThreadState and then shows
				// a toast.
				binder.changeThreadState(stopFilePath);
				Toast.makeText(context, "下载进程已经取消！", Toast.LENGTH_LONG).show();
			}
		}

	}
}
