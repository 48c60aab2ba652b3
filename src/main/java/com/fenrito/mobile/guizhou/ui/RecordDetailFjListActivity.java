/*
 * Parses the extra into images once in onCreate, falling back to an empty array, and builds one
 * shared set of display options. The adapter creates a fresh ImageView per page, asks the global
 * ImageLoader to load BaseURL plus WDMS into it, and removes the view when the pager destroys the
 * page. With no items the pager is empty.
 */
package com.fenrito.mobile.guizhou.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.config.Configure;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 记录附件图片逐张浏览。RecordDetailActivity以extra "jsonStr"（图片附件的JSONArray字符串，
 * 每项的WDMS为文件在基地址下的路径）启动，每页一张，由图片加载器从服务器取。
 */
public class RecordDetailFjListActivity extends BaseActivity {
	private JSONArray images;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_image_viewpager);
		if (mActionBar != null) {
			mActionBar.setTitle("图片附件");
		}
		try {
			// A missing or unparsable extra throws here and is caught below, leaving an empty
			// list.
			images = new JSONArray(getIntent().getStringExtra("jsonStr"));
		} catch (Exception e) {
			images = new JSONArray();
		}
		// A stub shows while loading and an error image for empty or failed URIs; RGB_565 uses
		// half the memory per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		((ViewPager) findViewById(R.id.pager)).setAdapter(new ImagePagerAdapter());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the ImageView itself, since instantiateItem returns the view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(RecordDetailFjListActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			try {
				// An item without WDMS throws JSONException, and that page stays a blank
				// ImageView.
				ImageLoader.getInstance().displayImage(Configure.BaseURL + images.getJSONObject(position).getString("WDMS"),
						imageView, options);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the ImageView returned by instantiateItem.
			container.removeView((View) object);
		}
	}
}
