/*
 * Shows the user's submitted records as a paged, pull-to-refresh list fetched from the server, and
 * opens RecordDetailActivity for a tapped row. onCreate builds the list and adapter, then requests
 * page 1. The refresh listener resets pageNum to 1 and the load-more listener raises it by one,
 * each time before sending a new request. Each response goes to progressData, which clears the
 * adapter's list on page 1 and hands the parsed records to the adapter. It then shows or hides the
 * load-more footer by comparing totalCount with pageSize times pageNum, so pageNum is state shared
 * by the listeners, the request and the parser.
 */
package com.fenrito.mobile.guizhou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.JSONObjectResponseProcesser;
import com.fenrito.mobile.base.util.DateUtils;
import com.fenrito.mobile.base.view.listview.IXListViewLoadMore;
import com.fenrito.mobile.base.view.listview.IXListViewRefreshListener;
import com.fenrito.mobile.base.view.listview.XListView;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.adapter.UserRecordApapter;
import com.fenrito.mobile.guizhou.bean.UserRecord;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.util.CommonUtil;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRecordListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private XListView listview;
	/**
	 * One-based number of the page to request next; progressData steps it back by one when a later
	 * page comes back empty.
	 */
	private int pageNum = 1;
	/**
	 * Total record count from the latest response, used only to decide whether another page
	 * exists.
	 */
	private int totalCount;
	List<UserRecord> list_records;
	public static final int REQUEST_RECORD = 102;
	UserRecordApapter recordAdapter;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// The title comes from the "xxlx" extra; a missing or unmatched value leaves whatever
		// title the base class set.
		String fromXxlx = getIntent().getStringExtra("xxlx");
		if (mActionBar != null) {
			if ("tzxx".equals(fromXxlx)) {
				mActionBar.setTitle("我的信箱");
			} else if ("tsjb".equals(fromXxlx)) {
				mActionBar.setTitle("我的投诉举报");
			}  else if ("lyzx".equals(fromXxlx)) {
				mActionBar.setTitle("我的留言咨询");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aqi_main_user_recordlist);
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
		listview = (XListView) findViewById(R.id.listview);
		list_records = new ArrayList<UserRecord>();
		recordAdapter = new UserRecordApapter(this, list_records);
		listview.setAdapter(recordAdapter);
		listview.setOnItemClickListener(this);
		listview.setPullRefreshEnable(new IXListViewRefreshListener() {

			@Override
			public void onRefresh() {
				pageNum = 1;
				initData();
				// This closes the header right after the request is sent, before the response
				// arrives; progressData closes it again when data comes back.
				listview.stopRefresh(DateUtils.formatDate(new Date(),
						"yyyy-MM-dd HH:mm:ss"));
			}
		});

		listview.setPullLoadEnable(new IXListViewLoadMore() {

			@Override
			public void onLoadMore() {
				// Raised before the request, so a page that comes back empty must be undone in
				// progressData.
				pageNum++;
				initData();
			}
		});

		// The footer stays hidden until a response shows that more records remain.
		listview.hidePullLoad();
	}

	/**
	 * 加载数据列表
	 */
	public void initData() {
		GuizhouRequest request = new GuizhouRequest(UserRecordListActivity.this);
		request.setServiceUrl(Configure.UserAgoRecordListURL);
		// The service type comes from the "XX" extra, not the "xxlx" extra that picks the title.
		request.addParameter("GZFWLX", getIntent().getStringExtra("XX"));
		request.addParameter("P_CURRENT", pageNum+"");
		HttpAsyncTask process = new HttpAsyncTask(UserRecordListActivity.this,
				"正在获取信息...", new JSONObjectResponseProcesser() {

					@Override
					public void updateView(JSONObject result) {
						try {
							// A response without a "result" key makes getString throw, and the
							// catch only logs it. In that case the indicators are not stopped and
							// no toast appears.
							if (result != null && !"fail".equals(result.getString("result"))) {
								progressData(result);
							} else {
								listview.hidePullLoad();
								listview.stopRefresh(DateUtils.formatDate(
										new Date(), "yyyy-MM-dd HH:mm:ss"));
								listview.stopLoadMore();
								Toast.makeText(UserRecordListActivity.this,
										"未查询到相关信息", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, RecordDetailActivity.class);
		// The position is shifted down by one, so row 1 maps to index 0 of list_records.
		intent.putExtra("XH", list_records.get(position - 1).getId());
		startActivity(intent);
	}

	/**
	 * 数据解析
	 */
	void progressData(JSONObject result) {
		try {
			JSONArray array = result.getJSONArray("data");
			this.totalCount = result.getInt("totalCount");
			// Clearing only on page 1 makes a refresh replace the rows, while later pages are
			// added to them.
			if (pageNum == 1) {
				if (recordAdapter.getRecordList() != null) {
					recordAdapter.getRecordList().clear();
				}
			}
			// On an empty array, a later page steps pageNum back, so the next load-more asks for
			// the same page again; page 1 stays at 1.
			if (array != null && array.length() > 0) {
				List<UserRecord> listRecords = new ArrayList<UserRecord>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					UserRecord Userrecord=new UserRecord();
					Userrecord.setXxbt(obj.getString("TITLE"));
					Userrecord.setCjsj(obj.getString("CJSJ"));
					Userrecord.setId(obj.getString("XH"));
					Userrecord.setHfzt(CommonUtil.getClzt(obj.getString("CLZT")));
					Userrecord.setYdcs(obj.getString("YDCS"));
					listRecords.add(Userrecord);
				}

				recordAdapter.updateRecordList(listRecords);
				recordAdapter.notifyDataSetChanged();
			} else 
				pageNum = pageNum == 1 ? 1 : pageNum - 1;
			
			// For example, with a page size of 10 and totalCount 25, page 2 gives 25 > 20 and
			// keeps the footer. Page 3 gives 25 > 30, which fails and hides it.
			if (this.totalCount > Configure.pageSize * pageNum) {
				listview.showPullLoad();
			} else {
				listview.hidePullLoad();
			}
			listview.stopRefresh(DateUtils.formatDate(
					new Date(), "yyyy-MM-dd HH:mm:ss"));
			listview.stopLoadMore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
