/*
 * ListView with a pull-down header and a pull-up or clickable footer. The header's visible height
 * is its row height, which onTouchEvent grows by finger travel divided by OFFSET_RADIO; the footer
 * is stretched through its content's bottom margin. On release, a header pulled past its content
 * height, or a footer margin past 50 dp, starts a refresh or load, sets mPullRefreshing or
 * mPullLoading and calls the listener. The host must call stopRefresh or stopLoadMore to clear
 * that flag before another can start. The list registers itself as its own scroll listener and
 * forwards to the one given to setOnScrollListener.
 */
package com.fenrito.mobile.base.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrito.mobile.guizhou.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 头部占第 0 项，所以数据项的 position 从 1 开始。
 * 用 setOnScrollListener 设置的监听若实现 IXScrollListener，滚动及拉动头部/底部时都会收到 onXScrolling。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Shared by header and footer; STATE_READY means releasing now would trigger, STATE_LOADING
	 * that a request is running.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** 手指移动距离与头部/底部拉开距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is being tracked, and it is reset on
	 * UP or CANCEL.
	 */
	private float mLastY = -1;
	private OnScrollListener mScrollListener;
	private IXListViewRefreshListener mRefreshListener;
	private IXListViewLoadMore mLoadMoreListener;

	// 头部
	private final View mHeaderView;
	private final View mHeaderContent;
	private final ImageView mHeaderArrow;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	/**
	 * Pixel height fixed in the header layout; it is both the pull threshold and the height held
	 * while refreshing, so the layout must give a fixed value, since MATCH_PARENT and WRAP_CONTENT
	 * read back as negative numbers.
	 */
	private final int mHeaderViewHeight;
	private boolean mEnablePullRefresh = false;
	private boolean mPullRefreshing = false;

	// 底部
	private final View mFooterContent;
	private final ProgressBar mFooterProgress;
	private final TextView mFooterHint;
	/**
	 * 50 dp in px, e.g. 100 at density 2.0; a footer margin above this triggers load-more on
	 * release.
	 */
	private final int mPullLoadMoreDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Goes through super because the overridden setOnScrollListener only stores the outer
		// listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.base_xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// 头部内容的固定高度：拉开超过它，松手即刷新
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// ListView 把高度为 0 的行当作不限高来量，所以收起时把内容也藏起来
		mHeaderContent.setVisibility(View.GONE);
		// Registered before any adapter is set, and not selectable, so it never counts as a data
		// item click.
		addHeaderView(mHeaderView, null, false);
		setHeaderState(STATE_NORMAL);

		View footerView = inflater.inflate(R.layout.base_xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mPullLoadMoreDelta = (int) (50 * getResources().getDisplayMetrics().density);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		// Footer content stays hidden until showPullLoad.
		mFooterContent.setVisibility(View.GONE);
		setFooterState(STATE_NORMAL);
	}

	/**
	 * 开启下拉刷新，下拉松开时调用 listener.onRefresh()
	 */
	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		mRefreshListener = listener;
		mEnablePullRefresh = true;
	}

	/**
	 * 开启加载更多（显示底部），上拉松开或点击底部时调用 listener.onLoadMore()
	 */
	public void setPullLoadEnable(IXListViewLoadMore listener) {
		mLoadMoreListener = listener;
		showPullLoad();
	}

	/**
	 * 显示底部，可加载更多
	 */
	public void showPullLoad() {
		mEnablePullLoad = true;
		mFooterContent.setVisibility(View.VISIBLE);
		// While a load runs, the footer keeps its loading text.
		if (!mPullLoading) {
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 隐藏底部，不再加载更多
	 */
	public void hidePullLoad() {
		mEnablePullLoad = false;
		mFooterContent.setVisibility(View.GONE);
	}

	/**
	 * 结束刷新，并显示最后刷新时间
	 */
	public void stopRefresh(String time) {
		// The time text is updated even when no refresh is running.
		mHeaderTime.setText(time);
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event after a reset seeds mLastY, so the first deltaY is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉开头部
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					// Example: content height 120, finger moves 270 px down: 270 / 1.8 = 150 >
					// 120, so the header shows READY.
					setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
				invokeOnScrolling();
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉：拉开底部
				setFooterBottomMargin(getFooterBottomMargin() - (int) (deltaY / OFFSET_RADIO));
				if (!mPullLoading) {
					// Upward movement (negative deltaY) grows the margin, e.g. a 180 px drag up
					// gives 100.
					setFooterState(getFooterBottomMargin() > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
				}
				invokeOnScrolling();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getHeaderVisibleHeight() > 0) {
				// Only one refresh runs at a time; a release below the threshold just collapses
				// the header.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				}
				// 刷新中停在头部高度，否则收起
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			if (getFooterBottomMargin() > 0) {
				// startLoadMore itself ignores calls while loading, and the margin snaps back to 0
				// either way.
				if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadMoreDelta) {
					startLoadMore();
				}
				setFooterBottomMargin(0);
			}
			break;
		}
		// The event is always passed on, so normal list scrolling and clicks still happen.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// onXScrolling also fires on every ordinary list scroll.
		invokeOnScrolling();
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof IXScrollListener) {
			((IXScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	private void startLoadMore() {
		// This guard keeps a footer click and a pull from starting two loads at once.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights clamp to 0, and the content is hidden at 0.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		mHeaderContent.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// 箭头图片朝上：下拉时转为朝下，够距离时朝上
		mHeaderArrow.setRotation(state == STATE_READY ? 0 : 180);
		mHeaderHint.setText(state == STATE_READY ? "松开刷新" : state == STATE_LOADING ? "正在刷新..." : "下拉刷新");
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		// GONE rather than INVISIBLE, so the progress bar takes no space when idle.
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setText(state == STATE_READY ? "松开加载更多" : state == STATE_LOADING ? "正在加载..." : "点击或上拉加载更多");
	}
}
