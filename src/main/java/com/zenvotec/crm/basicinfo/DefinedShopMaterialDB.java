/*
 * Caches per-shop fixed display placement records in a local SQLite table and answers questions
 * about them. Each query opens a cursor on the table, either copies rows into
 * FormDefinedShopMaterial objects through setForm or tallies their state and execstate columns,
 * and closes the cursor before returning. Writes go through DBUtils and are keyed on the id
 * column, except updateExecType, which updates mSQLiteDatabase directly. getMaterialPutShopStatus
 * and getMaterialAvailableCount also read DefinedMaterialCaseDB, so that table must be usable when
 * they run. Callers reach all of this through the shared instance from getInstance, whose database
 * handle is the inherited mSQLiteDatabase.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefinedShopMaterialDB extends DBTableManager {
	/** 存放定格陈列信息缓存 */
	public static final String TABLE_BASIC_DEFINEDSHOPMATERIAL = "table_basic_definedshopmaterial";
	/** 定格陈列信息缓存 */
	public interface AckDefinedShopMaterialColumns extends BaseColumns {
		/**
		 * The record id used as the upsert, update and delete key; it is separate from _ID, which
		 * is the table's own row key.
		 */
		public static final String TABLE_ID = "id";
		/**
		 * Holds the case id: setForm maps it to setCaseId, and the queries compare their caseId
		 * argument against it.
		 */
		public static final String TABLE_MATERIALID = "materialid";
		public static final String TABLE_SHOPID = "shopId";
		public static final String TABLE_BEGINDATE = "beginDate";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_ENDDATE = "endDate";
		public static final String TABLE_DEFINED = "defined";
		public static final String TABLE_APPLYTIME = "applytime";
		public static final String TABLE_FLAG = "flag";
		public static final String TABLE_STATE = "state";// 审核状态 0：待审核；1：审核通过；2：审核未通过
		/**
		 * Values below 3 count as still executable in the status and availability checks. Values 3
		 * and 4 make delShopMaterailCase delete the row. updateMateraiState writes 1, 2 or 3.
		 */
		public static final String TABLE_EXECSTATE = "execstate";
		public static final String TABLE_LOGOUT_REASON = "logout_reason";
		public static final String TABLE_MATERAIL_TYPE = "materail_type";
		public static final String TABLE_SECOND_MATERAIL_TYPE = "secondMaterialType";
	}
	/** 定格陈列信息缓存表 define */
	public static final String CREATE_TABLE_BASIC_DEFINEDSHOPMATERIAL = "CREATE TABLE  IF NOT EXISTS "
			+ TABLE_BASIC_DEFINEDSHOPMATERIAL
			+ " ("
			+ AckDefinedShopMaterialColumns._ID + " INTEGER PRIMARY KEY,"
			+ AckDefinedShopMaterialColumns.TABLE_ID + " INTEGER,"
			+ AckDefinedShopMaterialColumns.TABLE_MATERIALID + " INTEGER,"
			+ AckDefinedShopMaterialColumns.TABLE_SHOPID + " INTEGER,"
			+ AckDefinedShopMaterialColumns.TABLE_BEGINDATE + " TEXT,"
			+ AckDefinedShopMaterialColumns.TABLE_NAME + " TEXT,"
			+ AckDefinedShopMaterialColumns.TABLE_ENDDATE + " TEXT,"
			+ AckDefinedShopMaterialColumns.TABLE_DEFINED + " TEXT,"
			+ AckDefinedShopMaterialColumns.TABLE_APPLYTIME + " TEXT,"
			+ AckDefinedShopMaterialColumns.TABLE_STATE + " INTEGER,"
			+ AckDefinedShopMaterialColumns.TABLE_EXECSTATE + " INTEGER,"
			+ AckDefinedShopMaterialColumns.TABLE_MATERAIL_TYPE + " TEXT,"
			+ AckDefinedShopMaterialColumns.TABLE_SECOND_MATERAIL_TYPE + " TEXT," + AckDefinedShopMaterialColumns.TABLE_LOGOUT_REASON + " TEXT,"
			+ AckDefinedShopMaterialColumns.TABLE_FLAG + " INTEGER)";
	/**
	 * Created lazily on the first getInstance call and shared by all callers.
	 */
	private static DefinedShopMaterialDB mInstance;
	
	public static DefinedShopMaterialDB getInstance() {
		if (null == mInstance) {
			mInstance = new DefinedShopMaterialDB();
		}
		return mInstance;
	}

	/**
	 * Only drops references: the database field and the singleton are set to null without closing
	 * anything, so the next getInstance builds a fresh object.
	 */
	public void clearInstance() {
		if (null != mInstance) {
			if (mInstance.mSQLiteDatabase != null) {
				mInstance.mSQLiteDatabase = null;
			}
			mInstance = null;
		}
	}
	/**
	 * The cursor must be positioned on a row and contain every column named here, as the
	 * null-projection queries in this class guarantee. materialid is copied into caseId.
	 */
	private void setForm(Cursor cur,  FormDefinedShopMaterial shopMaterial){
		shopMaterial.setId(cur.getInt(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_ID)));
		shopMaterial.setShopId(cur.getInt(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_SHOPID)));
		shopMaterial
				.setCaseId(cur.getInt(cur
						.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_MATERIALID)));
		shopMaterial.setName(cur.getString(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_NAME)));
		shopMaterial.setBeginDate(cur.getString(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_BEGINDATE)));
		shopMaterial.setEndDate(cur.getString(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_ENDDATE)));
		shopMaterial.setDefined(cur.getString(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_DEFINED)));
		shopMaterial.setApplyTime(cur.getString(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_APPLYTIME)));
		shopMaterial.setFlag(cur.getInt(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_FLAG)));
		shopMaterial.setState(cur.getInt(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_STATE)));
		shopMaterial.setExecState(cur.getInt(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_EXECSTATE)));
		shopMaterial.setMaterialType(cur.getString(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_MATERAIL_TYPE)));
		shopMaterial.setSecondMaterialType(cur.getString(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_SECOND_MATERAIL_TYPE)));
		shopMaterial.setLogoutReason(cur.getString(cur
				.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_LOGOUT_REASON)));
	}
	//门店下当前投放进度
	public List<FormDefinedShopMaterial> getPutInRecord(int caseId) {
		// Returns every record of one case across all shops, as an empty list rather than null
		// when nothing matches.
		List<FormDefinedShopMaterial> shopMaterialDetails = new ArrayList<FormDefinedShopMaterial>();
		 Cursor cur = mSQLiteDatabase.query(true,
				TABLE_BASIC_DEFINEDSHOPMATERIAL, // 表名
				null,// 所有列
				AckDefinedShopMaterialColumns.TABLE_MATERIALID+"=?",
				new String[]{Integer.toString(caseId)},
				null, null, null, null);
		if (null != cur) {
			if (cur.getCount()>0) {
				// moveToFirst followed by a do-while reads the current row before advancing; the
				// getCount guard keeps it from reading an empty cursor.
				cur.moveToFirst();
				do {
					FormDefinedShopMaterial shopMaterial = new FormDefinedShopMaterial();
					setForm(cur, shopMaterial);
					shopMaterialDetails.add(shopMaterial);
				} while ((cur.moveToNext()));
			}
		}
		if (null != cur) {
			cur.close();
		}
		return shopMaterialDetails;
	}
	public List<FormDefinedShopMaterial> getDefinedShopMaterial() {
		// Returns every row in the table, regardless of shop or case.
		List<FormDefinedShopMaterial> shopMaterialDetails = new ArrayList<FormDefinedShopMaterial>();
		 Cursor cur = mSQLiteDatabase.query(true,
				TABLE_BASIC_DEFINEDSHOPMATERIAL, // 表名
				null,// 所有列
				null, null, null, null, null, null);
		if (null != cur) {
			if (cur.getCount()>0) {
				cur.moveToFirst();
				do {
					FormDefinedShopMaterial shopMaterial = new FormDefinedShopMaterial();
					setForm(cur, shopMaterial);
					shopMaterialDetails.add(shopMaterial);
				} while ((cur.moveToNext()));
			}
		}
		if (null != cur) {
			cur.close();
		}
		return shopMaterialDetails;
	}
	
	
	
	//门店下当前投放
		public List<FormDefinedShopMaterial> getDefinedShopMaterial(int shopId) {
			// Returns the records of one shop across all cases.
			List<FormDefinedShopMaterial> shopMaterialDetails = new ArrayList<FormDefinedShopMaterial>();
			 Cursor cur = mSQLiteDatabase.query(true,
					TABLE_BASIC_DEFINEDSHOPMATERIAL, // 表名
					null,// 所有列
					AckDefinedShopMaterialColumns.TABLE_SHOPID+"=?", 
					new String[]{Integer.toString(shopId)},
					null, null, null, null);
			if (null != cur) {
				if (cur.getCount()>0) {
					cur.moveToFirst();
					do {
						FormDefinedShopMaterial shopMaterial = new FormDefinedShopMaterial();
						setForm(cur, shopMaterial);
						shopMaterialDetails.add(shopMaterial);
					} while ((cur.moveToNext()));
				}
			}
			if (null != cur) {
				cur.close();
			}
			return shopMaterialDetails;
		}
		
	//执行进度
		public List<FormDefinedShopMaterial> getPutInRecord(int shopId,int caseId) {
			// The argument array lists caseId before shopId because materialid comes first in the
			// clause; the placeholders bind by position.
			List<FormDefinedShopMaterial> shopMaterialDetails = new ArrayList<FormDefinedShopMaterial>();
			 Cursor cur = mSQLiteDatabase.query(true,
					TABLE_BASIC_DEFINEDSHOPMATERIAL, // 表名
					null,// 所有列
					AckDefinedShopMaterialColumns.TABLE_MATERIALID+"=? and "+AckDefinedShopMaterialColumns.TABLE_SHOPID+"=?",
					new String[]{Integer.toString(caseId),Integer.toString(shopId)},
					null, null, null, null);
			if (null != cur) {
				if (cur.getCount()>0) {
					cur.moveToFirst();
					do {
						FormDefinedShopMaterial shopMaterial = new FormDefinedShopMaterial();
						setForm(cur, shopMaterial);
						shopMaterialDetails.add(shopMaterial);
					} while ((cur.moveToNext()));
				}
			}
			if (null != cur) {
				cur.close();
			}
			return shopMaterialDetails;
		}
		
	public boolean saveShopMaterail(FormDefinedShopMaterial form){
		// Fills every column except _ID, so an update overwrites all stored fields with the form's
		// values.
		ContentValues cv = new ContentValues();
		cv.put(AckDefinedShopMaterialColumns.TABLE_APPLYTIME,
				form.getApplyTime());
		cv.put(AckDefinedShopMaterialColumns.TABLE_BEGINDATE,
				form.getBeginDate());
		cv.put(AckDefinedShopMaterialColumns.TABLE_DEFINED,
				form.getDefined());
		cv.put(AckDefinedShopMaterialColumns.TABLE_ENDDATE,
				form.getEndDate());
		cv.put(AckDefinedShopMaterialColumns.TABLE_FLAG,
				form.getFlag());
		cv.put(AckDefinedShopMaterialColumns.TABLE_ID,
				form.getId());
		cv.put(AckDefinedShopMaterialColumns.TABLE_MATERIALID,
				form.getCaseId());
		cv.put(AckDefinedShopMaterialColumns.TABLE_NAME,
				form.getName());
		cv.put(AckDefinedShopMaterialColumns.TABLE_SHOPID,
				form.getShopId());
		cv.put(AckDefinedShopMaterialColumns.TABLE_STATE,
				form.getState());
		cv.put(AckDefinedShopMaterialColumns.TABLE_EXECSTATE, form.getExecState());
		cv.put(AckDefinedShopMaterialColumns.TABLE_LOGOUT_REASON,
				form.getLogoutReason());
		cv.put(AckDefinedShopMaterialColumns.TABLE_MATERAIL_TYPE,
				form.getMaterialType());
		cv.put(AckDefinedShopMaterialColumns.TABLE_SECOND_MATERAIL_TYPE,
				form.getSecondMaterialType());
		// The id column, not _ID, decides whether an existing row is replaced or a new one is
		// inserted. The method returns true whatever DBUtils does.
		if (DBUtils.getInstance().isExistbyId(TABLE_BASIC_DEFINEDSHOPMATERIAL,
				AckDefinedShopMaterialColumns.TABLE_ID, form.getId())) {
			DBUtils.getInstance().updateTable(TABLE_BASIC_DEFINEDSHOPMATERIAL,
					cv, AckDefinedShopMaterialColumns.TABLE_ID, form.getId());
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_BASIC_DEFINEDSHOPMATERIAL);
		}
		return true;
	}
	/**
	 * Looks only at the first row matching the shop and case. Returns false when there is no row
	 * or when that row's state is 2; a pending row (state 0) counts as placed.
	 */
	@Deprecated
	 public boolean isMaterialPutShop(int shopId,int caseId,boolean checkState){
    	// -1 stands for no row and is kept when the cursor is null or empty.
    	int status = -1;
    	 Cursor cur = mSQLiteDatabase.query(true,
    			TABLE_BASIC_DEFINEDSHOPMATERIAL, // 表名
				null,// 所有列
				AckDefinedShopMaterialColumns.TABLE_SHOPID + "=? and "+AckDefinedShopMaterialColumns.TABLE_MATERIALID+"=?",
				new String[]{Integer.toString(shopId),Integer.toString(caseId)},
				null, null, null, null);
		if (null != cur) {
			if (cur.getCount()>0) {
				cur.moveToFirst();
				status = cur.getInt(cur.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_STATE));
				// With checkState false, any matching row counts as placed, so only the absence of
				// rows gives false.
				if (!checkState) {
					status = 1;
				}
			}
		}
		if (null != cur) {
			cur.close();
		}
		if (status == -1 || status == 2) {
			return false;
		}else {
			return true;
		}
    }
	 
	 /**
	 * 
	 * @param shopId 门店id
	 * @param caseId 定格陈列id 
	 * @return -1 无投放记录 0 未审核 1 全部审核通过 2 全部审核未通过 3 部分审核
	 */
	public int getMaterialPutShopStatus(int shopId,int caseId){
    	int status = -1;// 假设没投放
    	int approveCount = 0;
    	int unpassCount = 0;
    	int materialCount = 0;
    	// The case's materialType value is split on '^', and the number of pieces minus one
    	// becomes the expected item count. For example, a value that splits into 3 pieces gives
    	// materialCount 2.
    	String materailType = DefinedMaterialCaseDB.getInstance().getMaterialDefinedValue(caseId, "materialType");// ^分割
    	if (!TextUtils.isEmpty(materailType)) {
			String[] typeArray = GpsUtils.stringToArray(materailType, "\\^");
			materialCount = typeArray.length;
		}
    	// Keeps materialCount at 0 instead of -1 when the value is empty.
    	if (materialCount > 0) {
			materialCount = materialCount - 1;
		}
    	 Cursor cur = mSQLiteDatabase.query(true,
    			TABLE_BASIC_DEFINEDSHOPMATERIAL, // 表名
				null,// 所有列
				AckDefinedShopMaterialColumns.TABLE_SHOPID + "=? and "+AckDefinedShopMaterialColumns.TABLE_MATERIALID+"=?",
				new String[]{Integer.toString(shopId),Integer.toString(caseId)},
				null, null, null, null);
		if (null != cur) {
			if (cur.getCount()>0) {
				cur.moveToFirst();
				do {
					// State 2 counts as rejected. State 1 counts as approved only while execState
					// is below 3, so approved rows that ended (3 or 4) count toward neither tally.
					int state = cur.getInt(cur.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_STATE));
					int execState = cur.getInt(cur.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_EXECSTATE));
					if (state == 2) {//审核未过 
						unpassCount++;
					}else if (state == 1 && execState < 3) {//审核通过且仍可执行
						approveCount++;
					}
				} while ((cur.moveToNext()));
				// Approval is tested first. Example with materialCount 2: rows (state 1, exec 0)
				// and (state 2) give approve 1 and unpass 1, so the result is 3. Two approved rows
				// give 1. Rows that are all state 0 give 0.
				if (approveCount == materialCount) {//展示内容全部通过 认为完全投放
					status = 1;
				}else if(unpassCount == materialCount){//展示内容全部未通过 认为全部未通过
					status = 2;
				}else if (approveCount > 0 || unpassCount > 0) {
					status = 3;
				}else {
					status = 0;
				}
				
			}
		}
		if (null != cur) {
			cur.close();
		}
		return status;
    }
	//更新异常结束、中止标志
	public void updateExecType(int shopId,int applyId,int execType) {
		// Does nothing when there is no open database. The row must match both the shop and the id
		// column, so applyId is a record id, not a case id.
		if (null != mSQLiteDatabase&&mSQLiteDatabase.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put(AckDefinedShopMaterialColumns.TABLE_EXECSTATE, execType);
			mSQLiteDatabase.update(TABLE_BASIC_DEFINEDSHOPMATERIAL, cv,
					AckDefinedShopMaterialColumns.TABLE_SHOPID + " =? "+" and "+AckDefinedShopMaterialColumns.TABLE_ID + " =? ",
					new String[]{Integer.toString(shopId), Integer.toString(applyId)});		
		}
	}
	/**
	 * 门店下投放记录数，caseId为0时统计门店下全部记录
	 * @param caseId 
	 * @return
	 */
	public int getMaterialPutCount(int shopId,int caseId){
		int count = 0;
		// Counts the matching rows through the cursor size. A caseId of 0 drops the case filter,
		// so every record of the shop is counted.
		String whereClause = AckDefinedShopMaterialColumns.TABLE_SHOPID + "=? and "+AckDefinedShopMaterialColumns.TABLE_MATERIALID+"=?";
		String[] selectionArgs = new String[]{Integer.toString(shopId),Integer.toString(caseId)}; 
		if (caseId == 0) {//没具体id
			whereClause = AckDefinedShopMaterialColumns.TABLE_SHOPID + "=?";
			selectionArgs = new String[]{Integer.toString(shopId)}; 
		}
    	 Cursor cur = mSQLiteDatabase.query(true,
    			TABLE_BASIC_DEFINEDSHOPMATERIAL, // 表名
				null,// 所有列
				whereClause,
				selectionArgs,
				null, null, null, null);
		if (null != cur) {
			 count = cur.getCount();
		}
		if (null != cur) {
			cur.close();
		}
		return count;
	}
	//可用显示个数
		public int  getMaterialAvailableCount(int shopId){
				// Counts the shop's records that are usable today.
				int count = 0;
				String whereClause = AckDefinedShopMaterialColumns.TABLE_SHOPID + "=?";
				String[] selectionArgs = new String[]{Integer.toString(shopId)}; 
				Cursor  cur = mSQLiteDatabase.query(true,
		    			TABLE_BASIC_DEFINEDSHOPMATERIAL, // 表名
						null,// 所有列
						whereClause,
						selectionArgs,
						null, null, null, null);
				if (null != cur) {
					if (cur.getCount()>0) {
						// Dates are compared as strings with compareTo. The begin and end dates
						// must share GpsUtils.getDate's format for this to follow calendar order,
						// and both bounds are inclusive.
						String curDateString = GpsUtils.getDate();
						cur.moveToFirst();
						do{
							FormDefinedShopMaterial shopMaterial = new FormDefinedShopMaterial();
							setForm(cur, shopMaterial);
							int caseId = shopMaterial.getCaseId();
							// Each row triggers a separate case lookup in DefinedMaterialCaseDB.
							FormDefinedMaterialCase materCase = DefinedMaterialCaseDB.getInstance().getMaterialCase(caseId);
							// Rows whose case has state 2 are skipped whatever their own state.
							// Other rows count only when approved (state 1), still executable
							// (execState below 3), and today falls within the begin and end dates.
							if (materCase != null && materCase.getState() == 2) {
								
							}else if(shopMaterial.getState() == 1 && 
									(shopMaterial.getExecState() < 3)
									&& (curDateString.compareTo(shopMaterial.getBeginDate()) >= 0 &&
									curDateString.compareTo(shopMaterial.getEndDate()) <= 0)){
								count++;
							}
						}while ((cur.moveToNext()));
					}
				}
				if (null != cur) {
					cur.close();
				}
				return count;
		  }
		
		
		/**
		 * 删除未审核通过或执行状态为3、4的投放记录
		 */
		public void delShopMaterailCase(int shopId,int caseId){
			// Loads the shop and case rows, then deletes by id each row that is not approved or
			// whose execState is 3 or 4. Approved rows with any other execState are kept.
			Cursor cur = mSQLiteDatabase.query(true,
	    			TABLE_BASIC_DEFINEDSHOPMATERIAL, // 表名
					null,// 所有列
					AckDefinedShopMaterialColumns.TABLE_SHOPID + "=? and "+AckDefinedShopMaterialColumns.TABLE_MATERIALID+"=? ",
					new String[]{String.valueOf(shopId),String.valueOf(caseId)},
					null, null, null, null);
			if (null != cur) {
			if (cur.getCount()>0) {
				cur.moveToFirst();
				do{
					int id = cur.getInt(cur.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_ID));
					int state = cur.getInt(cur.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_STATE));
					int execState = cur.getInt(cur.getColumnIndex(AckDefinedShopMaterialColumns.TABLE_EXECSTATE));
					if (state != 1 ||
							execState == 3||execState == 4) {
						// The delete goes through DBUtils by the id column while this cursor is
						// still being iterated.
						DBUtils.getInstance().DeleteDataByCondition(TABLE_BASIC_DEFINEDSHOPMATERIAL, AckDefinedShopMaterialColumns.TABLE_ID, id);

					}

				}while ((cur.moveToNext()));
			  }
			}
			if (null != cur) {
				cur.close();
			}
			
		}
		
		/**
		 * 根据自定义项中的isValid值更新执行状态
		 * @param applyId
		 * @param definedValue
		 */
		public void updateMateraiState(int applyId,String definedValue){
			// -1 means no isValid entry was found, and in that case nothing is written.
			int status = -1;
			// The length test skips null and very short strings such as "[]" before parsing.
			if(definedValue!=null&&definedValue.length()>2){
				try {
					JSONArray array = new JSONArray(definedValue);
					if (array!=null&&array.length()>0) {
						JSONObject jso =null;
						for(int i =0;i<array.length();i++){
						 jso = array.getJSONObject(i);
							// The first element whose markId is isValid decides the result, and
							// each branch breaks, so later entries are ignored. 异常 maps to 2, 中止
							// maps to 3, and any other value, including the empty string optString
							// returns for a missing key, maps to 1.
							if(jso.optString("markId").equals("isValid")){
								String value = jso.optString("value");
								if (value.equals("异常")) {
									status=2;
									break;
								}else if(value.equals("中止")){
									status=3;
									break;
								}else{
									status=1;
									break;
								}
							}
					     }
					}
					if(status!=-1){
						ContentValues contentValues = new ContentValues();
						contentValues.put(AckDefinedShopMaterialColumns.TABLE_EXECSTATE, status);
						// Only execstate is changed, on the row whose id column equals applyId.
						DBUtils.getInstance().updateTable(
								TABLE_BASIC_DEFINEDSHOPMATERIAL, contentValues,
								AckDefinedShopMaterialColumns.TABLE_ID, applyId);
					}
				} catch (JSONException e) {
					// Malformed JSON, or an element that is not an object, jumps here before the
					// update, so the row is left unchanged.
					e.printStackTrace();
				}
			}
		}
}
