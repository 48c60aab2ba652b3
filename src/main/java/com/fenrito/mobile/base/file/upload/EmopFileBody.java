/*
 * A multipart file part that reports upload progress: it is written like the library FileBody, but
 * its bytes go through an EmopUploadOutputStream that is given the listener and the file's length.
 */
package com.fenrito.mobile.base.file.upload;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 文件上传需要使用的文件Body类
 * 
 */
public class EmopFileBody extends FileBody {
	/**
	 * 文件上传进度监听器，用于将实时的上传文件大小进行反馈
	 */
	private FileUploadListener listener = null;
	
	/**
	 * 构造一个文件Body
	 * @param file
	 * @param listener
	 */
	public EmopFileBody(File file, FileUploadListener listener) {
		super(file);
		this.listener = listener;
	}
	public EmopFileBody(File file, String mimeType, FileUploadListener listener) {
		super(file, mimeType);
		this.listener = listener;
	}
	public EmopFileBody(File file, String mimeType, String charset, FileUploadListener listener) {
		super(file, mimeType, charset);
		this.listener = listener;
	}
	public EmopFileBody(File file, String filename, String mimeType, String charset, FileUploadListener listener) {
		super(file, filename, mimeType, charset);
		this.listener = listener;
	}
	
	/**
	 * 重写父类方法，通过带进度反馈的输出流写出文件内容
	 */
	@Override
	public void writeTo(OutputStream outStream) throws IOException {
		
		// The length is read when the body is written, so it matches the file as it is at send
		// time; the wrapping stream receives it together with the listener.
		long fileLength = this.getFile().length();
		super.writeTo(new EmopUploadOutputStream(outStream, listener, fileLength));
	}

	/**
	 * 文件上传监听器接口
	 *
	 */
	public interface FileUploadListener {
		public void transfered(long loadedLength, long curFileSize);
	}
}
