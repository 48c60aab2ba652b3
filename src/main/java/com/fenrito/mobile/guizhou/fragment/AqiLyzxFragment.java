/*
 * Lists the user's 留言 and 咨询 records one page at a time in an XListView. initData requests page
 * pageNum for the user from CommonUtil.getAgoUser, with service types LY,ZX. progressRecords
 * parses "data" and "totalCount" into UserRecord objects and hands them to recordAdapter, and it
 * shows the load-more footer only while more records remain. Pull-to-refresh resets pageNum to 1,
 * and load-more increments it before requesting. A click opens RecordDetailActivity with the
 * record's XH.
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

/**
 * 大气污染 -留言追问
 * 
 */
public class AqiLyzxFragment extends BaseFragment implements  AdapterView.OnItemClickListener{
	/**
	 * Compared against resultCode in onActivityResult. A matching result whose "sign" extra is "1"
	 * reloads the records.
	 */
	public static final int REQUEST_RECORD = 102;

	private XListView listview;
	
	UserRecordApapter recordAdapter;
	List<UserRecord> list_records;
	/**
	 * Page numbers are 1-based. The value is sent as P_CURRENT and is also used to work out
	 * whether more pages remain.
	 */
	private int pageNum = 1;
	private int totalCount;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mView==null){
			mView = inflater.inflate(R.layout.aqi_main_lyzx, container, false);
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
		listview = (XListView)mView.findViewById(R.id.listview);
		list_records = new ArrayList<UserRecord>();
		recordAdapter = new UserRecordApapter(getActivity(),list_records);
		listview.setAdapter(recordAdapter);
		listview.setOnItemClickListener(this);
		listview.setPullRefreshEnable(new IXListViewRefreshListener(){
			@Override
			public void onRefresh() {
				pageNum=1;
				initData();
				// Runs right after the asynchronous request starts, so the refresh header
				// collapses before the response arrives.
				listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			}
		});
		listview.setPullLoadEnable(new IXListViewLoadMore(){
			//加载更多
			@Override
			public void onLoadMore() {
				pageNum+=1;
				initData();
			}
		});
		// The footer stays hidden until a response shows that totalCount exceeds the records
		// loaded so far.
		listview.hidePullLoad();
	}
	/**
	 * 获取留言追问记录列表
	 */
	public void initData(){
		try {
			GuizhouRequest request = new GuizhouRequest(getActivity());
			request.setServiceUrl(Configure.UserAgoRecordURL);
			request.addParameter("USERID", CommonUtil.getAgoUser(getActivity()));
			request.addParameter("GZFWLX","LY,ZX");
			request.addParameter("P_CURRENT", pageNum+"");
			request.addParameter("userid", "mm");
			HttpAsyncTask task = new HttpAsyncTask(getActivity(),"正在获取信息...",
					new JSONObjectResponseProcesser(){
				@Override
				public void updateView(JSONObject result) {
					// For a null or "fail" result, the header and footer are reset and load-more
					// is hidden. The list and pageNum are left as they were.
					if(result==null||"fail".equals(result.toString())){
						listview.hidePullLoad();
						listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
						listview.stopLoadMore();
						listview.hidePullLoad();
						listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
						listview.stopLoadMore();
					}else{
						progressRecords(result);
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
			task.execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	/**
	 * 解析记录列表并刷新分页状态
	 * @param result
	 */
	public void progressRecords(JSONObject result){
		try {
			// If "data" or "totalCount" is missing, the JSONException is caught here. The list,
			// the paging state and the refresh header are then left untouched.
			JSONArray array = result.getJSONArray("data");
			totalCount = result.getInt("totalCount");
			// Clearing on page 1 makes a refresh replace the records instead of adding to them.
			if(pageNum==1&&recordAdapter.getRecordList()!=null){
				recordAdapter.getRecordList().clear();
			}
			if(array!=null&&array.length()>0){
				List<UserRecord> listRecords = new ArrayList<UserRecord>(); 
				for(int j=0;j<array.length();j++){
					JSONObject obj = array.getJSONObject(j);
					UserRecord record = new UserRecord();
					record.setXxbt(obj.getString("TITLE"));//XXBT
					record.setCjsj(obj.getString("CJSJ"));//CJSJ
					record.setId(obj.getString("XH"));
					// CLZT is converted with CommonUtil.getClzt before it is stored as the reply
					// status.
					record.setHfzt(CommonUtil.getClzt(obj.getString("CLZT")));
					record.setYdcs(obj.getString("YDCS"));
					listRecords.add(record);
				}
				recordAdapter.updateRecordList(listRecords);
				recordAdapter.notifyDataSetChanged();
			}else{
				// An empty page undoes the increment from load-more. For example, an empty page 3
				// sets pageNum back to 2, while an empty page 1 stays at 1.
				pageNum = (pageNum==1)?1:(pageNum-1);
			}
			// Suppose pageSize were 10 and totalCount 25. On page 2, 25 > 20 and the footer shows;
			// on page 3, 25 > 30 is false and the footer hides.
			if(totalCount>(pageNum*Configure.pageSize)){
				listview.showPullLoad();
			}else{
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
	public void onPageRefresh() {
		super.onPageRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(),RecordDetailActivity.class);
		intent.putExtra("XH", list_records.get(position-1).getId());
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code equal to REQUEST_RECORD is handled. A sign of "1" requests the
		// current pageNum again.
		switch (resultCode) {
		case REQUEST_RECORD:
		{
			String sign = data.getStringExtra("sign");
			if("1".equals(sign)){
				initData();
			}
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
