/*
 * Sends an InvokeRequest with Apache HttpClient and turns the outcome into an InvokeResponse.
 * invoke builds a GET or a POST from the request's method, URL, parameters and files. It runs it
 * on the request's own client or on a temporary one, and reads the body only for 2xx statuses.
 * invokeWithCache puts a bounded map in front of invoke that drops the least recently used entry
 * first. That map is keyed on method, URL, sorted parameters and file paths. The map is static and
 * shared by all callers, so every access to it is synchronized on the map itself.
 */
package com.fenrito.mobile.base.net.http;

import android.util.Log;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 发送InvokeRequest并把结果整理为InvokeResponse：2xx为成功并读取内容；连接或读取超时记为超时；
 * 主机找不到或拒绝连接记为主机不可达；其余失败保留其状态码。
 */
public class HttpHelper {

	public static final String LOG_TAG = "[HttpHelper]";

	/** 连接超时（毫秒） */
	private static final int CONNECTION_TIMEOUT = 15000;
	/** 读取超时（毫秒） */
	private static final int SO_TIMEOUT = 30000;
	/** 缓存的最多条数 */
	private static final int CACHE_SIZE = 50;

	/** 服务内部错误的状态码集合 */
	public static Set<Integer> STATUS_FAILURE = null;
	static {
		STATUS_FAILURE = new HashSet<Integer>();
		// The bounds are inclusive: the set holds 500, 501, 502, 503, 504 and 505.
		for (int code = 500; code <= 505; code++) {
			STATUS_FAILURE.add(code);
		}
	}

	/** 内存缓存：相同的请求（方式、地址、参数、文件）取第一次成功的响应，最久未用的先移出 */
	private static final Map<String, InvokeResponse> CACHE = new LinkedHashMap<String, InvokeResponse>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, InvokeResponse> eldest) {
			// Access order is set in the constructor, so get also moves an entry to the young end;
			// the put that makes 51 entries drops the one read or written least recently.
			return size() > CACHE_SIZE;
		}
	};

	/**
	 * 先查缓存，没有时发送请求；成功且有内容的响应存入缓存。
	 */
	public static InvokeResponse invokeWithCache(InvokeRequest request) {
		String key = cacheKey(request);
		synchronized (CACHE) {
			InvokeResponse cached = CACHE.get(key);
			if (cached != null) {
				return cached;
			}
		}
		// The network call runs without the lock, so other callers are not blocked. Two identical
		// requests may both miss and both be sent, and the later put replaces the earlier.
		InvokeResponse response = invoke(request);
		// Only a 2xx response with a non-empty body is stored; failures, timeouts and empty bodies
		// are sent again on the next call.
		if (response.success() && response.getResponseContent() != null && response.getResponseContent().length() > 0) {
			synchronized (CACHE) {
				CACHE.put(key, response);
			}
		}
		return response;
	}

	/**
	 * 发送请求。请求带有HttpClient时用它（用后不关闭），否则新建一个并在用后关闭。
	 */
	public static InvokeResponse invoke(InvokeRequest request) {
		InvokeResponse response = new InvokeResponse();
		HttpClient httpClient = request.getHttpClient();
		// Only a client made here is shut down in finally; a caller's client stays open for reuse.
		boolean ownClient = httpClient == null;
		if (ownClient) {
			httpClient = ConnectionManager.getNewHttpClient(getHttpParamsByRequest(request));
		}
		try {
			// An exception from building the request, such as an unsupported encoding, goes to the
			// generic catch and leaves status 0.
			HttpResponse httpResponse = httpClient.execute(buildHttpRequest(request));
			int status = httpResponse.getStatusLine().getStatusCode();
			// The status is set before the body is read, so a failure while reading keeps the real
			// code with no content.
			response.setStatus(status);
			HttpEntity entity = httpResponse.getEntity();
			if (response.success() && entity != null) {
				// The body is decoded with the request's encoding, not with the charset the server
				// declares.
				response.setResponseContent(new String(EntityUtils.toByteArray(entity), request.getEncoding()));
			} else {
				// Non-2xx bodies are drained unread so that the connection can be released.
				EntityUtils.consume(entity);
			}
		} catch (ConnectTimeoutException | SocketTimeoutException e) {
			// Covers both connect and read timeouts; a read timeout while reading a body leaves
			// the status already set but no content.
			response.setTimeOut(true);
			Log.e(LOG_TAG, "invoke timeout: " + request.getServiceUrl(), e);
		} catch (UnknownHostException | ConnectException e) {
			// HttpHostConnectException is a ConnectException
			response.setHostUnfind(true);
			Log.e(LOG_TAG, "host not found or refused: " + request.getServiceUrl(), e);
		} catch (Exception e) {
			// Any other failure is only logged; the status stays 0 unless the status line was
			// already read.
			Log.e(LOG_TAG, "invoke error: " + request.getServiceUrl(), e);
		} finally {
			if (ownClient) {
				// Shuts down the temporary client's pool and closes its connections.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return response;
	}

	/**
	 * 按请求生成连接参数：超时、HTTP/1.1、请求的编码。
	 */
	public static HttpParams getHttpParamsByRequest(InvokeRequest request) {
		HttpParams params = new BasicHttpParams();
		// Connecting may take up to 15 s and each socket read up to 30 s; the encoding also
		// becomes the default content charset.
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, request.getEncoding());
		return params;
	}

	/**
	 * GET：参数编码后接在地址后；POST：有文件时为multipart（参数与文件各为一段），否则为表单。
	 */
	private static HttpUriRequest buildHttpRequest(InvokeRequest request) throws Exception {
		String url = request.getServiceUrl();
		String encoding = request.getEncoding();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : request.getParameters().entrySet()) {
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		// Only the exact text "METHOD_TYPE_GET" gives a GET; any other method type, null included,
		// is sent as a POST.
		if ("METHOD_TYPE_GET".equals(request.getMethodType())) {
			if (!pairs.isEmpty()) {
				// Uses '&' when the URL already has a query: "/svc?x=1" with a=1 and b=2 becomes
				// "/svc?x=1&a=1&b=2", in the order the parameters were added.
				url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(pairs, encoding);
			}
			return new HttpGet(url);
		}
		HttpPost post = new HttpPost(url);
		// Without files the parameters are sent as a url-encoded form in the request encoding.
		if (request.getFileParameter().isEmpty()) {
			post.setEntity(new UrlEncodedFormEntity(pairs, encoding));
		} else {
			MultipartEntity entity = new MultipartEntity();
			Charset charset = Charset.forName(encoding);
			for (NameValuePair pair : pairs) {
				// Parameters with a null value are left out of the multipart body.
				if (pair.getValue() != null) {
					entity.addPart(pair.getName(), new StringBody(pair.getValue(), charset));
				}
			}
			for (Map.Entry<String, File> file : request.getFileParameter().entrySet()) {
				entity.addPart(file.getKey(), new FileBody(file.getValue()));
			}
			post.setEntity(entity);
		}
		return post;
	}

	/** 缓存键：请求方式、地址、排序后的参数与文件 */
	private static String cacheKey(InvokeRequest request) {
		StringBuilder key = new StringBuilder();
		key.append(request.getMethodType()).append(' ').append(request.getServiceUrl());
		// TreeMap sorts by name, so the order the parameters were added in does not change the
		// key; its toString gives, for example, "{a=1, b=2}".
		key.append(' ').append(new TreeMap<String, String>(request.getParameters()));
		for (Map.Entry<String, File> file : new TreeMap<String, File>(request.getFileParameter()).entrySet()) {
			// Files enter the key by name and absolute path only. A POST to /svc with b=2, a=1 and
			// file f gives "METHOD_TYPE_POST /svc {a=1, b=2} f=/abs/f".
			key.append(' ').append(file.getKey()).append('=').append(file.getValue().getAbsolutePath());
		}
		return key.toString();
	}
}
