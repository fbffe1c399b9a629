/*
 * Tests the list widgets the query screens use, driving them with synthetic touches and
 * scroll-state calls. layout gives the view a fixed 480×800 frame so that touch coordinates land
 * on it. drag sends down, two moves and up. PullToRefreshListView must refresh only on a long
 * enough pull and only once until onRefreshComplete, and a pull up must load more.
 * AutoLoadPull2RefreshListView must request one page at a time until setmIsLastPage. YXTableView
 * must report section and row for a tapped cell and rebuild one section on refreshListView.
 */
package com.zenvotec.crm.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The paged lists (pull to refresh, auto load) and the grouped table the query screens are built on. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	private final int[] mCalls = new int[2];

	/**
	 * Without a measure and layout the list has no size or children, and the touch events would
	 * not hit its rows.
	 */
	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/**
	 * All events share one timestamp; the middle move at the halfway point gives the gesture an
	 * intermediate step, so 100→500 moves through 300.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() {
		PullToRefreshListView list = new PullToRefreshListView(mActivity);
		list.getRefreshableView().setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1,
				new String[] { "门店1", "门店2" }));
		list.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				mCalls[0]++;
			}
		});
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				mCalls[1]++;
			}
		});
		layout(list);
		// A 30 px pull is too short to trigger pull-down refresh.
		drag(list, 100, 130);
		assertEquals("a short pull does nothing", 0, mCalls[0]);
		drag(list, 100, 500);
		// The repeated long pull lands while the first refresh is still open, so only one refresh
		// is counted.
		drag(list, 100, 500);
		assertEquals("no second refresh before onRefreshComplete", 1, mCalls[0]);
		list.onRefreshComplete();
		// Dragging from 500 up to 100 is a pull up, which must call the setOnRefreshListener
		// listener (mCalls[1]) rather than the pull-down one.
		drag(list, 500, 100);
		assertEquals(1, mCalls[1]);
		list.onRefreshComplete();
		// With pull to refresh disabled, a long pull down must add no refresh.
		list.setPullToRefreshEnabled(false);
		drag(list, 100, 500);
		assertEquals(1, mCalls[0]);
	}

	@Test
	public void autoLoadAsksForTheNextPageUntilTheLastOne() {
		AutoLoadPull2RefreshListView list = new AutoLoadPull2RefreshListView(mActivity);
		list.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1,
				new String[] { "门店1", "门店2" }));
		list.setOnLoadListener(new AutoLoadPull2RefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				mCalls[0]++;
			}
		});
		layout(list);
		// With both items on screen, an idle scroll state asks for the next page; the second idle
		// arrives while that page is still loading and is ignored.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("one request while a page is loading", 1, mCalls[0]);
		list.onLoadMoreComplete();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, mCalls[0]);
		// Once the last page is flagged, finishing a load and going idle again must not request
		// another page.
		list.setmIsLastPage(true);
		list.onLoadMoreComplete();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, mCalls[0]);
	}

	@Test
	public void tableRowsReportTheirIndexPathAndSectionsRefresh() {
		final String[][] rows = { { "开始日期", "结束日期" }, { "门店" } };
		final YXIndexPath[] selected = new YXIndexPath[1];
		YXTableView table = new YXTableView(mActivity);
		class Table implements YXTableViewDataSource, YXTableViewDelegate {
			public int numberOfSectionsInTableView() {
				return rows.length;
			}

			public int numberOfRowInSection(int section) {
				return rows[section].length;
			}

			public View cellForRowAtIndexPath(YXIndexPath path) {
				TextView cell = new TextView(mActivity);
				cell.setText(rows[path.getSection()][path.getRow()]);
				return cell;
			}

			public void didSelectRowAtIndexPath(YXIndexPath path) {
				selected[0] = path;
			}

			public View viewForHeaderInSection(int section) {
				return null;
			}

			public View viewForFooterInSection(int section) {
				return null;
			}
		}
		Table source = new Table();
		table.setDataSource(source);
		table.setDelegate(source);
		// Child 0 of the table holds the sections, and each section is a ViewGroup of rows with
		// separator lines in between.
		ViewGroup sections = (ViewGroup) table.getChildAt(0);
		ViewGroup first = (ViewGroup) sections.getChildAt(0);
		// rows are separated by a line: row 1 of section 0 is child 2
		first.getChildAt(2).performClick();
		assertEquals(0, selected[0].getSection());
		assertEquals(1, selected[0].getRow());
		rows[0][1] = "2024-01-31";
		// refreshListView(0) rebuilds section 0 inside the same container, so `first` still holds
		// it and child 2 shows the changed row.
		table.refreshListView(0);
		assertEquals("2024-01-31", ((TextView) first.getChildAt(2)).getText().toString());
	}
}
