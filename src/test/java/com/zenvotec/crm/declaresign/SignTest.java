/*
 * Tests attendance signing from the sign screen. Each test gets a position fix, mounted storage,
 * disk space and free memory set up in @Before, and the fix is removed in @After. open waits for
 * GpsBaidu to report an address before opening the screen. signWithPhoto walks a row through its
 * confirm dialog, the photo screen and a fake camera shot. upload finds the started SignService
 * and runs its first send. The tests check the queued state, the server's stored sign and photo, a
 * sign without a photo, the order and once-only rules, and the retry of a failed send.
 */
package com.zenvotec.crm.declaresign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.UploadService;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.SinglePhotoActivity;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.workachieve.WorkAchieveTest;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceHandlers;
import server.CrmServer;
import server.Store;

/** Attendance sign in/out with position and photo, queued and uploaded. */
public class SignTest extends CrmTestCase {

	/** A position fix, and a phone whose camera may be opened (storage mounted, memory and space free). */
	@Before
	public void locateAndMount() {
		// The last field of this fix is the poi that the stored sign and the photo-less row must
		// show.
		System.setProperty(LocationClient.SETTING, "36.0667,120.3833,山东省,青岛市,市南区,香港中路8号");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers free blocks for the external storage directory, so the camera path sees space
		// available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 × 1024 × 1024 = 536870912 bytes of available memory.
		memory.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
	}

	@After
	public void unlocate() {
		// Cleared so later tests start without a configured fix.
		System.clearProperty(LocationClient.SETTING);
	}

	/** Opens the sign screen from the main menu with a fresh position fix. */
	private static SignActivity open() {
		MainTabActivity main = loginToMain();
		GpsBaidu.getInstance().mLocationClient.requestLocation();
		// The address must be known before the tile opens, because the sign rows take their
		// position from GpsBaidu.
		waitFor("a position fix", () -> GpsBaidu.getInstance().getPositionAddress().length() > 0);
		return openTile(main, "M_KQDK");
	}

	/** Signs the row through its confirm dialog and the photo screen, with the camera writing photo.jpg. */
	private static void signWithPhoto(SignActivity sign, int row) throws Exception {
		sign.didSelectRowAtIndexPath(new YXIndexPath(0, row));
		pressDialog(R.id.button_dialog_confirm);
		// The sign screen starts the photo screen for a result. That intent is kept so its result
		// can be routed back at the end.
		Intent photoIntent = shadowOf(sign).getNextStartedActivityForResult().intent;
		SinglePhotoActivity photo = start(photoIntent);
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		// The camera is simulated by writing a 640×480 JPEG, quality 80, to photo.jpg in the image
		// folder before the camera result is delivered.
		new File(Constant.FILE_IMAGE_DIR).mkdirs();
		FileOutputStream out = new FileOutputStream(Constant.FILE_IMAGE_DIR + "photo.jpg");
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent());
		photo.findViewById(R.id.comfirm_btn).performClick();
		// Hands the photo screen's result code and intent back to the sign screen, which then
		// queues the sign.
		shadowOf(sign).receiveResult(photoIntent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
	}

	/** The SignService that the sign screen started, running its first send. */
	private static SignService upload() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services may have been started first, so started-service intents are skipped until
		// one targets SignService.
		while (!SignService.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// Start id 1 runs the service's first send.
		return Robolectric.buildService(SignService.class, intent).create().startCommand(0, 1).get();
	}

	private static String rowText(SignActivity sign, int row) {
		View cell = sign.cellForRowAtIndexPath(new YXIndexPath(0, row));
		return ((TextView) cell.findViewById(R.id.text_1)).getText().toString();
	}

	@Test
	public void signInWithPhotoIsUploaded() throws Exception {
		SignActivity sign = open();
		signWithPhoto(sign, 0);
		// Before the upload, the row shows the sign as waiting to upload (待上传).
		assertTrue(rowText(sign, 0).contains("待上传"));
		upload();
		// isSignUploaded(1) checks the sign of type 1, the morning sign-in that row 0 holds.
		waitFor("the sign upload", () -> UploadInstanceDataDB.getInstance().isSignUploaded(1));
		JSONObject row = Store.first(AttendanceHandlers.SIGNS, "userId", 101);
		assertEquals(1, row.getIntValue("type"));
		assertEquals("香港中路8号", row.getJSONObject("pos").getString("poi"));
		assertTrue(row.getString("photoId").length() > 0);
		// the photo follows with the sign's position
		WorkAchieveTest.runStartedService(UploadPhotoService.class);
		waitFor("the photo upload", () -> Store.first("photos", "url", "photo/" + row.getString("photoId") + ".jpg") != null);
		// The photo record's lat is the Baidu latitude that GpsBaidu reports.
		assertEquals(GpsBaidu.getInstance().getBaiduLat(), Store.first("photos", "id", row.getString("photoId")).getIntValue("lat"));
	}

	/** A user who signs without a photo sees the sign's address in its row. */
	@Test
	public void signWithoutPhotoShowsItsAddress() {
		// With signPhoto set to 0, confirming the dialog signs at once and skips the photo screen.
		Store.first("users", "id", 101).put("signPhoto", 0);
		SignActivity sign = open();
		sign.didSelectRowAtIndexPath(new YXIndexPath(0, 0));
		pressDialog(R.id.button_dialog_confirm);
		assertEquals("香港中路8号", ((TextView) sign.cellForRowAtIndexPath(new YXIndexPath(0, 0)).findViewById(R.id.text_4)).getText().toString());
	}

	/** A code outside 1 to 6 in the attendance setting has no row: the first row is still the morning sign-in. */
	@Test
	public void settingCodeOutOfRangeKeepsRowsToTheirTypes() {
		Store.first("users", "id", 101).put("signPhoto", 0);
		// The setting lists codes "7", "1" and "2". Code 7 gets no row, so row 0 still maps to
		// type 1.
		Store.first("users", "id", 101).put("card", JSONArray.parseArray("[\"7\",\"1\",\"2\"]"));
		SignActivity sign = open();
		sign.didSelectRowAtIndexPath(new YXIndexPath(0, 0));
		pressDialog(R.id.button_dialog_confirm);
		assertTrue(SignDB.getInstance().isSigned(1));
		assertTrue(rowText(sign, 0).contains("待上传"));
	}

	/** Signs go in order: sign-out before sign-in is refused without a dialog, a signed type is not signed again. */
	@Test
	public void signsGoInOrderAndOnce() throws Exception {
		SignActivity sign = open();
		// The dialog count is taken before the click, so the refusal is shown to add no dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		sign.didSelectRowAtIndexPath(new YXIndexPath(0, 1));
		// Row 1 before row 0 is refused by a toast alone.
		assertEquals("请按顺序执行签到签退!", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		signWithPhoto(sign, 0);
		sign.didSelectRowAtIndexPath(new YXIndexPath(0, 0));
		// A second tap on row 0 after signing gives the already-signed toast and no new sign.
		assertEquals("上午已签到", ShadowToast.getTextOfLatestToast());
	}

	/** A sign that cannot be sent stays queued and goes up on the service's next round. */
	@Test
	public void unsentSignStaysQueued() throws Exception {
		SignActivity sign = open();
		signWithPhoto(sign, 0);
		// With the server stopped, the first send must fail and leave the sign queued.
		mServer.stop();
		SignService service = upload();
		// mRunFlag is private in UploadService. It turns false once the send round ends, which is
		// the only signal of the failed round.
		Field running = UploadService.class.getDeclaredField("mRunFlag");
		running.setAccessible(true);
		waitFor("the failed send", () -> !running.getBoolean(service));
		assertFalse(UploadInstanceDataDB.getInstance().isSignUploaded(1));
		// Index 1 of getSignNum() counts queued signs: here 1 while the sign waits.
		assertEquals(1, UploadInstanceDataDB.getInstance().getSignNum()[1]);

		// Port 0 lets the new server take a free port, so the login URL must be set to its address
		// again.
		mServer = CrmServer.start(0);
		PrefsSys.setLoginUrl(mServer.url());
		// A second start command, id 2, runs the next round on the same service instance.
		service.onStartCommand(new Intent(), 0, 2);
		waitFor("the second send", () -> UploadInstanceDataDB.getInstance().isSignUploaded(1));
		// Exactly one stored sign shows the retry did not send it twice. The queue count drops to
		// 0.
		assertEquals(1, Store.find(AttendanceHandlers.SIGNS, "userId", 101).size());
		assertEquals(0, UploadInstanceDataDB.getInstance().getSignNum()[1]);
	}
}
