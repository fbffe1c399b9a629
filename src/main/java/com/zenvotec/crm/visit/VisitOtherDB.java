/*
 * Stores extra per-visit values, such as order remarks and money strings, in one table reached
 * through a single shared instance. Rows are found by one of two keys: the Single methods and
 * getMoneyInfo use visitid, type and objstring, while the VisitOther methods use visitid, type and
 * stepid. Both key schemes share the table. A null visitId is written and queried as an empty
 * string, so reads match writes.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.visit.todaycheck.FormVisitOtherRec;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

/**
 * 拜访中的其他数据(订单备注、金额串、配送方式等)，按visitid、类型及对象串各存一条
 */
public class VisitOtherDB extends DBTableManager {
	private static VisitOtherDB mInstance;

	public static final String TABLE_WORK_VISITOTHER = "table_work_visitother";

	public interface MsgVisitOtherColumns extends BaseColumns {
		String TABLE_VISITID = "visitid";
		String TABLE_STEPID = "stepid";
		String TABLE_TYPE = "type";
		String TABLE_OBJSTRING = "objstring";
		String TABLE_ISCONFIRM = "isconfirm";
		String TABLE_CONTENT = "content";
	}

	/**
	 * 数据类型，按序号存入type列
	 */
	public enum VisitOtherType {
		/**
		 * Ordinals follow declaration order, from ORDERREMARK at 0 up to JINGJIU_TAKEORDER at 12.
		 * Any int stored from an ordinal depends on that order, so inserting an entry in the
		 * middle shifts every later value.
		 */
		ORDERREMARK,			// 订单备注
		ORDERMONEYSTR,			// 订单金额
		SALEMONEYSTR,			// 车销金额
		RETURNMONEYSTR,			// 退货金额
		ADVANCEORDERSTR,		// 预订单金额
		DEBTMONEYSTR,			// 欠款单金额
		ORDERDELIVERYMONEYSTR,	// 送货单金额
		DELIVERDATE,			// 送货日期
		PREMONEY,				// 预存款
		PROMOTIONMONEY,			// 促销金额
		DELIVER_MODE,			// 配送方式
		DELIVER_NAME,			// 配送商
		JINGJIU_TAKEORDER		// 已执行下单
	}

	public static VisitOtherDB getInstance() {
		if (mInstance == null) {
			mInstance = new VisitOtherDB();
		}
		return mInstance;
	}

	/**
	 * Drops the shared instance; the next getInstance creates a new one.
	 */
	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	private String getKeySelection(String objString) {
		// A null objString needs is null, because an = comparison never matches a null column. The
		// placeholder count here must match the argument count from getKeyArgs: two when objString
		// is null and three otherwise.
		return MsgVisitOtherColumns.TABLE_VISITID + "=? and " + MsgVisitOtherColumns.TABLE_TYPE + "=? and "
				+ (objString == null ? MsgVisitOtherColumns.TABLE_OBJSTRING + " is null"
						: MsgVisitOtherColumns.TABLE_OBJSTRING + "=?");
	}

	private String[] getKeyArgs(String visitId, int type, String objString) {
		String id = visitId == null ? "" : visitId;
		return objString == null ? new String[] { id, String.valueOf(type) } : new String[] { id,
				String.valueOf(type), objString };
	}

	private Cursor querySingle(String visitId, int type, String objString) {
		return mSQLiteDatabase.query(TABLE_WORK_VISITOTHER, null, getKeySelection(objString),
				getKeyArgs(visitId, type, objString), null, null, null);
	}

	/**
	 * 保存一条数据，同一visitid、类型及对象串的已有数据被覆盖
	 */
	public void setOtherSingleContent(String visitId, int type, String content, int stepId, String objString) {
		ContentValues cv = new ContentValues();
		cv.put(MsgVisitOtherColumns.TABLE_VISITID, visitId == null ? "" : visitId);
		cv.put(MsgVisitOtherColumns.TABLE_TYPE, type);
		cv.put(MsgVisitOtherColumns.TABLE_STEPID, stepId);
		cv.put(MsgVisitOtherColumns.TABLE_OBJSTRING, objString);
		cv.put(MsgVisitOtherColumns.TABLE_CONTENT, content);
		// The row is looked up first and updated when found, so an existing row keeps its
		// isconfirm value; otherwise a new row is added.
		Cursor cur = querySingle(visitId, type, objString);
		boolean exist = cur != null && cur.getCount() > 0;
		if (cur != null) {
			cur.close();
		}
		if (exist) {
			mSQLiteDatabase.update(TABLE_WORK_VISITOTHER, cv, getKeySelection(objString),
					getKeyArgs(visitId, type, objString));
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_VISITOTHER);
		}
	}

	/**
	 * 读取一条数据的内容，没有时为空串
	 */
	public String getOtherSingleContent(String visitId, int type, String objString) {
		String content = "";
		Cursor cur = querySingle(visitId, type, objString);
		if (cur != null && cur.moveToFirst()) {
			content = cur.getString(cur.getColumnIndex(MsgVisitOtherColumns.TABLE_CONTENT));
		}
		if (cur != null) {
			cur.close();
		}
		return content == null ? "" : content;
	}

	/**
	 * 读取一条数据的确认状态，没有时为0
	 */
	public int getOtherSingleStatus(String visitId, int type, String objString) {
		int status = 0;
		Cursor cur = querySingle(visitId, type, objString);
		if (cur != null && cur.moveToFirst()) {
			status = cur.getInt(cur.getColumnIndex(MsgVisitOtherColumns.TABLE_ISCONFIRM));
		}
		if (cur != null) {
			cur.close();
		}
		return status;
	}

	/**
	 * 设置一条已有数据的确认状态
	 */
	public void setOtherSingleStatus(String visitId, int type, String objString, int status) {
		ContentValues cv = new ContentValues();
		cv.put(MsgVisitOtherColumns.TABLE_ISCONFIRM, status);
		// This only updates; when no row matches the key nothing is stored, and
		// getOtherSingleStatus keeps returning 0.
		mSQLiteDatabase.update(TABLE_WORK_VISITOTHER, cv, getKeySelection(objString), getKeyArgs(visitId, type, objString));
	}

	/**
	 * 金额串按";"拆分成列表，例如"12.50;12.50;;"为四项，没有数据时为空列表
	 */
	public ArrayList<String> getMoneyInfo(String visitId, int type, String objString) {
		ArrayList<String> list = new ArrayList<String>();
		String content = getOtherSingleContent(visitId, type, objString);
		if (content.length() > 0) {
			// The limit -1 keeps trailing empty items; a plain split would turn the documented
			// example into two items instead of four.
			for (String item : content.split(";", -1)) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 读取某步骤下的数据内容，没有时为空串
	 */
	public String getVisitOtherContent(String visitId, int type, int stepId) {
		String content = "";
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_VISITOTHER, null, MsgVisitOtherColumns.TABLE_VISITID + "=? and "
				+ MsgVisitOtherColumns.TABLE_TYPE + "=? and " + MsgVisitOtherColumns.TABLE_STEPID + "=?", new String[] {
				visitId == null ? "" : visitId, String.valueOf(type), String.valueOf(stepId) }, null, null, null);
		// When several rows match, the last row returned is used.
		if (cur != null && cur.moveToLast()) {
			content = cur.getString(cur.getColumnIndex(MsgVisitOtherColumns.TABLE_CONTENT));
		}
		if (cur != null) {
			cur.close();
		}
		return content == null ? "" : content;
	}

	/**
	 * 保存某步骤下的数据，同一visitid、步骤及类型的已有数据被覆盖
	 */
	public void setVisitOtherContent(String visitId, int type, int stepId, String content) {
		String[] args = new String[] { visitId == null ? "" : visitId, String.valueOf(type), String.valueOf(stepId) };
		// Deletes every row with this visitid, type and stepid whatever its objstring, then adds
		// one new row with no objstring or isconfirm.
		mSQLiteDatabase.delete(TABLE_WORK_VISITOTHER, MsgVisitOtherColumns.TABLE_VISITID + "=? and "
				+ MsgVisitOtherColumns.TABLE_TYPE + "=? and " + MsgVisitOtherColumns.TABLE_STEPID + "=?", args);
		ContentValues cv = new ContentValues();
		cv.put(MsgVisitOtherColumns.TABLE_VISITID, visitId == null ? "" : visitId);
		cv.put(MsgVisitOtherColumns.TABLE_STEPID, stepId);
		cv.put(MsgVisitOtherColumns.TABLE_TYPE, type);
		cv.put(MsgVisitOtherColumns.TABLE_CONTENT, content);
		DBUtils.getInstance().AddData(cv, TABLE_WORK_VISITOTHER);
	}

	/**
	 * 巡查回显时保存某步骤下的数据
	 */
	public void saveVisitOtherRec(FormVisitOtherRec rec) {
		setVisitOtherContent(rec.getVisitId(), rec.getType(), rec.getStepId(), rec.getContent());
	}
}
