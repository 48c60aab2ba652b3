/*
 * Application that sets up process-wide services in onCreate and exposes itself through a static
 * instance. The order is fixed: server URLs first, then the shared HttpClient, the image loader
 * and the local database. getInstance returns null until onCreate has run.
 */
package com.fenrito.mobile.guizhou;

import android.app.Application;

import com.fenrito.mobile.base.database.QueryHelper;
import com.fenrito.mobile.base.net.http.ConnectionManager;
import com.fenrito.mobile.base.net.http.HttpHelper;
import com.fenrito.mobile.base.net.http.InvokeRequest;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.util.DatabaseManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.client.HttpClient;

/**
 * 应用：全局实例、共用的HttpClient、图片加载器和本地数据库
 */
public class AqiGZApplication extends Application {
	private static AqiGZApplication instance;
	private HttpClient httpClient;

	public static AqiGZApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 先按服务器地址设置改写各接口地址
		Configure.applyServerUrl(this);
		instance = this;
		// 各请求共用的HttpClient（连接池，超时与单独新建的相同）
		httpClient = ConnectionManager.getNewHttpClient(HttpHelper.getHttpParamsByRequest(new InvokeRequest()));
		// Must run before any displayImage call, such as those in RecordDetailFjListActivity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 建好本地数据库表
		QueryHelper.openDatabase(this, DatabaseManager.DB_HBY);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}
}
