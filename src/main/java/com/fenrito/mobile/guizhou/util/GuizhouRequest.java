/*
 * Extends InvokeRequest so that each request initialises with the app's shared HTTP client, the
 * configured server URL and a fixed set of client parameters. When a user is logged in, init also
 * adds that user's id and password.
 */
package com.fenrito.mobile.guizhou.util;

import android.app.Activity;
import android.content.Context;

import com.fenrito.mobile.base.net.IServiceType;
import com.fenrito.mobile.base.net.http.InvokeRequest;
import com.fenrito.mobile.guizhou.AqiGZApplication;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;

public class GuizhouRequest extends InvokeRequest {

	private static final long serialVersionUID = 1402001731526771135L;

	public GuizhouRequest() {
		super();
	}

	public GuizhouRequest(Context context) {
		super(context);
	}

	public GuizhouRequest(IServiceType serviceType) {
		super(serviceType);
	}

	@Override
	public void init() {

		super.init();

		// The shared client is used only when none is set yet; the context must then be an
		// Activity whose application is AqiGZApplication, or the casts throw ClassCastException.
		if (getHttpClient() == null && getContext() != null) {
			Activity mActivity = (Activity) getContext();
			AqiGZApplication app = (AqiGZApplication) mActivity.getApplication();
			setHttpClient(app.getHttpClient());
		}
		setServiceUrl(Configure.ServerUrl(getContext()));
		// 添加登陆后的安全参数
		if (SingleLoginUser.getInstance().getLoginUser() != null) {
			addParameter("userid", SingleLoginUser.getInstance()
					.getLoginUser().getUserid());
			addParameter("password", SingleLoginUser.getInstance()
					.getLoginUser().getPassword());
		}
		// These three parameters are added on every init call, whether or not a user is logged in.
		addParameter("version", "1");
		addParameter("clientType", "android");
		addParameter("imei", "234325");
	}
}
