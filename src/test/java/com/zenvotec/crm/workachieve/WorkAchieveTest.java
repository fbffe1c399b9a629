/*
 * Robolectric tests that drive the achievement entry screens opened from main-screen tiles. They
 * fill rows, take a photo through the multi-photo screen and save, then check both the server's
 * Store tables and the local WorkAchieveDB. The static helpers fill, runStartedService and
 * takePhoto carry these steps for every test. A save reaches the server only after
 * runStartedService has run the SignService the app started. The photo reaches it only after
 * UploadPhotoService has run, once the record is stored. Each test begins from loginToMain, and
 * the photo tests first mount storage and switch to the phone's camera app.
 */
package com.zenvotec.crm.workachieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.declaresign.SignService;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoTest;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.workachieve.manager.AddManagerAchieveActivity;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Work achievements (non-terminal work targets) and manager achievements, saved, uploaded and listed. */
public class WorkAchieveTest extends CrmTestCase {

	/**
	 * Types text into the content field of a row that is found by its view id (1, 2, ...). A row
	 * id missing from the screen makes the chained findViewById throw NullPointerException.
	 */
	static void fill(Activity add, int row, String text) {
		((EditText) add.findViewById(row).findViewById(R.id.content_et)).setText(text);
	}

	/** Runs the service of this class that the app started, with its intent. */
	public static void runStartedService(Class<? extends android.app.Service> clz) {
		// Started-service intents are taken from the application's queue one by one and dropped
		// until one names clz, so intents for other services are lost to later calls. When none is
		// left, getNextStartedService gives null and getComponent() throws NullPointerException.
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!clz.getName().equals(intent.getComponent().getClassName()));
		// create() and then startCommand(flags 0, start id 1) run onCreate and onStartCommand at
		// once on the test thread.
		Robolectric.buildService(clz, intent).create().startCommand(0, 1);
	}

	/** Takes a photo on the second row through the photo screen that the row opens. */
	private static Intent takePhoto(AddWorkAchieveActivity add) throws Exception {
		// Row 2 is the row that takes a photo: its photo icon starts MultiPhotoActivity for a
		// result.
		add.findViewById(2).findViewById(R.id.photo_iv).performClick();
		// The request intent is kept because receiveResult below must be given that same intent to
		// reach the right request.
		Intent photo = PhotoTest.startedForResult(add, MultiPhotoActivity.class.getName());
		MultiPhotoActivity multi = start(photo);
		PhotoTest.takePhoto(multi);
		// Backing out of the photo screen sets the result intent that is handed back on the next
		// line.
		multi.onBackPressed();
		shadowOf(add).receiveResult(photo, Activity.RESULT_OK, shadowOf(multi).getResultIntent());
		return photo;
	}

	@Test
	public void achievementWithPhotoIsUploadedAndListed() throws Exception {
		PhotoTest.mountStorage();
		// the tools setting: the phone's camera app instead of the app's own camera
		PrefsSys.setIsZenvotecCamera(false);
		AddWorkAchieveActivity add = openTile(loginToMain(), "M_GRGZZB");
		fill(add, 1, "3");
		fill(add, 2, "新品品鉴会");
		takePhoto(add);

		// button_bottom_4 saves the entry, and the upload waits in the started SignService, which
		// is run on the next line.
		add.findViewById(R.id.button_bottom_4).performClick();
		runStartedService(SignService.class);
		waitFor("the achievement stored by the server", () -> Store.table("workachieves").size() == 1);
		JSONObject record = Store.table("workachieves").getJSONObject(0);
		assertEquals(101, record.getIntValue("userId"));
		// Both filled rows arrive as items, and index 1 holds row 2 together with its photo id.
		assertEquals(2, record.getJSONArray("items").size());
		String photoId = record.getJSONArray("items").getJSONObject(1).getString("photo");
		// getAllWorkAchieve returns nested lists; the test waits for the first record's upload
		// flag to become 2 after the server stored the row.
		waitFor("the record marked uploaded", () -> WorkAchieveDB.getInstance().getAllWorkAchieve().get(0).get(0).getUpload() == 2);
		// The local record carries the id that the server gave its row.
		assertEquals(record.getIntValue("id"), WorkAchieveDB.getInstance().getAllWorkAchieve().get(0).get(0).getId());

		// the photo follows the data
		runStartedService(UploadPhotoService.class);
		// The row is looked up twice because it can exist before its url is set, and only a set
		// url counts as a finished upload.
		waitFor("the photo stored by the server", () -> Store.first("photos", "id", photoId) != null
				&& Store.first("photos", "id", photoId).getString("url") != null);
		// The decoded Base64 data must be as long as the local photo, so the whole file arrived.
		assertEquals(PhotoUtil.getInstance().getPhotoSize(photoId),
				Base64.getDecoder().decode(Store.first("photos", "id", photoId).getString("data")).length);

		// The title's right button opens the list, which next(add) takes as the following
		// activity.
		add.findViewById(R.id.button_title_right).performClick();
		WorkAchieveListActivity list = next(add);
		assertEquals(1, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
		// Neither the return text nor the delivery-mode spinner may be visible on this list.
		assertFalse("no order controls on the list", list.findViewById(R.id.et_return_text).isShown() || list.findViewById(R.id.spinner_delivermode).isShown());
	}

	@Test
	public void leavingAnUnsavedEntryDropsItsPhoto() throws Exception {
		PhotoTest.mountStorage();
		PrefsSys.setIsZenvotecCamera(false);
		AddWorkAchieveActivity add = openTile(loginToMain(), "M_GRGZZB");
		Intent photo = takePhoto(add);
		// The PicSum extra of the photo request names the visit that the photo is filed under.
		String visitId = ((PicSumInfo) photo.getSerializableExtra("PicSum")).getVisitId();
		assertEquals(1, PhotoMsgDB.getInstance().getPhotoByVisitId(visitId).size());
		// Going back asks for confirmation, and confirming leaves without saving.
		add.onBackPressed();
		pressDialog(R.id.button_dialog_confirm);
		assertTrue("the photo of the unsaved entry is discarded", PhotoMsgDB.getInstance().getPhotoByVisitId(visitId).isEmpty());
	}

	@Test
	public void aMissingPhotoOrNoContentIsRefused() {
		AddWorkAchieveActivity add = openTile(loginToMain(), "M_GRGZZB");
		add.findViewById(R.id.button_bottom_4).performClick();
		// With no row filled, the save is refused with this toast.
		assertEquals("请输入至少一项内容", ShadowToast.getTextOfLatestToast());
		fill(add, 2, "新品品鉴会");
		add.findViewById(R.id.button_bottom_4).performClick();
		// With row 2 filled but no photo, the refusal names that row's photo.
		assertEquals("品鉴会 请拍照", ShadowToast.getTextOfLatestToast());
		// Neither refused save put a record into WorkAchieveDB.
		assertTrue(WorkAchieveDB.getInstance().getAllWorkAchieve().isEmpty());
	}

	@Test
	public void managerAchievementIsUploaded() {
		// Tile M_SRSC opens the manager entry screen, which saves here with text only and no
		// photo.
		AddManagerAchieveActivity add = openTile(loginToMain(), "M_SRSC");
		fill(add, 1, "东城农贸市场");
		add.findViewById(R.id.button_bottom_4).performClick();
		runStartedService(SignService.class);
		waitFor("the manager achievement stored by the server", () -> Store.table("managerachieves").size() == 1);
		List<Object> items = Store.table("managerachieves").getJSONObject(0).getJSONArray("items");
		// Row 1, a market name, is sent as an item of type MarketVisit.
		assertEquals("MarketVisit", ((JSONObject) items.get(0)).getString("type"));
	}
}
