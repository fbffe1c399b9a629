/*
 * Stores one SQLite row per photo in table_work_photomsg, keyed by an upload id and tagged with
 * picture type, event flag, object id, step id, visit id, custom item, slot index and status
 * flags, and keeps those rows in step with the image files that PhotoUtil handles under the same
 * upload id. One shared instance, created lazily by getInstance, runs every query through the
 * inherited mSQLiteDatabase, while inserts, id-keyed updates and deletes mostly go through
 * DBUtils. Lookup methods build a where clause from a PicSumInfo or from plain arguments and read
 * back the uploadid column; several keep only ids that PhotoUtil.isPhotoExist accepts. Status
 * setters rewrite isfinish or eventflag in bulk, and the delete and clear methods remove a row and
 * call PhotoUtil.deletePhoto for the same id.
 */
package com.zenvotec.crm.photomanage;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.crm.common.UserSettingDB;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Takes mSQLiteDatabase from DBTableManager, since it is used here without being declared; every
 * query below reads through it, while most writes are handed to DBUtils with the table name and
 * column.
 */
public class PhotoMsgDB extends DBTableManager {
	/**
	 * Assigned on the first getInstance call and returned on every later one.
	 */
	private static PhotoMsgDB mInstance;
	/**
	 * Column names for table_work_photomsg; extending BaseColumns supplies _ID, which the create
	 * statement makes the integer primary key, and getSignaturePhotoId orders by it to find the
	 * newest row.
	 */
	public interface MsgPhotoColumns extends BaseColumns {
		public static final String TABLE_EVENT_FLAG = "eventflag";
		public static final String TABLE_OBJID = "objid";
		public static final String TABLE_PICTYPE = "pictype";
		public static final String TABLE_TIME = "time";
		/**
		 * Column literally named NO, holding a photo's 1-based slot among several taken for the
		 * same item: getMultiPhoto and getMultiOldPhoto query slot i+1 for i from 0 to maxNum-1,
		 * and the getMatchPhotoIds variants order by it.
		 */
		public static final String TABLE_INDEX = "NO";
		/**
		 * Text id returned by every lookup and used as the key for every per-photo update and
		 * delete; PhotoUtil receives the same string to check, size or delete the image.
		 */
		public static final String TABLE_UPLOADID = "uploadid";
		public static final String TABLE_PHOTOID = "photoid";
		/**
		 * Besides filtering, clearOverduePhoto compares this text against date strings with SQL <
		 * and String.compareTo, so its age-based purge works on how visit ids sort against those
		 * date strings.
		 */
		public static final String TABLE_VISITID = "visitid";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_REMARK = "remark";
		public static final String TABLE_STEPID = "stepid";
		public static final String TABLE_VISITTYPE="visittype";
		public static final String TABLE_OTHER_ITEM="otheritem";
		public static final String TABLE_POS="pos";
		/**
		 * Created by the schema but neither written by savePicMsgtoDB nor read by any method here.
		 */
		public static final String TABLE_OTHERID="otherid";
		/**
		 * 其中0 未完成或没有数据 1已完成 -1 不合格
		 */
		public static final String TABLE_ISFINISH = "isfinish";
		/**
		 * 0 until uploaded; the unuploaded-photo queries require 0, clearOtherUpPhoto acts on
		 * exactly 1, and clearOverduePhoto treats any value above 0 as uploaded.
		 */
		public static final String TABLE_ISUPLOAD = "isupload";
		/**
		 * Only rows holding 0 are picked up by getUnuploadPhoto, getUnuploadPhotoNum and
		 * getUnuploadVisitPhoto; getMultiOldPhoto and getPhotoId(PicSumInfo,int) filter on
		 * whatever value they are given.
		 */
		public static final String TABLE_ISOLDPIC = "isoldpic";
		
		/**
		 * Written by savePicMsgtoDB and read back into PhotoMsgDBInfo, but no where clause in this
		 * class tests it.
		 */
		public static final String TABLE_SUBTYPE = "subtype";
	}

	/*pic表名*/
	public static final String TABLE_WORK_PHOTOMSG = "table_work_photomsg";
	
	/**
	 * IF NOT EXISTS lets the statement run on every open without error once the table exists.
	 * isfinish, isupload and isoldpic default to 0 when an insert leaves them out. uploadid has no
	 * UNIQUE constraint, so several rows can share one id; that is why per-id deletes remove all
	 * of them and getPhotoUploadInfo reads only the first.
	 */
	public static final String CREATE_TABLE_WORK_PHOTOMSG = "CREATE TABLE IF NOT EXISTS "
            + TABLE_WORK_PHOTOMSG + " ("
            + MsgPhotoColumns._ID +" INTEGER PRIMARY KEY,"
			+ MsgPhotoColumns.TABLE_INDEX +" INTEGER,"
            + MsgPhotoColumns.TABLE_VISITID +" TEXT,"
            + MsgPhotoColumns.TABLE_PHOTOID +" INTEGER,"
            + MsgPhotoColumns.TABLE_UPLOADID +" TEXT,"
            + MsgPhotoColumns.TABLE_TIME +" TEXT,"
            + MsgPhotoColumns.TABLE_NAME + " TEXT,"
            + MsgPhotoColumns.TABLE_EVENT_FLAG +" INTEGER,"
            + MsgPhotoColumns.TABLE_OBJID +" INTEGER,"
			+ MsgPhotoColumns.TABLE_OTHERID +" INTEGER,"
			+ MsgPhotoColumns.TABLE_OTHER_ITEM +" TEXT,"
            + MsgPhotoColumns.TABLE_STEPID +" INTEGER,"
            + MsgPhotoColumns.TABLE_PICTYPE +" INTEGER,"
            + MsgPhotoColumns.TABLE_ISFINISH +" INTEGER default 0,"
			+ MsgPhotoColumns.TABLE_ISUPLOAD +" INTEGER default 0,"
			+ MsgPhotoColumns.TABLE_ISOLDPIC +" INTEGER default 0,"
            + MsgPhotoColumns.TABLE_REMARK +" TEXT,"
            + MsgPhotoColumns.TABLE_POS +" TEXT,"
			+ MsgPhotoColumns.TABLE_VISITTYPE +" INTEGER,"
            + MsgPhotoColumns.TABLE_SUBTYPE
            + " INTEGER)";
	
	/**
	 * Creates the instance on first use and hands back the same object afterwards; the null check
	 * has no synchronization around it.
	 */
	public static PhotoMsgDB getInstance() {
		if (mInstance == null) {
			mInstance = new PhotoMsgDB();
		}
		return mInstance;
	}
	
	 /**
	 * 判断相片是否存在
	 * @param uploadId 相片ID
	 */
	public boolean isPicMsgExit(String uploadId){
		// Answers whether any row carries uploadId by testing the cursor's row count; a query that
		// throws is swallowed by the catch, leaves mCursor null and so yields false.
		Cursor mCursor = null;
		boolean mRet=false;
		
		  try {
				// distinct is true, but with all columns selected the _ID primary key keeps every
				// row distinct, so this and the other all-column queries collapse nothing.
				mCursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, MsgPhotoColumns.TABLE_UPLOADID + "=?",
						new String[]{uploadId}, null, null, null, null);
			} catch (Exception e) {

				if (null != mCursor) {
					mCursor.close();
				}
			}
		  // Both branches close the cursor, so it is released before the flag is returned whatever
		  // the outcome.
		  if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.close();
				mRet = true;
			} else {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		  
		  return mRet;
	}
	
	/**
	 * Returns the first uploadid, among rows matching picture type, step, old-photo flag, visit
	 * and custom item, that PhotoUtil.isPhotoExist accepts, or an empty string. The query only
	 * runs when both visit id and other item are non-empty; otherwise cursor stays null and the
	 * result is empty.
	 */
	public String getPhotoId(PicSumInfo picsum,int isOldPic){
		Cursor cursor = null;
		String[] selectionArgs = null;
		try {
			// A null from either getter throws inside the try and is caught, so it ends the same
			// way as an empty string: no cursor and an empty result.
			if (picsum.getVisitId().length() >0&&picsum.getOtherItem().length()>0) {
				selectionArgs = new String[]{
						Integer.toString(picsum.getPicType()),
						Integer.toString(picsum.getStepId()),
						isOldPic==1?"1":"0",
						picsum.getVisitId(),
						picsum.getOtherItem()};
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, new String[] {MsgPhotoColumns.TABLE_UPLOADID},
						MsgPhotoColumns.TABLE_PICTYPE + "=? and "
						+ MsgPhotoColumns.TABLE_STEPID + "=? and "+MsgPhotoColumns.TABLE_ISOLDPIC + "=? and " 
						+ MsgPhotoColumns.TABLE_VISITID+ "=? and " + MsgPhotoColumns.TABLE_OTHER_ITEM + "=?",
						selectionArgs, null, null, null, null);
			} 
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		// Rows are scanned in the order SQLite returns them and the first accepted one wins;
		// rejected rows are skipped but left in the table.
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					if(PhotoUtil.getInstance().isPhotoExist(uploadId)){
						cursor.close();
						// The cursor is closed here because this early return bypasses the shared
						// close below.
						return uploadId;
					}
				} while (cursor.moveToNext());

			}
		}
		if (null != cursor) {
			cursor.close();
		}
		// An empty string stands for no usable photo; a failed query and a miss both end here and
		// cannot be told apart.
		return "";

	}
	
	/**
	 * 全局查询PhotoID()
	 * @param picsum
	 * @return
	 */
	public String getPhotoId(PicSumInfo picsum) {
		// Chooses one of three where clauses by which of visit id and other item are set, adds
		// objid only when it is non-zero, and returns the first uploadid that
		// PhotoUtil.isPhotoExist accepts, or an empty string. Example: picType 2, eventFlag 5,
		// objId 0, stepId 3, visitId "v", otherItem "" gives "pictype=? and eventflag=? and
		// stepid=? and visitid=?" with args {"2","5","3","v"}.
		Cursor cursor = null;
		String[] selectionArgs = null;
		try {
			if (picsum.getVisitId().length() >0) {
				if (picsum.getOtherItem().length() == 0) {
					// objId 0 means no object filter: the argument array and the placeholder list
					// both drop the objid slot together, which keeps the values lined up with the
					// question marks.
					selectionArgs = picsum.getObjId()==0
						? new String[]{
							Integer.toString(picsum.getPicType()),
							Integer.toString(picsum.getEventFlag()),
							Integer.toString(picsum.getStepId()),
							picsum.getVisitId()}
						: new String[]{
							Integer.toString(picsum.getPicType()),
							Integer.toString(picsum.getEventFlag()),
							Integer.toString(picsum.getObjId()),
							Integer.toString(picsum.getStepId()),
							picsum.getVisitId()};
					// The same objId test appears in the clause, so its placeholder count always
					// matches the array chosen just above.
					cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and "
						+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=?"+(picsum.getObjId()==0?"":" and "+MsgPhotoColumns.TABLE_OBJID+"=?")+" and "
						+ MsgPhotoColumns.TABLE_STEPID + "=?"+" and "
						+ MsgPhotoColumns.TABLE_VISITID + "=?",
						selectionArgs, null, null, null, null);
				}else {
					// With a custom item set, the event flag is not part of the match; only type,
					// optional object, step, visit and item are compared.
					selectionArgs = picsum.getObjId()==0
						? new String[]{
							Integer.toString(picsum.getPicType()),
							Integer.toString(picsum.getStepId()),
							picsum.getVisitId(),
							picsum.getOtherItem()}
						: new String[]{
							Integer.toString(picsum.getPicType()),
							Integer.toString(picsum.getObjId()),
							Integer.toString(picsum.getStepId()),
							picsum.getVisitId(),
							picsum.getOtherItem()};
					cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
							MsgPhotoColumns.TABLE_PICTYPE + "=?"
							+(picsum.getObjId()==0?"":" and "+ MsgPhotoColumns.TABLE_OBJID + "=?")+" and "
							+ MsgPhotoColumns.TABLE_STEPID + "=?"+" and "
							+ MsgPhotoColumns.TABLE_VISITID + "=? and " + MsgPhotoColumns.TABLE_OTHER_ITEM + "=?",
							selectionArgs, null, null, null, null);
				}
			} else {
				// With no visit id the match uses picture type, event flag, optional object and
				// step, so rows from any visit can be returned.
				selectionArgs = picsum.getObjId()==0
					? new String[]{
						Integer.toString(picsum.getPicType()),
						Integer.toString(picsum.getEventFlag()),
						Integer.toString(picsum.getStepId())}
					: new String[]{
						Integer.toString(picsum.getPicType()),
						Integer.toString(picsum.getEventFlag()),
						Integer.toString(picsum.getObjId()),
						Integer.toString(picsum.getStepId())};
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and "
						+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=?"+(picsum.getObjId()==0?"":" and "+MsgPhotoColumns.TABLE_OBJID+"=?")+" and "
						+ MsgPhotoColumns.TABLE_STEPID + "=?",
						selectionArgs, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					if(PhotoUtil.getInstance().isPhotoExist(uploadId)){
						cursor.close();
						return uploadId;
					}
				} while (cursor.moveToNext());

			}
		}
		if (null != cursor) {
			cursor.close();
		}
		return "";
	}
	
	/**
	 * 增加店查询photoID
	 * @param picType
	 * @param eventFlag
	 * @param objId
	 * @return
	 */
	public ArrayList<String> getAddshopPhotoId(int picType,int eventFlag,int objId){
		// Collects every uploadid matching picture type, event flag and object id, in query order
		// and without checking files; an empty list means either no match or a query that threw.
		ArrayList<String> photoIdlists = new ArrayList<String>();
		photoIdlists.clear();

		Cursor cursor = null;
		String[] selectionArgs = null;
		try {
			// A labelled plain block that runs once; nothing breaks to the label, so it only
			// scopes the statements inside it.
			False:
			{
				selectionArgs = new String[]{Integer.toString(picType),Integer.toString(eventFlag),Integer.toString(objId)};
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and " 
						+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=? and "
						+ MsgPhotoColumns.TABLE_OBJID + "=?",
						selectionArgs, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					photoIdlists.add(uploadId);
				} while (cursor.moveToNext());

			}
		}
		if (null != cursor) {
			cursor.close();
		}

		return photoIdlists;

	}
	
	/***获得所有照片ID***/
	public ArrayList<String> getAddshopPhotoIds(){
		// Returns the uploadid of every row; because only that column is selected, the distinct
		// flag here does collapse rows that share an uploadid into one entry.
		ArrayList<String> photoIdlists = new ArrayList<String>();
		photoIdlists.clear();

		Cursor cursor = null;
		try {
			False:
			{
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, new String[]{MsgPhotoColumns.TABLE_UPLOADID},
						null, null, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					photoIdlists.add(uploadId);
				} while (cursor.moveToNext());

			}
		}
		if (null != cursor) {
			cursor.close();
		}

		return photoIdlists;

	}
	
	/**
	 * 按拍照类型、eventFlag和objId查询photoID
	 * @param picType
	 * @param eventFlag
	 * @param objId
	 * @return
	 */
	public ArrayList<String> getUnFinishPhotoId(int picType, int eventFlag, int objId){
		// Runs the same query as getAddshopPhotoId with the same arguments; isfinish is not
		// tested, so rows with any finish status are returned.
		ArrayList<String> photoIdlists = new ArrayList<String>();
		photoIdlists.clear();

		Cursor cursor = null;
		String[] selectionArgs = null;
		try {
			False:
			{
				selectionArgs = new String[]{
						Integer.toString(picType),
						Integer.toString(eventFlag),
						Integer.toString(objId)};
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and "
						+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=? and "
						+ MsgPhotoColumns.TABLE_OBJID + "=?",
						selectionArgs, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					photoIdlists.add(uploadId);
				} while (cursor.moveToNext());

			}
		}
		if (null != cursor) {
			cursor.close();
		}

		return photoIdlists;

	}
	
	/**
	 * 增加店完成图片拍摄 0:未完成  1:完成
	 * @param picType
	 * @param eventFlag
	 * @param objId
	 * @return
	 */
	public ArrayList<String> getAddshopFinishPhotoId(int picType,int eventFlag,int objId){
		// Adds isfinish = 1 to the getAddshopPhotoId match, so rows marked 0 or -1 are left out.
		ArrayList<String> finishPhotoIdlists = new ArrayList<String>();
		finishPhotoIdlists.clear();

		Cursor cursor = null;
		String[] selectionArgs = null;
		try {
			False:
			{
				selectionArgs = new String[]{Integer.toString(picType),Integer.toString(eventFlag),Integer.toString(objId),"1"};
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and " 
						+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=? and "
						+ MsgPhotoColumns.TABLE_OBJID + "=? and " 
						+MsgPhotoColumns.TABLE_ISFINISH+"=?",
						selectionArgs, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					finishPhotoIdlists.add(uploadId);
				} while (cursor.moveToNext());

			}
		}
		if (null != cursor) {
			cursor.close();
		}

		return finishPhotoIdlists;

	}
	
	/**
	 * 查询拜访拍照photoID
	 * @param picType
	 * @param stepId
	 * @param visitId
	 * @return
	 */
	public ArrayList<String> getPhotoId(int picType,int stepId, String visitId){
		// All uploadids for a picture type, visit and step, with no file check.
		ArrayList<String> photoIdlists = new ArrayList<String>();
		photoIdlists.clear();
		
		Cursor cursor = null;
		String[] selectionArgs = null;
		try {
			False:
			{
			
				 // The arguments run type, visit, step to follow the order of the where clause
				 // rather than the parameter order.
				 selectionArgs = new String[]{Integer.toString(picType),visitId,Integer.toString(stepId)};
				 cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and " 
						+ MsgPhotoColumns.TABLE_VISITID + "=? and "
						+ MsgPhotoColumns.TABLE_STEPID + "=?",
						selectionArgs, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					photoIdlists.add(uploadId);
				} while (cursor.moveToNext());
				
			}
		}
		if (null != cursor) {
			cursor.close();
		}
			
		return photoIdlists;
		
	}
	
	/**返回所有匹配的PhotoID记录**/
	public ArrayList<String> getPhotoIdByPicsum(PicSumInfo mPicSum){
		// Builds the where clause piece by piece so the placeholder text and selectionArrs grow
		// together: four fixed filters on type, object, event flag and step, then other item and
		// visit only when non-empty. Unlike getPhotoId(PicSumInfo), an objId of 0 is matched
		// literally. A null mPicSum returns an empty list.
		ArrayList<String> photoIdlists = new ArrayList<String>();
		photoIdlists.clear();

		if(mPicSum != null){
			StringBuffer sBuffer = new StringBuffer();
			String mWhereClause = null;
			ArrayList<String> selectionArrs = new ArrayList<String>();

			selectionArrs.add(String.valueOf(mPicSum.getPicType()));
			selectionArrs.add(String.valueOf(mPicSum.getObjId()));
			selectionArrs.add(String.valueOf(mPicSum.getEventFlag()));
			selectionArrs.add(String.valueOf(mPicSum.getStepId()));

			sBuffer.append(MsgPhotoColumns.TABLE_PICTYPE)
			.append("=? and ")
			.append(MsgPhotoColumns.TABLE_OBJID)
			.append("=? and ")
			.append(MsgPhotoColumns.TABLE_EVENT_FLAG)
			.append("=? and ")
			.append(MsgPhotoColumns.TABLE_STEPID)
			.append("=?");
			// Example: otherItem "A" and an empty visitId add one clause and one argument, giving
			// five values in the order type, object, event flag, step, "A".
			if (!TextUtils.isEmpty(mPicSum.getOtherItem())) {
				sBuffer.append(" and ").append(MsgPhotoColumns.TABLE_OTHER_ITEM).append(" =?");
				selectionArrs.add(mPicSum.getOtherItem());
			}
			if (!TextUtils.isEmpty(mPicSum.getVisitId())) {
				sBuffer.append(" and ").append(MsgPhotoColumns.TABLE_VISITID).append(" =?");
				selectionArrs.add(mPicSum.getVisitId());
			}
			mWhereClause = sBuffer.toString();

			// Copies the list into the String[] that query expects; its order must stay the order
			// in which the placeholders were appended.
			String[] mSelectionArgs = new String[selectionArrs.size()];
			for(int i =0;i<selectionArrs.size();i++){
				mSelectionArgs[i] = selectionArrs.get(i);
			}
			
			// This query sits outside any try, so a database exception here propagates to the
			// caller.
			Cursor cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,mWhereClause, mSelectionArgs, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {			
				// A positive getCount guarantees moveToFirst succeeds, so its result is not
				// checked.
				cursor.moveToFirst();
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					photoIdlists.add(uploadId);
				} while (cursor.moveToNext());

			}
			if(null!=cursor){
				cursor.close();
			}
		}

		return photoIdlists;

	}
	
	/**
	 * 根据visitid查uploadid
	 * @param picType
	 * @param shopId
	 * @param visitId
	 * @return
	 */
	public ArrayList<String> getPhotoIdByVisitid(int picType,int shopId, String visitId){
		// shopId is compared against the objid column; the arguments run type, visit, shopId to
		// follow the clause.
		ArrayList<String> photoIdlists = new ArrayList<String>();
		photoIdlists.clear();
		
		Cursor cursor = null;
		String[] selectionArgs = null;
		try {
			False:
			{
			
				 selectionArgs = new String[]{Integer.toString(picType),visitId,Integer.toString(shopId)};
				 cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and " 
						+ MsgPhotoColumns.TABLE_VISITID + "=? and "
						+ MsgPhotoColumns.TABLE_OBJID + "=?",
						selectionArgs, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					photoIdlists.add(uploadId);
				} while (cursor.moveToNext());
				
			}
		}
		if (null != cursor) {
			cursor.close();
		}
			
		return photoIdlists;
		
	}
	
	/**
	 * Returns the uploadid of the newest matching row, or an empty string. The ORDER BY text is
	 * appended to the selection itself, so it follows the WHERE conditions in the generated SQL
	 * while the orderBy argument stays null; rows therefore come back by _ID descending and the
	 * first one read has the largest _ID.
	 */
	public String getSignaturePhotoId(int picType,String visitId) {
		String photoId = "";
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
					MsgPhotoColumns.TABLE_PICTYPE + "=? and " 
					+ MsgPhotoColumns.TABLE_VISITID + "=? order by " + MsgPhotoColumns._ID + " desc",
					new String[]{Integer.toString(picType),visitId}, null, null, null, null);
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				// Only the first row is read; no file check is made on it.
				photoId = cursor.getString(cursor
						.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
				cursor.close();
			}
		} else {
			if (null != cursor) {
				cursor.close();
			}
		}

		return photoId;

	}
	
	/**
	 * 根据拍照类型查询图片	 
	 * @param picType
	 * @return
	 */
	public ArrayList<String> getEventInfromPhotoId(int picType){
		// Every uploadid of one picture type, whatever its visit, object or status.
		ArrayList<String> photoIdlists = new ArrayList<String>();
		photoIdlists.clear();
		
		Cursor cursor = null;
		String[] selectionArgs = null;
		try {
			False:
			{
			
				 selectionArgs = new String[]{Integer.toString(picType)};
				 cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=?", 
						selectionArgs, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					photoIdlists.add(uploadId);
				} while (cursor.moveToNext());
			}
		}
		
		if (null != cursor) {
			cursor.close();
		}
			
		return photoIdlists;
		
	}
	
	/**
	 * Returns the first row's uploadid for type, visit and custom item, or an empty string; no
	 * ordering is requested, so with several matches the row returned is whichever SQLite yields
	 * first.
	 */
	public String getSignaturePhotoId1(int picType,String visitId,String otherItem) {
		String photoId = "";
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
					MsgPhotoColumns.TABLE_PICTYPE + "=? and " 
					+ MsgPhotoColumns.TABLE_VISITID + "=? and " + MsgPhotoColumns.TABLE_OTHER_ITEM + "=?",
					new String[]{Integer.toString(picType),visitId,otherItem}, null, null, null, null);
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				photoId = cursor.getString(cursor
						.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
				cursor.close();
			}
		} else {
			if (null != cursor) {
				cursor.close();
			}
		}

		return photoId;

	}
	
	/**
	 * 查找照片数量
	 * @param picsum
	 */	
	public int getPhotoNum(PicSumInfo picsum){
		// Counts rows using the same clauses as the non-item branches of getPhotoId(PicSumInfo),
		// including dropping objid when it is 0; files are not checked.
		String photoId = "";
		Cursor cursor = null;
		int mPhotoNum = 0;
		try {
			if (picsum.getVisitId().length() >0) {
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and "
						+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=?"+(picsum.getObjId()==0?"":" and "+MsgPhotoColumns.TABLE_OBJID+"=?")+" and "
						+ MsgPhotoColumns.TABLE_STEPID + "=?"+" and "
						+ MsgPhotoColumns.TABLE_VISITID + "=?", 
						picsum.getObjId()==0?
								new String[]{Integer.toString(picsum.getPicType()),Integer.toString(picsum.getEventFlag()),Integer.toString(picsum.getStepId()),picsum.getVisitId()}
								:new String[]{Integer.toString(picsum.getPicType()),Integer.toString(picsum.getEventFlag()),Integer.toString(picsum.getObjId()),
								Integer.toString(picsum.getStepId()),picsum.getVisitId()}, null, null, null, null);
			}else {
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and "
						+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=?"+(picsum.getObjId()==0?"":" and "+MsgPhotoColumns.TABLE_OBJID+"=?")+" and "
						+ MsgPhotoColumns.TABLE_STEPID + "=?"
						, picsum.getObjId()==0?new String[]{Integer.toString(picsum.getPicType()),Integer.toString(picsum.getEventFlag()),Integer.toString(picsum.getStepId())}
						:new String[]{Integer.toString(picsum.getPicType()),Integer.toString(picsum.getEventFlag()),Integer.toString(picsum.getObjId()),
								Integer.toString(picsum.getStepId())}, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					// One increment per row, so the result equals the cursor's row count, and zero
					// on no match or a query that threw.
					mPhotoNum = mPhotoNum+1;
					photoId = Integer.toString(cursor.getInt(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID)));
				
				} while (cursor.moveToNext());
				
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		
		return mPhotoNum;
	}	
	
	/**
	 * 获得未上传相片张数
	 * @return	未上传相片张数
	 */
	public int getUnuploadPhotoNum(){
		// Counts rows with isupload 0, isfinish 1 and isoldpic 0 that PhotoUtil.isPhotoExist
		// accepts; rows marked -1 or still 0 are not counted.
		int mNum = 0;
		Cursor cursor = null;
		try {
			False:
			{
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_ISUPLOAD+"=? and "+MsgPhotoColumns.TABLE_ISFINISH+"=? and "+MsgPhotoColumns.TABLE_ISOLDPIC+"=?",
						new String[]{"0","1","0"},null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					if(PhotoUtil.getInstance().isPhotoExist(uploadId)){
						mNum++;
					}
				} while (cursor.moveToNext());
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		return mNum;
		
	}
	
	/**
	 * 获得相应photoId的相片信息(photoId)
	 * @param photoId 相片Id
	 */
	public PhotoMsgDBInfo getPhotoUploadInfo(String photoId){
		// Fills a new PhotoMsgDBInfo from the first row carrying photoId. With no row it returns
		// that object unfilled rather than null, so a miss shows only in its field values.
		// otheritem, otherid and isoldpic are not copied.
		PhotoMsgDBInfo mMsgDBInfo = new PhotoMsgDBInfo();
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, 
					MsgPhotoColumns.TABLE_UPLOADID + "=?", new String[] {photoId}, null, null, null, null);
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				mMsgDBInfo.setPicType(cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_PICTYPE)));
				mMsgDBInfo.setObjId(cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_OBJID)));
				mMsgDBInfo.setIndex(cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_INDEX)));
				mMsgDBInfo.setEventFlag(cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_EVENT_FLAG)));
				mMsgDBInfo.setTime(cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_TIME)));
				mMsgDBInfo.setPhotoName(cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_NAME)));
				// Set from the argument, which equals the column value of the matched row.
				mMsgDBInfo.setUploadId(photoId); 
				mMsgDBInfo.setRemark(cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_REMARK)));
				mMsgDBInfo.setVisitId(cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_VISITID)));
				mMsgDBInfo.setStepId(cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_STEPID)));
				mMsgDBInfo.setIsFinish(cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_ISFINISH)));
				mMsgDBInfo.setIsUpload(cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_ISUPLOAD)));
				mMsgDBInfo.setVisitType(cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_VISITTYPE)));
				mMsgDBInfo.setPos(cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_POS)));
				mMsgDBInfo.setmSubtype(cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_SUBTYPE)));
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		return mMsgDBInfo;
	}
	
	/**
	 * 查找未上传照片，追加到原队列中
	 */
	public void getUnuploadPhoto(LinkedList<String> uploadLists)
	{		
		// Appends to uploadLists each uploadid with isfinish above 0, isupload 0 and isoldpic 0
		// that the list does not already hold; an id whose PhotoUtil.getPhotoSize is not positive
		// is logged and its rows deleted instead of being queued.
		Cursor cursor = null;
		try {
			False:
			{
				// isfinish > 0 admits rows marked 1 and excludes both 0 and -1.
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, MsgPhotoColumns.TABLE_ISFINISH+">0 and "+
						MsgPhotoColumns.TABLE_ISUPLOAD+"=0 and "+MsgPhotoColumns.TABLE_ISOLDPIC+"=0",
						null, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null ) {
			if (cursor.getCount() >0 && cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					// contains keeps each id in the list once, even when the table holds it twice
					// or the caller had already queued it.
					if (!uploadLists.contains(uploadId))
					{
						// A size of 0 or below is taken as an unusable photo; the id is neither
						// queued nor kept in the table.
						if(PhotoUtil.getInstance().getPhotoSize(uploadId)>0){
							uploadLists.add(uploadId);
						}else{
							//数据无效，从数据库中予以删除
							WorklogManage.saveWorklog(7, 0, uploadId+" not exist", 2);
							DBUtils.getInstance().DeleteDataByStr(TABLE_WORK_PHOTOMSG, MsgPhotoColumns.TABLE_UPLOADID,uploadId);
						}
					}
					
				} while (cursor.moveToNext());
			}
		}
		if (null != cursor) {
			cursor.close();
		}
	}
	
	/**
	 * 获取匹配的拍照信息
	 * @param picsumInfo photoId结构体
	 * 其中环节拍照用到pictype，objId，stepId；签名和自定义拍照用到所有参数
	 * @return  相应类型的uploadIds
	 */
	public String[] getMatchPhotoIds(PicSumInfo picsumInfo){
		// With a visit id the match is type, object, step and visit, and the event flag is
		// ignored; without one it is type, event flag and object, and the step is ignored. Both
		// order by NO, so array positions follow the slot index. The array is sized from getCount
		// and filled in row order, and is empty when nothing matches.
		Cursor cursor = null;
		String[] uploadIds = new String[0];
		int i=0;
		try {
			if (picsumInfo.getVisitId().length() > 0) {
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and "
						+ MsgPhotoColumns.TABLE_OBJID + "=? and "
						+ MsgPhotoColumns.TABLE_STEPID + "=? and "
						+ MsgPhotoColumns.TABLE_VISITID + "=?", 
						new String[]{Integer.toString(picsumInfo.getPicType()),
									 Integer.toString(picsumInfo.getObjId()),
									 Integer.toString(picsumInfo.getStepId()),
									 picsumInfo.getVisitId()},
						null, null, MsgPhotoColumns.TABLE_INDEX, null);
			}else {
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, 
						MsgPhotoColumns.TABLE_PICTYPE + "=? and " 
						+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=? and "
						+ MsgPhotoColumns.TABLE_OBJID + "=?", 
						new String[]{Integer.toString(picsumInfo.getPicType()),
									 Integer.toString(picsumInfo.getEventFlag()),
									 Integer.toString(picsumInfo.getObjId())},
						null, null, MsgPhotoColumns.TABLE_INDEX, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		if(cursor != null && cursor.getCount() > 0){
			// Sized from the row count, so every element is filled; no file check removes entries.
			uploadIds =  new String[cursor.getCount()];
			if(cursor.moveToFirst()){
				do {
					uploadIds[i]= cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					i++;
				} while (cursor.moveToNext());
			}
		}
		
		if (null != cursor) {
			cursor.close();
		}
		return uploadIds;
	}
	
	/**
	 * 获取匹配的拍照信息
	 * @param picsumInfo photoId结构体
	 * 其中环节拍照用到pictype，objId，stepId；签名和自定义拍照用到所有参数
	 * @return  相应类型的uploadIds
	 */
	public String[] getMatchPhotoIds2(PicSumInfo picsumInfo){
		// Same as getMatchPhotoIds except that the visit branch also requires isoldpic 0; the
		// branch without a visit id does not filter on isoldpic.
		Cursor cursor = null;
		String[] uploadIds = new String[0];
		int i=0;
		try {
			if (picsumInfo.getVisitId().length() > 0) {
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and "
						+ MsgPhotoColumns.TABLE_OBJID + "=? and "
						+ MsgPhotoColumns.TABLE_STEPID + "=? and "
						+ MsgPhotoColumns.TABLE_VISITID + "=? and "
						+ MsgPhotoColumns.TABLE_ISOLDPIC + "=?", 
						new String[]{Integer.toString(picsumInfo.getPicType()),
									 Integer.toString(picsumInfo.getObjId()),
									 Integer.toString(picsumInfo.getStepId()),
									 picsumInfo.getVisitId(),"0"},
						null, null, MsgPhotoColumns.TABLE_INDEX, null);
			}else {
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, 
						MsgPhotoColumns.TABLE_PICTYPE + "=? and " 
						+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=? and "
						+ MsgPhotoColumns.TABLE_OBJID + "=?", 
						new String[]{Integer.toString(picsumInfo.getPicType()),
									 Integer.toString(picsumInfo.getEventFlag()),
									 Integer.toString(picsumInfo.getObjId())},
						null, null, MsgPhotoColumns.TABLE_INDEX, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		if(cursor != null && cursor.getCount() > 0){
			uploadIds =  new String[cursor.getCount()];
			if(cursor.moveToFirst()){
				do {
					uploadIds[i]= cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					i++;
				} while (cursor.moveToNext());
			}
		}
		
		if (null != cursor) {
			cursor.close();
		}
		return uploadIds;
	}
	
	/**
	 * 获取拜访下环节自定义拍照uploadId信息
	 * @param picsumInfo photoId结构体
	 * @return 相应类型的uploadIds
	 */
	public String[] getMatchVisitSelfDefinePhotoIds(PicSumInfo picsumInfo)
	{
		// Returns, ordered by NO, the uploadids for type, step, visit, custom item, optional
		// object and isoldpic 0 that PhotoUtil.isPhotoExist accepts. This query is not inside a
		// try, so a database exception reaches the caller. The objid placeholder goes before the
		// final isoldpic one, and the six-value array puts objId in that same fifth slot; for
		// example objId 0 binds five values, objId 7 binds six with "7" fifth.
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, MsgPhotoColumns.TABLE_PICTYPE + "=? and "
				+ MsgPhotoColumns.TABLE_STEPID + "=? and " + MsgPhotoColumns.TABLE_VISITID + 
				"=? and " + MsgPhotoColumns.TABLE_OTHER_ITEM + "=?"+(picsumInfo.getObjId()==0?"":" and "+MsgPhotoColumns.TABLE_OBJID+"=?")
				+" and "+MsgPhotoColumns.TABLE_ISOLDPIC+"=?", 
				picsumInfo.getObjId()==0?
						new String[]{Integer.toString(picsumInfo.getPicType()),
						Integer.toString(picsumInfo.getStepId()), picsumInfo.getVisitId(), picsumInfo.getOtherItem(),"0"}:
							new String[]{Integer.toString(picsumInfo.getPicType()),
						Integer.toString(picsumInfo.getStepId()), picsumInfo.getVisitId(), picsumInfo.getOtherItem(),
							Integer.toString(picsumInfo.getObjId()),"0"}	,
				 null, null, MsgPhotoColumns.TABLE_INDEX, null);
		String[] args;
		ArrayList<String> ary=new ArrayList<String>();
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String uploadeid = cursor.getString(cursor
								.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					// Rejected ids are dropped, so the returned array can be shorter than the row
					// count.
					if (PhotoUtil.getInstance().isPhotoExist(uploadeid))
									ary.add(uploadeid);
						
				} while (cursor.moveToNext());
			}
		}
			
		if (null != cursor) {
			cursor.close();
		}
		
		// toArray fills the array sized from the list, giving exactly one element per accepted id.
		args=new String[ary.size()];
		args=ary.toArray(args);
		return args;
	}
	
	
	/**
	 * 修改照片所属记录mPhotoEventFlag值
	 */
	public void updatePhotoEventFlag(int NewEV,int photoType,int OldEV)
	{
		// Moves rows whose pictype equals PhotoType.WORK_ACHIEVE's ordinal from event flag OldEV
		// to NewEV; photoType is not used in the where clause.
		ContentValues values = new ContentValues();
		values.put(MsgPhotoColumns.TABLE_EVENT_FLAG, NewEV);
		String whereClause="";
		String []param={};
		// The block sets the clause and then breaks straight out, so the update below always runs
		// with these values.
		afterupdate:
		{
			{/**通用照片参数及值*/
				whereClause=MsgPhotoColumns.TABLE_EVENT_FLAG+"=? and "+MsgPhotoColumns.TABLE_PICTYPE+"=?";
				// Matching on an ordinal ties stored pictype values to the declaration order of
				// PhotoType.
				param=new String []  {Integer.toString(OldEV),Integer.toString(PhotoType.WORK_ACHIEVE.ordinal())};//WORK_ACHIEVE表示工作照片
				break afterupdate;
			}
		}
		DBUtils.getInstance().updateTable(PhotoMsgDB.TABLE_WORK_PHOTOMSG,values, whereClause,param);
	
	}

	/**
	 * 根据photoId修改照片所属记录mPhotoEventFlag值
	 */
	public void updatePhotoInfoByPhotoId(int NewEV,String strPhotoIds)
	{
		// Sets eventflag to NewEV on every row whose uploadid appears in strPhotoIds; a null or
		// empty string skips the update entirely.
		if(!TextUtils.isEmpty(strPhotoIds))
		{
			ContentValues values = new ContentValues();
			values.put(MsgPhotoColumns.TABLE_EVENT_FLAG, NewEV);
			String whereClause="";
			afterupdate:
			{
				{/**通用照片参数及值*/
					String dateSet = "(";
					// Each piece returned by GpsUtils.yxStringSplit with ';' is wrapped in single
					// quotes inside an IN list; if the split gives a and b, the clause becomes
					// uploadid in ('a','b').
					String[] strings = GpsUtils.yxStringSplit(strPhotoIds, ';');
					for (int i = 0; i < strings.length; i++) {
						dateSet += "'";
						dateSet += strings[i];
						dateSet += "'";
						// A comma follows every element except the last, so the list stays valid
						// SQL for one element or many.
						if ( i < strings.length-1) {
							dateSet += ",";
						}
					}
					dateSet += ')';
					whereClause = MsgPhotoColumns.TABLE_UPLOADID + " in " + dateSet;
					break afterupdate;
				}
			}
			DBUtils.getInstance().updateTable(PhotoMsgDB.TABLE_WORK_PHOTOMSG,values, whereClause);
		}
	
	}
	
	/**
	 * 获取匹配的拍照信息
	 * @param pictype 拍照类型
	 * @param eventFlag
	 * @param objId
	 * @param other 自定义拍照项
	 * @return  相应类型的uploadIds
	 */
	public String[] getMatchPhotoIds(int pictype,int eventFlag,int objId,String other){
		// Matches type, object, event flag and custom item with no ordering; the arguments follow
		// the clause order, so objId is bound before eventFlag despite the parameter order.
		Cursor cursor = null;
		String[] uploadIds = new String[0];
		int i=0;
		try {
			cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, 
					MsgPhotoColumns.TABLE_PICTYPE + "=? and " 
					+ MsgPhotoColumns.TABLE_OBJID + "=? and "
					+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=? and " 
					+ MsgPhotoColumns.TABLE_OTHER_ITEM + "=?", 
					new String[] { Integer.toString(pictype),
							Integer.toString(objId), 
							Integer.toString(eventFlag),other },
					null, null, null, null);		
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		if(cursor != null && cursor.getCount() > 0){
			uploadIds =  new String[cursor.getCount()];
			if(cursor.moveToFirst()){
				do {
					uploadIds[i]= cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					i++;
				} while (cursor.moveToNext());
			}
		}
		
		if (null != cursor) {
			cursor.close();
		}
		return uploadIds;
	}
	
	/**
	 * 查找当前拜访中未上传照片
	 */
	public ArrayList<String> getUnuploadVisitPhoto(String visitId)
	{
		// uploadids of one visit with isupload 0, isoldpic 0 and isfinish 1; isoldpic is written
		// inline while the other values are bound, and no file check is made, unlike
		// getUnuploadPhoto.
		Cursor cursor = null;
		ArrayList<String> upid_array=new ArrayList<String>();
		
		try {
			False:
			{
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, MsgPhotoColumns.TABLE_VISITID+
						"=? and "+ MsgPhotoColumns.TABLE_ISUPLOAD+"=? and "+MsgPhotoColumns.TABLE_ISOLDPIC+"=0 and "
						+MsgPhotoColumns.TABLE_ISFINISH+"=?", 
						new String[]{visitId,Integer.toString(0),Integer.toString(1)},
						null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String  uploadId = cursor.getString(cursor
							.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
						upid_array.add(uploadId);	
					
				} while (cursor.moveToNext());
			}
		}
		
		if (null != cursor) {
			cursor.close();
		}
		return upid_array;

	}
	
	
	/**
	 * 获得相应uploadId的拍照描述信息
	 * @param uploadId 相片上传Id
	 * @return describeStr 拍照描述 若找不到相应照片则返回null
	 */
	public String getDescribeStr(String uploadId){
		// Returns the remark of the first row with uploadId, or null when there is no row or the
		// query throws; a row whose remark is null also yields null, so the cases look alike.
		Cursor cursor = null;
		String describeStr = null;
		try {
			False:
			{
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, MsgPhotoColumns.TABLE_UPLOADID +
						"=?",new String[]{uploadId}, null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				describeStr= cursor.getString(cursor
						.getColumnIndex(MsgPhotoColumns.TABLE_REMARK));
				if (null != cursor) {
					cursor.close();
				}                                                        
			}
		}else{
			if (null != cursor) {
				cursor.close();
			}
		}
		
		return describeStr;
	}
	
	/**
	 * 获得多图的所有相片信息
	 * @param maxNum 当前最大拍照数量
	 * @param mNewIdArrays 保存所有相片Id
	 * @param mStrDescribeDatas 保存所有描述信息
	 * @param mPicSum 打包照片结构体
	 */
	public int getMultiPhoto(int maxNum,String []mNewIdArrays,String []mStrDescribeDatas,PicSumInfo mPicSum){
		// Runs one query per slot index 1..maxNum and takes the first row of each. Only accepted
		// photos are written, packed from position 0, so both arrays need at least maxNum elements
		// and the return value says how many are filled. Example: maxNum 3 with accepted photos in
		// slots 1 and 3 fills positions 0 and 1 and returns 2.
		int mPhotoNum = 0;
		Cursor cursor = null;
		
		// maxNum below 1 returns 0 without touching the arrays or the database.
		if(maxNum >= 1){
			for (int i = 0; i < maxNum; i++) {				
				
				try {
					// The previous slot's cursor is closed and cleared before each new query; the
					// one left from the last slot is closed after the loop.
					if (null != cursor) {
						cursor.close();
						cursor = null;
					}
					if (mPicSum.getVisitId().length() > 0) {
						// With a custom item the event flag is left out of the match; without one
						// it is included.
						if (mPicSum.getOtherItem().length() > 0) {
							cursor = mSQLiteDatabase.query(true,
									TABLE_WORK_PHOTOMSG, null,
									MsgPhotoColumns.TABLE_PICTYPE + "=? and "
											+ MsgPhotoColumns.TABLE_OBJID
											+ "=? and " + MsgPhotoColumns.TABLE_STEPID + "=? and "
											+ MsgPhotoColumns.TABLE_VISITID + "=? and "
											+ MsgPhotoColumns.TABLE_OTHER_ITEM + "=? and "
											+ MsgPhotoColumns.TABLE_INDEX + "=?",
									new String[] { Integer.toString(mPicSum.getPicType()),
											Integer.toString(mPicSum.getObjId()),
											Integer.toString(mPicSum.getStepId()),
											mPicSum.getVisitId(),
											mPicSum.getOtherItem(),
											Integer.toString(i + 1) },
									null, null, null, null);
						}else {
							cursor = mSQLiteDatabase.query(true,
									TABLE_WORK_PHOTOMSG, null,
									MsgPhotoColumns.TABLE_PICTYPE + "=? and "
											+ MsgPhotoColumns.TABLE_OBJID
											+ "=? and " + MsgPhotoColumns.TABLE_EVENT_FLAG + "=? and " + MsgPhotoColumns.TABLE_STEPID + "=? and "
											+ MsgPhotoColumns.TABLE_VISITID + "=? and "
											+ MsgPhotoColumns.TABLE_INDEX + "=?",
									new String[] { Integer.toString(mPicSum.getPicType()),
											Integer.toString(mPicSum.getObjId()),
											Integer.toString(mPicSum.getEventFlag()),
											Integer.toString(mPicSum.getStepId()),
											mPicSum.getVisitId(),
											Integer.toString(i + 1) },
									null, null, null, null);
						}
					}else {
						// Without a visit id, the visit is not compared at all, so rows from any
						// visit can fill a slot.
						cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
								MsgPhotoColumns.TABLE_PICTYPE + "=? and "
								+ MsgPhotoColumns.TABLE_OBJID + "=? and " 
								+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=? and " 
								+ MsgPhotoColumns.TABLE_STEPID + "=? and " 
								+ MsgPhotoColumns.TABLE_INDEX + "=?",
								new String[]{Integer.toString(mPicSum.getPicType()),
											 Integer.toString(mPicSum.getObjId()),
											 Integer.toString(mPicSum.getEventFlag()),
											 Integer.toString(mPicSum.getStepId()),
											 Integer.toString(i+1)},
								 null, null, null, null);
					}
				} catch (Exception e) {
					if (null != cursor) {
						cursor.close();
					}
				}		
				if (cursor != null && cursor.getCount() > 0) {
					
					if (cursor.moveToFirst()) {	
						String nPhotoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));					
						String describe = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_REMARK));						
						// Describe and id are written at the same position, so the two arrays stay
						// paired.
						if(PhotoUtil.getInstance().isPhotoExist(nPhotoId)){
							mStrDescribeDatas[mPhotoNum] = describe;
							mNewIdArrays[mPhotoNum] = nPhotoId;
							mPhotoNum = mPhotoNum + 1;
						}						
					}
				}					
				
			}
			if (null != cursor) {
				cursor.close();
			}	
		}	
		return mPhotoNum;
	}
	
	/**
	 * Same slot-by-slot scheme as getMultiPhoto, but every branch also matches isoldpic and none
	 * matches the event flag. The branch taken with an empty visit id still binds that empty visit
	 * id, so it only matches rows stored with an empty visitid.
	 */
	public int getMultiOldPhoto(int maxNum,String []mOldIdArrays,String []mStrDescribeDatas,PicSumInfo mPicSum,int isOldPic){
		int mPhotoNum = 0;
		Cursor cursor = null;
		if(maxNum>=1){
			for (int i = 0; i < maxNum; i++) {				
				
				try {
					if (null != cursor) {
						cursor.close();
						cursor = null;
					}
					if (mPicSum.getVisitId().length() > 0) {
						if (mPicSum.getOtherItem().length() > 0) {
							cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
									MsgPhotoColumns.TABLE_PICTYPE + "=? and "
									+ MsgPhotoColumns.TABLE_OBJID + "=?  and " 
									+ MsgPhotoColumns.TABLE_STEPID + "=? and " + MsgPhotoColumns.TABLE_VISITID + "=? and "
									+ MsgPhotoColumns.TABLE_OTHER_ITEM + "=? and "
									+ MsgPhotoColumns.TABLE_ISOLDPIC + "=? and "
									+ MsgPhotoColumns.TABLE_INDEX + "=?",
									new String[] { Integer.toString(mPicSum.getPicType()),
									Integer.toString(mPicSum.getObjId()), Integer.toString(mPicSum.getStepId()), mPicSum.getVisitId(),
									mPicSum.getOtherItem(), Integer.toString(isOldPic),Integer.toString(i+1)},
									null, null, null, null);
						}else {
							cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
									MsgPhotoColumns.TABLE_PICTYPE + "=? and "
									+ MsgPhotoColumns.TABLE_OBJID + "=?  and " 
									+ MsgPhotoColumns.TABLE_STEPID + "=? and " + MsgPhotoColumns.TABLE_VISITID + "=? and "
									+ MsgPhotoColumns.TABLE_ISOLDPIC + "=? and "
									+ MsgPhotoColumns.TABLE_INDEX + "=?",
									new String[] { Integer.toString(mPicSum.getPicType()),
									Integer.toString(mPicSum.getObjId()), Integer.toString(mPicSum.getStepId()), mPicSum.getVisitId(),
									Integer.toString(isOldPic),Integer.toString(i+1)},
									null, null, null, null);
						}
					}else {
						// Example: visitId "" binds "" against visitid, which rows holding NULL
						// there do not equal.
						cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
								MsgPhotoColumns.TABLE_PICTYPE + "=? and " 
								+ MsgPhotoColumns.TABLE_OBJID + "=?  and " 
								+ MsgPhotoColumns.TABLE_STEPID + "=? and "
								+ MsgPhotoColumns.TABLE_VISITID + "=? and "
								+ MsgPhotoColumns.TABLE_ISOLDPIC + "=? and "
								+ MsgPhotoColumns.TABLE_INDEX + "=?",
								new String[]{Integer.toString(mPicSum.getPicType()),
										 Integer.toString(mPicSum.getObjId()),Integer.toString(mPicSum.getStepId()),mPicSum.getVisitId(),
										 Integer.toString(isOldPic),
										 Integer.toString(i+1)},
										 null, null, null, null);
					}
				} catch (Exception e) {
					if (null != cursor) {
						cursor.close();
					}
				}
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {	
						String nPhotoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));					
						String describe = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_REMARK));						
						if(PhotoUtil.getInstance().isPhotoExist(nPhotoId)){
							mStrDescribeDatas[mPhotoNum] = describe;
							mOldIdArrays[mPhotoNum] = nPhotoId;
							mPhotoNum = mPhotoNum + 1;
						}						
					}
				}	
				
			}
			if (null != cursor) {
				cursor.close();
			}	
		}	
		return mPhotoNum;
	}
	/**
	 * 增加店成功后，查询过该环节的图片，修改相应的eventid
	 * @param existshopId 已经存在的店
	 * @param newshopId 新增的店
	 */
	public void setPhotoWhenAddShopSuc(int existshopId,int newshopId){
		// Rewrites eventflag from existshopId to newshopId on every row holding the old value,
		// regardless of picture type or visit.
		ContentValues values = new ContentValues();		
		values.put(MsgPhotoColumns.TABLE_EVENT_FLAG, newshopId);
		// The ids are concatenated into the clause as integers, so no bound arguments are passed.
		mSQLiteDatabase.update(TABLE_WORK_PHOTOMSG, values,MsgPhotoColumns.TABLE_EVENT_FLAG+"="+Integer.toString(existshopId), null);
	}
	
	/**
	 * 修改照片拍摄环节状态 0：未拍摄  1：已拍摄
	 * @param picsum
	 * @param nStatus
	 */
	public void setPhotoStatus(PicSumInfo picsum , int nStatus ){
		// Sets isfinish to nStatus on all matching rows. Without a visit id the match is event
		// flag, type and object; with one it is type, object, step and visit, and the event flag
		// is ignored.
		ContentValues values = new ContentValues();	
		String which;
		String args[];
		
		
		if (TextUtils.isEmpty(picsum.getVisitId())) {
			which = MsgPhotoColumns.TABLE_EVENT_FLAG+" =? "+" and "
					+MsgPhotoColumns.TABLE_PICTYPE+" =? "+" and "
					+MsgPhotoColumns.TABLE_OBJID+" =? ";
			
			args = new String[]{Integer.toString(picsum.getEventFlag()),
								Integer.toString(picsum.getPicType()),
								Integer.toString(picsum.getObjId())};
		}else {
			which = MsgPhotoColumns.TABLE_PICTYPE + "=? and "
				 + MsgPhotoColumns.TABLE_OBJID + "=? and "
				 + MsgPhotoColumns.TABLE_STEPID + "=?" + " and "
				 + MsgPhotoColumns.TABLE_VISITID + "=?";
			args=new String []{Integer.toString(picsum.getPicType()),
								Integer.toString(picsum.getObjId()),
								Integer.toString(picsum.getStepId()),
								picsum.getVisitId()};
		}
		
		values.put(MsgPhotoColumns.TABLE_ISFINISH, nStatus);
		mSQLiteDatabase.update(TABLE_WORK_PHOTOMSG, values,which,args);
        
	}
	
	/**
	 * 修改照片拍摄环节状态 
	 * @param eventFlag 
	 * @param nStatus 照片状态 -1：不合格 0：未完成 1：已完成
	 * @param nType  0：工作照片 1：增加店成功 3：拜访照片上报 4:实时上报照片 5:巡检照片
	 *  其他：按visitId修改
	 */
	public void setPhotoStatus(int eventFlag,int nStatus,int nType, String visitId){
		// isfinish is always written; which rows are hit, and whether eventflag changes too,
		// depends on nType.
		ContentValues values = new ContentValues();
		String which = "";
		String[] whereArgs = null;
		values.put(MsgPhotoColumns.TABLE_ISFINISH, nStatus);
		
		if (nType == 0) {
			values.put(MsgPhotoColumns.TABLE_EVENT_FLAG, eventFlag);
			// For nType 0 the rows whose eventflag is 0 and pictype is 1 receive the new status
			// and also eventFlag, so they leave the eventflag-0 group.
			which = MsgPhotoColumns.TABLE_EVENT_FLAG+"=0"+" and "+MsgPhotoColumns.TABLE_PICTYPE+"=1";
		}else if (nType == 1) {
			which = MsgPhotoColumns.TABLE_EVENT_FLAG+"="+eventFlag+" and "+MsgPhotoColumns.TABLE_PICTYPE+"="+"1";
		}else if (nType == 3) {
			which = MsgPhotoColumns.TABLE_EVENT_FLAG+"="+eventFlag+" and "+MsgPhotoColumns.TABLE_VISITID+" = ?";
			whereArgs = new String[]{String.valueOf(visitId)};
		}else if (nType == 4) {
			which = MsgPhotoColumns.TABLE_EVENT_FLAG+"="+eventFlag+" and "+MsgPhotoColumns.TABLE_PICTYPE+"="+PhotoType.REALREPORT.ordinal();
        }else if (nType == 5) {
	        which = MsgPhotoColumns.TABLE_EVENT_FLAG+"="+eventFlag+" and "+MsgPhotoColumns.TABLE_PICTYPE+"="+PhotoType.CHECK_SUGGESTION.ordinal();
        }else {
			// Any nType not listed, for example 2, updates every row of visitId through DBUtils
			// and returns before the direct update below.
			DBUtils.getInstance().updateTable(TABLE_WORK_PHOTOMSG, values, MsgPhotoColumns.TABLE_VISITID, visitId);
			return;
		}
        
		// whereArgs stays null except for nType 3, the only clause with a placeholder.
		mSQLiteDatabase.update(TABLE_WORK_PHOTOMSG, values,which,whereArgs); 
	}
	
	/**
	 * 修改照片完成状态 0：未完成 1：已完成
	 * @param photoId 
	 * @param nStatus
	 */	
	public void setPhotoStatus(String photoId, int nStatus){
		// Updates isfinish on every row carrying photoId, including duplicates.
		ContentValues values = new ContentValues();
		values.put(MsgPhotoColumns.TABLE_ISFINISH, nStatus);
		DBUtils.getInstance().updateTable(TABLE_WORK_PHOTOMSG, values, MsgPhotoColumns.TABLE_UPLOADID, photoId);
	}
	
	/**
	 * 修改照片所属的拜访ID
	 * @param photoId 
	 * @param visitId
	 */	
	public void setPhotoVisitId(String photoId, String visitId){
		// Moves every row carrying photoId to visitId, which also changes which visit-based
		// lookups and purges see it.
		ContentValues values = new ContentValues();
		values.put(MsgPhotoColumns.TABLE_VISITID, visitId);
		DBUtils.getInstance().updateTable(TABLE_WORK_PHOTOMSG, values, MsgPhotoColumns.TABLE_UPLOADID, photoId);
	}
	 
	/**
	 * 将相片信息插入数据库
	 * @param msgDBInfo 相片信息结构体
	 */
	public void savePicMsgtoDB(PhotoMsgDBInfo msgDBInfo){
		// Inserts a new row from msgDBInfo without checking for an existing uploadid, so saving
		// the same photo twice gives two rows. isfinish is not written, so it takes its default 0
		// and the row counts as unfinished, and is a target of clearUnusefulPhotoData, until a
		// setPhotoStatus call changes it.
		ContentValues values = new ContentValues();
		values.put(MsgPhotoColumns.TABLE_EVENT_FLAG,msgDBInfo.getEventFlag());
		values.put(MsgPhotoColumns.TABLE_OBJID,msgDBInfo.getObjId());
		values.put(MsgPhotoColumns.TABLE_PICTYPE,msgDBInfo.getPicType());
		values.put(MsgPhotoColumns.TABLE_NAME,msgDBInfo.getPhotoName());		
		values.put(MsgPhotoColumns.TABLE_REMARK, msgDBInfo.getRemark());
		values.put(MsgPhotoColumns.TABLE_TIME, msgDBInfo.getTime());	
		values.put(MsgPhotoColumns.TABLE_VISITTYPE, msgDBInfo.getVisitType());	
			
		values.put(MsgPhotoColumns.TABLE_INDEX, msgDBInfo.getIndex());		
		values.put(MsgPhotoColumns.TABLE_UPLOADID, msgDBInfo.getUploadId());	
		values.put(MsgPhotoColumns.TABLE_STEPID, msgDBInfo.getStepId());		
		values.put(MsgPhotoColumns.TABLE_VISITID, msgDBInfo.getVisitId());
		values.put(MsgPhotoColumns.TABLE_POS, msgDBInfo.getPos());
		values.put(MsgPhotoColumns.TABLE_OTHER_ITEM, msgDBInfo.getOtherItem());
		values.put(MsgPhotoColumns.TABLE_ISUPLOAD, msgDBInfo.getIsUpload());
		values.put(MsgPhotoColumns.TABLE_ISOLDPIC, msgDBInfo.getIsOldPic());
		values.put(MsgPhotoColumns.TABLE_SUBTYPE, msgDBInfo.getmSubtype());
		
		DBUtils.getInstance().AddData(values, TABLE_WORK_PHOTOMSG);
	}
	
	/**
	 * 删除数据库中已有的照片信息
	 * @param photoId 照片信息表ID
	 */	
	public void deletePicMsg(String photoId){
		
		// Deletes every row with this uploadid and leaves the image alone; the delete and clear
		// methods below pair it with PhotoUtil.deletePhoto.
		DBUtils.getInstance().DeleteDataByStr(TABLE_WORK_PHOTOMSG, MsgPhotoColumns.TABLE_UPLOADID, photoId);
	}
	
	/**
	 * 删除相关联的拍照图片
	 * @param photoIds 相片ID集
	 */
	public void deletePicMsgs(String[] photoIds){
		
		// One deletePicMsg call per element; a null array throws on length.
		for (int i = 0; i < photoIds.length; i++) {
			deletePicMsg(photoIds[i]);
		}
	}
	
	/**
	 * 删除匹配拍照信息
	 * @param picsumInfo photoId结构,表示要删除数据的photoId
	 * 其中用到pictype，eventFlag，objId，stepId
	 */
	public void deleteMatchPhoto(PicSumInfo picsumInfo){
		// Reads matching ids, then for each removes the rows and the image while the cursor is
		// still open. Visit id and other item are not compared, so matching rows from any visit
		// are removed.
		Cursor cursor = null;
		try {
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and "
					+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=? and "
					+ MsgPhotoColumns.TABLE_OBJID + "=? and "
					+ MsgPhotoColumns.TABLE_STEPID + "=?", 
					new String[]{Integer.toString(picsumInfo.getPicType()),
								 Integer.toString(picsumInfo.getEventFlag()),
								 Integer.toString(picsumInfo.getObjId()),
								 Integer.toString(picsumInfo.getStepId())},
					null, null, null, null);
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				do {
					String photoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					// deletePicMsg removes every row with this uploadid, including rows outside
					// this match that share it.
					deletePicMsg(photoId);
					PhotoUtil.getInstance().deletePhoto(photoId);
				} while (cursor.moveToNext());
			}
		}
		if (null != cursor) {
			cursor.close();
		}
	}
	
	/**
	 * 删除匹配拍照信息
	 * @param picsumInfo photoId结构,表示要删除数据的photoId
	 * 其中用到pictype，eventFlag，objId，stepId，otherItem
	 */
	public void deleteMatchPhoto1(PicSumInfo picsumInfo){
		// Adds otheritem to the deleteMatchPhoto match; a null otherItem bound here makes the
		// query throw, which the catch swallows, leaving nothing deleted.
		Cursor cursor = null;
		try {
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
						MsgPhotoColumns.TABLE_PICTYPE + "=? and "
					+ MsgPhotoColumns.TABLE_EVENT_FLAG + "=? and "
					+ MsgPhotoColumns.TABLE_OBJID + "=? and "
					+ MsgPhotoColumns.TABLE_STEPID + "=? and " + MsgPhotoColumns.TABLE_OTHER_ITEM + "=?",
					new String[]{Integer.toString(picsumInfo.getPicType()),
								 Integer.toString(picsumInfo.getEventFlag()),
								 Integer.toString(picsumInfo.getObjId()),
								 Integer.toString(picsumInfo.getStepId()), picsumInfo.getOtherItem()},
					null, null, null, null);
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				do {
					String photoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					deletePicMsg(photoId);
					PhotoUtil.getInstance().deletePhoto(photoId);
				} while (cursor.moveToNext());
			}
		}
		if (null != cursor) {
			cursor.close();
		}
	}
	
	/**
	 * 删除匹配拍照信息
	 * @param picsumInfo photoId结构,表示要删除数据的mPicType
	 */
	public void deleteMatchPhotoByType(PicSumInfo picsumInfo){
		// Removes every row and image of the picture type, whatever the other columns hold.
		Cursor cursor = null;
		try {
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
					MsgPhotoColumns.TABLE_PICTYPE + "=?", 
					new String[]{Integer.toString(picsumInfo.getPicType())},
					null, null, null, null);
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				do {
					String photoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					deletePicMsg(photoId);
					PhotoUtil.getInstance().deletePhoto(photoId);
				} while (cursor.moveToNext());
			}
		}
		if (null != cursor) {
			cursor.close();
		}
	}
	
	/**
	 * 按eventFlag和拍照类型删除照片
	 * @param picsumInfo
	 */
	public void deleteTypePhotoByEvenFlag(PicSumInfo picsumInfo){
		// Removes every row and image whose event flag and picture type both match.
		Cursor cursor = null;
		try {
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
					MsgPhotoColumns.TABLE_EVENT_FLAG + " =? and " + MsgPhotoColumns.TABLE_PICTYPE+ " =? ", 
					new String[]{Integer.toString(picsumInfo.getEventFlag()),Integer.toString(picsumInfo.getPicType())},
					null, null, null, null);
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				do {
					String photoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					deletePicMsg(photoId);
					PhotoUtil.getInstance().deletePhoto(photoId);
				} while (cursor.moveToNext());
			}
		}
		if (null != cursor) {
			cursor.close();
		}
	}
	
	/**
	 * 删除当前visitId相关所有照片
	 */
	public void clearDataByVisitId(String visitId){
		// Removes every row and image tied to the visit, whatever their upload or finish status.
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
				MsgPhotoColumns.TABLE_VISITID + "=?", 
				new String[]{visitId},
				null, null, null, null);
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				do {
					String photoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					deletePicMsg(photoId);
					PhotoUtil.getInstance().deletePhoto(photoId);
				} while (cursor.moveToNext());
			}
		}
		if (null != cursor) {
			cursor.close();
		}
	}
	
	
	
	/**
	 * 清除未完成的照片相关数据(mPhotoStatus 0：未完成  1：完成 )
	 */
	public void clearUnusefulPhotoData(){
		// Gathers the ids of rows with isfinish 0 and closes the cursor before deleting, so the
		// deletes do not run while this scan is still reading the table. Rows marked 1 or -1 stay.
		ArrayList<String> delIdArray = new ArrayList<String>();

		/*获得要删除的照片id*/
		Cursor cursor = null;
		try {
			False:
			{
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, MsgPhotoColumns.TABLE_ISFINISH+
						"= ?", new String[]{"0"}, null,
						null, null, null);
			}
			
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String photoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					delIdArray.add(photoId);
				} while (cursor.moveToNext());
			}
		}
		if (null != cursor) {
			cursor.close();
		}		
		       
		// Each id gets its image deleted first, then its rows.
		for (int i = 0; i < delIdArray.size(); i++) {
			String delId = delIdArray.get(i);
			/*删除文件*/
			PhotoUtil.getInstance().deletePhoto(delId);
			/*清除相片表中的相片信息*/
			DBUtils.getInstance().DeleteDataByStr(TABLE_WORK_PHOTOMSG, MsgPhotoColumns.TABLE_UPLOADID, delId);
		}
		
	}
	
	/**
	 * 清除已上传的指定类型照片数据
	 */
	public void clearOtherUpPhoto()
	{
		// Scans the whole table; for rows with isupload exactly 1 and one of five picture types,
		// the image is deleted during the scan and the rows only after the cursor is closed.
		// Uploaded rows of other types keep both row and image.
		Cursor cursor = null;
		ArrayList<String> idarray = new ArrayList<String>();
		idarray.clear();
		try {
			
			False:
			{
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, null, null, null, null, null,null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {				
			if (cursor.moveToFirst()) {
				do {
					
					if(cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_ISUPLOAD))==1){/*已经上传后*/
						
						int pictype = cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_PICTYPE));
						// Compares against PhotoType ordinals, so these checks follow the enum's
						// declaration order.
						if(pictype==PhotoType.SIGNACTIVITY.ordinal()||pictype==PhotoType.SHOP.ordinal()
							||pictype==PhotoType.COUPON_ACTIVE.ordinal()|| pictype == PhotoType.REALREPORT.ordinal()||pictype==PhotoType.CHECK_SUGGESTION.ordinal()){
							
							String photoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
							/*删除文件*/
							PhotoUtil.getInstance().deletePhoto(photoId);
							idarray.add(photoId);
						}
										
					}					
					
				} while (cursor.moveToNext());
			
			}
			
		} 
		
		if (null != cursor) {
			cursor.close();
		}
		
		// idarray is never null here; the size check skips the loop when nothing qualified.
		if(idarray!=null&&idarray.size()>0){
			for(int i=0;i<idarray.size();i++){
				/*清除相片表中的相片信息*/
				DBUtils.getInstance().DeleteDataByStr(TABLE_WORK_PHOTOMSG, MsgPhotoColumns.TABLE_UPLOADID, idarray.get(i));
			}
			
			
		}
	}
	
	/**
	 * 清除历史照片
	 */
	public void clearOverduePhoto(){
		
		// Reads the IsSavePic setting to choose how far back the candidate set reaches, then
		// deletes candidates that are uploaded or older than the 30-day cutoff.
		String strtime = UserSettingDB.getInstance().getSetting("IsSavePic");
		String today = GpsUtils.getDate();
		int iIsSavePic = 1;
		
		// A missing or empty setting counts as 1; any other value that GpsUtils.strToInt turns
		// into something other than 1 selects the -1 day offset.
		if (TextUtils.isEmpty(strtime)) {
			iIsSavePic = 1;
		}else{
			iIsSavePic = GpsUtils.strToInt(strtime);
		}
		String overtime = GpsUtils.getNextDateString(today,-30); //超过30天的照片无条件删除
		// Candidates are rows whose visitid sorts before the chosen cutoff string, compared as
		// text by SQLite.
		String where=MsgPhotoColumns.TABLE_VISITID+" < ? ";
		String []whereValues;
		if(iIsSavePic==1) //保存照片 小于5天的拜访
		{
			whereValues=new String[]{GpsUtils.getNextDateString(today,-5)};
		}
		else
		{
			whereValues=new String[]{GpsUtils.getNextDateString(today,-1)};
		}

		
		Cursor cursor =null;
		try {

			False:
			{
				// Selecting all columns is needed because the loop reads visitid, uploadid and
				// isupload from each row.
				cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null, where, whereValues, 
						null, null, null, null);
			}
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if (cursor != null && cursor.getCount() > 0) {				
			if (cursor.moveToFirst()) {
				do {
					String time = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_VISITID));
					String uploadid = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					int upload = cursor.getInt(cursor.getColumnIndex(MsgPhotoColumns.TABLE_ISUPLOAD));
					// Example with IsSavePic 1: a row 10 days old is a candidate but goes only if
					// isupload is above 0, while a row older than the 30-day string goes even when
					// not uploaded.
					if((upload>0||overtime.compareTo(time)>0))
					{	
						/*清除相片表中的相片信息*/
						deletePicMsg(uploadid);
						PhotoUtil.getInstance().deletePhoto(uploadid);
					}
				}
					while (cursor.moveToNext());

			
			}
			
		} 
		
		if (null != cursor) {
			cursor.close();
		}
		
	}

	/**
	 * Lists every uploadid recorded for the visit, duplicates included, since this raw query has
	 * no DISTINCT. It runs outside any try, so a database exception propagates.
	 */
	public List<String> getPhotoByVisitId(String visitId){

		List<String> List = new ArrayList<String>();
		String sql="select * from " + TABLE_WORK_PHOTOMSG + " where "+ MsgPhotoColumns.TABLE_VISITID+" = ?";
		// String.valueOf turns a null visitId into the text "null", so a null argument matches
		// rows whose visitid is that literal text.
		Cursor cr=mSQLiteDatabase.rawQuery(sql,new String[]{String.valueOf(visitId)});
		if(cr!=null&&cr.moveToFirst()){
			do{
				List.add(cr.getString(cr.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID)));
			}while(cr.moveToNext());
		}
		if (null != cr) {
			cr.close();
		}
		return List;
	}
	/**
	 * 删除当前拜访中的某一个照片
	 */
	public void deleteDataByVisitId(String visitId,String uploadid){
		// Deletes only when the visit and the upload id match together, but deletePicMsg then
		// removes every row with that uploadid, including any under another visit.
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(true, TABLE_WORK_PHOTOMSG, null,
					MsgPhotoColumns.TABLE_VISITID + "=? and "+MsgPhotoColumns.TABLE_UPLOADID+"=?",
					new String[]{visitId,uploadid},
					null, null, null, null);
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				do {
					String photoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
					deletePicMsg(photoId);
					PhotoUtil.getInstance().deletePhoto(photoId);
				} while (cursor.moveToNext());
			}
		}
		if (null != cursor) {
			cursor.close();
		}
	}
	
	/**
	 * 删除拍摄时间距今超过10天的照片
	 */
	public void deleteMatchPhoto(){
		// Scans every row and deletes the row and image of those whose time column lies more than
		// 10 days from now in either direction.
		String sql = "select * from " + TABLE_WORK_PHOTOMSG;
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.rawQuery(sql,null);
		} catch (Exception e) {
			if (null != cursor) {
				cursor.close();
			}
		}
		if(cursor != null && cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				do {
					String time = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_TIME));
					// Current time is read again for each row, so a long scan compares against a
					// slowly moving now.
					String curtime = GpsUtils.getDateTime();
					long dateTimeDiffer = GpsUtils.getDateTimeDiffer(curtime,time);
					// The difference is divided by 24 and then 3600, so it is treated as seconds;
					// integer division truncates, so 950400 gives 11 days and is removed, while
					// 10.9 days gives 10 and is kept.
					long diff_days = Math.abs(dateTimeDiffer)/24/3600;
					
					// Strictly greater than 10, so a difference of exactly 864000 seconds is kept.
					if(diff_days>10){

						String photoId = cursor.getString(cursor.getColumnIndex(MsgPhotoColumns.TABLE_UPLOADID));
						deletePicMsg(photoId);
						PhotoUtil.getInstance().deletePhoto(photoId);					
					}	
					
				} while (cursor.moveToNext());
			}
		}
		if (null != cursor) {
			cursor.close();
		}
	}
	
}
