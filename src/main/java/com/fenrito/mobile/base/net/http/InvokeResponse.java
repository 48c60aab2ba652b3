/*
 * Result holder that HttpHelper fills: the status, the decoded body for 2xx, and flags that tell a
 * timeout from an unreachable host. saveMultiFile also unpacks a zip stream into a folder and
 * records that folder.
 */
package com.fenrito.mobile.base.net.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 服务响应对象：状态码、响应内容、超时与主机不可达标识、文件流保存路径。
 */
public class InvokeResponse {

	/** HTTP状态码，请求未得到应答时为0 */
	private int status = 0;
	/** 响应内容（仅成功时读取） */
	private String responseContent = null;
	/** 连接或读取超时 */
	private boolean timeOut = false;
	/** 主机找不到或拒绝连接 */
	private boolean hostUnfind = false;
	/** 文件流保存的路径 */
	private String streamPath = null;

	/** 2xx为成功 */
	public boolean success() {
		// Status 0 (no reply) and every 3xx, 4xx and 5xx count as failures; 204 succeeds, 304 does
		// not.
		return status >= 200 && status < 300;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public boolean isTimeOut() {
		return timeOut;
	}

	public void setTimeOut(boolean timeOut) {
		this.timeOut = timeOut;
	}

	public boolean isHostUnfind() {
		return hostUnfind;
	}

	public void setHostUnfind(boolean hostUnfind) {
		this.hostUnfind = hostUnfind;
	}

	public void setStreamPath(String streamPath) {
		this.streamPath = streamPath;
	}

	/**
	 * 多文件响应：流是一个zip包，其中每个文件解压到目录dir下（目录随之建立）。
	 */
	public void saveMultiFile(InputStream ins, String dir) throws IOException {
		ZipInputStream zin = new ZipInputStream(ins);
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				// Runs before the directory check, so nested entries get their folders even when
				// the zip lists no folder entries.
				out.getParentFile().mkdirs();
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				OutputStream os = new FileOutputStream(out);
				try {
					int len;
					// read stops at the end of the current entry, so each file gets only its own
					// bytes.
					while ((len = zin.read(buf)) > 0) {
						os.write(buf, 0, len);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			// Closing the zip stream also closes ins.
			zin.close();
		}
		// Set only after every entry is written; an exception leaves streamPath unchanged.
		this.streamPath = dir;
	}
}
