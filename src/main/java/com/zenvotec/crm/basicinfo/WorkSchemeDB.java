/*
 * Maintains table_basic_workscheme rows keyed by rightCode through a lazily created singleton.
 * saveWorkSchemeInfo updates the row with the form's rightCode if one exists and inserts one
 * otherwise. deleteWorkSchemeInfo removes rows by that same key.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

//工作方案表
public class WorkSchemeDB extends DBTableManager {

	private static WorkSchemeDB mInstance = null;

	public static final String TABLE_BASIC_WORKSCHEME = "table_basic_workscheme";

	public static WorkSchemeDB getInstance() {
		if (null == mInstance) {
			mInstance = new WorkSchemeDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//按功能代码新增或更新
	public void saveWorkSchemeInfo(FormWorkScheme form) {
		// All five columns are set on both paths, so an update replaces every stored value instead
		// of merging.
		ContentValues cv = new ContentValues();
		cv.put("rightCode", form.getRightCode());
		cv.put("name", form.getName());
		cv.put("isMust", form.getIsMust());
		cv.put("target", form.getTarget());
		cv.put("flag", form.getFlag());
		// Both the existence check and the update key on rightCode, so it acts as the unique key.
		// The update runs directly on mSQLiteDatabase with rightCode bound as an argument.
		if (DBUtils.getInstance().isExistByStr(TABLE_BASIC_WORKSCHEME, "rightCode", form.getRightCode())) {
			mSQLiteDatabase.update(TABLE_BASIC_WORKSCHEME, cv, "rightCode=?", new String[] {form.getRightCode()});
		}
		else {
			DBUtils.getInstance().AddData(cv, TABLE_BASIC_WORKSCHEME);
		}
	}

	/**
	 * Deletes through DBUtils by rightCode, the same key that save uses.
	 */
	public void deleteWorkSchemeInfo(String rightCode) {
		DBUtils.getInstance().DeleteDataByStr(TABLE_BASIC_WORKSCHEME, "rightCode", rightCode);
	}
}
