package com.fenrito.mobile.guizhou;

import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.util.SPManager;

import java.lang.reflect.Field;

/**
 * The app's own Application, started as Android starts it, after the tests' part of a start:
 * the ServerURL setting points at the server replacement on this machine, and what an earlier
 * test left in static fields (settings holder, logged-in user) is gone, as in a new process.
 */
public class TestApp extends AqiGZApplication {

	@Override
	public void onCreate() {
		try {
			Field f = SPManager.class.getDeclaredField("sPUtilsDefault");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		SingleLoginUser.getInstance().setLoginUser(null);
		SPManager.getSPUtils(this).setValue(SPManager.ServerURL, Host.serverUrl());
		super.onCreate();
	}
}
