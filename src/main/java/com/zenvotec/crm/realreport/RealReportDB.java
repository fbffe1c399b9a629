/*
 * Lazily created singleton for the local real-time report table; its one operation deletes reports
 * not dated on the current work day.
 */
package com.zenvotec.crm.realreport;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.utils.GpsUtils;

//实时信息上报表
public class RealReportDB extends DBTableManager {

	private static RealReportDB mInstance = null;

	public static final String TABLE_WORK_REALREPORT = "table_work_realreport";

	public static RealReportDB getInstance() {
		if (null == mInstance) {
			mInstance = new RealReportDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//清除不是今天的上报
	public void clearOverdueRealRepot() {
		// Keeps only rows whose first ten date characters equal the work date; a null date
		// compares as '' and is deleted too.
		mSQLiteDatabase.delete(TABLE_WORK_REALREPORT, "ifnull(substr(date,1,10),'')<>?",
				new String[] {GpsUtils.getWorkDate()});
	}
}
