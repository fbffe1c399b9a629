/*
 * Stores and reads the photo format string and photo count for each photo business type in
 * table_photo_format, keeping one row per type.
 */
package com.zenvotec.crm.photomanage;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

/**
 * 各拍照业务类型(PhotoType序号)的照片格式("宽*高")和张数，table_photo_format，每类一条
 */
public class PhotoFormatDB extends DBTableManager {
	public static final String TABLE_PHOTO_FORMAT = "table_photo_format";
	private static PhotoFormatDB mInstance;

	public static PhotoFormatDB getInstance() {
		if (mInstance == null) {
			mInstance = new PhotoFormatDB();
		}
		return mInstance;
	}

	public void savePhotoFormat(int photoType, String format, int count) {
		ContentValues cv = new ContentValues();
		cv.put("phototype", photoType);
		cv.put("format", format);
		cv.put("count", count);
		// Upsert keyed by phototype: an existing row is overwritten, otherwise a new one is added,
		// so repeated saves for a type keep a single row.
		if (DBUtils.getInstance().isExist(TABLE_PHOTO_FORMAT, "phototype", photoType)) {
			DBUtils.getInstance().update(TABLE_PHOTO_FORMAT, cv, "phototype", photoType);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_PHOTO_FORMAT);
		}
	}

	/**
	 * @return 该类型的照片格式，没有时为null
	 */
	public String getPhotoFormat(int photoType) {
		String format = null;
		// Reads only the first matching row through the inherited database handle; the count
		// column is not read here.
		Cursor cur = mSQLiteDatabase.query(TABLE_PHOTO_FORMAT, new String[] { "format" }, "phototype=?",
				new String[] { String.valueOf(photoType) }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			format = cur.getString(0);
		}
		if (cur != null) {
			cur.close();
		}
		return format;
	}
}
