/*
 * Draws the activity's decor view into an ARGB_8888 bitmap and writes it as a PNG into
 * Constant.SCREENSHOT_DIR; deleteScreenShot empties that directory.
 */
package com.zenvotec.framework.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.framework.file.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏：取当前界面的图像，保存到 Constant.SCREENSHOT_DIR
 */
public class ScreenShotUtils {
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// A view not yet laid out has width or height 0, which Bitmap.createBitmap rejects;
		// clamping to 1 gives a 1x1 image instead.
		int w = Math.max(1, view.getWidth());
		int h = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static boolean savePic(Activity activity, Bitmap bitmap, String name) {
		if (bitmap == null) {
			return false;
		}
		// Makes sure the target directory exists before the stream is opened.
		FileManager.createDir(Constant.SCREENSHOT_DIR);
		FileOutputStream fos = null;
		try {
			// The name is appended to the directory string as is, with no separator added; for PNG
			// the quality value 100 has no effect.
			fos = new FileOutputStream(Constant.SCREENSHOT_DIR + name);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 删除全部截图 */
	public static void deleteScreenShot() {
		// listFiles returns null when the directory is missing, which turns deletion into a no-op;
		// only entries directly inside the directory are deleted.
		File[] files = new File(Constant.SCREENSHOT_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
