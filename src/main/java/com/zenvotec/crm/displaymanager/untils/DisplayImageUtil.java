/*
 * Stateless static helpers for display photos: open a download stream, copy a stream into a cache
 * file, decode a file at reduced size, and set the finish flag on photo rows. A stream from
 * loadFromNet can go straight to writeToCache, which leaves it open, so the caller closes it.
 */
package com.zenvotec.crm.displaymanager.untils;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvotec.framework.db.DBUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 陈列照片工具：照片下载与缓存、按尺寸采样解码、照片上传状态
 */
public class DisplayImageUtil {

	/**
	 * 从网络读取照片
	 * @param urlString
	 * @return 照片数据流，由调用者关闭
	 * @throws IOException
	 */
	public static InputStream loadFromNet(String urlString) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
		// Only connecting is bounded, at 6000 ms. No read timeout is set, and the connection is
		// not disconnected here.
		conn.setConnectTimeout(6 * 1000);
		conn.setDoInput(true);
		conn.connect();
		return conn.getInputStream();
	}

	/**
	 * 把照片数据写入缓存文件
	 * @param sPath
	 * @param is
	 * @throws IOException
	 */
	public static void writeToCache(String sPath, InputStream is) throws IOException {
		FileOutputStream fos = new FileOutputStream(sPath);
		try {
			byte[] buffer = new byte[1024];
			int len;
			// Stops at end of stream; the output file is closed even if a read or write throws.
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
		} finally {
			fos.close();
		}
	}

	/**
	 * 按目标宽高采样解码照片文件
	 * @param path
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Example: a 2000x1500 file with reqWidth 480 and reqHeight 800 gives heightRatio 2 and
		// widthRatio 4. The smaller, 2, decodes about 1000x750. A file no larger than the request
		// keeps 1.
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
			int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 设置照片的完成状态（照片信息表 isfinish）
	 * @param uploadPhotoIds 照片上传id
	 * @param status
	 */
	public static void setPhotoFinish(ArrayList<String> uploadPhotoIds, int status) {
		// Null or empty lists do nothing. Ids with no row in the photo table are skipped, and the
		// rest all get the same isfinish value.
		if (uploadPhotoIds == null || uploadPhotoIds.size() == 0) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("isfinish", Integer.valueOf(status));
		for (String photoId : uploadPhotoIds) {
			if (DBUtils.getInstance().isExistByStr("table_work_photomsg", "uploadid", photoId)) {
				DBUtils.getInstance().updateTable("table_work_photomsg", cv, "uploadid", photoId);
			}
		}
	}
}
