/*
 * Tests the visit log tab opened from the M_BFRZ tile. In its local activity manager, "test1" is
 * the add form and "test2" is the list of logs. Saving today's log uploads it and lists it, and
 * the test checks the server store by userId 101. A log for an earlier day, written straight to
 * VistLogDb, opens from the list into the add form with its fields disabled.
 */
package com.zenvotec.crm.visit.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.db.RunRecordDatabase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The visit log — today's log written, uploaded and listed; earlier logs are read only. */
public class VisitLogTest extends CrmTestCase {

	/** The logs are kept in the run-record database, which outlives a test. */
	@Before
	public void clearLogs() {
		// Deletes every row of the visit log table; the null where clause matches all rows.
		RunRecordDatabase.getInstance().openSQLiteDatabase().delete(VistLogDb.TABLE_VIST_LOG, null, null);
	}

	/**
	 * Logs in, opens the tile and idles one simulated second so the child tabs finish loading.
	 */
	private VistLogTabActivity open() {
		MainTabActivity main = loginToMain();
		VistLogTabActivity tab = openTile(main, "M_BFRZ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return tab;
	}

	@Test
	public void logIsUploadedAndListed() {
		VistLogTabActivity tab = open();
		AddVisitLogActivity add = (AddVisitLogActivity) tab.getLocalActivityManager().getActivity("test1");
		((EditText) add.findViewById(R.id.highlight_edit)).setText("新品上架");
		((EditText) add.findViewById(R.id.problem_edit)).setText("端架缺货");
		add.findViewById(R.id.save_btn).performClick();
		// The save uploads asynchronously, so this polls until the success toast appears.
		waitFor("the uploaded log", new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, Store.find("visitlogs", "userId", 101).size());
		// The uploaded log carries today's date as given by GpsUtils.getDate.
		assertEquals(GpsUtils.getDate(), Store.find("visitlogs", "userId", 101).getJSONObject(0).getString("date"));
		assertEquals("端架缺货", Store.find("visitlogs", "userId", 101).getJSONObject(0).getString("problem"));
		// After the upload, the list tab holds the one log and the tab host has switched to page
		// 1.
		ListView list = (ListView) tab.getLocalActivityManager().getActivity("test2").findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, tab.getSelectedPage());
	}

	@Test
	public void emptyLogIsRefused() {
		VistLogTabActivity tab = open();
		// Saving with both fields empty only toasts; nothing reaches the visitlogs table.
		tab.getLocalActivityManager().getActivity("test1").findViewById(R.id.save_btn).performClick();
		assertEquals("请填写拜访日志", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Store.table("visitlogs").size());
	}

	@Test
	public void earlierLogOpensReadOnly() {
		VistLogTabActivity tab = open();
		VistLogInfo old = new VistLogInfo();
		old.setUserId(PrefsSys.getUserId());
		// Dated one day before today via getNextDateString with offset -1, with a commit time of
		// 18:00 on that day.
		old.setDate(GpsUtils.getNextDateString(GpsUtils.getDate(), -1));
		old.setCommitTime(old.getDate() + " 18:00:00");
		old.setHighlight("昨天的亮点");
		VistLogDb.getInstance().saveData(old);
		VistLogDetailActivity list = (VistLogDetailActivity) tab.getLocalActivityManager().getActivity("test2");
		// The log was saved directly to the database, so the list must re-read it before it can be
		// clicked.
		list.refresh();
		ListView view = (ListView) list.findViewById(R.id.listview);
		// Clicks position 0 with no view, then idles so the resulting tab switch and form fill
		// run.
		view.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AddVisitLogActivity add = (AddVisitLogActivity) tab.getLocalActivityManager().getActivity("test1");
		// The click switched back to page 0 and filled the add form with yesterday's highlight,
		// which is disabled because the log is from an earlier day.
		assertEquals(0, tab.getSelectedPage());
		assertEquals("昨天的亮点", ((EditText) add.findViewById(R.id.highlight_edit)).getText().toString());
		assertFalse(add.findViewById(R.id.highlight_edit).isEnabled());
	}
}
