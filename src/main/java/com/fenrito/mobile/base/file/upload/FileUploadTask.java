/*
 * Uploads a list of local files as one multipart POST on a background thread while a horizontal
 * progress dialog is shown. doInBackground registers each path on the shared InvokeRequest.
 * uploadFile then builds the body from the request's plain parameters and files, sends it, and
 * stores the status and body in the response field. Each file part reports written bytes through a
 * listener that updates the per-file and total counters and publishes progress, which
 * onProgressUpdate shows. onPostExecute closes the dialog and either passes the body to the
 * ResponseProcesser or reports failure.
 */
package com.fenrito.mobile.base.file.upload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fenrito.mobile.base.net.IServiceType;
import com.fenrito.mobile.base.net.http.ConnectionManager;
import com.fenrito.mobile.base.net.http.HttpHelper;
import com.fenrito.mobile.base.net.http.InvokeRequest;
import com.fenrito.mobile.base.net.http.InvokeResponse;
import com.fenrito.mobile.base.net.http.ui.ResponseProcesser;
import com.fenrito.mobile.base.util.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 文件上传异步任务类 功能描述: 对文件上传请求参数和响应进行处理的异步任务
 */
public class FileUploadTask extends AsyncTask<String, Integer, String> {

	private Context mContext = null;

	private InvokeRequest request = null;

	private String fileFields = null;

	// 待上传文件的路径列表
	private List<String> filePathList = null;

	// 为异步任务加上进度条
	public ProgressDialog mProgressDialog = null;

	private InvokeResponse response = null;

	/** 单张文件上传长度 */
	private long singleLoadedSize;

	/** 总上传长度 */
	private long totalLoadedSize;
	
	/** 需上传文件的总长度 */
	private long totalSize;

	/** 注入的响应处理对象 */
	private ResponseProcesser resProcessor = null;
	
	/**
	 * A response body is read only for these codes. onPostExecute still treats only SC_OK as
	 * success.
	 */
	public static Set<Integer> STATUS_SUCCESS = null;
	
	static {
		STATUS_SUCCESS = new HashSet<Integer>();
		STATUS_SUCCESS.add(HttpStatus.SC_OK);
		STATUS_SUCCESS.add(HttpStatus.SC_CREATED);
		STATUS_SUCCESS.add(HttpStatus.SC_ACCEPTED);
	}

	/**
	 * The request is created here. setRequest may replace it, but only before execute, because
	 * doInBackground adds the files to whichever request is current at that point.
	 */
	public FileUploadTask(Context context, List<String> filePathList, ResponseProcesser resProcessor,IServiceType serviceType) {
		this.mContext = context;
		this.filePathList = filePathList;
		this.resProcessor = resProcessor;
		this.request = new InvokeRequest();
		if(serviceType != null){
			this.request.setServiceType(serviceType);
		}
	}

	public FileUploadTask(Context context, List<String> filePathList, ResponseProcesser resProcessor) {
		this(context, filePathList, resProcessor, null);
	}

	public FileUploadTask(Context context, List<String> filePathList) {
		this(context, filePathList, null, null);
	}

	public InvokeRequest getRequest() {
		return request;
	}

	public void setRequest(InvokeRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		// 在任务启动时,创建进度条
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在上传文件...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(String... strings) {

		// Each path is registered with its parsed file name as the key; uploadFile later reads the
		// entries back through request.getFileParameter().
		if (filePathList != null && filePathList.size() > 0) {
			for (String fileFullName : filePathList) {
				String fileName = StringUtils.parseFileName(fileFullName);
				request.addFileParameter(fileName, fileFullName);
			}
		}

		// 完成上传功能
		uploadFile();

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		if (resProcessor != null) {
			// Only 200 counts as success here, even though uploadFile also reads the body for 201
			// and 202. A null response means uploadFile failed before it created one.
			if(response != null && response.getStatus() == HttpStatus.SC_OK){
				String responseContent = response.getResponseContent();
				if (StringUtils.isEmpty(responseContent)) {
					if(!resProcessor.disposeSuccessButNoData() && !resProcessor.disposeFail("服务器没有返回数据") && mContext != null){
						new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("文件上传失败！").setPositiveButton("确定", null).show();
					}
				}else{
					try{
						Object obj = resProcessor.getReturn(responseContent);
						resProcessor.updateView(obj);
					}catch(Exception e){
						e.printStackTrace();
						if(!resProcessor.disposeFail("文件上传失败！") && mContext != null){
							new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("文件上传失败！").setPositiveButton("确定", null).show();
						}
					}
				}
			}else{
				if(!resProcessor.disposeFail("文件上传失败！")){
					new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("文件上传失败！").setPositiveButton("确定", null).show();
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// With several files, the secondary bar shows the current file's percent and the primary
		// bar shows the share of all file bytes sent. For example, with files of 300 and 700
		// bytes, once the first is done and 200 bytes of the second are sent, totalLoadedSize is
		// 500 of 1000, giving 50, and the secondary value is 28.
		if(filePathList != null && filePathList.size() > 1){
			mProgressDialog.setSecondaryProgress(progress[0]);
			mProgressDialog.setProgress((int)((float)totalLoadedSize / totalSize * 100));
		}else{
			mProgressDialog.setProgress(progress[0]);
		}
	}

	public void setFileField(String fileField) {
		this.fileFields = fileField;
	}

	private void uploadFile() {
		HttpClient httpClient = null;
		try {
			// A new client is built from the request's settings for each upload. The finally block
			// shuts it down whether or not the post succeeds.
			HttpParams httpParams = HttpHelper.getHttpParamsByRequest(request);

			httpClient = ConnectionManager.getNewHttpClient(httpParams);

			String url = request.getServiceUrl();

			HttpPost httpPost = new HttpPost(url);

			response = new InvokeResponse();

			MultipartEntity multipartEntity = new MultipartEntity();
			
			// 这个循环是为了处理普通的参数
			if (request.hasParameters()) {
				for (String key : request.getParameters().keySet()) {
					String tempParam = request.getParameters().get(key);
					// Empty values are skipped. The others are URL-encoded with the request
					// encoding before they are wrapped as text parts.
					if (StringUtils.isNotEmpty(tempParam)) {
						StringBody tempStringBody = new StringBody(URLEncoder.encode(tempParam, request.getEncoding()));
						multipartEntity.addPart(key, tempStringBody);
					}
				}
			}
			// 这个循环处理的是文件
			for (Map.Entry<String, File> tmpEntry : request.getFileParameter().entrySet()) {
				// 循环加入文件
				String tempFileStr = request.getFileParameter().get(tmpEntry.getKey()).getAbsolutePath();
				File tempFileEntity = new File(tempFileStr);
				String fileName = StringUtils.parseFileName(tempFileStr);
				// 总长度只计算文件部分
				totalSize += tempFileEntity.length();
				FileBody tempFileBody = new EmopFileBody(tempFileEntity, new EmopFileBody.FileUploadListener() {
					@Override
					public void transfered(long loadedLength, long curFileSize) {
						// This runs on the background thread while the entity is written, and each
						// chunk length is added to both counters. When the current file reaches
						// 100 percent, the per-file counter is reset so the next file starts from
						// zero.
						singleLoadedSize += loadedLength;
						totalLoadedSize += loadedLength;
						int progress = (int)((float)singleLoadedSize / curFileSize * 100);
						if(progress >= 100){
							singleLoadedSize = 0;
						}
						publishProgress(progress);
					}
				});
				// The part name is the URL-encoded file name taken from the absolute path, not the
				// map key.
				multipartEntity.addPart(URLEncoder.encode(fileName, request.getEncoding()), tempFileBody);
			}
			httpPost.setEntity(multipartEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);

			int status = httpResponse.getStatusLine().getStatusCode();
			response.setStatus(status);

			HttpEntity responseEntity = httpResponse.getEntity();
			// The body is decoded with the request encoding only for 200, 201 or 202; any other
			// status leaves the content unset.
			if (STATUS_SUCCESS.contains(status)) {
				response.setResponseContent(new String(EntityUtils.toByteArray(responseEntity), request.getEncoding()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}

		}

	}

}
