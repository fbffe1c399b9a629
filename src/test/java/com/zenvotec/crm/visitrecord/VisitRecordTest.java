/*
 * Tests the visit record query opened from the M_BFJL tile. Two date rows are set through the date
 * picker, and the query then opens the result list, which loads records asynchronously. The first
 * record is cancelled: clicking it is refused with a toast, while the next record opens
 * VisitStepActivity read only.
 */
package com.zenvotec.crm.visitrecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.VisitStepActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Visit records of the user between two dates, newest first, opened read only; a cancelled one is refused. */
public class VisitRecordTest extends CrmTestCase {

	/**
	 * Selects row `row` of section 0 to open the picker. The month is passed minus one because
	 * DatePicker months start at 0, so May (5) is set as 4. The choice is then confirmed and the
	 * looper idled.
	 */
	private static void pickDate(VisitRecordQryActivity query, int row, int year, int month, int day) {
		query.didSelectRowAtIndexPath(new YXIndexPath(0, row));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recordsBetweenTwoDates() {
		MainTabActivity main = loginToMain();
		VisitRecordQryActivity query = openTile(main, "M_BFJL");
		// Rows 2 and 3 take the start and end dates, 2024-05-20 and 2024-05-21.
		pickDate(query, 2, 2024, 5, 20);
		pickDate(query, 3, 2024, 5, 21);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		query.findViewById(R.id.button_inside_2).performClick();
		final VisitRecordInstantListActivity records = next(query);
		final ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview_result)).getRefreshableView();
		waitFor("the visit records", new Callable<Boolean>() {
			public Boolean call() {
				// Counts only data rows: the adapter count minus the headers and footers of the
				// pull-to-refresh list, which must come to three records.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3;
			}
		});
		// The first data row sits at index getHeaderViewsCount in the wrapping adapter; it is the
		// cancelled record, with its cancel mark visible.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("门店名称: 便利蜂海滨店", ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.image_isCanceled).getVisibility());

		// Position 1 is the cancelled record and only toasts; position 2 starts VisitStepActivity
		// for related visit 7002 with bDisabled true.
		list.performItemClick(null, 1, 1);
		assertEquals("此记录已作废，请查看其他记录", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 2, 2);
		Intent visit = shadowOf(records).getNextStartedActivity();
		assertEquals(VisitStepActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals(7002, visit.getIntExtra("RelatedVisitId", 0));
		assertEquals(true, visit.getBooleanExtra("bDisabled", false));
	}
}
