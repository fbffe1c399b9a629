/*
 * Keeps a local log of app sessions in one SQLite table, one row per login.
 * savePhoneStatusToDatabase(true) inserts a row with the login time, battery and traffic values,
 * and later calls with false overwrite the logout fields of the row with the highest _id.
 * getLastPhoneStatusFromDatabase returns every row as JSON for LoginProtocol to upload.
 * clearPhoneStatusFromDatabase empties the table.
 */
package com.zenvotec.crm.login;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 手机运行日志(table_work_phonestatusinfo)：登录时新增一条，运行中(心跳)更新最后一条的退出时间、电量和流量，
 *        下次登录时随登录上传
 */
public class RunLogDB extends DBTableManager {
	private static final String TABLE = "table_work_phonestatusinfo";
	private static RunLogDB mInstance;

	public static RunLogDB getInstance() {
		if (mInstance == null) {
			mInstance = new RunLogDB();
		}
		return mInstance;
	}

	/**
	 * @param bLogin true：登录，新增一条；false：更新最后一条的退出信息
	 */
	public void savePhoneStatusToDatabase(boolean bLogin) {
		String now = GpsUtils.getDateTime();
		ContentValues values = new ContentValues();
		// The logout fields are also filled on insert, so a session that never receives an update
		// still records its login values as its end state.
		values.put("logouttime", now);
		values.put("logoutbattery", PrefsSys.getBatteryLevel());
		values.put("logoutflow", PrefsSys.getFlow());
		try {
			if (bLogin) {
				values.put("userid", PrefsSys.getUserId());
				values.put("upLoginTime", PrefsSys.getUpLoginTime());
				values.put("logintime", now);
				values.put("localintime", now);
				values.put("loginbattery", PrefsSys.getBatteryLevel());
				values.put("loginflow", PrefsSys.getFlow());
				values.put("lsoffline", PrefsSys.getIsOfflineLogin() ? 1 : 0);
				mSQLiteDatabase.insert(TABLE, null, values);
			} else {
				// Targets the newest row by max(_id). With an empty table the subquery yields
				// NULL, so no row matches and nothing is updated.
				mSQLiteDatabase.update(TABLE, values, "_id = (select max(_id) from " + TABLE + ")", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 全部运行日志，随登录上传
	public JSONArray getLastPhoneStatusFromDatabase() {
		JSONArray array = new JSONArray();
		Cursor cur = null;
		try {
			// Ordered by _id, so rows go out oldest first. Every column except _id becomes a JSON
			// key, and an SQL NULL is sent as an empty string.
			cur = mSQLiteDatabase.query(TABLE, null, null, null, null, null, "_id");
			while (cur.moveToNext()) {
				JSONObject obj = new JSONObject();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					if (!cur.getColumnName(i).equals("_id")) {
						obj.put(cur.getColumnName(i), cur.getString(i) == null ? "" : cur.getString(i));
					}
				}
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return array;
	}

	public void clearPhoneStatusFromDatabase() {
		try {
			mSQLiteDatabase.delete(TABLE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
