/*
 * Background service that uploads queued records from UploadInstanceDataDB one at a time, then
 * hands the photo ids gathered along the way to UploadPhotoService. The queue mUploadIdArray holds
 * row ids, and its head is the record being sent. onSend picks the head and sends it through the
 * protocol chosen by its model type. The UploadInformer callback then advances the queue on
 * success, or stops and rotates the head to the tail on failure. mCurSendingInfo is shared between
 * onSend and the callback, so each callback refers to the record most recently picked.
 */
package com.zenvotec.crm.declaresign;

import android.content.Intent;

import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.common.UploadService;
import com.zenvotec.crm.declareaffair.DnAck;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.realreport.RealReportProtocol;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.workachieve.UpWorkAchieveAddProtocol;
import com.zenvotec.crm.workachieve.WorkAchieveDB;
import com.zenvotec.crm.workachieve.manager.ManagerAchieveDB;
import com.zenvotec.crm.workachieve.manager.UpManagerAchieveAddProtocol;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;

public class SignService extends UploadService {
	/**
	 * The period handed to UploadService's timer in onCreate.
	 */
	private final static int SEND_PERIOD = 300;

	/**
	 * Photo ids collected from successfully uploaded records. They are sent in one batch and then
	 * cleared.
	 */
	private ArrayList<String> mPhotoArray = new ArrayList<String>();
	/**
	 * The record currently being sent. findCanUploadData sets it and the informer reads it.
	 */
	private UploadInstanceInfo mCurSendingInfo;
	/**
	 * The queue of upload row ids. Index 0 is always the one in flight.
	 */
	private ArrayList<String> mUploadIdArray = new ArrayList<String>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		initTimer(SEND_PERIOD);
		// Seeds the queue with every row still marked not uploaded, so pending data survives a
		// service restart.
		UploadInstanceDataDB.getInstance().getUnuploadVisitedIdArray(mUploadIdArray);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// With START_STICKY, the system may restart the service with a null intent, so the extra
		// is read only when an intent exists.
		if (intent != null) {
			String upLoadId = intent.getStringExtra("UploadId");
			if (upLoadId != null && upLoadId.length() > 0) {
				mUploadIdArray.add(upLoadId);
			}
			if (mUploadIdArray.size() != 0){
				// Starts sending right away only if no send pass is running and the network is up.
				if (!isRunFlag() && NetWork.isNetWorkConnected()) {
					startSend(); 
				}
			}
		}
		return START_STICKY;
	}
    
	/**
	 * Drops head entries whose record is missing or already uploaded until one is usable. i
	 * returns to 0 after each removal, so the head is always the entry checked. The method returns
	 * false once the queue is empty.
	 */
	private boolean findCanUploadData(){
		boolean isCanSend = false;
		int i=0;
		while (mUploadIdArray.size() > 0) {
			String upLoadId = mUploadIdArray.get(i);
			mCurSendingInfo = UploadInstanceDataDB.getInstance().getUploadInstanceData(upLoadId);
			if (mCurSendingInfo != null) {
				isCanSend = true;
				break;
			} else {
				mUploadIdArray.remove(i);
				i--;
			}
			i++;
		}
		return isCanSend;
	}
	/**
	 * 任务执行
	 */
	@Override
	public void onSend() {
		// Dispatches on the record's model type. The protocol reply arrives later through a new
		// UploadInformer.
		if(findCanUploadData() ){
			int modeType = mCurSendingInfo.getmModelType();
			String uploadData = mCurSendingInfo.getmData();
			if (modeType == ModelType.SIGN.ordinal()) {
				SignProtocol.getInstance().startSignInfo(uploadData, new UploadInformer());
				WorklogManage.saveWorklog(5,
						mCurSendingInfo.getmIndex(),
						"sign send",
						0);
			}else if(modeType == ModelType.INSTANCEREPORT.ordinal()) {
				RealReportProtocol.getInstance().startAdd(uploadData, new UploadInformer());
			}else if(modeType == ModelType.WORK_ACHIEVE.ordinal()) {
				UpWorkAchieveAddProtocol.getInstance().startUpWorkAchieveAdd(uploadData, new UploadInformer());
			}else if(modeType == ModelType.WORK_MANAGER_ACHIEVE.ordinal()){
				UpManagerAchieveAddProtocol.getInstance().startUpWorkAchieveAdd(uploadData, new UploadInformer());
			}
		} else {
			// With nothing left to send, the pass stops and the collected photos are handed off.
			stopSend();
			startSendPhoto();
		}
	}
	
	private void startSendPhoto() {
		// Does nothing when no photos were collected. This avoids starting UploadPhotoService with
		// an empty list.
		if ( mPhotoArray.size() > 0 ) {
			Intent intent = new Intent();
			intent.putExtra("PhotoIds",GpsUtils.getStringArraybyArraylist(mPhotoArray));
			intent.setClass(this, UploadPhotoService.class);
			startService(intent);
			mPhotoArray.clear();
		}
	}

	
	/** 查找下一个有数据需要发送的门店 */
	private  void findNextShop() {
		// Removes the head just finished, then sends the next entry or ends the pass.
		if ( mUploadIdArray.size() > 0 ) {
			mUploadIdArray.remove(0);
		}
		if (mUploadIdArray.size() > 0){
			onSend();
		} else {
			stopSend();
			startSendPhoto();
		}
	}

	private class UploadInformer implements Informer {

		@Override
		public void informer(int state, AppType data) throws IOException {
			boolean isSucc = false;
			String upLoadId = mCurSendingInfo.getID();
			if (state == 1) {
				// A reply with no data stops the pass and leaves the queue as it is.
				if (data == null) {
					stopSend();
				} else {
					int modeType = mCurSendingInfo.getmModelType();
					if ( modeType == ModelType.SIGN.ordinal() ) {
						DnSignProtocol ack = (DnSignProtocol)data;
						isSucc = (ack.getAck() == 1);
						WorklogManage.saveWorklog(6,
								mCurSendingInfo.getmIndex(),
								"sign ack",
								1);
					}else if( modeType == ModelType.INSTANCEREPORT.ordinal() ){
						DnAck ack = (DnAck)data;
						isSucc = (ack.getAck() == 1);
					}else if( modeType == ModelType.WORK_ACHIEVE.ordinal() ){
						DnAckWithId ack = (DnAckWithId)data;
						isSucc = (ack.getAck() == 1);
						WorkAchieveDB.getInstance().updateCommonId(mCurSendingInfo.getmIndex(), ack.getId());
					}else if( modeType == ModelType.WORK_MANAGER_ACHIEVE.ordinal() ){
						DnAckWithId ack = (DnAckWithId)data;
						isSucc = (ack.getAck() == 1);
						ManagerAchieveDB.getInstance().updateCommonId(mCurSendingInfo.getmIndex(), ack.getId());
					}
					
					// On success the row is marked uploaded. Its photoid text is split on ";" and
					// each id is queued for photo upload.
					if ( isSucc ) {
						UploadInstanceDataDB.getInstance().setVisitDataIsUpload(upLoadId);
						String photoId = mCurSendingInfo.getmPhotoId();
						if( photoId != null && photoId.length() > 0 ) {
							String photoIds[] = GpsUtils.stringToArray(photoId, ";");
							if(photoIds != null ){
								for(int index = 0;index < photoIds.length; index++){
									mPhotoArray.add(photoIds[index]);
								}
							}
						}
						// SIGN, WORK_ACHIEVE and WORK_MANAGER_ACHIEVE rows are kept with isupload
						// set to 1. All other types are deleted after upload.
						if ( modeType != ModelType.SIGN.ordinal() && modeType != ModelType.WORK_ACHIEVE.ordinal() &&
								modeType != ModelType.WORK_MANAGER_ACHIEVE.ordinal()) {
							UploadInstanceDataDB.getInstance().deleteUploadedData(upLoadId);
						}
						findNextShop();
					}else {
						// A failed ack stops the pass and moves the head to the end when more than
						// one id is queued. For example, [a,b,c] becomes [b,c,a].
						stopSend();
						if (mUploadIdArray.size() > 1) {
							mUploadIdArray.add(upLoadId);
							mUploadIdArray.remove(0);
						}
					}

				}

			} else if ( state == 106) {
				// State 106 only shows a warning. Sending is not stopped and the queue is not
				// rotated.
				new WarningView().toast(SignService.this, state, null);
			} else {
				// Any other state stops the pass and rotates the queue the same way as a failed
				// ack.
				stopSend();
				if (mUploadIdArray.size() > 1) {
					mUploadIdArray.add(upLoadId);
					mUploadIdArray.remove(0);
				}
			}
		}
	}

	@Override
	protected void className() {
		YXLog.v("service", "signservice");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any running send pass when the service is torn down.
		stopSend();
	}
}
