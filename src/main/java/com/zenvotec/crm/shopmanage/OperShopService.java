/*
 * Uploads shops that were added or changed on the device to the server, one request at a time. A
 * queue of local shop ids is filled from AddNewShopDB in onCreate and added to by "UploadId"
 * extras. onSend takes the head of the queue and sends an add or modify request. The reply comes
 * back in OperShopInformer. On success it rewrites the local tables from the old id to the new one
 * and then sends the next id, or stops and passes the collected photo ids to UploadPhotoService.
 * On failure it deletes the pending record and moves the id to the back of the queue.
 */
package com.zenvotec.crm.shopmanage;

import android.content.ContentValues;
import android.content.Intent;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.common.UploadService;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.VisitService;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class OperShopService extends UploadService {
	private static final String TAG = OperShopService.class.getSimpleName();
	/**
	 * Queue of local shop ids. The head is always the item in flight, and the informer removes or
	 * rotates it once the reply arrives.
	 */
	private LinkedList<Integer> mUploadLists;
	/**
	 * 5 * 60 = 300, passed to initTimer in onCreate.
	 */
	private static final int SEND_PERIOD = 5 * 60;	
	// shop id
	private int mShopId;
	private FormShop mFormShop;
	private AddNewShopDB.AddNewShopInfo mAddNewShopInfo;
	public int mNewShopId;
	/**
	 * Gathers photo ids over several successful uploads and is flushed only when the queue
	 * empties.
	 */
	private ArrayList<String> photoArray = new ArrayList<String>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		initTimer(SEND_PERIOD);
		// The queue must exist before onStartCommand adds to it. Ids are not de-duplicated, so an
		// id sent twice is queued twice.
		mUploadLists = new LinkedList<Integer>();
		AddNewShopDB.getInstance().getUnuploadShop(mUploadLists);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A sticky restart can deliver a null intent. In that case nothing is queued and no send
		// is started.
		if (null != intent) {
			int uploadShopId[] = intent.getIntArrayExtra("UploadId");
			if(null != uploadShopId) {
				if(uploadShopId.length > 0) {
					for(int i = 0; i < uploadShopId.length; i++) {
						mUploadLists.add(uploadShopId[i]);
					}
				}
			}
		
			if (!isRunFlag() && NetWork.isNetWorkConnected()&&
					 mUploadLists.size() > 0) {
				startSend();
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	@Override
	protected void onSend() {
		if (mUploadLists.size() == 0) {
            stopSend();
        } else {
            getUploadItem();
		}
	}
	
	private void getUploadItem() {
		// i only counts passes. Each pass looks at the head, and a break ends the loop after the
		// first request is sent.
		for(int i = 0; i < mUploadLists.size(); i++){
			mShopId = mUploadLists.getFirst();
			if(mShopId == 0){
				mUploadLists.removeFirst();
			}else {
				mFormShop = ShopDB.getInstance().getShopDetailInfo(mShopId);
				mAddNewShopInfo = AddNewShopDB.getInstance().getAddNewShopInfo(mShopId);
				if (mAddNewShopInfo == null) {
					// A refusal deletes the record but can leave its id queued: the id is dropped
					// and the pass goes on with the rest.
					mUploadLists.removeFirst();
					onSend();
					break;
				// 0: 新增店铺
				}else if (mAddNewShopInfo.getOperType() == 0){
					// An add whose previous or next shop id is negative waits its turn. Adding it
					// to the tail and then removing the head turns [7, 9] into [9, 7].
					if (mAddNewShopInfo.getPrevShopId () < 0 || 
							mAddNewShopInfo.getNextShopId() < 0) {
							mUploadLists.add(mShopId);
							mUploadLists.removeFirst();
					}else {
						startSendAddShop();
						break;
					}
				}else {
					// Any operType other than 0 is sent as a modify request, using the same kind
					// of informer.
					ModifyShopProtocol.getInstance().startModifyShop(mFormShop,
							mAddNewShopInfo.getPos(), new OperShopInformer());
					break;
				}
			}
		}
	}

	private void startSendAddShop() {
		AddNewShopProtocol.getInstance().startAddShop(mFormShop,
				mAddNewShopInfo.getPos(), new OperShopInformer());
	}
	
	/**
	 * Callback type 1 carries the reply, type 106 shows a warning toast, and any other type is
	 * handled as a failure.
	 */
	private class OperShopInformer implements Informer {

		@Override
		public void informer(int type, AppType obj) throws IOException {
			if(type == 1){
				if(obj == null){
					stopSend();
				}else {
					DnDefinedShopProtocol result = (DnDefinedShopProtocol)obj;
					YXLog.i(TAG, "ack =" + result.getAck());

					// For any ack other than 1, the pending record is deleted and sending stops.
					// Ack 3 also sets rename_flag to 1 on the shop row.
					if(result.getAck() != 1) {
						if(result.getAck() == 3) {
							DBUtils.getInstance().DeleteDataByCondition(
									"table_work_addnewshop",
									"_id",
									mAddNewShopInfo.getId());
							ContentValues value = new ContentValues();
							value.put("rename_flag", 1);
							DBUtils.getInstance().updateTable("table_basic_shop",
							value, "id", mShopId);
							stopSend();
							// The id is rotated only when other ids are queued. [4] stays as it
							// is, while [4, 8] becomes [8, 4].
							if(mUploadLists.size() != 1){
								mUploadLists.add(mShopId);
								mUploadLists.removeFirst();
							}
						}else {
							DBUtils.getInstance().DeleteDataByCondition(
									"table_work_addnewshop",
									"_id",
									mAddNewShopInfo.getId());
							stopSend();
							if (mUploadLists.size() != 1) {
								mUploadLists.add(mShopId);
								mUploadLists.removeFirst();
							}
						}
					}else {
						// An add moves every local reference from the old id to the id returned by
						// the server: visited shops, the shop row and photo records.
						if (mAddNewShopInfo.getOperType() == 0){
							YXLog.v(TAG, "add shop suc");
							mNewShopId = result.getId();
							VisitedShopDB.getInstance().
								updateVisitedShopNewId(mShopId, mNewShopId);
							ContentValues values = new ContentValues();
							values.put("id", mNewShopId);
							DBUtils.getInstance().updateTable("table_basic_shop", values, "id", mShopId);
							PhotoMsgDB.getInstance().setPhotoWhenAddShopSuc(
									mShopId, mNewShopId);
							String can_upload_flag = VisitedShopDB.getInstance().
									isNewShopCanUpload(mNewShopId);
							// A non-empty result is passed to VisitService as "VisitId".
							if(can_upload_flag.length() > 0) {
								Intent intent = new Intent();
								intent.putExtra("VisitId", can_upload_flag);
								intent.setClass(OperShopService.this, VisitService.class); 
								startService(intent);
							}
						}else {
							mNewShopId = mShopId;
						}
						
						// Runs after setPhotoWhenAddShopSuc, so the photos are already filed under
						// mNewShopId.
						ArrayList<String> photoids = PhotoMsgDB.getInstance().getAddshopFinishPhotoId(1, mNewShopId, 0);
						if (photoids.size() > 0) {
							YXLog.v(TAG, "oper shop service has photo");
							photoArray.addAll(photoids);
						}
					
						DBUtils.getInstance().DeleteDataByCondition("table_work_addnewshop",
								"_id",
								mAddNewShopInfo.getId());
                        
                        // Remaining pending rows that still point at the old id now point at the
                        // new one.
                        ContentValues value = new ContentValues(); 
                        value.put("shopid", mNewShopId);
                        DBUtils.getInstance().updateTable("table_work_addnewshop",
                        value, "shopid", mShopId);  
                        
						// Neighbour references are rewritten as well. getUploadItem reads these
						// prev and next ids to decide whether a queued add may go.
						if (mAddNewShopInfo.getOperType() == 0){
							YXLog.v(TAG, "new id is " + mNewShopId + "shopid is " + mShopId);
							ContentValues value1 = new ContentValues(); 
	                        value1.put("next_shopid", mNewShopId);
	                        DBUtils.getInstance().updateTable("table_work_addnewshop",
	                        		value1, "next_shopid", mShopId);  
	                        
	                        ContentValues value2 = new ContentValues(); 
	                        value2.put("prev_shopid", mNewShopId);
	                        DBUtils.getInstance().updateTable("table_work_addnewshop",
	                        		value2, "prev_shopid", mShopId); 
						}
						

						if(mUploadLists.size() > 0){
							mUploadLists.removeFirst(); 
						}
						// 把在原来的列表中等待上传的id号替换为mNewShopId
						for(int i = 0; i < mUploadLists.size(); i++) {
							// The Integer from the list is unboxed, so values are compared, not
							// references.
							if(mUploadLists.get(i) == mShopId) {
								mUploadLists.set(i, mNewShopId);
							}
						}
						
						
						// Goes straight on to the next queued id. Photos are sent only after the
						// last one.
						if(mUploadLists.size() > 0){
							onSend();
						}else {
							stopSend();
							YXLog.v(TAG, "oper shop service is over");
							
								startSendPhoto();
						}
					}
				}
			}else if(type == 106) {
				DBUtils.getInstance().DeleteDataByCondition(
						"table_work_addnewshop",
						"_id",
						mAddNewShopInfo.getId());
				WarningView warn = new WarningView();
				warn.toast(OperShopService.this, type, null);
			}else {
				DBUtils.getInstance().DeleteDataByCondition(
						"table_work_addnewshop",
						"_id",
						mAddNewShopInfo.getId());
				stopSend();
				// 等待下次再上传
				if (mUploadLists.size() != 1) {
					mUploadLists.add(mShopId);
					mUploadLists.removeFirst();
				}
			}
		}
	}
	
	/**
	 * The list is cleared after the service is started, so the same ids are not sent again by the
	 * next batch.
	 */
	private void startSendPhoto() {
		if(photoArray.size() > 0) {
			YXLog.v(TAG, "photoarray.size = " + photoArray.size());
			Intent intent = new Intent();
			intent.putExtra("PhotoIds",
					GpsUtils.getStringArraybyArraylist(photoArray));
			intent.setClass(OperShopService.this, UploadPhotoService.class);
			startService(intent);
			photoArray.clear();
		}
		
	}
	
	@Override
	public void onDestroy() {
		// Calls stopSend before super.onDestroy.
		stopSend();
		super.onDestroy();
	}

	@Override
	protected void className() {
		YXLog.v("service", "opershopservice");
	}


}
