/*
 * Builds the "我" page: a menu of rows that open record lists, the air-quality level screen, a
 * version check and the about screen, plus a login/logout button. The three record-list rows first
 * check CommonUtil.checkLogin and show a login prompt dialog when it fails. onPageSelected and the
 * return from LoginActivity both refresh the button text and the user-name label from
 * SingleLoginUser. Logging out clears the singleton user and writes "0" to the UserZidongLogin
 * preference.
 */
package com.fenrito.mobile.guizhou.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.ui.AboutActivity;
import com.fenrito.mobile.guizhou.ui.KqzldjActivity;
import com.fenrito.mobile.guizhou.ui.LoginActivity;
import com.fenrito.mobile.guizhou.ui.UserRecordListActivity;
import com.fenrito.mobile.guizhou.util.CheckVersion;
import com.fenrito.mobile.guizhou.util.CommonUtil;
import com.fenrito.mobile.guizhou.util.SPManager;

import org.json.JSONObject;

public class AqiUserFragment extends BaseFragment implements View.OnClickListener{
	private Dialog dialog;
	/**
	 * Request code used to start LoginActivity. onActivityResult compares the result code with it.
	 */
	public static final int REQUEST_LOGIN = 102;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When mView is already set, the view built earlier is returned unchanged.
		if(mView == null){
			mView = inflater.inflate(R.layout.aqi_main_user, container, false);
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
		// The add icon in the title bar is made INVISIBLE, which hides it but keeps its layout
		// space.
		mView.findViewById(R.id.image_add).setVisibility(View.INVISIBLE);
		TextView title = (TextView) mView.findViewById(R.id.text_title);
		title.setText("我");
		
		// The six rows and the login button all share this fragment as click listener, and onClick
		// tells them apart by view id.
		mView.findViewById(R.id.linear_tzxx).setOnClickListener(this);
		mView.findViewById(R.id.linear_lyzx).setOnClickListener(this);
		mView.findViewById(R.id.linear_tsjb).setOnClickListener(this);
		mView.findViewById(R.id.button_login).setOnClickListener(this);
		mView.findViewById(R.id.linear_about).setOnClickListener(this);
		mView.findViewById(R.id.linear_kqzldj).setOnClickListener(this);
		mView.findViewById(R.id.linear_checkversion).setOnClickListener(this);

	}
	public void initData(){
		
	}
	public void progressRecords(JSONObject result) {
		
	}
	/**
	 * This runs when the page is selected. When logged in, the button reads "退出" and the label
	 * shows the user id. When logged out nothing is changed, so earlier texts stay.
	 */
	@Override
	public void onPageSelected() {
		super.onPageSelected();
		Button butLigin = (Button) mView.findViewById(R.id.button_login);
		butLigin.setOnClickListener(this);
		if(CommonUtil.checkLogin()){
			butLigin.setText("退出");
			SingleLoginUser.getInstance();
			String username = SingleLoginUser.getInstance().getLoginUser().getUserid();
			((TextView) mView.findViewById(R.id.text_login)).setText(username);
		}
		
	}
	/**
	 * OK starts LoginActivity for a result with REQUEST_LOGIN, so onActivityResult can refresh the
	 * button and name when it returns.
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
				startActivityForResult(intent, REQUEST_LOGIN);
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onPageRefresh() {
		super.onPageRefresh();
	}
	@Override
	public void onClick(View v) {
		// One intent to UserRecordListActivity is built up front and used by the three record-list
		// rows. Its "XX" extra carries the same codes the list fragments send as GZFWLX, such as
		// "TS,JB" and "TZXX".
		Intent intent = new Intent(getActivity(),UserRecordListActivity.class);
		switch (v.getId()) {
		 case R.id.button_login://登录退出按钮
			 Button butLigin;
			 // When not logged in, this opens LoginActivity for a result. When logged in, it
			 // resets the button and label to the logged-out texts, then clears the user and turns
			 // off auto login.
			 if(!CommonUtil.checkLogin()){
				 Intent intentLogin = new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intentLogin, REQUEST_LOGIN);
			 }else{
				 butLigin = (Button) mView.findViewById(R.id.button_login);
				 butLigin.setOnClickListener(this);
				 // This check runs before the user is cleared below, so it sees the same login
				 // state as the outer check.
				 if(CommonUtil.checkLogin()){
					 butLigin.setText("登录 / 注册");
					 ((TextView)mView.findViewById(R.id.text_login)).setText("欢迎使用贵州环境移动应用云");
				 }
				 //清空用户属性
				 SingleLoginUser.getInstance().setLoginUser(null);
				 //关闭自动登录
				 SPManager.getSPUtils(getActivity()).setValue("UserZidongLogin", "0");
			 }
			 break;	
		case R.id.linear_tzxx:
			// Each record-list row opens the list only when logged in and otherwise shows the
			// login prompt. The "xxlx" extra names the list kind.
			if(CommonUtil.checkLogin()){
				intent.putExtra("xxlx", "tzxx");
				intent.putExtra("XX", "TZXX");
				startActivity(intent);
			}else{
				showLoginDialog();
			}
			break;
		case R.id.linear_tsjb:
			if(CommonUtil.checkLogin()){
				intent.putExtra("xxlx", "tsjb");
				intent.putExtra("XX", "TS,JB");
				startActivity(intent);
			}else{
				showLoginDialog();
			}
			break;
		case R.id.linear_lyzx:
			if(CommonUtil.checkLogin()){
				intent.putExtra("xxlx", "lyzx");
				intent.putExtra("XX", "LY,ZX");
				startActivity(intent);
			}else{
				showLoginDialog();
			}
			break;
		// The air-quality level, version check and about entries work without a login check.
		case R.id.linear_kqzldj://空气质量等级
			Intent intentKqzldj = new Intent(getActivity(),KqzldjActivity.class);
			startActivity(intentKqzldj);
			break;
		case R.id.linear_checkversion://检查版本更新
			new CheckVersion(getActivity()).getVersionInfo(true);
			break;
		case R.id.linear_about:
			Intent intentAbout = new Intent(getActivity(),AboutActivity.class);
			startActivity(intentAbout);
			break;
		default:
			
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch runs when the result code equals REQUEST_LOGIN. It repeats the
		// onPageSelected refresh of the button text and user id.
		switch (resultCode) {
		case REQUEST_LOGIN:
			Button butLigin = (Button) mView.findViewById(R.id.button_login);
			butLigin.setOnClickListener(this);
			if(CommonUtil.checkLogin()){
				butLigin.setText("退出");
				SingleLoginUser.getInstance();
				String username = SingleLoginUser.getInstance().getLoginUser().getUserid();
				((TextView) mView.findViewById(R.id.text_login)).setText(username);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void GotoRecordList(View butLigin) {
		
	}
}
