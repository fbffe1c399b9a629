/*
 * Opens the past-attendance list after login and waits for the four checked reports. It checks the
 * first rows' texts and the red colour of a rejected record. It then opens a record's detail. Row
 * positions in the adapter are offset by the pull-to-refresh header count, and item clicks pass
 * raw positions.
 */
package com.zenvotec.crm.declareapprove.past;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The group's past (checked) attendance, newest check first, and a record's detail. */
public class AttendancePastTest extends CrmTestCase {

	private static String cell(View row, int id) {
		// Reads the text of one TextView inside a list row or table cell.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pastAttendanceAndDetail() {
		loginToMain();
		AttendancePastListActivity past = start(new Intent(RuntimeEnvironment.getApplication(), AttendancePastListActivity.class));
		ListView list = ((PullToRefreshListView) past.findViewById(R.id.listview_result)).getRefreshableView();
		// The adapter count includes header and footer views, so they are subtracted before
		// comparing with the four records.
		waitFor("the checked reports", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);

		// A zero height for sv_view means no band is shown above the list.
		assertEquals("no empty band above the list", 0, past.findViewById(R.id.sv_view).getHeight());
		// Adapter position getHeaderViewsCount() is the first record, the newest check.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("张三", cell(first, R.id.text_two_line_item_1));
		assertEquals("外出", cell(first, R.id.text_two_line_item_2));
		assertEquals("已审核", cell(first, R.id.text_two_line_item_7));
		View leave = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("病假", cell(leave, R.id.text_two_line_item_2));
		View rejected = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		assertEquals("已驳回", cell(rejected, R.id.text_two_line_item_7));
		// A rejected record's state text is drawn in R.color.red.
		assertEquals(past.getResources().getColor(R.color.red), ((TextView) rejected.findViewById(R.id.text_two_line_item_7)).getCurrentTextColor());

		// Position 1 is passed raw. The detail expected below matches the first record checked
		// above, so position 1 is that record once the header is counted.
		list.performItemClick(null, 1, 1);
		AttendanceDetailActivity detail = next(past);
		assertEquals("张三", cell(detail.cellForRowAtIndexPath(new YXIndexPath(0, 0)), R.id.text_2));
		// The detail is sectioned: the name is in section 0, while the reason and remark are rows
		// 2 and 3 of section 1.
		assertEquals("外出", cell(detail.cellForRowAtIndexPath(new YXIndexPath(1, 2)), R.id.text_2));
		assertEquals("外地市场调研", cell(detail.cellForRowAtIndexPath(new YXIndexPath(1, 3)), R.id.text_2));
	}
}
