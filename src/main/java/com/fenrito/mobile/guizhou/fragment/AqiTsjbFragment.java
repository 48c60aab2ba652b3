/*
 * Shows a paged list of user records fetched from Configure.UserAgoRecordURL for the service types
 * "TS,JB" and opens a record's detail screen when a row is tapped. initView builds the XListView,
 * its adapter and the refresh and load-more listeners. initData sends the request for the page in
 * pageNum, and progressRecords turns the JSON reply into UserRecord rows and decides whether more
 * pages remain. pageNum is the shared state: refresh resets it to 1, load-more increments it, and
 * an empty reply steps it back. initView must run before initData, because the reply handler uses
 * listview and recordAdapter.
 */
package com.fenrito.mobile.guizhou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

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
import com.fenrito.mobile.guizhou.ui.RecordDetailActivity;
import com.fenrito.mobile.guizhou.util.CommonUtil;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AqiTsjbFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	private XListView listview;
	UserRecordApapter recordAdapter;
	List<UserRecord> list_records;
	/**
	 * This is the 1-based page number sent as P_CURRENT. It is changed only by the refresh and
	 * load-more listeners and by progressRecords.
	 */
	private int pageNum = 1;//记录第几页
	public static final int REQUEST_RECORD  = 102;
	/**
	 * This is the total reported by the last reply. It is compared with pageNum *
	 * Configure.pageSize to show or hide the load-more footer.
	 */
	private int totalCount;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When mView is already set, the existing view is returned as is, without inflating again
		// or requesting data again.
		if(mView == null){
			mView = inflater.inflate(R.layout.aqi_main_tsjb, container, false);
			initView();
			initData();
		}
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void initView(){
		listview = (XListView) mView.findViewById(R.id.listview);
		list_records = new ArrayList<UserRecord>();
		recordAdapter = new UserRecordApapter(getActivity(), list_records);
		listview.setAdapter(recordAdapter);
		listview.setOnItemClickListener(this);
		listview.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				pageNum=1;
				initData();
				// This runs as soon as initData has started the request, with the current time as
				// the refresh label. progressRecords calls stopRefresh again when the reply is
				// handled.
				listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			}
		});
		listview.setPullLoadEnable(new IXListViewLoadMore() {
			
			@Override
			public void onLoadMore() {
				// The page is advanced before the request, so a page that comes back empty has to
				// be rolled back in progressRecords.
				pageNum++;
				initData();
			}
		});
		listview.hidePullLoad();
		
	}
	/**
	 * Sends the user id from CommonUtil.getAgoUser and shows a progress message while waiting. The
	 * reply goes to progressRecords unless it is null or prints as "fail".
	 */
	public void initData(){
		GuizhouRequest request = new GuizhouRequest(getActivity());
		request.setServiceUrl(Configure.UserAgoRecordURL);
		request.addParameter("USERID", CommonUtil.getAgoUser(getActivity()));
		request.addParameter("GZFWLX", "TS,JB");
		request.addParameter("P_CURRENT", pageNum+"");
		request.addParameter("userid", "mm");
		
		HttpAsyncTask httpTask = new HttpAsyncTask(getActivity(), "正在获取信息...", new JSONObjectResponseProcesser() {
			@Override
			public void updateView(JSONObject result) {
				// On a missing or failed reply, the footer is hidden and both indicators are
				// stopped so the list does not stay loading. pageNum is not rolled back on this
				// path.
				if(result == null || "fail".equals(result.toString())){
					listview.hidePullLoad();
					listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					listview.stopLoadMore();
					
					listview.hidePullLoad();
					listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					listview.stopLoadMore();
					return;
				}
				progressRecords(result);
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
		httpTask.execute(request);
	}
	/**
	 * The reply needs a "data" array and an integer "totalCount". A missing key or bad row throws
	 * and is caught below, which leaves the footer and the indicators as they were.
	 */
	public void progressRecords(JSONObject result) {
		try {
			JSONArray array = result.getJSONArray("data");
			totalCount = result.getInt("totalCount");
			// A first-page reply replaces the rows: the adapter's list is cleared before the new
			// rows are handed over.
			if(pageNum == 1 && recordAdapter.getRecordList() != null){
				recordAdapter.getRecordList().clear();
			}
			if(array!=null&&array.length()>0){
				List<UserRecord> listRecords = new ArrayList<UserRecord>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					UserRecord record = new UserRecord();
					record.setXxbt(obj.getString("TITLE"));
					record.setCjsj(obj.getString("CJSJ"));
					record.setId(obj.getString("XH"));//id
					record.setHfzt(CommonUtil.getClzt(obj.getString("CLZT")));//回复状态
					record.setYdcs(obj.getString("YDCS"));//已读次数
					listRecords.add(record);
				}
				recordAdapter.updateRecordList(listRecords);
				
				recordAdapter.notifyDataSetChanged();
			}else{
				// An empty page undoes the load-more increment but never goes below 1. For
				// example, an empty page 3 leaves pageNum at 2.
				pageNum = pageNum==1 ? 1 : pageNum-1;//没有数据时退回上一页
			}
			
			// Example: with totalCount 25 and a page size of 10, after page 2 the check is 25 > 20
			// and the footer shows. After page 3 it is 25 > 30, so the footer is hidden.
			if (totalCount > pageNum * Configure.pageSize) {
				listview.showPullLoad();
			} else {
				listview.hidePullLoad();
			}
			
			listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			listview.stopLoadMore();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPageSelected() {
		super.onPageSelected();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
		// The adapter position is reduced by one before indexing list_records, and the row's XH
		// value goes to the detail screen.
		intent.putExtra("XH", list_records.get(position-1).getId());
		startActivity(intent);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch tests resultCode against REQUEST_RECORD. When the returned "sign" extra is
		// "1", the current page is requested again.
		switch (resultCode) {
		case REQUEST_RECORD:
			String sign = data.getStringExtra("sign");
			if("1".equals(sign)){
				initData();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
