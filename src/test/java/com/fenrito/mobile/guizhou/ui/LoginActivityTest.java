/*
 * Covers the login screen's field checks, the server's password check and the auto-login setting,
 * then auto-login when the app starts. Each test first registers its own user through StubForms
 * before touching the UI. Outcomes are read from toasts, the SingleLoginUser singleton and the
 * shared preferences reached through SPManager.
 */
package com.fenrito.mobile.guizhou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.StubForms;
import com.fenrito.mobile.guizhou.bean.User;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.util.SPManager;
import com.fenrito.mobile.base.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	@Test
	public void loginChecksFieldsAndServerAndSavesAutoLogin() throws Exception {
		// The nanoTime suffix gives each run an id the stub server has not seen.
		String id = "login" + System.nanoTime();
		StubForms.post("systemRegister.jsp", "userid", id, "password", "pw");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("用户登录", login.getActionBar().getTitle());

		// An empty id is refused with a toast; the same toast check follows for the password.
		fill(login, "", "pw");
		assertEquals("请输入帐号！", ShadowToast.getTextOfLatestToast());
		// A password of a single space is refused like an empty one.
		fill(login, id, " ");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		fill(login, id, "wrong");
		// A wrong password reaches the server, whose refusal arrives later as a toast; the screen
		// stays open and no user is logged in.
		Host.await(() -> "登录验证不通过，请确认您的用户名和密码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(SingleLoginUser.getInstance().getLoginUser());

		((CheckBox) login.findViewById(R.id.check_ifzidong)).setChecked(true);
		// Spaces around both values are accepted, and the saved password below is "pw", without
		// the space.
		fill(login, " " + id, "pw ");
		Host.await(login::isFinishing);
		// Success finishes the screen with result code LoginActivity.REQUEST_REG and extra sign
		// "1".
		assertEquals(LoginActivity.REQUEST_REG, shadowOf(login).getResultCode());
		assertEquals("1", shadowOf(login).getResultIntent().getStringExtra("sign"));
		assertEquals(id, SingleLoginUser.getInstance().getLoginUser().getUserid());
		SPUtils sp = SPManager.getSPUtils(login);
		assertEquals(id, sp.getValue(SPManager.UserName, ""));
		assertEquals("pw", sp.getValue(SPManager.UserPass, ""));
		// The auto-login flag is saved as "1" because the checkbox was checked before the click.
		assertEquals("1", sp.getValue(SPManager.UserZidongLogin, ""));
	}

	@Test
	public void autoLoginAtStartLogsTheSavedUserIn() throws Exception {
		String id = "auto" + System.nanoTime();
		StubForms.post("systemRegister.jsp", "userid", id, "password", "pw");
		Application app = RuntimeEnvironment.getApplication();
		SPUtils sp = SPManager.getSPUtils(app);
		// The preferences are seeded as a checked login leaves them: flag "1", id and password.
		sp.setValue(SPManager.UserZidongLogin, "1");
		sp.setValue(SPManager.UserName, id);
		sp.setValue(SPManager.UserPass, "pw");

		// Only the welcome screen is started; the login user and then the start of MainActivity
		// are both polled.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		User user = Host.await(() -> SingleLoginUser.getInstance().getLoginUser());
		assertEquals(id, user.getUserid());
		// The main screen's start is read from the application's shadow rather than from an
		// activity's.
		Intent next = Host.await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Sets both fields and clicks login; the caller reads the toast or result.
	 */
	private static void fill(LoginActivity login, String id, String pass) {
		((EditText) login.findViewById(R.id.text_userid)).setText(id);
		((EditText) login.findViewById(R.id.text_password)).setText(pass);
		login.findViewById(R.id.btn_login).performClick();
	}
}
