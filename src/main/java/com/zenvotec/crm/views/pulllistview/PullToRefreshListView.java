/*
 * Supplies a ListView as the refreshable child of PullToRefreshBase and decides readiness by
 * whether the first or last row is fully in view.
 */
package com.zenvotec.crm.views.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的列表；列表本身由 getRefreshableView 取得
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		// 刷新头占列表第0行，点击的position因此从1开始
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = mRefreshableView;
		// Zero rows, for example before an adapter is set, counts as ready in both directions.
		if (list.getCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		// getChildAt(0) is the first visible row; its top at or below the top padding means
		// nothing is scrolled off above.
		return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = mRefreshableView;
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		// The last child is the last visible row. For example, with height 800, bottom padding 0
		// and that row's bottom at 790, the end of the list is fully shown.
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
