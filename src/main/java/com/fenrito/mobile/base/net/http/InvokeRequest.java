/*
 * Carries what HttpHelper needs for one call: address, method, encoding, ordered parameters and
 * files, and an optional client. It also carries the progress flags for saving a streamed
 * response. It is Serializable, but context and client are transient, so a deserialized request
 * has neither and HttpHelper then makes its own client.
 */
package com.fenrito.mobile.base.net.http;

import android.content.Context;

import com.fenrito.mobile.base.net.IServiceType;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;

/**
 * 服务请求对象：服务地址、请求参数、上传文件、请求方式、编码，以及文件流下载的状态。
 * <p>
 * init() runs once, at the end of every constructor, so a subclass sets its defaults there (address,
 * client, common parameters) and whatever the caller sets afterwards, such as its own service URL
 * or a parameter of the same name, wins. HttpHelper does not call it again.
 */
public class InvokeRequest implements Serializable {

	private static final long serialVersionUID = -3390741287371232614L;

	/** 上下文环境（不序列化） */
	private transient Context context = null;
	/** 发送本请求所用的客户端，为空时由HttpHelper新建（不序列化） */
	private transient HttpClient httpClient = null;
	/** 服务地址 */
	private String serviceUrl = null;
	/** 服务类型 */
	private IServiceType serviceType = null;
	/** 请求方式："METHOD_TYPE_POST"（默认）或"METHOD_TYPE_GET" */
	private String methodType = "METHOD_TYPE_POST";
	/** 参数与响应的编码 */
	private String encoding = "UTF-8";
	/** 普通参数，按加入顺序 */
	private Map<String, String> parameters = new LinkedHashMap<String, String>();
	/** 上传文件，名称对应文件 */
	private Map<String, File> fileParameters = new LinkedHashMap<String, File>();

	/** 响应是否按文件流保存 */
	private boolean stream = false;
	/** 响应是否为多个文件（zip包） */
	private boolean multiFile = false;
	/** 文件流保存路径 */
	private String streamPath = null;
	/** 文件流总长度 */
	private long streamSize = 0;
	/** 已保存的长度 */
	private long currentPosition = 0;
	/** 终止保存文件流 */
	private volatile boolean kill = false;
	/** 文件流已保存完毕 */
	private volatile boolean finish = false;

	public InvokeRequest() {
		// Runs after this class's field initializers but before any subclass's. A value that
		// init() stores in a subclass field that has its own initializer is then replaced by that
		// initializer.
		init();
	}

	public InvokeRequest(Context context) {
		// Stored before init() so that an override can read the context.
		this.context = context;
		init();
	}

	public InvokeRequest(IServiceType serviceType) {
		// Stored before init() so that an override can read the service type.
		this.serviceType = serviceType;
		init();
	}

	/**
	 * 请求的初始化，构造时调用一次。子类覆盖时先调用super.init()。
	 */
	public void init() {
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public HttpClient getHttpClient() {
		// Null after deserialization, since the field is transient.
		return httpClient;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public void setServiceType(IServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public String getMethodType() {
		return methodType;
	}

	public void setMethodType(String methodType) {
		// HttpHelper compares this with "METHOD_TYPE_GET" exactly; any other value sends a POST.
		this.methodType = methodType;
	}

	public String getEncoding() {
		return encoding;
	}

	/** 加入参数，同名参数以后加入的为准 */
	public void addParameter(String key, String value) {
		// A repeated key keeps its first position in the LinkedHashMap but takes the new value.
		parameters.put(key, value);
	}

	public Map<String, String> getParameters() {
		// Returns the live map, so changes made through it alter this request and its cache key.
		return parameters;
	}

	public boolean hasParameters() {
		return !parameters.isEmpty();
	}

	/** 加入待上传的文件 */
	public void addFileParameter(String name, String filePath) {
		// Only a File for the path is stored, and whether it exists is not checked here; a
		// repeated name replaces the earlier file.
		fileParameters.put(name, new File(filePath));
	}

	public Map<String, File> getFileParameter() {
		return fileParameters;
	}

	public boolean isStream() {
		return stream;
	}

	public void setStream(boolean stream) {
		this.stream = stream;
	}

	public boolean isMultiFile() {
		return multiFile;
	}

	public String getStreamPath() {
		return streamPath;
	}

	public void setStreamPath(String streamPath) {
		this.streamPath = streamPath;
	}

	public long getStreamSize() {
		return streamSize;
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(long currentPosition) {
		this.currentPosition = currentPosition;
	}

	public boolean isKill() {
		return kill;
	}

	public void setKill(boolean kill) {
		// kill and finish are volatile, so a flag set on one thread is seen by another thread
		// reading it.
		this.kill = kill;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
}
