/*
 * Tests taking photos, the upload queue, the photo detail and gallery screens, and the image cache
 * cleanup, and offers helpers other tests reuse. photo records a PhotoMsgDB row and writes the
 * matching file; upload starts UploadPhotoService with photo ids; the fake server keeps each
 * uploaded photo in its photos table with Base64 data. mountStorage and takePhoto make a device
 * whose camera may be opened and which answers the capture intent with a JPEG.
 */
package com.zenvotec.crm.photomanage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Photos — taking them (the camera through Android's intent), the upload queue, gallery and cache. */
public class PhotoTest extends CrmTestCase {

	/** Writes a file of the given size with varying bytes. */
	public static byte[] writeFile(String path, int size) throws IOException {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// The bytes vary so a wrongly ordered or lost packet changes the content: for example
			// i = 7 gives 217 + 1 = 218, stored as the byte -38.
			data[i] = (byte) (i * 31 + i / 7);
		}
		// Parent folders are created first; a path without a parent folder makes this throw.
		new File(path).getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(path);
		fos.write(data);
		fos.close();
		return data;
	}

	/** A phone whose camera may be opened: storage mounted, memory and space free. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The external storage root is given 10000 blocks, all free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 MiB is 536,870,912 bytes of available memory.
		memory.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
	}

	/** The activity started for a result last whose intent has this action or class name. */
	public static Intent startedForResult(Activity from, String actionOrClass) {
		ShadowActivity.IntentForResult started;
		// Each call removes a recorded start from the queue: starts that do not match are dropped,
		// the first match is returned, and an empty queue ends in the AssertionError.
		while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			if (actionOrClass.equals(intent.getAction())
					|| (intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()))) {
				return intent;
			}
		}
		throw new AssertionError("nothing started for " + actionOrClass);
	}

	/** On the photo screen: taps the empty picture, and the camera app answers with a new photo.jpg. */
	public static void takePhoto(MultiPhotoActivity multi) throws IOException {
		multi.findViewById(R.id.image_no_pic).performClick();
		Intent camera = startedForResult(multi, MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is written where the photo screen reads the capture, the image folder's
		// photo.jpg.
		try (FileOutputStream out = new FileOutputStream(Constant.FILE_IMAGE_DIR + "photo.jpg")) {
			// A blank 640×480 bitmap saved as JPEG at quality 90 stands for the camera's picture.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data; the screen finds the picture through the file just written.
		shadowOf(multi).receiveResult(camera, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A photo as the photo screens record it: the file in the image folder and its row in PhotoMsgDB. */
	static byte[] photo(String id, int size) throws IOException {
		PhotoMsgDBInfo info = new PhotoMsgDBInfo();
		info.setUploadId(id);
		// The picture type is stored as the enum's ordinal.
		info.setPicType(PhotoType.WORK_ACHIEVE.ordinal());
		info.setTime("2024-05-20 10:00:00");
		info.setRemark("门头");
		PhotoMsgDB.getInstance().savePicMsgtoDB(info);
		// The file name is the upload id plus PhotoUtil.POSTFIX; the bytes are returned so a test
		// can compare them with what the server stored.
		return writeFile(Constant.FILE_IMAGE_DIR + id + PhotoUtil.POSTFIX, size);
	}

	/** Starts the upload queue with these photo ids, as SignService does. */
	static void upload(String... ids) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadPhotoService.class);
		intent.putExtra("PhotoIds", ids);
		// startCommand is given flags 0 and start id 1.
		Robolectric.buildService(UploadPhotoService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void theQueueSendsABigPhotoInPacketsAndDropsAMissingOne() throws IOException {
		loginToMain();
		// Three full packets plus 100 bytes force a fourth, partial packet.
		byte[] big = photo("0000006500000000000000001", 3 * PhotoUploadProtocol.PACKET_SIZE + 100);
		PhotoMsgDBInfo missing = new PhotoMsgDBInfo();
		missing.setUploadId("0000006500000000000000002");
		// This row has no file in the image folder.
		PhotoMsgDB.getInstance().savePicMsgtoDB(missing);
		upload("0000006500000000000000002", "0000006500000000000000001");
		// The missing photo's row is gone as soon as the service has started.
		assertFalse(PhotoMsgDB.getInstance().isPicMsgExit("0000006500000000000000002"));
		waitFor("the photo marked uploaded", () -> PhotoMsgDB.getInstance().getPhotoUploadInfo("0000006500000000000000001").getIsUpload() == 1);
		JSONObject stored = Store.first("photos", "id", "0000006500000000000000001");
		// The server's Base64 data must decode to exactly the bytes written, across all four
		// packets.
		assertArrayEquals(big, Base64.getDecoder().decode(stored.getString("data")));
		assertEquals("门头", stored.getString("remark"));
		assertEquals("photo/0000006500000000000000001.jpg", stored.getString("url"));
	}

	@Test
	public void detailAndGalleryOfUploadedPhotos() throws IOException {
		MainTabActivity main = loginToMain();
		photo("0000006500000000000000003", 100);
		upload("0000006500000000000000003");
		waitFor("the upload", () -> Store.first("photos", "id", "0000006500000000000000003") != null);
		PhotoData.PhotoDetail shop = new PhotoData.PhotoDetail();
		shop.setShopName("华联超市中山路店");
		// The detail asks the server for the addresses of both ids, and the wait expects one for
		// each.
		shop.setPhotoIds(List.of("9001", "0000006500000000000000003"));
		PhotoDetailActivity.show(main, List.of(shop), "亮点照片");
		final PhotoDetailActivity detail = next(main);
		waitFor("the photos' addresses", () -> detail.mData.get(0).getUrlMap().size() == 2);
		assertEquals("photo/0000006500000000000000003.jpg", detail.mData.get(0).getUrlMap().get("0000006500000000000000003"));

		// Arguments 0 and 1 open the first shop's second photo, shown in the title as 2/2.
		PhotoGalleryActivity.show(0, 1, detail);
		PhotoGalleryActivity gallery = next(detail);
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.text_commontitle)).getText().toString());
	}

	@Test
	public void theDetailKeepsItsPhotosWhenTheScreenTurns() {
		MainTabActivity main = loginToMain();
		PhotoData.PhotoDetail shop = new PhotoData.PhotoDetail();
		shop.setShopName("华联超市中山路店");
		shop.setPhotoIds(List.of("9001"));
		PhotoDetailActivity.show(main, List.of(shop), "亮点照片");
		ActivityController<PhotoDetailActivity> controller = Robolectric.buildActivity(PhotoDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// Recreating the detail screen must keep it open with its one shop.
		PhotoDetailActivity turned = controller.recreate().get();
		assertFalse(turned.isFinishing());
		assertEquals(1, turned.mData.size());
	}

	@Test
	public void cacheClearingKeepsTheLastWeek() throws IOException {
		writeFile(Constant.FILE_IMAGE_HEADICON_DIR + "old", 10);
		writeFile(Constant.FILE_IMAGE_HEADICON_DIR + "new", 10);
		// The old file is set to 8 days before now, just past the week the cleanup keeps.
		new File(Constant.FILE_IMAGE_HEADICON_DIR + "old").setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		Robolectric.buildIntentService(PhotoCacheClearService.class, new Intent()).create().startCommand(0, 1);
		waitFor("the old image removed", () -> !new File(Constant.FILE_IMAGE_HEADICON_DIR + "old").exists());
		assertTrue(new File(Constant.FILE_IMAGE_HEADICON_DIR + "new").exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTakenPhotoIsShownScaledToTheConfiguredSize() throws IOException {
		mountStorage();
		// Turning the app's own camera off makes the photo screen send the system capture intent
		// that takePhoto answers.
		PrefsSys.setIsZenvotecCamera(false);
		MultiPhotoActivity multi = start(new Intent(loginToMain(), MultiPhotoActivity.class));
		// The size is set after the screen starts and is still the one used for the photo taken
		// next.
		PrefsSys.setPhotoWidth(360);
		PrefsSys.setPhotoHeight(480);
		takePhoto(multi);
		assertEquals(View.VISIBLE, multi.findViewById(R.id.imageview_switcher).getVisibility());
		Bitmap shown = ((BitmapDrawable) ((ImageView) multi.findViewById(R.id.imageview_switcher)).getDrawable()).getBitmap();
		// The landscape 640×480 picture is shown at 480×360: the configured 360×480 is applied
		// with width and height swapped to follow the picture's orientation.
		assertEquals("640x480 taken for 360*480", 480, shown.getWidth());
		assertEquals(360, shown.getHeight());
	}

	@Test
	public void theAppsCameraReportsACaptureWithoutImageAsFailed() {
		// Deleting an earlier output file means its absence at the end shows this capture wrote
		// nothing.
		File output = new File(Constant.FILE_IMAGE_DIR + "photo.jpg");
		output.delete();
		// the app's own camera answers the capture intent (the default of the tools setting)
		Intent intent = PhotoUtil.getInstance().getPhotoIntent();
		ResolveInfo camera = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(PhotoPreviewActivity.class.getName(), camera.activityInfo.name);
		// The resolved class is set explicitly so the preview activity is built from the capture
		// intent itself.
		intent.setClassName(RuntimeEnvironment.getApplication(), camera.activityInfo.name);
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
		// Robolectric's camera takes pictures without image data
		View shutter = preview.findViewById(R.id.button_take_photo);
		// The shutter is pressed by a touch down followed by a touch up.
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
		assertFalse(output.exists());
		preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The default of true means this passes only if the result carries IsSuccess set to false.
		assertFalse(shadowOf(preview).getResultIntent().getBooleanExtra("IsSuccess", true));
	}
}
