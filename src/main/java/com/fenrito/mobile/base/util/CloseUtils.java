/*
 * Helpers that end a stream inside a finally block without letting a failure escape.
 */
package com.fenrito.mobile.base.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流关闭工具: null is ignored and a failing close is only printed.
 */
public class CloseUtils {

	public static void closeInputStream(InputStream ins) {
		if (ins != null) {
			try {
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeOutputStream(OutputStream os) {
		if (os != null) {
			try {
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The close has its own try, so a failed flush still closes the stream.
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
