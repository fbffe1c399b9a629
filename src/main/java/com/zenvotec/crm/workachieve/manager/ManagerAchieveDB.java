/*
 * Stores typed entries (detail text plus an optional photo id) in one SQLite table and prepares
 * them for upload. saveManagerAchieveBaseLocalId gives every entry of a batch one negative id from
 * getLocalRecordId. updateCommonId later replaces that id with a non-negative one and sets upload
 * to 2. The same save marks the batch's photo rows finished and passes a JSON payload and a
 * semicolon-joined photo id list to UploadInstanceDataDB. Readers rebuild WorkAchieveItemInfo
 * objects through setWorkAchieveFrom, and getAllManagerAchieve groups them by equal time text for
 * the list screen.
 */
package com.zenvotec.crm.workachieve.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.crm.declaresign.ModelType;
import com.zenvotec.crm.declaresign.UploadInstanceDataDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.workachieve.WorkAchieveItemInfo;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerAchieveDB extends DBTableManager {
	/**
	 * Created lazily by getInstance; clearInstance drops it, so the next call builds a new one.
	 */
	private static ManagerAchieveDB mInstance;

	public static ManagerAchieveDB getInstance() {
		if (mInstance == null) {
			mInstance = new ManagerAchieveDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * 规则是按照 visitId删除
	 * 完美工作指标
	 */
	public static final String TABLE_WORK_MANAGER_ACHIEVE = "table_work_manager_Achieve";
	/**
	 * Used as the column default for id and as the match value in upDateCommonId. Local ids from
	 * getLocalRecordId are always below it.
	 */
	private static final int DEFAULT_ID = 0;

	/**
	 * _ID is the SQLite row key, while id ties together the rows of one save and is the value the
	 * sync methods rewrite. upload has no default, and saveManagerAchieve puts no value for it.
	 */
	public static final String CREATE_TABLE_MANAGER_ACHIEVE = "CREATE TABLE  IF NOT EXISTS "
			+ TABLE_WORK_MANAGER_ACHIEVE
			+ " ("
			+ AckManagerAchieveColumns._ID
			+ " INTEGER PRIMARY KEY,"
			+ AckManagerAchieveColumns.TABLE_ID
			+ " INTEGER DEFAULT "+DEFAULT_ID+","
			+ AckManagerAchieveColumns.TABLE_UPLOAD
			+ " INTEGER," // 是否已上传
			+ AckManagerAchieveColumns.TABLE_VISIT_ID
			+ " TEXT," //visitId,用于查询visitId对应的用户登记的所以完美工作指标
			+ AckManagerAchieveColumns.TABLE_TYPE
			+ " TEXT,"
			+ AckManagerAchieveColumns.TABLE_DETAIL
			+ " TEXT,"
			+ AckManagerAchieveColumns.TABLE_TIME
			+ " TEXT,"
			+ AckManagerAchieveColumns.TABLE_PHOTO + " TEXT)";

	public interface AckManagerAchieveColumns extends BaseColumns {

		public static final String TABLE_ID = "id";

		public static final String TABLE_UPLOAD = "upload";

		public static final String TABLE_VISIT_ID = "visitId";

		public static final String TABLE_TYPE = "type";

		public static final String TABLE_DETAIL = "detail";

		public static final String TABLE_PHOTO = "photo";

		public static final String TABLE_TIME = "time";

	}
	
	public void deleteWorkAch(String visit){
		String sql="delete from "+TABLE_WORK_MANAGER_ACHIEVE+" where "+AckManagerAchieveColumns.TABLE_VISIT_ID+" = ?";
		// String.valueOf turns a null visit into the text "null", so rows whose visitId is SQL
		// NULL are not removed.
		mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(visit)});
	}
	
	public List<Integer> getCommonIds() {
		
			List<Integer> ids = new ArrayList<Integer>();
			
			// The query is distinct over every column, including _ID, so no rows merge. An id
			// shared by several rows appears once per row.
			Cursor cur = mSQLiteDatabase.query( true, TABLE_WORK_MANAGER_ACHIEVE, null, null, null,
					null, null, null, null);
			if(cur != null && cur.getCount() > 0){
				cur.moveToFirst();
				do {
					ids.add(cur.getInt(cur.getColumnIndex(AckManagerAchieveColumns.TABLE_ID)));
					
				} while (cur.moveToNext());
			}
			if (cur != null){
				cur.close();
			}
			
			return ids;
		
	}
	
	
	/**
	 * 返回 ArrayList<List<WorkAchieveItemInfo>> ，每个list<任务指标>内的指标时间相同,
	 * 最外层list一次按时间降序排列
	 * 指标时间不能相同
	 * @return
	 */
	public ArrayList<List<WorkAchieveItemInfo>> getAllManagerAchieve(){
		ArrayList<List<WorkAchieveItemInfo>> WorkAchieveList = new ArrayList<List<WorkAchieveItemInfo>>();
		
		List<WorkAchieveItemInfo> itemInfos = null;
		// Sorting by time descending puts equal time strings next to each other, and the grouping
		// below depends on that. The sort compares text, so newest-first holds only while the
		// stored time format sorts like dates.
		String sql = "select * from " + TABLE_WORK_MANAGER_ACHIEVE
				    + " order by " + AckManagerAchieveColumns.TABLE_TIME + " desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
			itemInfos = new ArrayList<WorkAchieveItemInfo>();
			String tatble_time = cur.getString(cur.getColumnIndex(AckManagerAchieveColumns.TABLE_TIME));
			do {
				WorkAchieveItemInfo item = new WorkAchieveItemInfo();
				setWorkAchieveFrom(cur, item);
				
				// A different time closes the current group. Example: times T2, T2, T1 in that
				// order give [[T2 item, T2 item], [T1 item]].
				if(!tatble_time.equals(cur.getString(cur.getColumnIndex(AckManagerAchieveColumns.TABLE_TIME)))){
					WorkAchieveList.add(itemInfos);
					itemInfos = new ArrayList<WorkAchieveItemInfo>();
				}
				  itemInfos.add(item);
				  tatble_time = cur.getString(cur.getColumnIndex(AckManagerAchieveColumns.TABLE_TIME));
			} while (cur.moveToNext()); 
		}
		// The loop never closes the last group, so it is added here. On an empty table itemInfos
		// stays null, and the result is an empty list.
		if (itemInfos != null) {
			WorkAchieveList.add(itemInfos);
		}
		if (cur != null) {
			cur.close();
		}
		return WorkAchieveList;
	
	}



	/**
	 * 按visitId查询
	 * @param visitId
	 * @return
	 */
	public List<WorkAchieveItemInfo> getWorkAchieveByVisitId(String visitId) {
		// Uses the same newest-first text order as getAllManagerAchieve, but returns a flat list
		// for one visit. A visit with no rows gives an empty list.
		List<WorkAchieveItemInfo> WorkAchieveList = new ArrayList<WorkAchieveItemInfo>();
		String sql = "select * from " + TABLE_WORK_MANAGER_ACHIEVE
				+ " where " + AckManagerAchieveColumns.TABLE_VISIT_ID + " = ?"
				+ " order by " + AckManagerAchieveColumns.TABLE_TIME + " desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(visitId)});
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
	
	
	public ArrayList<WorkAchieveItemInfo> getWorkAchieveById(int id) {
		ArrayList<WorkAchieveItemInfo> WorkAchieveList = new ArrayList<WorkAchieveItemInfo>();
		// Matches on the id column, not _ID, so this returns every row stored under one save's
		// shared id.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_MANAGER_ACHIEVE, null,
				AckManagerAchieveColumns.TABLE_ID + " = ?",
				new String[]{String.valueOf(id)}, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			WorkAchieveList = new ArrayList<WorkAchieveItemInfo>(cur
					.getCount());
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
	 * Copies seven columns into the item and does not read _ID. A null cursor or a null item
	 * leaves everything untouched.
	 */
	private void setWorkAchieveFrom(Cursor cur, WorkAchieveItemInfo formManagerAchieve) {
		if (cur != null && formManagerAchieve != null) {
			// 各项的索引
			formManagerAchieve.setId(cur.getInt(cur
					.getColumnIndex(AckManagerAchieveColumns.TABLE_ID)));
			formManagerAchieve.setType(cur.getString(cur
					.getColumnIndex(AckManagerAchieveColumns.TABLE_TYPE)));
			formManagerAchieve.setDetail(cur.getString(cur
					.getColumnIndex(AckManagerAchieveColumns.TABLE_DETAIL)));
			formManagerAchieve.setPhoto(cur.getString(cur
					.getColumnIndex(AckManagerAchieveColumns.TABLE_PHOTO)));
			formManagerAchieve.setTime(cur.getString(cur
					.getColumnIndex(AckManagerAchieveColumns.TABLE_TIME)));
			formManagerAchieve.setUpload(cur.getInt(cur
					.getColumnIndex(AckManagerAchieveColumns.TABLE_UPLOAD)));
			formManagerAchieve.setVisitId(cur.getString(cur
					.getColumnIndex(AckManagerAchieveColumns.TABLE_VISIT_ID)));
			
		}
	}

	/**
	 * 保存完美工作指标内容
	 * @param form
	 */
	public void saveManagerAchieve(WorkAchieveItemInfo form) {
		// Entries without a type are dropped. visitId is not written, so getWorkAchieveByVisitId
		// finds none of these rows for any visit.
		if (form != null&&form.getType()!=null) {
			ContentValues cv = new ContentValues();
			cv.put(AckManagerAchieveColumns.TABLE_ID, form.getId());
			cv.put(AckManagerAchieveColumns.TABLE_TYPE, form.getType());
			cv.put(AckManagerAchieveColumns.TABLE_DETAIL, form.getDetail());
			cv.put(AckManagerAchieveColumns.TABLE_PHOTO, form.getPhoto());
			cv.put(AckManagerAchieveColumns.TABLE_TIME, form.getTime());
			DBUtils.getInstance().AddData(cv, TABLE_WORK_MANAGER_ACHIEVE);
		}
	}
	
	public String saveManagerAchieveBaseLocalId(ArrayList<WorkAchieveItemInfo> list,int isUpload,String mVisitId){
		if(list != null)
		{
			// One negative id is shared by every row of this batch and by the photo and upload
			// records below. It ties them together until updateCommonId replaces it.
			int recId = getLocalRecordId();
			
			for(WorkAchieveItemInfo form : list){
				ContentValues cv = new ContentValues();
				cv.put(AckManagerAchieveColumns.TABLE_TYPE, form.getType());
				cv.put(AckManagerAchieveColumns.TABLE_DETAIL, form.getDetail());
				cv.put(AckManagerAchieveColumns.TABLE_PHOTO, form.getPhoto());
				// The time is read once per row. The batch forms one group in getAllManagerAchieve
				// only while getDateTime returns the same text for all of its rows.
				cv.put(AckManagerAchieveColumns.TABLE_TIME, GpsUtils.getDateTime());
				cv.put(AckManagerAchieveColumns.TABLE_VISIT_ID, mVisitId);
				
				cv.put(AckManagerAchieveColumns.TABLE_ID, recId);
				cv.put(AckManagerAchieveColumns.TABLE_UPLOAD,isUpload);
				DBUtils.getInstance().AddData(cv, TABLE_WORK_MANAGER_ACHIEVE);
			}		
			
			// Marks this batch's photos in table_work_photomsg as finished, matching them by recId
			// as eventflag and by the photo type's ordinal as pictype.
			ContentValues cv = new ContentValues();
			cv.put("isfinish", 1);
			DBUtils.getInstance().updateTable("table_work_photomsg", cv, 
					"eventflag = ? and pictype=?", new String[]{String.valueOf(recId), String.valueOf(PhotoType.MANAGER_ACHIEVE.ordinal())});
		
			
			// The payload is {"managerAchieve":[{"type":..,"detail":..,"photo":..},...]}. org.json
			// leaves out any key whose value is null.
			JSONObject workAchieveJO = new JSONObject();
			String photoIds = "";// 拍照id字符串
			try{			
				JSONArray array = new JSONArray();
				for (WorkAchieveItemInfo form : list) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("type", form.getType());
					jsonObj.put("detail", form.getDetail());
					jsonObj.put("photo", form.getPhoto());
					
					if (!TextUtils.isEmpty(form.getPhoto())) {
						// Example: photos "p1", empty and "p2" build "p1;p2;", and the trim below
						// turns that into "p1;p2".
						photoIds = photoIds + form.getPhoto() + ";";
					}
					array.put(jsonObj);
				}			
				workAchieveJO.put("managerAchieve", array);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			if (photoIds.length() >0) {
				photoIds = photoIds.substring(0, photoIds.length() - 1);
	
				String []ary = GpsUtils.stringToArray(photoIds,";");								  // 存放需要上传的图片的数字字符串						
				// Stores how many photo ids were collected, 2 in the example above. When there are
				// none, the stored count is not changed.
				PrefsSys.setStorePhotoNum((ary.length));	
				
			}
			
			String data = workAchieveJO.toString();
			int modelType = ModelType.WORK_MANAGER_ACHIEVE.ordinal();
			// This also runs for an empty list, saving an empty managerAchieve array with an empty
			// photo string. The method returns whatever saveUpLoadData returns.
			return UploadInstanceDataDB.getInstance().saveUpLoadData(
					data, photoIds, modelType, recId);
			
		}
		else
			return "";
	}
	
	public void upDateCommonId(int id) {
		// Negative ids are ignored. The id column and DEFAULT_ID are passed to DBUtils.updateTable
		// as the match for the rows to change.
		if (id >= 0) {
			ContentValues cv = new ContentValues();
			cv.put(AckManagerAchieveColumns.TABLE_ID, id);
			DBUtils.getInstance().updateTable(TABLE_WORK_MANAGER_ACHIEVE,
					cv, AckManagerAchieveColumns.TABLE_ID, DEFAULT_ID);
		}
	}
	/**
	 * Replaces a batch's local id with the given id, sets one new time for all its rows and sets
	 * upload to 2. The batch therefore stays one group and moves to the front of
	 * getAllManagerAchieve's order.
	 */
	public void updateCommonId(int localId, int id) {
		if (id >= 0) {
			ContentValues cv = new ContentValues();
			cv.put(AckManagerAchieveColumns.TABLE_ID, id);
			cv.put(AckManagerAchieveColumns.TABLE_TIME, GpsUtils.getDateTime());
			cv.put(AckManagerAchieveColumns.TABLE_UPLOAD, 2);
			DBUtils.getInstance().updateTable(TABLE_WORK_MANAGER_ACHIEVE, cv, AckManagerAchieveColumns.TABLE_ID,
					localId);
		}
	}
	
	public void saveManagerAchieveList(List<WorkAchieveItemInfo> workAchieveList) {
		if (workAchieveList != null && workAchieveList.size() > 0) {
			for (WorkAchieveItemInfo item : workAchieveList) {
				saveManagerAchieve(item);
			}

		} else
			return;

	}
	
	/**
	 * The distinct query is sorted by id ascending, so the first row has the lowest id. Math.min
	 * caps it at 0, and subtracting 1 gives an unused negative id: an empty table gives -1, lowest
	 * id -3 gives -4, lowest id 5 gives -1.
	 */
	public int getLocalRecordId() {
		int curId = 0;
		Cursor cur = mSQLiteDatabase.query(true,
				TABLE_WORK_MANAGER_ACHIEVE, null, null, null, null, null,
				AckManagerAchieveColumns.TABLE_ID, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				curId = Math.min(0, cur.getInt(cur.getColumnIndex(AckManagerAchieveColumns.TABLE_ID)));
			}
			cur.close();
		}
		return (curId - 1);
	}
	
	public int getEventFlag(String upLoadId) {

		int id = -1;
		
		// Looks for rows whose photo text equals upLoadId exactly. Returns the first one's id, or
		// -1 when none matches.
		Cursor cur = mSQLiteDatabase.query( true, TABLE_WORK_MANAGER_ACHIEVE, null, AckManagerAchieveColumns.TABLE_PHOTO+" = ? ", new String[]{upLoadId},
				null, null, null, null);
		
		if(cur != null && cur.getCount() > 0){
			cur.moveToFirst();
			id = cur.getInt(cur.getColumnIndex(AckManagerAchieveColumns.TABLE_ID));			
		}
		
		if (cur != null){
			cur.close();
		}
		
		return id;
	}
	
	public void clearOverduePerformanceData(){
		// Empties the whole table; the literal name is the same as TABLE_WORK_MANAGER_ACHIEVE.
		DBUtils.getInstance().clearTable("table_work_manager_Achieve");
	}
}
