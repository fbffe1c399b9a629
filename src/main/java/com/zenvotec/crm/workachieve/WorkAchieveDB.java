/*
 * Stores work-achievement entries in a local SQLite table and reads them back for display and
 * upload. Each row carries a record id shared by the entries saved together, plus type, detail, a
 * photo string, a time string, an upload state and a visit id. saveWorkAchieveBaseLocalId writes a
 * batch under a fresh negative local id, marks the matching photo rows finished and queues a JSON
 * copy through UploadInstanceDataDB. updateCommonId can then replace that local id and set upload
 * to 2. Reads map each cursor row through setWorkAchieveFrom, and each query closes its cursor
 * before returning.
 */
package com.zenvotec.crm.workachieve;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.crm.declaresign.ModelType;
import com.zenvotec.crm.declaresign.UploadInstanceDataDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkAchieveDB extends DBTableManager{

	/**
	 * getAllWorkAchieve, getWorkAchieveByVisitId and deleteWorkAch spell this name out in raw SQL,
	 * so a rename must change those strings too.
	 */
	public static final String TABLE_WORK_ACHIEVE = "table_work_Achieve";
	/**
	 * Matches the column default of id in the create statement, so rows inserted without an id
	 * hold this value.
	 */
	private static final int DEFAULT_ID = 0;

    /**
     * TABLE_ID is the shared record id "id", not the "_id" primary key inherited from BaseColumns.
     */
    public interface AckWorkAchieveColumns extends BaseColumns {
        String TABLE_ID 	    = "id";
        String TABLE_TYPE       = "type";
        String TABLE_DETAIL     = "detail";
        String TABLE_PHOTO      = "photo";
        String TABLE_TIME       = "time";
        String TABLE_UPLOAD     = "upload";
        String TABLE_VISIT_ID   = "visitId";
    }
    
	/**
	 * Time is TEXT, so every "order by time" sorts by string order, not by date value.
	 */
	public static final String CREATE_TABLE_WORK_ACHIEVE = "CREATE TABLE  IF NOT EXISTS " + TABLE_WORK_ACHIEVE
			+ " (_id INTEGER PRIMARY KEY,"
			+ AckWorkAchieveColumns.TABLE_ID + " INTEGER DEFAULT 0,"
			+ AckWorkAchieveColumns.TABLE_UPLOAD + " INTEGER,"
			+ AckWorkAchieveColumns.TABLE_VISIT_ID + " TEXT,"
			+ AckWorkAchieveColumns.TABLE_TYPE + " TEXT,"
			+ AckWorkAchieveColumns.TABLE_DETAIL + " TEXT,"
			+ AckWorkAchieveColumns.TABLE_TIME + " TEXT,"
			+ AckWorkAchieveColumns.TABLE_PHOTO + " TEXT)";

	private static WorkAchieveDB mInstance;

	/**
	 * The manager is created lazily on the first call and reused afterwards.
	 */
	public static WorkAchieveDB getInstance() {
		if (mInstance == null) {
			mInstance = new WorkAchieveDB();
		}

		return mInstance;
	}

	/**
	 * Drops the static reference, so the next getInstance builds a new manager.
	 */
	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * The distinct query covers all columns, including the unique _id, so no rows merge and ids
	 * repeat when several rows share one.
	 */
	public List<Integer> getCommonIds() {

		List<Integer> ids = new ArrayList<Integer>();

		Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ACHIEVE, null,
				null, null, null, null, null, null);

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				ids.add(cur.getInt(cur
						.getColumnIndex(AckWorkAchieveColumns.TABLE_ID)));
			} while (cur.moveToNext());
		}

		if (cur != null) {
			cur.close();
		}

		return ids;
	}
	
	/**
     * 获取全部历史记录，按时间分组
     * @return
     */
    public ArrayList<List<WorkAchieveItemInfo>> getAllWorkAchieve(){
    	
    	ArrayList<List<WorkAchieveItemInfo>> WorkAchieveList = new ArrayList<List<WorkAchieveItemInfo>>();

    	List<WorkAchieveItemInfo> itemInfos = null;

    	// Grouping below relies on this order placing equal time strings next to each other.
    	String sql = "select * " +
    		"from table_work_Achieve order by " 
    		+ AckWorkAchieveColumns.TABLE_TIME + " desc";

    	Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
    	// Rows are split wherever the time string changes. For example, times "b","b","a" give
    	// [[row1,row2],[row3]]. Each item is added after the check, so it opens the new group.
    	if (cur != null && cur.moveToFirst()) {
    	    itemInfos = new ArrayList<WorkAchieveItemInfo>();
    	    String tatble_time = cur.getString(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_TIME));
    		do {
    			WorkAchieveItemInfo item = new WorkAchieveItemInfo();
    			setWorkAchieveFrom(cur, item);
    			if(!tatble_time.equals(cur.getString(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_TIME)))){
        	    	WorkAchieveList.add(itemInfos);
        	    	itemInfos = new ArrayList<WorkAchieveItemInfo>();
    			}
    			itemInfos.add(item);
    			tatble_time = cur.getString(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_TIME));
    		} while (cur.moveToNext());
    	}
    	// On an empty table itemInfos stays null, so the result is an empty outer list rather than
    	// one empty group.
    	if (itemInfos != null) {
    		WorkAchieveList.add(itemInfos);
        }
    	if (cur != null) {
    		cur.close();
    	}
    	
        return WorkAchieveList;
    }

    /**
     * 获取当前拜访下的消费培训记录
     * @return
     */
    public List<WorkAchieveItemInfo> getWorkAchieveByVisitId(String visitId){
    	
    	List<WorkAchieveItemInfo> WorkAchieveList = new ArrayList<WorkAchieveItemInfo>();

    	String sql = "select * " +
        "from table_work_Achieve where " 
        + AckWorkAchieveColumns.TABLE_VISIT_ID + " = ?"
        + " order by "
        + AckWorkAchieveColumns.TABLE_TIME + " desc";

    	// String.valueOf turns a null visitId into the text "null", so it matches rows storing
    	// that text, not rows whose visitId is SQL NULL.
    	Cursor cur = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(visitId) });
    	if (cur != null && cur.moveToFirst()) {
    		do {
    			WorkAchieveItemInfo item = new WorkAchieveItemInfo();
    			setWorkAchieveFrom(cur, item);
    			WorkAchieveList.add(item);
    		} while (cur.moveToNext());
    	}
    	if (cur != null) {
    		cur.close();
    	}
    	
    	return WorkAchieveList;
    }
    
    /**
     * 根据VisitId删除对应当前拜访下的数据
     * @param visit
     */
    public void deleteWorkAch(String visit){
    	String sql = "delete from " +
    	"table_work_Achieve where " + 
    	AckWorkAchieveColumns.TABLE_VISIT_ID + " = ?";
    	// As in the query above, a null visit becomes "null" here, so rows with a NULL visitId are
    	// not deleted.
    	mSQLiteDatabase.execSQL(sql, new Object[] { String.valueOf(visit) });
    }
    
	public ArrayList<WorkAchieveItemInfo> getWorkAchieveById(int id) {
		// One item per row of the record, in table order. No such row gives an empty list.
		ArrayList<WorkAchieveItemInfo> WorkAchieveList = new ArrayList<WorkAchieveItemInfo>();

		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_ACHIEVE, null,
				AckWorkAchieveColumns.TABLE_ID + " = ?",
				new String[]{String.valueOf(id)}, null, null, null);

		if (cur != null && cur.getCount() > 0) {
			WorkAchieveList = new ArrayList<WorkAchieveItemInfo>(cur.getCount());
			cur.moveToFirst();
			do {
				WorkAchieveItemInfo formWorkAchieve = new WorkAchieveItemInfo();
				setWorkAchieveFrom(cur, formWorkAchieve);
				WorkAchieveList.add(formWorkAchieve);
			} while (cur.moveToNext());
		}

		if (cur != null) {
			cur.close();
		}

		return WorkAchieveList;
	}

	/**
	 * Copies every column except _id. A null cursor or item leaves the item unchanged.
	 */
	private void setWorkAchieveFrom(Cursor cur, WorkAchieveItemInfo formWorkAchieve) {
		if (cur != null && formWorkAchieve != null) {
			formWorkAchieve.setId(cur.getInt(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_ID)));
	    	formWorkAchieve.setType(cur.getString(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_TYPE)));
	    	formWorkAchieve.setDetail(cur.getString(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_DETAIL)));
	    	formWorkAchieve.setPhoto(cur.getString(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_PHOTO)));
	    	formWorkAchieve.setTime(cur.getString(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_TIME)));
	    	
	    	formWorkAchieve.setUpload(cur.getInt(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_UPLOAD)));
	    	formWorkAchieve.setVisitId(cur.getString(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_VISIT_ID)));
		}
	}

	/**
	 * Items with a null type are skipped. visitId and upload are not written, so those columns
	 * stay NULL for these rows.
	 */
	public void saveWorkAchieve(WorkAchieveItemInfo form) {

		if (form != null && form.getType() != null) {
			ContentValues cv = new ContentValues();
			cv.put(AckWorkAchieveColumns.TABLE_ID, form.getId());
			cv.put(AckWorkAchieveColumns.TABLE_TYPE, form.getType());
			cv.put(AckWorkAchieveColumns.TABLE_DETAIL, form.getDetail());
			cv.put(AckWorkAchieveColumns.TABLE_PHOTO, form.getPhoto());
			cv.put(AckWorkAchieveColumns.TABLE_TIME, form.getTime());
			DBUtils.getInstance().AddData(cv, TABLE_WORK_ACHIEVE);
		}
	}

	/**
	 * 保存发送拜访对应消费培训信息到上传数据表UploadInstanceDataDB
	 * @param list
	 * @param isUpload
	 * @param mVisitId
	 * @return
	 */
	public String saveWorkAchieveBaseLocalId(ArrayList<WorkAchieveItemInfo> list, int isUpload, String mVisitId) {
		if (list != null) {

			// Every row of this batch shares recId, and it also ties the batch to its photo rows
			// through eventflag.
			int recId = getLocalRecordId();
			
			/* 保存数据 */
			for (WorkAchieveItemInfo form : list) {
				ContentValues cv = new ContentValues();
				cv.put(AckWorkAchieveColumns.TABLE_TYPE, form.getType());
				cv.put(AckWorkAchieveColumns.TABLE_DETAIL, form.getDetail());
				cv.put(AckWorkAchieveColumns.TABLE_PHOTO, form.getPhoto());
				// The time comes from GpsUtils.getDateTime for each row; any time on the form is
				// ignored.
				cv.put(AckWorkAchieveColumns.TABLE_TIME,
						GpsUtils.getDateTime());
				cv.put(AckWorkAchieveColumns.TABLE_VISIT_ID, mVisitId);
				cv.put(AckWorkAchieveColumns.TABLE_ID, recId);
				cv.put(AckWorkAchieveColumns.TABLE_UPLOAD, isUpload);
				DBUtils.getInstance().AddData(cv, TABLE_WORK_ACHIEVE);
			}

			// 修改位图表信息
			ContentValues picCv = new ContentValues();
			picCv.put("isfinish", 1);//修改状态为完成状态
			// Photo rows tagged with this recId and the WORK_ACHIEVE photo type get isfinish set
			// to 1.
			DBUtils.getInstance().updateTable(
					"table_work_photomsg",
					picCv,
					"eventflag = ? and pictype=?",
					new String[] { String.valueOf(recId), String.valueOf(PhotoType.WORK_ACHIEVE.ordinal())});
			
			// Builds {"workAchieve":[{type,detail,photo},...]}. On a JSONException the trace is
			// printed and whatever was built so far is still sent.
			JSONObject workAchieveJO = new JSONObject();
			String photoIds = "";
			try {
				JSONArray array = new JSONArray();
				for (WorkAchieveItemInfo form : list) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put(AckWorkAchieveColumns.TABLE_TYPE, form.getType());
					jsonObj.put(AckWorkAchieveColumns.TABLE_DETAIL, form.getDetail());
					jsonObj.put(AckWorkAchieveColumns.TABLE_PHOTO, form.getPhoto());
					if (!TextUtils.isEmpty(form.getPhoto())){
						// Each non-empty photo string is appended with a ";", so "a;b" and "c"
						// give "a;b;c;".
						photoIds += form.getPhoto() + ";";
					}
					array.put(jsonObj);
				}
				workAchieveJO.put("workAchieve", array);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (photoIds.length() > 0){
				// Strips the trailing ";" ("a;b;c;" becomes "a;b;c") and stores the piece count in
				// PrefsSys. With no photos, that stored count is left untouched.
				photoIds = photoIds.substring(0,photoIds.length() - 1);
				String[] ary = GpsUtils.stringToArray(photoIds, ";");
				PrefsSys.setStorePhotoNum(ary.length);
			}
			
			String data = workAchieveJO.toString();
			int modelType = ModelType.WORK_ACHIEVE.ordinal();
			// Returns whatever saveUpLoadData returns. A null list skips all work and returns "".
			String visitId = UploadInstanceDataDB.getInstance().saveUpLoadData(data, photoIds, modelType, recId);
			return visitId;
		}
		return "";
	}
	
	/**
	 * A negative id is ignored. The id column and DEFAULT_ID are passed to DBUtils.updateTable to
	 * pick the rows.
	 */
	public void upDateCommonId(int id) {
		if (id >= 0) {
			ContentValues cv = new ContentValues();
			cv.put(AckWorkAchieveColumns.TABLE_ID, id);
			DBUtils.getInstance().updateTable(TABLE_WORK_ACHIEVE, cv,
					AckWorkAchieveColumns.TABLE_ID, DEFAULT_ID);
		}
	}
	
	/**
	 * Rows are picked by localId, get the new id and a fresh time, and have upload set to 2. A
	 * negative id is ignored.
	 */
	public void updateCommonId(int localId, int id) {
		if (id >= 0) {
			ContentValues cv = new ContentValues();
			cv.put(AckWorkAchieveColumns.TABLE_ID, id);
			cv.put(AckWorkAchieveColumns.TABLE_TIME, GpsUtils.getDateTime());
			cv.put(AckWorkAchieveColumns.TABLE_UPLOAD, 2);
			DBUtils.getInstance().updateTable(TABLE_WORK_ACHIEVE, cv,
					AckWorkAchieveColumns.TABLE_ID, localId);
		}
	}

	/**
	 * A null or empty list does nothing. Each item goes through saveWorkAchieve, so null-type
	 * items are dropped.
	 */
	public void saveWorkAchieveList(
			List<WorkAchieveItemInfo> workAchieveList) {
		if (workAchieveList == null || workAchieveList.size() <= 0) {
			return;
		}
		for (WorkAchieveItemInfo item : workAchieveList) {
			saveWorkAchieve(item);
		}
	}

	public int getLocalRecordId() {

		int curId = 0;

		Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ACHIEVE, null,
				null, null, null, null, AckWorkAchieveColumns.TABLE_ID, null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				// Rows are sorted by id ascending, so the first row holds the smallest id, and
				// Math.min caps it at 0. A smallest id of -3 returns -4, while a smallest of 7 or
				// an empty table returns -1, so the result is always below zero and below every
				// stored id.
				curId = Math.min(0, cur.getInt(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_ID)));
			}
			cur.close();
		}

		return curId - 1;
	}
    
    public int getEventFlag(String upLoadId) {

		int id = -1;

		// Compares the whole photo string, so "a" does not match a row holding "a;b".
		Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ACHIEVE, null,
				AckWorkAchieveColumns.TABLE_PHOTO + " = ? ", new String[] { upLoadId },
				null, null, null, null);

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			// Takes the first matching row's id; with no match the result stays -1.
			id = cur.getInt(cur.getColumnIndex(AckWorkAchieveColumns.TABLE_ID));
		}
		
		if (cur != null) {
			cur.close();
		}

		return id;
	}
	
	public void clearOverduePerformanceData(){
		// Hands the whole table to DBUtils.clearTable, with no filter on time or upload state.
		DBUtils.getInstance().clearTable(TABLE_WORK_ACHIEVE);
	}

}
