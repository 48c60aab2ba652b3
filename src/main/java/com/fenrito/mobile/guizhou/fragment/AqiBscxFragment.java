/*
 * Shows a paged list of service records and a separate paged list of search results, both loaded
 * from Configure.XmspRecordURL. Whether the search box is visible decides the mode: when it is
 * visible, the search list, its page counter and its adapter are used; otherwise the main list and
 * its own counter are used. initData sends the search text SBXX and the active page number, and
 * the async callback passes the JSON to progressRecords or progressSearchData. Those two methods
 * fill the adapter and set the pull-to-load state. Pull-refresh resets a counter to 1 and
 * pull-load raises it before requesting, so each handler lowers the counter again when a page is
 * empty or fails.
 */
package com.fenrito.mobile.guizhou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.JSONObjectResponseProcesser;
import com.fenrito.mobile.base.util.DateUtils;
import com.fenrito.mobile.base.util.JsonUtils;
import com.fenrito.mobile.base.util.StringUtils;
import com.fenrito.mobile.base.view.listview.IXListViewLoadMore;
import com.fenrito.mobile.base.view.listview.IXListViewRefreshListener;
import com.fenrito.mobile.base.view.listview.XListView;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.adapter.SbcxRecordApapter;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.ui.XmspDetailActivity;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 办事查询
 * 
 */
public class AqiBscxFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener
{
	/**
	 * Compared with the result code in onActivityResult; a match that carries sign "1" reloads the
	 * current list.
	 */
	public static final int REQUEST_RECORD = 102;

	private XListView listview;
	
	private XListView listview_searchdata;
	
	SbcxRecordApapter recordAdapter;
	
	SbcxRecordApapter searchdataAdapter; 
	
	List<Map<String, Object>> list_records;
	
	List<Map<String, Object>> list_records_searchdata;
	
	/**
	 * 1-based page of the main list, sent as P_CURRENT. Refresh sets it to 1, load-more raises it,
	 * and it is lowered again when that page yields nothing.
	 */
	private int pageNum = 1;
	
	/**
	 * Same role as pageNum, but for the search-result list, which has its own counter so that each
	 * mode keeps its place.
	 */
	private int searchdataPageNum = 1;
	
	/**
	 * totalCount from the last main-list response, compared with pageNum * Configure.pageSize to
	 * decide whether another page exists.
	 */
	private int totalCount;
	
	private int searchdataTotalCount;
	
	
	EditText editSearchbox;
	
	Button btuSearch;
	
	/**
	 * Search text sent as the SBXX parameter on every request, main-list ones included.
	 * textWatcher keeps it equal to the box text, and it is emptied whenever search mode is
	 * entered or left.
	 */
	private String SBXX = "";
	
	TextView textTitle;
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);

	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		
		// The view is inflated once and kept in mView, so when the fragment is shown again it
		// reuses the built widgets, and the first page is requested only on first creation.
		if (mView == null)
		{
			mView = inflater.inflate(R.layout.aqi_main_bscx, container, false);
			initView();
            initData();
		}

		return mView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
        super.onActivityCreated(savedInstanceState);
        
        
    }
	
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}
	

	/**
	 * 初始化控件
	 */
	public void initView() 
	{
		mView.findViewById(R.id.button_search).setOnClickListener(this);
		
		editSearchbox = (EditText)mView.findViewById(R.id.edit_searchbox);
		editSearchbox.addTextChangedListener(textWatcher);
		
		btuSearch = (Button)mView.findViewById(R.id.button_search);
		btuSearch.setOnClickListener(this);
		
		textTitle = (TextView)mView.findViewById(R.id.text_title);
		textTitle.setText("办事查询");
		
		listview = (XListView) mView.findViewById(R.id.listview);
		
		listview_searchdata = (XListView) mView.findViewById(R.id.listview_searchdata);
		
		// onItemClick reads rows by position from these two lists, while the loaders work through
		// each adapter's record list.
		list_records = new ArrayList<Map<String, Object>>();
		list_records_searchdata = new ArrayList<Map<String, Object>>();
		
		recordAdapter = new SbcxRecordApapter(getActivity(), list_records);
		searchdataAdapter = new SbcxRecordApapter(getActivity(), list_records_searchdata);

        listview.setAdapter(recordAdapter);
        listview_searchdata.setAdapter(searchdataAdapter);
        
        listview.setOnItemClickListener(this);
        listview_searchdata.setOnItemClickListener(this);
        
        // Refresh restarts the main list at page 1. initData chooses the counter by search-box
        // visibility, so this reloads the main list only while the box is hidden. The indicator is
        // stopped here at once and again when the response arrives.
        listview.setPullRefreshEnable(new IXListViewRefreshListener()
		{
			@Override
			public void onRefresh() 
			{
				pageNum = 1;
				initData();
				listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			}
		});
        
        listview_searchdata.setPullRefreshEnable(new IXListViewRefreshListener()
		{
			@Override
			public void onRefresh() 
			{
				searchdataPageNum = 1;
				initData();
				listview_searchdata.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			}
		});
        
        // Load-more raises the page before requesting. The handlers undo the step when the page
        // comes back empty or fails; for example, page 3 with no data drops back to 2.
        listview.setPullLoadEnable(new IXListViewLoadMore()
		{
			@Override
			public void onLoadMore() 
			{
				pageNum++; 
				initData();
			}
		});
        
        listview_searchdata.setPullLoadEnable(new IXListViewLoadMore()
		{
			@Override
			public void onLoadMore() 
			{
				searchdataPageNum++; 
				initData();
			}
		});
        
        // Load-more starts hidden and is shown only after a response reports more rows than the
        // pages loaded so far.
        listview.hidePullLoad();
        listview_searchdata.hidePullLoad();
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() 
	{
		// Both lists use the same URL; only SBXX and P_CURRENT differ between the modes.
		GuizhouRequest requester = new GuizhouRequest(getActivity());
		requester.setServiceUrl(Configure.XmspRecordURL);

		requester.addParameter("SBXX", SBXX);
		if(editSearchbox.getVisibility() == View.VISIBLE)
		{
			requester.addParameter("P_CURRENT",String.valueOf(searchdataPageNum));
		}
		else
		{
			requester.addParameter("P_CURRENT",String.valueOf(pageNum));
		}

		
		HttpAsyncTask xmspRecordTask = new HttpAsyncTask(getActivity(), "正在获取信息...", new JSONObjectResponseProcesser() 
		{
			@Override
			public void updateView(JSONObject jsonObject){
				// A null or "fail" response resets the indicators of the list in use and undoes
				// its page advance.
				if (jsonObject == null || "fail".equals(jsonObject.toString())){
					//get fail!
					boolean search = editSearchbox.getVisibility() == View.VISIBLE;
					XListView failed = search ? listview_searchdata : listview;
					failed.hidePullLoad();
					failed.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					failed.stopLoadMore();
					if (search) {
						searchdataPageNum = searchdataPageNum == 1 ? 1 : searchdataPageNum - 1;
					} else {
						pageNum = pageNum == 1 ? 1 : pageNum - 1;
					}
				}else{
					// The target list is chosen by the box's visibility at the time the response
					// arrives.
					if(editSearchbox.getVisibility() == View.VISIBLE)
					{
						progressSearchData(jsonObject);
					}
					else
					{
						progressRecords(jsonObject);
					}

				}
			}
			
			// Both overrides only defer to the base processor.
			@Override
			public boolean disposeFail(String strError) 
			{
				
				return super.disposeFail(strError);
			}
			
			@Override
			public boolean disposeSuccessButNoData() 
			{
			
				return super.disposeSuccessButNoData();
			}
		});
		
		xmspRecordTask.execute(requester);
	}
	
	
	public void progressRecords(JSONObject jsonObject)
	{
		try 
		{
			// getJSONArray and getInt throw when "data" or "totalCount" is missing. That lands in
			// the catch below, which rolls the page back as for an empty page.
			JSONArray recordsArray = jsonObject.getJSONArray("data");
			
		
			totalCount = jsonObject.getInt("totalCount");
			
	
			
			// Page 1 clears the adapter's current rows first, so a refresh or a first load does
			// not keep the old ones; later pages keep them.
			if(pageNum == 1)
			{
				if(recordAdapter.getRecordList() != null)
				{
					recordAdapter.getRecordList().clear();
				}
			}
			
		
			if(recordsArray != null && recordsArray.length() > 0)
			{
				List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
				records = JsonUtils.parserJsonArrToMapList(recordsArray);
				
				recordAdapter.updateRecordList(records);
				recordAdapter.notifyDataSetChanged();
			}
			else
			{
				// An empty page undoes the load-more step but never goes below 1.
				pageNum = pageNum == 1 ? 1: pageNum - 1;
			}
		
			// More pages exist when the total exceeds the rows covered so far. With a page size of
			// 10 and totalCount 25, page 2 covers 20 rows, so load-more shows; page 3 covers 30,
			// so it hides.
			if(totalCount > pageNum * Configure.pageSize)
			{
				listview.showPullLoad();
			}
			else
			{
				listview.hidePullLoad();
			}
			
			listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			listview.stopLoadMore();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			pageNum = pageNum == 1 ? 1 : pageNum - 1;
			listview.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			listview.stopLoadMore();
		}
		
	}
	
	public void progressSearchData(JSONObject jsonObject)
	{
		try 
		{
			JSONArray recordsArray = jsonObject.getJSONArray("data");
			
			searchdataTotalCount = jsonObject.getInt("totalCount");

			if(searchdataPageNum == 1)
			{
				if(searchdataAdapter.getRecordList() != null)
				{
					searchdataAdapter.getRecordList().clear();
				}
			}
			
		
			if(recordsArray != null && recordsArray.length() > 0)
			{
				List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
				records = JsonUtils.parserJsonArrToMapList(recordsArray);
				
				searchdataAdapter.updateRecordList(records);
				searchdataAdapter.notifyDataSetChanged();
			}
			else
			{
				// Unlike the main list, an empty search result is reported with a toast. On page 1
				// clearRecordList also runs, so a new search with no hits shows an empty list.
				Toast.makeText(getActivity(), "未查询到相关数据", Toast.LENGTH_LONG).show();
				
				if(searchdataPageNum==1)
				{
					searchdataAdapter.clearRecordList();
				}
				
				searchdataPageNum = searchdataPageNum == 1 ? 1: searchdataPageNum - 1;
			}
		
			// Same rule as the main list, applied to searchdataTotalCount and searchdataPageNum.
			if(searchdataTotalCount > searchdataPageNum * Configure.pageSize)
			{
				listview_searchdata.showPullLoad();
			}
			else
			{
				listview_searchdata.hidePullLoad();
			}
			
			listview_searchdata.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			listview_searchdata.stopLoadMore();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			searchdataPageNum = searchdataPageNum == 1 ? 1 : searchdataPageNum - 1;
			listview_searchdata.stopRefresh(DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			listview_searchdata.stopLoadMore();
		}
		
	}
	
	/**
	 * Each time this page is selected it leaves search mode: the box is emptied and hidden, the
	 * search icon returns, the title and main list are shown, and SBXX is cleared. The search
	 * counter and results are left as they were.
	 */
	@Override
	public void onPageSelected() 
	{
		super.onPageSelected();
		
		editSearchbox.setText("");
		editSearchbox.setVisibility(View.GONE);
		
		btuSearch.setText("");
		btuSearch.setBackgroundResource(R.drawable.search1);
		
		textTitle.setVisibility(View.VISIBLE);
		
		mView.findViewById(R.id.image_addcity).setVisibility(View.INVISIBLE);
		
		listview_searchdata.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		
		SBXX = "";
	}
	
	/**
	 * Opens XmspDetailActivity with the BSNUM of the tapped row, taken from the list of the
	 * current mode. The position is one past the record index, so position 1 reads record 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		Intent it = new Intent(getActivity(),XmspDetailActivity.class);
		
		if(editSearchbox.getVisibility() == View.VISIBLE)
		{
			it.putExtra("BSNUM", list_records_searchdata.get(position - 1).get("BSNUM").toString());
		}
		else
		{
			it.putExtra("BSNUM", list_records.get(position - 1).get("BSNUM").toString());
		}

		startActivity(it);
	}
	
	
	/**
	 * When the returned result code equals REQUEST_RECORD and the sign extra is "1", the list of
	 * the current mode is reloaded at its current page. Every result is also passed to the base
	 * class.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (resultCode) {

		case REQUEST_RECORD:{
			String strSrcApproValue = data.getStringExtra("sign");
			if("1".equals(strSrcApproValue)){
				initData();
			}
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Keeps SBXX equal to the trimmed box text and sets the button text from it: empty text shows
	 * 取消, anything else shows 搜索. onClick reads that text to choose between leaving search mode
	 * and running a search.
	 */
	TextWatcher textWatcher = new TextWatcher() 
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			SBXX = editSearchbox.getText().toString().trim();
			
			if(StringUtils.isEmpty(SBXX))
			{
				btuSearch.setText("取消");
			}
			else
			{
				btuSearch.setText("搜索");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s) 
		{
			
		}
	};

	
	/**
	 * The search button acts as a three-state toggle, read from box visibility and button text. A
	 * hidden box opens search mode, a visible box showing 取消 closes it, and a visible box showing
	 * 搜索 runs a search.
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId()) 
		{
			case R.id.button_search:
				if(editSearchbox.getVisibility() == View.VISIBLE && "取消".equals(btuSearch.getText().toString().trim()))
				{
					editSearchbox.setText("");
					editSearchbox.setVisibility(View.GONE);
					
					btuSearch.setText("");
					btuSearch.setBackgroundResource(R.drawable.search1);
					
					textTitle.setVisibility(View.VISIBLE);
					
					mView.findViewById(R.id.image_addcity).setVisibility(View.INVISIBLE);
					
					listview_searchdata.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					
					SBXX = "";
				}
				else if(editSearchbox.getVisibility() == View.VISIBLE && "搜索".equals(btuSearch.getText().toString().trim()))
				{
					// A new search always starts at page 1 with the old hits cleared. The button
					// then reads 取消, so the next tap leaves search mode unless the text is edited
					// again.
					searchdataPageNum = 1;
					searchdataAdapter.clearRecordList();
					initData();
					hideKeyboard(getActivity(), editSearchbox);
					btuSearch.setText("取消");
				}
				else if(editSearchbox.getVisibility() == View.GONE)
				{
					editSearchbox.setVisibility(View.VISIBLE);
					showKeyboard(getActivity(), editSearchbox);
					
					// The icon is removed so that the button's text is shown in its place.
					btuSearch.setBackgroundDrawable(null);
					btuSearch.setText("取消");
					
					textTitle.setVisibility(View.GONE);
					
					mView.findViewById(R.id.image_addcity).setVisibility(View.GONE);
					
					listview_searchdata.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					
					SBXX = "";
				}
				break;
			default:
				break;
		}
	}
	
}
