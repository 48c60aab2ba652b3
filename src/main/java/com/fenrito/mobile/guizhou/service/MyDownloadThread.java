/*
 * Performs one HTTP request for DownloadService on its own thread and, for stream requests, writes
 * the body to a file while reporting progress through the handler. run picks GET or POST from the
 * request's method type. processResponse checks the status against FileDownHelper.STATUS_SUCCESS
 * and then saves several files, saves one stream or reads the body as a string. Handler messages
 * use what 1 for a progress percent, 0 for end of stream and 3 when the work stops, and arg2 is
 * always threadId - 1. Cancellation arrives through setCanceled from another thread or through
 * request.isKill.
 */
package com.fenrito.mobile.guizhou.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenrito.mobile.base.net.http.InvokeRequest;
import com.fenrito.mobile.base.net.http.InvokeResponse;
import com.fenrito.mobile.base.util.CloseUtils;
import com.fenrito.mobile.base.util.PlatformException;
import com.fenrito.mobile.guizhou.util.FileDownHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MyDownloadThread extends Thread {

	/**
	 * 1-based, from the service's fileUrls size at creation.
	 */
	private int threadId; // id标示
	private int startPos; // 开始位置
	private int endPos; // 结束位置
	private int compeleteSize; // 总长度
	/**
	 * Taken from the entity's content length, which is negative when the length is unknown.
	 */
	private long fileLength;
	private String urlstr;
	/**
	 * volatile because setCanceled is called from the service's thread while saveStream loops
	 * here.
	 */
	private volatile boolean canceled;
	/**
	 * True only when the loop ended at end of stream, which tells a normal finish apart from an
	 * outside cancel.
	 */
	private boolean canceled_sign = false;
	private int progress;
	private Handler mHandler;
	private InvokeRequest request;
	/**
	 * Last percent sent, so each step is reported once.
	 */
	private int lastRate = 0;

	public MyDownloadThread() {
		super();
	}

	public MyDownloadThread(int threadId, int startPos, int endPos, int compeleteSize, String urlstr, InvokeRequest request, Handler mHandler) {
		super();
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.urlstr = urlstr;
		this.request = request;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		// The runnable runs directly on this thread, not on a new one.
		mdownApkRunnable.run();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			Log.e("start::::", "thread::::");
			// Any method type other than this exact string, null included, is sent as a POST.
			if ("METHOD_TYPE_GET".equals(request.getMethodType())) {
				doGet(request, request.getHttpClient());
			} else {
				doPost(request, request.getHttpClient());
			}
		}
	};

	/**
	 * The form body is always encoded as UTF-8, unlike doGet, which uses the request's encoding.
	 * On any failure the error flags are set and stop is reported. run ignores the returned
	 * response.
	 */
	private InvokeResponse doPost(InvokeRequest request, HttpClient httpClient) {
		Log.e("sign::::", "doPost");
		InvokeResponse response = new InvokeResponse();
		try {
			String serviceUrl = request.getServiceUrl();
			HttpPost post = new HttpPost(serviceUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>(request.getParameters().size());
			if (request.hasParameters()) {
				for (String key : request.getParameters().keySet()) {
					params.add(new BasicNameValuePair(key, request.getParameters().get(key)));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(post);
			HttpEntity httpEntity = httpResponse.getEntity();
			processResponse(request, response, httpResponse, httpEntity);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("sign::::", "stopSelf");
			processResponseError(e1, response);
			stopService();
		}
		return response;
	}

	private InvokeResponse doGet(InvokeRequest request, HttpClient httpClient) {
		Log.e("sign::::", "doGet");
		String serviceUrl = request.getServiceUrl();
		InvokeResponse response = new InvokeResponse();
		try {
			if (request.hasParameters()) {
				// Keys are appended as they are, values URL-encoded. The leading "&" is stripped, so
				// {a=1, b=2} gives "?a=1&b=2", in keySet order.
				serviceUrl += "?";
				String tempParams = "";
				for (String key : request.getParameters().keySet()) {
					tempParams += "&" + key + "=" + URLEncoder.encode(request.getParameters().get(key), request.getEncoding());
				}
				tempParams = tempParams.substring(1);
				serviceUrl += tempParams;
			}
			HttpGet httpGet = new HttpGet(serviceUrl);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			processResponse(request, response, httpResponse, httpEntity);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("sign::::", "stopSelf");
			processResponseError(e1, response);
			stopService();
		}
		return response;
	}

	/**
	 * A non-success status consumes the entity so the connection is released, then reports stop.
	 */
	private void processResponse(InvokeRequest request, InvokeResponse response, HttpResponse httpResponse, HttpEntity httpEntity) {
		Log.e("sign::::", "processResponse");
		try {
			int status = httpResponse.getStatusLine().getStatusCode();
			response.setStatus(status);
			if (FileDownHelper.STATUS_SUCCESS.contains(status)) {
				if (request.isMultiFile()) {
					response.saveMultiFile(httpEntity.getContent(), request.getStreamPath());
				} else {
					if (request.isStream()) {
						// Must be set before saveStream, which divides by it to get the percent.
						fileLength = httpEntity.getContentLength();
						response.setStreamPath(saveStream(httpEntity.getContent(), request));
					} else {
						String respContent = new String(EntityUtils.toByteArray(httpEntity), request.getEncoding());
						response.setResponseContent(respContent);
					}
				}
			} else {
				Log.e("sign::::", "stopSelf");
				EntityUtils.consume(httpEntity);
				stopService();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			processResponseError(e1, response);
			stopService();
		}
	}

	/**
	 * The status becomes 404 for every exception. Only a connect timeout or a host-connect failure
	 * also sets a flag.
	 */
	private static void processResponseError(Exception e, InvokeResponse response) {
		response.setStatus(HttpStatus.SC_NOT_FOUND);
		if (e instanceof ConnectTimeoutException) {
			response.setTimeOut(true);
		} else if (e instanceof HttpHostConnectException) {
			response.setHostUnfind(true);
		}
		Log.e("requestFiled", "invoke-error:" + e.getMessage());
	}

	/**
	 * Returns the absolute path written, or null when the stream is null or an I/O error occurs.
	 * Any other failure sets the request's kill flag and is rethrown as PlatformException.
	 */
	protected String saveStream(InputStream ins, InvokeRequest request) throws PlatformException {
		BufferedOutputStream bos = null;
		String path = request.getStreamPath();
		if (ins == null) {
			CloseUtils.closeInputStream(ins);
			CloseUtils.closeOutputStream(bos);
			stopService();
			return null;
		} else {
			try {
				Log.e("startDown", "startDown");
				File saveFile;
				// A directory path gets a 17-digit file name built from year, month, day, hour,
				// minute, second and milliseconds.
				if (path.endsWith(File.separator) || new File(path).isDirectory()) {
					Date data = new Date();
					File paramPath = new File(path);
					if (!paramPath.exists()) {
						paramPath.mkdirs();
					}
					// 包含目录及文件名 d://download/blxs.jpg
					path += File.separator + String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", data);
				}
				saveFile = new File(path);
				if (!saveFile.exists()) {
					saveFile.createNewFile();
				}
				bos = new BufferedOutputStream(new FileOutputStream(saveFile));
				int count = 0;
				lastRate = 0;
				int len = -1;
				byte[] buf = new byte[8192];
				do {
					Log.e("下载ing：：：：", "true");
					len = ins.read(buf);
					// Checked after every read. The exception is caught below, which sets kill and
					// wraps it.
					if (request.isKill())
						throw new PlatformException("保存文件流已停止！");
					count += len;
					// For example, 512000 bytes read of 1024000 gives (0.5) * 100 = 50.
					progress = (int) (((float) count / fileLength) * 100);
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;
					msg.arg2 = (threadId - 1);
					// A message goes out only when the percent has risen by at least one and no
					// cancel is set, which caps updates at about one per percent.
					if (progress >= lastRate + 1) {
						if (!canceled) {
							mHandler.sendMessage(msg);
							lastRate = progress;
						}
					}
					// read returns -1 at end of stream. Setting both flags ends the loop and marks
					// the end as normal.
					if (len <= 0) {
						msg.what = 0;
						msg.arg2 = (threadId - 1);
						mHandler.sendMessage(msg);
						canceled = true;
						canceled_sign = true;
						break;
					} else {
						bos.write(buf, 0, len);
						request.setCurrentPosition(request.getCurrentPosition() + len);
					}
				} while (!canceled);
				Log.e("finish", "finish");
				// Done when the request's running position reaches its expected size.
				if (request.getCurrentPosition() >= request.getStreamSize()) {
					Log.e("已完成：：：：", "true");
					request.setFinish(true);
				}
				// An outside cancel deletes the file at urlstr, the stream path given at
				// construction, and still marks the request finished.
				if (canceled && !canceled_sign) {
					Log.e("手动删除：：：：", "true");
					request.setFinish(true);
					File file = new File(urlstr);
					Log.e("手动删除：：：：", urlstr);
					if (file.exists()) {
						file.delete();
					}
				}
				Log.e("手动删除：：：：", "false");
				// Tells the service this worker is done, so its fileUrls slot is blanked.
				stopService();
				return saveFile.getAbsolutePath();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				request.setKill(true);
				e.printStackTrace();
				throw new PlatformException("保存文件流程出错！", e);
			} finally {
				// Both streams are closed on every path out of the try.
				CloseUtils.closeInputStream(ins);
				CloseUtils.closeOutputStream(bos);
			}
			stopService();
			return null;
		}
	}

	/**
	 * Sends what 3 with arg1 0 and arg2 threadId - 1 whenever mHandler is set.
	 */
	private void stopService() {
		// Without a handler nothing is reported.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			msg.arg1 = 0;
			msg.arg2 = (threadId - 1);
			mHandler.sendMessage(msg);
		}
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public String getUrlstr() {
		return urlstr;
	}

	public void setUrlstr(String urlstr) {
		this.urlstr = urlstr;
	}

	public InvokeRequest getRequest() {
		return request;
	}

	public void setRequest(InvokeRequest request) {
		this.request = request;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

}
