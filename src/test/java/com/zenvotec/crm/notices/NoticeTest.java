/*
 * Opens the M_XXGG notice screen from the main menu and checks it against both sides of the data.
 * One side is the fake server's notices and noticereads tables; the other is the local NoticeDB
 * and the unread count in PrefsSys. openNotices waits until the list adapter has rows and the
 * unread count is not negative. The second case changes local and server state between two
 * openings to see how a reload merges them.
 */
package com.zenvotec.crm.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.List;

import org.junit.Test;

import server.Store;

/** The notices of the user's group from the main menu, reading one and its annex. */
public class NoticeTest extends CrmTestCase {

	static NoticeActivity openNotices(MainTabActivity main) {
		final NoticeActivity notices = openTile(main, "M_XXGG");
		// Waiting on the adapter rather than on the database ensures the screen itself has bound
		// the loaded notices.
		waitFor("the notice list", () -> PrefsSys.getUnreadNoticeNum() >= 0 && ((ListView) notices.findViewById(R.id.listview)).getAdapter().getCount() > 0);
		return notices;
	}

	@Test
	public void readANoticeAndItsAnnex() {
		NoticeActivity notices = openNotices(loginToMain());
		List<DnNoticeQueryProtocol> list = NoticeDB.getInstance().loadData();
		// notice 3 is for another group; notice 1 was read before
		assertEquals(2, list.size());
		assertEquals("业务培训安排", list.get(0).getTitle());
		assertEquals(0, list.get(0).getReadState());
		assertEquals(1, list.get(1).getReadState());
		// Of the two listed notices only the first is unread, hence 1.
		assertEquals(1, PrefsSys.getUnreadNoticeNum());
		assertEquals("no empty-list face over the loaded list", View.GONE, notices.findViewById(R.id.linearlayout_smile).getVisibility());

		ListView lv = (ListView) notices.findViewById(R.id.listview);
		lv.performItemClick(null, 0, 0);
		NoticeDetailActivity detail = next(notices);
		assertEquals("本周五下午在公司会议室进行新品培训，详见附件。", ((TextView) detail.findViewById(R.id.text_notice)).getText().toString());
		// Opening the detail reports the reading to the server, and the unread count falls from 1
		// to 0.
		waitFor("the reading stored by the server", () -> Store.find("noticereads", "noticeId", 2).size() == 1);
		assertEquals(0, PrefsSys.getUnreadNoticeNum());
		assertEquals(1, NoticeDB.getInstance().loadData().get(0).getReadState());

		detail.findViewById(R.id.button_annex).performClick();
		NoticeAnnexDetailActivity annex = next(detail);
		// The annex text is shown in the annex screen's own text_notice view.
		assertTrue(((TextView) annex.findViewById(R.id.text_notice)).getText().toString().startsWith("培训时间：周五14:00\n"));
	}

	@Test
	public void theListFollowsTheServerAndKeepsLocalReading() {
		MainTabActivity main = loginToMain();
		openNotices(main).finish();
		// read here while the server has not heard of it, and notice 1 withdrawn on the server
		NoticeDB.getInstance().setRead(2);
		Store.delete("notices", n -> n.getIntValue("id") == 1);
		openNotices(main);
		// The reload drops notice 1 because the server no longer lists it.
		waitFor("notice 1 dropped", () -> NoticeDB.getInstance().loadData().size() == 1);
		assertEquals(2, NoticeDB.getInstance().loadData().get(0).getID());
		// The local read mark on notice 2 survives a reload from a server that holds no reading
		// for it.
		assertEquals(1, NoticeDB.getInstance().loadData().get(0).getReadState());
		assertEquals(0, PrefsSys.getUnreadNoticeNum());
	}
}
