package com.zenvotec.crm.photomanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.jp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Job 27: photos — taking them (the camera through Android's intent), the upload queue, gallery and cache. */
public class PhotoTest extends CrmTestCase {

	/** Writes a file of the given size with varying bytes. */
	public static byte[] writeFile(String path, int size) throws IOException {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 31 + i / 7);
		}
		new File(path).getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(path);
		fos.write(data);
		fos.close();
		return data;
	}

	/** A phone whose camera may be opened: storage mounted, memory and space free. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
	}

	/** The activity started for a result last whose intent has this action or class name. */
	public static Intent startedForResult(Activity from, String actionOrClass) {
		ShadowActivity.IntentForResult started;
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
		writeFile(Constant.FILE_IMAGE_DIR + "photo.jpg", 5000);
		shadowOf(multi).receiveResult(camera, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
