/*
 * Tests the statistics tab opened from the M_BFTJ tile, where "terminal", "target" and "sale" are
 * its child activities. One test changes the day to 2024-05-20 and checks visits, route, photo
 * counts, channel groups and the visited-shop list. The other tests first send a visit log or a
 * phone order through their protocols, waiting for ack 1. They then check that the target or sales
 * table counts what was sent. Each step idles with pause so posted UI work runs before the next
 * click.
 */
package com.zenvotec.crm.visitstatistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.ordermanager.PhoneOrderProtocol;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.crm.visit.VisitedShopInfo;
import com.zenvotec.crm.visit.log.VistLogInfo;
import com.zenvotec.crm.visitrecord.UpVisitLogProtocol;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Visit statistics — a day's visits by channel with route and photos, the visited shops, the targets done. */
public class VisitStatisticsTest extends CrmTestCase {

	/**
	 * Idles the main looper one simulated second.
	 */
	private static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void daysVisitsByChannel() {
		MainTabActivity main = loginToMain();
		VisitStatisticsTabActivity tab = openTile(main, "M_BFTJ");
		// The terminal statistics load on open; a non-null route info in mForm marks that load as
		// done.
		final VisitStatisticsActivity stat = (VisitStatisticsActivity) tab.getLocalActivityManager().getActivity("terminal");
		waitFor("today's statistics", new Callable<Boolean>() {
			public Boolean call() {
				return stat.mForm.getRouteInfo() != null;
			}
		});
		pause();
		stat.findViewById(R.id.visittimeLayout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 4 is May because DatePicker months start at 0, giving 2024-05-20.
		picker.updateDate(2024, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pause();
		stat.findViewById(R.id.button).performClick();
		final TextView visited = (TextView) stat.findViewById(R.id.visitnumtxt);
		waitFor("the statistics of 2024-05-20", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(visited.getText().toString());
			}
		});
		assertEquals("中山路线", ((TextView) stat.findViewById(R.id.routenametxt)).getText().toString());
		assertEquals("1", ((TextView) stat.findViewById(R.id.light_photo_num)).getText().toString());
		assertEquals("1", ((TextView) stat.findViewById(R.id.problem_photo_num)).getText().toString());
		ExpandableListView channels = (ExpandableListView) stat.findViewById(R.id.expandablelistview);
		// That day's visits fall into a single channel group.
		assertEquals(1, channels.getExpandableListAdapter().getGroupCount());
		TextView group = (TextView) channels.getExpandableListAdapter().getGroupView(0, false, null, channels).findViewById(R.id.text);
		assertEquals("现代渠道:", group.getText().toString());

		pause();
		// Clicking the visit count opens the visited-shop list with both shops.
		stat.findViewById(R.id.visitnumlayout).performClick();
		VisitedShopActivity shops = next(stat);
		assertEquals(2, ((ListView) shops.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void targetsCountWhatWasUploaded() {
		MainTabActivity main = loginToMain();
		VistLogInfo log = new VistLogInfo();
		log.setCommitTime(GpsUtils.getDateTime());
		log.setHighlight("新品上架");
		final boolean[] sent = new boolean[1];
		// Sends the log through UpVisitLogProtocol; the informer sets the flag only when ack is 1.
		UpVisitLogProtocol.getInstance().startUpVisitLog(log, new Informer() {
			public void informer(int ack, AppType obj) {
				sent[0] = ack == 1;
			}
		});
		waitFor("the uploaded log", new Callable<Boolean>() {
			public Boolean call() {
				return sent[0];
			}
		});
		// The tab is opened only after the upload, so its query includes the log.
		VisitStatisticsTabActivity tab = openTile(main, "M_BFTJ");
		VisitPersonTargetStatQueryActivity targets = (VisitPersonTargetStatQueryActivity) tab.getLocalActivityManager().getActivity("target");
		pause();
		targets.findViewById(R.id.button).performClick();
		// Child 1 of the TableView is the ListView holding the data rows.
		final ListView rows = (ListView) ((TableView) targets.findViewById(R.id.table_persontarget)).getChildAt(1);
		waitFor("the targets", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 4;
			}
		});
		@SuppressWarnings("unchecked")
		List<String> logs = (List<String>) rows.getAdapter().getItem(2);
		assertEquals("拜访日志", logs.get(0));
		assertEquals("1", logs.get(1));
		assertEquals("22", logs.get(2));
		assertEquals("1", logs.get(3));
	}

	@Test
	public void salesSumTheOrders() throws Exception {
		MainTabActivity main = loginToMain();
		VisitedShopInfo order = new VisitedShopInfo();
		order.setShopId(1001);
		order.setOutTime(GpsUtils.getDateTime());
		// One detail line for commodity 1: 2 boxes and 3 small units at prices 45 and 3, with no
		// gifts.
		order.setDefined("{\"detail\":[{\"id\":1,\"bigNum\":2,\"smallNum\":3,\"bigPrice\":\"45\",\"smallPrice\":\"3\"}],"
				+ "\"gift\":[],\"otherGift\":[],\"remark\":\"\"}");
		final boolean[] sent = new boolean[1];
		// Sends the order through PhoneOrderProtocol; the flag is set only on ack 1.
		PhoneOrderProtocol.getInstance().startSendPhoneOrder(order, new Informer() {
			public void informer(int ack, AppType obj) {
				sent[0] = ack == 1;
			}
		});
		waitFor("the phone order", new Callable<Boolean>() {
			public Boolean call() {
				return sent[0];
			}
		});
		VisitStatisticsTabActivity tab = openTile(main, "M_BFTJ");
		VisitSalesStatQueryActivity sales = (VisitSalesStatQueryActivity) tab.getLocalActivityManager().getActivity("sale");
		pause();
		sales.findViewById(R.id.button).performClick();
		final ListView rows = (ListView) ((TableView) sales.findViewById(R.id.table_persontarget)).getChildAt(1);
		waitFor("the sales", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
		@SuppressWarnings("unchecked")
		List<String> tea = (List<String>) rows.getAdapter().getItem(0);
		// 2 boxes and 3 of 15 bottles
		assertEquals("[冰红茶, 2.2, 300, 2.2]", tea.toString());
	}
}
