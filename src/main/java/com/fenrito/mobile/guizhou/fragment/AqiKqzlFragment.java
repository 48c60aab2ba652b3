/*
 * Shows the latest air-quality readings for 贵阳 and a list of hot cities. onCreateView builds the
 * view once, initView wires the widgets and initData fetches a JSON array with HttpAsyncTask.
 * dataProcess fills the AQI panel from the 贵阳 entry, stores the whole array in jsonResult and
 * starts a thread that batch-saves it to the database. That thread then posts message 1 to
 * myHandler, which reloads hotCityList from the database into cityAdapter. The add-city text opens
 * AqiHotcityListActivity, and the list it returns replaces the adapter's contents.
 */
package com.fenrito.mobile.guizhou.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.StringResponseProcesser;
import com.fenrito.mobile.base.util.DateUtils;
import com.fenrito.mobile.base.util.JsonUtils;
import com.fenrito.mobile.base.util.StringUtils;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.adapter.AqiMainCitylistAdapter;
import com.fenrito.mobile.guizhou.bean.THotCity;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.ui.AqiHotcityListActivity;
import com.fenrito.mobile.guizhou.util.AnimalUtil;
import com.fenrito.mobile.guizhou.util.CommonUtil;
import com.fenrito.mobile.guizhou.util.DataBaseUtil;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;
import com.fenrito.mobile.guizhou.util.WrwAqiUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空气质量
 * 
 */
public class AqiKqzlFragment extends BaseFragment implements View.OnClickListener,SlidingDrawer.OnDrawerCloseListener,SlidingDrawer.OnDrawerOpenListener,View.OnTouchListener{
	private ImageView image_refresh;
	private ListView list_city;
	/**
	 * The adapter is built over hotCityList. When the field is later pointed at a new list, the
	 * adapter is given that list through updateList.
	 */
	AqiMainCitylistAdapter cityAdapter;//当前热点城市列表
	List<THotCity> hotCityList = new ArrayList<THotCity>();
	
	/**
	 * Hands the response array from dataProcess to runnableSaveData. It is assigned before
	 * Thread.start, so the save thread sees the new array.
	 */
	JSONArray jsonResult = new JSONArray();
	/**
	 * Runs on its own thread so the batch save does not block the UI. Message 1 is sent only after
	 * the save returns without throwing. If the save throws, the city list is not reloaded.
	 */
	Runnable runnableSaveData = new Runnable(){   
		public void run() {
			try {
				DataBaseUtil.dataBatchSave(jsonResult, getActivity());
				
				myHandler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}   
	}; 
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
 		@Override
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case 1:
 				// The list is reloaded from the database rather than from the response, so the
 				// adapter shows what was just stored. A fragment already gone from its screen skips it.
 				if (getActivity() == null) {
 					break;
 				}
 				hotCityList = DataBaseUtil.getHotCityList(getActivity());
 				cityAdapter.updateList(hotCityList);
 				break;
 			}
 			super.handleMessage(msg);
 		}
 	};
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView is kept across view recreation, so initView and initData run only for the first
		// inflation. Later calls return the existing view without sending a new request.
		if(mView==null){
			mView = inflater.inflate(R.layout.aqi_main_kqzl, container, false);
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

	/**
	 * Must run before initData, because the request callbacks use image_refresh and dataProcess
	 * relies on cityAdapter through myHandler.
	 */
	public void initView(){
		image_refresh = (ImageView)mView.findViewById(R.id.image_refresh);
		image_refresh.setOnClickListener(this);
		ImageView image_sys_up = (ImageView)mView.findViewById(R.id.image_sys_up);
		image_sys_up.setBackgroundResource(R.drawable.sys_up);
		//热点城市列表
		list_city = (ListView)mView.findViewById(R.id.hotcitylist);
		list_city.setDividerHeight(0);
		// The touch listener consumes move events on this list (see onTouch).
		list_city.setOnTouchListener(this);
		cityAdapter = new AqiMainCitylistAdapter(getActivity(),hotCityList);
		list_city.setAdapter(cityAdapter);
		
		SlidingDrawer sliding = (SlidingDrawer)mView.findViewById(R.id.sliding_lookwrw_content);
		sliding.setOnDrawerCloseListener(this);
		sliding.setOnDrawerOpenListener(this);
		mView.findViewById(R.id.text_addcity).setOnClickListener(this);
		// Each layout_wrw_* include is one pollutant row. Its label and unit are set here, and its
		// value and colour are set later by changeWrwValue.
		changeWrwName(mView.findViewById(R.id.layout_wrw_pm25), "PM25");
		changeWrwName(mView.findViewById(R.id.layout_wrw_pm10), "PM10");
		changeWrwName(mView.findViewById(R.id.layout_wrw_o3), "O3");
		changeWrwName(mView.findViewById(R.id.layout_wrw_so2), "SO2");
		changeWrwName(mView.findViewById(R.id.layout_wrw_no2), "NO2");
		changeWrwName(mView.findViewById(R.id.layout_wrw_co), "CO");
	}
	public void initData(){
		// With no connection only a toast is shown, and no request is sent.
		if (!CommonUtil.isNetConnect()) {
			Toast.makeText(getActivity(), "请检查您的网络！", Toast.LENGTH_LONG).show();
		} else {
			GuizhouRequest request = new GuizhouRequest(getActivity());
			request.setServiceUrl(Configure.ServerURL);
			// beforeRequest starts the refresh icon animation, and both updateView and disposeFail
			// stop it. The icon stops whether the request succeeds or fails.
			HttpAsyncTask zxjcTask = new HttpAsyncTask(getActivity(), null,new StringResponseProcesser(){
				@Override
				public void updateView(String result) {
					Log.e("result:::", result);
					dataProcess(result);
					AnimalUtil.stopAnimalRun(image_refresh);
				}
				@Override  
				public void beforeRequest() {  
					super.beforeRequest();  
					AnimalUtil.AnimalRun(getActivity(),null,image_refresh);
				}  
				@Override
				public boolean disposeFail(String errMsg) {
					AnimalUtil.stopAnimalRun(image_refresh);
					return super.disposeFail(errMsg);
				}
			});
			zxjcTask.setDialogCanCancle(false);
			zxjcTask.execute(request);
		}
	}
	

	/**
	 * Every entry whose area equals 贵阳 is passed to updateView, so if several match, the last one
	 * is what stays on screen. A null or empty array changes nothing and saves nothing.
	 */
	public void dataProcess(String result){
		try{
			JSONArray resultArr = JsonUtils.parseJsonArray(result);
			if(resultArr!=null&&resultArr.length()>0){
				for(int i=0;i<resultArr.length();i++){
					JSONObject obj = resultArr.getJSONObject(i);
					if("贵阳".equals(obj.getString("area"))){
						updateView(obj);						
					}
				}
				//更新数据库
				this.jsonResult = resultArr;
				// A new save thread is started for each non-empty response.
				new Thread(runnableSaveData).start();
			}
		}catch(Exception e){
			// Any parse or field error ends up here.
			Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Fields are read in order, so a missing key throws JSONException after the earlier fields are
	 * already shown. The exception is only printed. The aqi string is converted with strToInteger
	 * to choose the level text and its background.
	 */
	public void updateView(JSONObject data){
		try {
			TextView text_aqi_value = (TextView)mView.findViewById(R.id.text_aqi_value);
			text_aqi_value.setText(data.getString("aqi"));//aqi
			// The level label is made visible only once a reading has arrived.
			mView.findViewById(R.id.text_wrw_level).setVisibility(View.VISIBLE);//空气等级
			((TextView)mView.findViewById(R.id.text_wrw_level)).setText(WrwAqiUtil.wrLevel(CommonUtil.strToInteger(data.getString("aqi"))));
			((TextView)mView.findViewById(R.id.text_wrw_level)).setBackgroundResource(WrwAqiUtil.wrLevelBack(CommonUtil.strToInteger(data.getString("aqi"))));
			//发布时间
			((TextView)mView.findViewById(R.id.text_fbsj)).setText(getUpdateDate(data.getString("time_point")));
			//各污染物浓度
			changeWrwValue(mView.findViewById(R.id.layout_wrw_pm25), "pm25", data.getString("pm2_5_24h"));
			// PM2.5 and PM10 show their 24-hour fields, while O3, SO2, NO2 and CO show plain
			// fields. The lower-case key passed in selects the colour scale in WrwAqiUtil.
			changeWrwValue(mView.findViewById(R.id.layout_wrw_pm10), "pm10", data.getString("pm10_24h"));
			changeWrwValue(mView.findViewById(R.id.layout_wrw_o3), "o3", data.getString("o3"));
			changeWrwValue(mView.findViewById(R.id.layout_wrw_so2), "so2", data.getString("so2"));
			changeWrwValue(mView.findViewById(R.id.layout_wrw_no2), "no2", data.getString("no2"));
			changeWrwValue(mView.findViewById(R.id.layout_wrw_co), "co", data.getString("co"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty date, or a date that fails to parse, yields "" and no exception.
	 */
	public String getUpdateDate(String date){
		String updateDateText="";
		try {
			if(StringUtils.isEmpty(date)){
				updateDateText = "";
			}else{
				//更新数据时间获取
				Date updateDate = DateUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
				// A time_point of 14:05 today gives "今天 14:05发布", and otherwise the text is "MM-dd HH:mm发布".
				if(DateUtils.formatDate(new Date(), "yyyy-MM-dd").equals(DateUtils.formatDate(updateDate, "yyyy-MM-dd"))){
					String dateStr = DateUtils.formatDate(updateDate, "HH:mm");
					updateDateText = "今天 "+dateStr+"发布";
				}else{
					updateDateText = DateUtils.formatDate(updateDate, "MM-dd HH:mm")+"发布";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateDateText;
	}
	public String getSywrw(JSONObject object){
		String sywrw = "-";
		try {
			if(CommonUtil.strToInteger(object.getString("aqi"))>50){
				HashMap<String,Integer> wrwMap = new HashMap<String, Integer>();
				wrwMap.put("细颗粒物（PM2.5）", CommonUtil.strToInteger(object.getString("aqi")));
				wrwMap.put("可吸入细颗粒物（PM10）", CommonUtil.strToInteger(object.getString("pm10")));
				wrwMap.put("臭氧（O3）", CommonUtil.strToInteger(object.getString("o3")));
				wrwMap.put("二氧化硫（SO2）", CommonUtil.strToInteger(object.getString("so2")));
				wrwMap.put("二氧化氮（NO2）", CommonUtil.strToInteger(object.getString("no2")));
				wrwMap.put("一氧化碳（CO）", CommonUtil.strToInteger(object.getString("")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sywrw;
	}

	/**
	 * The unit text is wrw_dw_co for "CO" and wrw_dw_not_co for every other name.
	 */
	public void changeWrwName(View view,String name){
		((TextView)view.findViewById(R.id.text_wrw_name)).setText(name);
		if("CO".equals(name)){
			((TextView)view.findViewById(R.id.text_wrw_dw)).setText(getActivity().getResources().getString(R.string.wrw_dw_co));
		}else{
			((TextView)view.findViewById(R.id.text_wrw_dw)).setText(getActivity().getResources().getString(R.string.wrw_dw_not_co));
		}
	}
	/**
	 * The colour bar is chosen by WrwAqiUtil from the pollutant key and the raw value string.
	 */
	public void changeWrwValue(View view,String key,String value){
		((TextView)view.findViewById(R.id.text_wrw_value)).setText(value);//颜色设置
		view.findViewById(R.id.view_wrw_color).setBackgroundColor(WrwAqiUtil.getWrwLevelColor(getActivity(),key, value));
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_addcity:
		{
			Intent intent = new Intent(getActivity(),AqiHotcityListActivity.class);
			startActivityForResult(intent, 0);
		}
			break;
		case R.id.image_refresh:
		{
			initData();
		}
			break;
		default:
			break;
		}
	}
	/**
	 * While the drawer is open the city list is INVISIBLE, so it keeps its space in the layout.
	 * Closing the drawer restores the list and the up arrow.
	 */
	@Override
	public void onDrawerClosed() {
		ImageView image_sys_up = (ImageView)mView.findViewById(R.id.image_sys_up);
		image_sys_up.setBackgroundResource(R.drawable.sys_up);
		mView.findViewById(R.id.layout_city_list).setVisibility(View.VISIBLE);
	}
	@Override
	public void onDrawerOpened() {
		ImageView image_sys_up = (ImageView)mView.findViewById(R.id.image_sys_up);
		image_sys_up.setBackgroundResource(R.drawable.sys_down);
		mView.findViewById(R.id.layout_city_list).setVisibility(View.INVISIBLE);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true for ACTION_MOVE on the hot-city list consumes the event, so the list does
		// not scroll. Down and up events return false, so item taps still reach it.
		if(R.id.hotcitylist==view.getId()){
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				return true;//不执行任何操作
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 with a non-null intent carries the city list under "listCity". That
		// list replaces hotCityList and is pushed to the adapter.
		switch (resultCode) {
		case 0:
		{
			if(data!=null){
				try {
					hotCityList = (List<THotCity>) data.getSerializableExtra("listCity");
					cityAdapter.updateList(hotCityList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
