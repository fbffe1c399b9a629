/*
 * Checks the main screen that login opens. loginToMain logs in and returns the screen that opened,
 * and tiles gives its grid of menu tiles. Tiles are read by building each one through the grid
 * adapter's getView, so the tests never depend on the grid having been laid out. A tab click posts
 * its work to the main looper, so the looper is idled before the grid is read again. The exit test
 * drains the application shadow's queues of started activities and stopped services to see
 * everything the confirm button set off.
 */
package com.zenvotec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.tools.ToolsActivity;
import com.zenvotec.framework.preferences.PrefsSys;

import org.junit.Test;

/** The main menu built from the rights login returned, in the interface style login chose. */
public class MainMenuTest extends CrmTestCase {

	@Test
	public void tilesComeFromTheUsersRights() {
		MainTabActivity main = loginToMain();
		GridView grid = tiles(main);
		// With the default login there must be 24 tiles, one per menu right. Item 0 is inflated
		// fresh because no convertView is passed, and it must carry the 考勤打卡 label.
		assertEquals(24, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("考勤打卡", ((TextView) first.findViewById(R.id.text_name)).getText().toString());
	}

	@Test
	public void menuGroupsGiveTabs() {
		// Logging in with these credentials must still give MainTabActivity, the screen used when
		// the menu has groups; the style-two test without groups gets MainNewStyleActivity
		// instead.
		MainTabActivity main = loginToMain("lisi", "654321");
		assertEquals(MainTabActivity.class, main.getClass());
		// the first tab shows the 考勤 group only; the second also shows rights without a group
		assertEquals(2, tiles(main).getAdapter().getCount());
		((android.view.ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
		// The tab switch reaches the grid only through posted work, so without this idle the count
		// could still be the first tab's 2.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, tiles(main).getAdapter().getCount());
		// back on the first tab, its tiles still open their screens
		((android.view.ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After switching tabs twice, opening the M_SYSB tile must still start
		// AffairDeclareGroupActivity, so the first tab's click targets survive the switch.
		assertTrue(openTile(main, "M_SYSB") instanceof com.zenvotec.crm.declareaffair.AffairDeclareGroupActivity);
	}

	@Test
	public void styleTwoWithoutGroupsGivesNewStyle() {
		assertEquals(MainNewStyleActivity.class, loginToMain("wangwu", "111111").getClass());
	}

	@Test
	public void noticeBadgeShowsUnreadCount() {
		MainTabActivity main = loginToMain();
		// The unread count is stored after the main screen is built. Each tile view below is built
		// now by the adapter, so the badge shows the value stored at build time.
		PrefsSys.setUnreadNoticeNum(3);
		GridView grid = tiles(main);
		// Tiles are searched by label, not by position, because where the notice tile lands
		// depends on the order of the rights.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if ("信息公告".equals(((TextView) item.findViewById(R.id.text_name)).getText().toString())) {
				TextView badge = (TextView) item.findViewById(R.id.text_msg_icon);
				assertEquals(View.VISIBLE, badge.getVisibility());
				assertEquals("3", badge.getText().toString());
				return;
			}
		}
		// Reached only when no tile carries the 信息公告 label.
		throw new AssertionError("no notice tile");
	}

	@Test
	public void backAsksThenExitStopsServicesAndRestartsTheLauncher() {
		MainTabActivity main = loginToMain();
		// Back does not leave at once but opens a confirm dialog; pressDialog then taps its
		// confirm button.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		pressDialog(R.id.button_dialog_confirm);
		org.robolectric.shadows.ShadowApplication app = shadowOf(CrmApplication.getApp());
		// getNextStartedActivity takes the intent off the shadow's queue, so the first start after
		// the confirm must be the launcher StartActivity.
		android.content.Intent restart = app.getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(false, PrefsSys.getIsWebLogin());
		assertTrue(CrmApplication.getApp().isCrmStop());
		java.util.Set<String> stopped = new java.util.HashSet<String>();
		// Each call removes one stop intent, so looping until null collects every stopped service
		// regardless of order.
		for (android.content.Intent i; (i = app.getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.contains(com.zenvotec.crm.link.LinkService.class.getName()));
		assertTrue(stopped.contains(com.zenvotec.crm.worklog.WorklogService.class.getName()));
	}

	@Test
	public void moreOpensTools() {
		MainTabActivity main = loginToMain();
		View title = main.findViewById(R.id.view_commontitle);
		((com.zenvotec.crm.views.CommonTitleView) title).getRightButton().performClick();
		// The title bar's right button is the "more" entry, and the activity it starts must be
		// ToolsActivity.
		assertTrue(next(main) instanceof ToolsActivity);
	}
}
