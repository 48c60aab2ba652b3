/*
 * Horizontally scrolling tab strip bound to a ViewPager. setViewPager builds one equally weighted
 * tab per adapter page inside a single LinearLayout and registers an internal listener on the
 * pager. That listener keeps currentPosition and currentPositionOffset in step with paging,
 * scrolls the strip so the active tab is centred, requests a redraw, and forwards each callback to
 * the listener given to setOnPageChangeListener. onDraw reads the same two fields to paint a grey
 * underline and a blue indicator that slides between tabs. The pager must already have an adapter
 * when setViewPager is called.
 */
package com.fenrito.mobile.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 页签条：与 ViewPager 绑定，每页一个页签（适配器实现 ViewTabProvider 时用它给的视图，否则用页标题），
 * 点击页签切换页面，当前页签下画指示条，页面变化转告 setOnPageChangeListener 设置的监听。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * 适配器实现此接口时，每页的页签用它返回的视图
	 */
	public interface ViewTabProvider {
		View getPageTabView(int position);
	}

	/**
	 * Sole child of the scroll view; child index equals page index, which scrollToChild, onDraw
	 * and the click handlers rely on.
	 */
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private final int indicatorHeight;
	private final int underlineHeight;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int currentPosition = 0;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition toward the next page, as reported by
	 * onPageScrolled.
	 */
	private float currentPositionOffset = 0f;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport lets the weighted tabs stretch across the full width when they fit;
		// without setWillNotDraw(false) this ViewGroup would skip onDraw.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		float density = getResources().getDisplayMetrics().density;
		// dp to px with rounding, e.g. density 2.0 gives 3 * 2 + 0.5 = 6.5, truncated to 6 px.
		indicatorHeight = (int) (3 * density + 0.5f);
		underlineHeight = (int) (1 * density + 0.5f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * 绑定 ViewPager（须已设置适配器），按适配器建页签
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			if (adapter instanceof ViewTabProvider) {
				tab = ((ViewTabProvider) adapter).getPageTabView(i);
				// A provider view may still be attached elsewhere; addView throws for a child that
				// already has a parent.
				if (tab.getParent() != null) {
					((ViewGroup) tab.getParent()).removeView(tab);
				}
			} else {
				TextView text = new TextView(getContext());
				text.setText(adapter.getPageTitle(i));
				text.setGravity(Gravity.CENTER);
				text.setSingleLine();
				tab = text;
			}
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the container width equally among all tabs.
			tabsContainer.addView(tab, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Syncs the indicator to the pager's current page without waiting for a scroll callback.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		invalidate();
	}

	/**
	 * 页面变化的监听（宿主据此更新页签外观等）
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void scrollToChild(int position, float offset) {
		View child = tabsContainer.getChildAt(position);
		if (child != null) {
			// Scrolls to the tab's left edge plus the offset share of its width, minus half the
			// free space, so the tab sits centred; e.g. left 300, width 100, strip width 400 gives
			// scrollTo(300 - 150) = 150, and the first tabs clamp to 0.
			int x = child.getLeft() + (int) (offset * child.getWidth());
			scrollTo(Math.max(0, x - (getWidth() - child.getWidth()) / 2), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();
		// 底线
		paint.setColor(0x1A000000);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		// 当前页签下的指示条，滑动时向下一页签过渡
		View current = tabsContainer.getChildAt(Math.min(currentPosition, tabCount - 1));
		float left = current.getLeft();
		float right = current.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend of the two tabs' edges; e.g. offset 0.25 from left 0 toward left 200
			// gives 50.
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(0xFF1E88E5);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			scrollToChild(position, positionOffset);
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When paging settles, snap to the selected tab with no offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// Clearing the offset moves the indicator straight onto the selected tab, even before
			// later scroll callbacks arrive.
			currentPositionOffset = 0f;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
