/*
 * Unchecked exception that carries a message and a numeric error code.
 */
package com.fenrito.mobile.base.util;

/**
 * 平台运行时异常 (unchecked).
 */
public class PlatformException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** 错误代码 */
	private final long code;

	public PlatformException(String message) {
		// The code is 0 when none is given, as in the cause constructor.
		this(message, 0L);
	}

	public PlatformException(String message, long code) {
		super(message);
		this.code = code;
	}

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
		this.code = 0L;
	}
}
