/*
 * The two callbacks EmopAsyncTask runs: the work off the UI thread, then its result on it.
 */
package com.fenrito.mobile.base.async;

/**
 * EmopAsyncTask的后台处理：doInBackground在后台线程执行，其结果交给UI线程上的onPostExecute。
 */
public interface IBackProcesser<T> {

	public T doInBackground(Object... params);

	public void onPostExecute(T result);
}
