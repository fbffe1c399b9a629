/*
 * Unpacks a downloaded sync buffer in the background, writes each record into local SQLite tables,
 * then sends one result message to a Handler from onPostExecute. doInBackground walks the buffer
 * as a chain of records: a length-prefixed type name, an ack byte, a 4-byte data length, then
 * GBK-encoded JSON. It dispatches on the type name to one parse method per table, and many of them
 * share one scheme: ack 1 leaves the table alone, ack 3 empties it first, and items whose flag is
 * 3 are deleted while the rest are updated or inserted. The RelatedShop record is only held in
 * memory. After the buffer is consumed, and when no protocol object was given or its data type is
 * RelatedShop, handlerShop uses that record to prune shops, last-visit rows and route shop lists,
 * and handlerShopScheme adds optional shop fields driven by the system codes. The Handler then
 * gets what 1 after a full parse, or 2 when a length check stopped the parse early.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.printbill.PrintBillUtilDB;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.declaresign.SignDB;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.shopmanage.ShopSchemeDB;
import com.zenvotec.crm.shopmanage.ShopSchemeDefineInfo;
import com.zenvotec.crm.shopmemo.FormShopMemo;
import com.zenvotec.crm.shopmemo.ShopMemoDB;
import com.zenvotec.crm.visit.VisitFieldInfo;
import com.zenvotec.crm.visit.VisitSchemeInfo;
import com.zenvotec.crm.visit.VisitStepInfo;
import com.zenvotec.crm.visit.VisitTabInfo;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.crm.visit.definescheme.FormSchemeInfo;
import com.zenvotec.crm.visit.definescheme.SchemeFieldInfo;
import com.zenvotec.crm.workachieve.WorkAchieveTypeDB;
import com.zenvotec.crm.workachieve.manager.ManagerAchieveTypeDB;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are single-use AsyncTask objects, so the Handler, the cancel flag and the related-shop
 * list all belong to one run.
 */
public class AutoSynDataParserTask extends AsyncTask<Object, Void, byte[]> {

	private final static String TAG = AutoSynDataParserTask.class.getSimpleName();
	
	/**
	 * Receives the one completion message; set to null after sending or on cancel, so no second
	 * message goes out.
	 */
	private Handler mHandler = null;
	/**
	 * Returned as msg.obj, and checked after parsing: when it is null or its data type is
	 * RelatedShop, the shop pruning steps run.
	 */
	private DnSynDataProtocol mDnProtocol = null;
	/**
	 * Message code for onPostExecute. It stays 2 if doInBackground returns early on a bad length,
	 * and becomes 1 only after the finishing steps have run.
	 */
	private int mErrorAckType = 2;
	/**
	 * Cleared by onCancelled. The record loop and the finishing block both test it, so a cancel
	 * stops parsing at the next record boundary and skips the finishing steps.
	 */
	private boolean mIsRuning = true;
	/**
	 * Set only by parseRelatedShopObj during this run and read by handlerShop afterwards. It stays
	 * null when no non-empty RelatedShop record arrives, and handlerShop treats that as no related
	 * shops at all.
	 */
	private List<FormRelatedShop> mRelatedShopArray;

	
	/**
	 * Without a protocol object, the finishing block always runs handlerShop and
	 * handlerShopScheme.
	 */
	public AutoSynDataParserTask(Handler handler) {
		this(handler, null);
	}

	public AutoSynDataParserTask(Handler handler, DnSynDataProtocol dnProtocol) {
		mHandler = handler;
		mDnProtocol = dnProtocol;
		mIsRuning = true;
	}

	/**
	 * Records are written to the database as soon as each is read, so a later record that ends the
	 * parse early leaves the earlier records already stored.
	 */
	@Override
	protected byte[] doInBackground(Object... params) {
		// The single parameter must be the raw byte[] buffer; any other type fails this cast.
		byte[] result = (byte[]) params[0];
		// Read offset into result. Each field read advances it, so between records it points at
		// the next type-length byte.
		int curbytes = 0;
		while(mIsRuning&&curbytes < result.length) {
			// The type length is one signed byte, so values above 127 come out negative and end
			// the parse; type names are limited to 127 bytes.
			int typelen = result[curbytes];
			curbytes++;
			// Needs room for the type name, the ack byte and the 4-byte data length. With 10 bytes
			// left after the length byte, typelen 5 passes (5 + 5 = 10) but 6 fails. Returning
			// null here skips the finishing block, so mErrorAckType stays 2.
			if(typelen < 0 || typelen + 5 > result.length - curbytes) {
				return null;
			}
			byte[] typebytes = new byte[typelen];
			System.arraycopy(result, curbytes, typebytes, 0, typelen);
			curbytes += typelen;
			// The name is decoded with the platform default charset, while the payload below uses
			// GBK; the dispatch compares it against ASCII literals.
			String type = new String(typebytes);
			// The ack byte is passed to the parse method unchanged; each method decides what 1, 3
			// or other values mean for its table.
			int ack = result[curbytes];
			curbytes++;
			// Four bytes of data length, combined by GpsUtils.byteArraytoInt in whatever byte
			// order that method uses.
			int datalength = GpsUtils.byteArraytoInt(result[curbytes], result[curbytes + 1], result[curbytes + 2], result[curbytes + 3]);
			curbytes += 4;
			// A negative length, or one longer than the bytes left, ends the parse with
			// mErrorAckType still 2.
			if(datalength < 0 || datalength > result.length - curbytes) {
				return null;
			}
			byte[] databytes = new byte[datalength];
			System.arraycopy(result, curbytes, databytes, 0, datalength);
			// If GBK were unavailable the payload would be passed on as an empty string; the
			// offset still moves past it.
			String str = "";
			try {
				str = new String(databytes,"GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The offset is advanced before dispatch, so a record whose type matches no branch is
			// skipped and the loop goes on to the next record.
			curbytes += datalength;
			YXLog.i(TAG, type + ", ack = " + ack + ",len=" + datalength);
			// Type names are matched exactly and case-sensitively. The order of records in the
			// buffer decides the order in which tables are written.
			if(type.equals("Shop"))	//客户
			{
				parseShopObj(ack,str);
			}
			else if(type.equals("RelatedShop")) //关联客户
			{
				// This call only stores the list; the database work for related shops waits for
				// handlerShop after the loop, so the RelatedShop record may appear anywhere in the
				// buffer.
				parseRelatedShopObj(ack,str);
			}
			else if(type.equals("Route"))	//线路
			{
				parseRouteObj(ack,str);
			}
			else if(type.equals("Calendar")) //日历
			{
				parseCalendarObj(ack,str);
			}
			else if(type.equals("CommoditySort"))	//商品分类
			{
				parseCommoditySortObj(ack,str);
			}
			else if(type.equals("Commodity"))	//商品
			{
				parseCommodityObj(ack,str);
			}
			else if(type.equals("Channel"))		//渠道
			{
				parseChannelObj(ack,str);
			}
			else if(type.equals("Franchiser"))		//经销商
			{
				parseFranchiserObj(ack,str);
			}
			else if(type.equals("AreaCommodity"))  //区域商品表
			{
				parseAreaCommodityObj(ack,str);
			}
			else if(type.equals("ChannelCommodity")) //渠道商品表
			{
				parseChannelCommodityObj(ack,str);
			}
			else if(type.equals("FranchiserCommodity"))  //经销商商品表
			{
				parseFranchiserCommodityObj(ack,str);
			}
			else if(type.equals("DefineCommoditySort"))	//自定义商品分类
			{
				parseDefineCommoditySortObj(ack,str);
			}
			else if(type.equals("District")) //地区
			{
				parseDistrictObj(ack,str);
			}
			else if(type.equals("RelatedDistrict")) //关联地区
			{
				parseRelatedDistrictObj(ack,str);
			}
			else if(type.equals("UserCode")) //下拉列表
			{
				parseUserCodeObj(ack,str);
			}
			else if(type.equals("ShopDetailScheme")) //客户属性展示
			{
				parseShopDetailObj(ack,str);
			}
			else if(type.equals("ShopQueryScheme")) //客户查询条件
			{
				parseShopQueryObj(ack,str);
			}
			else if(type.equals("ShopScheme")) //自定义字段
			{
				parseShopSchemeObj(ack,str);
			}
			else if(type.equals("VisitScheme")) //拜访方案
			{
				parseVisitSchemeObj(ack,str);
			}
			else if(type.equals("FormScheme")) //表单方案
			{
				parseFormSchemeObj(ack,str);
			}
			else if(type.equals("KACode")) //KA代码
			{
				parseKACodeObj(ack,str);
			}
			else if(type.equals("ShopLastVisit")) //上次拜访
			{
				parseRouteLastVisitObj(ack,str);
			}
			else if(type.equals("Rival")) //竞争对手
			{
				parseCompetitonBrand(ack,str);
			}
			else if(type.equals("RivalCommodity")) //竞争对手商品
			{
				parseCompetitionCommodity(ack,str);
			}
			else if(type.equals("SystemCode")) //系统代码
			{
				parseSystemCode(ack,str);
			}
			else if(type.equals("PromotionCase")) //促销案例
			{
				parsePromotionCase(ack,str);
			}
			else if(type.equals("Proxy")) //临时代办处
			{
				parseProxy(ack,str);
			}
			else if(type.equals("ShopFee")) //门店费用表
			{
				parseShopFee(ack,str);
			}
			else if(type.equals("ShopMaterial")) //门店物料表
			{
				parseShopMaterial(ack,str);
			}
			else if(type.equals("DefinedMaterialCase")) //门店自定义物料申请理由
			{
				parseDefinedMaterialCase(ack,str);
			}
			else if(type.equals("DefinedShopMaterial")) //自定义物料，包括自定义物料分类与自定义物料
			{
				parseDefinedShopMaterial(ack,str);
			}
			else if(type.equals("ShopSaler")) //门店促销员或导购员
			{
				parseShopSaler(ack,str);
			}
			else if(type.equals("ShopBarcode")) //门店条码
			{
				parserShopBarcode(ack,str);
			}
			else if(type.equals("DisplayCheckItem")) //陈列申报项目
			{
				parserDisplayCheckItem(ack,str);
			}
			else if(type.equals("GroupPerson")) //下发人员变化
			{
				parserGroupPerson(ack,str);
			}
			else if(type.equals("Plan")) //日历计划
			{
				parseCalendarPlanObj(ack,str);
			}
			else if(type.equals("WorkScheme")) //工作方案
			{
				parseWorkSchemeObj(ack,str);
			}
			else if(type.equals("BillPrintScheme")) //票据
			{
				// Bill print schemes, today's sign records, achievement types and display flow
				// types are handed to their own singletons with the raw ack and text.
				PrintBillUtilDB.getInstance().parseBillPrintObj(ack, str);
			}
			else if(type.equals("GMShopISP")) //ISP
			{
				parseGMShopISPObj(ack, str);
			}
			else if(type.equals("GMFoodSafeItem")) //GMFoodSafeObj
			{
				parseGMFoodSafeObj(ack, str);
			}
			else if(type.equals("ShopMemo")) //客户备忘录
			{
				parseShopMemoObj(ack,str);
			}
			else if(type.equals("ShopEquitpment")) //门店设备
			{
				parserShopEquipment(ack,str);
			}
			else if(type.equals("WorkAreaBound")) //考勤区域
			{
				parseWorkAreaBound(ack,str);
			}
			else if(type.equals("WorkTime")) //工作时间
			{
				parseWorkTime(ack,str);
			}
			else if(type.equals("GroupInfo")) //分组管理
			{
				// The three group record types share one parser; the int chooses the target table.
				parserGroupInfo(ack,str,0);
			}
			else if(type.equals("TotalGroupInfo")) //公司分组管理
			{
				parserGroupInfo(ack,str,1);
			}
			else if(type.equals("DeliverGroupInfo")) //配送分组管理
			{
				parserGroupInfo(ack,str,2);
			}
			else if(type.equals("TodaySign")) //当日签到（包括下班签到）
			{
				SignDB.getInstance().parserSign(ack,str);
			}
			else if(type.equals("WorkAchieveType")) //营销工作成果分类
			{
				WorkAchieveTypeDB.getInstance().parserAchieveType(ack,str);
			}
			else if(type.equals("ManagerAchieveType")) //管理工作成果分类
			{
				ManagerAchieveTypeDB.getInstance().parserManagerAchieveType(ack,str);
			}
			else if(type.equals("DisplayRegister") || type.equals("DisplayPolicy"))
			{
				// 不做处理
			}
			else if(type.equals("DisplayFlowType")) // 陈列流程类型
			{
				DisplayFlowTypeDB.getInstance().parserDisplayFlowType(ack, str);
			}
			else if(type.equals("MyShopLastVisit")) // 上次拜访
			{
				MyShopLastVisitDB.getInstance().parserMyShopLastVisit(ack, str);
			}
		}
		// Skipped after a cancel, so a cancelled run neither prunes shops nor marks the base data
		// as parsed.
		if(mIsRuning)
		{
			// handlerShop treats a null or empty mRelatedShopArray as no related shops and removes
			// shop rows. For that reason it runs only when no protocol object was given or the
			// protocol's data type is RelatedShop.
			if(mDnProtocol==null || mDnProtocol.getDataType().equals("RelatedShop"))
			{
				handlerShop();
				handlerShopScheme();
			}
			// Set only after the post-processing has run; onPostExecute reports it as msg.what.
			mErrorAckType = 1;
			// Runs after the whole buffer, so sort numbers are refreshed once, after any
			// CommoditySort rows in this buffer are stored.
			CommoditySortDB.getInstance().updateSortNo();//更新商品分类排序号
			PrefsSys.setIsBaseInfoParserFinish(true);//基础数据解析完成
		}
		// The return value is always null; onPostExecute does not read it and reports
		// mErrorAckType instead.
		return null;
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);
		// Sends one message with what set to 1 or 2 and obj set to the protocol object, then drops
		// the Handler reference so a later call sends nothing.
		if(mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = mErrorAckType;
			msg.obj = mDnProtocol;
			mHandler.sendMessage(msg);
			mHandler = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel, so no completion message is
	 * sent. Clearing mIsRuning also stops the record loop at the next record boundary.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(mHandler != null) {
			mHandler = null;
		}
		mIsRuning = false;
	}
	
	/**
	 * Reconciles stored shops, route last-visit rows and route shop lists with mRelatedShopArray.
	 * Related shops keep their row and get ismainman updated; the rest are removed. Membership is
	 * checked by a linear scan of the related list, so each pass costs the number of rows times
	 * the number of related entries.
	 */
	private void handlerShop() {
		// With no related shops, shop rows are removed through DeleteDataByBiggerCondition on id
		// against 0, and the other cleanup steps are skipped.
		if(mRelatedShopArray==null || mRelatedShopArray.size()==0)
		{
			DBUtils.getInstance().DeleteDataByBiggerCondition("table_basic_shop","id",0);
			return;
		}
		String time;
		int shopid;
		ArrayList<Integer> idarray;
		String shopids;
		int[] shopidarray;
		int[] newintarray;
		String newshopids;
		ArrayList<FormRoute> routeArrays;
		ArrayList<Integer> newarray;
		int size;
		boolean isExist;
		FormRoute formRoute;
		FormRelatedShop formRelated;
		// The updates and deletes below run between beginTransaction and endTransaction.
		DBUtils.getInstance().beginTransaction();
		// 更新关联客户的主责业务员标志，删除已不再关联的客户
		ArrayList<FormShop> array = ShopDB.getInstance().getAllShopInfo();
		// The shop snapshot is read once, before any delete, so the loops below still visit shops
		// removed in the first pass.
		for(int i=0; i<array.size(); i++) {
			// Rows with a negative id are neither matched nor deleted here.
			if(array.get(i).getId() >= 0)
			{
				isExist = false;
				for(int j=0; j<mRelatedShopArray.size(); j++) {
					formRelated = mRelatedShopArray.get(j);
					if(array.get(i).getId() == formRelated.getId()) {
						isExist = true;
						ContentValues cv = new ContentValues();
						cv.put("ismainman", formRelated.getIsMainMan());
						DBUtils.getInstance().updateTable("table_basic_shop", cv, "id", formRelated.getId());
						break;
					}
				}
				if(!isExist) {
					DBUtils.getInstance().DeleteDataByCondition("table_basic_shop", "id", array.get(i).getId());
				}
			}
		}
		// 客户的上次拜访时间以上次拜访表中的时间为准
		for(int i=0; i<array.size(); i++) {
			// Every shop in the snapshot, including negative ids and ones just deleted, gets
			// last_visittime copied from MyShopLastVisitDB.
			shopid = array.get(i).getId();
			time = MyShopLastVisitDB.getInstance().getLastVisitTime(array.get(i).getId());
			ContentValues cv = new ContentValues();
			cv.put("last_visittime", time);
			DBUtils.getInstance().updateTable("table_basic_shop", cv, "id", shopid);
		}
		
		// 清理上次拜访表中已经不在关联客户中的客户
		idarray = RouteLastVisitDB.getInstance().getShopLastVisitShopIdArray();
		for(int i=0; i<idarray.size(); i++) {
			isExist = false;
			for(int j=0; j<mRelatedShopArray.size(); j++) {
				formRelated = mRelatedShopArray.get(j);
				if(idarray.get(i)==formRelated.getId()) {
					isExist = true;
					break;
				}
			}
			if(!isExist) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_routelastvisit", "shopid", idarray.get(i));
			}
		}
		
		// 从线路中清除已经不存在的关联客户
		routeArrays = RouteDB.getInstance().getAllRouteInfo();
		size = routeArrays.size();
		for(int i=0; i<size; i++) {
			newarray = new ArrayList<Integer>();
			// 向newarray加入需要保留的客户
			formRoute = routeArrays.get(i);
			shopids = formRoute.getShopIds();
			// A route stores its shops as ids separated by ';'. A null array from stringToArray
			// leaves that route unchanged.
			shopidarray = GpsUtils.stringToArray(shopids,';');
			if(shopidarray != null) {
				for(int k=0;k<shopidarray.length;k++) {
					isExist = false;
					for(int j=0;j<mRelatedShopArray.size();j++) {
						formRelated = mRelatedShopArray.get(j);
						if(shopidarray[k]==formRelated.getId()) {
							isExist = true;
							break;
						}
					}
					// Kept ids keep their original order: shopids "5;7;9" with related ids 5 and 9
					// becomes "5;9".
					if(isExist) {
						newarray.add(shopidarray[k]);
					}
				}
				// 得到新的关联客户id字符串
				newintarray = GpsUtils.getIntegerArraybyArraylist(newarray);
				// A route keeps its row even when none of its shops survive; only its shopids
				// value changes.
				newshopids = GpsUtils.arrayToString(newintarray, ";");
				ContentValues cv = new ContentValues();
				cv.put("shopids", newshopids);
				DBUtils.getInstance().updateTable("table_basic_route", cv, "id", formRoute.getId());
			}
		}
		DBUtils.getInstance().endTransaction();
	}
	
	/**
	 * Adds built-in shop fields when the matching system code parses to 1: ShopLoad_Fra for
	 * franchiser, ShopLoad_Com for saleCommodity and ShopLoad_Lin for oneselfLinkman. Each field
	 * gets a markid row in the detail-scheme table and a row in the scheme table. Each row is
	 * inserted only when no row with that markid exists, so repeated runs add nothing new. Because
	 * this runs after the loop, it puts these rows back after an ack-3 ShopDetailScheme or
	 * ShopScheme record has cleared them.
	 */
	private void handlerShopScheme() {
		String franchiser, commodity, linkman;
		int hasfranchiser, hascommodity, haslinkman;
		franchiser = SystemCodeDB.getInstance().getSystemCode("ShopLoad_Fra");
		commodity = SystemCodeDB.getInstance().getSystemCode("ShopLoad_Com");
		linkman = SystemCodeDB.getInstance().getSystemCode("ShopLoad_Lin");
		// A value other than 1 after strToInt leaves that field out; a field already stored is not
		// removed.
		hasfranchiser = GpsUtils.strToInt(franchiser);
		hascommodity = GpsUtils.strToInt(commodity);
		haslinkman = GpsUtils.strToInt(linkman);
		if(hasfranchiser == 1)
		{
			ContentValues cv = new ContentValues();
			cv.put("markid", "franchiser");
			if(!DBUtils.getInstance().isExistByStr("table_basic_shopdetailscheme","markid", "franchiser")) {
				DBUtils.getInstance().AddData(cv, "table_basic_shopdetailscheme");
			}
			ContentValues cv1 = new ContentValues();
			cv1.put("markid","franchiser");
			cv1.put("canmodify",1);
			// Only the franchiser field reads its required flag from a system code
			// (ShopLoad_IsFraMust); the other two are always written with ismust 0.
			cv1.put("ismust",GpsUtils.strToInt(SystemCodeDB.getInstance().getSystemCode("ShopLoad_IsFraMust")));
			cv1.put("name","经销商");
			cv1.put("isdefine",0);
			cv1.put("type","");
			cv1.put("args","");
			if(!DBUtils.getInstance().isExistByStr("table_basic_shopscheme","markid", "franchiser")) {
				DBUtils.getInstance().AddData(cv1, "table_basic_shopscheme");
			}
		}
		if(hascommodity == 1)
		{
			ContentValues cv = new ContentValues();
			cv.put("markid", "saleCommodity");
			if(!DBUtils.getInstance().isExistByStr("table_basic_shopdetailscheme","markid", "saleCommodity")) {
				DBUtils.getInstance().AddData(cv, "table_basic_shopdetailscheme");
			}
			ContentValues cv1 = new ContentValues();
			cv1.put("markid","saleCommodity");
			cv1.put("canmodify",1);
			cv1.put("ismust",0);
			cv1.put("name","销售品项");
			cv1.put("isdefine",0);
			cv1.put("type","");
			cv1.put("args","");
			if(!DBUtils.getInstance().isExistByStr("table_basic_shopscheme","markid", "saleCommodity")) {
				DBUtils.getInstance().AddData(cv1, "table_basic_shopscheme");
			}
		}
		if(haslinkman == 1)
		{
			ContentValues cv = new ContentValues();
			cv.put("markid", "oneselfLinkman");
			if(!DBUtils.getInstance().isExistByStr("table_basic_shopdetailscheme","markid", "oneselfLinkman")) {
				DBUtils.getInstance().AddData(cv, "table_basic_shopdetailscheme");
			}
			ContentValues cv1 = new ContentValues();
			cv1.put("markid","oneselfLinkman");
			cv1.put("canmodify",1);
			cv1.put("ismust",0);
			cv1.put("name","联系人");
			cv1.put("isdefine",0);
			cv1.put("type","");
			cv1.put("args","");
			if(!DBUtils.getInstance().isExistByStr("table_basic_shopscheme","markid", "oneselfLinkman")) {
				DBUtils.getInstance().AddData(cv1, "table_basic_shopscheme");
			}
		}
	}

	//客户
	private void parseShopObj(int ack,String str) {
		if(ack == 1) {
			return;
		}
		// On ack 3, shop rows are removed with DeleteDataByBiggerCondition on id against 0 rather
		// than clearTable, and the saves run inside a transaction. Other acks save each shop
		// outside a transaction.
		if(ack == 3) {
			DBUtils.getInstance().DeleteDataByBiggerCondition("table_basic_shop","id",0);
			DBUtils.getInstance().beginTransaction();
		}
		List<FormShop> shopObj = JSON.parseArray(str,FormShop.class);
		FormShop form;
		int size = shopObj.size();
		for(int i=0; i<size; i++) {
			form = shopObj.get(i);
			// ShopDB.saveShopInfo receives the ack as well, so it decides there how each shop is
			// inserted or updated.
			ShopDB.getInstance().saveShopInfo(ack, form);
		}
		if(ack == 3) {
			DBUtils.getInstance().endTransaction();
		}
	}
	
	/**
	 * Ignores ack, including 1. A null or empty payload keeps the previous list, which is null on
	 * a fresh task. The parsed list replaces any earlier one, so with two RelatedShop records only
	 * the last one counts.
	 */
	public void parseRelatedShopObj(int ack,String str) {
		if(str!=null && str.length()!=0) {
			mRelatedShopArray = JSON.parseArray(str,FormRelatedShop.class);
		}
	}

	//线路
	public void parseRouteObj(int ack,String str) {
		if(ack == 1) {
			return;
		}
		// On ack 3 the route table is emptied first. Items are then upserted by id, except those
		// with flag 3, which are deleted by id.
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_route");
		}
		List<FormRoute> routeObj = JSON.parseArray(str,FormRoute.class);
		int size = routeObj.size();
		FormRoute form;
		int flag;
		for(int i=0; i<size; i++) {
			form = routeObj.get(i);
			flag = form.getFlag();
			if(flag == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_route","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("code",form.getCode());
				cv.put("id",form.getId());
				cv.put("name",form.getName());
				cv.put("shopids",form.getShopIds());
				if(DBUtils.getInstance().isExistbyId("table_basic_route",  "id", form.getId())) {
					DBUtils.getInstance().updateTable("table_basic_route", cv, "id", form.getId());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_route");
				}
			}
		}
	}
	public void parseCalendarPlanObj(int ack,String str) {  //日历计划
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_calendarplan");
		}
		List<FormCalendarPlan> calendarObj = JSON.parseArray(str,FormCalendarPlan.class);
		int size = calendarObj.size();
		FormCalendarPlan form;
		int flag;
		for(int i=0; i<size; i++) {
			form = calendarObj.get(i);
			flag = form.getFlag();
			if(flag == 3) {
				// Deleting and saving are left to CalendarPlanDB, with deletions by plan id.
				CalendarPlanDB.getInstance().deleteCalendarInfo(form.getId());
			}
			else {
				CalendarPlanDB.getInstance().saveCalendarInfo(form);
			}
		}
	}
	
	public void parseCalendarObj(int ack,String str) {		//日历
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_calendar");
		}
		List<FormCalendar> calendarObj = JSON.parseArray(str,FormCalendar.class);
		int size = calendarObj.size();
		FormCalendar form;
		int flag;
		for(int i=0; i<size; i++) {
			form = calendarObj.get(i);
			flag = form.getFlag();
			if(flag == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_calendar","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("id",form.getId());
				cv.put("date",form.getDate());
				// Existing rows are matched by date, not by id, so an item whose date is already
				// stored overwrites that row's id. Flag-3 deletions, by contrast, match on id.
				if(DBUtils.getInstance().isExistByStr("table_basic_calendar","date", form.getDate())) {
					DBUtils.getInstance().updateTable("table_basic_calendar", cv, "date", form.getDate());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_calendar");
				}
			}
		}
	}
	
	public void parseWorkSchemeObj(int ack,String str) {		//工作方案
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_workscheme");
		}
		List<FormWorkScheme> calendarObj = JSON.parseArray(str,FormWorkScheme.class);
		int size = calendarObj.size();
		FormWorkScheme form;
		int flag;
		for(int i=0; i<size; i++) {
			form = calendarObj.get(i);
			flag = form.getFlag();
			if(flag == 3) {
				// Work schemes are deleted by their right code rather than an id; saving is left
				// to WorkSchemeDB.
				WorkSchemeDB.getInstance().deleteWorkSchemeInfo(form.getRightCode());
			}
			else {
				WorkSchemeDB.getInstance().saveWorkSchemeInfo(form);
			}
		}
	}
	
	//商品分类
	public void parseCommoditySortObj(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_commoditysort");
		}
		List<FormCommoditySort> commoditySortObj = JSON.parseArray(str,FormCommoditySort.class);
		int size = commoditySortObj.size();
		FormCommoditySort form;
		int flag;
		// The transaction covers every ack, unlike the shop and commodity parsers, which open one
		// only on ack 3.
		DBUtils.getInstance().beginTransaction();
		for(int i=0; i<size; i++) {
			form = commoditySortObj.get(i);
			flag = form.getFlag();
			if(flag == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_commoditysort","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("flag",form.getFlag());
				cv.put("id",form.getId());
				cv.put("name",form.getName());
				cv.put("pId",form.getPId());
				// is_leaf is always written as 0 here. The stored value is left to
				// CommoditySortDB.updateIsLeafNode, which is called once the transaction ends.
				cv.put("is_leaf",0);
				if(DBUtils.getInstance().isExistbyId("table_basic_commoditysort","id", form.getId())) {
					DBUtils.getInstance().updateTable("table_basic_commoditysort", cv, "id", form.getId());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_commoditysort");
				}
			}
		}
		DBUtils.getInstance().endTransaction();
		CommoditySortDB.getInstance().updateIsLeafNode();
	}
	
	//商品 
	public void parseCommodityObj(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_commodity");
		}
		// The clear above runs before this length check, so an ack-3 record with an empty or
		// one-character payload leaves the commodity table empty. "[]" has length 2 and goes on to
		// parse an empty list.
		if(str.length() < 2)
		{
			return;
		}
		List<FormCommodity> commodityObj = JSON.parseArray(str,FormCommodity.class);
		int size = commodityObj.size();
		FormCommodity form;
		int flag;
		// On ack 3 the table was just cleared, so rows are added without an existence check,
		// inside one transaction. Other acks upsert by id without a transaction.
		if(ack == 3) {
			DBUtils.getInstance().beginTransaction();
		}
		for(int i=0; i<size; i++) {
			form = commodityObj.get(i);
			flag = form.getFlag();
			if(flag == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_commodity","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("bigbarcode",form.getBigBarCode());
				cv.put("smallbarcode",form.getSmallBarCode());
				cv.put("bigunit",form.getBigUnit());
				cv.put("smallunit",form.getSmallUnit());
				cv.put("alarmdays",form.getAlarmDays());
				cv.put("termdays",form.getTermDays());
				cv.put("flag",flag);
				cv.put("hasterm",form.getHasTerm());
				cv.put("scalename",form.getScaleName());
				// A ratio of 0 is stored as 1; any other ratio is stored as received, e.g. 12
				// stays 12.
				cv.put("unitradio",form.getUnitRatio()==0?1:form.getUnitRatio());
				cv.put("sortid",form.getSId());
				cv.put("id",form.getId());
				cv.put("name",form.getName());
				cv.put("selfsortid",form.getDsId());
				cv.put("type",form.getType());
				// Zero is replaced by 8388607; non-zero numbers are kept as they are.
				cv.put("no",form.getNo()==0?8388607:form.getNo());//No默认值
				if(ack == 3) {
					DBUtils.getInstance().AddData(cv, "table_basic_commodity");
				}
				else {
					if(DBUtils.getInstance().isExistbyId("table_basic_commodity", "id", form.getId())) {
						DBUtils.getInstance().updateTable("table_basic_commodity", cv, "id", form.getId());
					}
					else
					{
						DBUtils.getInstance().AddData(cv, "table_basic_commodity");
					}
				}
			}
		}
		if(ack == 3) {
			DBUtils.getInstance().endTransaction();
		}
	}
	
	public void parseChannelObj(int ack,String str)	//渠道
	{
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_channel");
		}
		// As with commodities, an ack-3 clear happens before this early return.
		if(str.length() < 2)
		{
			return;
		}
		List<FormChannel> channelObj = JSON.parseArray(str,FormChannel.class);
		int size = channelObj.size();
		FormChannel form;
		int flag;
		for(int i=0; i<size; i++) {
			form = channelObj.get(i);
			flag = form.getFlag();
			if(flag == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_channel","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("flag",flag);
				cv.put("id",form.getId());
				cv.put("isLeaf",form.getIsLeaf());
				cv.put("name",form.getName());
				cv.put("pId",form.getPId());
				// Channel rows are keyed on id together with isLeaf, so the same id can be stored
				// twice with different isLeaf values.
				if(DBUtils.getInstance().isExistby2Id("table_basic_channel", "id", form.getId(),
						"isLeaf", form.getIsLeaf())) {
					DBUtils.getInstance().updateTable("table_basic_channel", cv, "id", form.getId(),
								"isLeaf", form.getIsLeaf());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_channel");
				}
			}
		}
	}
	
	public void parseFranchiserObj(int ack,String str) {	//经销商
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_franchiser");
		}
		List<FormFranchiser> franchiserObj = JSON.parseArray(str,FormFranchiser.class);
		int size = franchiserObj.size();
		FormFranchiser form;
		// There is no flag check: each item, whatever its flag, is updated or inserted by id.
		for(int i=0; i<size; i++) {
			form = franchiserObj.get(i);
			ContentValues cv = new ContentValues();
			cv.put("areaId",form.getAreaId());
			cv.put("id",form.getId());
			cv.put("channelId",form.getChannelId());
			cv.put("name",form.getName());
			cv.put("phone",form.getPhone());
			cv.put("linkman",form.getLinkMan());
			cv.put("linkmobile",form.getLinkMobile());
			cv.put("address",form.getAddress());
			cv.put("x",form.getX());
			cv.put("y",form.getY());
			if(DBUtils.getInstance().isExistbyId("table_basic_franchiser","id",form.getId())) {
				DBUtils.getInstance().updateTable("table_basic_franchiser", cv, "id", form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_franchiser");
			}
		}
	}
	
	public void parseAreaCommodityObj(int ack,String str) {  //区域商品表
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_areacommodity");
		}
		List<FormAreaCommodity> areaCommodityObj = JSON.parseArray(str,FormAreaCommodity.class);
		int size = areaCommodityObj.size();
		FormAreaCommodity form;
		// Each item is upserted by id inside one transaction, with no flag-based delete.
		DBUtils.getInstance().beginTransaction();
		for(int i=0; i<size; i++) {
			form = areaCommodityObj.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id",form.getId());
			cv.put("isPrimary",form.getIsPrimary());
			cv.put("biglimitprice",form.getBigLimitPrice());
			cv.put("biglimit_returnprice",form.getBigLimitReturnPrice());
			cv.put("bigprice",form.getBigPrice());
			cv.put("big_returnprice",form.getBigReturnPrice());
			cv.put("pricemode",form.getPriceMode());
			cv.put("smalllimitprice",form.getSmallLimitPrice());
			cv.put("smalllimit_returnprice",form.getSmallLimitReturnPrice());
			cv.put("smallprice",form.getSmallPrice());
			cv.put("small_returnprice",form.getSmallReturnPrice());
			if(DBUtils.getInstance().isExistbyId("table_basic_areacommodity", "id", form.getId())) {
				DBUtils.getInstance().updateTable("table_basic_areacommodity", cv, "id", form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_areacommodity");
			}
		}
		DBUtils.getInstance().endTransaction();
	}
	
	public void parseChannelCommodityObj(int ack,String str) {  //渠道商品表
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_channelcommodity");
		}
		List<FormChannelFranchiserCommodity> channelCommodityObj = JSON.parseArray(str,FormChannelFranchiserCommodity.class);
		int size = channelCommodityObj.size();
		FormChannelFranchiserCommodity form;
		DBUtils.getInstance().beginTransaction();
		for(int i=0; i<size; i++) {
			form = channelCommodityObj.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id",form.getId());
			cv.put("cId",form.getCId());
			cv.put("biglimitprice",form.getBigLimitPrice());
			cv.put("bigprice",form.getBigPrice());
			cv.put("pircemode",form.getPriceMode());
			cv.put("smalllimitprice",form.getSmallLimitPrice());
			cv.put("smallprice",form.getSmallPrice());
			cv.put("biglimit_returnprice",form.getBigLimitReturnPrice());
			cv.put("big_returnprice",form.getBigReturnPrice());
			cv.put("smalllimit_returnprice",form.getSmallLimitReturnPrice());
			cv.put("small_returnprice",form.getSmallReturnPrice());
			// Rows are keyed on commodity id plus cId, so one commodity can have one row per cId.
			if(DBUtils.getInstance().isExistby2Id("table_basic_channelcommodity", "id", form.getId(),
					"cId", form.getCId())) {
				DBUtils.getInstance().updateTable("table_basic_channelcommodity", cv, "id", form.getId(), "cId", form.getCId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_channelcommodity");
			}
		}
		DBUtils.getInstance().endTransaction();
	}
	
	public void parseFranchiserCommodityObj(int ack,String str) {  //经销商商品表
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_franchisercommodity");
		}
		List<FormChannelFranchiserCommodity> franchiserCommodityObj = JSON.parseArray(str,FormChannelFranchiserCommodity.class);
		int size = franchiserCommodityObj.size();
		FormChannelFranchiserCommodity form;
		DBUtils.getInstance().beginTransaction();
		for(int i=0; i<size; i++) {
			form = franchiserCommodityObj.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id",form.getId());
			cv.put("cId",form.getCId());
			cv.put("biglimitprice",form.getBigLimitPrice());
			cv.put("bigprice",form.getBigPrice());
			cv.put("pircemode",form.getPriceMode());
			cv.put("smalllimitprice",form.getSmallLimitPrice());
			cv.put("smallprice",form.getSmallPrice());
			cv.put("biglimit_returnprice",form.getBigLimitReturnPrice());
			cv.put("big_returnprice",form.getBigReturnPrice());
			cv.put("smalllimit_returnprice",form.getSmallLimitReturnPrice());
			cv.put("small_returnprice",form.getSmallReturnPrice());
			// Uses the same id plus cId key as the channel commodity table, but writes to its own
			// table.
			if(DBUtils.getInstance().isExistby2Id("table_basic_franchisercommodity", "id", form.getId(),
					"cId", form.getCId())) {
				DBUtils.getInstance().updateTable("table_basic_franchisercommodity", cv, "id", form.getId(), "cId", form.getCId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_franchisercommodity");
			}
		}
		DBUtils.getInstance().endTransaction();
	}
	
	public void parseDefineCommoditySortObj(int ack,String str) { //自定义商品分类
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_definecommoditysort");
		}
		List<FormDefineCommoditySort> defineCommodityObj = JSON.parseArray(str,FormDefineCommoditySort.class);
		int size = defineCommodityObj.size();
		FormDefineCommoditySort form;
		int flag;
		for(int i=0; i<size; i++) {
			form = defineCommodityObj.get(i);
			flag = form.getFlag();
			if(flag == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_definecommoditysort","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("id",form.getId());
				cv.put("pId",form.getPId());
				cv.put("flag",flag);
				cv.put("name",form.getName());
				// Custom sort rows store pId and flag as received; flag-3 items were already
				// deleted by id above.
				if(DBUtils.getInstance().isExistbyId("table_basic_definecommoditysort","id",form.getId())) {
					DBUtils.getInstance().updateTable("table_basic_definecommoditysort", cv, "id", form.getId());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_definecommoditysort");
				}
			}
		}
	}
	
	public void parseDistrictObj(int ack,String str) {  //地区
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_district");
		}
		List<FormDistrict> districtObj = JSON.parseArray(str,FormDistrict.class);
		int size = districtObj.size();
		FormDistrict form;
		DBUtils.getInstance().beginTransaction();
		for(int i=0; i<size; i++) {
			form = districtObj.get(i);
			if(form.getFlag() == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_district","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				int id = form.getId();
				cv.put("id",id);
				cv.put("name",form.getName());
				// The district level comes from which bytes of the id are zero, in the order
				// GpsUtils.intToByteArray returns them. If byte 1 is zero the result is type 1
				// with pid 0; otherwise, if byte 2 is zero, type 2; otherwise type 3.
				byte[] bytearray = GpsUtils.intToByteArray(id);
				if(bytearray[1]==0) {
					cv.put("type",1);
					cv.put("pid",0);
				}
				else if(bytearray[2]==0) {
					cv.put("type",2);
					// ~0xffffff & id keeps only the top 8 bits, e.g. id 0x01020000 gives pid
					// 0x01000000.
					cv.put("pid",~0xffffff&id);
				}
				else {
					cv.put("type",3);
					// ~0xffff & id keeps the top 16 bits, e.g. id 0x01020300 gives pid 0x01020000.
					cv.put("pid",~0xffff&id);
				}
				// After an ack-3 clear the row is added directly; otherwise it is upserted by id.
				// The transaction is opened for every ack.
				if(ack == 3) {
					DBUtils.getInstance().AddData(cv, "table_basic_district");
				}
				else {
					if(DBUtils.getInstance().isExistbyId("table_basic_district","id",form.getId())) {
						DBUtils.getInstance().updateTable("table_basic_district", cv, "id", form.getId());
					}
					else {
						DBUtils.getInstance().AddData(cv, "table_basic_district");
					}
				}
			}
		}
		DBUtils.getInstance().endTransaction();
	}
	
	public void parseRelatedDistrictObj(int ack,String str) {	//关联地区
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_relateddistrict");
		}
		List<FormRelatedDistrict> relatedDistrictObj = JSON.parseArray(str,FormRelatedDistrict.class);
		int size = relatedDistrictObj.size();
		FormRelatedDistrict form;
		// Only the id column is written and there is no flag check, so an existing id is rewritten
		// with itself and a new id is inserted.
		for(int i=0; i<size; i++) {
			form = relatedDistrictObj.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id",form.getId());
			if(DBUtils.getInstance().isExistbyId("table_basic_relateddistrict","id",form.getId())) {
				DBUtils.getInstance().updateTable("table_basic_relateddistrict", cv, "id", form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_relateddistrict");
			}
		}
	}
	
	public void parseUserCodeObj(int ack,String str) {  //下拉列表
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_usercode");
		}
		List<FormUserCode> userCodeObj = JSON.parseArray(str,FormUserCode.class);
		int size = userCodeObj.size();
		FormUserCode form;
		for(int i=0; i<size; i++) {
			form = userCodeObj.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id",form.getId());
			cv.put("name",form.getName());
			cv.put("type",form.getType());
			cv.put("no",form.getNo());
			cv.put("engCode",form.getEngCode());
			cv.put("isDefault",form.getIsDefault());
			// Rows are keyed on id together with the type string, so the same id can exist under
			// several types. There is no flag-based delete.
			if(DBUtils.getInstance().isExistbyIdAndStr("table_basic_usercode", "id", form.getId(), "type", form.getType())) {
				DBUtils.getInstance().updateTable("table_basic_usercode", cv, "id", form.getId(), "type", form.getType());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_usercode");
			}
		}
	}
	
	public void parseShopDetailObj(int ack,String str) {  //客户属性展示
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_shopdetailscheme");
		}
		// The payload is one JSON object, not an array. Its detail list supplies the markids,
		// which are inserted without an existence check, so outside ack 3 a repeated markid adds
		// another row.
		ShopDetailObj shopDetailObj = JSON.parseObject(str,ShopDetailObj.class);
		int size = shopDetailObj.getDetail().size();
		FormShopDetailQuery form;
		for(int i=0; i<size; i++) {
			form = shopDetailObj.getDetail().get(i);
			ContentValues cv = new ContentValues();
			cv.put("markid",form.getMarkId());
			DBUtils.getInstance().AddData(cv, "table_basic_shopdetailscheme");
		}
		// Two extra markids, LastVisit and LastMemo, are appended when the object's lastOrder or
		// lastMemo value is 1. handlerShopScheme may add more markids to this table after the
		// loop.
		if(shopDetailObj.getLastOrder() == 1) {
			ContentValues cv = new ContentValues();
			cv.put("markid","LastVisit");
			DBUtils.getInstance().AddData(cv, "table_basic_shopdetailscheme");
		}
		if(shopDetailObj.getLastMemo() == 1) {
			ContentValues cv = new ContentValues();
			cv.put("markid","LastMemo");
			DBUtils.getInstance().AddData(cv, "table_basic_shopdetailscheme");
		}
	}

	
	public void parseShopQueryObj(int ack,String str) {  //客户查询条件
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_shopqueryscheme");
		}
		List<FormShopDetailQuery> shopQueryObj = JSON.parseArray(str,FormShopDetailQuery.class);
		int size = shopQueryObj.size();
		FormShopDetailQuery form;
		for(int i=0; i<size; i++) {
			form = shopQueryObj.get(i);
			ContentValues cv = new ContentValues();
			// Each markid is appended without an existence check, so earlier rows are removed only
			// by an ack-3 clear.
			cv.put("markid",form.getMarkId());
			DBUtils.getInstance().AddData(cv, "table_basic_shopqueryscheme");
		}
	}
	
	public void parseShopSchemeObj(int ack,String str) {  //自定义字段
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_shopscheme");
		}
		List<ShopSchemeDefineInfo> shopSchemeObj = JSON.parseArray(str,ShopSchemeDefineInfo.class);
		ShopSchemeDefineInfo form;
		for(int i=0; i<shopSchemeObj.size(); i++) {
			form = shopSchemeObj.get(i);
			// Each field definition is stored by ShopSchemeDB.saveShopModuleData; this method
			// itself handles only ack and the ack-3 clear.
			ShopSchemeDB.getInstance().saveShopModuleData(form);
		}
	}
	
	public void parseVisitSchemeObj(int ack,String str) {  //拜访方案
		if(ack == 1) {
			return;
		}
		DBUtils db = DBUtils.getInstance();
		// Ack 3 resets the four visit-scheme tables and table_work_visitstatus, then lets
		// PhotoMsgDB and VisitedShopDB run their own cleanup.
		if(ack == 3) { 
			db.clearTable("table_basic_visitscheme");
			db.clearTable("table_basic_visitstep");
			db.clearTable("table_basic_visittab");
			db.clearTable("table_basic_visitfield");
			db.clearTable("table_work_visitstatus");
			//对于无效存在的拜访照片，主动拍照的，拜访定格数据做清理
			PhotoMsgDB.getInstance().clearUnusefulPhotoData();
			VisitedShopDB.getInstance().clearUnusefulVisitData();
		}
		List<VisitSchemeInfo> visitSchemeObj = JSON.parseArray(str,VisitSchemeInfo.class);
		int size = visitSchemeObj.size();
		VisitSchemeInfo form;
		for(int i=0; i<size; i++) {
			form = visitSchemeObj.get(i);
			ContentValues cv = new ContentValues();
			// schemeId links the scheme row to each step, tab and field row written below.
			int schemeId = form.getSchemeId();
			cv.put("schemeid",schemeId);
			cv.put("rightcode",form.getRightCode());
			cv.put("channelid",form.getChannelId());
			cv.put("isroutevisit",form.getIsRouteVisit());
			cv.put("name",form.getName());
			cv.put("cantempvisit",form.getCanTempVisit());
			cv.put("cangtemproute",form.getCanTempRoute());
			cv.put("canrandomvisit",form.getCanRandomVisit());
			cv.put("canleap",form.getCanLeap());
			cv.put("canrepeat",form.getCanRepeat());
			cv.put("isstepseq",form.getIsStepSeq());
			cv.put("shoprange",form.getShopRange());
			cv.put("shopsource",form.getShopSource());
			cv.put("jscode",form.getJsCode());
			// An existing scheme has its steps, tabs and fields deleted by schemeid before the
			// update, so the nested loops below rebuild them from this payload. A new scheme is
			// simply added.
			if(db.isExistbyId("table_basic_visitscheme","schemeid",schemeId)) {
				db.deleteData("table_basic_visitstep", "schemeid", schemeId);
				db.deleteData("table_basic_visittab", "schemeid", schemeId);
				db.deleteData("table_basic_visitfield", "schemeid", schemeId);
				db.updateTable("table_basic_visitscheme", cv, "schemeid", schemeId);
			}
			else {
				db.AddData(cv, "table_basic_visitscheme");
			}
			
			//步骤
			for(int j=0; j<form.getSteps().size(); j++) {
				ContentValues cv1 = new ContentValues();
				VisitStepInfo stepObj = form.getSteps().get(j);
				int stepid = stepObj.getId(); 
				cv1.put("schemeid", schemeId);
				cv1.put("stepid", stepid);
				cv1.put("pId", stepObj.getPId());
				cv1.put("name", stepObj.getName());
				cv1.put("execclaim", stepObj.getExecClaim());
				cv1.put("event", stepObj.getEventCode());
				cv1.put("layout", stepObj.getLayout());
				cv1.put("isHide", stepObj.getIsHide()); //是否隐藏
				cv1.put("stepAlias", stepObj.getStepAlias());	  //步骤别名 
				// Steps are matched on stepid alone, not on schemeid, so a stepid shared by two
				// schemes ends up as one row holding the later scheme's values.
				if(db.isExistbyId("table_basic_visitstep", "stepid", stepid)) {
					db.updateTable("table_basic_visitstep", cv1, "stepid", stepid);
				}
				else {
					db.AddData(cv1, "table_basic_visitstep");
				}
				
				//步骤对应的tab页
				for(int m=0; m<stepObj.getTabs().size(); m++) {
					VisitTabInfo tabInfo = stepObj.getTabs().get(m);
					ContentValues cv2 = new ContentValues();
					cv2.put("schemeid", schemeId);
					cv2.put("stepid", stepid);
					cv2.put("name", tabInfo.getName());
					// tabid is the tab's position within its step (0, 1, 2 and so on), not an id
					// from the payload. Tabs are matched on stepid plus that position.
					cv2.put("tabid", m);
					if(db.isExistby2Id("table_basic_visittab", "stepid", stepid, 
													"tabid", m)) {
						db.updateTable("table_basic_visittab", cv2, "stepid", stepid, 
																							"tabid", m);
					}
					else {
						db.AddData(cv2,"table_basic_visittab");
					}
					
					//方案属性
					for(int k=0; k<tabInfo.getFields().size(); k++) {
						ContentValues cv3 = new ContentValues();
						VisitFieldInfo fieldobj = tabInfo.getFields().get(k);
						String markid = fieldobj.getMarkId();
						cv3.put("schemeid",schemeId);
						cv3.put("stepid",stepid);
						cv3.put("markid",markid);
						cv3.put("identifier",fieldobj.getIdentifier());
						cv3.put("tabid",m);
						cv3.put("row",fieldobj.getRow());
						cv3.put("weight",fieldobj.getWeight());
						cv3.put("isMust",fieldobj.getIsMust());
						cv3.put("name",fieldobj.getName());
						cv3.put("type",fieldobj.getType());
						cv3.put("args",fieldobj.getArgs());
						cv3.put("event",fieldobj.getEventCode());
						// Fields are matched on schemeid and markid only. A markid that appears in
						// two tabs or steps of one scheme therefore leaves a single row carrying
						// the stepid and tabid of its last occurrence.
						if(db.isExistbyIdAndStr("table_basic_visitfield", "schemeid", 
																			schemeId, "markid", markid)) {
							db.updateTable("table_basic_visitfield", cv3, "schemeid", 
																			schemeId, "markid", markid);
						} 
						else {
							db.AddData(cv3, "table_basic_visitfield");
						}
					}
				}
			}
		}
	}
	
	public void parseFormSchemeObj(int ack,String str) {  //表单方案
		if(ack == 1) {
			return;
		}
		// Ack 3 also empties table_work_schemedata, along with the scheme and field definitions.
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_formscheme");
			DBUtils.getInstance().clearTable("table_basic_schemefield");
			DBUtils.getInstance().clearTable("table_work_schemedata");
		}
		List<FormSchemeInfo> formSchemeObj = JSON.parseArray(str,FormSchemeInfo.class);
		int size = formSchemeObj.size();
		FormSchemeInfo form;
		for(int i=0; i<size; i++) {
			form = formSchemeObj.get(i);
			ContentValues cv = new ContentValues();
			int schemeId = form.getSchemeId();
			cv.put("schemeid",schemeId);
			cv.put("rightcode",form.getRightCode());
			cv.put("needshop",form.getNeedShop());
			cv.put("name",form.getName());
			cv.put("shoprange",form.getShopRange());
			cv.put("shopsource",form.getShopSource());
			cv.put("event",form.getEventCode());
			cv.put("layout",form.getLayout());
			// Unlike visit schemes, updating an existing form scheme keeps its stored fields.
			// Fields missing from the payload stay, and fields present in it are upserted on
			// schemeid plus markid.
			if(DBUtils.getInstance().isExistbyId("table_basic_formscheme", "schemeid", schemeId)) {
				DBUtils.getInstance().updateTable("table_basic_formscheme", cv, "schemeid", schemeId);
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_formscheme");
			}
			for(int k=0; k<form.getFields().size(); k++) {
				ContentValues cv1 = new ContentValues();
				SchemeFieldInfo fieldobj = form.getFields().get(k);
				String markid = fieldobj.getMarkId();
				cv1.put("schemeid",schemeId);
				cv1.put("markid",markid);
				cv1.put("ismust",fieldobj.getIsMust());
				cv1.put("name",fieldobj.getName());
				cv1.put("type",fieldobj.getType());
				cv1.put("args",fieldobj.getArgs());
				cv1.put("event",fieldobj.getEventCode());
				cv1.put("identifier",fieldobj.getIdentifier());
				if(DBUtils.getInstance().isExistbyIdAndStr("table_basic_schemefield", "schemeid", schemeId, 
					"markid", markid)) {
					DBUtils.getInstance().updateTable("table_basic_schemefield", cv1, "schemeid", 
												schemeId, "markid", markid);
				}
				else {
					DBUtils.getInstance().AddData(cv1, "table_basic_schemefield");
				}
			}
		}
	}
	
	private void parseKACodeObj(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_kacode");
		}
		List<FormKACode> KACodeObj = JSON.parseArray(str,FormKACode.class);
		int size = KACodeObj.size();
		FormKACode form;
		int flag;
		for(int i=0; i<size; i++) {
			form = KACodeObj.get(i);
			flag = form.getFlag();
			// KA codes follow the usual rule: flag 3 deletes by id, and anything else upserts id
			// and name.
			if(flag == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_kacode","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("id",form.getId());
				cv.put("name",form.getName());
				if(DBUtils.getInstance().isExistbyId("table_basic_kacode", "id", form.getId())) {
					DBUtils.getInstance().updateTable("table_basic_kacode", cv, "id", form.getId());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_kacode");
				}
			}
		}
	}
	
	private void parseRouteLastVisitObj(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_routelastvisit");
		}
		// As elsewhere, the ack-3 clear runs before this early return for an empty or
		// one-character payload.
		if(str.length() < 2)
		{
			return;
		}
		List<FormRouteLastVisit> routeLastVisitObj = JSON.parseArray(str,FormRouteLastVisit.class);
		int size = routeLastVisitObj.size();
		FormRouteLastVisit form;
		int flag;
		for(int i=0; i<size; i++) {
			form = routeLastVisitObj.get(i);
			flag = form.getFlag();
			if(flag == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_routelastvisit","shopid",form.getShopId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("shopid",form.getShopId());
				cv.put("stock",form.getStock());
				cv.put("memo",form.getMemo());
				cv.put("lastorder",form.getOrder());
				cv.put("visittime",form.getVisitTime());
				cv.put("flag",flag);
				cv.put("ispass",form.getIsPass());
				cv.put("lastControl",form.getLastControl());
				cv.put("evaluation",form.getEvaluation());
				cv.put("monthsaled",form.getMonthSaled());
				cv.put("stockCount",form.getStockCount());
				cv.put("ordermemo",form.getOrderMemo());
				cv.put("orderType",form.getOrderType());
				// Last-visit rows are keyed by shopid, and flag-3 deletion also matches on shopid.
				if(DBUtils.getInstance().isExistbyId("table_basic_routelastvisit","shopid",form.getShopId())) {
					DBUtils.getInstance().updateTable("table_basic_routelastvisit", cv, "shopid", 
							form.getShopId());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_routelastvisit");
				}
				String visitTime = form.getVisitTime();
				// A visit dated today is also recorded in table_work_visitedshop, unless a row
				// with the same starttime already exists. The check uses the time string alone, so
				// a second shop with an identical visitTime gets no row.
				if(GpsUtils.isToday(visitTime)
						&& !DBUtils.getInstance().isExistByStr("table_work_visitedshop", "starttime", visitTime)) {
					ContentValues cv1 = new ContentValues();
					// visitTime fills visitid, starttime and endtime alike, and the row is written
					// with isupload 1.
					cv1.put("visitid",visitTime);
					cv1.put("starttime",visitTime);
					cv1.put("endtime",visitTime);
					cv1.put("isupload",1);
					cv1.put("visittype", Config.VisitType.MDBF.ordinal());
					cv1.put("shopid",form.getShopId());
					// When isPass is 1, hasorder is 1 and isjump is 1. Otherwise isjump is 0, and
					// hasorder is 3 if the order JSON has at least one line with a positive
					// quantity, else 2.
					if(form.getIsPass()==1) {
						cv1.put("hasorder",1);
						cv1.put("isjump",1);
					}
					else {
						cv1.put("isjump",0);
						String orderStr = form.getOrder();
						int count = parserOrderCount(orderStr);
						if(count>0) {
							cv1.put("hasorder",3);
						}
						else {
							cv1.put("hasorder",2);
						}
					}
					DBUtils.getInstance().AddData(cv1, "table_work_visitedshop");
				}
			}
		}
	}
	
	private void parseCompetitonBrand(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_competitionbrand");
		}
		// Runs on each call that gets past ack 1, whatever the ack: DeleteDataBySmallerCondition
		// on id against 0, before the payload is applied.
		DBUtils.getInstance().DeleteDataBySmallerCondition("table_basic_competitionbrand", "id", 0);
		List<FormCompetitionBrand> competitonBrandObj = JSON.parseArray(str,FormCompetitionBrand.class);
		int size = competitonBrandObj.size();
		FormCompetitionBrand form;
		for(int i=0; i<size; i++) {
			form = competitonBrandObj.get(i);
			if(form.getFlag() == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_competitionbrand","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("id",form.getId());
				cv.put("enterprise",form.getEnterprise());
				cv.put("flag",form.getFlag());
				cv.put("name",form.getName());
				if(DBUtils.getInstance().isExistbyId("table_basic_competitionbrand","id",form.getId())) {
					DBUtils.getInstance().updateTable("table_basic_competitionbrand", cv, "id", form.getId());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_competitionbrand");
				}
			}
		}
	}
	
	private void parseCompetitionCommodity(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_competitioncommodity");
		}
		// Applies the same DeleteDataBySmallerCondition on id against 0 as for competitor brands,
		// before each payload that is not skipped.
		DBUtils.getInstance().DeleteDataBySmallerCondition("table_basic_competitioncommodity", "id", 0);
		List<FormCompetitionCommodity> competitionCommodityObj = JSON.parseArray(str,FormCompetitionCommodity.class);
		int size = competitionCommodityObj.size();
		FormCompetitionCommodity form;
		for(int i=0; i<size; i++) {
			form = competitionCommodityObj.get(i);
			if(form.getFlag() == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_competitioncommodity","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("id",form.getId());
				cv.put("name",form.getName());
				cv.put("pId",form.getPId());
				cv.put("flag",form.getFlag());
				if(DBUtils.getInstance().isExistbyId("table_basic_competitioncommodity","id",form.getId())) {
					DBUtils.getInstance().updateTable("table_basic_competitioncommodity", cv, "id", form.getId());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_competitioncommodity");
				}
			}
		}
	}
	
	private void parseSystemCode(int ack,String str) {
		// The GPS interval is refreshed from the stored codes before the ack check, so even an
		// ack-1 record reapplies it. It is set again at the end from the codes as newly written.
		PrefsSys.setGpsInterval(SystemCodeDB.getInstance().getGpsInterval());
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_systemcode");
		}
		List<FormSystemCode> systemCodeObj = JSON.parseArray(str,FormSystemCode.class);
		int size = systemCodeObj.size();
		FormSystemCode form;
		for(int i=0; i<size; i++) {
			form = systemCodeObj.get(i);
			if(form.getFlag() == 3) {
				// System codes are keyed by their item string, for deletion as well as for the
				// upsert below.
				DBUtils.getInstance().DeleteDataByStr("table_basic_systemcode","item",form.getItem());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("item",form.getItem());
				cv.put("value",form.getValue());
				cv.put("flag",form.getFlag());
				if(form.getItem().equals("PhotoFormat")) {
					// The value is split on a literal '*', escaped because split takes a regex.
					// "640*480" sets width 640 and height 480; a value with no '*' leaves both
					// preferences as they were.
					String[] array = form.getValue().split("\\*");
					if(array.length>=2) {
						PrefsSys.setPhotoWidth(GpsUtils.strToInt(array[0]));
						PrefsSys.setPhotoHeight(GpsUtils.strToInt(array[1]));
					}
				}
				if(DBUtils.getInstance().isExistByStr("table_basic_systemcode", "item", form.getItem())) {
					DBUtils.getInstance().updateTable("table_basic_systemcode", cv, "item", form.getItem());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_systemcode");
				}
			}
		}
		PrefsSys.setGpsInterval(SystemCodeDB.getInstance().getGpsInterval());
	}
	
	private void parsePromotionCase(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_promotioncase");
		}
		List<FormPromotionCase> promotionCaseObj = JSON.parseArray(str,FormPromotionCase.class);
		int size = promotionCaseObj.size();
		FormPromotionCase form;
		for(int i=0; i<size; i++) {
			form = promotionCaseObj.get(i);
			if(form.getFlag() == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_promotioncase","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("id",form.getId());
				cv.put("title",form.getTitle());
				cv.put("begindate",form.getBeginDate());
				cv.put("enddate",form.getEndDate());
				cv.put("content",form.getContent());
				cv.put("franchisers",form.getFranchisers());
				cv.put("channels",form.getChannels());
				cv.put("mode",form.getMode());
				cv.put("commodity1",form.getCommodity1());
				cv.put("gift1",form.getGift1());
				cv.put("commodity2",form.getCommodity2());
				cv.put("gift2",form.getGift2());
				cv.put("quantity2",form.getQuantity2());
				cv.put("grades3",form.getGrades3());
				cv.put("gift3",form.getGift3());
				cv.put("unfixedgift3",form.getUnfixedGift3());
				cv.put("othergift3",form.getOtherGift3());
				cv.put("flag",form.getFlag());
				// Promotion cases use the flag-3 delete and id upsert, copying the commodity, gift
				// and grade columns as received.
				if(DBUtils.getInstance().isExistbyId("table_basic_promotioncase","id",form.getId())) {
					DBUtils.getInstance().updateTable("table_basic_promotioncase", cv, "id", form.getId());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_promotioncase");
				}
			}
		}
	}	
	
	private void parseProxy(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_proxy");
		}
		List<FormProxy> proxyObj = JSON.parseArray(str,FormProxy.class);
		int size = proxyObj.size();
		FormProxy form;
		for(int i=0; i<size; i++) {
			form = proxyObj.get(i);
			if(form.getFlag() == 3) {
				DBUtils.getInstance().DeleteDataByCondition("table_basic_proxy","id",form.getId());
			}
			else {
				ContentValues cv = new ContentValues();
				cv.put("id",form.getId());
				cv.put("proxyname",form.getName());
				cv.put("address",form.getAddress());
				cv.put("areaid",form.getAreaId());
				cv.put("flag",form.getFlag());
				if(DBUtils.getInstance().isExistbyId("table_basic_proxy","id",form.getId())) {
					DBUtils.getInstance().updateTable("table_basic_proxy", cv, "id", form.getId());
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_proxy");
				}
			}
		}
	}
	
	//门店费用
	private void parseShopFee(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_shopfee");
		}
		List<FormShopFee> routeObj = JSON.parseArray(str,FormShopFee.class);
		int size = routeObj.size();
		FormShopFee form;
		// There is no flag-based delete: flag is stored as a plain column, and each fee is
		// upserted by id.
		for(int i=0; i<size; i++) {
			form = routeObj.get(i);
			ContentValues cv = new ContentValues();
			cv.put("beginDate",form.getBeginDate());
			cv.put("demand",form.getDemand());
			cv.put("flag",form.getFlag());
			cv.put("endDate",form.getEndDate());
			cv.put("id",form.getId());
			cv.put("money",form.getMoney());
			cv.put("name",form.getName());
			cv.put("type",form.getType());
			cv.put("shopId",form.getShopId());
			if(DBUtils.getInstance().isExistbyId("table_basic_shopfee","id", form.getId())) {
				DBUtils.getInstance().updateTable("table_basic_shopfee", cv, "id", form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_shopfee");
			}
		}
	}
	
	//门店物料
	private void parseShopMaterial(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_shopmaterial");
		}
		List<FormShopMaterial> routeObj = JSON.parseArray(str,FormShopMaterial.class);
		int size = routeObj.size();
		FormShopMaterial form;
		// As with fees, flag is only stored, and each material row is upserted by id.
		for(int i=0; i<size; i++) {
			form = routeObj.get(i);
			ContentValues cv = new ContentValues();
			cv.put("beginDate",form.getBeginDate());
			cv.put("backMoney",form.getBackMoney());
			cv.put("flag",form.getFlag());
			cv.put("endDate",form.getEndDate());
			cv.put("id",form.getId());
			cv.put("money",form.getMoney());
			cv.put("item",form.getItem());
			cv.put("rate",form.getRate());
			cv.put("quantity",form.getQuantity());
			cv.put("scale",form.getScale());
			cv.put("state",form.getState());
			cv.put("shopId",form.getShopId());
			if(DBUtils.getInstance().isExistbyId("table_basic_shopmaterial","id", form.getId())) {
				DBUtils.getInstance().updateTable("table_basic_shopmaterial", cv, "id", form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_shopmaterial");
			}
		}
	}

	//门店自定义物料申请理由
	private void parseDefinedMaterialCase(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_definedmaterialcase");
		}
		List<FormDefinedMaterialCase> materialCaseObj = JSON.parseArray(str,FormDefinedMaterialCase.class);
		int size = materialCaseObj.size();
		FormDefinedMaterialCase form;
		for(int i=0; i<size; i++) {
			form = materialCaseObj.get(i);
			// A putMode of 0 is stored as 1, and other values are kept. The row's id column takes
			// the item's caseId.
			if(form.getPutMode()==0) {
				form.setPutMode(1);
			}
			ContentValues cv = new ContentValues();
			cv.put("id",form.getCaseId());
			cv.put("channelIds",form.getChannelIds());
			cv.put("franchiserIds",form.getFranchiserIds());
			cv.put("leave_point",form.getLeavePoint());
			cv.put("totalpoint",form.getTotalPoint());
			cv.put("defined",form.getDefined());
			cv.put("flag",form.getFlag());
			cv.put("putMode",form.getPutMode());
			cv.put("approve_mode",form.getApproveMode());
			cv.put("put_point", form.getPutPoint());
			cv.put("state", form.getState());
			if(DBUtils.getInstance().isExistbyId("table_basic_definedmaterialcase","id", form.getCaseId())) {
				DBUtils.getInstance().updateTable("table_basic_definedmaterialcase", cv, "id", form.getCaseId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_definedmaterialcase");
			}
		}
	}
	
	//自定义物料，包括自定义物料分类与自定义物料
	private void parseDefinedShopMaterial(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_definedshopmaterial");
		}
		List<FormDefinedShopMaterial> materialDetailObj = JSON.parseArray(str,FormDefinedShopMaterial.class);
		int size = materialDetailObj.size();
		FormDefinedShopMaterial form;
		for(int i=0; i<size; i++) {
			form = materialDetailObj.get(i);
			// Each item is stored by DefinedShopMaterialDB.saveShopMaterail; this method handles
			// only ack and the clear.
			DefinedShopMaterialDB.getInstance().saveShopMaterail(form);
		}
	}
	
	//门店促销员或导购员
	private void parseShopSaler(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_shopsaler");
		}
		List<FormShopSaler> routeObj = JSON.parseArray(str,FormShopSaler.class);
		int size = routeObj.size();
		FormShopSaler form;
		// Salers are upserted by id with no flag-based delete.
		for(int i=0; i<size; i++) {
			form = routeObj.get(i);
			ContentValues cv = new ContentValues();
			cv.put("mobile",form.getMobile());
			cv.put("name",form.getName());
			cv.put("flag",form.getFlag());
			cv.put("sex",form.getSex());
			cv.put("id",form.getId());
			cv.put("workTime",form.getWorkTime());
			cv.put("type",form.getType());
			cv.put("remark",form.getRemark());
			cv.put("shopId",form.getShopId());
			if(DBUtils.getInstance().isExistbyId("table_basic_shopsaler","id", form.getId())) {
				DBUtils.getInstance().updateTable("table_basic_shopsaler", cv, "id", form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_shopsaler");
			}
		}
	}
	
	//门店条码管理
	private void parserShopBarcode(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_display_barcode");
		}
		List<FormDisplayBarcode> list = JSON.parseArray(str,FormDisplayBarcode.class);
		int size = list.size();
		FormDisplayBarcode form;
		// Barcodes are upserted by id, with flag kept as a column.
		for (int i = 0; i < size; i++) {
			form = list.get(i);
			ContentValues cv = new ContentValues();
			cv.put("barcode", form.getBarcode());
			cv.put("flag", form.getFlag());
			cv.put("id", form.getId());
			if(DBUtils.getInstance().isExistbyId("table_basic_display_barcode", "id", form.getId())) {
				DBUtils.getInstance().updateTable("table_basic_display_barcode", cv, "id", form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_display_barcode");
			}
		}
	}

	//陈列申报项目
	private void parserDisplayCheckItem(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_display_check");
		}
		List<FormDisplayCheckItem> list = JSON.parseArray(str,FormDisplayCheckItem.class);
		int size = list.size();
		FormDisplayCheckItem form;
		for (int i = 0; i < size; i++) {
			form = list.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id", form.getId());
			cv.put("registerid", form.getRegisterId());
			cv.put("item", form.getItem());
			cv.put("months", form.getMonths());
			// A photo count of 0 becomes 4, and other counts are kept, e.g. 2 stays 2.
			if(form.getPhotoNum()==0) {
				form.setPhotoNum(4);
			}
			cv.put("photo_num", form.getPhotoNum());
			cv.put("type", form.getType());
			cv.put("flag", form.getFlag());
			if(DBUtils.getInstance().isExistbyId("table_basic_display_check", "id", form.getId())) {
				DBUtils.getInstance().updateTable("table_basic_display_check", cv, "id", form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_display_check");
			}
		}
	}
	
	//下发人员
	private void parserGroupPerson(int ack,String str) {
		if(ack == 1) {
			return;
		}
		// The transaction opens before the ack-3 clear, and each return below calls endTransaction
		// first.
		DBUtils.getInstance().beginTransaction();
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_groupperson");
		}
		// An empty payload still has an effect: on ack 3 the table has already been emptied.
		if(TextUtils.isEmpty(str)) {
			DBUtils.getInstance().endTransaction();
			return;
		}
		List<FormGroupPerson> list = null;
		try {
			list = JSON.parseArray(str,FormGroupPerson.class);
		}
		catch (Exception e) {
			// A payload that fastjson cannot parse is logged through WorklogManage. It leaves list
			// null, so the method ends without touching rows beyond an ack-3 clear.
			WorklogManage.saveWorklog(0, 0, "parserGroupPerson", 2);
		}
		if(list==null) {
			DBUtils.getInstance().endTransaction();
			return;
		}
		int size = list.size();
		FormGroupPerson form;
		ArrayList<Integer> idList = new ArrayList<Integer>(size);
		//获取当前所有人员id
		GroupPersonDB.getInstance().getTotalPersonIds(idList);
		int personId, flag;
		for (int i = 0; i < size; i++) {
			form = list.get(i);
			ContentValues cv = new ContentValues();
			personId = form.getId();
			cv.put("id", personId);
			cv.put("name", form.getName());
			cv.put("flag", form.getFlag());
			cv.put("group_id", form.getGroupId());
			cv.put("post_name", form.getPostName());
			// alpha holds the upper-cased result of GpsUtils.name2PinyinSzmStr for the person's
			// name.
			cv.put("alpha", GpsUtils.name2PinyinSzmStr(form.getName()).toUpperCase());
			cv.put("phone", form.getPhone());
			cv.put("privatePhone", form.getPrivatePhone());
			cv.put("photo_id", form.getPhotoId());
			cv.put("post_type", form.getPostType());
			// An id already stored is updated, or deleted when its flag is 3. An unknown id, or
			// any id on ack 3, is inserted unless its flag is 3. Ids inserted in this pass are not
			// added to idList, so an id repeated in one payload is inserted again.
			if(ack != 3 && isContained(idList, personId)) {//非全数据
				flag = form.getFlag();
				if(flag==3) {
					DBUtils.getInstance().DeleteDataByCondition("table_basic_groupperson", "id", personId);
				}
				else {
					DBUtils.getInstance().updateTable("table_basic_groupperson", cv, "id", personId);
				}
			}
			else {
				if(form.getFlag()==3) {
					DBUtils.getInstance().DeleteDataByCondition("table_basic_groupperson", "id", personId);
				}
				else {
					DBUtils.getInstance().AddData(cv, "table_basic_groupperson");
				}
			}
		}
		DBUtils.getInstance().endTransaction();
	}
	
	//是否包含，通过折半查找方式
	private boolean isContained(ArrayList<Integer> list, int id) {
		int size = list.size();
		if(size==0) {
			return false;
		}
		// A binary search that narrows [min, max] without dropping mid, then switches to a linear
		// scan once max - min is below 3. With [2,4,6,8,10,12] and id 10: mid 3 holds 8, so min
		// becomes 3 with max 5, and scanning indices 3..5 finds 10. With id 5: 8 sets max to 3,
		// mid 1 holds 4 and sets min to 1, and scanning 4, 6, 8 returns false.
		int mid, min=0, max=size-1, curId;
		mid = size/2;
		while(true) {
			curId = list.get(mid);
			if(id==curId) {
				return true;
			}
			if(id>curId) {
				min = mid;
			}
			else {
				max = mid;
			}
			if(max-min<3) {
				for(int i=min; i<=max; i++) {//循环查找
					if(id==list.get(i)) {
						return true;
					}
				}
				return false;
			}
			// While max - min is 3 or more, this mid lies strictly between them, so each round
			// shrinks the window and the loop ends.
			mid = min+(max-min)/2;
		}
	}
	
	//营销组织分组管理
	private void parserGroupInfo(int ack,String str, int type) {
		// A type other than 0, 1 or 2 falls back to table_basic_groupinfo.
		String tableName = "table_basic_groupinfo";
		if(type == 0)
		{
			tableName = "table_basic_groupinfo";
		}
		else if(type == 1)
		{
			tableName = "table_basic_totalgroupinfo";
		}
		else if(type == 2)
		{
			tableName = "table_basic_groupinfo_for_deliver";
		}

		if(ack == 1) {
			return;
		}
		DBUtils.getInstance().beginTransaction();
		if(ack == 3) {
			DBUtils.getInstance().clearTable(tableName);
		}
		List<FormGroupInfo> list = JSON.parseArray(str,FormGroupInfo.class);
		int size = list.size();
		FormGroupInfo form;
		for (int i = 0; i < size; i++) {
			form = list.get(i);
			ContentValues cv = new ContentValues();
			cv.put("parentgroupid", form.getParentGroupId());
			cv.put("groupid", form.getGroupId());
			cv.put("groupname", form.getGroupName());
			cv.put("flag", form.getFlag());
			// After an ack-3 clear, each item is added directly. Otherwise existing groupids are
			// updated and new ones added.
			if(ack!=3 && DBUtils.getInstance().isExistbyId(tableName, "groupid", form.getGroupId())) {
				DBUtils.getInstance().updateTable(tableName, cv, "groupid", form.getGroupId());
			}
			else {
				DBUtils.getInstance().AddData(cv, tableName);
			}
		}
		DBUtils.getInstance().endTransaction();
		// Flag-3 items are written like the rest and then removed here. This delete runs after the
		// transaction and is called with flag 3 and no batch filter, so it applies to the table as
		// a whole, including rows from earlier runs.
		DBUtils.getInstance().DeleteDataByCondition(tableName, "flag", 3);
	}

	private void parseGMShopISPObj(int ack,String str) {  //GMshopISP
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_shopisp");
		}
		List<FormShopISP> list = JSON.parseArray(str,FormShopISP.class);
		int size = list.size();
		FormShopISP form;
		for (int i = 0; i < size; i++) {
			form = list.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id", form.getId());
			cv.put("category", form.getCategory());
			cv.put("subid", form.getSubId());
			cv.put("subcategory", form.getSubCategory());
			cv.put("flag", form.getFlag());
			cv.put("type", form.getType());
			// ISP rows are keyed on id together with subid, so one id holds one row per subid.
			if(DBUtils.getInstance().isExistby2Id("table_basic_shopisp", "id", form.getId(),
					"subid", form.getSubId())) {
				DBUtils.getInstance().updateTable("table_basic_shopisp", cv, "id", form.getId(),
						"subid", form.getSubId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_shopisp");
			}
		}
	}
	
	private void parseGMFoodSafeObj(int ack,String str) {  //G/M 食品安全
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_foodsafe");
		}
		List<FormFoodSafe> list = JSON.parseArray(str,FormFoodSafe.class);
		int size = list.size();
		FormFoodSafe form;
		for (int i = 0; i < size; i++) {
			form = list.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id", form.getId());
			cv.put("item", form.getItem());
			cv.put("flag", form.getFlag());
			// Food-safety items are upserted by id, with no flag-based delete.
			if(DBUtils.getInstance().isExistbyId("table_basic_foodsafe", "id", form.getId())) {
				DBUtils.getInstance().updateTable("table_basic_foodsafe", cv, "id", form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_foodsafe");
			}
		}
	}

	public void parseShopMemoObj(int ack,String str) {	//客户备忘录
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_shopmemo");
		}
		List<FormShopMemo> memoObj = JSON.parseArray(str,FormShopMemo.class);
		int size = memoObj.size();
		FormShopMemo form;
		int flag;
		for(int i=0; i<size; i++) {
			form = memoObj.get(i);
			flag = form.getFlag();
			if(flag == 3) {
				// Memo deletions match on the memo's creation time; saving is left to ShopMemoDB.
				ShopMemoDB.getInstance().deleteShopMemo(form.getCreateTime());
			}
			else {
				ShopMemoDB.getInstance().saveShopMemo(form);
			}
		}
	}
	
	//门店设备
	private void parserShopEquipment(int ack,String str) {
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_device");
		}
		List<FormDevice> routeObj = JSON.parseArray(str,FormDevice.class);
		int size = routeObj.size();
		FormDevice form;
		for(int i=0; i<size; i++) {
			form = routeObj.get(i);
			ContentValues cv = new ContentValues();
			cv.put("deviceid",form.getId());
			cv.put("shopid",form.getShopId());
			cv.put("shopname",form.getShopName());
			cv.put("devicename",form.getName());
			cv.put("propertycode",form.getCode());
			cv.put("devicemodel",form.getModel());
			cv.put("begindate",form.getBeginDate());
			cv.put("enddate",form.getEndDate());
			cv.put("factorycode",form.getProductCode());
			cv.put("factorydate",form.getProductDate());
			cv.put("flag",form.getFlag());
			// Devices are keyed on device id together with shop id. The payload's id, code, model,
			// product code and product date go into deviceid, propertycode, devicemodel,
			// factorycode and factorydate.
			if(DBUtils.getInstance().isExistby2Id("table_basic_device","deviceid", form.getId(),
					"shopid", form.getShopId())) {
				DBUtils.getInstance().updateTable("table_basic_device", cv, "deviceid", form.getId(),
						"shopid", form.getShopId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_device");
			}
		}
	}

	public void parseWorkAreaBound(int ack,String str) {	//考勤区域
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_workareaboun");
		}
		List<WorkAreaBoundInfo> boundInfos = JSON.parseArray(str,WorkAreaBoundInfo.class);
		int size = boundInfos.size();
		WorkAreaBoundInfo form;
		for(int i=0; i<size; i++) {
			form = boundInfos.get(i);
			ContentValues cv = new ContentValues();
			cv.put("areid",form.getId());
			cv.put("name",form.getName());
			cv.put("signalert",form.getSignAlert());
			cv.put("workalert",form.getWorkAlert());
			cv.put("districtid",form.getDistrictId());
			cv.put("radius",form.getRadius());
			cv.put("bounds",form.getBounds());
			cv.put("flag",form.getFlag());
			// Rows are keyed on the areid column, which holds the item id; there is no flag-based
			// delete.
			if(DBUtils.getInstance().isExistbyId("table_basic_workareaboun","areid", form.getId())) {
				DBUtils.getInstance().updateTable("table_basic_workareaboun", cv, "areid", form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, "table_basic_workareaboun");
			}
		}
	}
	
	public void parseWorkTime(int ack,String str) {	//工作时间
		if(ack == 1) {
			return;
		}
		if(ack == 3) {
			DBUtils.getInstance().clearTable("table_basic_worktime");
		}
		List<WorkTimeInfo> workTimeInfos = JSON.parseArray(str,WorkTimeInfo.class);
		int size = workTimeInfos.size();
		WorkTimeInfo form;
		for(int i=0; i<size; i++) {
			form = workTimeInfos.get(i);
			ContentValues cv = new ContentValues();
			cv.put("iswork",form.getIsWork());
			cv.put("ambegin",form.getAmBegin());
			cv.put("amend",form.getAmEnd());
			cv.put("pmbegin",form.getPmBegin());
			cv.put("pmend",form.getPmEnd());
			cv.put("nightbegin",form.getNightBegin());
			cv.put("nightend",form.getNightEnd());
			cv.put("flag",form.getFlag());
			// Rows are only appended, with no key or existence check, so outside ack 3 each record
			// adds to the stored work times.
			DBUtils.getInstance().AddData(cv, "table_basic_worktime");
		}
	}
	
	// 统计订单中大小单位数量之和大于0的商品数
	private int parserOrderCount(String str) {
		int count = 0;
		// Null, empty or one-character text counts as no order and returns 0.
		if(str == null || str.length() < 2)
		{
			return count;
		}
		try {
			JSONArray jsonOrderArray = new JSONArray(str);
			int bigCount=0, smallCount=0;
			for(int i1=0; i1<jsonOrderArray.length(); i1++) {
				JSONObject obj = jsonOrderArray.getJSONObject(i1);
				// optInt gives 0 for a missing or non-numeric key, so a line lacking one unit
				// still counts by the other.
				// [{"bigNum":1},{"smallNum":0},{"bigNum":0,"smallNum":2}] gives 2.
				bigCount = obj.optInt("bigNum");
				smallCount = obj.optInt("smallNum");
				if(bigCount+smallCount > 0) {
					count++;
				}
			}
		}
		catch (JSONException e) {
			// On malformed JSON the count reached so far is returned, which is 0 if the array
			// itself fails to parse.
			e.printStackTrace();
		}
		return count;
	}
}
