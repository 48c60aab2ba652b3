/*
 * Entry screen that puts the home fragments from AqiHomeApapter in a ViewPager and binds the
 * PagerSlidingTabStrip to it. Page selection reaches the adapter through the strip's forwarded
 * listener, which updates the current page and tab views, then calls the fragment's onPageSelected
 * hook. A silent version check starts at the end of onCreate.
 */
package com.fenrito.mobile.guizhou.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.fenrito.mobile.base.view.PagerSlidingTabStrip;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.adapter.AqiHomeApapter;
import com.fenrito.mobile.guizhou.util.CheckVersion;

/**
 * 主界面：底部四个标签（空气质量、公众互动、办事查询、我）切换页面
 */
public class MainActivity extends Activity {
	private AqiHomeApapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		adapter = new AqiHomeApapter(getFragmentManager(), this);
		pager.setAdapter(adapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// The adapter has to be set before this call, because the tabs are built from it.
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 标签图标和颜色跟随页面，再通知该页
				adapter.setCurrentPag(position);
				adapter.updateTabView(position);
				adapter.getItem(position).onPageSelected();
			}
		});
		// 静默检查新版本
		new CheckVersion(this).getVersionInfo(false);
	}
}
