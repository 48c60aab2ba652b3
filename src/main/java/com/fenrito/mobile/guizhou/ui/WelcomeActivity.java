/*
 * Splash screen that sizes the logo and the animated progress view from the screen metrics and,
 * when auto-login is enabled, starts a background login with the stored credentials. After a fixed
 * three-second wait it opens MainActivity and finishes. The login request and the wait thread run
 * independently, so MainActivity may open before the login response has set the user in
 * SingleLoginUser.
 */
package com.fenrito.mobile.guizhou.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.JSONObjectResponseProcesser;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.User;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;
import com.fenrito.mobile.guizhou.util.SPManager;
import com.fenrito.mobile.guizhou.view.DynamicProgressView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 程序入口
 */
public class WelcomeActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_welcome);
		initView();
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
	 * 初始化头部布局
	 */
	public void initView() {
		// The bitmap is decoded only to read its height, which becomes the height of the progress
		// view.
		Bitmap bit=BitmapFactory.decodeResource(getResources(),R.drawable.welcome_progress_bt);
		int hightBit =bit.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		//取得窗口属性
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//窗口的宽度
		int width= dm.widthPixels;
		int height= dm.heightPixels;


		RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Margins are raw pixels, so the 100 offset looks different on screens of different
		// density.
		layout.setMargins(0,100,0,0);
		// Integer division truncates first, so a width of 1080 gives 108 * 7 = 756.
		layout.width=width/10*7;
		// For example, a height of 1920 gives a logo height of 384.
		layout.height=height/5;
		findViewById(R.id.image_logo).setLayoutParams(layout);


		DynamicProgressView progress=(DynamicProgressView)findViewById(R.id.progress);
		RelativeLayout.LayoutParams layoutPro=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutPro.addRule(RelativeLayout.BELOW,R.id.image_logo);
		layoutPro.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Half the screen width, for example 540 on a 1080-pixel screen.
		layoutPro.width = width/10*5;
		layoutPro.height = hightBit;
		layoutPro.setMargins(0, 0, 0, 0);
		progress.setLayoutParams(layoutPro);
		progress.startDraw();
	}

	//启动线程
	Runnable myRunnable = new Runnable() {
		// Runs on a plain thread, so the sleep does not block the UI thread. finish removes the
		// splash from the back stack; if the sleep is interrupted, the catch logs it and
		// MainActivity is never opened.
		public void run() {
			try {
				//休眠3秒
				Thread.sleep(3000);
				//启动主界面
				Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 初始化数据
	 */

	public void initData() {
		// Auto-login runs only when the stored flag is "1"; the default "0" skips it.
		String ifLogin= SPManager.getSPUtils(this).getValue("UserZidongLogin","0");
		if("1".equals(ifLogin)){
			String userid= SPManager.getSPUtils(this).getValue("UserName","");
			String pass=SPManager.getSPUtils(this).getValue("UserPass","");
			login(userid,pass);
		}
		// The timer starts whether or not a login was sent and never waits for its reply.
		new Thread(myRunnable).start();
	}

	public void login(String userId,String pass) {
		try {
			GuizhouRequest request = new GuizhouRequest(this);
			request.setServiceUrl(Configure.UserLoginURL);
			request.addParameter("userid",userId);
			request.addParameter("password",pass);
			request.setMethodType("METHOD_TYPE_POST");
			HttpAsyncTask process = new HttpAsyncTask(this, null, new JSONObjectResponseProcesser() {
				@Override
				public void updateView(JSONObject result) {
					try {
						// Any non-null object whose text is not exactly "fail" is parsed into the
						// logged-in user.
						if(result!=null && !"fail".equals(result.toString())){
							SingleLoginUser.getInstance().setLoginUser(parseUser(result));
						}
					} catch (Exception e) {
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

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * optString returns an empty string for a missing key, so absent fields become empty values
	 * instead of throwing.
	 */
	private User parseUser(JSONObject result) {
		User user = new User();
		user.setUserid(result.optString("USERID"));
		user.setPassword(result.optString("PASS"));
		user.setEmail(result.optString("EMAIL"));
		user.setPhone(result.optString("PHONE"));
		return user;

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
