/*
 * Exercises affair declaration through the two-page group activity. The child "test1" is the
 * declaration form and the child "test2" is the declared list. open wires the form to its parent
 * and waits for the user's two seeded affairs. declare fills the dates through the date dialogs,
 * picks a reason and a remark, and submits. The tests check the stored report, the approvers'
 * waiting count, the detail screen, and two refusals: one from the phone and one from the server.
 */
package com.zenvotec.crm.declareaffair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.declareapprove.ApproveProtocol;
import com.zenvotec.crm.declareapprove.DnGroupAttendanceReportNumQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXIndexPath;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceHandlers;
import server.Store;

/** Affair declaration from the main menu, the list of declared affairs and an affair's detail. */
public class AffairDeclareTest extends CrmTestCase {
	private AffairDeclareGroupActivity mGroup;
	private AffairActivity mForm;
	private ListView mList;

	/** Opens the affair tile; the declared list (the user's seeded affairs) shows first. */
	private void open() {
		mGroup = openTile(loginToMain(), "M_SYSB");
		// The form and the list are child activities of the group and are fetched by their manager
		// ids, not started separately.
		mForm = (AffairActivity) mGroup.getLocalActivityManager().getActivity("test1");
		// as LocalActivityManager does on a device (Robolectric leaves a child's parent unset)
		shadowOf(mForm).setParent(mGroup);
		mList = (ListView) mGroup.getLocalActivityManager().getActivity("test2").findViewById(R.id.listview);
		// The two seeded affairs must be loaded before the row layout check, because it reads the
		// first child row.
		waitFor("the declared affairs", () -> mList.getAdapter().getCount() == 2);
		View row = mList.getChildAt(0);
		// The third text's left edge must lie in the right half of the row, for example past 240
		// on a row 480 wide.
		assertTrue("the right-hand text beside the left one", row.findViewById(R.id.text_one_line_item_3).getLeft() > row.getWidth() / 2);
	}

	/** Picks a date in the date dialog that the date field opens. */
	private void pickDate(int viewId, int year, int month, int day) {
		mForm.findViewById(viewId).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so June (6) is passed as 5.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handler write the picked date into the field before the next
		// step reads it.
		ShadowLooper.idleMainLooper();
	}

	private void declare(String begin, String end, int reasonIndex) {
		// a person's pause: YXOnClickListener drops a second click within 500 ms
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Dates come as "yyyy-MM-dd". For "2024-06-03", substring(0,4) gives 2024, substring(5,7)
		// gives 06, which parses to 6, and substring(8) gives 03, which parses to 3.
		pickDate(R.id.text_start_date, Integer.parseInt(begin.substring(0, 4)), Integer.parseInt(begin.substring(5, 7)),
				Integer.parseInt(begin.substring(8)));
		pickDate(R.id.text_end_date, Integer.parseInt(end.substring(0, 4)), Integer.parseInt(end.substring(5, 7)),
				Integer.parseInt(end.substring(8)));
		((Spinner) mForm.findViewById(R.id.spinner_reason)).setSelection(reasonIndex);
		((EditText) mForm.findViewById(R.id.edit_remark)).setText("拜访经销商");
		mForm.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void declareAffairAndSeeItsDetail() {
		open();
		// Switches the group to the form page before filling it. After the submit, the group shows
		// page 1, the list, as the assertion below expects.
		mGroup.comeToPage0();
		declare("2024-06-03", "2024-06-04", 1);
		waitFor("the new affair in the list", () -> mList.getAdapter().getCount() == 3);
		assertEquals(1, mGroup.getSelectedPage());
		JSONObject row = Store.find(AttendanceHandlers.REPORTS, "beginTime", "2024-06-03").getJSONObject(0);
		assertEquals(101, row.getIntValue("userId"));
		// Spinner position 1 is stored as reason code 2, and a new report starts in state 1.
		assertEquals(2, row.getIntValue("reason"));
		assertEquals(1, row.getIntValue("state"));
		// the approvers' poll (LinkService) counts it with the group's other waiting report
		DnGroupAttendanceReportNumQueryProtocol[] waiting = new DnGroupAttendanceReportNumQueryProtocol[1];
		ApproveProtocol.getInstance().startQueryApproveNum((ack, obj) -> waiting[0] = (DnGroupAttendanceReportNumQueryProtocol) obj);
		waitFor("the waiting count", () -> waiting[0] != null);
		// The group's waiting count is 2: this new report plus one seeded report. The latest
		// creation time must equal the new report's upTime.
		assertEquals(2, waiting[0].getAmount());
		assertEquals(row.getString("upTime"), waiting[0].getLatestCreateTime());

		// Row 0 of the list is the newly declared affair, so its detail shows the dates and remark
		// entered above.
		mList.performItemClick(null, 0, 0);
		AffairDetailActivity detail = next(mGroup.getLocalActivityManager().getActivity("test2"));
		// Detail rows are read by section 0 and row index: row 0 is the begin date, row 3 the
		// reason text and row 4 the remark.
		assertEquals("2024-06-03", text(detail, 0));
		assertEquals("外出", text(detail, 3));
		assertEquals("拜访经销商", text(detail, 4));
	}

	/** An end date before the start is refused on the phone; an affair overlapping a declared one by the server. */
	@Test
	public void wrongDatesAreRefused() {
		open();
		int reports = Store.table(AttendanceHandlers.REPORTS).size();
		// The end date is one day before the start, so the phone shows a toast and the server is
		// never called.
		declare("2024-06-05", "2024-06-04", 0);
		assertEquals(mForm.getString(R.string.declare_please_input_date_err_interval), ShadowToast.getTextOfLatestToast());
		// This range overlaps one of the user's seeded affairs, so only the server can refuse it.
		// The toast arrives asynchronously, hence the wait.
		declare("2024-05-14", "2024-05-15", 0);
		waitFor("the refusal", () -> mForm.getString(R.string.declareaffair_affairactivity_affair_time_overlap)
				.equals(ShadowToast.getTextOfLatestToast()));
		// Neither attempt may add a row to the server's report table or to the list.
		assertEquals(reports, Store.table(AttendanceHandlers.REPORTS).size());
		assertEquals(2, mList.getAdapter().getCount());
	}

	private static String text(AffairDetailActivity detail, int row) {
		return ((TextView) detail.cellForRowAtIndexPath(new YXIndexPath(0, row)).findViewById(R.id.text_2)).getText().toString();
	}
}
