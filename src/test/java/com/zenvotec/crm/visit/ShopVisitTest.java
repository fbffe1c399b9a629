/*
 * Walks a shop visit on today's route against the Store-backed server. shopDetail forces route 1
 * for user 101, opens the route list and the first shop. startVisit continues to the visit steps.
 * openStep opens a step by name. checkStock and order fill the commodity dialogs. endVisit presses
 * leave, and upload runs VisitService until its run flag clears. The tests then read the uploaded
 * visit record, the shop's last visit, and VisitedShopDB states, where 0 means not visited, 1
 * skipped and 2 visited.
 */
package com.zenvotec.crm.visit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.common.UploadService;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoMsgDBInfo;
import com.zenvotec.crm.views.YXIndexPath;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.InspectHandlers;
import server.ShopHandlers;
import server.Store;

/** The shop visit on today's route — shop list, visit steps, leaving the shop, the visit uploaded. */
public class ShopVisitTest extends CrmTestCase {
	/**
	 * Static so that, after the visit, the test can read the same route list again and see the
	 * shop marked visited.
	 */
	private static VisitMainLineActivity mLine;
	/**
	 * Kept so that the waitFor in upload can read the running flag from this service instance.
	 */
	private VisitService mService;

	private static void pause() {
		// YXOnClickListener drops a click within 500 ms of the one before
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** From the menu tile through the route's first shop and its detail to the visit steps. */
	private static ShopDetailActivity shopDetail() {
		// today's route is route 1 (shops 1001 and 1002) whatever the weekday
		for (Object o : Store.find("calendar", "userId", 101)) {
			((JSONObject) o).put("id", 1);
		}
		MainTabActivity main = loginToMain();
		mLine = openTile(main, "M_D_MDBF");
		ListView list = (ListView) mLine.findViewById(R.id.listview_route);
		// Builds the first route row from the adapter without scrolling.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1.华联超市中山路店", text(row, R.id.text_one_line_item_1));
		// Clicking position 0 opens that shop's detail screen.
		list.performItemClick(row, 0, 0);
		return next(mLine);
	}

	public static VisitStepActivity startVisit() {
		ShopDetailActivity detail = shopDetail();
		// A pause is needed because the row click above came within the guard window.
		pause();
		detail.findViewById(R.id.button_bottom_5).performClick();
		return next(detail);
	}

	/**
	 * Reads the private step list by reflection; step i sits in section i, so its index becomes
	 * the section of the path. An absent name fails the test with AssertionError.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends android.app.Activity> T openStep(VisitStepActivity step, String name) throws Exception {
		java.lang.reflect.Field f = VisitStepActivity.class.getDeclaredField("mVisitStepInfo");
		f.setAccessible(true);
		ArrayList<VisitStepInfo> steps = (ArrayList<VisitStepInfo>) f.get(step);
		for (int i = 0; i < steps.size(); i++) {
			if (steps.get(i).getName().equals(name)) {
				YXIndexPath path = new YXIndexPath();
				path.setSection(i);
				step.didSelectRowAtIndexPath(path);
				return next(step);
			}
		}
		throw new AssertionError("no step " + name);
	}

	/**
	 * Depth-first search for a Button by its exact label; returns null when none matches.
	 */
	private static Button button(View root, String text) {
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button b = button(((ViewGroup) root).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Enters the stock of commodity 1 (冰红茶) in the check-store step and leaves the step. */
	private void checkStock(VisitStepActivity step, String productDate) throws Exception {
		CheckStoreGroupActivity group = openStep(step, "库存检查");
		// "test1" is the id under which the group hosts its entry screen.
		AddCheckStoreNewActivity add = (AddCheckStoreNewActivity) group.getLocalActivityManager().getActivity("test1");
		// The dialog opens at the position of commodity 1 in the filtered list, so the commodity
		// must be part of the visit's list.
		add.showInputDialog(add.mFiltedCommodityIds.indexOf(1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_batch)).setText("B1");
		((EditText) dialog.findViewById(R.id.edit_product_date)).setText(productDate);
		((EditText) dialog.findViewById(R.id.edit_bignum)).setText("3");
		((EditText) dialog.findViewById(R.id.edit_boxprice)).setText("50");
		button(dialog.getWindow().getDecorView(), "保存").performClick();
		// A back key-up leaves the step, and the group must be finishing afterwards.
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(group.isFinishing());
	}

	/** Orders two boxes of commodity 1 (冰红茶) in the order step, whose screen stays open. */
	public static CheckStoreGroupActivity order(VisitStepActivity step) throws Exception {
		CheckStoreGroupActivity group = openStep(step, "订单");
		AddOrderNewActivity add = (AddOrderNewActivity) group.getLocalActivityManager().getActivity("test1");
		add.showInputDialog(add.mFiltedCommodityIds.indexOf(1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_bignum)).setText("2");
		button(dialog.getWindow().getDecorView(), "保存").performClick();
		return group;
	}

	private void endVisit(VisitStepActivity step) {
		pause();
		step.findViewById(R.id.button_bottom_4).performClick();
	}

	private void upload() {
		Intent intent;
		// Skips other started services until the VisitService intent comes up.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!VisitService.class.getName().equals(intent.getComponent().getClassName()));
		// The service runs by hand: create, then a start with id 1, the same lifecycle the system
		// would drive.
		mService = Robolectric.buildService(VisitService.class, intent).create().startCommand(0, 1).get();
		waitFor("the upload to end", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				java.lang.reflect.Field running = UploadService.class.getDeclaredField("mRunFlag");
				running.setAccessible(true);
				// mRunFlag is private to UploadService, so it is read by reflection; the upload
				// has ended once the flag is false.
				return !running.getBoolean(mService);
			}
		});
	}

	/** The visits of shop 1001 uploaded today (the seed holds older ones). */
	private static JSONArray todaysVisits() {
		JSONArray today = new JSONArray();
		for (Object o : Store.find(InspectHandlers.VISITS, "shopId", 1001)) {
			// inTime must begin with today's date from GpsUtils.getDate, which filters out the
			// seeded older visits.
			if (((JSONObject) o).getString("inTime").startsWith(com.zenvotec.framework.utils.GpsUtils.getDate())) {
				today.add(o);
			}
		}
		return today;
	}

	@Test
	public void visitOnTheRouteIsUploaded() throws Exception {
		VisitStepActivity step = startVisit();
		checkStock(step, "2099-01-01");
		PhotoMsgDBInfo photo = new PhotoMsgDBInfo();
		photo.setUploadId("0000006500000000000000009");
		// Tying the photo to the current visit id is what makes the visit upload queue it.
		photo.setVisitId(com.zenvotec.framework.preferences.PrefsSys.getVisitId());
		PhotoMsgDB.getInstance().savePicMsgtoDB(photo);
		endVisit(step);
		// Confirms the leave dialog, which ends the visit and queues it for upload.
		pressDialog(R.id.button_dialog_confirm);
		assertTrue(step.isFinishing());
		upload();
		// the visit's photo goes to the upload queue once
		assertArrayEquals(new String[] { photo.getUploadId() },
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringArrayExtra("PhotoIds"));

		JSONArray visits = todaysVisits();
		assertEquals(1, visits.size());
		JSONObject visit = visits.getJSONObject(0);
		assertEquals(101, visit.getIntValue("userId"));
		assertEquals(1, visit.getIntValue("schemeId"));
		JSONArray stock = null;
		for (Object o : visit.getJSONArray("defined")) {
			// Keeps the last CheckStock entry; its value is itself JSON text and is parsed again.
			if ("CheckStock".equals(((JSONObject) o).getString("type"))) {
				stock = JSON.parseArray(((JSONObject) o).getString("value"));
			}
		}
		assertEquals(1, stock.size());
		assertEquals(1, stock.getJSONObject(0).getIntValue("id"));
		assertEquals("B1", stock.getJSONObject(0).getString("no"));
		assertEquals(3, stock.getJSONObject(0).getIntValue("bigNum"));
		// the shop's last visit is now this one, and the shop counts as visited today
		JSONObject last = Store.first("shoplastvisits", "shopId", 1001);
		assertEquals(visit.getString("inTime"), last.getString("visitTime"));
		// After a successful upload nothing is left unsent, and shop 1001 is in state 2, visited.
		assertEquals(0, VisitedShopDB.getInstance().getUnsendVisitedShopNum());
		assertEquals(2, VisitedShopDB.getInstance().getShopVisitState(1001));
		ListView list = (ListView) mLine.findViewById(R.id.listview_route);
		assertEquals("已拜访", text(list.getAdapter().getView(0, null, list), R.id.text_one_line_item_3));
	}

	@Test
	public void mustStepBlocksLeaving() throws Exception {
		for (Object o : Store.find("visitschemes", "schemeId", 1)) {
			for (Object s : ((JSONObject) o).getJSONArray("steps")) {
				// Setting execClaim to 1 on step 105 makes that step mandatory in scheme 1 before
				// startVisit loads it.
				if (((JSONObject) s).getIntValue("id") == 105) {
					((JSONObject) s).put("execClaim", 1);
				}
			}
		}
		VisitStepActivity step = startVisit();
		endVisit(step);
		assertEquals("请先执行:门店采集", ShadowToast.getTextOfLatestToast());
		// Leaving is refused by toast, the step stays open, and nothing is queued.
		assertTrue(!step.isFinishing());
		assertEquals(0, VisitedShopDB.getInstance().getUnsendVisitedShopNum());
	}

	@Test
	public void refusedVisitStaysQueued() throws Exception {
		VisitStepActivity step = startVisit();
		endVisit(step);
		pressDialog(R.id.button_dialog_confirm);
		// Removes shop 1001 on the server side so that the upload is refused; the visit must stay
		// queued locally, with an unsent count of 1.
		Store.delete(ShopHandlers.SHOP, r -> r.getIntValue("id") == 1001);
		upload();
		assertEquals(0, todaysVisits().size());
		assertEquals(1, VisitedShopDB.getInstance().getUnsendVisitedShopNum());
	}

	@Test
	public void cancelledVisitLeavesNothing() throws Exception {
		VisitStepActivity step = startVisit();
		checkStock(step, "2099-01-01");
		String visitId = com.zenvotec.framework.preferences.PrefsSys.getVisitId();
		// Back plus confirm cancels the visit: no visited-shop record, state 0, and the
		// check-store rows are gone, so filling from them yields 0.
		step.onBackPressed();
		pressDialog(R.id.button_dialog_confirm);
		assertTrue(step.isFinishing());
		assertEquals(null, VisitedShopDB.getInstance().getVisitedShopInfo(visitId));
		assertEquals(0, VisitedShopDB.getInstance().getShopVisitState(1001));
		assertEquals(0, CheckStoreDB.getInstance().fillCheckStoreDate(new ArrayList<android.content.ContentValues>(), 0));
	}

	@Test
	public void expiredStockIsWarned() throws Exception {
		VisitStepActivity step = startVisit();
		// A production date in 2020 counts as over date, so CheckStoreDB flags the single entry.
		checkStock(step, "2020-01-01");
		CheckStoreDB.StorageLifeProductInfo info = CheckStoreDB.getInstance().getInfo(1001);
		assertEquals(1, info.mCommodityName.size());
		assertTrue(info.mIsOverDate.get(0));
		// the warning button of the step list opens the storage-life warning list
		pause();
		// button_bottom_3 is the warning button, which opens StorageLifeWarningActivity with the
		// one flagged row.
		step.findViewById(R.id.button_bottom_3).performClick();
		StorageLifeWarningActivity warning = next(step);
		ListView list = (ListView) warning.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
	}

	/**
	 * Depth-first search for the first EditText on the screen; returns null if there is none.
	 */
	private static EditText firstEdit(View root) {
		if (root instanceof EditText) {
			return (EditText) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				EditText e = firstEdit(((ViewGroup) root).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	@Test
	public void jumpedShopNeedsAReason() {
		ShopDetailActivity detail = shopDetail();
		pause();
		detail.findViewById(R.id.button_bottom_3).performClick();
		JumpVisitActivity jump = next(detail);
		pause();
		// Submitting without a reason must show the toast and leave shop 1001 at state 0.
		jump.findViewById(R.id.button_bottom_4).performClick();
		assertEquals("请填写跳过理由", ShadowToast.getTextOfLatestToast());
		assertEquals(0, VisitedShopDB.getInstance().getShopVisitState(1001));
		firstEdit(jump.getWindow().getDecorView()).setText("门店停业装修");
		pause();
		jump.findViewById(R.id.button_bottom_4).performClick();
		assertTrue(jump.isFinishing());
		// After a reason is given the skip is recorded as state 1, and the uploaded visit carries
		// isPass 1 and the reason.
		assertEquals(1, VisitedShopDB.getInstance().getShopVisitState(1001));
		upload();
		JSONObject visit = todaysVisits().getJSONObject(0);
		assertEquals(1, visit.getIntValue("isPass"));
		assertEquals("门店停业装修", visit.getString("passReason"));
	}
}
