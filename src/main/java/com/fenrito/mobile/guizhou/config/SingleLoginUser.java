/*
 * Lazily creates one shared holder for the logged-in User, with no locking in getInstance. The
 * user field is static, so any instance reads and writes the same value.
 */
package com.fenrito.mobile.guizhou.config;

import com.fenrito.mobile.guizhou.bean.User;

/**
 * 单例模式
 */
public class SingleLoginUser {
	private static SingleLoginUser instance = null; // 静态，持有自己唯一的实例
	private static User loginUser;

	public static SingleLoginUser getInstance() {
		if (instance == null) {
			instance = new SingleLoginUser();
		}
		return instance;
	}

	public void setLoginUser(User loginUser) {
		SingleLoginUser.loginUser = loginUser;
	}

	public User getLoginUser() {
		return loginUser;
	}
}
