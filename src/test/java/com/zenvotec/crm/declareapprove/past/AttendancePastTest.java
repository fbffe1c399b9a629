/*
 * Checks the past-attendance list and its detail screen, and that pages loaded before a screen
 * rebuild are kept. Both tests log in, start AttendancePastListActivity and wait until the adapter
 * count minus header and footer views reaches the expected number of data rows; rows computes the
 * same count. pullUp scrolls to the last row and sends a synthetic upward drag so the list asks
 * for its next page. The second test first adds 56 copies of a seeded report, so the list needs
 * two pages.
 */
package com.zenvotec.crm.declareapprove.past;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceHandlers;
import server.Store;

/** The group's past (checked) attendance, newest check first, and a record's detail. */
public class AttendancePastTest extends CrmTestCase {

	private static String cell(View row, int id) {
		// Throws ClassCastException if the view with this id is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pastAttendanceAndDetail() {
		loginToMain();
		AttendancePastListActivity past = start(new Intent(RuntimeEnvironment.getApplication(), AttendancePastListActivity.class));
		ListView list = ((PullToRefreshListView) past.findViewById(R.id.listview_result)).getRefreshableView();
		// Four checked reports are expected, newest check first.
		waitFor("the checked reports", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);

		assertEquals("no empty band above the list", 0, past.findViewById(R.id.sv_view).getHeight());
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("张三", cell(first, R.id.text_two_line_item_1));
		assertEquals("外出", cell(first, R.id.text_two_line_item_2));
		assertEquals("已审核", cell(first, R.id.text_two_line_item_7));
		View leave = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("病假", cell(leave, R.id.text_two_line_item_2));
		View rejected = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		assertEquals("已驳回", cell(rejected, R.id.text_two_line_item_7));
		// A rejected record shows its state in the red of the app's colour resources.
		assertEquals(past.getResources().getColor(R.color.red), ((TextView) rejected.findViewById(R.id.text_two_line_item_7)).getCurrentTextColor());

		// The literal position 1 is the first data row only while the list has exactly one header
		// view; the detail below shows that row's values.
		list.performItemClick(null, 1, 1);
		AttendanceDetailActivity detail = next(past);
		assertEquals("张三", cell(detail.cellForRowAtIndexPath(new YXIndexPath(0, 0)), R.id.text_2));
		assertEquals("外出", cell(detail.cellForRowAtIndexPath(new YXIndexPath(1, 2)), R.id.text_2));
		assertEquals("外地市场调研", cell(detail.cellForRowAtIndexPath(new YXIndexPath(1, 3)), R.id.text_2));
	}

	private static int rows(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void loadedPagesStayWhenTheScreenIsRecreated() {
		loginToMain();
		for (int i = 0; i < 56; i++) {
			// Each pass clones the first seeded row afresh, giving 56 equal reports.
			JSONObject report = Store.table(AttendanceHandlers.REPORTS).getJSONObject(0).clone();
			// The copied id is dropped so no copy repeats the original's id.
			report.remove("id");
			Store.insert(AttendanceHandlers.REPORTS, report);
		}
		ActivityController<AttendancePastListActivity> controller = Robolectric.buildActivity(AttendancePastListActivity.class).setup();
		final PullToRefreshListView pull = (PullToRefreshListView) controller.get().findViewById(R.id.listview_result);
		// 60 rows in all arrive as a first page of 50 and, after the pull, 10 more.
		waitFor("the first page", () -> rows(pull) == 50);
		pullUp(pull);
		waitFor("the second page", () -> rows(pull) == 60);

		// Recreating destroys the activity and builds a new one, so the list view must be looked
		// up again on the new instance.
		controller.recreate();
		final PullToRefreshListView again = (PullToRefreshListView) controller.get().findViewById(R.id.listview_result);
		waitFor("both pages after rotation", () -> rows(again) == 60);
		pullUp(again);
		// A further pull finds nothing left and shows this toast, which also shows the rebuilt
		// screen kept its page count.
		assertEquals("所有数据已下发", ShadowToast.getTextOfLatestToast());
	}

	/** Scrolled to the last row, a pull up loads the next page. */
	private static void pullUp(PullToRefreshListView pull) {
		// Selecting the last row puts the list at its end, where an upward drag means load more.
		pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y coordinate: pressing at 400 and moving to 100 drags the
		// finger 300 pixels upward.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 250 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } }) {
			// All events share the start time t and x = 100, with no meta state.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}
}
