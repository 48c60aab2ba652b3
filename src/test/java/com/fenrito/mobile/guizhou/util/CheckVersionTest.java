/*
 * Robolectric tests of the version check. When version.json holds the app's own versionCode 1,
 * nothing is offered; a higher BBH brings up the 更新提示 dialog showing BBMC. The first test starts
 * the check from the me page. It then follows the update through DownloadService until an install
 * Intent for the downloaded apk starts. The second test relies on MainActivity checking on its own
 * at start. updateDialog finds the dialog by its title among the dialogs Robolectric has recorded.
 */
package com.fenrito.mobile.guizhou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.service.DownloadService;
import com.fenrito.mobile.guizhou.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** The version check against the server's version.json; the app's versionCode is 1. */
@RunWith(AppTestRunner.class)
public class CheckVersionTest {

	@Test
	public void mePageCheckSaysNoUpdateOrDownloadsTheNewApk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A BBH equal to versionCode 1 means no update.
		Host.data("version.json", "{\"BBH\":\"1\",\"BBMC\":\"1.0\"}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		main.findViewById(R.id.linear_checkversion).performClick();
		Host.await(() -> "暂无版本更新".equals(ShadowToast.getTextOfLatestToast()));
		// A manual check with nothing newer answers with a toast alone.
		assertNull(updateDialog());

		// BBH 2 is above versionCode 1, and BBMC 2.0.1 is the name the dialog shows.
		Host.data("version.json", "{\"BBH\":\"2\",\"BBMC\":\"2.0.1\"}");
		main.findViewById(R.id.linear_checkversion).performClick();
		Dialog dialog = Host.await(CheckVersionTest::updateDialog);
		assertEquals("系统检测到有新的版本:2.0.1\n是否进行更新", ((TextView) dialog.findViewById(R.id.text_tishimsg)).getText().toString());
		TextView ok = dialog.findViewById(R.id.but_ok);
		assertEquals("后台更新", ok.getText().toString());

		// the service is created as Android creates it; bindService hands over its binder
		Intent serviceIntent = new Intent(app, DownloadService.class);
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, serviceIntent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(serviceIntent.getComponent(), service.get().onBind(serviceIntent));
		ok.performClick();
		// Clicking 后台更新 closes the dialog at once, before any download.
		assertFalse(dialog.isShowing());
		// The started service Intent goes to the same created service, so onStartCommand runs on
		// the instance whose binder was bound.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		Intent install = Host.await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Equal lengths show that the whole app.apk from the data folder reached the file the
		// install Intent points at.
		assertEquals(new File(Host.dataDir, "app.apk").length(), new File(install.getData().getPath()).length());
	}

	@Test
	public void mainScreenSilentCheckShowsDialogOnlyForNewerVersion() throws Exception {
		Host.data("version.json", "{\"BBH\":\"1\",\"BBMC\":\"1.0\"}");
		// The check runs by itself at start; no click is needed.
		Robolectric.buildActivity(MainActivity.class).setup();
		// AsyncTasks run one after another: once this one ran, the check's answer is on the main looper
		AtomicBoolean checked = new AtomicBoolean();
		AsyncTask.execute(() -> checked.set(true));
		Host.await(checked::get);
		// Idling runs the posted answer, after which neither a dialog nor a toast may exist.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(updateDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		Host.data("version.json", "{\"BBH\":\"3\",\"BBMC\":\"3.0\"}");
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog dialog = Host.await(CheckVersionTest::updateDialog);
		assertEquals("系统检测到有新的版本:3.0\n是否进行更新", ((TextView) dialog.findViewById(R.id.text_tishimsg)).getText().toString());
	}

	/** The shown 更新提示 dialog, if any. */
	private static Dialog updateDialog() {
		// Robolectric keeps dialogs in this list after they are dismissed, so isShowing is checked
		// as well. A null title view skips dialogs built from another layout.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView title = d.findViewById(R.id.text_title);
			if (d.isShowing() && title != null && "更新提示".equals(title.getText().toString())) {
				return d;
			}
		}
		return null;
	}
}
