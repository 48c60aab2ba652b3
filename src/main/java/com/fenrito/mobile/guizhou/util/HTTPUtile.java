/*
 * Builds an Apache HttpClient with HTTP/1.1, a UTF-8 content charset, a 15000 ms connect timeout
 * and a 30000 ms read timeout, and passes those parameters to ConnectionManager.getNewHttpClient
 * to create it.
 */
package com.fenrito.mobile.guizhou.util;

import com.fenrito.mobile.base.net.http.ConnectionManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClient的创建（UTF-8，HTTP/1.1，连接超时15秒，读取超时30秒）。
 */
public class HTTPUtile {

	public static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		// The socket timeout limits each wait for data while reading, not the whole request.
		HttpConnectionParams.setSoTimeout(params, 30000);
		return ConnectionManager.getNewHttpClient(params);
	}
}
