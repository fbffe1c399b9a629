/*
 * Writes and removes calendar plan rows keyed by plan id, going through DBUtils rather than a
 * direct query.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

//日历计划表
public class CalendarPlanDB extends DBTableManager {

	private static CalendarPlanDB mInstance = null;

	public static final String TABLE_BASIC_CALENDARPLAN = "table_basic_calendarplan";

	public static CalendarPlanDB getInstance() {
		if (null == mInstance) {
			mInstance = new CalendarPlanDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//按计划ID新增或更新
	public void saveCalendarInfo(FormCalendarPlan form) {
		// Keys must match the column names of table_basic_calendarplan; the begin and end dates go
		// under lowercase begindate and enddate.
		ContentValues cv = new ContentValues();
		cv.put("id", form.getId());
		cv.put("isTemp", form.getIsTemp());
		cv.put("begindate", form.getBeginDate());
		cv.put("enddate", form.getEndDate());
		cv.put("franchiserId", form.getFranchiserId());
		cv.put("visitShopIds", form.getVisitShopIds());
		cv.put("salonShopIds", form.getSalonShopIds());
		cv.put("otherShopIds", form.getOtherShopIds());
		cv.put("work", form.getWork());
		cv.put("remark", form.getRemark());
		cv.put("state", form.getState());
		cv.put("isFinish", form.getIsFinish());
		cv.put("flag", form.getFlag());
		// Acts as an upsert: an existing id is updated in place, otherwise a new row is added, so
		// saving the same plan twice leaves one row.
		if (DBUtils.getInstance().isExistbyId(TABLE_BASIC_CALENDARPLAN, "id", form.getId())) {
			DBUtils.getInstance().updateTable(TABLE_BASIC_CALENDARPLAN, cv, "id", form.getId());
		}
		else {
			DBUtils.getInstance().AddData(cv, TABLE_BASIC_CALENDARPLAN);
		}
	}

	public void deleteCalendarInfo(int id) {
		// Removes every row whose id equals the given plan id.
		DBUtils.getInstance().DeleteDataByCondition(TABLE_BASIC_CALENDARPLAN, "id", id);
	}
}
