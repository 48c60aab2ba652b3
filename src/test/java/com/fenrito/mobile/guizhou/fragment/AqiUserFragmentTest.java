/*
 * Registers a fresh user on the stub server, then opens MainActivity's page 3 logged out. From
 * there it goes through the login prompt, the real LoginActivity and its result back into
 * MainActivity, and finally logs out. Robolectric records activity starts without running them, so
 * the test builds LoginActivity from the recorded intent itself and hands its result to
 * MainActivity with receiveResult.
 */
package com.fenrito.mobile.guizhou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.StubForms;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.ui.LoginActivity;
import com.fenrito.mobile.guizhou.ui.MainActivity;
import com.fenrito.mobile.guizhou.util.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class AqiUserFragmentTest {

	@Test
	public void mePageLogsInThroughThePromptAndOut() throws Exception {
		// A unique id per run, so registration never meets an id from an earlier run on the shared
		// server.
		String id = "me" + System.nanoTime();
		StubForms.post("systemRegister.jsp", "userid", id, "password", "pw");
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Host.openMain(3);
		TextView name = main.findViewById(R.id.text_login), button = main.findViewById(R.id.button_login);
		assertEquals("欢迎使用贵州环境移动应用云", name.getText().toString());
		assertEquals("登录 / 注册", button.getText().toString());

		// a "my" list needs a login: the prompt, whose OK opens the login screen
		main.findViewById(R.id.linear_tsjb).performClick();
		// Logged out, the tap on a "my" list only shows the prompt.
		assertNull(shadowOf(app).peekNextStartedActivity());
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.but_ok).performClick();
		assertFalse(prompt.isShowing());
		// This one intent both builds LoginActivity and, in receiveResult, ties the result to the
		// request MainActivity made.
		Intent loginIntent = shadowOf(app).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.text_userid)).setText(id);
		((EditText) login.findViewById(R.id.text_password)).setText("pw");
		((CheckBox) login.findViewById(R.id.check_ifzidong)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		// Login finishes only after the server's answer has been handled on the main looper.
		Host.await(login::isFinishing);
		// Delivers LoginActivity's result code and data to MainActivity, which must then show the
		// user id and 退出.
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(id, name.getText().toString());
		assertEquals("退出", button.getText().toString());

		// 退出: the page returns to 登录 / 注册 and auto-login is off
		button.performClick();
		assertNull(SingleLoginUser.getInstance().getLoginUser());
		assertEquals("欢迎使用贵州环境移动应用云", name.getText().toString());
		assertEquals("登录 / 注册", button.getText().toString());
		// Logging out sets auto-login back to "0", although the box was ticked at login.
		assertEquals("0", SPManager.getSPUtils(app).getValue(SPManager.UserZidongLogin, ""));
	}
}
