/*
 * Form for a new record. onCreate picks the title, spinner choices and type codes from the "xxlx"
 * extra, and wires five image slots and the submit button. Tapping an empty slot opens the gallery
 * with the slot index as the request code. onActivityResult resolves the picked file path, starts
 * an upload thread tagged with recordId, shows a thumbnail and the delete icon. The uploads array
 * marks occupied slots, and the handler frees slots whose delete icon the thread has hidden.
 * commit checks title and content and posts them with the same recordId and the chosen type code.
 */
package com.fenrito.mobile.guizhou.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.JSONObjectResponseProcesser;
import com.fenrito.mobile.base.util.StringUtils;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.SquareProgressUploadThread;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;

import java.util.UUID;

import net.yscs.android.square_progressbar.SquareProgressBar;

import org.json.JSONObject;

/**
 * 新建记录（厅长信箱、投诉举报、留言咨询）。AqiGzhdFragment以extra "xxlx"（TZXX、TSJB或LYZX）和请求码102启动。
 * 图片（最多五张）选好即以本记录的编号上传，上传完可点删除图标删掉（线程发消息18）；提交时以同一编号提交记录，
 * 成功后返回结果102并带"sign"=1。
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used only as the result code on success.
	 */
	private static final int RESULT_RECORD = 102;
	/**
	 * Slot i uses BAR_IDS[i] and DELETE_IDS[i]; both arrays must stay five long to match bars,
	 * deletes and uploads.
	 */
	private static final int[] BAR_IDS = { R.id.button_fj_image1, R.id.button_fj_image2, R.id.button_fj_image3,
			R.id.button_fj_image4, R.id.button_fj_image5 };
	private static final int[] DELETE_IDS = { R.id.image_delete1, R.id.image_delete2, R.id.image_delete3,
			R.id.image_delete4, R.id.image_delete5 };

	/** 记录编号：图片上传的APPBH，提交时的XH */
	private final String recordId = UUID.randomUUID().toString();
	/** 可选的类型编码，与下拉框的项对应；厅长信箱只有一种 */
	private String[] codes;
	private Spinner spinnerXxlx;
	private EditText editTitle;
	private EditText editContent;
	private final SquareProgressBar[] bars = new SquareProgressBar[5];
	private final ImageView[] deletes = new ImageView[5];
	/** 各图片位的上传线程，空位为null */
	private final SquareProgressUploadThread[] uploads = new SquareProgressUploadThread[5];

	/** 消息18：某张图片已删除，空出删除图标已隐藏的图片位 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A slot that is filled but whose delete icon is no longer visible counts as deleted:
			// it is freed and its progress reset, so a tap on it picks a new image.
			if (msg.what == 18) {
				for (int i = 0; i < uploads.length; i++) {
					if (uploads[i] != null && deletes[i].getVisibility() != View.VISIBLE) {
						uploads[i] = null;
						bars[i].setProgress(0);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_fill);
		String xxlx = getIntent().getStringExtra("xxlx");
		String title;
		String[] names;
		// A missing or unknown extra falls through to the mailbox case, with one code and no
		// spinner.
		if ("TSJB".equals(xxlx)) {
			title = "投诉举报";
			names = new String[] { "投诉", "举报" };
			codes = new String[] { "TS", "JB" };
		} else if ("LYZX".equals(xxlx)) {
			title = "留言咨询";
			names = new String[] { "留言", "咨询" };
			codes = new String[] { "LY", "ZX" };
		} else {
			title = "厅长信箱";
			names = null;
			codes = new String[] { "TZXX" };
		}
		// mActionBar comes from BaseActivity and is checked for null before use.
		if (mActionBar != null) {
			mActionBar.setTitle(title);
		}
		spinnerXxlx = (Spinner) findViewById(R.id.spinner_xxlx);
		if (names == null) {
			spinnerXxlx.setVisibility(View.GONE);
		} else {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerXxlx.setAdapter(adapter);
		}
		editTitle = (EditText) findViewById(R.id.edit_xxbt);
		editContent = (EditText) findViewById(R.id.edit_xjnr);
		for (int i = 0; i < bars.length; i++) {
			bars[i] = (SquareProgressBar) findViewById(BAR_IDS[i]);
			// Each slot starts with the add image and a bordered background.
			bars[i].setImage(R.drawable.sys_image_add);
			bars[i].setBackgroundResource(R.drawable.bg_border_stroke);
			bars[i].setOnClickListener(this);
			deletes[i] = (ImageView) findViewById(DELETE_IDS[i]);
		}
		findViewById(R.id.but_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.but_ok) {
			commit();
			return;
		}
		for (int i = 0; i < bars.length; i++) {
			// 空的图片位：从图库选一张，请求码为图片位序号
			if (v == bars[i] && uploads[i] == null) {
				// Request codes 0 to 4 identify the slot; taps on a filled slot do nothing.
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), i);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled picks and any request code outside the five slots.
		if (resultCode != RESULT_OK || requestCode >= bars.length) {
			return;
		}
		String path = data == null || data.getData() == null ? null : imagePath(data.getData());
		SquareProgressUploadThread upload = new SquareProgressUploadThread(this, bars[requestCode],
				deletes[requestCode], path, recordId);
		upload.setCallBack(handler);
		// 路径为空时线程提示“获取图片失败”
		upload.startUploadImages();
		// On a missing path the slot is never marked as used, so it stays pickable.
		if (StringUtils.isEmpty(path)) {
			return;
		}
		uploads[requestCode] = upload;
		Bitmap thumb = thumbnail(path);
		if (thumb != null) {
			// The thumbnail goes in the background, with the foreground image made transparent so
			// it does not cover it.
			bars[requestCode].setImage(android.R.color.transparent);
			bars[requestCode].setBackground(new BitmapDrawable(getResources(), thumb));
		}
		deletes[requestCode].setVisibility(View.VISIBLE);
	}

	/** 图库返回的图片的文件路径：file:直接取，content:查媒体库的DATA列 */
	private String imagePath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Takes the DATA column of the first row, or null if the query returned no rows.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 缩小到边长约200像素的缩略图，不是图片时为null */
	private static Bitmap thumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// First pass reads only the size; e.g. 4000 x 3000 gives 4000 / 200 = 20, which the
		// decoder rounds down to a power of two, 16, for about 250 x 188. For a non-image the size
		// is -1, the sample size stays 1 and the decode returns null.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 提交记录：标题、内容不能为空 */
	private void commit() {
		String title = editTitle.getText().toString().trim();
		String content = editContent.getText().toString().trim();
		if (StringUtils.isEmpty(title)) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		GuizhouRequest request = new GuizhouRequest(this);
		request.setServiceUrl(Configure.CommitRecordUrl);
		request.addParameter("XH", recordId);
		// The spinner is hidden only in the mailbox case, where codes has one entry; otherwise the
		// spinner position indexes codes, since the names and codes arrays are in the same order.
		request.addParameter("GZFWLX", codes[spinnerXxlx.getVisibility() == View.VISIBLE
				? spinnerXxlx.getSelectedItemPosition() : 0]);
		request.addParameter("TITLE", title);
		request.addParameter("CONTENT", content);
		new HttpAsyncTask(this, "正在提交...", new JSONObjectResponseProcesser() {
			@Override
			public void updateView(JSONObject result) {
				// Success only when the JSON field "result" is "success"; a null result also
				// counts as failure.
				if (result != null && "success".equals(result.optString("result"))) {
					Intent data = new Intent();
					data.putExtra("sign", "1");
					setResult(RESULT_RECORD, data);
					RecordActivity.this.finish();
				} else {
					Toast.makeText(RecordActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}).execute(request);
	}
}
