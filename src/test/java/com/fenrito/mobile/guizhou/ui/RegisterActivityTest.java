/*
 * Drives registration from the login screen. A taken id is refused by the server, while mismatched
 * passwords and a blank id are refused on the screen itself. A fresh id then registers, logs in
 * and closes both screens. The taken id is registered beforehand through StubForms. Success is
 * checked through the login singleton, the saved user name and a direct login post.
 */
package com.fenrito.mobile.guizhou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.StubForms;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.util.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

	@Test
	public void registerFromLoginHintsThenLogsTheNewUserIn() throws Exception {
		// nanoTime suffixes keep both ids new to the stub server on each run.
		String taken = "taken" + System.nanoTime(), id = "reg" + System.nanoTime();
		StubForms.post("systemRegister.jsp", "userid", taken, "password", "x");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		Intent regIntent = shadowOf(login).getNextStartedActivity();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, regIntent).setup().get();
		assertEquals("账号注册", reg.getActionBar().getTitle());
		TextView hint = reg.findViewById(R.id.reg_result_hint);

		fill(reg, taken, "a", "a");
		// The server's refusal shows in the hint later, so the hint text is polled.
		Host.await(() -> hint.getText().toString().equals("注册失败，用户名已经存在，请换个用户名再次注册"));
		assertEquals(View.VISIBLE, hint.getVisibility());
		// Mismatch and blank id are set on the hint at once, without a wait.
		fill(reg, id, "a", "b");
		assertEquals("两次密码不一致", hint.getText().toString());
		fill(reg, " ", "a", "a");
		assertEquals("请填写用户名", hint.getText().toString());
		assertFalse(reg.isFinishing());
		assertNull(SingleLoginUser.getInstance().getLoginUser());

		// a password typed with spaces is sent trimmed, as login sends it
		fill(reg, id, " pw1 ", "pw1");
		Host.await(reg::isFinishing);
		assertEquals(RegisterActivity.REQUEST_REG, shadowOf(reg).getResultCode());
		assertEquals("1", shadowOf(reg).getResultIntent().getStringExtra("sign"));
		assertEquals(id, SingleLoginUser.getInstance().getLoginUser().getUserid());
		assertEquals(id, SPManager.getSPUtils(reg).getValue(SPManager.UserName, ""));
		// Logging in directly with "pw1" must succeed, so the server stored the trimmed password.
		assertTrue(StubForms.post("systemLogin.jsp", "userid", id, "password", "pw1").contains(id));

		// the login screen closes too and hands the success on
		shadowOf(login).receiveResult(regIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(LoginActivity.REQUEST_REG, shadowOf(login).getResultCode());
	}

	/**
	 * Sets the id and both password fields, then clicks register; the caller reads the hint or the
	 * result.
	 */
	private static void fill(RegisterActivity reg, String id, String pass, String pass2) {
		((EditText) reg.findViewById(R.id.reg_userid)).setText(id);
		((EditText) reg.findViewById(R.id.reg_pass)).setText(pass);
		((EditText) reg.findViewById(R.id.reg_pass2)).setText(pass2);
		reg.findViewById(R.id.reg_btn).performClick();
	}
}
