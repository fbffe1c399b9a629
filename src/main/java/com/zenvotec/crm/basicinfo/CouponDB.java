/*
 * Stores redeemed coupons in a local table and lists the codes recorded for a visit. saveCoupon
 * maps a FormCoupon's fields onto the columns and hands the row to DBUtils for insertion, while
 * getCouponByVisitId reads back only the code column.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

//已兑换的兑换券
public class CouponDB extends DBTableManager {

	private static CouponDB mInstance = null;

	public static final String TABLE_COUPON = "table_coupon";

	public interface AckCouponColumns extends BaseColumns {
		public static final String TABLE_CODE = "code";
		public static final String TABLE_VISIT_ID = "visit_id";
		public static final String TABLE_STATE = "state";
		public static final String TABLE_CHECK_MONTH = "check_month";
		public static final String TABLE_END_DATE = "end_date";
		public static final String TABLE_GIFT = "gift";
	}

	public static CouponDB getInstance() {
		if (null == mInstance) {
			mInstance = new CouponDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//本次拜访已兑换的兑换码
	public ArrayList<String> getCouponByVisitId(String visitId) {
		ArrayList<String> list = new ArrayList<String>();
		// A null visit id is queried as the empty string, and the distinct flag means a code saved
		// twice for the same visit is listed once.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_COUPON, new String[] {AckCouponColumns.TABLE_CODE},
				AckCouponColumns.TABLE_VISIT_ID + "=?", new String[] {visitId == null ? "" : visitId},
				null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				list.add(cur.getString(0));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	public void saveCoupon(FormCoupon coupon) {
		ContentValues cv = new ContentValues();
		cv.put(AckCouponColumns.TABLE_CODE, coupon.getCoupon());
		cv.put(AckCouponColumns.TABLE_VISIT_ID, coupon.getVisitId());
		cv.put(AckCouponColumns.TABLE_STATE, coupon.getState());
		// The check date goes into check_month and the validity into end_date; the column names
		// differ from the field names.
		cv.put(AckCouponColumns.TABLE_CHECK_MONTH, coupon.getCheckDate());
		cv.put(AckCouponColumns.TABLE_END_DATE, coupon.getValid());
		cv.put(AckCouponColumns.TABLE_GIFT, coupon.getCommoditys());
		// Insertion goes through DBUtils, not through this object's own database field.
		DBUtils.getInstance().AddData(cv, TABLE_COUPON);
	}
}
