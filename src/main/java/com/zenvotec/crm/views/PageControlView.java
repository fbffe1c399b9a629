/*
 * A vertical layout holding a FrameLayout that stacks all page views over each other, with a row
 * of dot labels below. setCurrentPage leaves only one page VISIBLE, rebuilds the dots and tells
 * the listener, and a GestureDetector turns horizontal flings into moves to the next or previous
 * page. Touches are fed to the detector in onInterceptTouchEvent without being taken, so pages
 * keep their own clicks while a fling across them still turns the page.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页视图：一次显示一页，左右滑动翻页，下方以圆点标出当前页；翻到一页时回调 refreshView
 */
public class PageControlView extends LinearLayout {
	private FrameLayout mPageLayout;
	private LinearLayout mDotLayout;
	private List<View> mPages = new ArrayList<View>();
	private int mCurrent = 0;
	private OnRefreshListener mOnRefreshListener;
	private GestureDetector mGestureDetector;

	public interface OnRefreshListener {
		void refreshView(View childView);
	}

	public PageControlView(Context context) {
		this(context, null);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPageLayout = new FrameLayout(context);
		// Height 0 with weight 1 gives the pages all the height the dot row leaves.
		addView(mPageLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mDotLayout = new LinearLayout(context);
		mDotLayout.setGravity(Gravity.CENTER);
		addView(mDotLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings more vertical than horizontal, or without a start event, are ignored so
				// vertical scrolling inside a page does not turn it.
				if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				// Negative velocityX is a leftward swipe and goes to the next page; setCurrentPage
				// drops out-of-range results, so on page 0 a rightward fling asks for -1 and
				// nothing happens.
				setCurrentPage(velocityX < 0 ? mCurrent + 1 : mCurrent - 1);
				return true;
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPageViews(List<View> pages) {
		// Kept by reference; the position resets so the first page shows.
		mPages = pages;
		mPageLayout.removeAllViews();
		for (View page : pages) {
			mPageLayout.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mCurrent = 0;
		setCurrentPage(0);
	}

	public int getCurrentPage() {
		return mCurrent;
	}

	/**
	 * 超出范围的页号不翻页
	 */
	public void setCurrentPage(int page) {
		// With an empty list every page number is out of range, so nothing changes and the
		// listener is not called.
		if (page < 0 || page >= mPages.size()) {
			return;
		}
		mCurrent = page;
		// Dots are rebuilt on each change, one per page, the current one in the highlight colour.
		mDotLayout.removeAllViews();
		for (int i = 0; i < mPages.size(); i++) {
			mPages.get(i).setVisibility(i == page ? View.VISIBLE : View.GONE);
			TextView dot = new TextView(getContext());
			dot.setText("●");
			dot.setPadding(6, 4, 6, 4);
			dot.setTextColor(i == page ? 0xff3a8ee6 : 0xffbbbbbb);
			mDotLayout.addView(dot);
		}
		if (mOnRefreshListener != null) {
			// Also runs for page 0 set by setPageViews, so the listener sees every page as it is
			// shown.
			mOnRefreshListener.refreshView(mPages.get(page));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		// False means children always keep the gesture.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of a gesture coming here, so the detector sees the whole
		// fling.
		return true;
	}
}
