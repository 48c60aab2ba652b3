/*
 * Shows a paged list of records of service type "TZXX" from Configure.UserAgoRecordURL and opens
 * RecordDetailActivity for a tapped row. initView connects the XListView to an adapter over
 * listTzxxrecords and sets up the refresh and load-more listeners. initData requests page
 * tzxxPageNum without a progress message, and progressRecords appends the parsed rows and decides
 * whether more pages remain. tzxxPageNum and listTzxxrecords are the shared state: refresh sets
 * the page to 1, load-more increments it, and an empty reply steps it back. showLoginDialog offers
 * a prompt that opens LoginActivity.
 */
package com.fenrito.mobile.guizhou.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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
import com.fenrito.mobile.guizhou.ui.LoginActivity;
import com.fenrito.mobile.guizhou.ui.RecordDetailActivity;
import com.fenrito.mobile.guizhou.util.CommonUtil;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AqiTzxxFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	 
	private XListView listview;
	/**
	 * This is the backing list given to the adapter. Each non-empty reply appends to it, and
	 * onItemClick reads rows from it.
	 */
	List<UserRecord> listTzxxrecords;

	private TextView text_title;
	
	private Dialog dialog;
	private TextView hint;
	public static final int REQUEST_LOGIN = 101;
	public static final int REQUEST_RECORD = 102;
	/**
	 * Set to true after a reply reaches progressRecords and never reset in this class.
	 */
	public boolean cpmplate = false;
	UserRecordApapter recordAdapter;
	/**
	 * Holds the server's total from the last reply, used with tzxxPageNum and Configure.pageSize
	 * to decide whether the load-more footer is shown.
	 */
	private int tzxxTotalCount;
	/**
	 * This is the 1-based page number sent as P_CURRENT.
	 */
	private int tzxxPageNum = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When mView is already set, it is returned unchanged, so the first page is requested only
		// when the view is first inflated.
		if(mView == null){
			mView = inflater.inflate(R.layout.aqi_main_tzxx, container, false);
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
		listview.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				tzxxPageNum=1;
				initData();
				// This is called right after initData has started the request. progressRecords
				// stops the refresh again when the reply is handled.
				listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			}
		});
		listTzxxrecords = new ArrayList<UserRecord>();
		recordAdapter = new UserRecordApapter(getActivity(), listTzxxrecords);
		listview.setAdapter(recordAdapter);
		listview.setOnItemClickListener(this);
		listview.setPullLoadEnable(new IXListViewLoadMore() {
			
			@Override
			public void onLoadMore() {
				// The page is advanced before the request, and progressRecords steps it back if
				// that page is empty.
				tzxxPageNum++;
				initData();
			}
		});
		// The footer stays hidden until a reply shows that tzxxTotalCount exceeds the rows fetched
		// so far.
		listview.hidePullLoad();
		

		text_title = (TextView) mView.findViewById(R.id.text_title);

	}
	/**
	 * No user id is sent here, and the task gets a null progress message. The try covers only
	 * building and starting the task, not the reply handling.
	 */
	public void initData(){
		  try {
			  GuizhouRequest request = new GuizhouRequest(getActivity());
				request.setServiceUrl(Configure.UserAgoRecordURL);
				request.addParameter("GZFWLX", "TZXX");
				request.addParameter("P_CURRENT", tzxxPageNum+"");
				HttpAsyncTask httpTask = new HttpAsyncTask(getActivity(), null, new JSONObjectResponseProcesser() {
					@Override
					public void updateView(JSONObject result) {
						// On a null or "fail" reply, the footer is hidden and both indicators are
						// stopped. The page is not rolled back and cpmplate stays unchanged.
						if(result==null || "fail".equals(result.toString())){
							listview.hidePullLoad();
							listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
							listview.stopLoadMore();
							return;
						}
						progressRecords(result);
						cpmplate  = true;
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The reply needs "data" and "totalCount" keys. If parsing fails, the catch hides the footer
	 * but leaves the refresh and load-more indicators as they were.
	 */
	public void progressRecords(JSONObject result) {
		try {
			JSONArray array = result.getJSONArray("data");
			tzxxTotalCount = result.getInt("totalCount");
			// On page 1 the adapter's list is cleared first, so a refresh replaces rows instead of
			// adding to them.
			if(tzxxPageNum == 1 && recordAdapter.getRecordList() != null){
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
				// New rows are appended to listTzxxrecords, and that whole list is then given to
				// the adapter through changeRecordList.
				listTzxxrecords.addAll(listRecords);
				recordAdapter.changeRecordList(listTzxxrecords);
				recordAdapter.notifyDataSetChanged();
			}else{
				// An empty page undoes the load-more increment but never goes below 1. For
				// example, an empty page 4 returns tzxxPageNum to 3.
				tzxxPageNum = tzxxPageNum==1 ? 1 : tzxxPageNum-1;//没有数据时退回上一页
			}
			
			// Example: with tzxxTotalCount 25 and a page size of 10, page 2 gives 25 > 20 and the
			// footer shows. Page 3 gives 25 > 30, so the footer is hidden.
			if (tzxxTotalCount > tzxxPageNum * Configure.pageSize) {
				listview.showPullLoad();
			} else {
				listview.hidePullLoad();
			}
			
			listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			listview.stopLoadMore();
			
		} catch (Exception e) {
			e.printStackTrace();
			listview.hidePullLoad();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
		// The adapter position is reduced by one before indexing listTzxxrecords, and the row's XH
		// value goes to the detail screen.
		intent.putExtra("XH", listTzxxrecords.get(position-1).getId());
		startActivity(intent);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch tests resultCode against REQUEST_RECORD. A "sign" extra of "1" requests page
		// tzxxPageNum again.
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
	/**
	 * Shows a full-width dialog built from sys_dialog_user_login. Cancel just dismisses it. OK
	 * opens LoginActivity with startActivity, so no result returns to onActivityResult, and then
	 * dismisses the dialog.
	 */
	public void showLoginDialog(){
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.sys_dialog_user_login, null);
		
		dialog = new Dialog(getActivity(),R.style.transparentFrameWindowStyle);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle_topin);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(false);
		dialog.show();
		
		contentView.findViewById(R.id.but_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		contentView.findViewById(R.id.but_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}
}
