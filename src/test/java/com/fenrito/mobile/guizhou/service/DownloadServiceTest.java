/*
 * Runs the background update download end to end under Robolectric. The test stands in for
 * Android: it starts and binds DownloadService through a ServiceController, while MyDownloadThread
 * copies app.apk from the stub server on a real thread. The thread's messages wait on the main
 * looper until the test idles it, so the test chooses when progress, completion and cancel take
 * effect. It watches notifications, files and started activities. The other two tests run
 * MyDownloadThread straight into a directory and run one path through the binder twice.
 */
package com.fenrito.mobile.guizhou.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrito.mobile.base.net.http.InvokeRequest;
import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.util.CheckVersion;
import com.fenrito.mobile.guizhou.util.HTTPUtile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 后台更新: CheckVersion.syncDownLoad → FileDownHelper → DownloadService → MyDownloadThread, against the server replacement. */
@RunWith(AppTestRunner.class)
public class DownloadServiceTest {
	private static final String APK = "application/vnd.android.package-archive";

	@Test
	public void downloadShowsProgressThenCompletionWhoseTapOpensApk_cancelStopsTheNext() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 1 << 20 is 1,048,576 bytes, all 7, so the downloaded copy can be compared byte for byte.
		byte[] apk = new byte[1 << 20];
		Arrays.fill(apk, (byte) 7);
		Files.write(new File(Host.dataDir, "app.apk").toPath(), apk);
		File dir = new File(Environment.getExternalStorageDirectory(), "gzhby");
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the service runs as Android runs a started and bound one: created, its binder handed to bindService
		Intent serviceIntent = new Intent(app, DownloadService.class);
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, serviceIntent).create();
		// Registers the binder returned by onBind for the service's component, so a bindService
		// for it connects once the main looper runs.
		shadowOf(app).setComponentNameAndServiceForBindService(serviceIntent.getComponent(), service.get().onBind(serviceIntent));

		// syncDownLoad starts DownloadService; start() below checks that and plays Android's part.
		new CheckVersion(activity).syncDownLoad();
		start(app, service, 1);
		// the whole file is written (closed) before the main looper handles any of the thread's messages
		for (int i = 0; i < 200 && (one(dir.listFiles()) == null || one(dir.listFiles()).length() < apk.length); i++) {
			Thread.sleep(50);
		}
		File a = one(dir.listFiles());
		// The RemoteViews are applied into a fresh FrameLayout, so their texts can be read like
		// any view.
		View progress = nm.getNotification(0).contentView.apply(activity, new FrameLayout(activity));
		assertEquals(a.getName() + "正在下载...", text(progress, R.id.text_down_file_name));
		assertTrue((nm.getNotification(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// runOneTask handles only the oldest queued message. The regex then accepts 1%–99% and
		// rejects 0% and 100%.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the first progress message
		progress = nm.getNotification(0).contentView.apply(activity, new FrameLayout(activity));
		assertTrue(text(progress, R.id.text_down_baifenbi), text(progress, R.id.text_down_baifenbi).matches("[1-9][0-9]?%"));
		assertTrue(((ProgressBar) progress.findViewById(R.id.progressbar)).getProgress() > 0);

		// completion: the install callback opens the apk, and the completion notification's tap does too
		Intent install = Host.await(() -> shadowOf(app).getNextStartedActivity());
		assertOpens(a, install);
		assertTrue(Arrays.equals(apk, Files.readAllBytes(a.toPath())));
		Notification done = nm.getNotification(0);
		assertEquals(R.drawable.icon_logo_complate, done.icon);
		assertEquals(a.getName() + "下载完成", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// a second download, held mid-stream: its thread's next progress message waits for the main
		// queue's lock (Handler.sendMessage), which the test holds; the test's own thread re-enters it
		MessageQueue queue = Looper.getMainLooper().getQueue();
		File b;
		// Everything inside this block happens while the second thread is stalled, so the cancel
		// is in place before it can finish.
		synchronized (queue) {
			new CheckVersion(activity).syncDownLoad();
			start(app, service, 2);
			// The second download has notification id 1, apart from the first's 0.
			Host.await(() -> nm.getNotification(1));
			// b is whichever file in the folder is not the first download's apk.
			b = Host.await(() -> Arrays.stream(dir.listFiles()).filter(f -> !f.equals(a)).findFirst().orElse(null));
			progress = nm.getNotification(1).contentView.apply(activity, new FrameLayout(activity));
			assertEquals(b.getName() + "正在下载...", text(progress, R.id.text_down_file_name));
			progress.findViewById(R.id.image_down_state).performClick();
			Host.await(() -> ShadowToast.getTextOfLatestToast());
			assertEquals("下载进程已经取消！", ShadowToast.getTextOfLatestToast());
			// The cancel toast is the only toast in the whole test.
			assertEquals(1, ShadowToast.shownToastCount());
			assertNull(nm.getNotification(1));
		}
		// Leaving the block releases the queue, so the thread can go on, see the cancel and delete
		// its file.
		Host.await(() -> !b.exists()); // the thread stopped and deleted its part
		// A cancelled download starts no install.
		assertNull(shadowOf(app).getNextStartedActivity());

		// the first download's completion tap still opens its apk and removes the notification
		done.contentIntent.send();
		assertOpens(a, Host.await(() -> shadowOf(app).getNextStartedActivity()));
		assertNull(shadowOf(app).getNextStartedActivity()); // once, though two downloads ran
		assertNull(nm.getNotification(0));
	}

	@Test
	public void aDirectoryGetsATimeNamedFileAndTheEndMessageTellsWhichDownload() throws Exception {
		// The stream path is a directory, not a file.
		File dir = Files.createTempDirectory("down").toFile();
		List<Message> sent = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept, since the looper recycles the message after handleMessage
				// returns.
				sent.add(Message.obtain(msg));
			}
		};
		// run() is called on the test's thread, so the whole download ends before the looper is
		// idled.
		new MyDownloadThread(3, 0, 0, 0, dir.getPath(), request(dir.getPath()), handler).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The directory then holds exactly one file, equal to the server's app.apk.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(Host.dataDir, "app.apk").toPath()), Files.readAllBytes(one(dir.listFiles()).toPath())));
		assertEquals(2, sent.stream().filter(m -> m.what == 0).findFirst().get().arg2);
	}

	@Test
	public void theSameFileDownloadsAgainOnceItsDownloadEnded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// onBind(null) is enough here: the binder is used directly, with no bindService.
		DownloadService.DownLoadBinder binder = (DownloadService.DownLoadBinder) Robolectric.buildService(DownloadService.class).create().get().onBind(null);
		int[] installs = { 0 };
		binder.setContext(app);
		binder.addCallback(() -> installs[0]++);
		// Both rounds use the same target path.
		String path = new File(app.getCacheDir(), "again.apk").getPath();
		for (int n = 1; n <= 2; n++) {
			binder.setRequestInvoke(request(path));
			binder.start();
			int done = n;
			Host.await(() -> installs[0] == done);
			// Every live MyDownloadThread is joined, so the next round starts only after this
			// one's thread has ended.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof MyDownloadThread) {
					t.join();
				}
			}
			shadowOf(Looper.getMainLooper()).idle(); // the thread's stop message
		}
	}

	/**
	 * A streaming request for DownEmopURL, written to path, built on the app's own HTTP client.
	 */
	private static InvokeRequest request(String path) {
		InvokeRequest request = new InvokeRequest();
		request.setServiceUrl(Configure.DownEmopURL);
		request.setHttpClient(HTTPUtile.createHttpClient());
		request.setStreamPath(path);
		request.setStream(true);
		return request;
	}

	private static void start(Application app, ServiceController<DownloadService> service, int startId) {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// The intent CheckVersion recorded is delivered with the given startId, as Android would
		// deliver a start.
		service.withIntent(started).startCommand(0, startId);
		shadowOf(app).clearStartedServices(); // bindService is recorded as a start too
		shadowOf(Looper.getMainLooper()).idle(); // onServiceConnected: the binder starts the download
	}

	private static File one(File[] files) {
		// Returns null when the folder is missing or does not hold exactly one file, so the waits
		// keep looping.
		return files != null && files.length == 1 ? files[0] : null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void assertOpens(File file, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(APK, intent.getType());
		// The intent's data must point at the downloaded file's absolute path.
		assertEquals(file.getAbsolutePath(), intent.getData().getPath());
	}
}
