/*
 * Plain bean for the logged-in user's id, password, email and phone. Nothing here validates or
 * transforms the values, and phone has only a setter.
 */
package com.fenrito.mobile.guizhou.bean;

/**
 * 登录用户
 */
public class User {
	private String userid;
	private String password;
	private String email;
	private String phone;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
