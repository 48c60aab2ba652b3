package com.fenrito.mobile.guizhou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.JSONObjectResponseProcesser;
import com.fenrito.mobile.base.util.StringUtils;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.User;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;
import com.fenrito.mobile.guizhou.util.SPManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public static final int REQUEST_REG = 102;
	private EditText textUserid;
	private EditText textPassword;
	private CheckBox checkBox;
	private TextView hint;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		if (mActionBar != null) {
			mActionBar.setTitle("用户登录");
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_login);
		initView();
		bindEvent();
	}

	private void initView() {
		textUserid = (EditText) findViewById(R.id.text_userid);
		textPassword = (EditText) findViewById(R.id.text_password);
		checkBox = (CheckBox) findViewById(R.id.check_ifzidong);
	}

	private void bindEvent() {
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	/**
	 * 用户登录
	 */
	private void Login() {
		try {
			String userid = textUserid.getText().toString().trim();
			String pass = textPassword.getText().toString().trim();
			String iftrue = checkBox.isChecked() ? "1" : "0";
			Toast.makeText(LoginActivity.this, iftrue, Toast.LENGTH_SHORT);
			if (!StringUtils.isEmpty(userid) && !StringUtils.isEmpty(pass)) {
				GuizhouRequest request = new GuizhouRequest(LoginActivity.this);
				// 设置登录服务地址
				request.setServiceUrl(Configure.UserLoginURL);
				request.addParameter("userid", userid);
				request.addParameter("password", pass);
				request.setMethodType("METHOD_TYPE_POST");
				HttpAsyncTask task = new HttpAsyncTask(LoginActivity.this, "正在登录...", new JSONObjectResponseProcesser() {
					@Override
					public void updateView(JSONObject result) {
						if (result != null && !"fail".equals(result.toString())) {
							SingleLoginUser.getInstance().setLoginUser(parseUser(result));
							SPManager.getSPUtils(LoginActivity.this).setValue("UserName", SingleLoginUser.getInstance().getLoginUser().getUserid());
							SPManager.getSPUtils(LoginActivity.this).setValue("UserPass", SingleLoginUser.getInstance().getLoginUser().getPassword());
							SPManager.getSPUtils(LoginActivity.this).setValue("UserEmail", SingleLoginUser.getInstance().getLoginUser().getEmail());
							SPManager.getSPUtils(LoginActivity.this).setValue("UserZidongLogin", checkBox.isChecked() ? "1" : "0");
							goback("1");
						}else{
							Toast.makeText(LoginActivity.this, "登录验证不通过，请确认您的用户名和密码", Toast.LENGTH_LONG).show(); 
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
				// 执行请求
				task.execute(request);
			} else {
				if (StringUtils.isEmpty(userid)) {
					Toast.makeText(LoginActivity.this, "请输入帐号！", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(pass)) {
					Toast.makeText(LoginActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 将查询返回的JSONObject转换成实体类
	 */
	private User parseUser(JSONObject res) {
		User user = new User();
		user.setUserid(res.optString("USERID"));
		user.setPassword(res.optString("PASS"));
		user.setEmail(res.optString("EMAIL"));
		user.setPhone(res.optString("PHONE"));
		return user;
	}

	/**
	 * 返回登录结果并关闭页面
	 */
	protected void goback(String sign) {
		Intent intent = new Intent();
		intent.putExtra("sign", sign);
		setResult(REQUEST_REG, intent);
		LoginActivity.this.finish();
	}

	/** 注册成功即已登录：登录页随之关闭，把结果交回 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RegisterActivity.REQUEST_REG) {
			goback("1");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			this.Login();
			break;
		case R.id.btn_register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivityForResult(registerIntent, REQUEST_REG);
			break;
		default:
			break;

		}
	}
}
