/*
 * Hosts three child list fragments in the R.id.fragment_gzhd container, with three tab buttons
 * that switch between them. strXxlx records the selected tab (TZXX, TSJB or LYZX). Each tab tap
 * swaps in the child, restyles the buttons through changeXxlxbg, and sets the xxlx extra used when
 * a new entry is added. Adding an entry needs a logged-in user; without one, a login prompt
 * appears. After RecordActivity returns, onActivityResult passes the result to the child currently
 * in the container.
 */
package com.fenrito.mobile.guizhou.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.ui.LoginActivity;
import com.fenrito.mobile.guizhou.ui.RecordActivity;

import org.json.JSONObject;

public class AqiGzhdFragment extends BaseFragment implements View.OnClickListener
{

	public static final int REQUEST_LOGIN = 101;
	/**
	 * Request code for RecordActivity. onActivityResult compares the returned result code with
	 * this same value.
	 */
	public static final int REQUEST_RECORD = 102;
	
	private Button btu_tzxx;
	private Button btu_tsjb;
	private Button btu_lyzx;
	
	public boolean cpmplate=false;
	
	private Dialog dialog;
	
	private TextView text_title;
	private TextView hint;
	
	/**
	 * Selected tab. It starts at TZXX to match the first child shown and is sent as the xxlx extra
	 * to RecordActivity.
	 */
	private String strXxlx="TZXX";

	
	/**
	 * Each child is created on first selection and then kept, so switching back reuses the same
	 * instance.
	 */
	Fragment tzxxFragment;
	Fragment tsjbFragment;
	Fragment lyzxFragment;
	
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);

	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		
		// mFragmentManager must be set before goFragment uses it, and the first child is placed
		// before initView styles the matching button.
		if (mView == null)
		{
			mView = inflater.inflate(R.layout.aqi_main_gzhd, container, false);
			
			mFragmentManager = getFragmentManager();
			
			if(tzxxFragment == null)
			{
				tzxxFragment = new AqiTzxxFragment();
			}
			
			goFragment(tzxxFragment,"");
			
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

		// A tap on the root view reaches onClick, which hides the keyboard when the id is
		// R.id.root.
		mView.setOnClickListener(this);
		mView.findViewById(R.id.image_add).setOnClickListener(this);
		
		btu_tzxx = (Button)mView.findViewById(R.id.button_tzxx);
		btu_tzxx.setOnClickListener(this);
		btu_tsjb = (Button)mView.findViewById(R.id.button_tsjb);
		btu_tsjb.setOnClickListener(this);
		btu_lyzx = (Button)mView.findViewById(R.id.button_lyzx);
		btu_lyzx.setOnClickListener(this);
		
		changeXxlxbg(strXxlx);
	}
	
	
	
	/**
	 * Fragment切换
	 */
	private void goFragment(Fragment fragment,String pagetag){
	
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		
		ft.replace(R.id.fragment_gzhd,fragment,pagetag);
	
		ft.commit();
	}
	
	/**
	 * 改变背景
	 */
	public void changeXxlxbg(String strxxlx)
	{
		if("TZXX".equals(strxxlx))
		{
			btu_tzxx.setBackgroundResource(R.drawable.draw_xxlx_checkleftbg);
			btu_tzxx.setTextColor(getActivity().getResources().getColor(R.color.main_gzhd_checkfont));
			
			btu_tsjb.setBackgroundColor(getActivity().getResources().getColor(R.color.main_gzhd_xxlxbg));
			btu_tsjb.setTextColor(getActivity().getResources().getColor(R.color.white));
			
			btu_lyzx.setBackgroundResource(R.drawable.draw_xxlx_nocheckrightbg);
			btu_lyzx.setTextColor(getActivity().getResources().getColor(R.color.white));
		}
		else if("TSJB".equals(strxxlx))
		{
			btu_tzxx.setBackgroundResource(R.drawable.draw_xxlx_nocheckleftbg);
			btu_tzxx.setTextColor(getActivity().getResources().getColor(R.color.white));
			
			btu_tsjb.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
			btu_tsjb.setTextColor(getActivity().getResources().getColor(R.color.main_gzhd_checkfont));
			
			btu_lyzx.setBackgroundResource(R.drawable.draw_xxlx_nocheckrightbg);
			btu_lyzx.setTextColor(getActivity().getResources().getColor(R.color.white));
		}
		else if("LYZX".equals(strxxlx))
		{
			btu_tzxx.setBackgroundResource(R.drawable.draw_xxlx_nocheckleftbg);
			btu_tzxx.setTextColor(getActivity().getResources().getColor(R.color.white));
			
			btu_tsjb.setBackgroundColor(getActivity().getResources().getColor(R.color.main_gzhd_xxlxbg));
			btu_tsjb.setTextColor(getActivity().getResources().getColor(R.color.white));
			
			btu_lyzx.setBackgroundResource(R.drawable.draw_xxlx_checkrightbg);
			btu_lyzx.setTextColor(getActivity().getResources().getColor(R.color.main_gzhd_checkfont));
		}
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() 
	{
		
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.root:
			hideKeyboard(getActivity(), mView);
			break;
		case R.id.image_add:
			// Without a logged-in user, only the login prompt is shown and no record screen opens.
			if(SingleLoginUser.getInstance().getLoginUser() == null)
			{
				showLoginDialog();
				break;
			}
			Intent addrecord = new Intent(getActivity(),RecordActivity.class);
			addrecord.putExtra("xxlx", strXxlx);
			startActivityForResult(addrecord, REQUEST_RECORD);
			break;
		case R.id.button_tzxx:
			strXxlx = "TZXX";
			
			if(tzxxFragment == null)
			{
				tzxxFragment = new AqiTzxxFragment();
			}
			
			goFragment(tzxxFragment,"");
			
			changeXxlxbg(strXxlx);
			break;
		case R.id.button_tsjb:
			strXxlx = "TSJB";
			
			
			if(tsjbFragment == null)
			{
				tsjbFragment = new AqiTsjbFragment();
			}
			
			goFragment(tsjbFragment,"");
			
			changeXxlxbg(strXxlx);
			break;
		case R.id.button_lyzx:
			strXxlx = "LYZX";
			
			
			if(lyzxFragment == null)
			{
				lyzxFragment = new AqiLyzxFragment();
			}
			
			goFragment(lyzxFragment,"");
			
			changeXxlxbg(strXxlx);
			
			break;
		}
	}
	
	public void progressRecords(JSONObject jsonObject)
	{
		
	}
	
	/**
	 * The child is found by container id, so the result reaches whichever tab is showing. If the
	 * container were empty, the call would hit a null.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (resultCode) {

		case REQUEST_RECORD:{
			String strSrcApproValue = data.getStringExtra("sign");
			if("1".equals(strSrcApproValue)){
				initData();
				// Handed on to the list shown, which reloads itself.
				mFragmentManager.findFragmentById(R.id.fragment_gzhd).onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	
	/**
	 * Cancel only closes the dialog. OK opens LoginActivity with startActivity, so no result comes
	 * back here and the add tap has to be repeated after login. The dialog field holds the most
	 * recent dialog, which both buttons dismiss.
	 */
	public void showLoginDialog() 
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.sys_dialog_user_login, null);
		
		dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle_topin);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(false);
		dialog.show();
	
		view.findViewById(R.id.but_cancle).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		view.findViewById(R.id.but_ok).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});
	}

	
}
