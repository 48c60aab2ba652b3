/*
 * Files one record of each of three kinds through the record screen, then follows it to its list
 * row and detail screen. For each kind, the loop picks the kind's tab and opens the add screen. It
 * checks the spinner, trips the empty-title and empty-content checks, attaches two images and
 * removes the second. It then submits, feeds the result back to the main screen, waits for the new
 * row and opens its detail. A login user and saved user name are set first, and a drawable copied
 * into the cache dir is the picked photo.
 */
package com.fenrito.mobile.guizhou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrito.mobile.base.view.listview.XListView;
import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.SquareProgressUploadThread;
import com.fenrito.mobile.guizhou.bean.User;
import com.fenrito.mobile.guizhou.fragment.AqiGzhdFragmentTest;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.util.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(AppTestRunner.class)
public class RecordActivityTest {

	@Test
	public void eachKindWithOneOfTwoImagesReachesItsListAndDetail() throws Exception {
		// The nanoTime suffix makes each title unique to this run, so the row found later is this
		// run's record.
		String user = "rec" + System.nanoTime();
		User login = new User();
		login.setUserid(user);
		SingleLoginUser.getInstance().setLoginUser(login);
		SPManager.getSPUtils(RuntimeEnvironment.getApplication()).setValue("UserName", user);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// The source path is relative, so the test must run with the module directory as working
		// directory.
		Files.copy(Paths.get("src/main/res/drawable/sys_image_add.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		MainActivity main = AqiGzhdFragmentTest.openPage();
		// button, tab type, spinner choice, the record's type word in the detail
		Object[][] kinds = { { R.id.button_tzxx, "TZXX", -1, "厅长信箱" }, { R.id.button_tsjb, "TSJB", 1, "举报" },
				{ R.id.button_lyzx, "LYZX", 1, "咨询" } };
		for (Object[] kind : kinds) {
			String title = kind[1] + "-" + user;
			main.findViewById((Integer) kind[0]).performClick();
			main.findViewById(R.id.image_add).performClick();
			ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
			// The add screen is started with the tab's type in extra xxlx.
			assertEquals(kind[1], start.intent.getStringExtra("xxlx"));
			RecordActivity record = Robolectric.buildActivity(RecordActivity.class, start.intent).setup().get();
			Spinner spinner = record.findViewById(R.id.spinner_xxlx);
			assertEquals((Integer) kind[2] < 0 ? View.GONE : View.VISIBLE, spinner.getVisibility());
			if ((Integer) kind[2] >= 0) {
				spinner.setSelection((Integer) kind[2]);
			}

			// empty title, then empty content: refused, nothing sent
			record.findViewById(R.id.but_ok).performClick();
			assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
			((TextView) record.findViewById(R.id.edit_xxbt)).setText(title);
			record.findViewById(R.id.but_ok).performClick();
			assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
			assertFalse(record.isFinishing());
			((TextView) record.findViewById(R.id.edit_xjnr)).setText("内容 " + title);

			// two images from the gallery, each uploaded at once; the second removed again
			ImageView[] deletes = { record.findViewById(R.id.image_delete1), record.findViewById(R.id.image_delete2) };
			for (int i = 0; i < 2; i++) {
				record.findViewById(i == 0 ? R.id.button_fj_image1 : R.id.button_fj_image2).performClick();
				ShadowActivity.IntentForResult pick = shadowOf(record).getNextStartedActivityForResult();
				assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
				// Each pick result is handed straight back with a file Uri, and the slot's delete
				// button then shows.
				shadowOf(record).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
				assertEquals(View.VISIBLE, deletes[i].getVisibility());
			}
			// The delete buttons' listeners are upload threads; both uploads must complete before
			// one is removed.
			Host.await(() -> uploaded(deletes[0]) && uploaded(deletes[1]));
			deletes[1].performClick();
			assertEquals(View.GONE, deletes[1].getVisibility());
			Host.await(() -> true);
			// the slot is free again (message 18): a tap asks for an image
			record.findViewById(R.id.button_fj_image2).performClick();
			// After the removal a tap on slot 2 starts an image pick with request code 1.
			assertEquals(1, shadowOf(record).getNextStartedActivityForResult().requestCode);

			record.findViewById(R.id.but_ok).performClick();
			Host.await(record::isFinishing);
			// Submitting finishes with result 102 and sign "1", and that same result is passed on
			// to the main screen.
			assertEquals(102, shadowOf(record).getResultCode());
			assertEquals("1", shadowOf(record).getResultIntent().getStringExtra("sign"));
			shadowOf(main).receiveResult(start.intent, 102, shadowOf(record).getResultIntent());

			// the list shown reloads at once with it on top; a tap opens its detail
			XListView list = ((Fragment) main.getFragmentManager().findFragmentById(R.id.fragment_gzhd)).getView().findViewById(R.id.listview);
			// The row is read at adapter position 1, once the count exceeds two, and polled until
			// its title matches.
			View row = Host.await(() -> {
				View first = list.getAdapter().getCount() > 2 ? list.getAdapter().getView(1, null, list) : null;
				return first != null && title.equals(text(first, R.id.text_record_bt)) ? first : null;
			});
			assertEquals("等待处理", text(row, R.id.text_record_hfzt));
			// Position and id 1 match the row read above.
			list.performItemClick(row, 1, 1);
			Intent show = shadowOf(main).getNextStartedActivity();
			View detail = Robolectric.buildActivity(RecordDetailActivity.class, show).setup().get().getWindow().getDecorView();
			Host.await(() -> title.equals(text(detail, R.id.edit_xxbt)));
			assertEquals(kind[3], text(detail, R.id.edit_xxlx));
			// The detail's gallery holds one image, since the second was removed before
			// submitting.
			assertEquals(1, ((Gallery) detail.findViewById(R.id.gallery_images)).getAdapter().getCount());
		}
	}

	/**
	 * Reads the button's click listener through its shadow; the cast fails if the listener is
	 * anything other than a SquareProgressUploadThread.
	 */
	private static boolean uploaded(ImageView delete) {
		return ((SquareProgressUploadThread) shadowOf(delete).getOnClickListener()).isComplete();
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}
}
