/*
 * Uploads one local file as a multipart POST with AsyncHttpClient, adding the string parameters
 * stored through addParameter. The request runs asynchronously, so uploadFile returns at once.
 * Progress, success and failure arrive later through the handler, which forwards them to the
 * optional FileUploadCallback and records the outcome in complate.
 */
package com.fenrito.mobile.guizhou.util;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

/**
 * 该工具类用来上传文件,目前只支持单个文件上传
 * 
 */
public class FileUploadUtil {
	/**
	 * Static, so the last constructor call or setmContext decides the context that every instance
	 * uses for its toast.
	 */
	private static Context mContext;
	/**
	 * 设置上传文件的参数值
	 */
	private Map<String, Object> paramMap = new HashMap<String, Object>();
	private boolean complate = false;
	private FileUploadCallback callBack = null;

	public FileUploadUtil(Context context) {
		// Keeping the application context means the static field does not hold on to an activity.
		mContext = context.getApplicationContext();
	}

	public void uploadFile(String filePath, String uploadUrl) throws Exception {
		File file = new File(filePath);
		// A missing or empty file is not sent; the user gets a toast and no callback fires.
		if (file.exists() && file.length() > 0) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// The file always goes under the part name "voice.amr", whatever its real name is.
			params.put("voice.amr", file);
			if (paramMap != null) {
				Iterator<String> iter = paramMap.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					// Each value is sent as its toString text, and a null value as an empty
					// string.
					params.put(key, paramMap.get(key) != null ? paramMap.get(
							key).toString() : "");
				}
			}
			client.post(uploadUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					if (callBack != null) {
						callBack.updateProgress(bytesWritten, totalSize);
					}
				}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

					if (callBack != null) {
						callBack.onFailure(statusCode, headers, responseBody,
								error);
					}
					// complate is written from the handler, so it reflects only the last finished
					// upload and stays false until a response arrives.
					FileUploadUtil.this.complate = false;

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (callBack != null) {
						callBack.updateView(statusCode, headers, responseBody);
					}
					FileUploadUtil.this.complate = true;
				}
			});
		} else {
			Toast.makeText(mContext, "文件不存在", Toast.LENGTH_LONG).show();
		}
	}

	public static Context getmContext() {
		return mContext;
	}

	public static void setmContext(Context mContext) {
		FileUploadUtil.mContext = mContext;
	}

	public void addParameter(String key, String value) {
		paramMap.put(key, value);
	}

	public FileUploadCallback getCallBack() {
		return callBack;
	}

	public void setCallBack(FileUploadCallback callBack) {
		this.callBack = callBack;
	}

	/**
	 * Set by the caller through setCallBack; each method runs only if a callback is present when
	 * the event fires.
	 */
	public static interface FileUploadCallback {

		public void updateProgress(int currentBytes, int totalBytes);

		public void updateView(int statusCode, Header[] headers,
				byte[] responseBody);

		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error);
	}
}
