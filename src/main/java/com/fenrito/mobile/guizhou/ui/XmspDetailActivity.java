/*
 * Shows one approval record's details, using the "BSNUM" extra to request the record and binding
 * the first object of the response's "data" array into the screen's views through LayoutParser.
 * The parser reads the same layout resource that onCreate sets as the content view. If BSNUM is
 * empty, no request is sent and the views stay unfilled.
 */
package com.fenrito.mobile.guizhou.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.JSONObjectResponseProcesser;
import com.fenrito.mobile.base.util.LayoutParser;
import com.fenrito.mobile.base.util.StringUtils;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class XmspDetailActivity extends BaseActivity {

	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		if (mActionBar != null) {
				mActionBar.setTitle("审批详情");
		}
	}
	/**
	 * Null until initData runs; progressData is reached only from the response callback, after it
	 * has been set.
	 */
	private LayoutParser layoutParser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_xmsp_detail);
		intitView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化界面布局
	 */
	public void intitView() {
	}

	/**
	 * 获取数据
	 */
	public void initData() {
		try {
			layoutParser = new LayoutParser(this);
			layoutParser.parseLayoutById(R.layout.record_xmsp_detail);
			String BSNUM = getIntent().getStringExtra("BSNUM");
			// A null or empty BSNUM sends no request and shows no message.
			if(!StringUtils.isEmpty(BSNUM)){
				GuizhouRequest request = new GuizhouRequest(
						XmspDetailActivity.this);
				request.setServiceUrl(Configure.XmspRecordDetailURL);
				request.addParameter("BSNUM",BSNUM);
				request.setMethodType("METHOD_TYPE_POST");
				HttpAsyncTask process = new HttpAsyncTask(
						XmspDetailActivity.this, "正在获取信息...",
						new JSONObjectResponseProcesser() {

							@Override
							public void updateView(JSONObject result) {
								// A null result is ignored with no message to the user.
								if (result != null) {
									progressData(result);
								}

							}

							@Override
							public boolean disposeFail(String errMsg) {
								return super.disposeFail(errMsg);
							}

							@Override
							public boolean disposeSuccessButNoData() {
								return super.disposeSuccessButNoData();
							}

						});
				process.execute(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析数据
	 */
	public void progressData(JSONObject result) {
		try {
			JSONArray array = result.getJSONArray("data");
			if (array != null && array.length() > 0) {
				// Only the first element is bound; any further elements are ignored.
				JSONObject data = array.getJSONObject(0);
				layoutParser.bindJson(data, false);
			} else {
				// An empty array shows this toast, but a missing "data" key throws and is only
				// logged.
				Toast.makeText(XmspDetailActivity.this, "获取数据失败，请重试",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
