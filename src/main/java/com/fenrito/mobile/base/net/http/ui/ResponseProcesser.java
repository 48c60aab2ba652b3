/*
 * Base for the UI-side callbacks of one request. getReturn turns the body into T for updateView,
 * and the boolean hooks let a subclass take over the no-data and failure cases.
 */
package com.fenrito.mobile.base.net.http.ui;

/**
 * 响应处理：HttpAsyncTask与FileUploadTask在请求前后回调它（都在UI线程）。
 * 
 * @param <T> getReturn从响应内容得到、交给updateView的结果类型
 */
public abstract class ResponseProcesser<T> {

	/** 请求发出前 */
	public void beforeRequest() {
	}

	/** 把响应内容转换为结果 */
	public abstract T getReturn(String responseContent);

	/** 以结果更新界面 */
	public abstract void updateView(T result);

	/**
	 * 请求成功但没有返回数据。返回true表示已处理，否则继续按失败处理。
	 */
	public boolean disposeSuccessButNoData() {
		return false;
	}

	/**
	 * 请求失败。返回true表示已处理，否则调用者弹出提示框显示errMsg。
	 */
	public boolean disposeFail(String errMsg) {
		return false;
	}

	/** 每次请求结束后（任何结果）调用一次 */
	public void finish() {
	}
}
