/*
 * Collects a user id, two password fields and optional email and phone, checks them when the
 * register button is tapped, and posts them to the registration service. A positive integer reply
 * stores a User as the current login and saves the id under UserName. It then finishes with result
 * code REQUEST_REG and a sign extra of 1. Any other reply shows a hint for three seconds.
 */
package com.fenrito.mobile.guizhou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.StringResponseProcesser;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.User;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;
import com.fenrito.mobile.guizhou.util.SPManager;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed to setResult as the result code in goback.
	 */
	public static final int REQUEST_REG = 102;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		if (mActionBar != null) {
			mActionBar.setTitle("账号注册");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init_();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private EditText reg_userid;
	private EditText reg_pass;
	private EditText reg_pass2;
	private EditText reg_email;
	private EditText reg_phone;
	private TextView hint;

	/**
	 * The views must be looked up after setContentView in onCreate, or findViewById returns null.
	 */
	private void init_() {
		reg_userid = (EditText) findViewById(R.id.reg_userid);
		reg_pass = (EditText) findViewById(R.id.reg_pass);
		reg_pass2 = (EditText) findViewById(R.id.reg_pass2);
		reg_email = (EditText) findViewById(R.id.reg_email);
		reg_phone = (EditText) findViewById(R.id.reg_phone);
		hint = (TextView) findViewById(R.id.reg_result_hint);
		bind_();
	}

	private void bind_() {
		findViewById(R.id.reg_btn).setOnClickListener(this);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onRegClick(View v) {
		String pass = reg_pass.getText().toString().trim();
		String pass2 = reg_pass2.getText().toString().trim();
		String userid = reg_userid.getText().toString().trim();

		// Passwords are compared and sent trimmed, as login sends them.
		// Email and phone are optional.
		if (pass.trim().equals(pass2.trim()) && pass.trim().length() > 0 && userid.length() > 0) {
			doReg(userid,pass,reg_email.getText().toString().trim(),reg_phone.getText().toString().trim());
		} else {
			// An empty user id takes priority. Any other failure shows the mismatch hint,
			// including two empty passwords, because the length test fails even though they match.
			if(userid.length()==0){
				showHint("请填写用户名",2000);
			}else{
				showHint("两次密码不一致",2000);
			}
		}
	}
	protected void doReg(final String userid, final String password, final String email, final String phone) {
		GuizhouRequest request = new GuizhouRequest(this);
		request.setServiceUrl(Configure.UserRegisterURL);
		request.addParameter("userid", userid);
		request.addParameter("password", password);
		request.addParameter("email", email);
		request.addParameter("phone", phone);
		request.setMethodType("METHOD_TYPE_POST");
		new HttpAsyncTask(this, "正在提交注册...", new StringResponseProcesser() {
			@Override
			public void updateView(String result) {
				try {
					// The reply must be an integer: 3 succeeds, while 0, -1 or non-numeric text go
					// on to the failure hint. The NumberFormatException is caught, as is a null
					// result.
					int res = Integer.parseInt(result.trim());
					if (res > 0) {
						User user = new User();
						user.setUserid(userid);
						user.setPassword(password);
						user.setEmail(email);
						user.setPhone(phone);
						SingleLoginUser.getInstance().setLoginUser(user);
						SPManager.getSPUtils(RegisterActivity.this).setValue("UserName", userid);
						// The return keeps the failure hint from showing after a successful
						// finish.
						goback();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				showHint("注册失败，用户名已经存在，请换个用户名再次注册", 3000);
			}
		}).execute(request);
	}

	/**
	 * A negative delay is clamped to 0. Each call posts its own hide, and earlier hides are not
	 * cancelled, so they still run on schedule.
	 */
	private void showHint(final String text, long millis) {
		if (millis < 0) {
			millis = 0;
		}
		if (hint != null) {
			hint.setVisibility(View.VISIBLE);
			if (text != null) {
				hint.setText(text);
			}
			hint.postDelayed(new Runnable() {

				@Override
				public void run() {
					hint.setVisibility(View.GONE);
				}
			}, millis);
		}
	}

	/**
	 * The sign extra of 1 lets the caller tell a completed registration apart in its result
	 * handling.
	 */
	protected void goback() {
		Intent intent = new Intent();
		intent.putExtra("sign", "1");
		this.setResult(REQUEST_REG, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_btn:
			onRegClick(v);
			break;
		}
	}
}
