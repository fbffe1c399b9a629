/*
 * Places a scrollable child between a header label and a footer label and turns vertical drags
 * into refresh requests. onInterceptTouchEvent watches the drag while the child still handles it.
 * Once checkMode picks a direction, the gesture is taken over and onTouchEvent updates the label
 * text; a release past the threshold calls that direction's listener. From then on mRefreshing
 * blocks all touch handling until the caller invokes onRefreshComplete. Subclasses create the
 * child and report when it sits at its top or bottom.
 */
package com.zenvotec.crm.views.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载的容器：在内容顶部下拉或底部上拉超过 RELEASE_DISTANCE 后松手，
 * 分别回调下拉监听（setOnPullDownRefreshListener）或上拉监听（setOnRefreshListener），
 * 加载完成后由调用者调用 onRefreshComplete。没有设置监听的方向不响应。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int MODE_NONE = 0;
	private static final int MODE_PULL_DOWN = 1;
	private static final int MODE_PULL_UP = 2;
	/**
	 * Drag distance needed before a release triggers a refresh, converted to pixels in the
	 * constructor; for example 60 × density 2.0 = 120 px.
	 */
	private static final int RELEASE_DISTANCE_DP = 60;

	public interface OnRefreshListener {
		void onRefresh();
	}

	protected T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private String mPullDownLabel = "下拉刷新";
	private String mPullDownReleaseLabel = "释放立即刷新";
	private String mPullUpLabel = "上拉加载更多";
	private String mPullUpReleaseLabel = "释放加载更多";
	private String mRefreshingLabel = "正在加载...";
	private OnRefreshListener mPullDownListener;
	private OnRefreshListener mPullUpListener;
	private boolean mPullToRefreshEnabled = true;
	/**
	 * True from a triggering release until onRefreshComplete; while it is true both touch methods
	 * return false.
	 */
	private boolean mRefreshing = false;
	/**
	 * Stays MODE_NONE until a drag passes the touch slop in a direction that has a listener and
	 * whose content is ready.
	 */
	private int mMode = MODE_NONE;
	/**
	 * Y position of ACTION_DOWN, recorded by whichever of the two touch methods sees the down
	 * event.
	 */
	private float mInitY;
	private int mTouchSlop;
	private int mReleaseDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mReleaseDistance = (int) (RELEASE_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
		mHeaderView = createLabel(context);
		mFooterView = createLabel(context);
		// This runs inside the base constructor, before subclass field initialisers, so
		// implementations must not depend on their own fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the child all the space the visible labels leave.
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		// These padding values are raw pixels, not dp.
		label.setPadding(0, 24, 0, 24);
		label.setVisibility(View.GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 内容已在底部，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/** 上拉（加载更多）的监听 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		mPullUpListener = listener;
	}

	/** 下拉（刷新）的监听 */
	public void setOnPullDownRefreshListener(OnRefreshListener listener) {
		mPullDownListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
	}

	public void setPullDownLabel(String label) {
		mPullDownLabel = label;
	}

	public void setPullDownReleaseLabel(String label) {
		mPullDownReleaseLabel = label;
	}

	public void setPullUpLabel(String label) {
		mPullUpLabel = label;
	}

	public void setPullUpReleaseLabel(String label) {
		mPullUpReleaseLabel = label;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * 加载结束：收起提示，允许再次拉动
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mMode = MODE_NONE;
		mHeaderView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, or when disabled, the child receives every event unchanged.
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mInitY = ev.getY();
			mMode = MODE_NONE;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			checkMode(ev);
		}
		// Returning true once a mode is set takes the rest of the gesture from the child, which
		// gets ACTION_CANCEL; later events go to onTouchEvent.
		return mMode != MODE_NONE;
	}

	/**
	 * 移动超过 touch slop 时，按方向和内容位置决定是下拉还是上拉
	 */
	private void checkMode(MotionEvent ev) {
		// Example: with a 16 px slop, a drag from y=100 to y=120 gives dy=20, so pull-down is
		// chosen if a down listener exists and the content is at the top. This method only sets a
		// mode and never clears one.
		float dy = ev.getY() - mInitY;
		if (dy > mTouchSlop && mPullDownListener != null && isReadyForPullDown()) {
			mMode = MODE_PULL_DOWN;
		} else if (dy < -mTouchSlop && mPullUpListener != null && isReadyForPullUp()) {
			mMode = MODE_PULL_UP;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPullToRefreshEnabled || mRefreshing) {
			return false;
		}
		// Reached when no child consumed the down event; returning true keeps the following events
		// coming here.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mInitY = event.getY();
			mMode = MODE_NONE;
			return true;
		}
		if (mMode == MODE_NONE && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			checkMode(event);
		}
		if (mMode == MODE_NONE) {
			return true;
		}
		// Distance is measured from the down position in either direction; with a 120 px
		// threshold, a 130 px drag counts as a release.
		boolean release = Math.abs(event.getY() - mInitY) >= mReleaseDistance;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_PULL_DOWN) {
				showLabel(mHeaderView, release ? mPullDownReleaseLabel : mPullDownLabel);
			} else {
				showLabel(mFooterView, release ? mPullUpReleaseLabel : mPullUpLabel);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (release) {
				setRefreshing(mMode);
			} else {
				// A release short of the threshold only hides the label and resets the mode,
				// without calling a listener.
				onRefreshComplete();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The listener is non-null as long as it was not cleared mid-gesture, because checkMode only
	 * picks a mode whose listener was set.
	 */
	private void setRefreshing(int mode) {
		mRefreshing = true;
		if (mode == MODE_PULL_DOWN) {
			showLabel(mHeaderView, mRefreshingLabel);
			mPullDownListener.onRefresh();
		} else {
			showLabel(mFooterView, mRefreshingLabel);
			mPullUpListener.onRefresh();
		}
	}

	private static void showLabel(TextView label, String text) {
		label.setText(text);
		label.setVisibility(View.VISIBLE);
	}
}
