/*
 * Loads one record named by the XH intent extra and shows it with its attachments. initData posts
 * the request, and progressData binds the first data row into the layout through LayoutParser.
 * progressData also sorts the fjdata entries by their WDHZ extension into an image list, one voice
 * entry and one video entry. Images fill a Gallery, and a tap on one opens
 * RecordDetailFjListActivity. Voice and video files are downloaded on demand by onClick into
 * gzhby/voice or gzhby/video on external storage, using MyDownloadThread, which reports to
 * mHandler or mVideoHandler. back and onDestroy cancel whichever download threads exist.
 */
package com.fenrito.mobile.guizhou.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrito.mobile.base.net.http.HttpAsyncTask;
import com.fenrito.mobile.base.net.http.InvokeRequest;
import com.fenrito.mobile.base.net.http.ui.JSONObjectResponseProcesser;
import com.fenrito.mobile.base.util.FileUtils;
import com.fenrito.mobile.base.util.LayoutParser;
import com.fenrito.mobile.base.util.StringUtils;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.service.MyDownloadThread;
import com.fenrito.mobile.guizhou.util.CommonUtil;
import com.fenrito.mobile.guizhou.util.GuizhouRequest;
import com.fenrito.mobile.guizhou.util.HTTPUtile;
import com.fenrito.mobile.guizhou.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 信箱记录详细
 * 
 */
public class RecordDetailActivity extends BaseActivity implements View.OnClickListener {
	private LayoutParser layoutParser = null;
	CustomDialog customDialog = null;

	/**
	 * The framework calls this when setContentView replaces the content, so the title is set once
	 * the layout exists; mActionBar may still be null, hence the check.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		if (mActionBar != null) {
			mActionBar.setTitle("信箱内容");
		}
	}
	/**
	 * intitView must run before initData, because progressData, reached from the request callback,
	 * uses galleryImages and the progress TextViews that intitView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_detail);
		intitView();
		initData();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Releases the voice player and flags both download threads as cancelled; unlike back(), it
	 * does not interrupt them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (media != null) {
			media.release();
		}
		if (voiceDownThread != null) {
			voiceDownThread.setCanceled(true);
		}
		if (videoDownThread != null) {
			videoDownThread.setCanceled(true);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * back() cancels the downloads and finishes, and the key event is still passed on to super
	 * afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	
	/**
	 * Shared by every ImageAdapter row when it loads a gallery image.
	 */
	DisplayImageOptions options;
	Gallery galleryImages;
	/**
	 * ifdownVoice and ifdownVideo make each download button a toggle: true after a start, false
	 * after a cancel. They stay true once a download finishes, because the button is then hidden.
	 */
	boolean ifdownVoice = false;
	boolean ifdownVideo = false;
	public void intitView(){
		
		// RGB_565 stores two bytes per pixel instead of four for ARGB_8888, and images are cached
		// both in memory and on disk.
		options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.ic_stub) // resource or drawable
	    .showImageForEmptyUri(R.drawable.ic_error) // resource or drawable
	    .showImageOnFail(R.drawable.ic_error) // resource or drawable
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    .considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
		
		galleryImages = (Gallery) findViewById(R.id.gallery_images);
		
		findViewById(R.id.btu_down_voice).setOnClickListener(this);
		findViewById(R.id.btu_down_video).setOnClickListener(this);
		textVoiceDown=(TextView) findViewById(R.id.text_progress_voice);
		textVoiceDown.setOnClickListener(this);
		
	    textVideoDown=(TextView) findViewById(R.id.text_progress_video);
	    textVideoDown.setOnClickListener(this);
	    
	}
	
	/**
	 * Without an XH extra nothing is requested and the views keep their layout defaults. The
	 * parser reads the same layout as the content view, so bindJson in progressData can fill those
	 * views from the record.
	 */
	public void initData() {
		try {
			layoutParser = new LayoutParser(this);
			layoutParser.parseLayoutById(R.layout.record_detail);
			String XH = getIntent().getStringExtra("XH");
			if (!StringUtils.isEmpty(XH)) {
				final GuizhouRequest request = new GuizhouRequest(this);
				request.setServiceUrl(Configure.UserAgoRecordDetailURL);
				request.addParameter("XH", XH);
				request.setMethodType("METHOD_TYPE_POST");
				new HttpAsyncTask(this, "正在获取信息...", new JSONObjectResponseProcesser() {
					@Override
					public void updateView(JSONObject result) {
						if (result != null && !"fail".equals(result.toString())) {
							progressData(result);
						}
					}

					@Override
					public boolean disposeFail(String errMsg) {
						return super.disposeFail(errMsg);
					}

					@Override
					public boolean disposeSuccessButNoData() {
						return super.disposeSuccessButNoData();
					}

				}).execute(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	JSONArray jsarr_fjImages;
	JSONObject voiceJson;
	JSONObject videoJson;
	/**
	 * Expects "result" to equal "success", plus "data" and "fjdata" arrays. getJSONArray throws if
	 * either key is missing, and the catch then skips all binding, including the attachments.
	 */
	public void progressData(JSONObject result) {
		try {
			if ("success".equals(result.getString("result"))) {
				JSONArray array = result.getJSONArray("data");
				JSONArray fjarray= result.getJSONArray("fjdata");
				if (array != null && array.length() > 0) {
					// Only the first row is shown. CLZT is replaced by CommonUtil.getClzt's value
					// and HFNR loses its HTML tags. GZFWLX codes JB, TS, TZXX, LY and ZX become
					// display text, and any other code is left unchanged.
					JSONObject data = array.getJSONObject(0);
					String LX = data.getString("GZFWLX");
					String HFNR = data.getString("HFNR");
					data.put("CLZT", CommonUtil.getClzt(data.getString("CLZT")));
					data.put("HFNR", CommonUtil.delHTMLTag(HFNR));
					if ("JB".equals(LX)) {
						data.put("GZFWLX", "举报");
					} else if ("TS".equals(LX)) {
						data.put("GZFWLX", "投诉");
					} else if ("TZXX".equals(LX)) {
						data.put("GZFWLX", "厅长信箱");
					} else if ("LY".equals(LX)) {
						data.put("GZFWLX", "留言");
					} else if ("ZX".equals(LX)) {
						data.put("GZFWLX", "咨询");
					}

					layoutParser.bindJson(data, false);
				}
				
				if(fjarray!=null&&fjarray.length()>0){
					findViewById(R.id.linear_fujian).setVisibility(View.VISIBLE);
					// A new array for each response, so the gallery lists only this response's
					// images.
					jsarr_fjImages = new JSONArray();
					for (int i = 0; i < fjarray.length(); i++) {
						JSONObject obj=fjarray.getJSONObject(i);
						String wdhz=obj.getString("WDHZ");
						// The three tests are independent, case-sensitive substring checks. With
						// several voice or video entries the last one wins, because voiceJson and
						// videoJson are simply overwritten.
						if(wdhz.contains("jpg")||wdhz.contains("jpeg")||wdhz.contains("png")||wdhz.contains("gif")||wdhz.contains("bmp")){
							jsarr_fjImages.put(obj);
							Log.e("image:::::", Configure.BaseURL+obj.getString("WDMS"));
						}
						if(wdhz.contains("mp3")||wdhz.contains("amr")){
							voiceJson = obj;
						}
						if(wdhz.contains("mp4")||wdhz.contains("wma")){
							videoJson = obj;
						}
					}
					if(jsarr_fjImages.length()>0){
						findViewById(R.id.linear_fj_images).setVisibility(View.VISIBLE);
						galleryImages.setAdapter(new ImageAdapter(jsarr_fjImages));
						galleryImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								// The tapped position is not passed; the list screen receives the
								// whole image array as a JSON string.
								Intent intent = new Intent(RecordDetailActivity.this, RecordDetailFjListActivity.class);
								intent.putExtra("jsonStr", jsarr_fjImages.toString());
								startActivity(intent);
							}
						});
					}
					
					
					if(voiceJson!=null){
						findViewById(R.id.linear_fj_voice).setVisibility(View.VISIBLE);
					}
					if(videoJson!=null){
						findViewById(R.id.linear_fj_video).setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 消息处理 */
	private final int DOWN_UPDATE = 100;
	private final int DOWN_OVER = 101;
	private MyDownloadThread videoDownThread;
	private String videoUrl;
    /**
     * The play or stop toggle state of this screen's own player.
     */
    private boolean playState = false;
	/**
	 * The first tap on a download button starts the file named by WDMC and relabels the button for
	 * cancelling. A second tap deletes that file, cancels the thread and restores the label.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btu_down_voice:
			if(ifdownVoice){
				ifdownVoice = false;
				try {
					// The file is resolved through fileInside, so a WDMC that resolves outside the
					// voice folder gives null and nothing is deleted.
					String dir = Environment.getExternalStorageDirectory() .getAbsolutePath()+ File.separator + "gzhby"+ File.separator + "voice";
					File file = fileInside(new File(dir), voiceJson.getString("WDMC"));
					if(file != null && file.exists()){
						file.delete();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(voiceDownThread!=null){
					// ifdownVoice was just set to false, so this passes true.
					voiceDownThread.setCanceled(!ifdownVoice);
				}
				textVoiceDown.setText("");
				((Button)findViewById(R.id.btu_down_voice)).setText("点此加载录音");
				
			}else{
				ifdownVoice = true;
					String pathString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gzhby" + File.separator + "voice";
					final File nf = new File(pathString);
					if (!nf.exists()) {
						nf.mkdirs();
					}
					InvokeRequest request = new InvokeRequest();
					try {
						// A null from fileInside is turned into a JSONException so that the same
						// catch handles it. In that case voiceUrl, the service URL and the stream
						// path stay unset.
						File f=fileInside(nf,voiceJson.getString("WDMC"));
						if (f == null) {
							throw new JSONException("Invalid attachment name");
						}
						 voiceUrl=f.getAbsolutePath();
						request.setServiceUrl(Configure.BaseURL
								+ voiceJson.getString("WDMS"));
						request.setHttpClient(HTTPUtile.createHttpClient());
						request.setStreamPath(f.getAbsolutePath());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					request.setStream(true);
					// mHandler receives this thread's progress (what 1) and completion (what 0)
					// messages.
					voiceDownThread = new MyDownloadThread(
							10, 0, 0, 0,
							request.getStreamPath(), request, mHandler);
					voiceDownThread.start();
					textVoiceDown.setText("0/100");
					((Button)findViewById(R.id.btu_down_voice)).setText("点此取消下载");
			}
			break;
			
		case R.id.btu_down_video:
			if (ifdownVideo) {
				ifdownVideo = false;
				try {
					String dir = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ "gzhby"
							+ File.separator
							+ "video";
					File file = fileInside(new File(dir), videoJson.getString("WDMC"));
					if (file != null && file.exists()) {
						file.delete();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (videoDownThread !=null) {
					videoDownThread.setCanceled(!ifdownVideo);
					// The video thread is also interrupted here, whereas the voice cancel above
					// only sets the flag.
					videoDownThread.interrupt();
				}
				textVideoDown.setText("");
				((Button) findViewById(R.id.btu_down_video)).setText("点此加载视频");
				
			} else {
				ifdownVideo = true;
				String pathString = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ "gzhby"
						+ File.separator + "video";
				final File nf = new File(pathString);
				if (!nf.exists()) {
					nf.mkdirs();
				}
				InvokeRequest request = new InvokeRequest();
				try {
					File f = fileInside(nf, videoJson.getString("WDMC"));
					if (f == null) {
						throw new JSONException("Invalid attachment name");
					}
					videoUrl = f.getAbsolutePath();
					request.setServiceUrl(Configure.BaseURL
							+ videoJson.getString("WDMS"));
					request.setHttpClient(HTTPUtile.createHttpClient());
					request.setStreamPath(f.getAbsolutePath());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				request.setStream(true);
				// Same flow as the voice branch, except that messages go to mVideoHandler.
				videoDownThread = new MyDownloadThread(10, 0, 0, 0,
						request.getStreamPath(), request, mVideoHandler);
				videoDownThread.start();
				textVideoDown.setText("0/100");
				((Button) findViewById(R.id.btu_down_video)).setText("点此取消下载");
			}
			break;
		default:
			break;
		}

	}
	
	/** 显示录音 */
	private MyDownloadThread voiceDownThread;
	private String voiceUrl;
	MediaPlayer media;
	/**
	 * For what 1, arg1 is a percentage: 42 shows "42/100", while 100 or more is not written and is
	 * left to what 0. What 0 sets 100/100, shows the play image bound to playVoice(voiceUrl) and
	 * hides the download button so it can't toggle again.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int rate = msg.arg1;
				int total = msg.arg2;
				if (rate < 100) {
					textVoiceDown.setText(rate + "/" + 100);
				}
				break;
			case 0:
				textVoiceDown.setText("100/100");
				findViewById(R.id.image_playvoice).setVisibility(View.VISIBLE);
				findViewById(R.id.image_playvoice).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playVoice(voiceUrl);
					}
				});
				findViewById(R.id.btu_down_voice).setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * Mirrors mHandler for video, but the play image launches FileUtils.openFile(videoUrl) as an
	 * activity instead of playing in-app.
	 */
	private Handler mVideoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int rate = msg.arg1;
				int total = msg.arg2;
				if (rate < 100) {
					textVideoDown.setText(rate + "/" + 100);
				}
				break;
			case 0:
				textVideoDown.setText("100/100");
				findViewById(R.id.image_playvideo).setVisibility(View.VISIBLE);
				findViewById(R.id.image_playvideo).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(FileUtils.openFile(videoUrl));
					}
				});
				findViewById(R.id.btu_down_video).setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Codes DOWN_UPDATE and DOWN_OVER, not the 1 and 0 used by the download handlers.
	 */
	Handler myvoicehandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				int progress = msg.arg1;
				textVoiceDown.setText(progress + "/100");
				break;
			case DOWN_OVER:
				findViewById(R.id.image_playvoice).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	TextView textVoiceDown;
    TextView textVideoDown;
	/**
	 * This is a toggle. With playState false it releases the last player, builds a new one and starts
	 * the file. Otherwise it stops playback if running and clears the flag. The completion listener
	 * clears the flag, so the next tap replays from the start.
	 */
	public void playVoice(String url){
		if (!playState) {
			// Releases any previous player before creating a new one, so only one native player is
			// held at a time.
			if (media != null) {
				media.release();
			}
			media = new MediaPlayer();
			File file = new File(url);
			try {
				// The file is local, so prepare runs synchronously. If any caught exception
				// occurs, playState stays false and the next tap tries again with a new player.
				media.setDataSource(file.getAbsolutePath());
				media.prepare();
				media.start();
                playState = true;
				media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						if (playState) {
							playState = false;
						}
					}
				});

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// A stopped MediaPlayer cannot start again without a new prepare; the next tap
			// sidesteps this by building a new player.
			if (media.isPlaying()) {
				media.stop();
                playState = false;
			} else {
                playState = false;
			}
		}
	}
	/**
	 * Returns base/name only if its canonical path lies under base's canonical path, and null
	 * otherwise, including on IOException. A name of a.mp3 passes, while ../x resolves beside the
	 * folder and gives null. The appended separator stops a sibling folder such as voice2 from
	 * matching a voice prefix.
	 */
	private static File fileInside(File base, String name) {
		File f = new File(base, name);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (f.getCanonicalPath().startsWith(basePath)) {
				return f;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Flags and interrupts both threads before finishing, so downloads stop as the screen closes.
	 */
	public void back() {
		if(voiceDownThread!=null){
			voiceDownThread.setCanceled(true);
			voiceDownThread.interrupt();
		}
		if (videoDownThread !=null) {
			videoDownThread.setCanceled(true);
			videoDownThread.interrupt();
		}
		finish();
	}
	
/**
 * A null array becomes empty, so getCount is 0. getItem returns the position itself, not the JSON
 * entry.
 */
private class ImageAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;

		private JSONArray arrayData;

		ImageAdapter(JSONArray array) {
			arrayData = array == null ? new JSONArray() : array;
			inflater = LayoutInflater.from(RecordDetailActivity.this);
		}

		@Override
		public int getCount() {
			return arrayData.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused directly, which requires item_gallery_image's root to be
			// an ImageView for the cast to hold.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = (ImageView) inflater.inflate( R.layout.item_gallery_image, parent, false);
			}
			try {
				// Each image URL is BaseURL plus WDMS, the same rule the voice and video downloads
				// use.
				ImageLoader.getInstance().displayImage(Configure.BaseURL+arrayData.getJSONObject(position).getString("WDMS"), imageView, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return imageView;
		}
	}
}
