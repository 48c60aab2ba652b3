/*
 * Checks the record detail screen against records made through AqiGzhdFragmentTest.commit, with
 * attachments and replies put on Host.server. One test reads the text fields and opens the image
 * pager from the gallery. It then cancels and completes a voice download, plays and stops it, and
 * downloads and opens a video. The other test opens two screens of one record to show that each
 * keeps its own MediaPlayer in a.media.
 */
package com.fenrito.mobile.guizhou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.fragment.AqiGzhdFragmentTest;
import com.fenrito.mobile.guizhou.service.MyDownloadThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class RecordDetailActivityTest {

	@Test
	public void showsWordsReplyImagesVoiceAndVideo() throws Exception {
		String title = "detail" + System.nanoTime();
		// The content's angle brackets must come back literally in the detail, unlike the reply's
		// tags.
		String xh = AqiGzhdFragmentTest.commit("u", "JB", title, "河边有<异味>");
		Host.server.addAttachment(xh, "photo.png", Files.readAllBytes(Paths.get("src/main/res/drawable/sys_image_add.png")));
		// 300000 zero bytes make the voice file, whose full length is checked after download.
		Host.server.addAttachment(xh, "talk.amr", new byte[300000]);
		Host.server.addAttachment(xh, "clip.mp4", new byte[50000]);
		// The reply is sent as HTML, and the detail must show it with the tags removed.
		Host.server.reply(xh, "<p>已<b>转交</b>处理</p>");
		RecordDetailActivity a = open(xh).get();
		assertEquals("举报", text(a, R.id.edit_xxlx));
		assertEquals("已经回复", text(a, R.id.edit_clzt));
		assertEquals("河边有<异味>", text(a, R.id.edit_xjnr));
		assertEquals("已转交处理", text(a, R.id.edit_cljg));

		// the gallery's tap shows the images one by one, loaded from the server
		Gallery gallery = a.findViewById(R.id.gallery_images);
		// Only the png shows in the gallery; the amr and mp4 get their own download buttons.
		assertEquals(1, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 0, 0);
		Intent images = shadowOf(a).getNextStartedActivity();
		RecordDetailFjListActivity list = Robolectric.buildActivity(RecordDetailFjListActivity.class, images).setup().get();
		ViewPager pager = list.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		// Polls until the pager's first child holds a bitmap that is not the ic_stub placeholder.
		// The next check then rules out ic_error, so the server's image was decoded.
		Drawable shown = Host.await(() -> {
			Drawable d = pager.getChildCount() > 0 ? ((ImageView) pager.getChildAt(0)).getDrawable() : null;
			return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.ic_stub ? d : null;
		});
		assertTrue(shadowOf(shown).getCreatedFromResId() != R.drawable.ic_error);

		// voice: a second tap during the download cancels it and deletes the part
		File voice = new File(Environment.getExternalStorageDirectory(), "gzhby/voice/talk.amr");
		Button down = a.findViewById(R.id.btu_down_voice);
		TextView progress = a.findViewById(R.id.text_progress_voice);
		// The first tap starts the download at 0/100 and turns the button into a cancel; the
		// second tap clears the progress and restores the label.
		down.performClick();
		assertEquals("0/100", progress.getText().toString());
		assertEquals("点此取消下载", down.getText().toString());
		down.performClick();
		assertEquals("", progress.getText().toString());
		assertEquals("点此加载录音", down.getText().toString());
		// Waits up to 10 s per download thread before checking that the partial file was deleted.
		joinDownloads();
		assertFalse(voice.exists());
		// downloaded with n/100, then played and stopped
		List<String> texts = new ArrayList<>();
		// Every progress text is recorded. At least one step between 1/100 and 99/100 must appear,
		// as the regex [1-9][0-9]? matches only 1 to 99.
		progress.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { texts.add(s.toString()); }
		});
		download(a, R.id.btu_down_voice, R.id.image_playvoice);
		assertEquals("100/100", progress.getText().toString());
		assertTrue(texts.toString(), texts.stream().anyMatch(s -> s.matches("[1-9][0-9]?/100")));
		assertEquals(300000, voice.length());
		// Registers the file with Robolectric's player as a 1000 ms clip with no preparation
		// delay, so the shadow player can start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new MediaInfo(1000, 0));
		// The first tap starts the screen's player, and the second stops it.
		a.findViewById(R.id.image_playvoice).performClick();
		assertEquals(State.STARTED, shadowOf(a.media).getState());
		a.findViewById(R.id.image_playvoice).performClick();
		assertEquals(State.STOPPED, shadowOf(a.media).getState());

		// video: downloaded, then opened as a video
		download(a, R.id.btu_down_video, R.id.image_playvideo);
		a.findViewById(R.id.image_playvideo).performClick();
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		assertTrue(video.getData().getPath().endsWith("gzhby/video/clip.mp4"));
	}

	@Test
	public void twoScreensKeepTheirOwnPlayState() throws Exception {
		String xh = AqiGzhdFragmentTest.commit("u", "LY", "play" + System.nanoTime(), "c");
		Host.server.addAttachment(xh, "say.mp3", new byte[20000]);
		File voice = new File(Environment.getExternalStorageDirectory(), "gzhby/voice/say.mp3");
		// The clip is registered before either screen plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new MediaInfo(1000, 0));
		ActivityController<RecordDetailActivity> screen = open(xh);
		RecordDetailActivity first = screen.get();
		download(first, R.id.btu_down_voice, R.id.image_playvoice);
		first.findViewById(R.id.image_playvoice).performClick();
		// another screen of the record: its own player starts and stops, the first one plays on
		RecordDetailActivity second = open(xh).get();
		download(second, R.id.btu_down_voice, R.id.image_playvoice);
		second.findViewById(R.id.image_playvoice).performClick();
		assertEquals(State.STARTED, shadowOf(second.media).getState());
		second.findViewById(R.id.image_playvoice).performClick();
		assertEquals(State.STOPPED, shadowOf(second.media).getState());
		// Stopping the second screen's player leaves the first one playing.
		assertEquals(State.STARTED, shadowOf(first.media).getState());
		// a replay releases the stopped player; closing a screen releases its own
		MediaPlayer stopped = second.media;
		second.findViewById(R.id.image_playvoice).performClick();
		assertEquals(State.END, shadowOf(stopped).getState());
		assertEquals(State.STARTED, shadowOf(second.media).getState());
		// Destroying the first screen's controller must release its player.
		screen.pause().stop().destroy();
		assertEquals(State.END, shadowOf(first.media).getState());
	}

	/** The detail screen with the intent the record lists build, once the record is shown. */
	private static ActivityController<RecordDetailActivity> open(String xh) throws Exception {
		// Builds the intent with only the XH extra, then waits until the attachment area is
		// visible.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordDetailActivity.class).putExtra("XH", xh);
		ActivityController<RecordDetailActivity> c = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup();
		Host.await(() -> c.get().findViewById(R.id.linear_fujian).getVisibility() == View.VISIBLE);
		return c;
	}

	/**
	 * Clicks a download button and waits until its play button shows; the download button must
	 * then be GONE.
	 */
	private static void download(RecordDetailActivity a, int button, int play) throws Exception {
		a.findViewById(button).performClick();
		Host.await(() -> a.findViewById(play).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(button).getVisibility());
	}

	/**
	 * Scans the threads alive at the time of the call and joins each MyDownloadThread for up to 10
	 * s.
	 */
	private static void joinDownloads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof MyDownloadThread) {
				t.join(10000);
			}
		}
	}

	private static String text(RecordDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
