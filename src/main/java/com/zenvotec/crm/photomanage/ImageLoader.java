/*
 * Loads a photo as a Bitmap off the main thread. loadImage checks a cache file named by photo id,
 * downloads into it when absent, and decodes it with options the caller may adjust. It reports
 * success or failure through the callback on the main thread. download resolves the address
 * against the login URL and streams the response into the cache file.
 */
package com.zenvotec.crm.photomanage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载：图片按照片id缓存在头像目录(PhotoCacheClearService清理过期的缓存)，
 * 没有缓存时从地址下载(相对地址按服务器地址解析)，在后台线程解码，结果在主线程回调
 */
public class ImageLoader {

	public interface LoaderCallBack {
		/** 加载完成 */
		void onLoadOver(Bitmap bitmap);

		/** 下载或解码失败 */
		void onError(Exception e);

		/** 解码前调整解码参数 */
		void onDecodeFile(BitmapFactory.Options options);
	}

	public static void loadImage(final String photoId, final String imageURL, final LoaderCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An empty cache file is treated as missing and is fetched again.
					File file = new File(Constant.FILE_IMAGE_HEADICON_DIR + photoId);
					if (!file.exists() || file.length() == 0) {
						download(imageURL, file);
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Called on the worker thread before decoding, so the caller can set decode
					// options such as sampling.
					callBack.onDecodeFile(options);
					final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
					// A file that does not decode is deleted, so the next call downloads it again
					// instead of failing on the same bytes.
					if (bitmap == null) {
						file.delete();
						throw new IOException("cannot decode " + imageURL);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoadOver(bitmap);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onError(e);
						}
					});
				}
			}
		}, "ImageLoader").start();
	}

	private static void download(String imageURL, File file) throws IOException {
		// The login URL is passed as context, so a relative path resolves against the server and
		// an absolute imageURL is used as is.
		URL url = new URL(new URL(PrefsSys.getLoginUrl()), imageURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// A non-200 reply throws before the cache file is opened, so no empty file is left
			// behind.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode() + " " + url);
			}
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.close();
			is.close();
		} finally {
			conn.disconnect();
		}
	}
}
