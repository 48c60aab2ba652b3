/*
 * Runs one InvokeRequest on a background thread, optionally through the cache, and routes the
 * result to a ResponseProcesser on the UI thread. onPreExecute shows a spinner dialog when a
 * message is given and calls beforeRequest. onPostExecute closes the dialog, picks one outcome
 * (data, no data, timeout, host not found, failure status or generic failure) and calls finish at
 * the end.
 */
package com.fenrito.mobile.base.net.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenrito.mobile.base.net.http.ui.ResponseProcesser;
import com.fenrito.mobile.base.util.StringUtils;

/**
 * 通用的HTTP异步请求类
 *
 */
public class HttpAsyncTask extends AsyncTask<Object, Object, InvokeResponse> {

	/** 注入的响应处理对象 */
	private ResponseProcesser resProcessor = null;
	/** 上下文环境对象 */
	private Context context = null;
	/** 模态进度对话框 */
	private ProgressDialog dialog; 
	/** 标识对话框是否可以取消 */
	private boolean dialogCanCancle = true;
	/** 是否读取缓存 */
	private boolean isWithCache = false;
	/** 进度提示信息 */
	private String progressMsg = null;
	/** 当对话框被打断时，是否需要终止掉请求 */
	private boolean terminateOnCancle = false;
	
	/**
	 * Cancelling the dialog closes it, and stops the running request when terminateOnCancle is set.
	 */
	private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// When terminateOnCancle is set, the running task is cancelled with interruption, and
			// AsyncTask then calls onCancelled rather than onPostExecute.
			if (terminateOnCancle) {
				cancel(true);
			}
		}
	};
	
	/**
	 * 构建AsyncTask对象
	 * @param context		上下文环境对象
	 * @param msg			进度提示信息
	 * @param resProcessor  响应处理对象
	 * @param isWithCache   是否读取缓存
	 */
	public HttpAsyncTask(Context context, String msg, ResponseProcesser resProcessor, boolean isWithCache) {
		super();
		this.context = context;
		this.progressMsg = msg;
		this.resProcessor = resProcessor;
		this.isWithCache = isWithCache;
	}
	
	public HttpAsyncTask(ResponseProcesser resProcessor) {
		this(null, null, resProcessor, false);
	}
	
	public HttpAsyncTask(ResponseProcesser resProcessor, boolean isWithCache) {
		this(null, null, resProcessor, isWithCache);
	}
	

	public HttpAsyncTask(Context context, String msg, ResponseProcesser resProcessor) {
		this(context, msg, resProcessor, false);
	}
	
	public void setDialogCanCancle(boolean dialogCanCancle) {
		this.dialogCanCancle = dialogCanCancle;
	}

	public void setTerminateOnCancle(boolean terminateOnCancle) {
		this.terminateOnCancle = terminateOnCancle;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try{
			// No dialog is created without a message. setDialogCanCancle must be called before
			// execute, because its value is read only here.
			if (!StringUtils.isEmpty(progressMsg)) {
				dialog = new ProgressDialog(context);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(progressMsg);
				dialog.setCancelable(dialogCanCancle);
				dialog.setOnCancelListener(onCancelListener);
				dialog.show();
			}
			if(resProcessor != null){
				resProcessor.beforeRequest();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected InvokeResponse doInBackground(Object... params) {
		InvokeResponse response = null;
		try{
			// The first argument must be an InvokeRequest. A missing or wrongly typed argument
			// throws inside the try and yields a null response, which onPostExecute reports as a
			// generic failure.
			InvokeRequest request = (InvokeRequest)params[0];
			if(request != null){
				// The context is attached only when one was given; otherwise any context already
				// on the request is kept.
				if(context != null){
					request.setContext(context);
				}
				if(isWithCache){
					response = HttpHelper.invokeWithCache(request);
				}else{
					response = HttpHelper.invoke(request);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(InvokeResponse response) {
		super.onPostExecute(response);
		try{
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			
			// Without a processor nothing more is done; the finally block still runs but has
			// nothing to finish.
			if (resProcessor == null) {
				return;
			}
			// 请求成功
			if(response != null && response.success()){
				String responseContent = response.getResponseContent();
				// Empty content and the literal strings null and NULL all count as no data.
				if (!StringUtils.isEmpty(responseContent) && !"null".equals(responseContent) && !"NULL".equals(responseContent)) {
					try {
						Object obj = resProcessor.getReturn(responseContent);
						resProcessor.updateView(obj);
					} catch (Exception e) {
						e.printStackTrace();
						if(!resProcessor.disposeFail("获取数据失败") && context != null){
							new AlertDialog.Builder(context).setTitle("提示").setMessage("获取数据失败").setPositiveButton("确定", null).show();
						}
					}
				}else{
					// A true return means the processor handled the case.
					if(!resProcessor.disposeSuccessButNoData()){
						// If disposeSuccessButNoData does not handle the case, the fail handler
						// gets a chance. The alert appears only when that handler also returns
						// false and a context exists.
						if(!resProcessor.disposeFail("服务器没有返回数据") && context != null){
							new AlertDialog.Builder(context).setTitle("提示").setMessage("服务器没有返回数据").setPositiveButton("确定", null).show();
						}
					}
				}
			}else if(response != null && response.isTimeOut()){ // 请求超时
				if(!resProcessor.disposeFail("连接超时,请稍候再试") && context != null){
					new AlertDialog.Builder(context).setTitle("提示").setMessage("连接超时,请稍候再试").setPositiveButton("确定", null).show();
				}
			}else if(response != null && response.isHostUnfind()){ // 服务不存在
				if(!resProcessor.disposeFail("服务已停止,请联系管理员") && context != null){
					new AlertDialog.Builder(context).setTitle("提示").setMessage("服务已停止,请联系管理员").setPositiveButton("确定", null).show();
				}
			}else if(response != null && HttpHelper.STATUS_FAILURE.contains(response.getStatus())){
				if(!resProcessor.disposeFail("服务内部错误") && context != null){
					new AlertDialog.Builder(context).setTitle("提示").setMessage("服务内部错误").setPositiveButton("确定", null).show();
				}
			}else{
				if(!resProcessor.disposeFail("获取数据失败") && context != null){
					new AlertDialog.Builder(context).setTitle("提示").setMessage("获取数据失败").setPositiveButton("确定", null).show();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// finish runs on every outcome that reaches onPostExecute, including when the
			// processor's own callbacks throw and the outer catch handles it.
			if(resProcessor != null){
				resProcessor.finish();
			}
		}
	}
	
	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel, so on that path the dialog is
	 * not closed here and finish is not called.
	 */
	@Override   
    protected void onCancelled() {   
        super.onCancelled();   
    }
	
}
