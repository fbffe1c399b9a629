/*
 * Drives the Tools screen, which is reached through the main tab's title right button, and checks
 * the screens its rows open. openTools gets there from a login. tap finds a row by its visible
 * text and clicks the label's parent. open pairs tap with next to hand back the screen that was
 * started. The tests cover several things: which activity each row starts, a traffic figure fed by
 * ShadowUidTrafficStats, the print-copies preference, a password change checked against the Store
 * users table, an offline city map download, and an update offer built from a record added to the
 * versions table.
 */
package com.zenvotec.crm.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.test.BaseMapDemo;
import com.zenvotec.crm.update.UpdateActivity;
import com.zenvotec.crm.views.CommonTitleView;
import com.zenvotec.framework.preferences.PrefsSys;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import server.Store;

/** Tools (main menu → More) and the screens it opens. */
public class ToolsTest extends CrmTestCase {

	/**
	 * Every test here enters Tools through loginToMain, so each one starts from a logged-in main
	 * tab rather than launching ToolsActivity directly.
	 */
	private static ToolsActivity openTools() {
		MainTabActivity main = loginToMain();
		((CommonTitleView) main.findViewById(R.id.view_commontitle)).getRightButton().performClick();
		return next(main);
	}

	/** Taps the row of a grouped table whose title is the text. */
	private static void tap(Activity activity, String title) {
		// findViewsWithText matches case-insensitively on text that contains the title, and the
		// first match wins. If no row shows the text, get(0) throws IndexOutOfBoundsException. The
		// parent is clicked because the label sits inside the clickable row.
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
	}

	/** Taps a row and returns the screen it opened. */
	private static <T extends Activity> T open(Activity from, String title) {
		tap(from, title);
		return next(from);
	}

	/**
	 * The shadow is installed for this test only, so the per-uid figures below come from sUidBytes
	 * and not from Robolectric's default, which reports nothing per uid.
	 */
	@Test
	@Config(shadows = ShadowUidTrafficStats.class)
	public void toolsOpenTheirScreens() {
		ToolsActivity tools = openTools();
		assertTrue(open(tools, "关于") instanceof AboutActivity);
		// the app's requests since it started moved 3 M
		ShadowUidTrafficStats.sUidBytes += 3 * 1048576;
		// The assert below expects 3 × 1048576 = 3,145,728 received bytes and 0 sent bytes to show
		// as "3.00 M".
		ArrayList<View> found = new ArrayList<View>();
		// The figure sits in text_2 of the same row as the label, so it is looked up from the
		// label's parent.
		open(tools, "流量统计").getWindow().getDecorView().findViewsWithText(found, "本月流量统计", View.FIND_VIEWS_WITH_TEXT);
		assertEquals("3.00 M", ((TextView) ((View) found.get(0).getParent()).findViewById(R.id.text_2)).getText().toString());
		assertTrue(open(tools, "卫星状态") instanceof SatelliteStatusActivity);
		assertTrue(open(tools, "上传列表") instanceof UploadListActivity);
		PrinterSettingActivity printer = open(tools, "打印设置");
		tap(printer, "打印份数");
		// Item 1 is the second entry of the list dialog, and the assertion expects 2 copies to be
		// stored, one more than the index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(2, PrefsSys.getPrintingNum());
	}

	/** TrafficStats giving the app's uid the bytes a test sets (Robolectric's own shadow reports none per uid). */
	@Implements(TrafficStats.class)
	public static class ShadowUidTrafficStats extends ShadowTrafficStats {
		/**
		 * Static because the shadowed methods are static; only toolsOpenTheirScreens adds to it.
		 */
		static long sUidBytes;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// Only the app's own uid gets the set value; any other uid is reported as UNSUPPORTED,
			// like a device without per-uid counters.
			return uid == Process.myUid() ? sUidBytes : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			// Sent bytes are always 0 for the app, so its total equals sUidBytes alone.
			return uid == Process.myUid() ? 0 : TrafficStats.UNSUPPORTED;
		}
	}

	/**
	 * Three submits in order: a mismatched confirmation is refused locally with a toast; a wrong
	 * old password is refused by the server and leaves user 101's stored password at 123456; the
	 * right old password changes it to 888888.
	 */
	@Test
	public void passwordIsChangedOnTheServerWhenTheOldOneIsRight() {
		ModifyPwdActivity modify = open(openTools(), "修改密码");
		type(modify, "123456", "888888", "888889");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(modify, "000000", "888888", "888888");
		waitFor("the refusal", () -> "修改密码失败，原密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", Store.first("users", "id", 101).getString("password"));
		type(modify, "123456", "888888", "888888");
		waitFor("the change", () -> "888888".equals(Store.first("users", "id", 101).getString("password")));
	}

	private static void type(ModifyPwdActivity modify, String old, String pwd, String confirm) {
		((EditText) modify.findViewById(R.id.edit_original_password)).setText(old);
		((EditText) modify.findViewById(R.id.edit_new_password)).setText(pwd);
		((EditText) modify.findViewById(R.id.edit_confirm_password)).setText(confirm);
		// Spaces the submits a second apart, beyond the half second in which the click-guard test
		// drops a repeated click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		modify.findViewById(R.id.button_bottom_1).performClick();
	}

	@Test
	public void anOfflineCityMapIsDownloadedAndShown() {
		CityListActivity cities = open(openTools(), "百度地图下载");
		ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.expandablelistview);
		TextView status = status(list);
		assertEquals("未下载", status.getText().toString());
		status.performClick();
		// Confirming the dialog starts the download; the two seconds of main-looper time let it
		// finish before the status is read again.
		pressDialog(R.id.button_dialog_confirm);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The row is rebuilt here because the earlier TextView is a snapshot and does not follow
		// later state.
		status = status(list);
		assertEquals("已下载", status.getText().toString());
		// Another second passes before the next tap so it is not taken as a repeat of the earlier
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		status.performClick();
		// Tapping a downloaded city opens the map screen, and its "x" extra must be within 0.001
		// of 116.404.
		BaseMapDemo map = next(cities);
		assertEquals(116.404, map.getIntent().getDoubleExtra("x", 0), 0.001);
	}

	/** The status of the first city (北京市). */
	private static TextView status(ExpandableListView list) {
		// With a null convertView the adapter builds a fresh row on each call, so every call
		// reflects the current download state.
		return (TextView) list.getExpandableListAdapter().getChildView(0, 0, false, null, list)
				.findViewById(R.id.text_one_line_item_3);
	}

	@Test
	public void programUpdateOffersANewerVersion() {
		ToolsActivity tools = openTools();
		// the device has room for the new version (20M are needed)
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
		JSONObject version = new JSONObject();
		version.put("programVersion", "JingPai V2.7.0");
		version.put("isMust", 0);
		version.put("updateUrl", "http://127.0.0.1:1/crm.apk");
		version.put("updateInfo", "修正问题");
		// Adds the newer version that the update screen is expected to show as "新版本：" plus
		// programVersion.
		Store.table("versions").add(version);
		UpdateActivity update = open(tools, "程序更新");
		assertEquals("新版本：JingPai V2.7.0", ((TextView) update.findViewById(R.id.text_version)).getText().toString());
		// button_bottom_2 is expected to leave a result intent with WebLogin set to true instead
		// of downloading the package.
		update.findViewById(R.id.button_bottom_2).performClick();
		Intent result = shadowOf(update).getResultIntent();
		assertTrue(result.getBooleanExtra("WebLogin", false));
	}
}
