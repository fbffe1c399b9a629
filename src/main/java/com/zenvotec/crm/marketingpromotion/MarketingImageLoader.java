/*
 * Downloads an image from a URL on a shared background pool and saves it as photoId plus .jpg
 * under Constant.FILE_IMAGE_DIR, then calls LoaderCallBack.onSaveOver on the main thread.
 * LoadPhoto queues the work, loadFromNet opens the HTTP stream, and writeToCache copies it into
 * the file under a file lock.
 */
package com.zenvotec.crm.marketingpromotion;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvotec.crm.common.Constant;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MarketingImageLoader {
	/**
	 * At most five downloads run at once; further calls wait in the pool's queue.
	 */
	private static ExecutorService mExecutor = Executors.newFixedThreadPool(5);
	private static final int SAVE_SUCCESS = 110;
	private static final String cachePath = Constant.FILE_IMAGE_DIR;

	public static void LoadPhoto(final String photoId, final String url,final LoaderCallBack callback) {
		// Bound to the main looper, so onSaveOver runs on the UI thread whichever thread called
		// LoadPhoto.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case SAVE_SUCCESS:
						callback.onSaveOver();
						break;			
				}
			}
		};
		 	mExecutor.execute(new Runnable() {	
				@Override
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					String sPath = cachePath+photoId+".jpg";
					try {
						InputStream is = loadFromNet(url);
						writeToCache(sPath, is);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent after the try block, so the callback fires even when the download or
					// the write failed; it signals completion, not success.
					handler.sendEmptyMessage(SAVE_SUCCESS);
				}
			});
	}
	
	private static void writeToCache(String sPath, InputStream is) throws Exception {
		FileOutputStream fos = null;
		FileLock fl = null;
		try {
			try {
				fos = new FileOutputStream(sPath);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// tryLock returns null when another program holds a lock on the file, and the copy is
			// then skipped.
			fl = fos.getChannel().tryLock();
			if (fl == null || !fl.isValid()) {
				return;
			}
			byte[] buffer = new byte[1024];
			int len = 0;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			fl.release();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fl != null && fl.isValid()) {
				fl.release();
			}
			is.close();
		}
	}
	
	private static InputStream loadFromNet(String urlString) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url
				.openConnection();
		// Only the connect step has a 6-second limit; no read timeout is set.
		conn.setConnectTimeout(6 * 1000);
		conn.setDoInput(true);
		conn.connect();
		return conn.getInputStream();
	}
	
	
	public static interface LoaderCallBack {
		public void onSaveOver();
	}

}
