/*
 * Keeps one row per shop visit, plus the rules for starting, ending, counting, uploading and
 * clearing visits. A visit starts as a row with isSave 0, keyed by a visitid equal to its start
 * time text. Ending it rewrites the row with isSave 1, and a later upload sets isupload 1. Most
 * reads go through getList, which returns rows ordered by starttime; today's rows are found by
 * matching starttime against today's date text as a prefix. Clearing a visit deletes its rows from
 * every table in VISIT_WORK_TABLES before the visit row itself.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.basicinfo.CalendarDB;
import com.zenvotec.crm.basicinfo.FormRoute;
import com.zenvotec.crm.basicinfo.RouteDB;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拜访记录表：一次拜访一行，visitid为到店时间。isSave为0表示拜访进行中，1表示已结束待上传。
 */
public class VisitedShopDB extends DBTableManager {
	private static VisitedShopDB mInstance;

	public static final String TABLE_WORK_VISITEDSHOP = "table_work_visitedshop";

	public interface MsgVisitedShopColumns extends BaseColumns {
		String TABLE_VISITID = "visitid";
		String TABLE_ISUPLOAD = "isupload";
		String TABLE_STARTTIME = "starttime";
		String TABLE_ENDTIME = "endtime";
		String TABLE_ISJUMP = "isjump";
		String TABLE_ISADDVISIT = "isaddvisit";
		String TABLE_ISTEMPVISIT = "istempvisit";
		String TABLE_SHOPNAME = "shopname";
		String TABLE_HASORDER = "hasorder";
		String TABLE_VISITTYPE = "visittype";
		String TABLE_JUMPEXCUSE = "jumpexcuse";
		String TABLE_STARTPOS = "startpos";
		String TABLE_ENDPOS = "endpos";
		String TABLE_SCHEMEID = "schemeid";
		String TABLE_ISROUTEVISIT = "isroutevisit";
		String TABLE_CALENDARID = "calendarId";
		String TABLE_ISSAVE = "isSave";
		String TABLE_RIGHTCODE = "rightcode";
		String TABLE_RELATEDVISITID = "relatedVisitId";
		String TABLE_ISCHECKVISIT = "ischeckvisit";
		String TABLE_SHOPID = "shopid";
	}

	/** 拜访产生的工作表，拜访取消或过期时按visitid一并清除 */
	private static final String[] VISIT_WORK_TABLES = { "table_work_visitfieldrec", "table_work_visitprocrec",
			"table_work_visitstatus", "table_work_visitedshoptab", "table_work_visitother", "table_work_adviceorder",
			"table_work_backcommodity", "table_work_checkstore", "table_work_communication",
			"table_work_competitionrecord", "table_work_display_check", "table_work_event_target",
			"table_work_product_display", "table_work_giftsorder", "table_work_commodityorder", "table_work_shopentry",
			"table_work_material", "table_work_definedcheckmaterial", "table_work_saler", "table_work_cardelivery",
			"table_work_cardelivery_content", "table_work_expandrecord", "table_work_definedcommodityrec",
			"table_work_shopgrade", "table_work_backchangecommodity", "table_work_devicemaintain",
			"table_work_shopisp", "table_work_foodsafe", "table_work_fleeinggoods", "table_work_outandtarget",
			"table_franchisercommunicate" };

	public static VisitedShopDB getInstance() {
		if (mInstance == null) {
			mInstance = new VisitedShopDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * 开始拜访：该门店今天有未结束的拜访则接着用它的visitid，否则新建一条拜访记录
	 */
	public void setStartVisitData(int shopId, VisitedShopInfo info) {
		info.setShopId(shopId);
		info.setVisitType(PrefsSys.getVisitType());
		// Only an unfinished visit of this shop that started today is reused; one left over from
		// an earlier day is ignored and a new row is made.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_VISITEDSHOP, null,
				MsgVisitedShopColumns.TABLE_SHOPID + "=? and " + MsgVisitedShopColumns.TABLE_ISSAVE + "=0 and "
						+ MsgVisitedShopColumns.TABLE_STARTTIME + " like ?",
				new String[] { String.valueOf(shopId), GpsUtils.getDate() + "%" }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			// Reusing copies only the visitid, start time and start position into info; the stored
			// row is left unchanged.
			info.setVisitId(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_VISITID)));
			info.setInTime(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_STARTTIME)));
			info.setInPos(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_STARTPOS)));
			cur.close();
			return;
		}
		if (cur != null) {
			cur.close();
		}
		String now = GpsUtils.getDateTime();
		// visitid and starttime get the same date-time text, which lets the visitid double as the
		// start time.
		info.setVisitId(now);
		info.setInTime(now);
		info.setInPos(Position.getPosJSONObject().toString());
		ContentValues cv = getContentValues(info);
		// isSave is not part of getContentValues, so each writer sets it itself: 0 here and 1 in
		// saveVisitData.
		cv.put(MsgVisitedShopColumns.TABLE_ISSAVE, 0);
		DBUtils.getInstance().AddData(cv, TABLE_WORK_VISITEDSHOP);
	}

	/**
	 * 结束拜访：写入离店信息并标记为已保存，待VisitService上传
	 */
	public void saveVisitData(VisitedShopInfo info) {
		// Every column is rewritten from info, so info must still hold the start time, start
		// position and other values from the start of the visit, or they are replaced. With no
		// visitid, or no matching row, a new row is added instead.
		ContentValues cv = getContentValues(info);
		cv.put(MsgVisitedShopColumns.TABLE_ISSAVE, 1);
		if (info.getVisitId() != null && isExistVisit(info.getVisitId())) {
			mSQLiteDatabase.update(TABLE_WORK_VISITEDSHOP, cv, MsgVisitedShopColumns.TABLE_VISITID + "=?",
					new String[] { info.getVisitId() });
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_VISITEDSHOP);
		}
	}

	private boolean isExistVisit(String visitId) {
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_VISITEDSHOP, null, MsgVisitedShopColumns.TABLE_VISITID + "=?",
				new String[] { visitId }, null, null, null);
		boolean ret = cur != null && cur.getCount() > 0;
		if (cur != null) {
			cur.close();
		}
		return ret;
	}

	private ContentValues getContentValues(VisitedShopInfo info) {
		ContentValues cv = new ContentValues();
		cv.put(MsgVisitedShopColumns.TABLE_VISITID, info.getVisitId());
		cv.put(MsgVisitedShopColumns.TABLE_ISUPLOAD, info.getIsUpload());
		cv.put(MsgVisitedShopColumns.TABLE_STARTTIME, info.getInTime());
		cv.put(MsgVisitedShopColumns.TABLE_ENDTIME, info.getOutTime());
		cv.put(MsgVisitedShopColumns.TABLE_ISJUMP, info.getIsPass());
		cv.put(MsgVisitedShopColumns.TABLE_ISADDVISIT, info.getIsAddVisit());
		cv.put(MsgVisitedShopColumns.TABLE_ISTEMPVISIT, info.getIsTempVisit());
		cv.put(MsgVisitedShopColumns.TABLE_SHOPNAME, info.getShopName());
		cv.put(MsgVisitedShopColumns.TABLE_HASORDER, info.getHasOrder());
		cv.put(MsgVisitedShopColumns.TABLE_VISITTYPE, info.getVisitType());
		cv.put(MsgVisitedShopColumns.TABLE_JUMPEXCUSE, info.getPassReason());
		cv.put(MsgVisitedShopColumns.TABLE_STARTPOS, info.getInPos());
		cv.put(MsgVisitedShopColumns.TABLE_ENDPOS, info.getOutPos());
		cv.put(MsgVisitedShopColumns.TABLE_SCHEMEID, info.getSchemeId());
		cv.put(MsgVisitedShopColumns.TABLE_ISROUTEVISIT, info.getIsRouteVisit());
		cv.put(MsgVisitedShopColumns.TABLE_CALENDARID, info.getCalendarId());
		cv.put(MsgVisitedShopColumns.TABLE_RIGHTCODE, info.getRightCode());
		cv.put(MsgVisitedShopColumns.TABLE_RELATEDVISITID, info.getRelatedVisitId());
		cv.put(MsgVisitedShopColumns.TABLE_ISCHECKVISIT, info.getIsCheckVisit());
		cv.put(MsgVisitedShopColumns.TABLE_SHOPID, info.getShopId());
		return cv;
	}

	/**
	 * Every column is read, including isSave, so the cursor must come from a query over all
	 * columns, as getList makes.
	 */
	private VisitedShopInfo getInfo(Cursor cur) {
		VisitedShopInfo info = new VisitedShopInfo();
		info.setVisitId(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_VISITID)));
		info.setIsUpload(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_ISUPLOAD)));
		info.setInTime(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_STARTTIME)));
		info.setOutTime(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_ENDTIME)));
		info.setIsPass(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_ISJUMP)));
		info.setIsAddVisit(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_ISADDVISIT)));
		info.setIsTempVisit(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_ISTEMPVISIT)));
		info.setShopName(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_SHOPNAME)));
		info.setHasOrder(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_HASORDER)));
		info.setVisitType(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_VISITTYPE)));
		info.setPassReason(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_JUMPEXCUSE)));
		info.setInPos(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_STARTPOS)));
		info.setOutPos(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_ENDPOS)));
		info.setSchemeId(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_SCHEMEID)));
		info.setIsRouteVisit(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_ISROUTEVISIT)));
		info.setCalendarId(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_CALENDARID)));
		info.setIsSave(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_ISSAVE)));
		info.setRightCode(cur.getString(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_RIGHTCODE)));
		info.setRelatedVisitId(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_RELATEDVISITID)));
		info.setIsCheckVisit(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_ISCHECKVISIT)));
		info.setShopId(cur.getInt(cur.getColumnIndex(MsgVisitedShopColumns.TABLE_SHOPID)));
		return info;
	}

	private ArrayList<VisitedShopInfo> getList(String selection, String[] args) {
		ArrayList<VisitedShopInfo> list = new ArrayList<VisitedShopInfo>();
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_VISITEDSHOP, null, selection, args, null, null,
				MsgVisitedShopColumns.TABLE_STARTTIME);
		if (cur != null && cur.moveToFirst()) {
			do {
				list.add(getInfo(cur));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/** 今天已结束的拜访 */
	private ArrayList<VisitedShopInfo> getTodaySavedList() {
		return getList(MsgVisitedShopColumns.TABLE_ISSAVE + "=1 and " + MsgVisitedShopColumns.TABLE_STARTTIME
				+ " like ?", new String[] { GpsUtils.getDate() + "%" });
	}

	/** 一条拜访的状态：1 跳跃，2 已拜访，3 已下单，4 已提交(自定义表单) */
	private int getState(VisitedShopInfo info) {
		// Self-defined form visits rank 4 before the jump flag is checked. Otherwise a jump gives
		// 1, and an order (hasorder 3) gives 3 over a plain visit's 2.
		if (info.getVisitType() == Config.VisitType.ZDYBD.ordinal()) {
			return 4;
		}
		if (info.getIsPass() == 1) {
			return 1;
		}
		return info.getHasOrder() == 3 ? 3 : 2;
	}

	private int getState(ArrayList<VisitedShopInfo> list) {
		int state = 0;
		for (VisitedShopInfo info : list) {
			// The highest state wins: a shop jumped once (1) and later visited with an order (3)
			// reports 3. An empty list stays 0.
			state = Math.max(state, getState(info));
		}
		return state;
	}

	/**
	 * 门店今天的拜访状态：0 未拜访，1 已跳跃，2 已拜访，3 已下单，4 已提交
	 */
	public int getShopVisitState(int shopId) {
		return getState(getList(MsgVisitedShopColumns.TABLE_ISSAVE + "=1 and " + MsgVisitedShopColumns.TABLE_SHOPID
				+ "=? and " + MsgVisitedShopColumns.TABLE_STARTTIME + " like ?",
				new String[] { String.valueOf(shopId), GpsUtils.getDate() + "%" }));
	}

	/**
	 * 计划拜访下门店的拜访状态，取值同getShopVisitState
	 */
	public int getVisitStatus(int calendarId, int shopId, String rightCode) {
		// Unlike getShopVisitState there is no date check here, so finished visits from any day
		// with this calendar id count. A null rightCode is matched as an empty string.
		return getState(getList(MsgVisitedShopColumns.TABLE_ISSAVE + "=1 and " + MsgVisitedShopColumns.TABLE_SHOPID
				+ "=? and " + MsgVisitedShopColumns.TABLE_CALENDARID + "=? and " + MsgVisitedShopColumns.TABLE_RIGHTCODE
				+ "=?", new String[] { String.valueOf(shopId), String.valueOf(calendarId), rightCode == null ? ""
				: rightCode }));
	}

	/**
	 * 今天的拜访统计：[0] 今天拜访门店数，[1] 临时拜访门店数，[2] 路线中已跳跃门店数，[3] 今天路线门店数，
	 * [4] 路线中已拜访门店数
	 */
	public int[] getTodayVisitNum() {
		int[] num = new int[5];
		ArrayList<Integer> routeShops = getTodayRouteShopIds();
		ArrayList<Integer> visited = new ArrayList<Integer>();
		for (VisitedShopInfo info : getTodaySavedList()) {
			if (!visited.contains(info.getShopId())) {
				visited.add(info.getShopId());
			}
		}
		// Example: route shops 5, 7 and 9, with finished visits to shops 5, 5 and 11, give visited
		// = 5 and 11. So [0] is 2, [1] is 1 for shop 11, and [3] is 3.
		num[0] = visited.size();
		for (int shopId : visited) {
			if (!routeShops.contains(shopId)) {
				num[1]++;
			}
		}
		num[3] = routeShops.size();
		for (int shopId : routeShops) {
			// Each route shop is queried again through getShopVisitState. State 1 counts as jumped
			// and 2 to 4 as visited, while 0 counts in neither.
			int state = getShopVisitState(shopId);
			if (state == 1) {
				num[2]++;
			} else if (state > 1) {
				num[4]++;
			}
		}
		return num;
	}

	private ArrayList<Integer> getTodayRouteShopIds() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// The route comes from the calendar entry for GpsUtils.getWorkDate, not the getDate used
		// elsewhere here. No route id, or a route whose id is 0 or less, gives an empty list.
		int routeId = CalendarDB.getInstance().getRouteIdByDate(GpsUtils.getWorkDate());
		if (routeId > 0) {
			FormRoute route = RouteDB.getInstance().getRouteInfoById(routeId);
			if (route.getId() > 0) {
				// Shop ids are split on ; and repeats are dropped, keeping the first order.
				int[] ids = GpsUtils.stringToArray(route.getShopIds(), ';');
				for (int id : ids) {
					if (!list.contains(id)) {
						list.add(id);
					}
				}
			}
		}
		return list;
	}

	/**
	 * 把今天临时拜访过、不在列表中的门店加到列表末尾
	 */
	public void addTempVisit(ArrayList<Integer> shopIdList) {
		// Only finished visits count, and shops are appended in start time order; the passed list
		// is changed in place.
		for (VisitedShopInfo info : getTodaySavedList()) {
			if (info.getIsTempVisit() == 1 && info.getShopId() > 0 && !shopIdList.contains(info.getShopId())) {
				shopIdList.add(info.getShopId());
			}
		}
	}

	/** 删除门店今天的跳跃记录 */
	public void deleteJumpShop(int shopId) {
		// Today's jump visits are removed whether finished or not, together with all their step
		// data.
		for (VisitedShopInfo info : getList(MsgVisitedShopColumns.TABLE_SHOPID + "=? and "
				+ MsgVisitedShopColumns.TABLE_ISJUMP + "=1 and " + MsgVisitedShopColumns.TABLE_STARTTIME + " like ?",
				new String[] { String.valueOf(shopId), GpsUtils.getDate() + "%" })) {
			clearDataByVisitId(info.getVisitId());
		}
	}

	/** 正在拜访的门店ID，没有时为0 */
	public int getVisitingShopId() {
		String visitId = PrefsSys.getVisitId();
		if (visitId == null || visitId.length() == 0) {
			return 0;
		}
		ArrayList<VisitedShopInfo> list = getList(MsgVisitedShopColumns.TABLE_VISITID + "=?", new String[] { visitId });
		// Returns 0 when no visit id is stored or when its row is gone.
		return list.size() == 0 ? 0 : list.get(0).getShopId();
	}

	/**
	 * 按visitid取已结束的拜访，没有时为null。各步骤字段记录放入defined，提交记录放入proc，均为JSON数组
	 */
	public VisitedShopInfo getVisitedShopInfo(String visitId) {
		// Unfinished visits return null here even when their row exists.
		ArrayList<VisitedShopInfo> list = getList(MsgVisitedShopColumns.TABLE_ISSAVE + "=1 and "
				+ MsgVisitedShopColumns.TABLE_VISITID + "=?", new String[] { visitId });
		if (list.size() == 0) {
			return null;
		}
		VisitedShopInfo info = list.get(0);
		info.setDefined(getRecArray("table_work_visitfieldrec", visitId, new String[] { "markid", "type", "value" },
				new String[] { "markId", "type", "value" }));
		info.setProc(getRecArray("table_work_visitprocrec", visitId, new String[] { "proc", "value" },
				new String[] { "proc", "value" }));
		return info;
	}

	private String getRecArray(String table, String visitId, String[] columns, String[] keys) {
		JSONArray array = new JSONArray();
		Cursor cur = mSQLiteDatabase.query(table, null, "visitid=?", new String[] { visitId }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				JSONObject obj = new JSONObject();
				try {
					for (int i = 0; i < columns.length; i++) {
						// Column values are read as strings and stored under the matching key,
						// such as markid under markId. A JSONException leaves that object partial,
						// but it is still added.
						obj.put(keys[i], cur.getString(cur.getColumnIndex(columns[i])));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(obj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return array.toString();
	}

	/** 已结束未上传的拜访ID */
	public void getUnuploadVisitedIdArray(ArrayList<String> visitIds) {
		for (VisitedShopInfo info : getList(MsgVisitedShopColumns.TABLE_ISSAVE + "=1 and "
				+ MsgVisitedShopColumns.TABLE_ISUPLOAD + "=0", null)) {
			// Appends to the caller's list and skips ids already in it.
			if (!visitIds.contains(info.getVisitId())) {
				visitIds.add(info.getVisitId());
			}
		}
	}

	public void setVisitDataIsUpload(String visitId) {
		ContentValues cv = new ContentValues();
		cv.put(MsgVisitedShopColumns.TABLE_ISUPLOAD, 1);
		mSQLiteDatabase.update(TABLE_WORK_VISITEDSHOP, cv, MsgVisitedShopColumns.TABLE_VISITID + "=?",
				new String[] { visitId });
	}

	/** 结束拜访时把本次拜访的照片置为完成，以便随拜访上传 */
	public void operVisitPhoto(String visitId) {
		PhotoMsgDB.getInstance().setPhotoStatus(0, 1, 2, visitId);
	}

	/** 今天已结束的巡查拜访 */
	public void getCheckedShopList(ArrayList<VisitedShopInfo> list) {
		// Appends to the caller's list rather than replacing it.
		list.addAll(getList(MsgVisitedShopColumns.TABLE_ISSAVE + "=1 and " + MsgVisitedShopColumns.TABLE_ISCHECKVISIT
				+ "=1 and " + MsgVisitedShopColumns.TABLE_STARTTIME + " like ?", new String[] { GpsUtils.getDate()
				+ "%" }));
	}

	/** 某天已结束的拜访 */
	public ArrayList<VisitedShopInfo> getAllVisitedShopInfo(String date) {
		// date is matched as a prefix of the starttime text.
		return getList(MsgVisitedShopColumns.TABLE_ISSAVE + "=1 and " + MsgVisitedShopColumns.TABLE_STARTTIME
				+ " like ?", new String[] { date + "%" });
	}

	/** 今天该业务下已结束的临时拜访 */
	public void getAllVisitedBriefInfo(String rightCode, ArrayList<VisitedShopInfo> list) {
		list.addAll(getList(MsgVisitedShopColumns.TABLE_ISSAVE + "=1 and " + MsgVisitedShopColumns.TABLE_ISTEMPVISIT
				+ "=1 and " + MsgVisitedShopColumns.TABLE_RIGHTCODE + "=? and " + MsgVisitedShopColumns.TABLE_STARTTIME
				+ " like ?", new String[] { rightCode == null ? "" : rightCode, GpsUtils.getDate() + "%" }));
	}

	public int getTodayVisitedShopNum() {
		// Counts finished visits, not distinct shops, so two visits to one shop count twice;
		// getTodayVisitNum [0] counts shops instead.
		return getTodaySavedList().size();
	}

	/** 今天下了订单的拜访数 */
	public int getTodayOrderNum() {
		int num = 0;
		for (VisitedShopInfo info : getTodaySavedList()) {
			// hasorder 3 is the same test getState uses for the ordered state.
			if (info.getHasOrder() == 3) {
				num++;
			}
		}
		return num;
	}

	/** 今天下了订单、尚未上传的拜访数 */
	public int getTodayUnUploadOrderNum() {
		int num = 0;
		for (VisitedShopInfo info : getTodaySavedList()) {
			if (info.getHasOrder() == 3 && info.getIsUpload() == 0) {
				num++;
			}
		}
		return num;
	}

	public int getUnsendVisitedShopNum() {
		// Counts finished, not-yet-uploaded visits from any day, unlike the today-only counts
		// above.
		return getList(MsgVisitedShopColumns.TABLE_ISSAVE + "=1 and " + MsgVisitedShopColumns.TABLE_ISUPLOAD + "=0",
				null).size();
	}

	/** 新增门店上传成功后，把临时门店ID换成服务器返回的ID */
	public void updateVisitedShopNewId(int oldShopId, int newShopId) {
		ContentValues cv = new ContentValues();
		cv.put(MsgVisitedShopColumns.TABLE_SHOPID, newShopId);
		// Every row with the old shop id is changed, finished or not and from any day.
		mSQLiteDatabase.update(TABLE_WORK_VISITEDSHOP, cv, MsgVisitedShopColumns.TABLE_SHOPID + "=?",
				new String[] { String.valueOf(oldShopId) });
	}

	/** 新门店已结束未上传的拜访ID，没有时为空串 */
	public String isNewShopCanUpload(int newShopId) {
		ArrayList<VisitedShopInfo> list = getList(MsgVisitedShopColumns.TABLE_SHOPID + "=? and "
				+ MsgVisitedShopColumns.TABLE_ISSAVE + "=1 and " + MsgVisitedShopColumns.TABLE_ISUPLOAD + "=0",
				new String[] { String.valueOf(newShopId) });
		// With several matches, the id of the earliest by start time is returned.
		return list.size() > 0 ? list.get(0).getVisitId() : "";
	}

	/** 删除一次拜访各步骤的数据，拜访记录保留以显示门店今天的拜访状态 */
	public void deleteVisitData(String visitId) {
		// Every listed table is cleared with visitid=?, so each must have a visitid column. A
		// table holding per-visit rows that is left out of VISIT_WORK_TABLES keeps those rows
		// after the visit is cleared.
		for (String table : VISIT_WORK_TABLES) {
			mSQLiteDatabase.delete(table, "visitid=?", new String[] { visitId });
		}
	}

	/** 删除一次拜访的记录及其各步骤数据 */
	public void clearDataByVisitId(String visitId) {
		if (visitId == null) {
			return;
		}
		deleteVisitData(visitId);
		mSQLiteDatabase.delete(TABLE_WORK_VISITEDSHOP, MsgVisitedShopColumns.TABLE_VISITID + "=?",
				new String[] { visitId });
	}

	/** 拜访方案重新下发时，清除未结束的拜访 */
	public void clearUnusefulVisitData() {
		// Matches every unfinished visit, including any started today.
		for (VisitedShopInfo info : getList(MsgVisitedShopColumns.TABLE_ISSAVE + "=0", null)) {
			clearDataByVisitId(info.getVisitId());
		}
	}

	/** 清除今天以前已上传的拜访 */
	public void clearOverdueData() {
		// The comparison is on text: a starttime beginning with today's date text is never less
		// than that text, so today's uploaded visits are always kept. Only isupload is checked
		// here, not isSave.
		for (VisitedShopInfo info : getList(MsgVisitedShopColumns.TABLE_ISUPLOAD + "=1 and "
				+ MsgVisitedShopColumns.TABLE_STARTTIME + " < ?", new String[] { GpsUtils.getDate() })) {
			clearDataByVisitId(info.getVisitId());
		}
	}
}
