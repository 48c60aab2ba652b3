/*
 * Wraps an output stream so that each write goes to the wrapped stream first. It then tells the
 * listener how many bytes were written since the last report, along with the fixed total length.
 */
package com.fenrito.mobile.base.file.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 带进度反馈的输出流：统计写出的字节数，每次写出后把自上次回调以来写出的字节数和文件总长度告诉监听器。
 */
public class EmopUploadOutputStream extends FilterOutputStream {

	private final EmopFileBody.FileUploadListener listener;
	/** 文件总长度 */
	private final long fileLength;
	/** 已写出的字节数 */
	private long transferred = 0;
	/** 上次回调时已写出的字节数 */
	private long reported = 0;

	public EmopUploadOutputStream(OutputStream out, EmopFileBody.FileUploadListener listener, long fileLength) {
		super(out);
		this.listener = listener;
		this.fileLength = fileLength;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The whole range goes out in one call; FilterOutputStream's own version would pass it
		// byte by byte through write(int).
		out.write(b, off, len);
		transferred += len;
		report();
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		transferred++;
		report();
	}

	private void report() {
		// A report is made only when new bytes arrived, so a zero-length write gives no callback;
		// writes of 4096 and then 100 bytes report 4096 and then 100.
		if (listener != null && transferred > reported) {
			long loaded = transferred - reported;
			reported = transferred;
			listener.transfered(loaded, fileLength);
		}
	}
}
