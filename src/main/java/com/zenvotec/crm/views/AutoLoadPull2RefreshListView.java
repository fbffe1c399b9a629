/*
 * A ListView that adds a hidden header label for pull-to-refresh and a hidden footer label for the
 * next page, and drives both from its own scroll and touch handling. The flags mCanLoadMore,
 * mIsLastPage, mAutoLoadMore and mLoading are shared by updateFooter and loadMore. The caller must
 * call onLoadMoreComplete or hideLoadingView after each page, since mLoading stays true until then
 * and blocks both further loads and pull gestures. Because the header and footer count as adapter
 * positions, data counts come from subtracting them from getCount.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 自动加载下一页的列表。第 0 行是下拉刷新的表头（列表位置因此比数据下标大 1），末尾是加载提示。
 * 滚动停在末尾时（自动加载）或点击末尾提示时，回调 OnLoadMoreListener.onLoadMore；
 * 可刷新时在顶部下拉松手回调 OnRefreshListener.onRefresh。
 */
public class AutoLoadPull2RefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Drag distance a pull must reach before release triggers a refresh; it is turned into pixels
	 * with the screen density on each touch event, e.g. 60 at density 2.0 is 120 px.
	 */
	private static final int RELEASE_DISTANCE_DP = 60;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private TextView mHeaderView;
	private TextView mFooterView;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean mAutoLoadMore = true;
	private boolean mCanLoadMore = true;
	private boolean mCanRefresh = true;
	private boolean mDoRefreshOnUIChanged = false;
	private boolean mIsLastPage = false;
	private boolean mLoading = false;
	/**
	 * Y of the ACTION_DOWN that began a possible pull, or -1 when the list was not at its top row,
	 * so later MOVE and UP events ignore the gesture.
	 */
	private float mDownY = -1;

	public AutoLoadPull2RefreshListView(Context context) {
		this(context, null);
	}

	public AutoLoadPull2RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = createLabel(context);
		mFooterView = createLabel(context);
		// Both labels are added as non-selectable extra rows and start GONE, so they take no space
		// until a state change shows them.
		addHeaderView(mHeaderView, null, false);
		addFooterView(mFooterView, null, false);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 24, 0, 24);
		label.setVisibility(View.GONE);
		return label;
	}

	/**
	 * listener 同时实现 OnRefreshListener 时也作为刷新监听
	 */
	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
		// The refresh listener is replaced only when the argument also implements
		// OnRefreshListener; a plain load listener leaves any earlier refresh listener in place.
		if (listener instanceof OnRefreshListener) {
			mRefreshListener = (OnRefreshListener) listener;
		}
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		updateFooter();
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/**
	 * 为 true 时列表显示出来（首次布局）就刷新一次
	 */
	public void setDoRefreshOnUIChanged(boolean doRefresh) {
		mDoRefreshOnUIChanged = doRefresh;
	}

	public void setmIsLastPage(boolean isLastPage) {
		mIsLastPage = isLastPage;
		updateFooter();
	}

	/** 一页加载结束 */
	public void onLoadMoreComplete() {
		// Also hides the refresh header, so one call ends a pull refresh as well as a page load.
		mLoading = false;
		mHeaderView.setVisibility(View.GONE);
		updateFooter();
	}

	public void hideLoadingView() {
		// Unlike onLoadMoreComplete this skips updateFooter, so the footer stays hidden until a
		// later setCanLoadMore, setmIsLastPage, loadMore or onLoadMoreComplete shows it again.
		mLoading = false;
		mFooterView.setVisibility(View.GONE);
	}

	private int getDataCount() {
		// Adapter rows minus the one header and one footer; e.g. 10 data rows give getCount 12 and
		// a result of 10.
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void updateFooter() {
		// An empty list or disabled loading never shows a load prompt.
		if (!mCanLoadMore || getDataCount() <= 0) {
			mFooterView.setVisibility(View.GONE);
			return;
		}
		mFooterView.setVisibility(View.VISIBLE);
		// A load in progress wins over the last-page text, which wins over the idle prompt; the
		// idle wording depends on whether loading starts by scrolling or by tapping.
		if (mLoading) {
			mFooterView.setText("正在加载...");
		} else if (mIsLastPage) {
			mFooterView.setText("已全部加载");
		} else {
			mFooterView.setText(mAutoLoadMore ? "上拉加载更多" : "点击加载更多");
		}
	}

	private void loadMore() {
		// While mLoading is true, repeated idle scroll events and footer taps do nothing; nothing
		// fires on the last page, without a listener, or with no data rows.
		if (mLoading || !mCanLoadMore || mIsLastPage || mLoadMoreListener == null || getDataCount() <= 0) {
			return;
		}
		// Flag and footer are set before the callback so a listener that calls onLoadMoreComplete
		// synchronously ends with the flag cleared.
		mLoading = true;
		updateFooter();
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only when scrolling comes to rest with the footer on screen; with 10 data
		// rows getCount is 12, so the last visible position must be 11.
		if (scrollState == SCROLL_STATE_IDLE && mAutoLoadMore && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 when the view first gets a size (or regains one after zero height), so with
		// the flag set the list refreshes when it first gets a height.
		if (mDoRefreshOnUIChanged && oldh == 0 && mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling is skipped during a page load; every event still reaches ListView's own
		// handling below, so scrolling is never consumed here.
		if (mCanRefresh && mRefreshListener != null && !mLoading) {
			int release = (int) (RELEASE_DISTANCE_DP * getResources().getDisplayMetrics().density);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can start only when the header row is the first visible position.
				mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY >= 0 && ev.getY() - mDownY > 0) {
					// The header switches to the release text once the downward drag reaches the
					// release distance; upward or zero movement leaves it as it was.
					mHeaderView.setText(ev.getY() - mDownY >= release ? "释放立即刷新" : "下拉刷新");
					mHeaderView.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Refresh fires only if the finger lifts at least the release distance below the
				// start; the header then stays visible until onLoadMoreComplete hides it.
				if (mDownY >= 0 && ev.getY() - mDownY >= release) {
					mHeaderView.setText("正在刷新...");
					mRefreshListener.onRefresh();
				} else {
					mHeaderView.setVisibility(View.GONE);
				}
				mDownY = -1;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
