/*
 * Checks three things about EmopAsyncTask: it shows its progress dialog at once, it runs the
 * IBackProcesser's doInBackground with the execute parameters on a thread other than the test's,
 * and it calls onPostExecute only after the dialog has closed. The two callbacks tag the result,
 * so one string assertion covers the parameter, the thread and the dialog state.
 */
package com.fenrito.mobile.base.async;

import static org.junit.Assert.*;

import android.app.Activity;

import com.fenrito.mobile.guizhou.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** The work runs off the main thread with its parameters, the callback after the dialog closed. */
@RunWith(AppTestRunner.class)
public class EmopAsyncTaskTest {

	@Test
	public void runsItsWorkThenItsCallback() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AtomicReference<String> result = new AtomicReference<>();
		Thread main = Thread.currentThread();
		new EmopAsyncTask<String>(a, "正在处理...", new IBackProcesser<String>() {
			// Appends which thread ran the work, so the result shows both the parameter and the
			// thread.
			public String doInBackground(Object... params) { return params[0] + (Thread.currentThread() == main ? " main" : " worker"); }
			// Records whether the dialog was still showing when the callback ran.
			public void onPostExecute(String r) { result.set(r + (ShadowDialog.getLatestDialog().isShowing() ? ", open" : ", closed")); }
		}).execute("x");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Expected: parameter x, worker thread, and the dialog closed before onPostExecute.
		assertEquals("x worker, closed", Host.await(result::get));
	}
}
