/*
 * Runs HttpAsyncTask against a local HttpServer on a free loopback port, with a
 * StringResponseProcesser that logs every callback. One test maps each outcome to the callbacks
 * and messages the processor receives: a body, an empty 200, 500, 404 and a refused connection. It
 * also checks that a cached repeat returns the earlier body while an uncached one fetches anew.
 * The other test holds /slow behind a latch, cancels the progress dialog and checks that only a
 * task set to terminate is cancelled, and that it then logs nothing.
 */
package com.fenrito.mobile.base.net.http;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.fenrito.mobile.base.net.http.ui.StringResponseProcesser;
import com.fenrito.mobile.guizhou.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.*;
import java.util.*;
import java.util.concurrent.*;

/** What each outcome of a request brings to the processor; the cache; the dialog's cancel. */
@RunWith(AppTestRunner.class)
public class HttpAsyncTaskTest {
	private HttpServer server;
	/**
	 * Counts the bodies sent for /ok and /slow; each body carries the new count, so a cached
	 * answer can be told apart from a fresh one.
	 */
	private int hits;
	/**
	 * A count of 0 lets every request through; the cancel test installs a count-1 latch for each
	 * round.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(0); // holds /slow's answer

	/** /ok, /slow: "hello n"; /500, /404: those codes; else 200 without body */
	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool lets a held /slow request wait without blocking other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			try {
				// Only /slow waits on the gate, up to 10 s; other paths use a 0 s timeout and go
				// on at once even while the gate is closed.
				gate.await(p.equals("/slow") ? 10 : 0, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// An interrupted wait returns without sending anything.
				return;
			}
			byte[] b = (p.matches("/ok|/slow") ? "hello " + ++hits : "").getBytes();
			// A length of -1 tells HttpServer that no body follows. /500, /404 and unknown paths
			// such as /empty all use it, and /500 and /404 take their status code from the path.
			ex.sendResponseHeaders(p.matches("/500|/404") ? Integer.parseInt(p.substring(1)) : 200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
	}

	/**
	 * Opening the gate first releases any /slow handler still waiting; stop(0) then closes the
	 * server without delay.
	 */
	@After
	public void stop() { gate.countDown(); server.stop(0); }

	/** writes down what it is told */
	static class Calls extends StringResponseProcesser {
		/**
		 * Callbacks are logged in call order, which the assertions compare.
		 */
		final List<String> log = new ArrayList<>();
		public void updateView(String result) { log.add(result); }
		/**
		 * As the /empty assertion shows, returning false here is followed by a disposeFail call
		 * with the no-data message.
		 */
		public boolean disposeSuccessButNoData() { log.add("no data"); return false; }
		public boolean disposeFail(String errMsg) { log.add(errMsg); return false; }
		public void finish() { log.add("finish"); }
	}

	private InvokeRequest request(String url) {
		InvokeRequest r = new InvokeRequest();
		// Paths starting with / go to the local server; full URLs, such as the closed port's, are
		// used as they are.
		r.setServiceUrl(url.startsWith("/") ? "http://127.0.0.1:" + server.getAddress().getPort() + url : url);
		return r;
	}

	private List<String> run(String url, boolean cache) throws Exception {
		Calls calls = new Calls();
		new HttpAsyncTask(calls, cache).execute(request(url));
		// Waits until finish has been logged, which the expected lists treat as the last callback,
		// then returns the whole log.
		return Host.await(() -> calls.log.contains("finish") ? calls.log : null);
	}

	@Test
	public void eachOutcomeReachesTheProcessorAndTheCacheAnswersARepeat() throws Exception {
		// hello 1 because this is the first body the server sends in this test.
		assertEquals(asList("hello 1", "finish"), run("/ok", false));
		assertEquals(asList("no data", "服务器没有返回数据", "finish"), run("/empty", false));
		assertEquals(asList("服务内部错误", "finish"), run("/500", false));
		assertEquals(asList("获取数据失败", "finish"), run("/404", false));
		// Binding and then closing a socket leaves a loopback port that refuses connections, which
		// is the unreachable-service case.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertEquals(asList("服务已停止,请联系管理员", "finish"), run("http://127.0.0.1:" + closed.getLocalPort() + "/", false));
		// A second cached run must return the first cached run's text, while an uncached run must
		// fetch a new hello with a higher count.
		String first = run("/ok", true).get(0);
		assertEquals(first, run("/ok", true).get(0));
		assertNotEquals(first, run("/ok", false).get(0));
	}

	@Test
	public void cancellingTheDialogStopsOnlyATaskSetToTerminate() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// One activity serves both rounds; each round's new latch holds /slow until the dialog has
		// been cancelled.
		for (boolean terminate : new boolean[] { false, true }) {
			gate = new CountDownLatch(1);
			Calls calls = new Calls();
			HttpAsyncTask task = new HttpAsyncTask(a, "正在获取...", calls);
			task.setTerminateOnCancle(terminate);
			task.execute(request("/slow"));
			ShadowDialog.getLatestDialog().cancel();
			// Idling the main looper runs the dialog's cancel handling before isCancelled is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(terminate, task.isCancelled());
			// Opening the gate lets the request end in both rounds, so the task reaches FINISHED.
			gate.countDown();
			Host.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
			// Without terminate, the cancelled dialog leaves the task running and hello 1 arrives;
			// a terminated task logs nothing, not even finish.
			assertEquals(terminate ? asList() : asList("hello 1", "finish"), calls.log);
		}
	}
}
