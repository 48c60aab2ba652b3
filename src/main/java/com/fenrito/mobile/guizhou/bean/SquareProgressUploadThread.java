/*
 * Ties one image upload to a SquareProgressBar and an ImageView. The constructor registers itself
 * as the view's click listener. startUploadImages sends the file with a fresh random document id
 * and the record id, and names itself as the upload callback. Progress callbacks fill the bar, and
 * success sets the complete flag. A click once complete sends a delete request for that same id,
 * resets the bar image, notifies the optional Handler and hides the view. So startUploadImages
 * must run, and succeed, before a click does anything.
 */
package com.fenrito.mobile.guizhou.bean;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.StringResponseProcesser;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.util.FileUploadUtil;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;

import java.io.File;
import java.util.UUID;

import net.yscs.android.square_progressbar.SquareProgressBar;

import org.apache.http.Header;

public class SquareProgressUploadThread implements View.OnClickListener,
		FileUploadUtil.FileUploadCallback {
	private SquareProgressBar progressBar;
	private FileUploadUtil uploadUtil;
	private String Thumbnail;
	private Context context;
	private String uploadFilePath;
	private String recordId;
	private String imageFileID;
	private ImageView imageView;
	private Handler callBack;
	private boolean complete = false;
	private int backGroundResource = 0;

	public SquareProgressUploadThread() {
	}

	public SquareProgressUploadThread(Context context,
			SquareProgressBar progressBar, ImageView imageView,
			String uploadFilePath, String recordId) {
		this.progressBar = progressBar;
		this.imageView = imageView;
		this.uploadFilePath = uploadFilePath;
		this.context = context;
		this.recordId = recordId;
		imageView.setOnClickListener(this);
	}

	public void startUploadImages() {
		try {
			// A null or empty path only shows a toast; no upload starts and imageFileID keeps its
			// earlier value.
			if (uploadFilePath == null || "".equals(uploadFilePath)) {
				Toast.makeText(context, "获取图片失败，请重新选择！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			File file = new File(uploadFilePath);
			// A new id is made on each call, so a second upload replaces the id that daletedImage
			// would send.
			imageFileID = UUID.randomUUID().toString();
			uploadUtil = new FileUploadUtil(context);
			uploadUtil.addParameter("userid", "system");
			uploadUtil.addParameter("password", "PASSWORD_PLACEHOLDER");
			uploadUtil.addParameter("version", "1");
			uploadUtil.addParameter("clientType", "android");
			uploadUtil.addParameter("imei", "234325");
			uploadUtil.addParameter("service", "UPLOAD_GZ_IMG"); // 上传图片接口
			uploadUtil.addParameter("WDBH", imageFileID); // 文档编号唯一鉴别号
			uploadUtil.addParameter("APPBH", recordId);
			// This sends "AUDIO" plus the file extension with its dot, e.g. "/sd/a.jpg" gives
			// "AUDIO.jpg". A path with no dot makes substring(-1) throw, which the catch below
			// turns into a toast.
			uploadUtil.addParameter("AUDIO", "AUDIO"
					+ uploadFilePath.substring(uploadFilePath.lastIndexOf(".")));
			uploadUtil.setCallBack(this);
			uploadUtil.uploadFile(file.getAbsolutePath(),
					Configure.UploadFileUrl);
		} catch (Exception e) {
			Toast.makeText(context, "出现异常！", Toast.LENGTH_SHORT).show();
		}

	}

	public SquareProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(SquareProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public FileUploadUtil getUploadUtil() {
		return uploadUtil;
	}

	public void setUploadUtil(FileUploadUtil uploadUtil) {
		this.uploadUtil = uploadUtil;
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing until updateView has set complete, and after a failure.
		if (imageView != null && v.getId() == imageView.getId()
				&& progressBar != null && complete) {
			daletedImage();
			// Zero means no custom background was set, so the default add icon and border are
			// restored.
			if (backGroundResource != 0) {
				progressBar.setImage(backGroundResource);
			} else {
				progressBar.setImage(R.drawable.sys_image_add);
				progressBar.setBackgroundResource(R.drawable.bg_border_stroke);
			}
			if (callBack != null) {
				// Sends an empty message with what = 18 so the owner can react to the removal.
				callBack.sendEmptyMessage(18);
			}
			imageView.setVisibility(View.GONE);
		}
	}

	public void daletedImage() {
		// Deletes the uploaded image on the server by its document id. The task runs
		// asynchronously and its response text is not inspected.
		GuizhouRequest recordRequest = new GuizhouRequest(context);
		recordRequest.setServiceUrl(Configure.UserImageDeleteURL);
		recordRequest.addParameter("WDBH", imageFileID);
		HttpAsyncTask deleteTask = new HttpAsyncTask(context, null,
				new StringResponseProcesser() {

					@Override
					public void updateView(String result) {

					}
				});
		deleteTask.execute(recordRequest);
	}

	@Override
	public void updateProgress(int bytesWritten, int totalSize) {
		// Multiplying by 1.0 forces floating-point division. Integer division would stay 0 until
		// the last chunk. Example: 512 of 2048 bytes gives 0.25 * 100 = 25.
		int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
		try {
			progressBar.setProgress(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateView(int statusCode, Header[] headers, byte[] responseBody) {
		// Success only flips the flag; the bar keeps whatever progress it last showed.
		complete = true;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Failure clears the flag, so clicking the image will not delete or reset anything.
		complete = false;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public String getImageFileID() {
		return imageFileID;
	}

	public void setImageFileID(String imageFileID) {
		this.imageFileID = imageFileID;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public int getBackGroundResource() {
		return backGroundResource;
	}

	public void setBackGroundResource(int backGroundResource) {
		this.backGroundResource = backGroundResource;
	}

	public Handler getCallBack() {
		return callBack;
	}

	public void setCallBack(Handler callBack) {
		this.callBack = callBack;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

}
