/*
 * Keeps a local SQLite copy of delivery tasks and their orders in one table, telling the two kinds
 * apart by the type column (1 for tasks, 2 for orders). parserDeliverTaskAndOrder turns server
 * JSON into beans. saveDeliverTaskAndOrder inserts the ones whose orderId and taskNo are not yet
 * stored, and the list and search queries read rows back through setItemData. The update methods
 * rewrite state or delivered details in place. Queries and updates run on mSQLiteDatabase from
 * DBTableManager, while inserts go through DBUtils, and callers reach the class through
 * getInstance.
 */
package com.zenvotec.crm.deliverorder.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.crm.deliverorder.bean.DeliverTaskAndOrderBean;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverTaskAndOrderDB extends DBTableManager {
	public static final String TABLE_DELIVER_TASK_AND_ORDER = "table_deliver_task_and_order";
	private static DeliverTaskAndOrderDB mInstance;
	
	/**
	 * Column names. setItemData looks each one up by name, and getColumnIndex returns -1 for a
	 * column the table lacks, so a name used there must also appear in
	 * CREATE_TABLE_DELIVER_TASK_AND_ORDER.
	 */
	public interface DeliverTaskAndOrderColumns extends BaseColumns {

		String TABLE_TASK_NO = "taskNo";
		String TABLE_STATE = "state";
		String TABLE_DELIVER_DATE = "deliverDate";
		String TABLE_VEHICLE_NO = "vehicleNo";
		String TABLE_DELIVER_NAME = "deliverName";
		String TABLE_ORDER_COUNT = "orderCount";
		String TABLE_FINISH_COUNT = "finishCount";
		String TABLE_ORDER_ID = "orderId";
		String TABLE_ORDER_NO = "orderNo";
		String TABLE_FRANCHISER_NAME = "franchiserName";
		String TABLE_DATE = "date";
		String TABLE_DETAIL = "detail";
		String TABLE_GIFT_DETAIL = "giftDetail";
		String TABLE_DELIVERED_DETAIL = "deliveredDetail";
		String TABLE_DELIVERED_GIFT_DETAIL = "deliveredGiftDetail";
		String TABLE_SHOP_ID = "shopId";
		String TABLE_SHOP_NAME = "shopName";
		String TABLE_SHOP_BOSS = "shopBoss";
		String TABLE_SHOP_TEL = "shopTel";
		String TABLE_SALE_MAN = "saleman";
		String TABLE_TEL = "tel";
		String TABLE_ADDRESS = "address";
		String TABLE_LON = "lon";
		String TABLE_LAT = "lat";
		String TABLE_TYPE = "type";
		String TABLE_TOTAL_COUNT = "totalCount";
	}
	
	/**
	 * _id INTEGER PRIMARY KEY lets SQLite assign the row id on insert. DECIMAL gives lon and lat
	 * numeric affinity, so getDouble reads them back. IF NOT EXISTS keeps existing rows when this
	 * runs again.
	 */
	public static final String CREATE_TABLE_DELIVER_TASK_AND_ORDER = "CREATE TABLE IF NOT EXISTS " +
			"table_deliver_task_and_order (_id INTEGER PRIMARY KEY,"
					+ "taskNo TEXT,"
					+ "state INTEGER,"
					+ "deliverDate TEXT,"
					+ "vehicleNo TEXT,"
					+ "deliverName TEXT,"
					+ "orderCount INTEGER,"
					+ "finishCount INTEGER,"
					+ "orderId INTEGER,"
					+ "orderNo TEXT,"
					+ "franchiserName TEXT,"
					+ "date TEXT,"
					+ "detail TEXT,"
					+ "giftDetail TEXT,"
					+ "deliveredDetail TEXT,"
					+ "deliveredGiftDetail TEXT,"
					+ "shopId INTEGER,"
					+ "shopName TEXT,"
					+ "shopBoss TEXT,"
					+ "shopTel TEXT,"
					+ "saleman TEXT,"
					+ "tel TEXT,"
					+ "address TEXT,"
					+ "type INTEGER,"
					+ "lon DECIMAL,"
					+ "lat DECIMAL)";
	/**
	 * Creates the instance on the first call and hands back that same object until clearInstance
	 * drops it.
	 */
	public static DeliverTaskAndOrderDB getInstance() {
		if (mInstance == null) {
			mInstance = new DeliverTaskAndOrderDB();
		}
		return mInstance;
	}
	
	@Override
	public void clearInstance() {
		// After the reference is dropped, the next getInstance builds a new object, while callers
		// still holding the old one keep using it.
		if (mInstance != null) {
			mInstance = null;
		}
	}
	
	/**
	 * Inserts each bean not already stored, matched on orderId plus taskNo. Task beans carry
	 * orderId 0, so one row is kept per task number. A row seen again is skipped rather than
	 * updated, so newer server values for it are not written. A null or empty list does nothing.
	 */
	public void saveDeliverTaskAndOrder(List<DeliverTaskAndOrderBean> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ContentValues cv;
			DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
			bean = list.get(i);			
			if (!isHadInTable(bean.getOrderId(), bean.getTaskNo())) {
				cv = new ContentValues();
				cv.put(DeliverTaskAndOrderColumns.TABLE_TASK_NO, bean.getTaskNo());
				cv.put(DeliverTaskAndOrderColumns.TABLE_STATE, bean.getState());
				cv.put(DeliverTaskAndOrderColumns.TABLE_DELIVER_DATE, bean.getDeliverDate());
				cv.put(DeliverTaskAndOrderColumns.TABLE_VEHICLE_NO, bean.getVehicleNo());
				cv.put(DeliverTaskAndOrderColumns.TABLE_DELIVER_NAME, bean.getDeliverName());
				cv.put(DeliverTaskAndOrderColumns.TABLE_ORDER_COUNT, bean.getOrderCount());
				cv.put(DeliverTaskAndOrderColumns.TABLE_FINISH_COUNT, bean.getFinishCount());
				cv.put(DeliverTaskAndOrderColumns.TABLE_ORDER_ID, bean.getOrderId());
				cv.put(DeliverTaskAndOrderColumns.TABLE_ORDER_NO, bean.getOrderNo());
				cv.put(DeliverTaskAndOrderColumns.TABLE_FRANCHISER_NAME, bean.getFranchiserName());
				cv.put(DeliverTaskAndOrderColumns.TABLE_DATE, bean.getDate());
				cv.put(DeliverTaskAndOrderColumns.TABLE_DETAIL, bean.getDetail());
				cv.put(DeliverTaskAndOrderColumns.TABLE_GIFT_DETAIL, bean.getGiftDetail());
				cv.put(DeliverTaskAndOrderColumns.TABLE_DELIVERED_DETAIL, bean.getDeliveredDetail());
				cv.put(DeliverTaskAndOrderColumns.TABLE_DELIVERED_GIFT_DETAIL, bean.getDeliveredGiftDetail());
				cv.put(DeliverTaskAndOrderColumns.TABLE_SHOP_ID, bean.getShopId());
				cv.put(DeliverTaskAndOrderColumns.TABLE_SHOP_NAME, bean.getShopName());
				cv.put(DeliverTaskAndOrderColumns.TABLE_SHOP_BOSS, bean.getShopBoss());
				cv.put(DeliverTaskAndOrderColumns.TABLE_SHOP_TEL, bean.getShopTel());
				cv.put(DeliverTaskAndOrderColumns.TABLE_SALE_MAN, bean.getSaleman());
				cv.put(DeliverTaskAndOrderColumns.TABLE_TEL, bean.getTel());
				cv.put(DeliverTaskAndOrderColumns.TABLE_ADDRESS, bean.getAddress());
				// Only these columns are written; the bean's price, signed-quantity and totalCount
				// values are not stored.
				cv.put(DeliverTaskAndOrderColumns.TABLE_LON, bean.getLon());
				cv.put(DeliverTaskAndOrderColumns.TABLE_LAT, bean.getLat());
				cv.put(DeliverTaskAndOrderColumns.TABLE_TYPE, bean.getType());
				// Each bean is inserted through its own DBUtils call.
				DBUtils.getInstance().AddData(cv, TABLE_DELIVER_TASK_AND_ORDER);
			}
		}
	}
	
	/**
	 * Reports whether a row with this orderId and taskNo exists. orderId is joined into the SQL as
	 * an int and taskNo is bound as a parameter. String.valueOf turns a null taskNo into the text
	 * null, which then matches only rows storing that text. Example: once task T1 is saved,
	 * isHadInTable(0, "T1") is true.
	 */
	public boolean isHadInTable(int orderId, String taskNo) {
		boolean hadInTable = false;
		String sql = "select * from " + TABLE_DELIVER_TASK_AND_ORDER + 
				" where " + DeliverTaskAndOrderColumns.TABLE_ORDER_ID + " = " + orderId + 
				" and " + DeliverTaskAndOrderColumns.TABLE_TASK_NO + " = ?";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(taskNo) });
		// moveToFirst returns false on an empty result, leaving hadInTable false; the cursor is
		// closed either way.
		if (cur != null && cur.moveToFirst()) {
			hadInTable = true;
		}
		if (cur != null) {
			cur.close();
		}
		return hadInTable;
	}
	
	/**
	 * Returns the orders (type 2) of one task, newest date first, or an empty list, never null,
	 * when none match. date is TEXT, so desc sorts by string comparison, which follows time order
	 * only for fixed-width date strings.
	 */
	public List<DeliverTaskAndOrderBean> getDeliverOrderByTaskNo(String taskNo) {
		List<DeliverTaskAndOrderBean> dataList = new ArrayList<DeliverTaskAndOrderBean>();
		String sql = "select * from " + TABLE_DELIVER_TASK_AND_ORDER+ 
				" where " + DeliverTaskAndOrderColumns.TABLE_TYPE + " = " + "2" +
				" and " + DeliverTaskAndOrderColumns.TABLE_TASK_NO + " = ?" +
				" order by " + DeliverTaskAndOrderColumns.TABLE_DATE +
				" desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(taskNo) });
		// The do-while reads the first row before moving on, so a single-row result still yields
		// one bean.
		if (cur != null && cur.moveToFirst()) {
			do {
				DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
				setItemData(cur, bean);
				dataList.add(bean);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return dataList;
	}

	/**
	 * Returns every task row (type 1) sorted by deliverDate as text, latest first.
	 */
	public List<DeliverTaskAndOrderBean> getAllDeliverTask() {
		List<DeliverTaskAndOrderBean> dataList = new ArrayList<DeliverTaskAndOrderBean>();
		String sql = "select * from " + TABLE_DELIVER_TASK_AND_ORDER+ 
				" where " + DeliverTaskAndOrderColumns.TABLE_TYPE + " = " + "1" +
				" order by " + DeliverTaskAndOrderColumns.TABLE_DELIVER_DATE +
				" desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
				setItemData(cur, bean);
				dataList.add(bean);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return dataList;
	}

	/**
	 * Returns the order rows of all tasks together, sorted by date text, latest first.
	 */
	public List<DeliverTaskAndOrderBean> getAllDeliverOrder() {
		List<DeliverTaskAndOrderBean> dataList = new ArrayList<DeliverTaskAndOrderBean>();
		String sql = "select * from " + TABLE_DELIVER_TASK_AND_ORDER+ 
				" where " + DeliverTaskAndOrderColumns.TABLE_TYPE + " = " + "2" +
				" order by " + DeliverTaskAndOrderColumns.TABLE_DATE +
				" desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
				setItemData(cur, bean);
				dataList.add(bean);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return dataList;
	}

	/**
	 * Copies the cursor's current row into bean by column name, so the cursor must already sit on
	 * a row. Columns holding NULL come back as null strings and 0 numbers.
	 */
	private void setItemData(Cursor cur, DeliverTaskAndOrderBean bean) {
		bean.setTaskNo(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_TASK_NO)));
		bean.setState(cur.getInt(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_STATE)));
		bean.setDeliverDate(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_DELIVER_DATE)));
		bean.setVehicleNo(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_VEHICLE_NO)));
		bean.setDeliverName(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_DELIVER_NAME)));
		bean.setOrderCount(cur.getInt(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_ORDER_COUNT)));
		bean.setFinishCount(cur.getInt(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_FINISH_COUNT)));
		bean.setOrderId(cur.getInt(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_ORDER_ID)));
		bean.setOrderNo(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_ORDER_NO)));
		bean.setFranchiserName(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_FRANCHISER_NAME)));
		bean.setDate(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_DATE)));
		bean.setDetail(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_DETAIL)));
		bean.setGiftDetail(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_GIFT_DETAIL)));
		bean.setDeliveredDetail(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_DELIVERED_DETAIL)));
		bean.setDeliveredGiftDetail(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_DELIVERED_GIFT_DETAIL)));
		bean.setShopId(cur.getInt(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_SHOP_ID)));
		bean.setShopName(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_SHOP_NAME)));
		bean.setShopBoss(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_SHOP_BOSS)));
		bean.setShopTel(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_SHOP_TEL)));
		bean.setSaleman(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_SALE_MAN)));
		bean.setTel(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_TEL)));
		bean.setAddress(cur.getString(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_ADDRESS)));
		bean.setLon(cur.getDouble(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_LON)));
		bean.setLat(cur.getDouble(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_LAT)));
		bean.setType(cur.getInt(cur.getColumnIndex(DeliverTaskAndOrderColumns.TABLE_TYPE)));
	}

	/**
	 * Parses the server reply, appends beans to dataList without clearing it first, and returns
	 * the totalCount value. With isTask set, the outer array is [tasks, orders, count]; otherwise
	 * it is [orders, count]. Returns 0 for an empty string or on any JSONException, but beans
	 * added before the failure stay in dataList.
	 */
	public int parserDeliverTaskAndOrder(String resultStr, List<DeliverTaskAndOrderBean> dataList, boolean isTask) {
		JSONArray taskJsonArray = null;
		JSONArray orderJsonArray = null;
		JSONArray totalCountJsonArray = null;
		int _totalCount = 0;
		if (!TextUtils.isEmpty(resultStr)) {
			try {
				JSONArray jsonArray = new JSONArray(resultStr); //最外层的一个大array
				int taskIndex = -1;
				int orderIndex = 0;
				int totalCountIndex = 1;
				// Example: isTask false with input [[{"orderId":7}],[{"totalCount":5}]] keeps
				// orderIndex 0 and totalCountIndex 1, adds one order bean and returns 5.
				if (isTask) {
					taskIndex = 0;
					orderIndex = 1;
					totalCountIndex = 2;
				}
				if (taskIndex != -1) {
					// Reading the element with getString and parsing it again accepts either a
					// nested array or a string holding array JSON.
					taskJsonArray = new JSONArray(jsonArray.getString(taskIndex));
				}
				orderJsonArray = new JSONArray(jsonArray.getString(orderIndex));
				totalCountJsonArray = new JSONArray(jsonArray.getString(totalCountIndex));
				if (taskJsonArray != null) {
					for (int i = 0; i < taskJsonArray.length(); i++) {
						JSONObject obj = taskJsonArray.getJSONObject(i);
						DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
						// optString gives an empty string and optInt gives 0 for a missing key, so
						// parsed fields are never null.
						bean.setTaskNo(obj.optString("taskNo"));
						bean.setState(obj.optInt("state"));
						bean.setDeliverDate(obj.optString("deliverDate"));
						bean.setVehicleNo(obj.optString("vehicleNo"));
						bean.setDeliverName(obj.optString("deliverName"));
						bean.setOrderCount(obj.optInt("orderCount"));
						bean.setFinishCount(obj.optInt("finishCount"));
						// type is set here rather than read from the JSON, and it is what every
						// query filters on.
						bean.setType(DeliverTaskAndOrderBean.STATE_IS_TASK);
						dataList.add(bean);
					}
				}
				for (int i = 0; i < orderJsonArray.length(); i++) {
					JSONObject obj = orderJsonArray.getJSONObject(i);
					DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
					bean.setTaskNo(obj.optString("taskNo"));
					bean.setOrderId(obj.optInt("orderId"));
					bean.setOrderNo(obj.optString("orderNo"));
					bean.setFranchiserName(obj.optString("franchiserName"));
					bean.setDate(obj.optString("date"));
					bean.setState(obj.optInt("state"));
					bean.setDetail(obj.optString("detail"));
					bean.setGiftDetail(obj.optString("giftDetail"));
					bean.setDeliveredDetail(obj.optString("deliveredDetail"));
					bean.setDeliveredGiftDetail(obj.optString("deliveredGiftDetail"));
					bean.setShopId(obj.optInt("shopId"));
					bean.setShopName(obj.optString("shopName"));
					bean.setShopBoss(obj.optString("shopBoss"));
					bean.setShopTel(obj.optString("shopTel"));
					bean.setSaleman(obj.optString("saleman"));
					bean.setTel(obj.optString("tel"));
					bean.setAddress(obj.optString("address"));
					bean.setLon(obj.optDouble("lon"));
					bean.setLat(obj.optDouble("lat"));
					bean.setType(DeliverTaskAndOrderBean.STATE_IS_ORDER);
					dataList.add(bean);
				}
				// Only the first object of the count array is read. An empty count array throws
				// into the catch, so the method returns 0 even though the beans were already
				// added.
				_totalCount = totalCountJsonArray.getJSONObject(0).optInt("totalCount");
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
		return _totalCount;	
	}
	
	/**
	 * Removes every row, tasks and orders alike.
	 */
	public void clearTableData() {
		String sql = "delete from " + TABLE_DELIVER_TASK_AND_ORDER;
		mSQLiteDatabase.execSQL(sql);
	}

	/**
	 * Sets state on every row with this orderId, whatever its type or task. Task rows store
	 * orderId 0, so passing 0 would also change them.
	 */
	public void upDateOrderState(int state, int orderId) {
		String sql = "update " + TABLE_DELIVER_TASK_AND_ORDER + " set " +
				DeliverTaskAndOrderColumns.TABLE_STATE + " = " + state + " where " + DeliverTaskAndOrderColumns.TABLE_ORDER_ID + 
				" = " + orderId;
		mSQLiteDatabase.execSQL(sql);
	}
	
	/**
	 * Sets state on all order rows (type 2) of the task; the task row itself keeps its own state.
	 */
	public void upDateTaskAllOrderState(int state, String taskNo) {
		String sql = "update " + TABLE_DELIVER_TASK_AND_ORDER + " set " +
				DeliverTaskAndOrderColumns.TABLE_STATE + " = " + state + " where " + DeliverTaskAndOrderColumns.TABLE_TASK_NO + 
				" = ?" +
				" and " + DeliverTaskAndOrderColumns.TABLE_TYPE + " = " + "2";
		mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(taskNo) });
	}
	
	/**
	 * Writes both delivered detail strings on the rows of this orderId. String.valueOf stores a
	 * null argument as the text null.
	 */
	public void upDateOrderSign(String sign, String gift, int orderId) {
		String sql = "update " + TABLE_DELIVER_TASK_AND_ORDER + " set " +
				DeliverTaskAndOrderColumns.TABLE_DELIVERED_DETAIL + " = ?" + " , " +
				DeliverTaskAndOrderColumns.TABLE_DELIVERED_GIFT_DETAIL + " = ?" +
				" where " + DeliverTaskAndOrderColumns.TABLE_ORDER_ID +
				" = " + orderId;
		mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(sign), String.valueOf(gift) });
	}

	/**
	 * Searches one task's orders for input as a substring of shop name, address, shop tel or tel,
	 * latest date first. SQLite LIKE ignores ASCII case, and a % or _ in input acts as a wildcard
	 * because input is not escaped. Example: input 12 becomes %12% and matches any shopTel
	 * containing 12.
	 */
	public List<DeliverTaskAndOrderBean> searchInputData(String input, String taskNo) {
		List<DeliverTaskAndOrderBean> dataList = new ArrayList<DeliverTaskAndOrderBean>();
		String sql = "select * from " + TABLE_DELIVER_TASK_AND_ORDER+ 
				" where " + "(" + DeliverTaskAndOrderColumns.TABLE_SHOP_NAME + " like ?" + " or " 
				+ DeliverTaskAndOrderColumns.TABLE_ADDRESS + " like ?"
				+ " or " + DeliverTaskAndOrderColumns.TABLE_SHOP_TEL + " like ?"
				+ " or " + DeliverTaskAndOrderColumns.TABLE_TEL + " like ?" + " )" +
				" and " + DeliverTaskAndOrderColumns.TABLE_TYPE + " = " + "2" + 
				" and " + DeliverTaskAndOrderColumns.TABLE_TASK_NO + " = ?" +
				" order by " + DeliverTaskAndOrderColumns.TABLE_DATE +
				" desc";
		String pattern = "%" + input + "%";
		Cursor cur = mSQLiteDatabase.rawQuery(sql,
				new String[] { pattern, pattern, pattern, pattern, String.valueOf(taskNo) });
		if (cur != null && cur.moveToFirst()) {
			do {
				DeliverTaskAndOrderBean bean = new DeliverTaskAndOrderBean();
				setItemData(cur, bean);
				dataList.add(bean);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return dataList;
	}

}
