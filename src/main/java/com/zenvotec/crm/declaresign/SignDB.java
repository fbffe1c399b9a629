/*
 * Stores and reads daily attendance sign records in the local table table_work_sign, with one row
 * per sign type and date. parserSign fills rows from a JSON time list. saveSignInfo records a sign
 * made on the device. Both first check whether a row with that type and date exists, then update
 * it or insert a new one. The query methods read sign time, position and photo ids through the
 * inherited mSQLiteDatabase. Photo ids come from table_work_photomsg, matched by event flag and
 * the SIGNACTIVITY picture type.
 */
package com.zenvotec.crm.declaresign;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************
 * "考勤打卡"信息里的考勤时间信息处理类<br>
 * 
 * ******************************************************************************
 */
public class SignDB extends DBTableManager {

	/**
	 * The shared instance, created lazily by getInstance and dropped by clearInstance.
	 */
	private static SignDB mInstance = null;

	public static final String TABLE_WORK_SIGN = "table_work_sign";
	/**
	 * No unique constraint exists on type and date. Rows stay one per pair only because parserSign
	 * and saveSignInfo check for an existing row before inserting. The issuc and isjoin columns
	 * default to 0 when an insert leaves them out.
	 */
	public static final String CREATE_TABLE_WORK_SIGN = "CREATE TABLE  IF NOT EXISTS "
			+ TABLE_WORK_SIGN
			+ " ("
			+ BaseColumns._ID
			+ " INTEGER PRIMARY KEY,"
			+ MsgTimeManageColumns.TABLE_DATE
			+ " TEXT,"
			+ MsgTimeManageColumns.TABLE_TYPE
			+ " INTEGER,"
			+ MsgTimeManageColumns.TABLE_ISSUC
			+ " INTEGER default 0,"
			+ MsgTimeManageColumns.TABLE_ISJOIN
			+ " INTEGER default 0,"
			+ MsgTimeManageColumns.TABLE_SIGNPOS
			+ " INTEGER,"
			+ MsgTimeManageColumns.TABLE_PHOTOID
			+ " TEXT,"
			+ MsgTimeManageColumns.TABLE_SIGNTIME
			+ " TEXT,"
			+ MsgTimeManageColumns.TABLE_POSITION
			+ " TEXT,"
			+ MsgTimeManageColumns.TABLE_REMARK
			// 备注
			+ " TEXT," + MsgTimeManageColumns.TABLE_ISOUT + " INTEGER" + ")";

	/** 考勤时间数据库接口类 */
	public interface MsgTimeManageColumns extends BaseColumns {
		/**
		 * Holds the day part of a sign. parserSign uses the first 10 characters of the sign time.
		 * saveSignInfo stores the date passed in by the caller.
		 */
		public static final String TABLE_DATE = "date";
		/**
		 * Holds 1 to 6 when parserSign writes the row, following the order of timeType, and the
		 * caller's signType when saveSignInfo writes it.
		 */
		public static final String TABLE_TYPE = "type";
		public static final String TABLE_ISSUC = "issuc";
		public static final String TABLE_ISJOIN = "isjoin";
		public static final String TABLE_SIGNPOS = "signpos";
		public static final String TABLE_PHOTOID = "photoid";
		public static final String TABLE_SIGNTIME = "signtime";
		public static final String TABLE_POSITION = "position";
		public static final String TABLE_REMARK = "remark";
		public static final String TABLE_ISOUT = "isout";
	}

	public SignDB() {
	}

	/**
	 * 获取SignDB的实例
	 * 
	 * @return 实例对象
	 */
	public static SignDB getInstance() {
		// Creates the instance on first use. Every later call returns that same object until
		// clearInstance runs.
		if (mInstance == null) {
			mInstance = new SignDB();
		}
		return mInstance;
	}

	/**
	 * 清除SignDB实例对象
	 */
	public void clearInstance() {
		// Clears only the static reference, so the next getInstance builds a new object.
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * 解析签到签退信息，存到本地数据库
	 * 
	 * @param ack
	 *            : ack=1 时不做处理
	 * @param data
	 *            : 解析数据
	 */
	public void parserSign(int ack, String data) {
		// An ack of 1 leaves the table untouched, and data is not parsed at all.
		if (ack == 1) {
			return;
		}
		try {
			JSONArray jMsgTime = new JSONArray(data);
			if (jMsgTime != null && jMsgTime.length() >= 1) {
				String[] timeType = { "amBegin", "amEnd", "pmBegin", "pmEnd",
						"nightBegin", "nightEnd" };
				// Only the first element of the array is read. It is fetched as a string and
				// parsed again as an object.
				JSONObject obj = new JSONObject(jMsgTime.getString(0));
				if (obj != null && obj.length() > 0) {
					for (int index = 0; index < timeType.length; index++) {
						String curTime = obj.optString(timeType[index]);
						// Values of 10 characters or fewer are skipped, so each stored sign time
						// has more than the 10-character date prefix.
						if (!TextUtils.isEmpty(curTime) && curTime.length() > 10) {
							// Maps the array position to the stored type. For example, amBegin at
							// index 0 becomes type 1 and nightEnd at index 5 becomes type 6.
							int type = (index + 1);
							// For a value shaped like "yyyy-MM-dd HH:mm", the date column gets
							// "yyyy-MM-dd" and signtime gets the whole string.
							String date = curTime.substring(0, 10);
							ContentValues values = new ContentValues();
							values.put(MsgTimeManageColumns.TABLE_TYPE, type);
							values.put(MsgTimeManageColumns.TABLE_DATE, date);
							values.put(
									MsgTimeManageColumns.TABLE_SIGNTIME,
									curTime);
							// Rows that come from parsed data are always marked successful.
							values.put(MsgTimeManageColumns.TABLE_ISSUC, 1);
							// Updating the existing type and date row keeps a repeated parse from
							// adding duplicate rows.
							if (DBUtils.getInstance().isExistbyIdAndStr(
									TABLE_WORK_SIGN,
									MsgTimeManageColumns.TABLE_TYPE, type,
									MsgTimeManageColumns.TABLE_DATE, date)) {
								DBUtils.getInstance().updateTable(
										TABLE_WORK_SIGN, values,
										MsgTimeManageColumns.TABLE_TYPE, type,
										MsgTimeManageColumns.TABLE_DATE, date);
							} else {
								DBUtils.getInstance().AddData(values,
										TABLE_WORK_SIGN);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 判断签到签退是否签过 */
	public boolean isSigned(int signType){
		// Looks only at today's row, with the date taken from GpsUtils.getDate().
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_WORK_SIGN, null,
				MsgTimeManageColumns.TABLE_TYPE + "=?" + " and "
						+ MsgTimeManageColumns.TABLE_DATE + " = ?",
				new String[] { Integer.toString(signType),
						GpsUtils.getDate() }, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String signIn = cursor.getString(cursor
					.getColumnIndex(MsgTimeManageColumns.TABLE_SIGNTIME));
			// A row that exists but has an empty or null signtime counts as not signed.
			if (signIn != null && signIn.length() > 0) {
				cursor.close();
				return true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}
	
	public Bitmap getBitmap(int signType) {
		Bitmap bmp = null;
		String photoId = null;
		// Finds the SIGNACTIVITY photo whose eventflag equals signType and loads its bitmap from
		// the first matching row. It returns null when no row matches.
		Cursor cursor = mSQLiteDatabase.query(true,
				"table_work_photomsg", null, "eventflag=? and pictype=?",
				new String[] { Integer.toString(signType),
						Integer.toString(PhotoType.SIGNACTIVITY.ordinal()) },
				null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int dnIndex = cursor
					.getColumnIndex("uploadid");
			photoId = cursor.getString(dnIndex);
			if ( cursor != null ) {
				cursor.close();
			}
			bmp = PhotoUtil.getInstance().getBitmap(photoId);
		} else if (cursor != null) {
			cursor.close();
		}
		return bmp;
	}

	/**
	 * 获取图片对应的ID
	 * 
	 * @param picSumInfo
	 *            图片类型、事件标志及拜访ID
	 * @return 对应的图片ID，图片不存在时返回空串
	 */
	public String getSinglePhotoId(PicSumInfo picSumInfo ) {
		String photoId = "";
		// The row must match picture type, event flag and visit id together. Only the first
		// matching row is used.
		Cursor cursor = mSQLiteDatabase.query(true,
				"table_work_photomsg", null, "pictype=? and eventflag=? and visitid=?",
				new String[] { Integer.toString(picSumInfo.getPicType()),
						Integer.toString(picSumInfo.getEventFlag()), picSumInfo.getVisitId() },
				null, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int dnIndex = cursor
					.getColumnIndex("uploadid");
			photoId = cursor.getString(dnIndex);
			// An id whose photo PhotoUtil reports as missing is replaced by "", so callers see the
			// same result as when no row exists.
			if ( !PhotoUtil.getInstance().isPhotoExist(photoId) ) {
				photoId = "";
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return photoId;
	}

	/**
	 * 保存上下班时间
	 * 
	 * @param photoId
	 *            图片ID
	 * @param date
	 *            日期
	 * @param signType
	 *            上班签到或下班签退
	 * @param curTime
	 *            当前时间
	 * @param isSuccess
	 *            是否签到成功的标志
	 * @param curPosObj
	 *            当前坐标点
	 * @param isOut
	 *            是否外勤签到
	 * @param position
	 *            当前位置
	 * @param remark
	 *            备注
	 * @param isJoin
	 *            活动是否参加
	 * @return 签到是否成功
	 */
	public boolean saveSignInfo(String photoId, String date, int signType,
			String curTime, boolean isSuccess, JSONObject curPosObj,
			int isOut, String position, String remark, int isJoin) {
		// Writes one sign row from the device. It inserts the row when isSigned finds no sign for
		// today, and otherwise updates the row matching signType and the given date.
		ContentValues values = new ContentValues();
		values.put(MsgTimeManageColumns.TABLE_PHOTOID, photoId);
		values.put(MsgTimeManageColumns.TABLE_DATE, date);
		values.put(MsgTimeManageColumns.TABLE_SIGNTIME, curTime);
		// curPosObj is dereferenced here, so it must not be null.
		values.put(MsgTimeManageColumns.TABLE_SIGNPOS, curPosObj.toString());
		values.put(MsgTimeManageColumns.TABLE_TYPE, signType);
		values.put(MsgTimeManageColumns.TABLE_ISOUT, isOut);
		values.put(MsgTimeManageColumns.TABLE_POSITION, position);
		// A null remark is stored as an empty string.
		values.put(MsgTimeManageColumns.TABLE_REMARK, remark == null ? ""
				: remark);
		values.put(MsgTimeManageColumns.TABLE_ISJOIN, isJoin);
		// 如果还没有签过到，则插入数据，否则更新记录
		if (!isSigned(signType)) {
			// 插入数据库记录
			long id = DBUtils.getInstance().AddData(values, TABLE_WORK_SIGN);
			// Only a failed insert, one returning -1, turns the result false. The update's outcome
			// is not checked, so in that branch the caller's isSuccess is returned as given. The
			// branch is chosen by today's row in isSigned, while the update matches on the date
			// argument.
			if (id == -1) {
				isSuccess = false;
			}
		} else {
			// 更新记录
			DBUtils.getInstance().updateTable(TABLE_WORK_SIGN, values,
					MsgTimeManageColumns.TABLE_TYPE, signType,
					MsgTimeManageColumns.TABLE_DATE, date);
		}
		// The worklog entry is written after both the insert and the update branch.
		WorklogManage.saveWorklog(0, signType,
				"sign save",
				1);
		return isSuccess;

	}

	public String getSignTimebyType(String date, int type) {
		// Looks up the sign time for the given date and type.
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_WORK_SIGN, null,
				MsgTimeManageColumns.TABLE_TYPE + "=?" + " and "
						+ MsgTimeManageColumns.TABLE_DATE + " = ?",
				new String[] { Integer.toString(type),
						date }, null, null, null, null);

		String signtime = "";
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			signtime = cursor.getString(cursor
					.getColumnIndex(MsgTimeManageColumns.TABLE_SIGNTIME));
		}
		if (cursor != null) {
			cursor.close();
		}
		String signtimeShow = "";
		// Strips the 11-character "yyyy-MM-dd " prefix, so a stored "yyyy-MM-dd HH:mm:ss" returns
		// "HH:mm:ss". A value of 11 characters or fewer, or no row at all, gives "".
		if (signtime.length() > "0000-00-00 ".length()) {
			signtimeShow = signtime.substring("0000-00-00 ".length());
		}
		return signtimeShow;
	}

	public String getSignPositionbyType(int type) {
		// Returns the position text of today's row for the type, or "" when no row exists.
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_WORK_SIGN, null,
				MsgTimeManageColumns.TABLE_TYPE + "=?" + " and "
						+ MsgTimeManageColumns.TABLE_DATE + " = ?",
				new String[] { Integer.toString(type),
						GpsUtils.getDate() }, null, null, null, null);
		String address = "";
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			address = cursor.getString(cursor
					.getColumnIndex(MsgTimeManageColumns.TABLE_POSITION));
		}
		if (cursor != null) {
			cursor.close();
		}
		return address;
	}

	/**
	 * 获取签到签退图片对应的ID
	 * 
	 * @param signType
	 *            上班签到或下班签退标志
	 * @return 上班签到或下班签退对应的ID
	 */
	public String getPhotoId(int signType) {
		String photoId = "";
		// Runs the same lookup as getBitmap but returns only the uploadid of the first match, or
		// "" when none matches.
		Cursor cursor = mSQLiteDatabase.query(true,
				"table_work_photomsg", null, "eventflag=? and pictype=?",
				new String[] { Integer.toString(signType),
						Integer.toString(PhotoType.SIGNACTIVITY.ordinal()) },
				null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int uploadidIndex = cursor
					.getColumnIndex("uploadid");
			photoId = cursor.getString(uploadidIndex);
			if (cursor != null) {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return photoId;
	}

}
