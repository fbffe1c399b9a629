/*
 * Deletes files in the head-icon cache directory that were last modified more than DayTime days
 * ago; as an IntentService, it handles each request on a worker thread.
 */
package com.zenvotec.crm.photomanage;

import android.app.IntentService;
import android.content.Intent;

import com.zenvotec.crm.common.Constant;

import java.io.File;
import java.util.Date;

public class PhotoCacheClearService extends IntentService {
	
	final public int DayTime = 7;
	
	public PhotoCacheClearService() {
		super("PhotoCacheClearService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
			File cacheDir = new File(Constant.FILE_IMAGE_HEADICON_DIR);
			File[] files = cacheDir.listFiles();

			if (files != null) {
				Date date = new Date();
				long nowTime = date.getTime();
				
				for (File f : files) {
					long lastModifiedTime = f.lastModified();
					long overTime = nowTime - lastModifiedTime;

					// 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which fits in int before it is
					// widened for the long comparison.
					if (overTime > DayTime * 24 * 60 * 60 * 1000) {
						f.delete();
					}
				}
		}
	}
}
