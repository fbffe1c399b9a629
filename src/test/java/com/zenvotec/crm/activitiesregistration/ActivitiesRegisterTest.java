/*
 * Drives the activity-registration screens end to end against a fake server whose tables the tests
 * read and change through Store. register logs in, opens the activity list, waits for its rows and
 * clicks the order button of the row holding the wanted policy id, then returns the screen that
 * click opened. fillConsumeGuide fills that screen's form, restores a gift order and records a
 * scene photo through takeScenePhoto. Tests then submit with the bottom button, confirm the
 * dialog, and check the stored registration row or the latest toast. Every step goes through
 * click, which advances the main looper's clock before the click and runs posted work after it.
 */
package com.zenvotec.crm.activitiesregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.activitiesregistration.activities.ActivitiesRegisterActivity;
import com.zenvotec.crm.activitiesregistration.activities.ConsumeGuideRegisterActivity;
import com.zenvotec.crm.displaymanager.DisplayManagerTest;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoMsgDBInfo;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.utils.GpsUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Store;

/** Registration of sponsorship and consumption activities (the M_HDDJ screen). */
public class ActivitiesRegisterTest extends CrmTestCase {

	/** A person's pause before a click (YXOnClickListener drops a second click within 500 ms). */
	public static void click(View view) {
		// Advancing the paused main looper by a whole second also runs any delayed work that fell
		// due, such as list loads or queries posted with a delay, before the click lands.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		// Running the tasks the click posted lets callers inspect the started activity, dialog or
		// toast as soon as click returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity list, loaded, and the register screen of one activity opened from its row. */
	static Activity register(int policyId) {
		loginToMain();
		ActivitiesRegisterActivity list = start(new Intent(RuntimeEnvironment.getApplication(), ActivitiesRegisterActivity.class));
		// The view with this id must be a PullToRefreshListView, because the helper casts it
		// before taking the inner list.
		ListView rows = DisplayManagerTest.list(list, R.id.listview_result);
		// 301..303 are open sponsorship and consumption activities; 308 is closed and not offered
		DisplayManagerTest.waitForRows(rows, 3);
		// Adapter positions count the header views first, so the search starts at the first data
		// row.
		int position = rows.getHeaderViewsCount();
		// The loop has no bound: an id missing from the list, such as the closed 308, makes
		// getItem run past the end and throw.
		while (((DisplayPolicyBean) rows.getAdapter().getItem(position)).getPolicyId() != policyId) {
			position++;
		}
		// The order button is taken from a row view the adapter builds afresh for that position,
		// so this works only while getView attaches the click handling to each view it builds.
		click(rows.getAdapter().getView(position, null, rows).findViewById(R.id.btn_order));
		// Callers cast the returned screen to the type they expect for that policy, for instance
		// ConsumeGuideRegisterActivity for 302.
		return next(list);
	}

	/** The scene photo: the photo screen's camera is a device, so the photo it would save is saved here. */
	static void takeScenePhoto(Activity screen, int photoViewId) {
		// The click must start the photo screen for a result with a PicSum extra, or the
		// dereference on the next line fails and the test stops.
		click(screen.findViewById(photoViewId));
		Intent photoIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		PicSumInfo picSum = (PicSumInfo) photoIntent.getSerializableExtra("PicSum");
		// The record copies the slot's type, object id, event flag and visit id from PicSum, so it
		// is saved under the same keys the photo screen would use.
		PhotoMsgDBInfo photo = new PhotoMsgDBInfo();
		photo.setPicType(picSum.getPicType());
		photo.setObjId(picSum.getObjId());
		photo.setEventFlag(picSum.getEventFlag());
		photo.setVisitId(picSum.getVisitId());
		// The upload id is the fixed prefix followed by the current millisecond time, so each call
		// yields a new id; the photo name reuses it.
		photo.setUploadId("00000065" + GpsUtils.getMilliTime());
		photo.setPhotoName(photo.getUploadId());
		photo.setIndex(1);
		photo.setTime(GpsUtils.getDateTime());
		PhotoMsgDB.getInstance().savePicMsgtoDB(photo);
		// Answering RESULT_OK with the same PicSum runs the register screen's result handling as a
		// real photo screen would.
		shadowOf(screen).receiveResult(photoIntent, Activity.RESULT_OK, new Intent().putExtra("PicSum", picSum));
	}

	static void fillConsumeGuide(ConsumeGuideRegisterActivity guide) {
		((EditText) guide.findViewById(R.id.edt_terminal_name)).setText("四方社区服务站");
		((EditText) guide.findViewById(R.id.edt_present_address)).setText("市北区辽宁路10号");
		((EditText) guide.findViewById(R.id.edt_contact_phone)).setText("13900004444");
		// the gift order, as the order screen (CheckStoreGroupActivity, type 22) stores it
		ActivitiesRegisterActivity.restoreGift(22, 1, "1,2,0;");
		takeScenePhoto(guide, R.id.img_scene_photo);
	}

	@Test
	public void consumeGuideRegistrationIsUploaded() {
		final ConsumeGuideRegisterActivity guide = (ConsumeGuideRegisterActivity) register(302);
		// The location client reads its next fix from this property as latitude,longitude;
		// requestLocation delivers it and the reposition click takes it into the screen.
		System.setProperty(LocationClient.SETTING, "36.0667,120.3833");
		GpsBaidu.getInstance().mLocationClient.requestLocation();
		click(guide.findViewById(R.id.tv_reposition));
		// Clearing the property keeps this fix from reaching later tests in the same JVM.
		System.clearProperty(LocationClient.SETTING);
		fillConsumeGuide(guide);
		click(guide.findViewById(R.id.button_bottom_4));
		pressDialog(R.id.button_dialog_confirm);
		// Submission finishes asynchronously; the screen finishing is the sign that the upload was
		// answered.
		waitFor("the registration", new Callable<Boolean>() {
			public Boolean call() {
				return guide.isFinishing();
			}
		});
		JSONObject row = Store.first("activityregisters", "customerName", "四方社区服务站");
		assertEquals(302, row.getIntValue("policyId"));
		assertEquals("consume", row.getString("kind"));
		assertEquals(101, row.getIntValue("userId"));
		assertEquals("1,2,0;", row.getString("gift"));
		assertEquals("13900004444", row.getString("tel"));
		// The latitude is stored as an integer of degrees × 3600 × 1000, so 36.0667 becomes about
		// 129,840,120, compared within 1.
		assertEquals(36.0667 * 3600 * 1000, row.getIntValue("lat"), 1);
		assertFalse(row.getString("photo").isEmpty());
	}

	/** Re-locating a banquet registration takes the fix's latitude as its latitude. */
	@Test
	public void relocatedBanquetKeepsTheLatitude() {
		System.setProperty(LocationClient.SETTING, "36.0667,120.3833");
		Activity banquet = register(301);
		GpsBaidu.getInstance().mLocationClient.requestLocation();
		click(banquet.findViewById(R.id.tv_reposition));
		System.clearProperty(LocationClient.SETTING);
		// The private field is read by reflection and must hold an int; the expected value uses
		// the same degrees × 3,600,000 scaling as the upload test.
		assertEquals(36.0667 * 3600 * 1000, (int) ReflectionHelpers.getField(banquet, "lat"), 1);
	}

	/** A banquet whose scene photo the server does not know is opened for supplement: its photo screen still opens. */
	@Test
	public void supplementOfABanquetWhosePhotoTheServerLacksOpensItsPhotos() {
		// The seeded registration is cloned so the inserted copy does not share its object; it
		// becomes detail 3, dated today, with a photo id the server has no photo for.
		JSONObject banquet = (JSONObject) Store.first("activityregisters", "detailId", 1).clone();
		banquet.put("detailId", 3);
		banquet.put("time", GpsUtils.getDate() + " 18:00");
		banquet.put("photo", "0000006500000000000000009");
		Store.insert("activityregisters", banquet);
		Activity register = register(301);
		click(register.findViewById(R.id.button_title_right));
		Activity query = next(register);
		click(query.findViewById(R.id.btn_query));
		ListView rows = DisplayManagerTest.list(query, R.id.ptrlv_result);
		DisplayManagerTest.waitForRows(rows, 1);
		DisplayManagerTest.clickRow(rows, 0);
		final Activity supplement = next(query);
		// The click is repeated inside the wait because the supplement screen loads its data
		// asynchronously; the wait ends once a click starts MultiPhotoActivity.
		waitFor("the photo screen", new Callable<Boolean>() {
			public Boolean call() {
				click(supplement.findViewById(R.id.img_scene_photo));
				Intent started = shadowOf(supplement).getNextStartedActivity();
				return started != null && MultiPhotoActivity.class.getName().equals(started.getComponent().getClassName());
			}
		});
	}

	@Test
	public void missingFieldsAndClosedActivityAreRefused() {
		final ConsumeGuideRegisterActivity guide = (ConsumeGuideRegisterActivity) register(302);
		((EditText) guide.findViewById(R.id.edt_present_address)).setText("");
		click(guide.findViewById(R.id.button_bottom_4));
		assertEquals("请填写活动地址！", ShadowToast.getTextOfLatestToast());

		fillConsumeGuide(guide);
		// the activity is closed for verification while the screen is open
		Store.first("displaypolicies", "policyId", 302).put("state", 2);
		click(guide.findViewById(R.id.button_bottom_4));
		pressDialog(R.id.button_dialog_confirm);
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing toast into "null", so the poll never dereferences
				// null.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("不允许登记");
			}
		});
		// The screen stays open and, below, no registration row was stored.
		assertFalse(guide.isFinishing());
		assertNull(Store.first("activityregisters", "customerName", "四方社区服务站"));
	}
}
