/*
 * Builds HttpClient instances that share connections through a pool, configured by the given
 * parameters.
 */
package com.fenrito.mobile.base.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;

/**
 * HttpClient的创建。
 */
public class ConnectionManager {

	/**
	 * 新建一个可在多个线程间共用的HttpClient（连接池管理连接），使用给定的连接参数。
	 * 用完后由调用者关闭其连接管理器。
	 */
	public static HttpClient getNewHttpClient(HttpParams params) {
		// Each call makes a new pool; HttpHelper.invoke shuts down the one it creates.
		return new DefaultHttpClient(new PoolingClientConnectionManager(), params);
	}
}
