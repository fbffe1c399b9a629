/*
 * Sends locally stored shop visits to the server one at a time, then hands their photos to a
 * separate upload service. Visit ids wait in mVisitIdArray, which onCreate fills from the database
 * and each start intent extends; the head of the queue is always the visit being sent, cached in
 * mCurSendingVisitInfo. onSend picks a protocol by visit type and passes it a VisitShopInformer.
 * That callback either marks the visit uploaded and moves on, or stops sending and rotates the
 * failed id to the tail. When the queue runs dry, the gathered photo ids go to UploadPhotoService
 * in one batch.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.IBinder;

import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.UploadService;
import com.zenvotec.crm.declareaffair.DnAck;
import com.zenvotec.crm.ordermanager.PhoneOrderProtocol;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.definescheme.DefinedFormProtocol;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;

public class VisitService extends UploadService {
	private static final String TAG = "VisitService";// 标签;
	private static final int SEND_PERIOD = 300;
	private VisitedShopInfo mCurSendingVisitInfo;
	//缓存对象;
	private ArrayList<String> photoArray = new ArrayList<String>();
	/**
	 * Pending visit ids, without duplicates; index 0 is the visit currently being sent.
	 */
	private ArrayList<String> mVisitIdArray = new ArrayList<String>();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initTimer(SEND_PERIOD);
		// Seeds the queue with every visit the database still marks as not uploaded.
		VisitedShopDB.getInstance().getUnuploadVisitedIdArray(mVisitIdArray);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if(intent!=null){
			String visitId=intent.getStringExtra("VisitId");//得到访问id;
			if(visitId!=null&&visitId.length()>0&&!mVisitIdArray.contains(visitId)){
				mVisitIdArray.add(visitId);//放进容器中;
			}
			// A new id stays queued even when sending is skipped here, so a later start or a run
			// already in progress can pick it up.
			if(mVisitIdArray.size()==0 || isRunFlag() || !NetWork.isNetWorkConnected()){
				return START_STICKY;
			}
			startSend();
		}
		return START_STICKY;
	}
	
	/**
	 * Removing an entry and then doing i-- keeps i at 0, so only the head is ever examined. Heads
	 * whose record is gone, or whose shop id is negative, are dropped. Returns true with the first
	 * usable visit left at the head and loaded into mCurSendingVisitInfo, or false once the queue
	 * is empty.
	 */
	private boolean findCanUploadVisitData() {
		boolean isCanSend=false;
		for(int i=0;mVisitIdArray.size()>0;i++){
			String visitId=mVisitIdArray.get(i);//得到访问id;
			mCurSendingVisitInfo=VisitedShopDB.getInstance().getVisitedShopInfo(visitId);
			if(mCurSendingVisitInfo==null){
				mVisitIdArray.remove(i);
				i--;
				continue;
			}
			if(mCurSendingVisitInfo.getShopId()<0){
				YXLog.v(TAG, "originshopid new shopid1 is"+mCurSendingVisitInfo.getShopId());
				mVisitIdArray.remove(i);
				i--;
				continue;
			}
			return true;
			
		}
		return isCanSend;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		YXLog.e(TAG, "stop service");
	}

	private void startSendPhoto(){
		if(photoArray.size()>0){
			Intent mIntent = new Intent();
			mIntent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(photoArray));
			mIntent.setClass(this, UploadPhotoService.class);
			startService(mIntent);
			photoArray.clear();
		}
	}

	/**
	 * Removes the visit just accepted from the head, then sends the next one, or with an empty
	 * queue stops and flushes the collected photos.
	 */
	private void findNextShop(){
		if(mVisitIdArray.size()>0){
			mVisitIdArray.remove(0);
		}
		if(mVisitIdArray.size()>0){
			onSend();
		}else{
			stopSend();
			startSendPhoto();
		}
	}
	

	@Override
	protected void onSend() {
		if(findCanUploadVisitData()){
			YXLog.v(TAG, "Service OnSend");
			// Visit types are stored as Config.VisitType ordinals, so reordering that enum changes
			// which protocol handles saved visits.
			if(mCurSendingVisitInfo.getVisitType()==Config.VisitType.DHDD.ordinal()){//判断是不是订货单;
				PhoneOrderProtocol.getInstance().startSendPhoneOrder(mCurSendingVisitInfo, new VisitShopInformer());
			}else if(mCurSendingVisitInfo.getVisitType()==Config.VisitType.ZDYBD.ordinal()){//判断是不是自定义表单;
				DefinedFormProtocol.getInstance().startSendVisit(mCurSendingVisitInfo, new VisitShopInformer());
			}else{//其他拜访;
				DefinedVisitProtocol.getInstance().startSendVisit(mCurSendingVisitInfo,new VisitShopInformer());
			}
			WorklogManage.saveWorklog(5, mCurSendingVisitInfo.getShopId(), mCurSendingVisitInfo.getInTime()+" Visit: "+mCurSendingVisitInfo.getVisitType(), 0);
		}else{
			stopSend();
			startSendPhoto();
		}
	}

	@Override
	protected void className() {
		YXLog.v("service", "visitservice");
	}
	
	private class VisitShopInformer implements Informer {
		@Override
		public void informer(int result, AppType obj) throws IOException {
			String visitId=mCurSendingVisitInfo.getVisitId();
			WorklogManage.saveWorklog(6, mCurSendingVisitInfo.getShopId(), mCurSendingVisitInfo.getVisitId()+",http ack:"+result,1);
			if (result == 1) {
				// A success code with no body stops sending and leaves the visit at the head for a
				// later retry.
				if(obj == null) {
					stopSend();
					return;
				}
				DnAck addShopResult=(DnAck) obj;
				YXLog.i(TAG, "visit service ack ="+addShopResult.getAck());
				WorklogManage.saveWorklog(6, mCurSendingVisitInfo.getShopId(), mCurSendingVisitInfo.getVisitId()+" ACK:"+addShopResult.getAck(),1);
				if(addShopResult.getAck()==1){
					//更新陈列图片审批表;
					DBUtils.getInstance().DeleteDataByCondition("table_display_audit", "shopId", mCurSendingVisitInfo.getShopId());
					VisitedShopDB.getInstance().setVisitDataIsUpload(visitId);
					//将该条访问的图片存入发送容器中;
					ArrayList<String> array=PhotoMsgDB.getInstance().getUnuploadVisitPhoto(visitId);
					photoArray.addAll(array);
					//如果是路线外访问，删除该访问;
					if(mCurSendingVisitInfo.getCalendarId()==0){
						VisitedShopDB.getInstance().deleteVisitData(visitId);
					}
					findNextShop();//查找下一个可发送的门店;
				}
				else{
					stopSend();
					// When the server rejects a visit and more than one is queued, the failed head
					// moves to the tail so the next run tries another first: [A,B,C] becomes
					// [B,C,A].
					if(mVisitIdArray.size()>1){
						mVisitIdArray.add(visitId);
						mVisitIdArray.remove(0);
					}
				}
			}  
			else if(result==106){
				// Only shows a warning; the queue and the sending state are left unchanged.
				new WarningView().toast(VisitService.this, result, null);
			}
			else {
				stopSend();
				// Same rotation as for a rejected ack.
				if(mVisitIdArray.size()>1){
					mVisitIdArray.add(visitId);
					mVisitIdArray.remove(0);
				}
			}
		}
	}
}
