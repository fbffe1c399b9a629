/*
 * Stores the visit configuration (schemes, their steps, tabs and fields) and the per-visit work
 * records, and turns what was captured during a visit into JSON for upload. The read methods query
 * one configuration table by scheme id, step id, tab id, right code or name and copy the matching
 * row into a VisitSchemeInfo, VisitStepInfo, VisitTabInfo or VisitFieldInfo.
 * saveVisitDataFieldTable drives the write path: for each step it takes the first field row, picks
 * a private save method by the field's type, lets that method put a JSON string under the value
 * key of a fresh ContentValues, and inserts a field record only when that string is non-empty.
 * writeVisitStatus and updateVisitStatus keep one status row per visit and step by checking
 * isStepStatusExist before choosing update or insert. adjustCarsaleStore recomputes vehicle stock
 * from one visit's returns, orders, gifts and deliveries.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.CommoditySortDB;
import com.zenvotec.crm.basicinfo.CompetitionDB;
import com.zenvotec.crm.basicinfo.CouponDB;
import com.zenvotec.crm.basicinfo.DefinedShopMaterialDB;
import com.zenvotec.crm.basicinfo.FormCompetitionBrand;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.FranchiserCommodityDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.displaymanager.bean.AuditDisplayBean;
import com.zenvotec.crm.displaymanager.db.AuditDisplayDB;
import com.zenvotec.crm.gm.backcommodityquery.BackChangeCommodityDB;
import com.zenvotec.crm.gm.backcommodityquery.UpBackChangeProtocol;
import com.zenvotec.crm.memomanage.CommunicationMemoInfo;
import com.zenvotec.crm.memomanage.FranchiserCommunicateDB;
import com.zenvotec.crm.memomanage.OutAndTargetDb;
import com.zenvotec.crm.memomanage.OutAndTargetInfo;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.shopmemo.FormShopMemo;
import com.zenvotec.crm.shopmemo.ShopMemoDB;
import com.zenvotec.crm.visit.carsale.CarDeliverDB;
import com.zenvotec.crm.visit.carsale.CarDeliveryContentDB;
import com.zenvotec.crm.visit.eventtarget.EventTargetDB;
import com.zenvotec.crm.visit.eventtarget.FormEventTarget;
import com.zenvotec.crm.visit.managercheck.FleeingGoodsDb;
import com.zenvotec.crm.visit.managercheck.FleeingGoodsInfo;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton table manager for the visit tables; its own queries run on the mSQLiteDatabase handle
 * it inherits from DBTableManager, while some writes and lookups go through other DB singletons.
 * The string constants are the real SQLite table and column names, shared by the CREATE statements
 * and the read and write methods, so changing a value renames the column that existing databases
 * would be read from.
 */
public class VisitSchemeDB extends DBTableManager {
	
	/**
	 * Shared instance handed out by getInstance; it is created lazily and lives until
	 * clearInstance sets it back to null.
	 */
	static private VisitSchemeDB mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call,
     * until clearInstance drops it and the next call builds a new one.
     */
    public static VisitSchemeDB getInstance() {
        if (mInstance == null) {
            mInstance = new VisitSchemeDB();
        }
        return mInstance;
    }
    
    /**
     * Nulls only the static reference; any caller still holding the old object keeps using it, and
     * the next getInstance call creates a separate instance.
     */
    public void clearInstance(){
    	if (null != mInstance) {
    		mInstance = null;
		}
    }
    
    /**
     * Table of visit schemes; each row describes one scheme and the flags that govern how its
     * visits may be run.
     */
    public static final String TABLE_BASIC_VISITSCHEME = "table_basic_visitscheme";

    /**
     * Column names of the scheme table. The constant values are the stored column names and are
     * used as they are by the CREATE statement and by every reader in this class, so the value of
     * TABLE_CANTEMPROUTE must stay exactly as written for existing rows to be found.
     */
    public interface AckVisitSchemeColumns extends BaseColumns {
        public static final String TABLE_SCHEMEID = "schemeid";
        public static final String TABLE_NAME = "name";
        public static final String TABLE_CANREPEAT = "canrepeat";
        public static final String TABLE_ISSTEPSEQ = "isstepseq";
        public static final String TABLE_CANTEMPVISIT = "cantempvisit";
        public static final String TABLE_CANTEMPROUTE = "cangtemproute";
        public static final String TABLE_CANLEAP = "canleap";
        public static final String TABLE_CANRANDOMVISIT = "canrandomvisit";
        public static final String TABLE_SHOPSOURCE = "shopsource";
        public static final String TABLE_SHOPRANGE = "shoprange";
        public static final String TABLE_ISROUTEVISIT = "isroutevisit";
        public static final String TABLE_CHANNELID = "channelid";
        public static final String TABLE_RIGHTCODE = "rightcode";
        public static final String TABLE_JSCODE = "jscode";
    }

	/**
	 * The schemeid column is a plain INTEGER with no unique constraint, so several rows may share
	 * a scheme id; the readers below then take the first row of the cursor (or the last, in
	 * getSchemeByName). The yes/no style settings are stored as INTEGER, and channelid, rightcode
	 * and jscode as TEXT.
	 */
	public static final String CREATE_TABLE_BASIC_VISITSCHEME = "CREATE TABLE " +
	" IF NOT EXISTS " + TABLE_BASIC_VISITSCHEME + " (" +
	AckVisitSchemeColumns._ID + " INTEGER PRIMARY KEY," + 
	AckVisitSchemeColumns.TABLE_CANLEAP + " INTEGER," +
	AckVisitSchemeColumns.TABLE_CANRANDOMVISIT + " INTEGER," +
	AckVisitSchemeColumns.TABLE_CANREPEAT + " INTEGER," +
	AckVisitSchemeColumns.TABLE_CANTEMPROUTE + " INTEGER," +
	AckVisitSchemeColumns.TABLE_CANTEMPVISIT + " INTEGER," +
	AckVisitSchemeColumns.TABLE_CHANNELID + " TEXT," +
	AckVisitSchemeColumns.TABLE_ISROUTEVISIT + " INTEGER," +
	AckVisitSchemeColumns.TABLE_ISSTEPSEQ + " INTEGER," +
	AckVisitSchemeColumns.TABLE_NAME + " TEXT," +
	AckVisitSchemeColumns.TABLE_RIGHTCODE + " TEXT," +
	AckVisitSchemeColumns.TABLE_JSCODE + " TEXT," +
	AckVisitSchemeColumns.TABLE_SCHEMEID + " INTEGER," +
	AckVisitSchemeColumns.TABLE_SHOPRANGE + " INTEGER," +
	AckVisitSchemeColumns.TABLE_SHOPSOURCE + " INTEGER)";
	
	/**
	 * Finds a step name in two lookups: first the field row of this scheme whose type equals
	 * visitPointCode gives a stepid, then the step row with that scheme and stepid gives the name.
	 * For scheme 5 and type "CheckStock", a field row with stepid 3 leads to the step row (5, 3)
	 * and its name is returned. With no matching field, stepid stays 0 and the second query looks
	 * for step 0; with no matching step, the result is the empty string.
	 */
	public String getSelfVisitModuleName(int vistSchemeId, String visitPointCode){
		String name = "";
		int closeOnError = 0;
		int stepid = 0;
		Cursor cur = null;
		try {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITFIELD, null, AckVisitFieldColumns.TABLE_SCHEMEID + " =? "
					+ " and " + AckVisitFieldColumns.TABLE_TYPE + " =? ",
					new String[]{Integer.toString(vistSchemeId),visitPointCode}, 
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		// When several field rows of the scheme share this type, only the first one in cursor
		// order decides the step.
		if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            stepid = cur.getInt(cur.getColumnIndex(AckVisitFieldColumns.TABLE_STEPID));
        }
		// The cursor is closed before the variable is reused for the step query, so the field
		// cursor is not left open.
		if (cur != null) {
			cur.close();
		}
		
		try {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITSTEP, null, AckVisitStepColumns.TABLE_SCHEMEID + " =? "
					+ " and " + AckVisitStepColumns.TABLE_STEPID + " =? ",
					new String[]{Integer.toString(vistSchemeId),Integer.toString(stepid)}, 
					null, null, null, null);
		}catch (Exception e){
			if (cur !=null) {
				cur.close();
			}
		}
		// With no step row, name keeps its initial empty string, so callers never get null from
		// this method.
		if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            name = cur.getString(cur.getColumnIndex(AckVisitStepColumns.TABLE_NAME));
        }
		if (cur != null) {
			cur.close();
		}
		
		return name;
	}
	
	/**
	 * Loads one scheme by its scheme id, copying every column except _id into a new
	 * VisitSchemeInfo. Returns null when no row matches; when several rows share the id, the first
	 * row of the cursor is used.
	 */
	public VisitSchemeInfo getSelfVisitModuleData(int vistSchemeId){
		int closeOnError = 0;
		Cursor	cur = null;
		VisitSchemeInfo visitDefInfo = null;
		try {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITSCHEME, null, AckVisitSchemeColumns.TABLE_SCHEMEID + "=?",
					new String[]{Integer.toString(vistSchemeId)}, 
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		// The object is only created inside this branch, which is what makes a missing scheme come
		// back as null rather than as an empty object.
		if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            visitDefInfo = new VisitSchemeInfo();
            visitDefInfo.setSchemeId(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SCHEMEID)));
            visitDefInfo.setName(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_NAME)));
            visitDefInfo.setRightCode(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_RIGHTCODE)));
            visitDefInfo.setCanRepeat(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANREPEAT)));
            visitDefInfo.setIsStepSeq(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_ISSTEPSEQ)));
            visitDefInfo.setCanTempVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANTEMPVISIT)));
            visitDefInfo.setCanTempRoute(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANTEMPROUTE)));
            visitDefInfo.setCanLeap(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANLEAP)));
            visitDefInfo.setCanRandomVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANRANDOMVISIT)));
            visitDefInfo.setShopSource(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SHOPSOURCE)));
            visitDefInfo.setShopRange(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SHOPRANGE)));
            visitDefInfo.setIsRouteVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_ISROUTEVISIT)));
            visitDefInfo.setChannelId(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CHANNELID)));
            visitDefInfo.setJsCode(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_JSCODE)));
        }
		if (cur != null) {
			cur.close();
		}
		return visitDefInfo;
	}
	
	/**
	 * Looks up a scheme by its display name and, unlike the id and right-code lookups, reads the
	 * last matching row (moveToLast), so when names repeat the row that SQLite returns last wins.
	 * Returns null when no row has this name.
	 */
	public VisitSchemeInfo getSchemeByName(String name){
		int closeOnError = 0;
		Cursor	cur = null;
		VisitSchemeInfo visitDefInfo = null;
		try {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITSCHEME, null, AckVisitSchemeColumns.TABLE_NAME + "=?",
					new String[]{name}, 
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
            cur.moveToLast();
            visitDefInfo = new VisitSchemeInfo();
            visitDefInfo.setSchemeId(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SCHEMEID)));
            visitDefInfo.setName(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_NAME)));
            visitDefInfo.setRightCode(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_RIGHTCODE)));
            visitDefInfo.setCanRepeat(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANREPEAT)));
            visitDefInfo.setIsStepSeq(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_ISSTEPSEQ)));
            visitDefInfo.setCanTempVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANTEMPVISIT)));
            visitDefInfo.setCanTempRoute(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANTEMPROUTE)));
            visitDefInfo.setCanLeap(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANLEAP)));
            visitDefInfo.setCanRandomVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANRANDOMVISIT)));
            visitDefInfo.setShopSource(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SHOPSOURCE)));
            visitDefInfo.setShopRange(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SHOPRANGE)));
            visitDefInfo.setIsRouteVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_ISROUTEVISIT)));
            visitDefInfo.setChannelId(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CHANNELID)));
            visitDefInfo.setJsCode(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_JSCODE)));
        }
		if (cur != null) {
			cur.close();
		}
		return visitDefInfo;
	}
	
	/**
	 * Loads the first scheme whose right code equals rightCode. A null or empty code returns null
	 * at once without touching the database; an unknown code also yields null.
	 */
	public VisitSchemeInfo getSelfVisitModuleData(String rightCode){
		int closeOnError = 0;
		Cursor	cur = null;
		VisitSchemeInfo visitDefInfo = null;
		if (rightCode == null || rightCode.length() == 0) {
			return visitDefInfo;
		}
		try {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITSCHEME, null, AckVisitSchemeColumns.TABLE_RIGHTCODE + "=?",
					new String[]{rightCode}, 
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            visitDefInfo = new VisitSchemeInfo();
            visitDefInfo.setSchemeId(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SCHEMEID)));
            visitDefInfo.setName(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_NAME)));
            visitDefInfo.setRightCode(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_RIGHTCODE)));
            visitDefInfo.setCanRepeat(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANREPEAT)));
            visitDefInfo.setIsStepSeq(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_ISSTEPSEQ)));
            visitDefInfo.setCanTempVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANTEMPVISIT)));
            visitDefInfo.setCanTempRoute(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANTEMPROUTE)));
            visitDefInfo.setCanLeap(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANLEAP)));
            visitDefInfo.setCanRandomVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANRANDOMVISIT)));
            visitDefInfo.setShopSource(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SHOPSOURCE)));
            visitDefInfo.setShopRange(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SHOPRANGE)));
            visitDefInfo.setIsRouteVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_ISROUTEVISIT)));
            visitDefInfo.setChannelId(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CHANNELID)));
            visitDefInfo.setJsCode(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_JSCODE)));
        }
		if (cur != null) {
			cur.close();
		}
		return visitDefInfo;
	}

    /**
     * Picks a scheme for a shop channel. A non-empty rightCode limits the rows to that code;
     * otherwise every scheme row is scanned. Rows are tried in cursor order and the first
     * acceptable one is returned, or null when none is. Unlike the other lookups this overload has
     * no try block, so an exception from the query reaches the caller.
     */
    public VisitSchemeInfo getSelfVisitModuleData(String rightCode, int shopChannelId) {
        Cursor cur;
        VisitSchemeInfo visitDefInfo = null;
        if (rightCode != null && rightCode.length() > 0) {
            cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITSCHEME, null, AckVisitSchemeColumns.TABLE_RIGHTCODE + "=?",
                    new String[]{rightCode},
                    null, null, null, null);
        } else {
            cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITSCHEME, null, null,
                    null, null, null, null, null);
        }

        // Each pass builds a fresh VisitSchemeInfo from the current row; the do-while ends either
        // at a break that keeps the current object or when the cursor runs out.
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                visitDefInfo = new VisitSchemeInfo();
                visitDefInfo.setSchemeId(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SCHEMEID)));
                visitDefInfo.setName(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_NAME)));
                visitDefInfo.setRightCode(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_RIGHTCODE)));
                visitDefInfo.setCanRepeat(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANREPEAT)));
                visitDefInfo.setIsStepSeq(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_ISSTEPSEQ)));
                visitDefInfo.setCanTempVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANTEMPVISIT)));
                visitDefInfo.setCanTempRoute(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANTEMPROUTE)));
                visitDefInfo.setCanLeap(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANLEAP)));
                visitDefInfo.setCanRandomVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CANRANDOMVISIT)));
                visitDefInfo.setShopSource(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SHOPSOURCE)));
                visitDefInfo.setShopRange(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_SHOPRANGE)));
                visitDefInfo.setIsRouteVisit(cur.getInt(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_ISROUTEVISIT)));
                visitDefInfo.setJsCode(cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_JSCODE)));

                // The channel test is read per row after the other columns, so an accepted row
                // already carries all its settings when the loop breaks.
                String channelstr = cur.getString(cur.getColumnIndex(AckVisitSchemeColumns.TABLE_CHANNELID));
                // A caller with channel 0, or a scheme with no channel list, accepts the current
                // row right away; this is the only path that copies the channel string onto the
                // result.
                if (shopChannelId == 0 || channelstr == null || channelstr.length() == 0) {
                    visitDefInfo.setChannelId(channelstr);
                    break;
                }
                // The scheme's channel list is parsed with ';' as separator. If the parsed array
                // is {2, 7, 9}, a shop channel of 7 sets ret and breaks out with this row, while a
                // shop channel of 4 falls through to the next row.
                int[] array = GpsUtils.stringToArray(channelstr, ';');
                if (array.length> 0) {
                    boolean ret = false;
                    for (int i = 0; i < array.length; i++) {
                        if (array[i] == shopChannelId) {
                            ret = true;
                            break;
                        }
                    }
                    if (ret) {
                        break;
                    }
                }
                // Clearing the object after a failed channel test is what makes the method return
                // null when the last row also fails.
                visitDefInfo = null;
            }while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return visitDefInfo;
    }

	/**
	 * Returns every step of a scheme in the order SQLite returns them, as the query sets no
	 * ordering. The list is never null; an unknown scheme or a failed query gives an empty list.
	 */
	public ArrayList<VisitStepInfo> getStepArrayData(int visitSchemeId){
		int closeOnError = 0;
		Cursor cur = null;
		VisitStepInfo stepDefInfo = null;
		ArrayList<VisitStepInfo> stepArray = new ArrayList<VisitStepInfo>();
		try{
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITSTEP, null, AckVisitStepColumns.TABLE_SCHEMEID + "=?",
					new String[]{Integer.toString(visitSchemeId)}, 
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				// The step id used elsewhere (getId) is read from the stepid column, while pId is
				// a separate column copied into setPId.
				stepDefInfo = new VisitStepInfo();
				stepDefInfo.setPId(cur.getInt(cur.getColumnIndex(AckVisitStepColumns.TABLE_PID)));
				stepDefInfo.setSchemeId(cur.getInt(cur.getColumnIndex(AckVisitStepColumns.TABLE_SCHEMEID)));
				stepDefInfo.setName(cur.getString(cur.getColumnIndex(AckVisitStepColumns.TABLE_NAME)));
				stepDefInfo.setExecClaim(cur.getInt(cur.getColumnIndex(AckVisitStepColumns.TABLE_EXECCLAIM)));
				stepDefInfo.setId(cur.getInt(cur.getColumnIndex(AckVisitStepColumns.TABLE_STEPID)));
				stepDefInfo.setEventCode(cur.getString(cur.getColumnIndex(AckVisitStepColumns.TABLE_EVENT)));
                stepDefInfo.setLayout(cur.getString(cur.getColumnIndex(AckVisitStepColumns.TABLE_LAYOUT)));
                stepDefInfo.setIsHide(cur.getInt(cur.getColumnIndex(AckVisitStepColumns.TABLE_ISHIDE)));
                stepDefInfo.setStepAlias(cur.getString(cur.getColumnIndex(AckVisitStepColumns.TABLE_STEP_ALIAS)));
				stepArray.add(stepDefInfo);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return stepArray;
	}
	
	/**
	 * Loads one step of a scheme. The result is never null: with no matching row the caller gets a
	 * VisitStepInfo with default fields, and if several rows match, each pass overwrites the same
	 * object, so the last row's values win.
	 */
	public VisitStepInfo getStepData(int schemeId, int stepId){
		int closeOnError = 0;
		Cursor cur = null;
		VisitStepInfo stepDefInfo = new VisitStepInfo();
		try{
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITSTEP, null, AckVisitStepColumns.TABLE_SCHEMEID + " = ? and "+AckVisitStepColumns.TABLE_STEPID+" = ?",
					new String[]{Integer.toString(schemeId), Integer.toString(stepId)}, 
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				stepDefInfo.setPId(cur.getInt(cur.getColumnIndex(AckVisitStepColumns.TABLE_PID)));
				stepDefInfo.setSchemeId(cur.getInt(cur.getColumnIndex(AckVisitStepColumns.TABLE_SCHEMEID)));
				stepDefInfo.setName(cur.getString(cur.getColumnIndex(AckVisitStepColumns.TABLE_NAME)));
				stepDefInfo.setExecClaim(cur.getInt(cur.getColumnIndex(AckVisitStepColumns.TABLE_EXECCLAIM)));
				stepDefInfo.setId(cur.getInt(cur.getColumnIndex(AckVisitStepColumns.TABLE_STEPID)));
				stepDefInfo.setEventCode(cur.getString(cur.getColumnIndex(AckVisitStepColumns.TABLE_EVENT)));
                stepDefInfo.setLayout(cur.getString(cur.getColumnIndex(AckVisitStepColumns.TABLE_LAYOUT)));
                stepDefInfo.setIsHide(cur.getInt(cur.getColumnIndex(AckVisitStepColumns.TABLE_ISHIDE)));
                stepDefInfo.setStepAlias(cur.getString(cur.getColumnIndex(AckVisitStepColumns.TABLE_STEP_ALIAS)));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return stepDefInfo;
	}
	
    /**
     * Column names of the step table. stepid is the id that field, tab and status rows refer to;
     * execclaim drives the initial status in writeVisitStatus.
     */
    public interface AckVisitStepColumns extends BaseColumns {
        public static final String TABLE_SCHEMEID = "schemeid";
        public static final String TABLE_PID = "pId";
        public static final String TABLE_NAME = "name";
        public static final String TABLE_EXECCLAIM = "execclaim";
        public static final String TABLE_STEPID = "stepid";
        public static final String TABLE_EVENT = "event";
        public static final String TABLE_LAYOUT = "layout";
        public static final String TABLE_STEP_ALIAS = "stepAlias";
        public static final String TABLE_ISHIDE = "isHide";
    }
    
    /**
     * Table of steps; each row belongs to one scheme through schemeid.
     */
    public static final String TABLE_BASIC_VISITSTEP = "table_basic_visitstep";
    
    /**
     * Steps have no unique constraint on schemeid plus stepid, so getStepData may see several rows
     * for one pair.
     */
    public static final String CREATE_TABLE_BASIC_VISITSTEP = "CREATE TABLE " +
    " IF NOT EXISTS " + TABLE_BASIC_VISITSTEP + " ("
    + AckVisitStepColumns._ID + " INTEGER PRIMARY KEY," 
    + AckVisitStepColumns.TABLE_EXECCLAIM + " INTEGER,"
    + AckVisitStepColumns.TABLE_NAME + " TEXT,"
    + AckVisitStepColumns.TABLE_SCHEMEID + " INTEGER,"
    + AckVisitStepColumns.TABLE_PID + " INTEGER,"
    + AckVisitStepColumns.TABLE_EVENT + " TEXT,"
    + AckVisitStepColumns.TABLE_LAYOUT + " TEXT,"
    + AckVisitStepColumns.TABLE_STEP_ALIAS + " TEXT,"
    +AckVisitStepColumns.TABLE_ISHIDE+" INTEGER,"
    + AckVisitStepColumns.TABLE_STEPID + " INTEGER)";
    
    /**
     * Returns the tabs of one step of one scheme, in SQLite's return order; the list is empty,
     * never null, when nothing matches.
     */
    public ArrayList<VisitTabInfo> getTabArrayData(int schemeId, int stepId){
		int closeOnError = 0;
		Cursor cur = null;
		VisitTabInfo tabInfo = null;
		ArrayList<VisitTabInfo> tabarray = new ArrayList<VisitTabInfo>();
		try{
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITTAB, null, AckVisitTabColumns.TABLE_SCHEMEID + " = ? and "+AckVisitTabColumns.TABLE_STEPID+" = ?",
					new String[]{Integer.toString(schemeId), Integer.toString(stepId)}, 
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				tabInfo = new VisitTabInfo();
				tabInfo.setSchemeId(cur.getInt(cur.getColumnIndex(AckVisitTabColumns.TABLE_SCHEMEID)));
				tabInfo.setName(cur.getString(cur.getColumnIndex(AckVisitTabColumns.TABLE_NAME)));
				tabInfo.setId(cur.getInt(cur.getColumnIndex(AckVisitTabColumns.TABLE_TABID)));
				tabInfo.setStepId(cur.getInt(cur.getColumnIndex(AckVisitTabColumns.TABLE_STEPID)));
				tabarray.add(tabInfo);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return tabarray;
	}
    
    /**
     * Table of tabs that split a step; each row is keyed by schemeid, stepid and its own tabid.
     */
    public static final String TABLE_BASIC_VISITTAB = "table_basic_visittab";
    
    /**
     * Column names of the tab table; tabid becomes the tab's id in VisitTabInfo.
     */
    public interface AckVisitTabColumns extends BaseColumns {
        public static final String TABLE_SCHEMEID = "schemeid";
        public static final String TABLE_STEPID = "stepid";
        public static final String TABLE_TABID = "tabid";
        public static final String TABLE_NAME = "name";
    }
    
    public static final String CREATE_TABLE_BASIC_VISITTAB = "CREATE TABLE " +
    " IF NOT EXISTS " + TABLE_BASIC_VISITTAB + " ("
    + AckVisitTabColumns._ID + " INTEGER PRIMARY KEY," 
    + AckVisitTabColumns.TABLE_TABID + " INTEGER,"
    + AckVisitTabColumns.TABLE_NAME + " TEXT,"
    + AckVisitTabColumns.TABLE_SCHEMEID + " INTEGER,"
    + AckVisitTabColumns.TABLE_STEPID + " INTEGER)";

    /**
     * Returns field rows at a width chosen by the first zero id. schemeId 0 gives every field row
     * of every scheme; stepId 0 gives all fields of the scheme; tabId 0 gives all fields of that
     * step; otherwise all three ids must match. Because the checks stop at the first zero, (0, 3,
     * 2) still returns every row.
     */
    public ArrayList<VisitFieldInfo> getFieldArrayData(int schemeId, int stepId, int tabId){
		int closeOnError = 0;
		Cursor cur = null;
		VisitFieldInfo stepDefInfo = null;
		ArrayList<VisitFieldInfo> stepArray = new ArrayList<VisitFieldInfo>();
		try{
            String strCondition = null;
            String[] strArg = null;
            // No condition and no arguments means the query reads the whole table.
            if (schemeId == 0) {
            } else if (stepId == 0) {
                strCondition = AckVisitFieldColumns.TABLE_SCHEMEID + "=?";
                strArg = new String[]{Integer.toString(schemeId)};
            } else if (tabId == 0) {
                // For (5, 3, 0) this builds "schemeid=? and stepid=?" with arguments "5" and "3";
                // saveVisitDataFieldTable relies on this form to get a step's fields across all
                // its tabs.
                strCondition = AckVisitFieldColumns.TABLE_SCHEMEID + "=? and "+ AckVisitFieldColumns.TABLE_STEPID + "=?";
                strArg = new String[]{Integer.toString(schemeId), Integer.toString(stepId)};
            } else {
                strCondition = AckVisitFieldColumns.TABLE_SCHEMEID + "=? and "
                        +AckVisitFieldColumns.TABLE_STEPID+"=? and "+
                        AckVisitFieldColumns.TABLE_TABID + "=?";
                strArg = new String[]{Integer.toString(schemeId), Integer.toString(stepId), Integer.toString(tabId)};
            }
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_VISITFIELD, null, strCondition,
					strArg,
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		// The tab id is filtered on but not copied into VisitFieldInfo.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				stepDefInfo = new VisitFieldInfo();
				stepDefInfo.setSchemeId(cur.getInt(cur.getColumnIndex(AckVisitFieldColumns.TABLE_SCHEMEID)));
				stepDefInfo.setName(cur.getString(cur.getColumnIndex(AckVisitFieldColumns.TABLE_NAME)));
				stepDefInfo.setArgs(cur.getString(cur.getColumnIndex(AckVisitFieldColumns.TABLE_ARGS)));
				stepDefInfo.setStepId(cur.getInt(cur.getColumnIndex(AckVisitFieldColumns.TABLE_STEPID)));
				stepDefInfo.setType(cur.getString(cur.getColumnIndex(AckVisitFieldColumns.TABLE_TYPE)));
				stepDefInfo.setMarkId(cur.getString(cur.getColumnIndex(AckVisitFieldColumns.TABLE_MARKID)));
				stepDefInfo.setIdentifier(cur.getString(cur.getColumnIndex(AckVisitFieldColumns.TABLE_IDENTIFIER)));
				stepDefInfo.setRow(cur.getInt(cur.getColumnIndex(AckVisitFieldColumns.TABLE_ROW)));
				stepDefInfo.setWeight(cur.getInt(cur.getColumnIndex(AckVisitFieldColumns.TABLE_WEIGHT)));
				stepDefInfo.setIsMust(cur.getInt(cur.getColumnIndex(AckVisitFieldColumns.TABLE_ISMUST)));
				stepDefInfo.setEventCode(cur.getString(cur.getColumnIndex(AckVisitFieldColumns.TABLE_EVENT)));
				stepArray.add(stepDefInfo);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return stepArray;
	}
	
    /**
     * Table of fields; each row names a field type (such as PhotoDisplay or CheckStock), its
     * arguments and the markid under which its saved value is stored.
     */
    public static final String TABLE_BASIC_VISITFIELD = "table_basic_visitfield";
    
    /**
     * Column names of the field table. type selects the save method in saveVisitDataFieldTable,
     * args is the JSON text some save methods read, and markid is copied onto the saved record.
     */
    public interface AckVisitFieldColumns extends BaseColumns {
        public static final String TABLE_SCHEMEID = "schemeid";
        public static final String TABLE_STEPID = "stepid";
        public static final String TABLE_TABID = "tabid";
        public static final String TABLE_NAME = "name";
        public static final String TABLE_TYPE = "type";
        public static final String TABLE_ARGS = "args";
        public static final String TABLE_MARKID = "markid";
        public static final String TABLE_IDENTIFIER = "identifier";
        public static final String TABLE_ROW = "row";
        public static final String TABLE_WEIGHT = "weight";
        public static final String TABLE_ISMUST = "isMust";
        public static final String TABLE_EVENT = "event";
    }
    
    /**
     * args and event are TEXT; args holds a JSON object for the field types that read their
     * settings from it.
     */
    public static final String CREATE_TABLE_BASIC_VISITFIELD = "CREATE TABLE " +
	" IF NOT EXISTS " + TABLE_BASIC_VISITFIELD + " ("
	+ AckVisitFieldColumns._ID + " INTEGER PRIMARY KEY," 
	+ AckVisitFieldColumns.TABLE_ARGS + " TEXT,"
	+ AckVisitFieldColumns.TABLE_MARKID + " TEXT,"
	+ AckVisitFieldColumns.TABLE_IDENTIFIER + " TEXT,"
	+ AckVisitFieldColumns.TABLE_NAME + " TEXT,"
	+ AckVisitFieldColumns.TABLE_SCHEMEID + " INTEGER,"
	+ AckVisitFieldColumns.TABLE_STEPID + " INTEGER,"
	+ AckVisitFieldColumns.TABLE_TABID + " INTEGER,"
	+ AckVisitFieldColumns.TABLE_ROW + " INTEGER,"
	+ AckVisitFieldColumns.TABLE_WEIGHT + " INTEGER,"
	+ AckVisitFieldColumns.TABLE_ISMUST + " INTEGER,"
	+ AckVisitFieldColumns.TABLE_EVENT + " TEXT,"
	+ AckVisitFieldColumns.TABLE_TYPE + " TEXT)";
    
    /**
     * Per-visit progress table with one row per visit and step, written by writeVisitStatus and
     * updateVisitStatus.
     */
    public static final String TABLE_WORK_VISITSTATUS = "table_work_visitstatus";
   
    /**
     * visitid is TEXT; writeVisitStatus fills it with its visittime argument.
     */
    public static final String CREATE_TABLE_WORK_VISITSTATUS = "CREATE TABLE IF NOT EXISTS " 
    		+ TABLE_WORK_VISITSTATUS + " (" 
    		+ MsgVisitStatusColumns._ID + " INTEGER PRIMARY KEY," 
    		+ MsgVisitStatusColumns.TABLE_VISITID + " TEXT," 
    		+ MsgVisitStatusColumns.TABLE_STEP_ID + " INTEGER," 
    		+ MsgVisitStatusColumns.TABLE_ALL_EXECUTE + " INTEGER," 
    		+ MsgVisitStatusColumns.TABLE_VISIT_STATUS + " INTEGER)";

    /**
     * Column names of the status table. TABLE_STEP_ID has the same value "stepid" as
     * AckVisitStepColumns.TABLE_STEPID, which is why the update clauses below can use the step
     * interface's constant.
     */
    public interface MsgVisitStatusColumns extends BaseColumns {
    	public static final String TABLE_VISITID = "visitid";
    	public static final String TABLE_STEP_ID = "stepid";
    	public static final String TABLE_ALL_EXECUTE = "all_execute";
    	public static final String TABLE_VISIT_STATUS = "visitstatus";
    }
    
    /**
     * Table of per-visit process records, keyed by visit id and step id, holding a proc name and a
     * text value.
     */
    public static final String TABLE_WORK_VISITPROCREC = "table_work_visitprocrec";
    
    public static final String CREATE_TABLE_WORK_VISITPROCREC ="CREATE TABLE IF NOT EXISTS " 
	+ TABLE_WORK_VISITPROCREC + " (" 
	+ MsgVisitProcRecColumns._ID + " INTEGER PRIMARY KEY," 
	+ MsgVisitProcRecColumns.TABLE_VISITID + " TEXT," 
	+ MsgVisitProcRecColumns.TABLE_STEPID + " INTEGER," 
	+ MsgVisitProcRecColumns.TABLE_PROC + " TEXT," 
	+ MsgVisitProcRecColumns.TABLE_VALUE + " TEXT)";
    
    public interface MsgVisitProcRecColumns extends BaseColumns {
    	public static final String TABLE_VISITID = "visitid";
    	public static final String TABLE_STEPID = "stepid";
    	public static final String TABLE_PROC = "proc";
    	public static final String TABLE_VALUE = "value";
	}
    
    /**
     * Table of saved step data; each row holds the JSON produced by one step's save method for one
     * visit.
     */
    public static final String TABLE_WORK_VISITFIELDREC = "table_work_visitfieldrec";
    
    /**
     * Column names of the saved-data table. saveVisitDataFieldTable fills visitid, markid, type
     * and value; valuetype and oldpic take their defaults of 0 when not given.
     */
    public interface MsgVisitFieldRecColumns extends BaseColumns {
    	public static final String TABLE_VISITID = "visitid";
    	public static final String TABLE_STEPID = "stepid";
    	public static final String TABLE_MARKID = "markid";
    	public static final String TABLE_TYPE = "type";
    	public static final String TABLE_VALUETYPE = "valuetype";
    	public static final String TABLE_OLDPIC = "oldpic";
    	public static final String TABLE_VALUE = "value";
    }
    
	/**
	 * valuetype and oldpic default to 0, so inserts that omit them still get a defined number.
	 */
	public static final String CREATE_TABLE_WORK_VISITFIELDREC ="CREATE TABLE IF NOT EXISTS " 
	    + TABLE_WORK_VISITFIELDREC + " (" 
	    + MsgVisitFieldRecColumns._ID + " INTEGER PRIMARY KEY," 
	    + MsgVisitFieldRecColumns.TABLE_VISITID + " TEXT," 
	    + MsgVisitFieldRecColumns.TABLE_STEPID + " INTEGER," 
	    + MsgVisitFieldRecColumns.TABLE_MARKID + " TEXT," 
	    + MsgVisitFieldRecColumns.TABLE_TYPE + " TEXT," 
	    + MsgVisitFieldRecColumns.TABLE_VALUETYPE + " INTEGER default 0," 
	    + MsgVisitFieldRecColumns.TABLE_OLDPIC + " INTEGER default 0," 
	    + MsgVisitFieldRecColumns.TABLE_VALUE + " TEXT)";
	
	/**
	 * Collects every status row of a visit into two parallel lists, so stepIDList index i and
	 * flagList index i describe the same step. Returns null when the visit has no status rows, and
	 * callers such as writeVisitStatus use that null to tell a first write from a later one.
	 */
	public VisitRecStatusInfo getVisitRecStatusInfo(String visitid){
		VisitRecStatusInfo recStatusInfo = null;
		int closeOnError = 0;
		Cursor cur = null;
		try{
			cur = mSQLiteDatabase.query(true,TABLE_WORK_VISITSTATUS, null, MsgVisitStatusColumns.TABLE_VISITID + " = ?", 
											new String[]{visitid}, null, null, null, null);
		}catch (Exception e){
			if (closeOnError != 0) {
				cur.close();
			}
		}
	
    	if (cur != null && cur.getCount() > 0) {
    		cur.moveToFirst();
    		recStatusInfo = new VisitRecStatusInfo();
    		recStatusInfo.setVisitId(visitid);
    		ArrayList<Integer> stepIDList = new ArrayList<Integer>();
    		ArrayList<Integer> flagList = new ArrayList<Integer>();
    		do {
    			int stepID = cur.getInt(cur.getColumnIndex(MsgVisitStatusColumns.TABLE_STEP_ID));
    			int flag = cur.getInt(cur.getColumnIndex(MsgVisitStatusColumns.TABLE_VISIT_STATUS));
    			stepIDList.add(stepID);
    			flagList.add(flag);
    		} while(cur.moveToNext());
    		recStatusInfo.setFlagList(flagList);
    		recStatusInfo.setStepIDList(stepIDList);
    	}
    	if (cur != null) {
			cur.close();
		}
		return recStatusInfo;
	}
	
	/**
	 * Tells whether a status row already exists for this visit and step; the status writers call
	 * it to choose between update and insert, which keeps one row per pair.
	 */
	public boolean isStepStatusExist(String visitId, int stepId){
		int closeOnError = 0;
		Cursor cur = null;
		try{
			cur = mSQLiteDatabase.query(true,TABLE_WORK_VISITSTATUS, null, MsgVisitStatusColumns.TABLE_STEP_ID + " = ? and " 
										+ MsgVisitStatusColumns.TABLE_VISITID +" = ?", 
										new String[]{Integer.toString(stepId), visitId}, 
										null, null, null, null);
		}catch (Exception e){
			if (closeOnError != 0) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.close();
			return true;
		}
		if (cur != null) {
			cur.close();
		}
		return false;
	}
	
	/**
	 * Writes the status rows of a visit, one per step, keyed by visittime as the visit id. The
	 * step's execClaim picks the values: 0 marks the step with status 1 and all_execute 0, 1
	 * leaves all_execute alone, any other value sets all_execute 1. recStatusInfo only switches
	 * between a first write (null) and a rewrite; its contents are not read. Does nothing when the
	 * database handle is missing or closed.
	 */
	public void writeVisitStatus(ArrayList<VisitStepInfo> stepDefInfoList, 
	                             VisitRecStatusInfo recStatusInfo, String visittime){
	    if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
	        return;
	    }
	    int stepNum = stepDefInfoList.size();
	    // First write: a step with execClaim 1 or higher starts with status 0, so only steps with
	    // execClaim 0 begin marked.
	    if (recStatusInfo == null) {
	    	for (int i = 0; i < stepNum; i++) {
				ContentValues cv = new ContentValues();
				cv.put(MsgVisitStatusColumns.TABLE_VISITID, visittime);
				cv.put(MsgVisitStatusColumns.TABLE_STEP_ID, stepDefInfoList.get(i).getId());
				if (stepDefInfoList.get(i).getExecClaim() == 0) {
					cv.put(MsgVisitStatusColumns.TABLE_VISIT_STATUS, 1);
					cv.put(MsgVisitStatusColumns.TABLE_ALL_EXECUTE, 0);
				} else if (stepDefInfoList.get(i).getExecClaim() == 1) {
					cv.put(MsgVisitStatusColumns.TABLE_VISIT_STATUS, 0);
				} else {
					cv.put(MsgVisitStatusColumns.TABLE_VISIT_STATUS, 0);
					cv.put(MsgVisitStatusColumns.TABLE_ALL_EXECUTE, 1);
				}
				// Existing rows are updated in place, otherwise a row is added, so running this
				// twice does not create a second row for the same visit and step.
				if (isStepStatusExist(visittime,stepDefInfoList.get(i).getId())) {
					mSQLiteDatabase.update(TABLE_WORK_VISITSTATUS, cv ,
							AckVisitStepColumns.TABLE_STEPID + " = ? and "+ MsgVisitStatusColumns.TABLE_VISITID + " = ?",
							new String[]{Integer.toString(stepDefInfoList.get(i).getId()),visittime});
				}else{
					DBUtils.getInstance().AddData(cv, TABLE_WORK_VISITSTATUS);
				}
			}
	    } else {
	    	// Rewrite: the status column is left as recorded except for execClaim 0 steps, which
	    	// are set to 1 again. A step with execClaim 2 thus gets only all_execute 1 written and
	    	// keeps whatever status it had.
	    	for (int i = 0; i < stepNum; i++) {
				ContentValues cv = new ContentValues();
				cv.put(MsgVisitStatusColumns.TABLE_VISITID, visittime);
				cv.put(MsgVisitStatusColumns.TABLE_STEP_ID, stepDefInfoList.get(i).getId());
				if (stepDefInfoList.get(i).getExecClaim() == 0) {
					cv.put(MsgVisitStatusColumns.TABLE_VISIT_STATUS, 1);
					cv.put(MsgVisitStatusColumns.TABLE_ALL_EXECUTE, 0);
				} else if (stepDefInfoList.get(i).getExecClaim() == 1) {
					cv.put(MsgVisitStatusColumns.TABLE_ALL_EXECUTE, 0);
				} else {
					cv.put(MsgVisitStatusColumns.TABLE_ALL_EXECUTE, 1);
				}
				if (isStepStatusExist(visittime,stepDefInfoList.get(i).getId())) {
					mSQLiteDatabase.update(TABLE_WORK_VISITSTATUS, cv ,
							AckVisitStepColumns.TABLE_STEPID + " = ? and "+ MsgVisitStatusColumns.TABLE_VISITID + " = ?",
							new String[]{Integer.toString(stepDefInfoList.get(i).getId()),visittime});
				}else{
					DBUtils.getInstance().AddData(cv, TABLE_WORK_VISITSTATUS);
				}
			}
	    }
	    
	}
	
	/**
	 * Sets one step's status for a visit, updating the existing row or adding a new one. Does
	 * nothing when the database handle is missing or closed.
	 */
	public void updateVisitStatus(String visitid, int stepId, int status){
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
	        return;
	    }
		ContentValues cv = new ContentValues();
		cv.put(MsgVisitStatusColumns.TABLE_STEP_ID, stepId);
		cv.put(MsgVisitStatusColumns.TABLE_VISITID, visitid);
		cv.put(MsgVisitStatusColumns.TABLE_VISIT_STATUS, status);
		if (isStepStatusExist(visitid,stepId)) {
			mSQLiteDatabase.update(TABLE_WORK_VISITSTATUS, cv ,
					AckVisitStepColumns.TABLE_STEPID + " = ? and "+ MsgVisitStatusColumns.TABLE_VISITID + " = ?",
							new String[]{Integer.toString(stepId),visitid});
		}else{
			DBUtils.getInstance().AddData(cv, TABLE_WORK_VISITSTATUS);
		}
	}
	
	/**
	 * Serialises each step of a visit into the saved-data table. For every step it reads the
	 * step's fields across all tabs, lets the first field's type pick a save method, and stores
	 * the resulting JSON with the field's markid and type. Steps without field rows are skipped.
	 * Does nothing when the database handle is missing or closed.
	 */
	public void saveVisitDataFieldTable(String visitid, ArrayList<VisitStepInfo> stepDefInfoArray, int schemeid, int shopid){
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
	        return;
	    }
		for (int i = 0; i < stepDefInfoArray.size(); i++) {
			int stepid = stepDefInfoArray.get(i).getId();
			// A new ContentValues per step, preset to an empty value, so nothing from the previous
			// step can leak into this one and a type with no matching branch ends with an empty
			// value.
			ContentValues cv = new ContentValues();
			cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, "");
			ArrayList<VisitFieldInfo> array = getFieldArrayData(schemeid, stepid, 0);
			if (array.size() == 0) {
				continue;
			}
			// Only the first field row of the step decides its type and markid; other fields of
			// the same step do not affect what is saved.
			VisitFieldInfo info = array.get(0);
			String type = info.getType();
			String fieldArgs = info.getArgs();
			if (type.equals("PhotoDisplay")) {
				savePhotoDisplayType(visitid, cv, stepid, fieldArgs);
			} else if (type.equals("CheckStock")) {
				saveCheckStockType(visitid,cv,stepid,fieldArgs);
			} else if (type.equals("AdviceOrder") || type.equals("JingjiuAdviceOrder")) {
				saveOrderType(visitid,cv,stepid,shopid, 0);
			} else if (type.equals("BackCommodity")) {
				saveBackType(visitid,cv,stepid,fieldArgs);
			} else if (type.equals("StockOrder")) {
				saveStockOrderType(visitid,cv,stepid,fieldArgs,shopid);
			} else if (type.equals("PromoPloy")) {
				savePromotionType(visitid,cv,stepid,fieldArgs);
			} else if (type.equals("Communicate")) {
				// Communicate and Memo both read the communication table and differ only in its
				// type filter, 0 and 1.
				saveCommunicationType(visitid,cv,stepid,0);
			} else if (type.equals("Memo")) {
				saveCommunicationType(visitid,cv,stepid,1);
			} else if (type.equals("ShopEntry")) {
				saveShopEntry(visitid,cv,stepid,fieldArgs);
			} else if (type.equals("RivalDynamic")) {
				saveCompetition(visitid,cv,stepid,fieldArgs);
			} else if (type.equals("CheckMaterial")) {
				saveMaterial(visitid,cv,stepid,fieldArgs);
			} else if (type.equals("PhotoFee")) {
				savePhotoFeeType(visitid,cv,stepid,fieldArgs);
			} else if (type.equals("ManageSaler")) {
				saveSaler(visitid,cv,stepid,fieldArgs);
			} else if (type.equals("BrandManage")) {
				saveBrandManage(visitid,cv,stepid,fieldArgs,shopid);
			} else if (type.equals("DisplayCheck")) {
				saveDisplayCheck(visitid,cv,stepid,fieldArgs,shopid);
			} else if (type.equals("BarcodeScan")) {
				saveBarcode(visitid,cv,stepid,fieldArgs,shopid);
			}else if (type.equals("Car_AdvancePaid")) {
				saveAdvancePaid(visitid, cv);
			}else if (type.equals("Car_AdvanceOrder")) {
				saveOrderType(visitid,cv,stepid,shopid, 2);
			}else if (type.equals("Car_Order")) {
				saveOrderType(visitid,cv,stepid,shopid,1);
			}else if (type.equals("Car_Sale")) {
				saveCarSale(visitid,cv,stepid,shopid);
			}else if (type.equals("Car_Deliver")) {
				saveCarDelivery(visitid,cv,stepid,shopid);
			}else if (type.equals("Car_Account")) {
                saveAccount(visitid,cv,stepid,shopid);
            }else if (type.equals("Car_BackCommodity")) {
                saveCarBackCommodity(visitid,cv, stepid, shopid);
            }else if (type.equals("CouponActive")) {
                saveCouponActivity(visitid, cv, shopid);
            }else if (type.equals("ExpandList")) {
                saveExpandList(visitid, cv, stepid, fieldArgs);
            }else if (type.equals("DefinedCheckMaterial")) {
                saveDefinedCheckMaterial(visitid, cv, stepid, fieldArgs);
            } else if (type.equals("DefinedUseMaterial")){//个性化物料申请不在这里保存
            }else if (type.equals("ShopScore")) {
                saveShopGrade(visitid, cv, stepid, fieldArgs, shopid);
            }else if (type.equals("GMProfitISP")) {
                saveShopISP(visitid, cv, stepid);
            } else if (type.equals("GMFoodSafe")) {
                saveFoodSafe(visitid, cv, stepid);
            }else if (type.equals("EquitmentManage")) {
                saveDeviceMaintain(visitid, cv, stepid, shopid);
            }else if (type.equals("GMBackCommodity")) {
                saveBackInfo(visitid, cv, shopid);
            }else if (type.equals("GMChangeCommodity")) {
                saveChangeInfo(visitid, cv, shopid);
            }else if (type.equals("ShopMemo")) {
                saveShopMemo(visitid, cv);
            }else if (type.equals("FleeingGoods")) {
                saveFleeingGoods(visitid, cv);
            }else if (type.equals("FranchiserOutAndTarget")) {
                saveOutAndTarget(visitid, cv);
            } else if (type.equals("FranchiserCommunicate")) {
                saveFranchiserCommunicate(visitid, cv);
            } else if (type.equals("FranchiserCheckStock")) {
                saveCheckStockType(visitid, cv, stepid, fieldArgs);
            } else if (type.equals("ActivityTarget_JP")) {
                saveActivityTarget(visitid, cv, shopid, stepid);
            } else if (type.equals("DisplayPolicy_JP")) {
                // saveAuditData declares JSONException; it is caught here so one step's failure
                // does not stop the remaining steps, and its value stays empty unless the method
                // got as far as putting one.
                try {
                    saveAuditData(visitid, cv, shopid, stepid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
			// Only a non-empty value is stored, so types that return without putting anything
			// write no record. Most save methods put a serialized JSON array or object, so even
			// with no data they put "[]" or "{}", which has length 2 and is still stored.
			if (cv.getAsString(MsgVisitFieldRecColumns.TABLE_VALUE).length() != 0) {
				cv.put(MsgVisitFieldRecColumns.TABLE_MARKID, info.getMarkId());
				cv.put(MsgVisitFieldRecColumns.TABLE_TYPE, type);
				cv.put(MsgVisitFieldRecColumns.TABLE_VISITID, visitid);
				DBUtils.getInstance().AddData(cv, TABLE_WORK_VISITFIELDREC);
			}
		}
	}

	/**
	 * Lists every stock-check row of the visit as a JSON array with commodity id, production code
	 * and date, big and small counts, and big and small prices. Counts pass through
	 * GpsUtils.strToInt while prices are kept as the stored strings. With no rows the value is
	 * "[]".
	 */
	private void saveCheckStockType(String visitid, ContentValues cv, int stepid, String fieldArgs) {
		Cursor cur = null;
		int closeOnError = 0;
		try{
			cur = mSQLiteDatabase.query(true, "table_work_checkstore", null, "visitid = ?",
										new String[]{visitid}, 
										null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		
		JSONObject formobj = new JSONObject();
		JSONArray result = new JSONArray();
		if(cur != null && cur.getCount() > 0){
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				// A JSONException only skips the remaining keys of this row; the partly filled
				// object is still added to the array.
				try {
					formobj.put("id", cur.getInt(cur.getColumnIndex("commodityid")));
					formobj.put("no", cur.getString(cur.getColumnIndex("productcode")));
					formobj.put("date",cur.getString(cur.getColumnIndex("productdate")));
					formobj.put("bigNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("stock_bignum"))));
					formobj.put("smallNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("stock_smallnum"))));
					formobj.put("bigPrice", cur.getString(cur.getColumnIndex("stock_bigprice")));
					formobj.put("smallPrice", cur.getString(cur.getColumnIndex("stock_smallprice")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result.put(formobj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
	}
	/**
	 * Builds one entry per event target of the visit with its type id, checked and qualified
	 * flags, and the ids of matching photos joined by ';'. The photo match uses the shop id as
	 * event flag, the target type as object id, the step id, the visit id and the common-visit
	 * photo type. A JSON error stops the loop, leaving the entries built so far.
	 */
	private void saveActivityTarget(String visitid, ContentValues cv,
            int shopid, int stepid) {
	    ArrayList<FormEventTarget> list = EventTargetDB.getInstance().getEventTargetList(visitid);
	    JSONArray jsonAry = new JSONArray();
	    JSONObject obj;
        try {
            for (FormEventTarget item : list) {
                obj = new JSONObject();
                obj.put("typeId", item.getTypeId());
                obj.put("isChecked", item.getIsChecked());
                obj.put("isQualified", item.getIsQualified());
                PicSumInfo picInfo = new PicSumInfo();
                picInfo.setEventFlag(shopid);
                picInfo.setObjId(item.getTypeId());
                picInfo.setPicType(PhotoType.VISIT_COMMON.ordinal());
                picInfo.setStepId(stepid);
                picInfo.setVisitId(visitid);
                String photoId = GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds2(picInfo), ";");
                obj.put("photoId", photoId);
                jsonAry.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, jsonAry.toString());
    }

    /**
     * Builds a two-element array from all display-audit rows returned by AuditDisplayDB. Type 3
     * rows become detail entries; type 6 rows fill one terminal object, each later one overwriting
     * the same keys. The first element is a header taken from the first row of the list (type,
     * registerId, orderId) with the detail array; the second is the terminal object, which stays
     * {} when there is no type 6 row. For rows [type 3 A, type 6 B, type 3 C] the header uses A's
     * ids, detail holds A and C, and the terminal object holds B.
     */
    private void saveAuditData(String visitid, ContentValues cv, int shopid,
            int stepid) throws JSONException {
        List<AuditDisplayBean> list = AuditDisplayDB.getInstance().getAllDisplayAudit();
        // With no audit rows nothing is put, so the step's value stays empty and no record is
        // written.
        if (list == null || list.size() <= 0 ) {
            return;
        }
        JSONArray resultArray = new JSONArray();
        JSONObject netDevelopObj = null;
        JSONArray netDevelopAry = new JSONArray();
        JSONObject terminalObj = new JSONObject();
        JSONObject obj = null;
        try {
            for (AuditDisplayBean item : list) {
                if (item.getType() == 3) {
                    obj = new JSONObject();
                    obj.put("commodity", item.getCommodity());
                    obj.put("result", item.getResult());
                    obj.put("num", item.getNum());
                    obj.put("remark", item.getRemark());
                    obj.put("photoId", item.getPhotoId());
                    netDevelopAry.put(obj);
                }else if (item.getType() == 6) {
                    terminalObj.put("type", item.getType());
                    terminalObj.put("registerId", item.getRegisterId());
                    terminalObj.put("result", item.getResult());
                    terminalObj.put("remark", item.getRemark());
                    terminalObj.put("photoId", item.getPhotoId());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            netDevelopObj = new JSONObject();
            netDevelopObj.put("type", list.get(0).getType());
            netDevelopObj.put("registerId", list.get(0).getRegisterId());
            netDevelopObj.put("orderId", list.get(0).getOrderId());
            netDevelopObj.put("detail", netDevelopAry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultArray.put(netDevelopObj);
        resultArray.put(terminalObj);
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, resultArray.toString());
    }

    /**
     * Stores a single object whose advancePaid key holds the prepaid-money text saved for this
     * visit under the PREMONEY type. Any exception leaves the value empty, so no record is
     * written.
     */
    private void saveAdvancePaid(String visitid, ContentValues cv) {

		try {
			JSONObject result = new JSONObject();
			String preStoreStr = VisitOtherDB.getInstance().getOtherSingleContent(visitid, VisitOtherDB.VisitOtherType.PREMONEY.ordinal(), null);
			result.put("advancePaid", preStoreStr);
			cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Builds the settlement list of the visit's vehicle-sale orders from the delivery cursor
	 * limited to querytype 1. Each order id is used once, and only orders whose DEBTMONEYSTR entry
	 * has a non-zero status are included. Money values come from fixed positions of the stored
	 * money list: 3 total, 5 paid, 6 remitted, 7 bill discount, 8 this-time favour, 9 advance paid
	 * used; a shorter list leaves later fields as empty strings.
	 */
	private void saveAccount(String visitid, ContentValues cv, int stepid, int shopid) {
		ArrayList<Integer> idList = new ArrayList<Integer>();
		String selection = "visitid=? and querytype=?";
		String[] selectionArgs = new String[]{visitid,String.valueOf(1)};
		Cursor cur = CarDeliverDB.getInstance().getCursorOrderDeliveryTable(true, selection, selectionArgs);
		JSONArray result = new JSONArray();
		JSONObject formobj = new JSONObject();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				int type = cur.getInt(cur.getColumnIndex("querytype"));
				if (type == 0) {
					// continue in a do-while still runs the cursor.moveToNext() condition, so
					// skipped rows advance the cursor instead of repeating.
					continue;
				}
				int orderId = cur.getInt(cur.getColumnIndex("orderid"));
				if (idList.contains(orderId)) {
					continue;
				}
				// The order id is recorded before the confirmation check, so an unconfirmed order
				// is also skipped for any later cursor rows of the same order.
				idList.add(orderId);
				//是否交账，判断是否有填写交账金额，若未交账，则此单不上传
				int isconfirm = 0;
				isconfirm = VisitOtherDB.getInstance().getOtherSingleStatus(visitid, VisitOtherDB.VisitOtherType.DEBTMONEYSTR.ordinal(), String.valueOf(orderId));
				if (isconfirm == 0) {
					continue;
				}
				int isBack = cur.getInt(cur.getColumnIndex("isback"));
				String no = cur.getString(cur.getColumnIndex("orderno"));
				String billDate = cur.getString(cur.getColumnIndex("delierytime"));
				ArrayList<String> moneyStr = new ArrayList<String>();
				String TotalMoneyStr ="";
				String TotalPaidStr = "";
				String RemitStr = "";
				String BillDiscountStr = "";
				String ThisFavourStr = "";
				String AdvancePaidKillStr = "";

				moneyStr = VisitOtherDB.getInstance().getMoneyInfo(visitid, VisitOtherDB.VisitOtherType.DEBTMONEYSTR.ordinal(), String.valueOf(orderId));
				if(moneyStr.size() > 3){
					TotalMoneyStr = moneyStr.get(3).toString();
				}
				if(moneyStr.size() > 5){
					TotalPaidStr = moneyStr.get(5).toString();
				}
				if(moneyStr.size() > 6){
					RemitStr = moneyStr.get(6).toString();
				}
				if(moneyStr.size() > 7){
					BillDiscountStr = moneyStr.get(7).toString();
				}
				if(moneyStr.size() > 8){
					ThisFavourStr = moneyStr.get(8).toString();
				}
				if(moneyStr.size() > 9){
					AdvancePaidKillStr = moneyStr.get(9).toString();
				}
                // Derived amounts: with total 100, paid 30, bill discount 5 and favour 2, debt is
                // 100 - 30 - 5 = 65, TotalFactAcount is 100 - 5 = 95 and factAccount is 65 - 2 =
                // 63. The arithmetic is done on longs from GpsUtils.priceStrToLong and turned back
                // into strings with longToPriceStr.
                long debt = GpsUtils.priceStrToLong(TotalMoneyStr)
                        - GpsUtils.priceStrToLong(TotalPaidStr)
						- GpsUtils.priceStrToLong(BillDiscountStr);
                long TotalFactAcount = (GpsUtils.priceStrToLong(TotalMoneyStr)
                        - GpsUtils.priceStrToLong(BillDiscountStr));
                long factAccount = (debt - GpsUtils.priceStrToLong(ThisFavourStr));
				try {
					formobj.put("type", isBack);
					formobj.put("id", orderId);
					formobj.put("no", no);
					formobj.put("billDate", billDate);
					formobj.put("TotalAccount", TotalMoneyStr);
					formobj.put("TotalFactAccount", GpsUtils.longToPriceStr(TotalFactAcount));
					formobj.put("account", GpsUtils.longToPriceStr(debt));//未交账 = 总单额-实交账-单折让
					formobj.put("factAccount", GpsUtils.longToPriceStr(factAccount));
					formobj.put("currentPaid", RemitStr);
					formobj.put("advancePaid", AdvancePaidKillStr);
					result.put(formobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}

		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
	}



	/**
	 * Emits one JSON object per distinct order found in the visit's delivery content for this
	 * shop, in the order orders first appear. Each object holds the order number and bill date,
	 * the delivered commodities, amounts from positions 2 to 5 of the ORDERDELIVERYMONEYSTR money
	 * list, and the id of the order's sign photo; remark and deliverDate are always empty.
	 */
	private void saveCarDelivery(String visitid, ContentValues cv, int stepid, int shopid) {//返回车销交送货的数据,查询所有送货单的信息
		Cursor cur = null;
		int closeOnError = 0;
		try{
			cur = mSQLiteDatabase.query(true, "table_work_cardelivery_content", null, "shopid = ? and visitid = ?",
					new String[]{String.valueOf(shopid),visitid},
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError != 0) {
				cur.close();
			}
		}

		ArrayList<Integer> orderIdList = new ArrayList<Integer>();
		JSONArray result = new JSONArray();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				int orderId = cur.getInt(cur.getColumnIndex("orderid"));
				int listsize = orderIdList.size();
				int i = 0;
				// Linear search of the orders already emitted; leaving the loop with i equal to
				// listsize means this order has not been seen.
				for (i = 0; i < listsize; i++) {
					if (orderId == orderIdList.get(i)) {
						break;
					}
				}
				if (i >= listsize) {
					//在每一个销售单的送货数据添加保存一份这个销售单的信息
					orderIdList.add(orderId);
					// getOrderNo is called twice, once for element 0 (order number) and once for
					// element 1 (bill date).
					String orderNo = CarDeliverDB.getInstance().getOrderNo(shopid,orderId)[0];
					String billDate = CarDeliverDB.getInstance().getOrderNo(shopid,orderId)[1];
					ArrayList<String> moneyStr = new ArrayList<String>();
					String TotalAccountStr ="";
					String TotalFactAccountStr = "";
					String ThisPaidStr = "";
					String AdvancePaidKillStr = "";
					moneyStr = VisitOtherDB.getInstance().getMoneyInfo(visitid, VisitOtherDB.VisitOtherType.ORDERDELIVERYMONEYSTR.ordinal(), String.valueOf(orderId));
					if(moneyStr.size() > 2){
						TotalAccountStr = moneyStr.get(2).toString();
					}
					if(moneyStr.size() > 3){
						TotalFactAccountStr = moneyStr.get(3).toString();
					}
					if(moneyStr.size() > 4){
						ThisPaidStr = moneyStr.get(4).toString();
					}
					if(moneyStr.size() > 5){
						AdvancePaidKillStr = moneyStr.get(5).toString();
					}

					JSONObject deliveryObj = new JSONObject();
					try {
						deliveryObj.put("billDate", billDate);
						// A negative order id is sent as 0; the raw id is still used for the
						// commodity and photo lookups below.
						deliveryObj.put("orderId", orderId < 0 ? 0 : orderId);
						deliveryObj.put("orderNo", orderNo);
						JSONArray commodityArray = new JSONArray();
						commodityArray = getDeliverCommodityArray(orderId);
						deliveryObj.put("commodity", commodityArray);
						deliveryObj.put("account", TotalAccountStr);
						deliveryObj.put("factAccount", TotalFactAccountStr);
						deliveryObj.put("currentPaid", ThisPaidStr);
						deliveryObj.put("advancePaid", AdvancePaidKillStr);
						// The sign photo is matched on shop, visit, step, sign-order photo type,
						// the ORDERDELIVERYMONEYSTR ordinal as object id and the order id as text
						// in otherItem.
						PicSumInfo picInfo = new PicSumInfo();
						picInfo.setEventFlag(shopid);
						picInfo.setObjId(VisitOtherDB.VisitOtherType.ORDERDELIVERYMONEYSTR.ordinal());
						picInfo.setOtherItem(String.valueOf(orderId));
						picInfo.setPicType(PhotoType.SIGN_ORDER.ordinal());
						picInfo.setStepId(stepid);
						picInfo.setVisitId(visitid);
						String photoId = PhotoMsgDB.getInstance().getPhotoId(picInfo);
						deliveryObj.put("photoId", photoId);
						deliveryObj.put("remark", "");
						deliveryObj.put("deliverDate", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						result.put(deliveryObj);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}

		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
	}

	/**
	 * Lists the commodities delivered for one order, reading the delivery content rows of the
	 * visit id held in PrefsSys. One row can give up to two entries, one per unit with a positive
	 * delivered count. A row with box count "2" and bottle count "0" yields a single entry with
	 * unitFlag 1 and deliverNum "2"; a row with both counts zero yields nothing.
	 */
	private JSONArray getDeliverCommodityArray(int orderId) {
		JSONArray result = new JSONArray();
		String selection = "orderid=? and visitid=?";
		String[] selectionArgs = new String[]{Integer.toString(orderId),PrefsSys.getVisitId()};

		Cursor cur = CarDeliveryContentDB.getInstance().getCursorOrderDeliveryContentTable(true, selection, selectionArgs);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				try {
					String bigDeiliverNum = cur.getString(cur.getColumnIndex("boxdeliverynum"));
					String smallDeliverNum = cur.getString(cur.getColumnIndex("botdeliverynum"));
					int type = cur.getInt(cur.getColumnIndex("type"));
					int commoditId = cur.getInt(cur.getColumnIndex("commdityid"));
					String batch = cur.getString(cur.getColumnIndex("batch"));
					// The production date is only read when the row has a batch; without a batch,
					// date stays empty.
					String date = "";
					if (batch != null && batch.length() > 0) {
						date = cur.getString(cur.getColumnIndex("productdate"));
					}

					// Box-unit entry, taken from the box-prefixed columns; it is added before the
					// bottle-unit entry of the same row, so a row with both units lists the box
					// first.
					if (bigDeiliverNum != null && bigDeiliverNum.length() > 0 && GpsUtils.strToInt(bigDeiliverNum) > 0) {
						//先保存大单位商品
						int detailId = cur.getInt(cur.getColumnIndex("boxdetailid"));
						String OrderNum = cur.getString(cur.getColumnIndex("boxordernum"));
						String price = cur.getString(cur.getColumnIndex("boxprice"));
						String unit = cur.getString(cur.getColumnIndex("boxunit"));
						JSONObject formobj = new JSONObject();
						formobj.put("detailId", detailId);
						formobj.put("id", commoditId);
						formobj.put("no", batch == null ? "" : batch);
						formobj.put("date", date == null ? "" : date);
						formobj.put("orderNum", OrderNum == null ? "0" : OrderNum);
						formobj.put("deliverNum", bigDeiliverNum == null ? "0" : bigDeiliverNum);
						formobj.put("price", price == null ? "" : price);
						formobj.put("unit", unit);
						formobj.put("unitFlag", 1);// 1表示大单位，0表示小单位
						formobj.put("type", type);
						try {
							result.put(formobj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (smallDeliverNum != null && smallDeliverNum.length() > 0 && GpsUtils.strToInt(smallDeliverNum) > 0) {
						int detailId = cur.getInt(cur.getColumnIndex("botdetailid"));
						String OrderNum = cur.getString(cur.getColumnIndex("botordernum"));
						String price = cur.getString(cur.getColumnIndex("botprice"));
						String unit = cur.getString(cur.getColumnIndex("botunit"));
						JSONObject formobj = new JSONObject();
						formobj.put("detailId", detailId);
						formobj.put("id", commoditId);
						formobj.put("no", batch == null ? "" : batch);
						formobj.put("date", date == null ? "" : date);
						formobj.put("orderNum", OrderNum == null ? "0" : OrderNum);
						formobj.put("deliverNum", smallDeliverNum == null ? "0" : smallDeliverNum);
						formobj.put("price", price == null ? "" : price);
						formobj.put("unit", unit);
						formobj.put("unitFlag", 0);// 1表示大单位，0表示小单位
						formobj.put("type", type);
						try {
							result.put(formobj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return result;
	}


	/**
	 * Builds an order document with order, gift and otherGift arrays, a remark and photo ids.
	 * visitType 0 is a general order, 1 a vehicle order and 2 an advance order; only 2 changes the
	 * type filter on the order and gift tables, so 0 and 1 both read type-0 rows. Beside the JSON,
	 * this method also rewrites the shop's list of active commodities in ShopDB and ShopTempDB, so
	 * calling it changes shop data.
	 */
	private void saveOrderType(String visitid, ContentValues cv, int stepid, int shopid, int visitType) {
		JSONObject result = new JSONObject();

		JSONArray orderArray = new JSONArray();
		JSONArray giftArray = new JSONArray();
		JSONArray otherGiftArray = new JSONArray();

		int closeOnError = 0;
		Cursor cur = null;

		int type = 0;
		// type is the table filter: 2 for advance orders, 0 for both other visit types.
		if (visitType == 2) {
			type = 2;
		}
		try{
			cur = mSQLiteDatabase.query(true, "table_work_adviceorder", null,
					"visitid = ? and type = ?",
							new String[]{visitid, String.valueOf(type)},
							null, null, null, null);
		}catch (Exception e){
			if (closeOnError != 0) {
				cur.close();
			}
		}

		JSONObject formobj = new JSONObject();

		// Rows with commoditytype 2 become gifts with promotionId 0; every other row is an order
		// line with coverType, managerCheck and deleteFlag 0, plus the franchiser found for this
		// shop and commodity.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();

			ArrayList<Integer> commoditys = new ArrayList<Integer>();

			do {
				formobj = new JSONObject();

				int id = cur.getInt(cur.getColumnIndex("commodityid"));
				String bigNum = cur.getString(cur.getColumnIndex("bignum"));
				String smallNum = cur.getString(cur.getColumnIndex("smallnum"));
				String bigPrice = cur.getString(cur.getColumnIndex("bigprice"));
				String smallPrice = cur.getString(cur.getColumnIndex("smallprice"));

				// 判断是否赠品
				if (cur.getInt(cur.getColumnIndex("commoditytype")) == 2) {
					try {
						formobj.put("promotionId", 0);
						formobj.put("id", id);
						formobj.put("bigNum", GpsUtils.strToInt(bigNum));
						formobj.put("smallNum", GpsUtils.strToInt(smallNum));
						formobj.put("bigPrice", bigPrice);
						formobj.put("smallPrice", smallPrice);

						// 加入货源商Id
						formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, id));

						giftArray.put(formobj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					try {
						formobj.put("id", id);
						formobj.put("bigNum", GpsUtils.strToInt(bigNum));
						formobj.put("smallNum", GpsUtils.strToInt(smallNum));
						formobj.put("bigPrice", bigPrice);
						formobj.put("smallPrice", smallPrice);

						// 加入货源商Id
						formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, id));

						int coverType = cur.getInt(cur.getColumnIndex("covertype"));
						int saleCount = GpsUtils.strToInt(bigNum) + GpsUtils.strToInt(smallNum);

						// A commodity counts as active when it has a positive cover type or a
						// positive big plus small count; only active ids go into commoditys, which
						// later becomes the shop's commodity list.
						if (coverType > 0 || saleCount > 0) {
							commoditys.add(id);
						}

						formobj.put("coverType", coverType);
						formobj.put("managerCheck", cur.getString(cur.getColumnIndex("manager_check")));

						// 有动销填写记录
						formobj.put("deleteFlag", 0);

						orderArray.put(formobj);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} while (cur.moveToNext());

			// 获取店铺信息
			ArrayList<Integer> unSelectCommoditys = new ArrayList<Integer>();
			// The shop's main sale commodities are a JSON array string. Every listed id that is
			// not active is appended as a deletion line with zero counts and prices, coverType 1,
			// managerCheck "0&0&0&0" and deleteFlag 1. For a list [11, 12, 13] where only 11 was
			// ordered, 12 and 13 are appended as deletions.
			FormShop shopDetail = ShopDB.getInstance().getShopDetailInfo(shopid);
			if (shopDetail != null) {
				// 获得主销品项
				String saleCommodityStr = shopDetail.getSaleCommodity();
				try {
					// If the sale-commodity text is not a JSON array, the exception is caught
					// below and no deletion lines are added, but the shop lists are still updated.
					JSONArray ary = new JSONArray(saleCommodityStr);
					if (ary.length() > 0) {
						for (int idx = 0; idx < ary.length(); ++idx) {
							int id = ary.optInt(idx);
							boolean isHad = false;
							// 如果没有记录
							for (int j = 0; j < commoditys.size(); j++) {
								if (id == commoditys.get(j)) {
									isHad = true;
									break;
								} else
									isHad = false;
							}
							if (!isHad) {
								unSelectCommoditys.add(id);
							}
						}
						if (unSelectCommoditys.size() > 0) {
							for (int idx = 0; idx < unSelectCommoditys.size(); ++idx) {
								JSONObject jsObject = new JSONObject();
								jsObject.put("id", unSelectCommoditys.get(idx));
								jsObject.put("bigNum", 0);
								jsObject.put("smallNum", 0);
								jsObject.put("bigPrice", 0);
								jsObject.put("smallPrice", 0);
								// 加入货源商Id
								jsObject.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, unSelectCommoditys.get(idx)));
								// 商品全部删除
								jsObject.put("coverType", 1);
								jsObject.put("managerCheck", "0&0&0&0");
								jsObject.put("deleteFlag", 1);
								orderArray.put(jsObject);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 重新设置商店主动品项
			ShopDB.getInstance().updateShopCommodity(shopid, commoditys);
			// The shop table and the temporary shop table both receive the active list, so after
			// this save the shop's commodities are exactly those with cover or quantity in this
			// visit.
			ShopTempDB.getInstance().updateTempShopCommodity(shopid, commoditys);

			// 如果没有动销填写，则默认为所有商品未选，记录删除标识
		} else {
			// 获取店铺信息
			ArrayList<Integer> commoditys = new ArrayList<Integer>();

			// With no order rows at all, commoditys stays empty, so every main sale commodity of
			// the shop is appended as a deletion line and, when the shop exists, both shop lists
			// are cleared; for a missing shop nothing is appended or updated.
			FormShop shop = ShopDB.getInstance().getShopDetailInfo(shopid);
			if (shop == null || shop.getSaleCommodity() == null || shop.getSaleCommodity().split(",").length <= 0) {
				commoditys = new ArrayList<Integer>();
			} else {
				ArrayList<Integer> unSelectCommoditys = new ArrayList<Integer>();
				FormShop shopDetail = ShopDB.getInstance().getShopDetailInfo(shopid);
				// 获得主销品项
				String saleCommodityStr = shopDetail.getSaleCommodity();
				try {
					JSONArray ary = new JSONArray(saleCommodityStr);
					if (ary.length() > 0) {
						for (int idx = 0; idx < ary.length(); ++idx) {
							int id = ary.optInt(idx);
							boolean isHad = false;
							// 如果没有记录
							for (int j = 0; j < commoditys.size(); j++) {
								if (id == commoditys.get(j)) {
									isHad = true;
									break;
								} else
									isHad = false;
							}
							if (!isHad) {
								unSelectCommoditys.add(id);
							}
						}
						if (unSelectCommoditys.size() > 0) {
							for (int idx = 0; idx < unSelectCommoditys.size(); ++idx) {
								JSONObject jsObject = new JSONObject();
								jsObject.put("id", unSelectCommoditys.get(idx));
								jsObject.put("bigNum", 0);
								jsObject.put("smallNum", 0);
								jsObject.put("bigPrice", 0);
								jsObject.put("smallPrice", 0);
								// 加入货源商Id
								jsObject.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, unSelectCommoditys.get(idx)));
								// 商品全部删除
								jsObject.put("coverType", 1);
								jsObject.put("managerCheck", "0&0&0&0");
								jsObject.put("deleteFlag", 1);
								orderArray.put(jsObject);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 重新设置商店所经营的所有商品
				ShopDB.getInstance().updateShopCommodity(shopid, new ArrayList<Integer>());
				ShopTempDB.getInstance().updateTempShopCommodity(shopid, new ArrayList<Integer>());
			}
		}
		if (cur != null) {
			cur.close();
		}

		// Gift rows of the same visit and type; rows with gifttype 3 are skipped here because the
		// next query reads them into otherGift.
		try{
			cur = mSQLiteDatabase.query(true, "table_work_giftsorder", null,
					"visitid = ? and type = ?",
							new String[]{visitid, String.valueOf(type)},
							null, null, null, null);
		} catch (Exception e) {
			if (cur!=null) {
				cur.close();
			}
		}

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					int giftType = cur.getInt(cur.getColumnIndex("gifttype"));
					if (giftType != 3) {
						// The promotion id is read from the column named pronotionid, which is
						// that column's name in the gift table.
						int id = cur.getInt(cur.getColumnIndex("pronotionid"));
						formobj.put("promotionId", id);
						formobj.put("id", cur.getInt(cur.getColumnIndex("commodityid")));
						formobj.put("bigNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("bignum"))));
						formobj.put("smallNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("smallNum"))));
						// 加入货源商Id
						formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, cur.getInt(cur.getColumnIndex("commodityid"))));
						giftArray.put(formobj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		}
		if (cur!=null) {
			cur.close();
		}
		// Gift rows of type 3 are described by name and quantity rather than commodity id, and
		// their franchiser is looked up by that name.
		try {
			cur = mSQLiteDatabase.query(true, "table_work_giftsorder", null,
					"visitid = ? and gifttype =? and type = ?",
							new String[]{visitid,Integer.toString(3), String.valueOf(type)},
							null, null, null, null);
		} catch (Exception e) {
			if (cur!=null) {
				cur.close();
			}
		}

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					int id = cur.getInt(cur.getColumnIndex("pronotionid"));
					formobj.put("promotionId", id);
					formobj.put("name", cur.getString(cur.getColumnIndex("commdityname")));
					formobj.put("num", cur.getString(cur.getColumnIndex("commditynum")));
					// 加入货源商Id
					formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, cur.getString(cur.getColumnIndex("commdityname"))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				otherGiftArray.put(formobj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		// The remark is stored per visit and step under the ORDERREMARK type.
		String orderRemark = VisitOtherDB.getInstance().getVisitOtherContent(
				visitid, VisitOtherDB.VisitOtherType.ORDERREMARK.ordinal(), stepid);
		try {
			result.put("order", orderArray);
			result.put("gift", giftArray);
			result.put("otherGift", otherGiftArray);
            // The first photoId is the upload id of the first sign-order photo of the visit id in
            // PrefsSys, or an empty string; for visitType 1 and 2 it is overwritten below, because
            // a second put with the same key replaces the value.
            result.put("photoId", getSignPhotoId(PhotoType.SIGN_ORDER.ordinal(), PrefsSys.getVisitId()));
			//remark
			result.put("remark", orderRemark);
			// Vehicle order: a two-element money list gives account and currentPaid, a one-element
			// list gives account only, and anything else leaves both empty.
			if (visitType == 1) {
				ArrayList<String> moneyList = VisitOtherDB.getInstance().getMoneyInfo(
						visitid, VisitOtherDB.VisitOtherType.ORDERMONEYSTR.ordinal(),null);
				if (moneyList.size() == 2) {
					result.put("account", moneyList.get(0));
					result.put("currentPaid", moneyList.get(1));
				} else if (moneyList.size() == 1) {
					result.put("account", moneyList.get(0));
					result.put("currentPaid", "");
				} else {
					result.put("account", "");
					result.put("currentPaid", "");
				}
				String deliverDate = VisitOtherDB.getInstance().getVisitOtherContent(
						visitid, VisitOtherDB.VisitOtherType.DELIVERDATE.ordinal(), stepid);
				result.put("deliverDate", deliverDate);
				PicSumInfo picInfo = new PicSumInfo();
				picInfo.setEventFlag(shopid);
				picInfo.setObjId(VisitOtherDB.VisitOtherType.ORDERMONEYSTR.ordinal());
				picInfo.setOtherItem("");
				picInfo.setPicType(PhotoType.SIGN_ORDER.ordinal());
				picInfo.setStepId(stepid);
				picInfo.setVisitId(visitid);
				String photoId = PhotoMsgDB.getInstance().getPhotoId(picInfo);
				result.put("photoId", photoId);
			} else if (visitType == 2) {//预售订货
				// Advance order: account is taken from index 1 and only when the list has exactly
				// two elements; any other size gives an empty account.
				ArrayList<String> moneyList = VisitOtherDB.getInstance().getMoneyInfo(
						visitid, VisitOtherDB.VisitOtherType.ADVANCEORDERSTR.ordinal(),null);
				if (moneyList.size() == 2) {
					result.put("account", moneyList.get(1));
				} else if (moneyList.size() == 1) {
					result.put("account", "");
				} else {
					result.put("account", "");
				}
				result.put("deliverDate", "");
				PicSumInfo picInfo = new PicSumInfo();
				picInfo.setEventFlag(shopid);
				picInfo.setObjId(VisitOtherDB.VisitOtherType.ADVANCEORDERSTR.ordinal());
				picInfo.setOtherItem("");
				picInfo.setPicType(PhotoType.SIGN_ORDER.ordinal());
				picInfo.setStepId(stepid);
				picInfo.setVisitId(visitid);
				String photoId = PhotoMsgDB.getInstance().getPhotoId(picInfo);
				result.put("photoId", photoId);
			} else if (visitType == 0) {//一般订货
				// General order: the delivery mode and name are read with an empty visit id, so
				// they come from the entries stored under that empty key rather than per visit,
				// and the mode is turned into an int by GpsUtils.strToInt.
				result.put("DeliverMode",GpsUtils.strToInt(VisitOtherDB.getInstance().getOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null)));

				String deliverName = VisitOtherDB.getInstance().getOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), null);
				result.put("DeliverName",deliverName);
				result.put("commodityFlag", PrefsSys.getCommodityIsNormal());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
	}

	/**
	 * Builds the vehicle-sale document from order and gift rows of type 1. Production code and
	 * date are only filled for commodities whose detail has hasTerm 1, otherwise they stay empty.
	 * Unlike saveOrderType it does not touch the shop's commodity lists.
	 */
	private void saveCarSale(String visitid, ContentValues cv, int stepid, int shopid) {
		JSONObject result = new JSONObject();

		JSONArray orderArray = new JSONArray();
		JSONArray giftArray = new JSONArray();
		JSONArray otherGiftArray = new JSONArray();

		int closeOnError = 0;
		Cursor cur = null;
		try{
			cur = mSQLiteDatabase.query(true, "table_work_adviceorder", null,
					"visitid = ? and type = ?",
							new String[]{visitid, "1"},
							null, null, null, null);
		}catch (Exception e){
			if (closeOnError != 0) {
				cur.close();
			}
		}

		JSONObject formobj = new JSONObject();

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();

			do {
				formobj = new JSONObject();

				int id = cur.getInt(cur.getColumnIndex("commodityid"));
				String code = "";
				String date = "";
				// Every order row triggers a commodity detail lookup to decide whether batch
				// columns are read.
				int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(id).getHasTerm();
				if (hasTerm == 1) {
					code = cur.getString(cur.getColumnIndex("productcode"));
					date = cur.getString(cur.getColumnIndex("productdate"));
				}
				String bigNum = cur.getString(cur.getColumnIndex("bignum"));
				String smallNum = cur.getString(cur.getColumnIndex("smallnum"));
				String bigPrice = cur.getString(cur.getColumnIndex("bigprice"));
				String smallPrice = cur.getString(cur.getColumnIndex("smallprice"));

				// 判断是否赠品
				if (cur.getInt(cur.getColumnIndex("commoditytype")) == 2) {
					try {
						formobj.put("promotionId", 0);
						formobj.put("id", id);
						formobj.put("no", code);
						formobj.put("date", date);
						formobj.put("bigNum", GpsUtils.strToInt(bigNum));
						formobj.put("smallNum", GpsUtils.strToInt(smallNum));
						// 加入货源商Id
						formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, id));

						giftArray.put(formobj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					try {
						formobj.put("id", id);
						formobj.put("no", code);
						formobj.put("date", date);
						formobj.put("bigNum", GpsUtils.strToInt(bigNum));
						formobj.put("smallNum", GpsUtils.strToInt(smallNum));
						formobj.put("bigPrice", bigPrice);
						formobj.put("smallPrice", smallPrice);

						// 加入货源商Id
						formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, id));

						orderArray.put(formobj);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} while (cur.moveToNext());

		} 
		if (cur != null) {
			cur.close();
		}

		try{
			cur = mSQLiteDatabase.query(true, "table_work_giftsorder", null,
					"visitid = ? and type = ?",
							new String[]{visitid, "1"},
							null, null, null, null);
		} catch (Exception e) {
			if (cur!=null) {
				cur.close();
			}
		}

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					int giftType = cur.getInt(cur.getColumnIndex("gifttype"));
					if (giftType != 3) {
						int id = cur.getInt(cur.getColumnIndex("pronotionid"));
						formobj.put("promotionId", id);
						formobj.put("id", cur.getInt(cur.getColumnIndex("commodityid")));
						formobj.put("no", cur.getString(cur.getColumnIndex("batch")));
						formobj.put("date", cur.getString(cur.getColumnIndex("date")));
						formobj.put("bigNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("bignum"))));
						formobj.put("smallNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("smallNum"))));
						// 加入货源商Id
						formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, cur.getInt(cur.getColumnIndex("commodityid"))));
						giftArray.put(formobj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		} 
		if (cur!=null) {
			cur.close();
		}
		try {
			cur = mSQLiteDatabase.query(true, "table_work_giftsorder", null,
					"visitid = ? and gifttype =? and type = ?",
							new String[]{visitid,Integer.toString(3), "1"},
							null, null, null, null);
		} catch (Exception e) {
			if (cur!=null) {
				cur.close();
			}
		}

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					int id = cur.getInt(cur.getColumnIndex("pronotionid"));
					formobj.put("promotionId", id);
					formobj.put("name", cur.getString(cur.getColumnIndex("commdityname")));
					formobj.put("num", cur.getString(cur.getColumnIndex("commditynum")));
					// 加入货源商Id
					formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, cur.getString(cur.getColumnIndex("commdityname"))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				otherGiftArray.put(formobj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		String orderRemark = VisitOtherDB.getInstance().getVisitOtherContent(
				visitid, VisitOtherDB.VisitOtherType.ORDERREMARK.ordinal(), stepid);
		try {
			result.put("order", orderArray);
			result.put("gift", giftArray);
			result.put("otherGift", otherGiftArray);
            result.put("photoId", getSignPhotoId(PhotoType.SIGN_ORDER.ordinal(), PrefsSys.getVisitId()));
			//remark
			result.put("remark", orderRemark);

			// Money positions of SALEMONEYSTR: 0 account, 1 factAccount, 2 currentPaid, 3
			// advancePaid. A shorter list fills the missing trailing keys with empty strings, so a
			// two-element list sets account and factAccount and leaves the other two empty.
			ArrayList<String> moneyList = VisitOtherDB.getInstance().getMoneyInfo(
					visitid, VisitOtherDB.VisitOtherType.SALEMONEYSTR.ordinal(),null);
			if (moneyList.size() == 4) {
				result.put("account", moneyList.get(0));
				result.put("factAccount", moneyList.get(1));
				result.put("currentPaid", moneyList.get(2));
				result.put("advancePaid", moneyList.get(3));
			} else if (moneyList.size() == 3) {
				result.put("account", moneyList.get(0));
				result.put("factAccount", moneyList.get(1));
				result.put("currentPaid", moneyList.get(2));
				result.put("advancePaid", "");
			} else if (moneyList.size() == 2) {
				result.put("account", moneyList.get(0));
				result.put("factAccount", moneyList.get(1));
				result.put("currentPaid", "");
				result.put("advancePaid", "");
			} else if (moneyList.size() == 1) {
				result.put("account", moneyList.get(0));
				result.put("factAccount","");
				result.put("currentPaid", "");
				result.put("advancePaid", "");
			} else {
				result.put("account", "");
				result.put("factAccount","");
				result.put("currentPaid", "");
				result.put("advancePaid", "");
			}
			String deliverDate = VisitOtherDB.getInstance().getVisitOtherContent(
					visitid, VisitOtherDB.VisitOtherType.DELIVERDATE.ordinal(), stepid);
			result.put("deliverDate", deliverDate);
			PicSumInfo picInfo = new PicSumInfo();
			picInfo.setEventFlag(shopid);
			picInfo.setObjId(VisitOtherDB.VisitOtherType.SALEMONEYSTR.ordinal());
			picInfo.setOtherItem("");
			picInfo.setPicType(PhotoType.SIGN_ORDER.ordinal());
			picInfo.setStepId(stepid);
			picInfo.setVisitId(visitid);
			String photoId = PhotoMsgDB.getInstance().getPhotoId(picInfo);
			result.put("photoId", photoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
	}

	/**
	 * Builds the vehicle return document: one detail entry per return row of the visit, including
	 * the isstore flag as isAdjust and the franchiser for the caller's shop, the return sign
	 * photo, and amounts from RETURNMONEYSTR laid out the same way as in saveCarSale.
	 */
	private void saveCarBackCommodity(String visitid, ContentValues cv, int stepid, int shopid) {
	    JSONObject result = new JSONObject();

        int closeOnError = 0;
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, "table_work_backcommodity", null,
                            "visitid = ?",
                            new String[] { visitid }, null, null, null, null);
        } catch (Exception e) {
            if (closeOnError != 0) {
                cur.close();
            }
        }
        JSONObject formobj = new JSONObject();
        JSONArray array = new JSONArray();
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                formobj = new JSONObject();
                try {
                    formobj.put("no", cur.getString(cur
                            .getColumnIndex("productcode")));
                    formobj.put("date", cur.getString(cur
                            .getColumnIndex("productdate")));
                    int id = cur.getInt(cur
                            .getColumnIndex("commodityid"));
                    formobj.put("id", id);
                    formobj.put("bigNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("bignum"))));
                    formobj.put("smallNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("smallnum"))));
                    formobj.put("bigPrice", cur.getString(cur.getColumnIndex("bigprice")));
                    formobj.put("smallPrice", cur.getString(cur.getColumnIndex("smallprice")));
                    formobj.put("reason", cur.getString(cur.getColumnIndex("backreason")));
                    formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, id));
                    formobj.put("isAdjust", cur.getInt(cur.getColumnIndex("isstore")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // As in the other builders, a row is added even if a JSON error cut its object
                // short.
                array.put(formobj);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        try {
            result.put("detail", array);
            String photoId = getSignPhotoId(PhotoType.SIGN_BACKCOMMODITY.ordinal(), PrefsSys.getVisitId());
            result.put("photoId", photoId);
            ArrayList<String> moneyList = VisitOtherDB.getInstance().getMoneyInfo(
                    visitid, VisitOtherDB.VisitOtherType.RETURNMONEYSTR.ordinal(),null);
            if (moneyList.size() == 4) {
                result.put("account", moneyList.get(0));
                result.put("factAccount", moneyList.get(1));
                result.put("currentPaid", moneyList.get(2));
                result.put("advancePaid", moneyList.get(3));
            } else if (moneyList.size() == 3) {
                result.put("account", moneyList.get(0));
                result.put("factAccount", moneyList.get(1));
                result.put("currentPaid", moneyList.get(2));
                result.put("advancePaid", "");
            } else if (moneyList.size() == 2) {
                result.put("account", moneyList.get(0));
                result.put("factAccount", moneyList.get(1));
                result.put("currentPaid", "");
                result.put("advancePaid", "");
            } else if (moneyList.size() == 1) {
                result.put("account", moneyList.get(0));
                result.put("factAccount","");
                result.put("currentPaid", "");
                result.put("advancePaid", "");
            } else {
                result.put("account", "");
                result.put("factAccount","");
                result.put("currentPaid", "");
                result.put("advancePaid", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
    }

    /**
     * Returns the upload id of the first photomsg row with this photo type and visit id, or an
     * empty string when there is none.
     */
    private String getSignPhotoId(int pictype, String visitId) {
        int closeOnError = 0;
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, "table_work_photomsg", null,
                    "pictype = ? and visitid = ?",
                    new String[] { Integer.toString(pictype), visitId }, null,
                    null, null, null);
        } catch (Exception e) {
            if (closeOnError != 0) {
                cur.close();
            }
        }
        StringBuffer sb = new StringBuffer();
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            String uploadId = cur.getString(cur.getColumnIndex("uploadid"));
            sb.append(uploadId);
        }
        if (cur != null) {
            cur.close();
        }
        return sb.toString();
    }

    /**
     * Builds the return document for ordinary visits: a detail array of every return row of the
     * visit and the return sign photo id. The franchiser is looked up with each row's own shopid
     * column, since this method has no shop argument.
     */
    private void saveBackType(String visitid, ContentValues cv, int stepid, String fieldArgs) {

		JSONObject result = new JSONObject();

		int closeOnError = 0;
		Cursor cur = null;
		try{
			cur = mSQLiteDatabase.query(true, "table_work_backcommodity", null,
					"visitid = ?",
					new String[]{visitid},
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError != 0) {
				cur.close();
			}
		}
		JSONObject formobj = new JSONObject();
		JSONArray array = new JSONArray();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					int commodityId = cur.getInt(cur.getColumnIndex("commodityid"));
					int shopId = cur.getInt(cur.getColumnIndex("shopid"));
					formobj.put("id", commodityId);
					formobj.put("bigNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("bignum"))));
					formobj.put("smallNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("smallnum"))));
					formobj.put("bigPrice", cur.getString(cur.getColumnIndex("bigprice")));
					formobj.put("smallPrice", cur.getString(cur.getColumnIndex("smallprice")));
					formobj.put("no", cur.getString(cur.getColumnIndex("productcode")));
					formobj.put("date", cur.getString(cur.getColumnIndex("productdate")));
					formobj.put("reason", cur.getString(cur.getColumnIndex("backreason")));

					// 加入货源商Id
					formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopId, commodityId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(formobj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		try {
			result.put("detail", array);
            String photoId = getSignPhotoId(PhotoType.SIGN_BACKCOMMODITY.ordinal(), PrefsSys.getVisitId());
            result.put("photoId", photoId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
	}

	/**
	 * Builds a combined stock-and-order document: stock entries from the stock-check table with
	 * empty prices, order and gift lines from the advice-order table of the visit, gift rows of
	 * type 0 and their type-3 variants as otherGift, plus the sign photo and remark.
	 */
	private void saveStockOrderType(String visitid, ContentValues cv, int stepid, String fieldArgs, int shopid) {
		JSONObject result = new JSONObject();

		int closeOnError = 0;
		Cursor cur = null;

		JSONArray stockArray = new JSONArray();
		JSONArray orderArray = new JSONArray();
		JSONArray giftArray = new JSONArray();
		JSONArray otherGiftArray = new JSONArray();
		try{
			cur = mSQLiteDatabase.query(true, "table_work_checkstore", null,
					"visitid = ?",
					new String[]{visitid},
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError != 0) {
				cur.close();
			}
		}

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				JSONObject formobj = new JSONObject();
				try {
					formobj.put("id", cur.getInt(cur.getColumnIndex("commodityid")));
					formobj.put("no", cur.getString(cur.getColumnIndex("productcode")));
					formobj.put("date", cur.getString(cur.getColumnIndex("productdate")));
					formobj.put("bigNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("stock_bignum"))));
					formobj.put("smallNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("stock_smallnum"))));
					formobj.put("bigPrice", "");
					formobj.put("smallPrice", "");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				stockArray.put(formobj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}

		JSONObject formobj = new JSONObject();

		try{
			// The advice-order query has no type filter, so order rows of every type for this
			// visit are included, while the gift queries below are limited to type 0.
			cur = mSQLiteDatabase.query(true, "table_work_adviceorder", null,
					"visitid = ?",
					new String[]{visitid},
					null, null, null, null);
		} catch (Exception e) {
			if (cur!=null) {
				cur.close();
			}
		}

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();

				int id = cur.getInt(cur.getColumnIndex("commodityid"));
				String bigNum = cur.getString(cur.getColumnIndex("bignum"));
				String smallNum = cur.getString(cur.getColumnIndex("smallnum"));
				String bigPrice = cur.getString(cur.getColumnIndex("bigprice"));
				String smallPrice = cur.getString(cur.getColumnIndex("smallprice"));

				// 判断是否赠品
				if (cur.getInt(cur.getColumnIndex("commoditytype")) == 2) {
					try {
						formobj.put("promotionId", 0);
						formobj.put("id", id);
						formobj.put("bigNum", GpsUtils.strToInt(bigNum));
						formobj.put("smallNum", GpsUtils.strToInt(smallNum));
						// 加入货源商Id
						formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, id));

						giftArray.put(formobj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					try {
						formobj.put("id", id);
						formobj.put("bigNum", GpsUtils.strToInt(bigNum));
						formobj.put("smallNum", GpsUtils.strToInt(smallNum));
						formobj.put("bigPrice", bigPrice);
						formobj.put("smallPrice", smallPrice);

						// 加入货源商Id
						formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, id));
						orderArray.put(formobj);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}

		try{
			cur = mSQLiteDatabase.query(true, "table_work_giftsorder", null,
					"visitid = ? and type = ?",
							new String[]{visitid, "0"},
							null, null, null, null);
		} catch (Exception e) {
			if (cur!=null) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					int giftType = cur.getInt(cur.getColumnIndex("gifttype"));
					if (giftType != 3) {
						int id = cur.getInt(cur.getColumnIndex("pronotionid"));
						formobj.put("promotionId", id);
						formobj.put("id", cur.getInt(cur.getColumnIndex("commodityid")));
						formobj.put("bigNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("bignum"))));
						formobj.put("smallNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("smallNum"))));
						// 加入货源商Id
						formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, cur.getInt(cur.getColumnIndex("commodityid"))));
						giftArray.put(formobj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		}
		if (cur!=null) {
			cur.close();
		}
		try {
			cur = mSQLiteDatabase.query(true, "table_work_giftsorder", null,
					"visitid = ? and type = ? and gifttype =?",
							new String[]{visitid, "0", String.valueOf(3)},
							null, null, null, null);
		} catch (Exception e) {
			if (cur!=null) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					int id = cur.getInt(cur.getColumnIndex("pronotionid"));
					formobj.put("promotionId", id);
					formobj.put("name", cur.getString(cur.getColumnIndex("commdityname")));
					formobj.put("num", cur.getString(cur.getColumnIndex("commditynum")));
					// 加入货源商Id
					formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopid, cur.getString(cur.getColumnIndex("commdityname"))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				otherGiftArray.put(formobj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		String orderRemark = VisitOtherDB.getInstance().getVisitOtherContent(
				visitid, VisitOtherDB.VisitOtherType.ORDERREMARK.ordinal(), stepid);
		try {

			result.put("stock", stockArray);
			result.put("order", orderArray);
			result.put("gift", giftArray);
			result.put("otherGift", otherGiftArray);
            String photoId = getSignPhotoId(PhotoType.SIGN_ORDER.ordinal(), PrefsSys.getVisitId());
            result.put("photoId", photoId);
			//remark
			result.put("remark", orderRemark);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
	}

	/**
	 * Builds one entry per user code in the group named by the "uc" key of the field's JSON
	 * arguments, each with the code's name and the ids of display photos taken for it in this
	 * step. When the arguments are not JSON or have no uc, the method returns without putting a
	 * value, so no record is written for the step.
	 */
	private void savePhotoDisplayType(String visitid, ContentValues cv, int stepid, String fieldArgs) {
		String uc = null;
		try {
			JSONObject obj = new JSONObject(fieldArgs);
			uc = obj.optString("uc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (uc == null || uc.length() == 0) {
			return;
		}
		JSONArray result = new JSONArray();
		JSONObject formobj = new JSONObject();
		// The photos are matched by visit, step, the user code id as object id and the display
		// photo type, then joined with ';'.
		ArrayList<FormUserCode> ucarray = UserCodeDB.getInstance().getUserCode(uc);
		for (int j = 0; j < ucarray.size(); j++) {
			formobj = new JSONObject();
			try {
				formobj.put("type", ucarray.get(j).getName());
				PicSumInfo info = new PicSumInfo();
				info.setVisitId(visitid);
				info.setObjId(ucarray.get(j).getId());
				info.setStepId(stepid);
				info.setPicType(PhotoType.DISPLAY.ordinal());
				formobj.put("photoId", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(info), ";"));
				result.put(formobj);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
	}
	/**
	 * Lists the fees from the whole shop-fee table that have at least one fee photo in this visit
	 * step. A fee whose matched photo ids join to an empty string is left out, so with no fee
	 * photos the value is "[]".
	 */
	private void savePhotoFeeType(String visitid, ContentValues cv, int stepid, String fieldArgs) {
		int closeOnError = 0;
		Cursor cur = null;
		try{
			cur = mSQLiteDatabase.query(true, "table_basic_shopfee", null, null, null, null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		JSONObject formobj = new JSONObject();
		JSONArray result = new JSONArray();
		if(cur != null && cur.getCount() > 0){
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					formobj.put("id", cur.getInt(cur.getColumnIndex("id")));
					PicSumInfo info = new PicSumInfo();
					info.setVisitId(visitid);
					info.setStepId(stepid);
					info.setObjId(cur.getInt(cur.getColumnIndex("id")));
					info.setPicType(PhotoType.FEE.ordinal());
					formobj.put("photoId", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(info), ";"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Reading photoId back from the object keeps fees whose photo join failed or
					// was empty out of the result.
					if (!formobj.get("photoId").toString().equals("")) {
						result.put(formobj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
	}
	/**
	 * Builds an object with a ploy array, one entry per user code in the PromoPloy group with its
	 * matched promotion photos, and saleMoney taken from the visit's stored promotion money. An
	 * empty stored amount is sent as "0".
	 */
	private void savePromotionType(String visitid, ContentValues cv, int stepid, String fieldArgs) {
		JSONObject resultObj = new JSONObject();
		JSONArray result = new JSONArray();
		ArrayList<FormUserCode> ucarray = UserCodeDB.getInstance().getUserCode("PromoPloy");
		JSONObject formobj = new JSONObject();
		for (int j = 0; j < ucarray.size(); j++) {
			formobj = new JSONObject();
			try {
				formobj.put("type", ucarray.get(j).getName());
				PicSumInfo info = new PicSumInfo();
				info.setVisitId(visitid);
				info.setObjId(ucarray.get(j).getId());
				info.setStepId(stepid);
				info.setPicType(PhotoType.PROMOTION.ordinal());
				formobj.put("photoId", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(info), ";"));
				result.put(formobj);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		try {
			resultObj.put("ploy", result);
			String money = VisitOtherDB.getInstance().getVisitOtherContent(visitid, VisitOtherDB.VisitOtherType.PROMOTIONMONEY.ordinal(), stepid);
			if (money.length() == 0) {
				money = "0";
			}
			resultObj.put("saleMoney", money);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, resultObj.toString());
	}
	/**
	 * Lists item and content of the visit's communication rows of the given type; the caller
	 * passes 0 for Communicate and 1 for Memo.
	 */
	private void saveCommunicationType(String visitid, ContentValues cv, int stepid, int type) {
		int closeOnError = 0;
		Cursor cur = null;
		try{
			cur = mSQLiteDatabase.query(true, "table_work_communication", null,
					"visitid = ? and type = ?",
							new String[]{visitid, Integer.toString(type)},null, null, null, null);
		}catch (Exception e){
			if (closeOnError != 0) {
				cur.close();
			}
		}
		JSONObject formobj = new JSONObject();
		JSONArray result = new JSONArray();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					formobj.put("type", cur.getString(cur.getColumnIndex("item")));
					formobj.put("content", cur.getString(cur.getColumnIndex("content")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result.put(formobj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
	}
	/**
	 * Lists the visit's shop-entry rows with commodity id, big and small prices and the ids of
	 * entry photos matched by commodity id.
	 */
	private void saveShopEntry(String visitid, ContentValues cv, int stepid, String fieldArgs) {
		int closeOnError = 0;
		Cursor	cur = null;

		try{
			cur = mSQLiteDatabase.query(true, "table_work_shopentry", null, "visitid = ?",
										new String[]{visitid}, 
										null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		JSONObject formobj = new JSONObject();
		JSONArray array = new JSONArray();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					formobj.put("id", cur.getInt(cur.getColumnIndex("commodityid")));
					formobj.put("bigPrice", cur.getString(cur.getColumnIndex("stock_bigprice")));
					formobj.put("smallPrice", cur.getString(cur.getColumnIndex("stock_smallprice")));
					PicSumInfo info = new PicSumInfo();
					info.setVisitId(visitid);
					info.setStepId(stepid);
					info.setObjId(cur.getInt(cur.getColumnIndex("commodityid")));
					info.setPicType(PhotoType.SHOP_ENTRY.ordinal());
					formobj.put("photoId", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(info), ";"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(formobj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE,array.toString());
	}
	/**
	 * Builds one entry per competitor brand with its name, enterprise and price or promotion
	 * records for this visit. Brands with a negative id are always included and are sent with
	 * brandId 0; other brands are included only when the visit has a record for them. The contains
	 * check keeps repeated brand rows from being listed twice.
	 */
	private void saveCompetition(String visitid, ContentValues cv, int stepid, String fieldArgs) {
		ArrayList<Integer> brandarray = new ArrayList<Integer>();
		Cursor	cur = mSQLiteDatabase.query(true, "table_basic_competitionbrand", null, null,
				null, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				int brandId = cur.getInt(cur.getColumnIndex("id"));
				// Negative ids are kept without checking for records, so such brands appear even
				// when this visit recorded nothing for them.
				if (!brandarray.contains(brandId)) {
					if (brandId < 0) {
						brandarray.add(brandId);
					} else if(CompetitionRecordDB.getInstance().isHaveRecodeByBrandId(brandId, visitid)){
						brandarray.add(brandId);
					}
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		
		JSONArray resultarray = new JSONArray();
		
        for (int i = 0; i < brandarray.size(); i++) {
        	int brandId = brandarray.get(i);
        	JSONObject brandObj = new JSONObject();
			try {
				FormCompetitionBrand form = CompetitionDB.getInstance().getCompetitionBrandById(brandId);
				brandObj.put("brandId", brandId < 0 ? 0 : brandId);
				brandObj.put("name",form.getName());
				brandObj.put("enterprise",form.getEnterprise() == null?"":form.getEnterprise());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// When a brand has no record rows, brandObj gets no item key at all.
			cur = mSQLiteDatabase.query(true, "table_work_competitionrecord", null,
					"visitid = ? and brandid=?",
					new String[]{visitid,Integer.toString(brandId)},null, null, null, null);
			
			JSONObject formobj = new JSONObject();
			
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				
				JSONArray array = new JSONArray();
				do {
					formobj = new JSONObject();
					try {
						int id = cur.getInt(cur.getColumnIndex("commodityid"));
						// Records with commodity id 0 are skipped; if such a record is the brand's
						// only row, item is set to an empty array. For rows with ids 0 and 21,
						// item ends up holding only the entry for 21.
						if (id == 0) {
							if (cur.getCount() == 1) {
								brandObj.put("item", new JSONArray());
							}
							continue;
						}
						// A negative commodity id is sent as 0, while the name and photo lookups
						// use the real id.
						formobj.put("id", id < 0 ? 0 : id);
						formobj.put("name", CompetitionDB.getInstance().getCompetitionCommodityNameById(id));
						formobj.put("price", cur.getString(cur.getColumnIndex("price")));
						formobj.put("promotion", cur.getString(cur.getColumnIndex("promotiontype")));
	                    formobj.put("display", cur.getString(cur.getColumnIndex("display_type")));
	                    formobj.put("remark", cur.getString(cur.getColumnIndex("memo")));
	                    PicSumInfo info = new PicSumInfo();
	                    info.setVisitId(visitid);
						info.setStepId(stepid);
						info.setObjId(cur.getInt(cur.getColumnIndex("commodityid")));
						info.setPicType(PhotoType.COMPETITION_PRICE.ordinal());
	                    formobj.put("pricePhotoId", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(info), ";"));
						// The same PicSumInfo is reused with only the photo type changed, so price
						// and promotion photos are matched on identical visit, step and commodity.
						info.setPicType(PhotoType.COMPETITION_PROMOTION.ordinal());
	                    formobj.put("promotionPhotoId", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(info), ";"));
	                    array.put(formobj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// item is put again after every row, so it always holds the array built so
					// far; the last put leaves the complete list.
					try {
						brandObj.put("item", array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (cur.moveToNext());
			}
			if (cur != null) {
				cur.close();
			}
			resultarray.put(brandObj);
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, resultarray.toString());
	}

	/**
	 * Lists the visit's material rows with id, state, rate, back money and the ids of material
	 * photos matched by that id.
	 */
	private void saveMaterial(String visitid, ContentValues cv, int stepid, String fieldArgs) {
		int closeOnError = 0;
		Cursor	cur = null;
		try{
			cur = mSQLiteDatabase.query(true, "table_work_material", null, "visitid = ?",
										new String[]{visitid}, 
										null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		JSONObject formobj = new JSONObject();
		JSONArray array = new JSONArray();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				formobj = new JSONObject();
				try {
					formobj.put("id", cur.getInt(cur.getColumnIndex("id")));
					formobj.put("state", cur.getInt(cur.getColumnIndex("state")));
					formobj.put("rate", cur.getInt(cur.getColumnIndex("rate")));
					formobj.put("backMoney", cur.getString(cur.getColumnIndex("backmoney")));

					PicSumInfo info = new PicSumInfo();
					info.setVisitId(visitid);
					info.setStepId(stepid);
					info.setObjId(cur.getInt(cur.getColumnIndex("id")));
					info.setPicType(PhotoType.MATERIAL.ordinal());
					formobj.put("photoId", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(info), ";"));
					array.put(formobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE,array.toString());
	}
	/**
	 * Lists each saler row's id with its workrecord text parsed as a JSON array. A parse failure
	 * ends the loop, so the value keeps only the rows before the bad one.
	 */
	private void saveSaler(String visitid, ContentValues cv, int stepid, String fieldArgs) {
		int closeOnError = 0;
		Cursor	cur = null;
		try{
			cur = mSQLiteDatabase.query(true, "table_work_saler", null, "visitid = ?",
										new String[]{visitid}, 
										null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		JSONObject formobj = new JSONObject();
		JSONArray array = new JSONArray();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				try {
					formobj = new JSONObject();
					formobj.put("id", cur.getInt(cur.getColumnIndex("id")));
					formobj.put("defined", new JSONArray(cur.getString(cur.getColumnIndex("workrecord"))));
					array.put(formobj);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE,array.toString());
	}
	
	/**
	 * Builds an object with three arrays: display photos per brand and likeness type,
	 * display-protocol rows, and stock rows with their price and promotion photos. Only data of
	 * this visit is read; stepid, fieldArgs and shopid are not used.
	 */
	private void saveBrandManage(String visitid, ContentValues cv, int stepid, String fieldArgs, int shopid) {
	    JSONObject result = new JSONObject();
	    JSONArray displayArray = new JSONArray();
	    JSONArray protocolArray = new JSONArray();
	    JSONArray stockArray = new JSONArray();
	    //陈列
	    ArrayList<Integer> brandIdAry = new ArrayList<Integer>();
	    // getFirstBrandId fills the list passed in rather than returning one.
	    CommoditySortDB.getInstance().getFirstBrandId(brandIdAry);
	    int[] displayIds = UserCodeDB.getInstance().getUserCodeId("Likeness");
	    for (int i = 0; i < brandIdAry.size(); i++) {
	        for (int j = 0; j < displayIds.length; j++) {
	            JSONObject displayObj = new JSONObject();
	            // The photo key for a brand and a likeness code is the text "brandId;codeId", for
	            // example "4;17" for brand 4 and code 17.
	            StringBuffer sb = new StringBuffer();
	            sb.append(brandIdAry.get(i));
	            sb.append(";");
	            sb.append(displayIds[j]);
	            PicSumInfo picSumInfo = new PicSumInfo();
                picSumInfo.setObjId(brandIdAry.get(i));
                picSumInfo.setVisitId(visitid);
                picSumInfo.setOtherItem(sb.toString());
                picSumInfo.setPicType(PhotoType.LIKENESS.ordinal());
                String[] photoIds = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSumInfo);
                // Brand and type pairs without photos are left out of the display array.
                if (photoIds == null || photoIds.length <= 0) {
                    continue;
                }
                try {
                    displayObj.put("brandId", brandIdAry.get(i));
                    displayObj.put("type", displayIds[j]);
                    displayObj.put("photoId", GpsUtils.arrayToString(photoIds, ";"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                displayArray.put(displayObj);
            }
        }
	    // This query has no try block, so an exception here reaches saveVisitDataFieldTable.
	    Cursor cur = mSQLiteDatabase.query("table_work_product_display",null,
	            "visitid = ?",new String[]{visitid},null,null,null);
	    
	    if (cur != null && cur.getCount() > 0) {
	        cur.moveToFirst();
	        do {
	            try {
	                JSONObject obj = new JSONObject();
	                obj.put("brandId", cur.getInt(cur.getColumnIndex("sortid")));
	                obj.put("hasProtocol", cur.getInt(cur.getColumnIndex("is_display")));
	                obj.put("remark", cur.getString(cur.getColumnIndex("remark")));
	                protocolArray.put(obj);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }while (cur.moveToNext());
	    }
	    if (cur != null) {
	        cur.close();
	    }
	    //进销存
		try{
	        cur = mSQLiteDatabase.query(true, "table_work_checkstore", null,
					"visitid = ?",
					new String[]{visitid},
					null, null, null, null);
		}catch (Exception e) {
		    if (cur!=null) {
		        cur.close();
		    }
		}
		if(cur != null && cur.getCount() > 0){
			cur.moveToFirst();
			do {
				JSONObject stockObj = new JSONObject();
				try {
				    int commondityId = cur.getInt(cur.getColumnIndex("commodityid"));
					stockObj.put("id", commondityId);
					stockObj.put("brandId",cur.getInt(cur.getColumnIndex("sortid")));
					stockObj.put("no", cur.getString(cur.getColumnIndex("productcode")));
					stockObj.put("date",cur.getString(cur.getColumnIndex("productdate")));
					stockObj.put("bigNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("stock_bignum"))));
					stockObj.put("smallNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("stock_smallnum"))));
					stockObj.put("bigPrice", cur.getString(cur.getColumnIndex("stock_bigprice")));
					stockObj.put("smallPrice", cur.getString(cur.getColumnIndex("stock_smallprice")));
					stockObj.put("isPromotion", cur.getInt(cur.getColumnIndex("ispromotion")));
					stockObj.put("mode", cur.getInt(cur.getColumnIndex("promotion_mode")));
					stockObj.put("material",cur.getString(cur.getColumnIndex("materail")));
					
					// The photo key is the commodity id alone for commodities without a term, and
					// "id;productcode;productdate" for those with one, matching how the photos
					// were saved under otherItem.
					int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(commondityId).getHasTerm();
					StringBuffer sb = new StringBuffer();
					sb.append(commondityId);
					if(hasTerm != 0){
					    sb.append(";");
					    sb.append(cur.getString(cur.getColumnIndex("productcode")));
					    sb.append(";");
					    sb.append(cur.getString(cur.getColumnIndex("productdate")));
					}
					PicSumInfo picSumInfo = new PicSumInfo();
					picSumInfo.setVisitId(visitid);
					picSumInfo.setOtherItem(sb.toString());
					picSumInfo.setPicType(PhotoType.PRODUCT_PRICE.ordinal());
					stockObj.put("pricePhotoId", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSumInfo), ";"));
					picSumInfo.setPicType(PhotoType.PRODUCT_PROMOTION.ordinal());
					stockObj.put("promotionPhotoId", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(picSumInfo), ";"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stockArray.put(stockObj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		
		try {
            result.put("display", displayArray);
            result.put("protocol", protocolArray);
            result.put("stock", stockArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		cv.put(MsgVisitFieldRecColumns.TABLE_VALUE,result.toString());
    }
    
    /**
     * Collects the photo ids of the coupons recorded for the visit id in PrefsSys into one
     * ';'-separated string under photoId. With no coupons the result is the empty object "{}",
     * which is still non-empty and therefore stored.
     */
    private void saveCouponActivity(String visitid, ContentValues cv,
            int shopid) {
        JSONObject result = new JSONObject();
        PicSumInfo picSumInfo = new PicSumInfo();
        picSumInfo.setVisitId(visitid);
        picSumInfo.setPicType(PhotoType.COUPON_ACTIVE.ordinal());
        String photoIds = "";
        ArrayList<String> couponCodeList = CouponDB.getInstance().getCouponByVisitId(PrefsSys
                .getVisitId());
        for (int i = 0; i < couponCodeList.size(); i++) {
            picSumInfo.setOtherItem(couponCodeList.get(i));
            String photoId = PhotoMsgDB.getInstance().getPhotoId(picSumInfo);
            // Each coupon appends its photo id and a ';', so codes with photos p1 and p2 give
            // "p1;p2;" and the trailing ';' is cut below to "p1;p2".
            photoIds += photoId + ";";
        }
        if (photoIds != null && photoIds.length() > 0) {
            try {
                result.put("photoId", photoIds.substring(0, photoIds.length() - 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, result.toString());
    }
	
	/**
	 * Lists the visit's display-check rows with item id, item text, result and photo id; rows
	 * whose result is -1 are left out. Any exception ends the listing with the entries built so
	 * far.
	 */
	private void saveDisplayCheck(String visitid, ContentValues cv, int stepid, String fieldArgs, int shopid) {
        JSONArray array = new JSONArray();
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase
                    .query(true, "table_work_display_check", null,
                            "visitid = ?",
                            new String[] { visitid }, null, null, null,
                            null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    JSONObject formobj = new JSONObject();
                    int result = cur.getInt(cur.getColumnIndex("result"));
                    if (result == -1) {
                        continue;
                    }
                    formobj.put("id", cur.getInt(cur
                            .getColumnIndex("item_id")));
                    formobj.put("item", cur.getString(cur
                            .getColumnIndex("item")));
                    formobj.put("result", result);
                    formobj.put("photoId", cur.getString(cur
                            .getColumnIndex("photoId")));
                    array.put(formobj);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            if (cur != null) {
            	cur.close();
            }
            
        }
        // The catch block may already have closed the cursor, so isClosed keeps it from being
        // closed twice.
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, array.toString());
	}
    
	private void saveBarcode(String visitid, ContentValues cv, int stepid,String fieldArgs, int shopid) {
    }
    
    /**
     * Wraps the value of each expand-list row of this visit and step, each parsed as a JSON array,
     * into one outer array. A parse error stops at that row, keeping the arrays read before it.
     */
    private void saveExpandList(String visitid, ContentValues cv,
            int stepid, String fieldArgs) {
        
        int closeOnError = 0;
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, "table_work_expandrecord",
                            null,
                            "visitid=? and stepId =?",
                            new String[] { visitid,Integer.toString(stepid) }, null,
                            null, null, null);
        } catch (Exception e) {
            if (closeOnError != 0) {
                cur.close();
            }
        }
        
        JSONArray valueAry = new JSONArray();
        
        if(cur != null && cur.getCount() > 0){
            cur.moveToFirst();
            JSONArray item;
            try {
                do {
                    item = new JSONArray(cur.getString(cur
                            .getColumnIndex("value")));
                    valueAry.put(item);
                } while (cur.moveToNext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        if (cur != null) {
            cur.close();
        }
        
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, valueAry.toString());
    }
    
    /**
     * Lists each checked material of the visit with its apply id as a string and its defined text
     * parsed as a JSON array. Each row also writes its defined text back to DefinedShopMaterialDB,
     * so saving changes the material state as a side effect.
     */
    private void saveDefinedCheckMaterial(String visitid, ContentValues cv,
            int stepid, String fieldArgs) {

        int closeOnError = 0;
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, "table_work_definedcheckmaterial",
                            null, "visitid=?",
                            new String[] { visitid }, null, null, null, null);
        } catch (Exception e) {
            if (closeOnError != 0) {
                cur.close();
            }
        }

        JSONArray valueAry = new JSONArray();

        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                try {

                    JSONObject formobj = new JSONObject();
                    
                    int id = cur.getInt(cur.getColumnIndex("apply_id"));
                    formobj.put("id", String.valueOf(id));
                    
                    String defined = cur.getString(cur
                            .getColumnIndex("defined"));
                    
                    JSONArray idAry = new JSONArray(defined);
                    formobj.put("defined", idAry);
                    valueAry.put(formobj);
                    
                    // The state update runs only after the defined text parsed, because a
                    // JSONException jumps past it.
                    DefinedShopMaterialDB.getInstance().updateMateraiState(id,defined);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cur.moveToNext());
        }

        if (cur != null) {
            cur.close();
        }

        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, valueAry.toString());
    
    }

    /**
     * Lists the visit's shop grade rows with id, category, subcategory, score, minus, lastMinus
     * and remark.
     */
    private void saveShopGrade(String visitid, ContentValues cv, int stepid,
            String fieldArgs, int shopid) {
        JSONArray shopScoreArray = new JSONArray();
        int closeOnError = 0;
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, "table_work_shopgrade", null,
                    "visitid = ?",
                    new String[] { visitid }, null, null, null, null);
        } catch (Exception e) {
            if (closeOnError != 0) {
                cur.close();
            }
        }
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                JSONObject scoreObj = new JSONObject();
                try {
                    scoreObj.put("id", cur.getInt(cur.getColumnIndex("id")));
                    scoreObj.put("category",
                            cur.getString(cur.getColumnIndex("category")));
                    scoreObj.put("subcategory",
                            cur.getString(cur.getColumnIndex("subcategory")));
                    scoreObj.put("score",
                            cur.getInt(cur.getColumnIndex("score")));
                    scoreObj.put("minus",
                            cur.getInt(cur.getColumnIndex("minus")));
                    scoreObj.put("lastMinus",
                            cur.getInt(cur.getColumnIndex("lastMinus")));
                    scoreObj.put("remark",
                            cur.getString(cur.getColumnIndex("remark")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                shopScoreArray.put(scoreObj);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, shopScoreArray.toString());
     
    }

    /**
     * Lists every item of the basic ISP table with the value stored for this visit and step; items
     * the user left untouched still appear with whatever ShopProfitISPDB returns for them.
     */
    private void saveShopISP (String visitid, ContentValues cv, int stepid) {
        JSONArray shopISPArray = new JSONArray();
        int closeOnError = 0;
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true,
                    "table_basic_shopisp", null, null, null, null,
                    null, null, null);
        } catch (Exception e) {
            if (closeOnError != 0) {
                cur.close();
            }
        }
        
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                JSONObject scoreObj = new JSONObject();
                try {
                    int id = cur.getInt(cur.getColumnIndex("id"));
                    int subId = cur.getInt(cur.getColumnIndex("subid"));
                    scoreObj.put("id", id);
                    scoreObj.put("category",
                            cur.getString(cur.getColumnIndex("category")));
                    scoreObj.put("subId", subId);
                    scoreObj.put("subcategory",
                            cur.getString(cur.getColumnIndex("subcategory")));
                    String valueStr = ShopProfitISPDB.getInstance().getISPValue(visitid,stepid,id,subId);
                    scoreObj.put("value", valueStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                shopISPArray.put(scoreObj);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, shopISPArray.toString());
        
    }

    /**
     * Lists every food-safety item of the basic table with the value FoodSafeItemDB holds for this
     * visit, step and item.
     */
    private void saveFoodSafe (String visitid, ContentValues cv, int stepid) {
        JSONArray foodSafeArray = new JSONArray();
        int closeOnError = 0;
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, "table_basic_foodsafe", null, null, null, null, null, null, null);
        } catch (Exception e) {
            if (closeOnError != 0) {
                cur.close();
            }
        }
        
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                JSONObject foodSafeObj = new JSONObject();
                try {
                    int id = cur.getInt(cur.getColumnIndex("id"));
                    foodSafeObj.put("id", id);
                    foodSafeObj.put("item", cur.getString(cur.getColumnIndex("item")));
                    String valueStr = FoodSafeItemDB.getInstance().getFoodSafeValue(visitid,stepid,id);
                    foodSafeObj.put("value", valueStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                foodSafeArray.put(foodSafeObj);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, foodSafeArray.toString());
    }
    
    /**
     * Lists the devices of this shop, visit and step with their error flag, reason (empty when
     * null) and matched photos. One PicSumInfo is set up once and only its object id changes per
     * device.
     */
    private void saveDeviceMaintain (String visitId, ContentValues cv, int stepId, int shopId) {
        PicSumInfo picSum = new PicSumInfo();
        picSum.setEventFlag(shopId);
        picSum.setPicType(PhotoType.LIKENESS.ordinal());
        picSum.setStepId(stepId);
        picSum.setVisitId(visitId);
        JSONArray deviceMaintainArray = new JSONArray();
        int closeOnError = 0;
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, "table_work_devicemaintain", null, "shopid=? and visitid=? and visitstepid=?",
                    new String[] {String.valueOf(shopId), visitId, String.valueOf(stepId)}, null, null, null, null);
        } catch (Exception e) {
            if (closeOnError != 0) {
                cur.close();
            }
        }
        
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                JSONObject deviceMaintainObj = new JSONObject();
                int deviceId = cur.getInt(cur.getColumnIndex("deviceid"));
                int isMaintain = cur.getInt(cur.getColumnIndex("ismaintain"));
                String reason = cur.getString(cur.getColumnIndex("reason"));
                picSum.setObjId(deviceId);
                try {
                    deviceMaintainObj.put("id", deviceId);
                    deviceMaintainObj.put("isError", isMaintain);
                    reason = reason == null? "" : reason;
                    deviceMaintainObj.put("errorReason", reason);
                    deviceMaintainObj.put("photoIds", GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(picSum), ";"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                deviceMaintainArray.put(deviceMaintainObj);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, deviceMaintainArray.toString());
    }
    
    /**
     * Asks BackChangeCommodityDB to build the return upload for this shop and visit, passing a
     * photo filter with step 0 and object 0, and copies its bill code, total money, photo ids and
     * form into one object.
     */
    private void saveBackInfo (String visitId, ContentValues cv, int shopId) {
        PicSumInfo picSum = new PicSumInfo();
        picSum.setEventFlag(shopId);
        picSum.setPicType(PhotoType.SIGN_BACKCOMMODITY.ordinal());
        picSum.setStepId(0);
        picSum.setVisitId(visitId);
        picSum.setObjId(0);
        UpBackChangeProtocol info = BackChangeCommodityDB.getInstance().setBackCommodityUploadData(shopId, 0, visitId, picSum);
        JSONObject backInfoObjct = new JSONObject();
        try {
            backInfoObjct.put("backBillCode", info.getBackBillCode());
            backInfoObjct.put("totalMoney", info.getTotalMoney());
            backInfoObjct.put("photoIds", info.getPhotoIds());
            backInfoObjct.put("form", info.getForm());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, backInfoObjct.toString());
    }
    
    /**
     * Copies the change date and form of the exchange upload that BackChangeCommodityDB builds for
     * this shop and visit.
     */
    private void saveChangeInfo (String visitId, ContentValues cv, int shopId) {
        UpBackChangeProtocol info = BackChangeCommodityDB.getInstance().setChangeCommodityUploadData(shopId, 0, visitId);
        JSONObject changeInfoObjct = new JSONObject();
        try {
            changeInfoObjct.put("changeDate", info.getChangeDate());
            changeInfoObjct.put("form", info.getForm());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, changeInfoObjct.toString());
    }
    
    
    /**
     * Lists the visit's shop memos with create and modify times, text, status and flag.
     */
    private void saveShopMemo(String visitId, ContentValues cv) {
        ArrayList<FormShopMemo> infoList = ShopMemoDB.getInstance().getShopMemoList(visitId);
        JSONArray jsonAry = new JSONArray();
        
        try {
            for (int i = 0; i < infoList.size(); i++) {
                FormShopMemo info = infoList.get(i);
                JSONObject changeInfoObjct = new JSONObject();
                changeInfoObjct.put("createTime", info.getCreateTime());
                changeInfoObjct.put("modifyTime", info.getModifyTime());
                changeInfoObjct.put("memo", info.getMemo());
                changeInfoObjct.put("status", info.getStatus());
                changeInfoObjct.put("flag", info.getFlag());
                jsonAry.put(changeInfoObjct);
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, jsonAry.toString());
    }
    
    /**
     * Lists the visit's cross-region goods checks with barcode, franchiser, flag, remark and photo
     * ids.
     */
    private void saveFleeingGoods(String visitId, ContentValues cv) {
        ArrayList<FleeingGoodsInfo> infoList = FleeingGoodsDb.getInstance().getFleeingGoodsList(visitId);
        JSONArray jsonAry = new JSONArray();
        
        try {
            for (int i = 0; i < infoList.size(); i++) {
                FleeingGoodsInfo info = infoList.get(i);
                JSONObject changeInfoObjct = new JSONObject();
                changeInfoObjct.put("barcode", info.getBarcode());
                changeInfoObjct.put("franchiserId", info.getFranchiserId());
                changeInfoObjct.put("isFleeing", info.getIsFleeing());
                changeInfoObjct.put("remark", info.getRemark());
                changeInfoObjct.put("photoIds", info.getPhotoIds());
                jsonAry.put(changeInfoObjct);
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, jsonAry.toString());
    }
    
    /**
     * Lists the visit's out and target figures per commodity, sending the out value under the key
     * outQty.
     */
    private void saveOutAndTarget(String visitId, ContentValues cv) {
        ArrayList<OutAndTargetInfo> infoList = OutAndTargetDb.getInstance().getOutAndTargetList(visitId);
        JSONArray jsonAry = new JSONArray();
        
        try {
            for (int i = 0; i < infoList.size(); i++) {
                OutAndTargetInfo info = infoList.get(i);
                JSONObject changeInfoObjct = new JSONObject();
                changeInfoObjct.put("commodityId", info.getCommodityId());
                changeInfoObjct.put("outQty", info.getOut());
                changeInfoObjct.put("target", info.getTarget());
                jsonAry.put(changeInfoObjct);
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, jsonAry.toString());
    }
    
    /**
     * Lists type and content of the visit's franchiser communication memos.
     */
    private void saveFranchiserCommunicate(String visitId, ContentValues cv) {
        ArrayList<CommunicationMemoInfo> infoList = FranchiserCommunicateDB.getInstance().getCommunicationMemoInfos(visitId);
        JSONArray jsonAry = new JSONArray();
        
        try {
            for (int i = 0; i < infoList.size(); i++) {
                CommunicationMemoInfo info = infoList.get(i);
                JSONObject changeInfoObjct = new JSONObject();
                changeInfoObjct.put("type", info.getType());
                changeInfoObjct.put("content", info.getContent());
                jsonAry.put(changeInfoObjct);
            }
        } catch (JSONException e) {
           e.printStackTrace();
        }
        cv.put(MsgVisitFieldRecColumns.TABLE_VALUE, jsonAry.toString());
    }
	
	/**
	 * Returns the saved JSON of one field (by markid) for a visit, from the first matching record,
	 * or null when none exists or the query failed.
	 */
	public String getVisitFieldData(String visitid, String markId){
		String result = null;
		int closeOnError = 0;
		Cursor cur = null;

		try{
			cur = mSQLiteDatabase.query(true, TABLE_WORK_VISITFIELDREC, null,
					MsgVisitFieldRecColumns.TABLE_MARKID + " = ? and "+
					MsgVisitFieldRecColumns.TABLE_VISITID + " = ?",
					new String[]{markId, visitid},
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		if(cur != null && cur.getCount() > 0){
			cur.moveToFirst();
			result = cur.getString(cur.getColumnIndex(MsgVisitFieldRecColumns.TABLE_VALUE));
		}
		if (cur != null) {
			cur.close();
		}
		return result;
	}
	
	/**
	 * Reports whether any saved-data record exists for this visit and step id; the value itself is
	 * not checked.
	 */
	public boolean bStepFinish(String visitid, int stepId){
		boolean bResult = false;
		int closeOnError = 0;
		Cursor cur = null;
		
		try{
			cur = mSQLiteDatabase.query(true, TABLE_WORK_VISITFIELDREC, null,
					MsgVisitFieldRecColumns.TABLE_STEPID + " = ? and "+
					MsgVisitFieldRecColumns.TABLE_VISITID + " = ?",
					new String[]{String.valueOf(stepId), visitid},
					null, null, null, null);
		}catch (Exception e){
			if (closeOnError !=0) {
				cur.close();
			}
		}
		if(cur != null && cur.getCount() > 0){
			cur.moveToFirst();
			bResult = true;
		}
		if (cur != null) {
			cur.close();
		}
		return bResult;
	}
	/**
	 * Recomputes vehicle stock in table_work_carsalestock for one shop and visit in four passes:
	 * returns marked isstore=1 are added, then type-1 order rows, type-1 gift rows and delivered
	 * quantities are subtracted. Stock is matched by commodity alone when the commodity has no
	 * term, and by commodity and batch otherwise. Returns run first so the returned goods are
	 * counted before the subtractions test for negative stock.
	 */
	public void adjustCarsaleStore(int shopid,String visittime){//车销调整商店库存
		//如果是正常的车销，需要把订货单的都减去
		Cursor cur = mSQLiteDatabase.query(true, "table_work_backcommodity", null,
				"shopid=" + shopid + " and isstore=1 and visitid = ?",new String[]{visittime},
				null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				int commodityid = cur.getInt(cur.getColumnIndex("commodityid"));
				int bignum = GpsUtils.strToInt(cur.getString(cur.getColumnIndex("bignum")));
				int smallnum = GpsUtils.strToInt(cur.getString(cur.getColumnIndex("smallnum")));
				// bots is the number of small units in one big unit; quantities are turned into
				// small units as big * bots + small before adding or subtracting.
				int bots = CommodityDB.getInstance().getUnitRatioByCommodityId(commodityid);
				int used = bignum*bots + smallnum;
				String batch = cur.getString(cur.getColumnIndex("productcode"));
				String dateStr = cur.getString(cur.getColumnIndex("productdate"));
				
				Cursor cur1 = null;
				// hasTerm 0 means the stock row is found by commodity only; otherwise the batch
				// must match too.
				if(CommodityDB.getInstance().getCommodityDatailInfo(commodityid).getHasTerm() == 0){
					cur1 = mSQLiteDatabase.query(true, "table_work_carsalestock", null,
							"commdityid=" + commodityid,
							null,
							null, null, null, null);
				}else{
					cur1 = mSQLiteDatabase.query(true, "table_work_carsalestock", null,
							"commdityid=" + commodityid + " and batch = ?",
							new String[] { batch },
							null, null, null, null);
				}
				// A missing stock row counts as zero stock, so a return can create stock from
				// nothing.
				int storebig = 0;
				int storesmall = 0;
				if (cur1 != null && cur1.getCount() > 0) {
					cur1.moveToFirst();
					storebig = cur1.getInt(cur1.getColumnIndex("realbignum"));
					storesmall = cur1.getInt(cur1.getColumnIndex("realsmallnum"));
				}
				if (cur1 != null) {
					cur1.close();
				}
				// For a ratio of 12, a stock of 3 big and 5 small is 41 units; returning 1 big and
				// 2 small adds 14, giving 55.
				int left = storebig*bots + storesmall + used;
				// Negative totals and non-positive ratios skip the commodity, which also keeps the
				// division and modulo below from dividing by zero.
				if (left < 0 || bots <= 0) {
					continue;
				}
				// 55 units with a ratio of 12 become 4 big and 7 small.
				int storebignew = left /bots;
				int storesmallnew = left % bots;
		        // The return pass writes both the real and the plain counts together with date and
		        // batch, while the subtracting passes below write only the real counts.
		        ContentValues cv = new ContentValues();
		        cv.put("realbignum", storebignew);
		        cv.put("realsmallnum", storesmallnew);

		        cv.put("bignum", storebignew);
		        cv.put("smallnum", storesmallnew);

		        cv.put("date", dateStr);
		        cv.put("batch", batch);

		        //如果是无想期商品，就不用判断批号
		        if(CommodityDB.getInstance().getCommodityDatailInfo(commodityid).getHasTerm() == 0){
		            // Only this pass inserts a stock row when none exists; the later passes update
		            // existing rows and skip missing ones through the negative-stock test.
		            if (DBUtils.getInstance().isExistbyId(
		                    "table_work_carsalestock", "commdityid", commodityid)) {
		                DBUtils.getInstance().updateTable(
		                        "table_work_carsalestock", cv, "commdityid", commodityid);
		            } else {
		                cv.put("commdityid", commodityid);
		                DBUtils.getInstance().AddData(cv,
		                        "table_work_carsalestock");
		            }
		        }else{
		            if (DBUtils.getInstance().isExistbyIdAndStr(
		                    "table_work_carsalestock", "commdityid", commodityid, "batch", batch)) {
		                DBUtils.getInstance().updateTable(
		                        "table_work_carsalestock", cv, "commdityid", commodityid,
		                        "batch",batch);
		            } else {
		                cv.put("commdityid", commodityid);
		                DBUtils.getInstance().AddData(cv,
		                        "table_work_carsalestock");
		            }
		        }
			} while (cur.moveToNext());
		}
        if (cur != null) {
			cur.close();
		}
        //先减去正常车销订货单的
        cur = mSQLiteDatabase.query(true, "table_work_adviceorder", null,
                "shopid=" + shopid + " and type=1 and visitid=?",
                new String[]{visittime},
                null, null, null, null);
        // Subtracts the visit's type-1 order rows for this shop. With 41 units in stock at ratio
        // 12 and an order of 1 big and 8 small (20 units), 21 units remain and are stored as 1 big
        // and 9 small.
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                int commodityid = cur.getInt(cur.getColumnIndex("commodityid"));
                int bignum = GpsUtils.strToInt(cur.getString(cur.getColumnIndex("bignum")));
                int smallnum = GpsUtils.strToInt(cur.getString(cur.getColumnIndex("smallnum")));
                int bots = CommodityDB.getInstance().getUnitRatioByCommodityId(commodityid);
                int used = bignum*bots + smallnum;
                String batch = cur.getString(cur.getColumnIndex("productcode"));
                
                Cursor cur1 = null;
                if(CommodityDB.getInstance().getCommodityDatailInfo(commodityid).getHasTerm() == 0){
                    cur1 = mSQLiteDatabase.query(true, "table_work_carsalestock", null,
                            "commdityid=" + commodityid,
                            null,
                            null, null, null, null);
                }else{
                    cur1 = mSQLiteDatabase.query(true, "table_work_carsalestock", null,
                            "commdityid=" + commodityid + " and batch = ?",
                            new String[] { batch },
                            null, null, null, null);
                }
                int storebig = 0;
                int storesmall = 0;
                if (cur1 != null && cur1.getCount() > 0) {
                    cur1.moveToFirst();
                    storebig = cur1.getInt(cur1.getColumnIndex("realbignum"));
                    storesmall = cur1.getInt(cur1.getColumnIndex("realsmallnum"));
                }
                if (cur1 != null) {
                    cur1.close();
                }
                
                // A subtraction that would go below zero is skipped entirely, leaving the stock
                // unchanged rather than clamped to zero.
                int left = storebig*bots + storesmall - used;
                if (left < 0 || bots <= 0) {
                    continue;
                }
                int storebignew = left /bots;
                int storesmallnew = left % bots;
                ContentValues cv = new ContentValues();
                cv.put("realbignum", storebignew);
                cv.put("realsmallnum", storesmallnew);
                
                if(CommodityDB.getInstance().getCommodityDatailInfo(commodityid).getHasTerm() == 0){
                    DBUtils.getInstance().updateTable(
                            "table_work_carsalestock", cv, "commdityid", commodityid);
                }else{
                    DBUtils.getInstance().updateTable(
                            "table_work_carsalestock", cv, "commdityid", commodityid,
                            "batch",batch);
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        
        
        //再减去赠品
        cur = mSQLiteDatabase.query(true, "table_work_giftsorder", null,
                "type=1 and visitid=?",
                new String[]{visittime},
                null, null, null, null);
        // Subtracts the visit's type-1 gift rows; this query filters by visit only, not by shop,
        // and reads the small count from the smallNum column and the batch from the batch column.
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                int commodityid = cur.getInt(cur.getColumnIndex("commodityid"));
                int bignum = GpsUtils.strToInt(cur.getString(cur.getColumnIndex("bignum")));
                int smallnum = GpsUtils.strToInt(cur.getString(cur.getColumnIndex("smallNum")));
                int bots = CommodityDB.getInstance().getUnitRatioByCommodityId(commodityid);
                int used = bignum*bots + smallnum;
                String batch = cur.getString(cur.getColumnIndex("batch"));
                
                Cursor cur1 = null;
                if(CommodityDB.getInstance().getCommodityDatailInfo(commodityid).getHasTerm() == 0){
                    cur1 = mSQLiteDatabase.query(true, "table_work_carsalestock", null,
                            "commdityid=" + commodityid,
                            null,
                            null, null, null, null);
                }else{
                    cur1 = mSQLiteDatabase.query(true, "table_work_carsalestock", null,
                            "commdityid=" + commodityid + " and batch = ?",
                            new String[] { batch },
                            null, null, null, null);
                }
                int storebig = 0;
                int storesmall = 0;
                if (cur1 != null && cur1.getCount() > 0) {
                    cur1.moveToFirst();
                    storebig = cur1.getInt(cur1.getColumnIndex("realbignum"));
                    storesmall = cur1.getInt(cur1.getColumnIndex("realsmallnum"));
                }
                if (cur1 != null) {
                    cur1.close();
                }
                
                int left = storebig*bots + storesmall - used;
                if (left < 0 || bots <= 0) {
                    continue;
                }
                int storebignew = left /bots;
                int storesmallnew = left % bots;
                ContentValues cv = new ContentValues();
                cv.put("realbignum", storebignew);
                cv.put("realsmallnum", storesmallnew);
                
                if(CommodityDB.getInstance().getCommodityDatailInfo(commodityid).getHasTerm() == 0){
                    DBUtils.getInstance().updateTable(
                            "table_work_carsalestock", cv, "commdityid", commodityid);
                }else{
                    DBUtils.getInstance().updateTable(
                            "table_work_carsalestock", cv, "commdityid", commodityid,
                            "batch",batch);
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        
        //最后扣除送货单
        try{
        // Subtracts the delivered box and bottle counts of this shop's delivery content for the
        // visit, the last of the four passes.
        cur = mSQLiteDatabase.query(true, "table_work_cardelivery_content", null,
                "shopid=" + shopid + " and visitid = ?",new String[]{visittime},
                null, null, null, null);
        } catch (Exception e) {
            if (cur!=null) {
                cur.close();
            }
        }

        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                // Delivery content stores the commodity under the column name commdityid, the same
                // spelling the stock table uses.
                int commodityid = cur.getInt(cur.getColumnIndex("commdityid"));
                String bigstr = cur.getString(cur.getColumnIndex("boxdeliverynum"));
                int bignum = GpsUtils.strToInt(bigstr);
                String smallstr = cur.getString(cur.getColumnIndex("botdeliverynum"));
                int smallnum = GpsUtils.strToInt(smallstr);
                int bots = CommodityDB.getInstance().getUnitRatioByCommodityId(commodityid);
                int used = bignum*bots + smallnum;
                String batch = cur.getString(cur.getColumnIndex("batch"));
                
                Cursor cur1 = null;
                if(CommodityDB.getInstance().getCommodityDatailInfo(commodityid).getHasTerm() == 0){
                    cur1 = mSQLiteDatabase.query(true, "table_work_carsalestock", null,
                            "commdityid=" + commodityid,
                            null,
                            null, null, null, null);
                }else{
                    cur1 = mSQLiteDatabase.query(true, "table_work_carsalestock", null,
                            "commdityid=" + commodityid + " and batch = ?",
                            new String[] { batch },
                            null, null, null, null);
                }
                int storebig = 0;
                int storesmall = 0;
                if (cur1 != null && cur1.getCount() > 0) {
                    cur1.moveToFirst();
                    storebig = cur1.getInt(cur1.getColumnIndex("realbignum"));
                    storesmall = cur1.getInt(cur1.getColumnIndex("realsmallnum"));
                }
                if (cur1 != null) {
                    cur1.close();
                }
                
                // As in the other subtracting passes, an insufficient stock skips the row, so the
                // order of the passes decides which deduction is dropped when stock runs short.
                int left = storebig*bots + storesmall - used;
                if (left < 0 || bots <= 0) {
                    continue;
                }
                int storebignew = left /bots;
                int storesmallnew = left % bots;
                ContentValues cv = new ContentValues();
                cv.put("realbignum", storebignew);
                cv.put("realsmallnum", storesmallnew);
                
                if(CommodityDB.getInstance().getCommodityDatailInfo(commodityid).getHasTerm() == 0){
                    DBUtils.getInstance().updateTable(
                            "table_work_carsalestock", cv, "commdityid", commodityid);
                }else{
                    DBUtils.getInstance().updateTable(
                            "table_work_carsalestock", cv, "commdityid", commodityid,
                            "batch",batch);
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
			cur.close();
		}
	}
}
