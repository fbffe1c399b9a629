/*
 * Loads the data recorded at a shop's earlier visit from the server, writes it into local tables,
 * downloads the photos it refers to, and then calls a refresh listener. queryVisitedData starts
 * the query; QueryInformer checks the template result and hands the visit detail to
 * parseVisitData. parseVisitData maps each field record to a template step and sends it to a save
 * method by its type, and several of these methods append photo entries to mPhotoList. queryPhoto
 * then asks for URLs for every queued upload id, and QueryPhotoUrlInformer keeps the entries that
 * got one. loadPhoto and imageLoadedInformer then download those photos one at a time, always from
 * the head of the list. The schema id, shop id, listener, progress dialog and photo list are
 * fields shared by this chain, and one instance is reused through getInstance until Release.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FormPhotoUrlInfo;
import com.zenvotec.crm.dbio.BaseDbIoInformer;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.expandelist.ExpandRecordDB;
import com.zenvotec.crm.expandelist.FormExpandRecord;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoMsgDBInfo;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.CheckStoreDB;
import com.zenvotec.crm.visit.CommunicationDB;
import com.zenvotec.crm.visit.DefinedCheckMaterialDB;
import com.zenvotec.crm.visit.VisitFieldInfo;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.crm.visit.eventtarget.EventTargetDB;
import com.zenvotec.crm.visit.eventtarget.FormEventTarget;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the image loader's informer so each finished download comes back through
 * imageLoadedInformer, which drives the next download.
 */
public class InspectVisitedManage implements InspectImageLoader.InspectImageLoadInformer{
	private Context mContext;																			//上下文
	/**
	 * Shared instance: getInstance creates it once, and Release sets it back to null so the next
	 * call builds a new one.
	 */
	private static InspectVisitedManage mInstance = null;												//本类实例
	private VisitedManageRefreshListener mRefreshListener;
	private BaseDbIoProtocol mProtocol;																	//查询已拜访内容协议
	private Dialog mProgressDialog;																		//等待进度框
	/**
	 * Created empty in parseVisitData before any save method appends to it. After the URL query it
	 * is cut down to the entries that have URLs, its head is removed after each download, and it
	 * is set to null once the last download finishes.
	 */
	private ArrayList<PhotoMsgDBInfo> mPhotoList;														//请求下载的照片链表
	/**
	 * mSchemeId selects the template when the detail is parsed; mShopId is stamped on saved order,
	 * stock and event records and on some photo entries, and is the key for the shop policy query.
	 */
	private int mSchemeId, mShopId;	
	
	/**
	 * 已拜访数据查询结果处理
	 */
	private BaseDbIoInformer QueryInformer = new BaseDbIoInformer()
	{
		@Override
		public void onInformer(int ack, String obj) throws IOException
		{
			// The dialog is closed before any other check, so it goes away on success, on error
			// and after Release.
			if (mProgressDialog != null)
			{
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			// mContext is null after Release, and in that case the response is dropped without any
			// message.
			if (mContext != null)
			{
				if (ack != 1)
				{
					new WarningView().toast(mContext, ack, null);
				}
				else
				{
					try {
						JSONArray resultArray = new JSONArray(obj);
						if(resultArray != null && resultArray.length() >= 2){
							// 结果集2: 模板校验结果
							JSONArray set2Array = new JSONArray(resultArray.getString(1));
							if(set2Array != null && set2Array.length() > 0){
								int ackType = set2Array.getJSONObject(0).optInt("ack");
								if(ackType != 1){
									new WarningView().toast(mContext, "门店拜访模板已变更, 获取上次拜访数据失败, 拜访记录不做回显处理2");
								}else{
									// 结果集1: 拜访数据
									JSONArray set1Array = new JSONArray(resultArray.getString(0));
									if(set1Array != null && set1Array.length() > 0){
										String visitDetail = set1Array.getJSONObject(0).optString("visitDetail");
										// The visit id written into the records comes from
										// PrefsSys, not from the visitId given to
										// queryVisitedData.
										parseVisitData(mSchemeId, PrefsSys.getVisitId(), visitDetail);
									}else{
										new WarningView().toast(mContext, "解析拜访数据结果集1异常");
									}
								}
							}else{
								new WarningView().toast(mContext, "解析拜访数据结果集2异常");
							}
						}else{
							new WarningView().toast(mContext, "门店拜访模板已变更, 获取上次拜访数据失败, 拜访记录不做回显处理0");
							YXLog.e("Parser LastVisit", "解析拜访数据结果集异常0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	public InspectVisitedManage(Context context)
	{
		mContext = context;
	}
	
	/**
	 * 功能：获取类的实例;
	 */
	public static InspectVisitedManage getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new InspectVisitedManage(context);
		}
		return mInstance;
	}
	/**
	 * 释放类的实例;
	 */
	public void Release()
	{
		if(mPhotoList != null){
			mPhotoList = null;
		}
		this.mContext = null;
		this.mInstance = null;
	}
	
	/**
	 * 功能：向服务器查询已拜访信息;
	 */
	public void queryVisitedData(int schemeId, int shopId, int visitId, VisitedManageRefreshListener listener)
	{
		mSchemeId = schemeId;
		mShopId = shopId;
		mRefreshListener = listener;
		mProtocol = new BaseDbIoProtocol("P_StaffShopVisitDetail_Query_M", QueryInformer);
		mProtocol.startDbBaseProcess(schemeId, visitId);
		mProgressDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.please_wait), "正在查询已拜访数据...");
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				mProtocol.stopDbProcess();
			}
		});
	}
	
	/**
	 * 功能：获取相应栏位项所属步驟ID;
	 * 参数：markId-栏位项唯一标识符, recList-拜访栏位链表数据;
	 * 返回值：正整数-栏位项所属步驟ID, 0-不存在此栏位项;
	 */
	private int getStepId(String markId, ArrayList<VisitFieldInfo> recList)
	{
		int stepId = 0;
		if(recList != null)
		{
			int count = recList.size();
			for(int i = 0; i < count; i++){
				if(recList.get(i).getMarkId().equals(markId)){
					stepId = recList.get(i).getStepId();
					break;
				}
			}
			return stepId;
		}
		return stepId;
	}
	/**
	 * 功能：获取相应步驟ID对应步驟所含字段项数量;
	 * 参数：stepId-步驟ID, recList-拜访字段链表数据;
	 * 返回值：正整数-步驟所含字段项数量, 0-无此步驟或其所含字段项为0;
	 */
	private int getStepFieldNum(int stepId, ArrayList<VisitFieldInfo> recList)
	{
		int stepFieldNum = 0;
		if(recList != null)
		{
			int count = recList.size();
			for(int i = 0; i < count; i++){
				if(recList.get(i).getStepId() == stepId){
					stepFieldNum++;
				}
			}
			return stepFieldNum;
		}
		return stepFieldNum;
	}
	
	/**
	 * 功能：解析拜访存储过程数据(计划 已签到等);
	 * 参数：visitId-拜访任务ID, visitProc-拜访过程存储数据;
	 * 返回值：无;
	 * */
	public void parseVisitProc(int schemeId, String visitId, String visitProc){
		if(mContext != null)
		{
			if(TextUtils.isEmpty(visitProc)){
				new WarningView().toast(mContext, "拜访存储过程数据为空0");
			}else{		
				ArrayList<FormVisitProcRec> recList = (ArrayList<FormVisitProcRec>) JSON.parseArray(visitProc, FormVisitProcRec.class);
				if(recList == null){
					new WarningView().toast(mContext, "拜访存储过程数据为空1");
				} else {
					int fieldRecNum = recList.size();
					for(int i = 0; i < fieldRecNum; i++)
					{
						FormVisitProcRec visitProcRec = recList.get(i);
						// 查询已拜访栏位数据记录是否已存在于数据库（已拜访才有此情况，已获取拜访记录更新）
						String Condition = "visitid =? "+" and stepid =? "+ " and proc =? ";
						String[] valuesArray = new String[3];
						valuesArray[0] = PrefsSys.getVisitId();
						valuesArray[1] = Integer.toString(visitProcRec.getStepId());
						valuesArray[2] = visitProcRec.getProc();
						ContentValues procValue = new ContentValues();
						procValue.put("visitid", PrefsSys.getVisitId());
						procValue.put("stepid", visitProcRec.getStepId());
						procValue.put("proc", visitProcRec.getProc());
						procValue.put("value", visitProcRec.getValue());
						if(DBUtils.getInstance().isExistbyCondition("table_work_visitprocrec",Condition,valuesArray)){
							DBUtils.getInstance().updateTable("table_work_visitprocrec",procValue,
									Condition,valuesArray);
						}else{
							DBUtils.getInstance().AddData(procValue, "table_work_visitprocrec");
						}
					}
				}
			}
		}
	}
	
	/**
	 * 功能：解析拜访栏位数据(计划 已签到等);
	 * 参数：visitId-拜访任务ID, visitDetail-拜访字段存储数据;
	 * 返回值：无;
	 * */
	public void parseVisitData(int schemeId, String visitId, String visitDetail){
		if(mContext != null)
		{
			if(TextUtils.isEmpty(visitDetail)){
				new WarningView().toast(mContext, "拜访数据为空0");
			}else{
				// The template's field list is only used to look up each record's step id and the
				// number of fields in each step.
				ArrayList<VisitFieldInfo> fieldList = VisitSchemeDB.getInstance().getFieldArrayData(schemeId, 0, 0);		// 获取拜访模板
				if(fieldList == null){
					new WarningView().toast(mContext, "获取拜访模板失败");
				}else{
					ArrayList<FormVisitFieldRec> fieldRecList = (ArrayList<FormVisitFieldRec>) JSON.parseArray(visitDetail, FormVisitFieldRec.class);
					if(fieldRecList != null)
					{
						// Must be reset before the loop, because setPhotoMsg, saveAdvieOrder,
						// saveActivityTarget and saveDefinedCheckMaterial all append to this list
						// without a null check.
						mPhotoList = new ArrayList<PhotoMsgDBInfo>();
						// 拜访数据存入数据库
						int rcount = fieldRecList.size();
						for(int i = 0; i < rcount; i++)
						{
							FormVisitFieldRec fieldRec = fieldRecList.get(i);
							int stepId = getStepId(fieldRec.getMarkId(), fieldList);
							// A record whose markId is missing from the current template is
							// dropped without a message.
							if(stepId != 0){
								fieldRec.setVisitId(visitId);
								fieldRec.setStepId(stepId);
								// Every kept record gets value type 0 before it is saved, whatever
								// the server sent.
								fieldRec.setValueType(0);
								String valueType = fieldRec.getType();
								//按栏位子类型存入相应已拜访数据表
								if(valueType.equals("PhotoDisplay")){
								}else if(valueType.equals("CheckStock")){			// 查库存
									saveCheckStock(fieldRec);
								}else if(valueType.equals("AdviceOrder") || valueType.equals("JingjiuAdviceOrder")){			// 开单
									saveAdvieOrder(fieldRec);
								}else if(valueType.equals("BackCommodity")
										|| valueType.equals("StockOrder")
										|| valueType.equals("PromoPloy")
										|| valueType.equals("Communicate")){
								}else if(valueType.equals("Memo")){					// 备忘录
									saveMemo(fieldRec);
								}else if(valueType.equals("ShopEntry") || valueType.equals("RivalDynamic")
										|| valueType.equals("CheckMaterial") || valueType.equals("PhotoFee")
										|| valueType.equals("ManageSaler") || valueType.equals("BrandManage")
										|| valueType.equals("DisplayCheck") || valueType.equals("BarcodeScan")
										|| valueType.equals("Car_AdvancePaid") || valueType.equals("Car_AdvanceOrder")
										|| valueType.equals("Car_Order") || valueType.equals("Car_Sale")
										|| valueType.equals("Car_Deliver") || valueType.equals("Car_Account")
										|| valueType.equals("Car_BackCommodity") || valueType.equals("CouponActive")
										){
								}else if(valueType.equals("ExpandList")){							// 列表
									saveExpandRecordData(fieldRec);
								}else if(valueType.equals("DefinedCheckMaterial")){
									saveDefinedCheckMaterial(fieldRec);
								}else if(valueType.equals("DefinedUseMaterial") || valueType.equals("ShopScore")
										|| valueType.equals("GMProfitISP") || valueType.equals("GMFoodSafe")
										|| valueType.equals("EquitmentManage") || valueType.equals("GMBackCommodity")
										|| valueType.equals("GMChangeCommodity") || valueType.equals("ShopMemo")
										|| valueType.equals("FleeingGoods") || valueType.equals("FranchiserOutAndTarget")
										|| valueType.equals("FranchiserCommunicate") || valueType.equals("FranchiserCheckStock")){
								}else if(valueType.equals("Photo") || valueType.equals("ShopPhoto")){		// 拍照栏位
									// A photo step with more than one field also gets a generic
									// field row. For example, a step with Photo and Memo fields
									// has a count of 2, so the row is saved. A step holding just
									// one photo field skips it, but its photos are still queued
									// below.
									if(getStepFieldNum(stepId, fieldList)>1){						// 步驟所含字段项>1条为非默认拍照类型
										saveVisitFieldRec(fieldRec);								// 保存拍照栏位及照片ID在数据表内
									}
									setPhotoMsg(fieldRec);											// 设置本栏位照片ID列表
								}else if(valueType.equals("ActivityTarget_JP")){		// 阶段活动管理
									saveActivityTarget(fieldRec);
								}else{																// 默认其它栏位取值保存
									// Only types that match no earlier branch end up here. The
									// empty branches above keep their types out of this generic
									// table.
									saveVisitFieldRec(fieldRec);
								}
						
							}
						}
						
						
						new WarningView().toast(mContext, "获取门店已拜访数据成功");
						// Runs after all records are stored, so every photo id queued during the
						// loop is included in one URL query.
						queryPhoto();
					}
					else
					{
						new WarningView().toast(mContext, "拜访数据为空1");
					}
				}
			}
		}
	}
	/**
	 * 功能：查询门店已申请活动;
	 */
	private void queryShopPolicy()
	{
		mProgressDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.please_wait), "查询门店已申请活动...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				UpShopPolicyQueryProtocol.getInstance().stopShopPolicyQuery();
			}
		});
		UpShopPolicyQueryProtocol.getInstance().startShopPolicyQuery(mShopId, new QueryShopPolicyInformer());
	}
	private class QueryShopPolicyInformer implements Informer
	{
		@Override
		public void informer(int result, AppType resObj) throws IOException
		{
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			// The query result is not read: the dialog is closed and the flow moves on to the
			// photo URL query either way.
			queryPhoto();
		}
	}
	/**
	 * 功能：下载查询图片;
	 */
	private void queryPhoto()
	{
		// With no photos queued, nothing is downloaded and refresh() is called right away.
		if(mPhotoList == null || mPhotoList.size() == 0){
			if(mRefreshListener != null){
				mRefreshListener.refresh();
			}
			return;
		}
		// Joins the upload ids with ';' and then cuts off the trailing separator. For example, ids
		// 101 and 102 give "101;102;" and then "101;102".
		String uploadIds = "";
		StringBuffer uploadIdsSB = new StringBuffer();
		int size = mPhotoList.size();
		for(int i = 0; i < size; i++)
		{
			uploadIdsSB.append(mPhotoList.get(i).getUploadId());
			uploadIdsSB.append(';');
		}
		if(uploadIdsSB.length() > 0){
			uploadIds = uploadIdsSB.substring(0, uploadIdsSB.length() - 1);
		}
		// The query starts before the dialog is shown; cancelling the dialog stops the URL query.
		UpPhotoUrlQueryProtocol.getInstance().startPhotoUrlQuery(uploadIds, new QueryPhotoUrlInformer());
		mProgressDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.please_wait), "正在查询图片URL数据...");
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				UpPhotoUrlQueryProtocol.getInstance().stopPhotoUrlQuery();
			}
		});
	}
	/**
	 * The returned URL list must line up by index with mPhotoList: entry i of the URLs belongs to
	 * photo i, so a length mismatch is rejected as a whole. Entries with an empty URL are dropped,
	 * and the rest get the URL, time and remark and are marked as old pictures.
	 */
	private class QueryPhotoUrlInformer implements Informer
	{
		@Override
		public void informer(int result, AppType resObj) throws IOException
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			if (mContext != null)
			{
				if (result != 1)
				{
					new WarningView().toast(mContext, result, null);
				}
				else
				{
					DnPhotoUrlArray photoInfoArray = (DnPhotoUrlArray) resObj;
					ArrayList<FormPhotoUrlInfo> photoUrlList = photoInfoArray.getPhotoUrlArray();
					if(photoUrlList == null || photoUrlList.size() != mPhotoList.size()){
						new WarningView().toast(mContext, "解析图片URL失败");
					}else{
						ArrayList<PhotoMsgDBInfo> photoNewList;
						if(photoUrlList.size() != 0){
							photoNewList = new ArrayList<PhotoMsgDBInfo>();
						}else{
							new WarningView().toast(mContext, "已下载图片URL零个");
							return;
						}
						int size = photoUrlList.size();
						for (int i=0; i<size; i++)
						{
							FormPhotoUrlInfo photoInfo = photoUrlList.get(i);
							if(!TextUtils.isEmpty(photoInfo.getPhotoUrl()))
							{
								PhotoMsgDBInfo newInfo = mPhotoList.get(i);
								newInfo.setUrl(photoInfo.getPhotoUrl());
								newInfo.setTime(photoInfo.getPhotoTime());
								newInfo.setRemark(photoInfo.getRemark());
								newInfo.setIsOldPic(1);
								photoNewList.add(newInfo);
							}
						}
						// The list is rebuilt in place, so it keeps the original order minus the
						// dropped entries, and the head-first download loop uses this order.
						mPhotoList.clear();
						mPhotoList.addAll(photoNewList);
						if(mPhotoList.size() != 0){
							// The head entry is written to PhotoMsgDB before its download starts.
							PhotoMsgDB.getInstance().savePicMsgtoDB(mPhotoList.get(0));		// 保存图片下载任务数据
							loadPhoto();													// 下载图片
						}
					}
				}
			}
		}
	}
	/**
	 * Always loads index 0, so callers make sure the list is not empty first.
	 */
	private void loadPhoto()
	{
		InspectImageLoader.getInstance().loadDrawable(mPhotoList.get(0), this);
	}
	/**
	 * 刷新界面监听
	 */
	public interface VisitedManageRefreshListener
	{
		public void refresh();
	}
	/**
	 * 功能：处理拜访图片下载结果;
	 */
	@Override
	public void imageLoadedInformer(int result, PhotoMsgDBInfo info)
	{
		if (mContext != null)
		{
			if (result != 1)
			{
				String str = "";
				if(info != null){
					str = info.getUploadId();
				}
				new WarningView().toast(mContext, "图片" + str + "下载失败");
			}
			if(mPhotoList != null && mPhotoList.size() > 1){
				mPhotoList.remove(0);
				loadPhoto();
			}else{
				if(mPhotoList != null){
					mPhotoList = null;
				}
				new WarningView().toast(mContext, "图片下载完成");
				mRefreshListener.refresh();
			}
		}
	}
	/**
	 * 功能：设置本栏位包含的照片列表;
	 */
	private void setPhotoMsg(FormVisitFieldRec fieldRec)
	{
		try {
			JSONObject obj = new JSONObject(fieldRec.getValue());
			String idRes = obj.optString("photoId");
			String[] idArray = idRes.split(";");
			if(idArray == null || idArray.length == 0){
				return;
			}
			for(int i = 0; i < idArray.length; i++){
				if(!TextUtils.isEmpty(idArray[i]))
				{
					PhotoMsgDBInfo msgInfo = new PhotoMsgDBInfo();
					msgInfo.setIndex(i+1);
					msgInfo.setPicType(PhotoType.VISIT_COMMON.ordinal());
					msgInfo.setVisitId(fieldRec.getVisitId());
					msgInfo.setUploadId(idArray[i]);
					msgInfo.setStepId(fieldRec.getStepId());
					msgInfo.setOtherItem(fieldRec.getMarkId());
					mPhotoList.add(msgInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for an empty value; otherwise fastjson parses the JSON array into commodity
	 * records.
	 */
	private ArrayList<FormCommodityRec> parseCommodityRec(String value){
		ArrayList<FormCommodityRec> list = null;
		if(TextUtils.isEmpty(value)){
			return list;
		}else{
			list = (ArrayList<FormCommodityRec>) JSON.parseArray(value, FormCommodityRec.class);
			return list;
		}
	}
	/**
	 * 功能：保存开单数据;
	 */
	private void saveAdvieOrder(FormVisitFieldRec fieldRec)
	{
		try {
			JSONObject obj = new JSONObject(fieldRec.getValue());
			ArrayList<FormCommodityRec> goodsList = parseCommodityRec(obj.optString("order"));
			if(goodsList == null || goodsList.size() == 0){
				// With no order goods the method returns here, so the gifts, signature photo,
				// remark and delivery settings of this field are not stored either.
				return;
			}else{
				int count = goodsList.size();
				for(int i = 0; i < count; i++){
					FormCommodityRec goodsRec = goodsList.get(i);
					goodsRec.setVisitId(fieldRec.getVisitId());
					goodsRec.setShopId(mShopId);
					goodsRec.setType(0);
					goodsRec.setCommodityType(0);		// 商品
					goodsRec.setManagerCheck("1&1&1&1");// 审核
					AdviceOrderDB.getInstance().saveOrderRec(goodsRec);
				}
			}
			
			
			ArrayList<FormCommodityRec> giftList = parseCommodityRec(obj.optString("gift"));
			if(giftList != null && giftList.size() > 0){
				int size = giftList.size();
				for(int i = 0; i < size; i++){
					FormCommodityRec dividendRec = giftList.get(i);
					dividendRec.setVisitId(fieldRec.getVisitId());
					dividendRec.setShopId(mShopId);
					dividendRec.setType(0);
					dividendRec.setCommodityType(2);	// 赠品
					AdviceOrderDB.getInstance().saveOrderRec(dividendRec);
				}
			}
			
			
			String graphId = obj.optString("photoId");
			if(!TextUtils.isEmpty(graphId))
			{
				// The signature photo always takes index 1 and carries the shop id as its event
				// flag.
				PhotoMsgDBInfo msgInfo = new PhotoMsgDBInfo();
				msgInfo.setIndex(1);
				msgInfo.setPicType(PhotoType.SIGN_ORDER.ordinal());
				msgInfo.setVisitId(fieldRec.getVisitId());
				msgInfo.setUploadId(graphId);
				msgInfo.setEventFlag(mShopId);
				mPhotoList.add(msgInfo);
			}
			
			
			String remark = obj.optString("remark");
			if(!TextUtils.isEmpty(remark)){
				FormVisitOtherRec rec = new FormVisitOtherRec();
				rec.setVisitId(fieldRec.getVisitId());
				rec.setStepId(fieldRec.getStepId());
				rec.setType(VisitOtherDB.VisitOtherType.ORDERREMARK.ordinal());
				rec.setContent(remark);
				VisitOtherDB.getInstance().saveVisitOtherRec(rec);
			}
			// optInt gives 0 when the key is absent, so a delivery mode is always written, 0 by
			// default.
			int deliverMode = obj.optInt("DeliverMode");
			VisitOtherDB.getInstance()
				.setOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), String.valueOf(deliverMode), 0, null);
			String deliverName = obj.optString("DeliverName");
			if(!TextUtils.isEmpty(deliverName)){
				VisitOtherDB.getInstance()
					.setOtherSingleContent("", VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), deliverName, 0, null);
			}
		} catch (Exception e) {
			new WarningView().toast(mContext, "解析订单数据失败");
			e.printStackTrace();
		}
	}
	/**
	 * 功能：保存查库存数据;
	 */
	private void saveCheckStock(FormVisitFieldRec fieldRec)
	{
		try {
			ArrayList<FormCommodityRec> goodsList = parseCommodityRec(fieldRec.getValue());
			if(goodsList == null || goodsList.size() == 0){
				return;
			}else{
				int count = goodsList.size();
				for(int i = 0; i < count; i++){
					goodsList.get(i).setVisitId(fieldRec.getVisitId());
					goodsList.get(i).setShopId(mShopId);
					CheckStoreDB.getInstance().saveCheckStoreRec(goodsList.get(i));
				}
			}
		} catch (Exception e) {
			new WarningView().toast(mContext, "解析库存数据失败");
			e.printStackTrace();
		}
	}
	/**
	 * 功能：保存阶段活动管理数据;
	 */
	private void saveActivityTarget(FormVisitFieldRec fieldRec)
	{
		try {
			if(TextUtils.isEmpty(fieldRec.getValue())){
				return;
			}else{
				List<FormEventTarget> eventList = JSON.parseArray(fieldRec.getValue(), FormEventTarget.class);
				if(eventList == null || eventList.size() == 0){
					return;
				}else{
					int count = eventList.size();
					String idRes;
					for(int i = 0; i < count; i++){
						eventList.get(i).setVisitId(fieldRec.getVisitId());
						eventList.get(i).setShopId(mShopId);
						EventTargetDB.getInstance().saveEventTargetItem(eventList.get(i));
						
						idRes = eventList.get(i).getPhotoId();
						if(!TextUtils.isEmpty(idRes))
						{
							String[] idArray = idRes.split(";");
							if(idArray == null || idArray.length == 0){
								return;
							}
							for(int j = 0; j < idArray.length; j++){
								if(!TextUtils.isEmpty(idArray[j])){
									PhotoMsgDBInfo msgInfo = new PhotoMsgDBInfo(); 
									msgInfo.setIndex(j+1);
									msgInfo.setPicType(PhotoType.VISIT_COMMON.ordinal());
									msgInfo.setVisitId(fieldRec.getVisitId());
									msgInfo.setUploadId(idArray[j]); 
									msgInfo.setStepId(fieldRec.getStepId());
									msgInfo.setEventFlag(mShopId);
									msgInfo.setObjId(eventList.get(i).getTypeId());
									mPhotoList.add(msgInfo);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			new WarningView().toast(mContext, "解析阶段活动管理数据失败");
			e.printStackTrace();
		}
	}
	/**
	 * 功能：保存列表数据;
	 */
	private void saveExpandRecordData(FormVisitFieldRec fieldRec)
	{
		try {
			JSONArray array = new JSONArray(fieldRec.getValue());
			int count = array.length();
			for(int i = 0; i < count; i++){
				JSONArray itemArray = array.getJSONArray(i);
				if(itemArray == null || itemArray.length() < 2){
					continue;
				}else{
					FormExpandRecord expandRec = new FormExpandRecord();
					expandRec.setVisitId(fieldRec.getVisitId());
					expandRec.setStepId(fieldRec.getStepId());
					expandRec.setId(itemArray.optInt(0));
					expandRec.setName(itemArray.optString(1));
					expandRec.setValue(itemArray.toString());
					ExpandRecordDB.getInstance().saveExpandRecordData(expandRec);
				}
			}
		} catch (JSONException e) {
			new WarningView().toast(mContext, "解析列表数据失败");
			e.printStackTrace();
		}
	}
	/**
	 * 功能：保存定制化核对物料数据;
	 */
	private void saveDefinedCheckMaterial(FormVisitFieldRec fieldRec)
	{
		try {
			JSONArray appArray = new JSONArray(fieldRec.getValue());
			int appNum = appArray.length();
			for(int i = 0; i < appNum; i++){
				JSONObject appObj = appArray.optJSONObject(i);
				int id = appObj.optInt("id");
				String value = appObj.optString("defined");
				int mDefinedCheckMaterialId = 0; //案例本地唯一标识(本地存储用)
				DefinedCheckMaterialDB.getInstance().saveDefinedCheckMaterial(id, mShopId, mDefinedCheckMaterialId, value);
				
				ArrayList<FormVisitFieldRec> list = (ArrayList<FormVisitFieldRec>) JSON.parseArray(value, FormVisitFieldRec.class);
				if(list == null)
					continue;
				int listNum = list.size();
				for(int j = 0; j < listNum; j++){
					FormVisitFieldRec rec = list.get(j);
					if(rec == null)
						continue;
					String subType = rec.getType();
					if(subType.equals("Photo")){
						try {
							JSONObject obj = new JSONObject(rec.getValue());
							String photoId = obj.optString("photoId");
							String[] idArray = photoId.split(";");
							if(idArray == null || idArray.length == 0){
								return;
							}
							for(int k = 0; k < idArray.length; k++){
								if(!TextUtils.isEmpty(idArray[k])){
									PhotoMsgDBInfo msgInfo = new PhotoMsgDBInfo(); 
									msgInfo.setIndex(k+1);
									msgInfo.setPicType(PhotoType.VISIT_COMMON.ordinal());
									msgInfo.setVisitId(fieldRec.getVisitId());
									msgInfo.setStepId(fieldRec.getStepId());
									msgInfo.setUploadId(idArray[k]); 
									msgInfo.setOtherItem(rec.getMarkId());
									msgInfo.setObjId(mDefinedCheckMaterialId);
									mPhotoList.add(msgInfo);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			new WarningView().toast(mContext, "解析方案执行数据失败");
			e.printStackTrace();
		}
	}
	/**
	 * 功能：保存备忘录数据;
	 */
	private void saveMemo(FormVisitFieldRec fieldRec)
	{
		try {
			JSONArray memoArray = new JSONArray(fieldRec.getValue());
			int memoCount = memoArray.length();
			for(int i = 0; i < memoCount; i++){
				JSONObject memoObj = memoArray.optJSONObject(i);
				if(memoObj == null || memoObj.length() < 2){
					continue;
				}else{
					CommunicationDB.getInstance().saveOrderData(1, memoObj.optString("type"), memoObj.optString("content"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 功能：保存栏位记录数据;
	 */
	private void saveVisitFieldRec(FormVisitFieldRec fieldRec)
	{
		// 查询已拜访栏位数据记录是否已存在于数据库（已拜访才有此情况，已获取拜访记录更新）
		ContentValues fieldValue = new ContentValues();
		fieldValue.put("valuetype", fieldRec.getValueType());
		fieldValue.put("visitid", fieldRec.getVisitId());
		fieldValue.put("stepid", fieldRec.getStepId());
		fieldValue.put("markid", fieldRec.getMarkId());
		fieldValue.put("type", fieldRec.getType());
		fieldValue.put("value", fieldRec.getValue());
		fieldValue.put("oldpic", fieldRec.getOldPic());
		if(DBUtils.getInstance().isExistby2Str("table_work_visitfieldrec", "markid", fieldRec.getMarkId(), "visitid", fieldRec.getVisitId())){
			DBUtils.getInstance().updateTable("table_work_visitfieldrec",fieldValue,
					"markid",fieldRec.getMarkId(),"visitid", fieldRec.getVisitId());
		}else{
			DBUtils.getInstance().AddData(fieldValue,
					"table_work_visitfieldrec");
		}
	}
}
