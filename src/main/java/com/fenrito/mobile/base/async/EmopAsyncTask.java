/*
 * Runs one IBackProcesser as an AsyncTask. onPreExecute may show a blocking spinner,
 * doInBackground hands the parameters to the processer on a worker thread, and onPostExecute
 * closes the spinner and then passes the result back to the same processer on the UI thread.
 */
package com.fenrito.mobile.base.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 通用异步任务：给出提示信息时显示进度对话框，后台执行IBackProcesser.doInBackground，
 * 关闭对话框后在UI线程调用IBackProcesser.onPostExecute。
 */
public class EmopAsyncTask<T> extends AsyncTask<Object, Object, T> {

	private Context context;
	private String progressMsg;
	private IBackProcesser<T> processer;
	private ProgressDialog dialog;

	public EmopAsyncTask(Context context, String msg, IBackProcesser<T> processer) {
		this.context = context;
		this.progressMsg = msg;
		this.processer = processer;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Without a context or a non-empty message no dialog is made, so dialog stays null.
		if (context != null && progressMsg != null && progressMsg.length() > 0) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(progressMsg);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected T doInBackground(Object... params) {
		return processer.doInBackground(params);
	}

	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		// The dialog is closed before the processer runs, so its callback starts with no spinner
		// on screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		processer.onPostExecute(result);
	}
}
