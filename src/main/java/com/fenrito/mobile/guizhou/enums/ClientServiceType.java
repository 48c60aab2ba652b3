package com.fenrito.mobile.guizhou.enums;

import com.fenrito.mobile.base.net.IServiceType;

/**
 * 客户端服务枚举类
 */
public enum ClientServiceType implements IServiceType {
	// 用户登录
	REQUEST_USER_LOGIN,
	// 用户注册
	REQUEST_USER_REGISTER
}
