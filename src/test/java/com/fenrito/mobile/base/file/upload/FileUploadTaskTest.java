/*
 * Two tests run FileUploadTask against the configured upload URL. The first writes two random
 * files to a temp directory and uploads them under a fresh APPBH record id. It then checks the
 * progress dialog, the echoed record id and the fjdata entries, and that each stored copy
 * downloads back byte for byte. The second removes the request and expects the failure message in
 * disposeFail, with the dialog closed.
 */
package com.fenrito.mobile.base.file.upload;

import static org.junit.Assert.*;

import android.app.Activity;

import com.fenrito.mobile.base.net.http.ui.JSONObjectResponseProcesser;
import com.fenrito.mobile.guizhou.*;
import com.fenrito.mobile.guizhou.config.Configure;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

/** Two files uploaded to the server replacement as attachments of one record, with the dialog's progress. */
@RunWith(AppTestRunner.class)
public class FileUploadTaskTest {

	@Test
	public void uploadsTwoFilesWithProgress() throws Exception {
		File dir = Files.createTempDirectory("up").toFile();
		byte[][] bytes = { new byte[60000], new byte[40000] };
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			// Seeding Random with the index makes each file's bytes repeatable and different from
			// the other's.
			new Random(i).nextBytes(bytes[i]);
			paths.add(Files.write(new File(dir, i + ".jpg").toPath(), bytes[i]).toString());
		}
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FileUploadTask task = new FileUploadTask(a, paths, new JSONObjectResponseProcesser() {
			public void updateView(JSONObject result) { answer.set(result); }
		});
		// A random UUID gives each run its own record id, which the response must echo in APPBH.
		String record = "lib-" + UUID.randomUUID();
		task.getRequest().setServiceUrl(Configure.UploadFileUrl);
		task.getRequest().addParameter("APPBH", record);
		task.execute();
		// Checked right after execute, while the upload is still under way.
		assertTrue(task.mProgressDialog.isShowing());
		JSONObject r = Host.await(answer::get);

		assertFalse(task.mProgressDialog.isShowing());
		assertEquals(100, task.mProgressDialog.getSecondaryProgress()); // the file at hand
		assertEquals(100, task.mProgressDialog.getProgress()); // the whole: its total is the files alone
		assertEquals(record, r.getString("APPBH"));
		// fjdata lists the attachments in upload order. WDMC must be the file name, and WDMS is
		// appended to BaseURL to fetch the stored copy.
		JSONArray fj = r.getJSONArray("fjdata");
		assertEquals(2, fj.length());
		for (int i = 0; i < 2; i++) {
			assertEquals(i + ".jpg", fj.getJSONObject(i).getString("WDMC"));
			try (InputStream in = new URL(Configure.BaseURL + fj.getJSONObject(i).getString("WDMS")).openStream()) {
				assertArrayEquals(bytes[i], in.readAllBytes());
			}
		}
	}

	@Test
	public void noRequestIsReportedAsAFailure() throws Exception {
		AtomicReference<String> failed = new AtomicReference<>();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FileUploadTask task = new FileUploadTask(a, null, new JSONObjectResponseProcesser() {
			public void updateView(JSONObject result) { failed.set("updated"); }
			public boolean disposeFail(String error) { failed.set(error); return true; }
		});
		// Drops the request the constructor made, the case the task must report as a failure.
		task.setRequest(null);
		task.execute();
		// The processor must get this message through disposeFail, not a call to updateView.
		assertEquals("文件上传失败！", Host.await(failed::get));
		assertFalse(task.mProgressDialog.isShowing());
	}
}
