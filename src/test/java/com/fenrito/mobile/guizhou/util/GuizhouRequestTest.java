/*
 * Robolectric tests that run the app's GuizhouRequest and HttpAsyncTask against the server at the
 * address Configure builds. register and login each build one request and hand it to
 * HttpAsyncTask. The response processor stores the answer in an AtomicReference, and the helper
 * waits for it. The test registers the same id twice, then logs in with the right password and
 * with a wrong one.
 */
package com.fenrito.mobile.guizhou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.ui.JSONObjectResponseProcesser;
import com.fenrito.mobile.base.net.http.ui.StringResponseProcesser;
import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.config.Configure;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/** The server replacement's contract, through the app's own request code, at the address the setting gives. */
@RunWith(AppTestRunner.class)
public class GuizhouRequestTest {

	@Test
	public void registerThenLoginThenWrongPassword() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The message argument prints the actual URL if the prefix differs.
		assertTrue(Configure.UserLoginURL, Configure.UserLoginURL.startsWith("http://127.0.0.1:" + Host.server.port() + "/pages/android/aqi/"));

		// The first registration answers a positive count. The second, for the now taken id,
		// answers 0.
		assertTrue(Integer.parseInt(register(activity, "contract")) > 0);
		assertEquals("0", register(activity, "contract"));

		// The login answer carries the stored fields, including the email given at registration.
		JSONObject user = login(activity, "secret").get();
		assertEquals("contract", user.getString("USERID"));
		assertEquals("c@example.org", user.getString("EMAIL"));
		// the server answers "fail", which is no JSON object
		assertNull(login(activity, "wrong").get());
	}

	private static String register(Activity activity, String userid) throws Exception {
		GuizhouRequest request = new GuizhouRequest(activity);
		request.setServiceUrl(Configure.UserRegisterURL);
		request.addParameter("userid", userid);
		request.addParameter("password", "secret");
		request.addParameter("email", "c@example.org");
		AtomicReference<String> answer = new AtomicReference<>();
		new HttpAsyncTask(activity, null, new StringResponseProcesser() {
			@Override
			public void updateView(String result) {
				answer.set(result);
			}
		}).execute(request);
		// The string that updateView received is the awaited value and the result.
		return Host.await(answer::get);
	}

	private static AtomicReference<JSONObject> login(Activity activity, String password) throws Exception {
		GuizhouRequest request = new GuizhouRequest(activity);
		request.setServiceUrl(Configure.UserLoginURL);
		request.addParameter("userid", "contract");
		request.addParameter("password", password);
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		// login waits on finish, not on the answer. A wrong password leaves the answer null, so
		// waiting for the answer would not end.
		AtomicReference<Boolean> done = new AtomicReference<>();
		new HttpAsyncTask(activity, null, new JSONObjectResponseProcesser() {
			@Override
			public void updateView(JSONObject result) {
				answer.set(result);
			}

			@Override
			public void finish() {
				done.set(true);
			}
		}).execute(request);
		Host.await(done::get);
		// The reference itself is returned so the caller can read a null answer.
		return answer;
	}
}
