/*
 * Hands the response text on unchanged, null included.
 */
package com.fenrito.mobile.base.net.http.ui;

/**
 * 响应内容按原文交给updateView的处理。
 */
public abstract class StringResponseProcesser extends ResponseProcesser<String> {

	@Override
	public String getReturn(String responseContent) {
		return responseContent;
	}
}
