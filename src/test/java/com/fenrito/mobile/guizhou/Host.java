package com.fenrito.mobile.guizhou;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenrito.mobile.base.view.PagerSlidingTabStrip;
import com.fenrito.mobile.guizhou.ui.MainActivity;
import com.fenrito.mobile.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The server replacement for the tests (one per sandbox, on a free port) and a wait on the main looper. */
public final class Host {
	public static StubServer server;
	public static File dataDir;

	private Host() {
	}

	static synchronized String serverUrl() {
		if (server == null) {
			try {
				dataDir = Files.createTempDirectory("stub-data").toFile();
				for (File f : new File("stubs/data").listFiles()) {
					Files.copy(f.toPath(), new File(dataDir, f.getName()).toPath());
				}
				server = StubServer.start(0, dataDir);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return "http://127.0.0.1:" + server.port() + "/aqi/query.do";
	}

	/** Replaces one of the server's data files. */
	public static void data(String name, String content) throws IOException {
		Files.write(new File(dataDir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Opens MainActivity and switches to its page by a tap on the page's tab, as a user does. */
	public static MainActivity openMain(int page) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.pager);
		((LinearLayout) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(page).performClick();
		await(() -> pager.getCurrentItem() == page);
		return main;
	}

	/** Runs the main looper until the condition gives a non-null, non-false value (10 s at most). */
	public static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		assertNotNull("timed out", null);
		return null;
	}
}
