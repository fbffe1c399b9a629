/*
 * Keeps the local queue of data waiting to be uploaded in table_work_uploadinstancedata. Each row
 * holds a payload, a model type, an index within the module, semicolon-joined photo ids and an
 * isupload flag of 0 or 1. saveUpLoadData adds rows with the flag at 0, SignService reads and
 * sends them, and setVisitDataIsUpload flips the flag. The counting methods report totals and
 * unsent rows per type, and the SIGN counts also use each payload's JSON date.
 */
package com.zenvotec.crm.declaresign;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadInstanceDataDB extends DBTableManager {

	/**
	 * Lazily created shared instance, cleared by clearInstance.
	 */
	private static UploadInstanceDataDB mInstance = null;

	public static final String TABLE_WORK_UPLOADINSTANCEDATA = "table_work_uploadinstancedata";
	/**
	 * isupload is 0 for pending rows and 1 once sent. photoid can hold several ids joined with
	 * ";".
	 */
	public final static String CREATE_TABLE_WORK_UPLOADINSTANCEDATA = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_WORK_UPLOADINSTANCEDATA
			+ " ("
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY,"
			+ UploadInstanceDataColumns.TABLE_MODETYPE
			+ " INTEGER,"
			+ UploadInstanceDataColumns.TABLE_INDEX
			+ " INTEGER,"
			+ UploadInstanceDataColumns.TABLE_ISUPLOAD
			+ " INTEGER,"
			+ UploadInstanceDataColumns.TABLE_DATA
			+ " TEXT,"
			+ UploadInstanceDataColumns.TABLE_PHONTOID + " TEXT" + ")";

	/**
	 * modetype holds a ModelType ordinal. modeindex is the record's index inside that module.
	 */
	public interface UploadInstanceDataColumns extends BaseColumns {
		public static final String TABLE_MODETYPE = "modetype";
		public static final String TABLE_INDEX = "modeindex";
		public static final String TABLE_ISUPLOAD = "isupload";
		public static final String TABLE_DATA = "uploaddata";
		public static final String TABLE_PHONTOID = "photoid";
	}

	public UploadInstanceDataDB() {
	}

	/**
	 * 获取UploadInstanceDataDB的实例
	 * 
	 * @return 实例对象
	 */
	public static UploadInstanceDataDB getInstance() {
		// Creates the instance on first use and returns the same one until clearInstance runs.
		if (mInstance == null) {
			mInstance = new UploadInstanceDataDB();
		}
		return mInstance;
	}

	/**
	 * 清除UploadInstanceDataDB实例对象
	 */
	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * 根据id 获取对应信息实体
	 * 
	 * @param id
	 * @return 未上传的信息实体，已上传或不存在时返回null
	 */
	public UploadInstanceInfo getUploadInstanceData(String id) {
		// Returns a filled UploadInstanceInfo only when the row exists and isupload is not 1.
		// SignService treats null as a reason to drop the id from its queue.
		int isuploadIndex;
		UploadInstanceInfo upLoadDataInfo = null;
		Cursor c = null;
		// A failed query is swallowed, leaving c null, so the method returns null.
		try {
			c = mSQLiteDatabase.query(true,
					TABLE_WORK_UPLOADINSTANCEDATA, null, BaseColumns._ID
							+ "=?", new String[] { id }, null, null, null, null);
		} catch (Exception e) {
		}
		if ((c != null) && (c.getCount() > 0)) {
			if (c.moveToFirst()) {
				isuploadIndex = c
						.getColumnIndex(UploadInstanceDataColumns.TABLE_ISUPLOAD);
				// 已上传的信息不能再重复发送
				if (c.getInt(isuploadIndex) == 1) {
					c.close();
					return null;
				}
				upLoadDataInfo = new UploadInstanceInfo();
				upLoadDataInfo.setID(id);
				isuploadIndex = c
						.getColumnIndex(UploadInstanceDataColumns.TABLE_DATA);
				upLoadDataInfo.setmData(c.getString(isuploadIndex));
				int indexColumn = c
						.getColumnIndex(UploadInstanceDataColumns.TABLE_INDEX);
				upLoadDataInfo.setmIndex(c.getInt(indexColumn));
				int modeTypeColumn = c
						.getColumnIndex(UploadInstanceDataColumns.TABLE_MODETYPE);
				upLoadDataInfo.setmModelType(c.getInt(modeTypeColumn));
				int photoIdColumn = c
						.getColumnIndex(UploadInstanceDataColumns.TABLE_PHONTOID);
				upLoadDataInfo.setmPhotoId(c.getString(photoIdColumn));
				// Every returned record is pending, because uploaded rows were rejected above.
				upLoadDataInfo.setmIsUpload(0);
			}
		}

		if (c != null) {
			c.close();
		}

		return upLoadDataInfo;
	}

	/**
	 * 获取没有发送的信息的Id，加入到数组中
	 * 
	 * @param array
	 *            存放Id的数组
	 */
	public void getUnuploadVisitedIdArray(ArrayList<String> array) {
		// Appends the ids of all pending rows to array without clearing it first, so existing
		// entries stay.
		Cursor c = null;
		try {
			c = mSQLiteDatabase.query(true,
					TABLE_WORK_UPLOADINSTANCEDATA, null,
					UploadInstanceDataColumns.TABLE_ISUPLOAD + "=?",
					new String[] { Integer.toString(0) }, null, null, null,
					null);
		} catch (Exception e) {
		}

		int idIndex;
		if ((c != null) && (c.getCount() > 0)) {
			if (c.moveToFirst()) {
				do {
					idIndex = c.getColumnIndex(BaseColumns._ID);
					String id = c.getString(idIndex);
					array.add(id);
				} while (c.moveToNext());
			}
		}

		if (c != null) {
			c.close();
		}

	}

	/**
	 * 保存需要上传的信息到数据库
	 * 
	 * @param dataStr
	 *            需要发送的信息
	 * @param photoIds
	 *            图片的ID
	 * @param modeType
	 *            模块类型
	 * @param index
	 *            模块内的索引
	 * @return 新记录的ID
	 */
	public String saveUpLoadData(String dataStr, String photoIds, int modeType,
			int index) {
		// Stores a new pending row and returns its generated id as text.
		ContentValues values = new ContentValues();
		values.put(UploadInstanceDataColumns.TABLE_DATA, dataStr);
		values.put(UploadInstanceDataColumns.TABLE_PHONTOID, photoIds);
		values.put(UploadInstanceDataColumns.TABLE_MODETYPE, modeType);
		values.put(UploadInstanceDataColumns.TABLE_INDEX, index);
		// 未上传
		values.put(UploadInstanceDataColumns.TABLE_ISUPLOAD, 0);
		long id = DBUtils.getInstance().AddData(values,
				TABLE_WORK_UPLOADINSTANCEDATA);
		// The id is converted without a check, so a result of -1 would be returned as "-1".
		String ID = Long.toString(id);
		return ID;
	}

	/**
	 * Marks the row as sent. getUploadInstanceData will no longer return it.
	 */
	public void setVisitDataIsUpload(String id) {
		ContentValues values = new ContentValues();
		values.put(UploadInstanceDataColumns.TABLE_ISUPLOAD, 1);
		DBUtils.getInstance().updateTable(TABLE_WORK_UPLOADINSTANCEDATA,
				values, BaseColumns._ID, id);
	}

	/**
	 * Deletes the row by id, whatever its upload state.
	 */
	public void deleteUploadedData(String upLoadId) {
		DBUtils.getInstance().DeleteDataByStr(TABLE_WORK_UPLOADINSTANCEDATA,
				BaseColumns._ID, upLoadId);
	}

	/**
	 * Deletes every row already sent, of any model type, including the SIGN rows that SignService
	 * keeps after upload.
	 */
	public void clearOverdueData() {
		DBUtils.getInstance().deleteData(TABLE_WORK_UPLOADINSTANCEDATA,
				UploadInstanceDataColumns.TABLE_ISUPLOAD, 1);
	}

	/**
	 * 获取当天工作日的签到记录数和未发送的签到记录数
	 * 
	 * @return 当天记录数和未发送记录数
	 */
	public int[] getSignNum() {
		// Counts over SIGN rows only. num[0] is the number of rows whose JSON date equals
		// GpsUtils.getWorkDate(). num[1] is the number of rows not yet sent, whatever their date.
		int[] num = new int[2];
		int sendTotal = 0;
		int noSendTotal = 0;

		Cursor c = mSQLiteDatabase.query(true,
				TABLE_WORK_UPLOADINSTANCEDATA, null,
				UploadInstanceDataColumns.TABLE_MODETYPE + "=?", new String[] {
						Integer.toString(ModelType.SIGN.ordinal()) }, null,
				null, null, null);
		if ((c != null) && (c.getCount() > 0)) {
			if (c.moveToFirst()) {
				int uploaddataIndex;
				int isuploadIndex;
				String uploadData = "";
				int ishasUoload = 0;
				String curDate = GpsUtils.getWorkDate();
				do {
					uploaddataIndex = c
							.getColumnIndex(UploadInstanceDataColumns.TABLE_DATA);
					uploadData = c.getString(uploaddataIndex);
					isuploadIndex = c
							.getColumnIndex(UploadInstanceDataColumns.TABLE_ISUPLOAD);
					ishasUoload = c.getInt(isuploadIndex);
					// The unsent count is taken before parsing, so a row with bad JSON still
					// counts as unsent.
					if (ishasUoload == 0) {
						noSendTotal++;
					}
					// 获取工作日的签到信息
					try {
						// getString throws when "date" is missing. That row is then left out of
						// num[0] only.
						JSONObject obj = new JSONObject(uploadData);
						String date = obj
								.getString("date");

						if (date.equals(curDate)) {
							sendTotal++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			}
		}
		if (c != null) {
			c.close();
		}
		num[0] = sendTotal;
		num[1] = noSendTotal;
		return num;
	}

	public boolean isSignUploaded(int type) {
		// Looks at SIGN rows whose modeindex equals type and whose JSON date is today's work date.
		// The result is the isupload state of the last such row in cursor order, and false when
		// none match.
		boolean result = false;
		Cursor c = mSQLiteDatabase.query(true,
				UploadInstanceDataDB.TABLE_WORK_UPLOADINSTANCEDATA, null,
				UploadInstanceDataDB.UploadInstanceDataColumns.TABLE_MODETYPE
						+ "=?", new String[] { Integer.toString(ModelType.SIGN
						.ordinal()) }, null, null, null, null);
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			String uploaddata = "";
			String curDate = GpsUtils.getWorkDate();
			do {
				int index = c
						.getColumnIndex(UploadInstanceDataDB.UploadInstanceDataColumns.TABLE_INDEX);
				if (c.getInt(index) == type) {
					int isUpload = c
							.getColumnIndex(UploadInstanceDataDB.UploadInstanceDataColumns.TABLE_ISUPLOAD);
					int ishasUpload = c.getInt(isUpload);
					int uploadDataIndex = c
							.getColumnIndex(UploadInstanceDataDB.UploadInstanceDataColumns.TABLE_DATA);
					uploaddata = c.getString(uploadDataIndex);
					JSONObject obj;
					try {
						obj = new JSONObject(uploaddata);
						String Date = obj.optString("date");
						// Inside this do-while, continue jumps to moveToNext, so rows from other
						// dates are skipped without changing result.
						if (!Date.equals(curDate)) {
							continue;
						}
						// Each later matching row overwrites the value set by earlier ones.
						if (ishasUpload == 1) {
							result = true;
						} else {
							result = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	/**
	 * 获取特定类型 the data's information with the type
	 * 
	 * @param modeType
	 * @return 该类型的总记录数和未发送记录数
	 */
	public int[] getUploadNum(int modeType) {
		// Returns the total rows for the model type and how many are still unsent. For example,
		// isupload values 0, 1, 0 give {3, 2}.
		int[] num = new int[2];
		int sendTotal = 0;
		int noSendTotal = 0;
		Cursor c = mSQLiteDatabase.query(true,
				TABLE_WORK_UPLOADINSTANCEDATA, null,
				UploadInstanceDataColumns.TABLE_MODETYPE + "=?",
				new String[] { Integer.toString(modeType) }, null, null, null,
				null);
		if ((c != null) && (c.getCount() > 0)) {
			if (c.moveToFirst()) {
				int isuploadIndex, ishasUoload = 0;
				do {
					isuploadIndex = c
							.getColumnIndex(UploadInstanceDataColumns.TABLE_ISUPLOAD);
					ishasUoload = c.getInt(isuploadIndex);
					sendTotal++;
					if (ishasUoload == 0) {
						noSendTotal++;
					}
				} while (c.moveToNext());
			}
		}
		if (c != null) {
			c.close();
		}
		num[0] = sendTotal;
		num[1] = noSendTotal;
		return num;
	}
}
