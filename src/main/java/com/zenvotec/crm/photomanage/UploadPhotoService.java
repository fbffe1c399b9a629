/*
 * Keeps a queue of photo upload ids and sends one photo at a time to the server in chunks.
 * onCreate fills the queue from the database, and onStartCommand adds new ids from the intent and
 * starts sending when nothing is running and the network is up. onSend and getUploadItem pick the
 * next photo whose file and record are usable. UploadPhotoInformer handles each reply: it sends
 * the next chunk from the returned offset, marks the photo uploaded and moves on, or stops and
 * rotates the failed id to the queue's end. mLoadId and mPhotoUploadInfo are shared between the
 * send path and the reply handler.
 */
package com.zenvotec.crm.photomanage;

import android.content.ContentValues;
import android.content.Intent;

import com.zenvotec.crm.common.UploadService;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.network.NetWork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Uploads queued photos one at a time and in chunks. mUploadLists holds the pending upload ids,
 * and mLoadId names the item the informer treats as current.
 */
public class UploadPhotoService extends UploadService
{
    private static final String TAG = UploadPhotoService.class.getSimpleName();
    private static final int SEND_PERIOD = 30 * 10;                     //发送周期
    private PhotoUploadInfo mPhotoUploadInfo = null;//当前上传的照片信息
    /**
     * Upload id of the photo being sent; the reply handler uses it to mark, remove or rotate the
     * queue entry.
     */
    private String mLoadId;
    private LinkedList<String> mUploadLists = null;
    /**
     * Last reply from the server, whose offset, data length and total length drive the next chunk.
     */
    private DnPhotoProtocol mPhotoUploadResultInfo;

    public void onCreate()
    {
        super.onCreate();
        // Passes 300 to the base class timer; its unit is set by UploadService.
        initTimer(SEND_PERIOD);
        mPhotoUploadInfo = new PhotoUploadInfo();
        mUploadLists = new LinkedList<String>();
        //查询未上传
        PhotoMsgDB.getInstance().getUnuploadPhoto(mUploadLists);
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // With START_STICKY the system may restart the service with a null intent, so the queue is
        // left as loaded in onCreate.
        if (intent != null)
        {
            //从intent中获取需要上传的信息
            String[] uploadShopId = intent.getStringArrayExtra("PhotoIds");
            if (uploadShopId != null && uploadShopId.length > 0)
            {
                //检查是否已在上传列表中
                for (int i = 0; i < uploadShopId.length; i++)
                {
                    // Skips ids already queued, so sending the same id twice does not upload it
                    // twice.
                    if(!mUploadLists.contains(uploadShopId[i])) {
                        if (PhotoUtil.getInstance().getPhotoSize(uploadShopId[i]) > 0) {
                            mUploadLists.add(uploadShopId[i]);
                        } else {
                            WorklogManage.saveWorklog(7, 0, uploadShopId[i] + " not exist", 2);
                            // An id whose file is missing or empty is logged and its row dropped
                            // from table_work_photomsg instead of being queued.
                            DBUtils.getInstance().DeleteDataByStr("table_work_photomsg", "uploadid", uploadShopId[i]);
                        }
                    }
                }
            }

            //没有发送则进入发送
            if (!isRunFlag() && NetWork.isNetWorkConnected())
            {
                if (mUploadLists.size() > 0){
                    WorklogManage.saveWorklog(3, 0, "Photo Service Start,size=" + mUploadLists.size(),0);
                    startSend();
                }
            }
        }
        // Asks the system to restart the service if it is killed, so the queue is reloaded from
        // the database.
        return START_STICKY;
    }

    @Override
    protected void onSend()
    {
        // Overrides the base send hook: an empty queue stops sending, otherwise the next usable
        // photo is started.
        if (mUploadLists.size() == 0)
        {
            stopSend();
        }
        else
        {
            getUploadItem();
        }
    }

    /**
     * First drops ids whose file has size 0, then starts the first remaining id with non-empty
     * data and id; if none qualifies, no send starts and mLoadId is left on the last id checked.
     */
    private void getUploadItem()
    {
        ArrayList<String> delArray = new ArrayList<String>();
        //判断照片是否在Sdcard上存在
        for (int i = 0; i < mUploadLists.size(); i++)
        {
            if (PhotoUtil.getInstance().getPhotoSize(mUploadLists.get(i)) == 0)
            {
                String photoId = mUploadLists.get(i);
                delArray.add(photoId);
                WorklogManage.saveWorklog(7, 0, photoId + " not exist", 2);
                PhotoMsgDB.getInstance().deletePicMsg(photoId);
            }
        }
        // Removal happens after the loop so indices do not shift while the queue is being scanned.
        mUploadLists.removeAll(delArray);

        //检查资源是否可用，可用则发数据
        for (int i = 0; i < mUploadLists.size(); i++)
        {
            mLoadId = mUploadLists.get(i);
            YXLog.e(TAG, "load is " + mLoadId);
            mPhotoUploadInfo = getPhotoUploadInfo(mLoadId);
            if (mPhotoUploadInfo.mPhotodatas != null && mPhotoUploadInfo.mPhotodatas.length != 0
                    && mPhotoUploadInfo.mPhotoId != null && mPhotoUploadInfo.mPhotoId.length() > 0)
            {
                PhotoUploadProtocol.getInstance().startSendPhoto(mPhotoUploadInfo, new UploadPhotoInformer());
                WorklogManage.saveWorklog(5, 0, "Uploadphoto:" + mLoadId, 0);
                break;
            }
        }
    }

    private PhotoUploadInfo getPhotoUploadInfo(String id)
    {
        PhotoUploadInfo photoUploadInfo = new PhotoUploadInfo();
        PhotoMsgDBInfo photoMsgDBInfo = PhotoMsgDB.getInstance().getPhotoUploadInfo(id);
        photoUploadInfo.mOffset = 0;
        photoUploadInfo.mPhotoId = photoMsgDBInfo.getUploadId();
        // Packs type and subtype into one int, e.g. type 2 and subtype 3 give 2 * 256 + 3 = 515.
        photoUploadInfo.mType = photoMsgDBInfo.getPicType() * 256 + photoMsgDBInfo.getmSubtype();
        photoUploadInfo.mPhotodatas = PhotoUtil.getInstance().getPhotoData(id);
        if (null != photoUploadInfo.mPhotodatas)
        {
            photoUploadInfo.mDatalen = photoUploadInfo.mPhotodatas.length;
            photoUploadInfo.mTotalLen = photoUploadInfo.mPhotodatas.length;
        }
        try
        {
            // Copies the GBK-encoded remark into mRemarks; a null remark or one longer than that
            // array throws, is caught, and leaves mRemarks as it was.
            System.arraycopy(photoMsgDBInfo.getRemark().getBytes("GBK"), 0, photoUploadInfo.mRemarks, 0, photoMsgDBInfo.getRemark().getBytes("GBK").length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        photoUploadInfo.mTime = photoMsgDBInfo.getTime();
        try
        {
            // Reads state, x and y from the "gps" object in the stored position JSON; if the JSON
            // is invalid or has no "gps", the exception is caught and the GPS fields keep their
            // defaults.
            JSONObject gpsobj = new JSONObject(photoMsgDBInfo.getPos());
            gpsobj = gpsobj.optJSONObject("gps");
            photoUploadInfo.mGpsState = (byte)gpsobj.optInt("s");
            photoUploadInfo.mLon = gpsobj.optInt("x");
            photoUploadInfo.mLat = gpsobj.optInt("y");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return photoUploadInfo;
    }

    public void onDestroy()
    {
        stopSend();
        super.onDestroy();
    }

    /**
     * Receives each server reply for the current chunk and decides whether to send more, finish
     * the photo, or stop.
     */
    private class UploadPhotoInformer implements Informer
    {
        public void informer(final int result, final AppType obj) throws IOException
        {
            if (result == 1)
            {
                mPhotoUploadResultInfo = (DnPhotoProtocol) obj;
                // A missing reply or zero data length stops sending, and unless this is the only
                // queued id it moves to the queue's end so another photo is tried first next time.
                if (null == mPhotoUploadResultInfo || mPhotoUploadResultInfo.getDatalen() <=0)
                {
                    stopSend();
                    if (mUploadLists.size() != 1)
                    {
                        mUploadLists.remove(mLoadId);
                        mUploadLists.add(mLoadId);
                    }
                    return;
                }

                // Next offset is where the server says it stopped, e.g. offset 0 with data length
                // 4096 gives 4096.
                mPhotoUploadInfo.mOffset = mPhotoUploadResultInfo.getOffset() + mPhotoUploadResultInfo.getDatalen();
                // More chunks are sent only while the offset is below both the server's and the
                // local total length.
                if (mPhotoUploadInfo.mOffset < mPhotoUploadResultInfo.getTotalLen() && mPhotoUploadInfo.mOffset < mPhotoUploadInfo.mTotalLen)
                {
                    PhotoUploadProtocol.getInstance().startSendPhoto(mPhotoUploadInfo, new UploadPhotoInformer());
                    YXLog.e(TAG, "photoUploadResultInfo is not null");
                }
                else
                {
                    YXLog.e(TAG, "photoUploadResultInfo is suc");
                    WorklogManage.saveWorklog(5, 0, "Uploadphoto:" + mLoadId , 1);
                    ContentValues cv = new ContentValues();
                    cv.put("isupload", 1);
                    DBUtils.getInstance().updateTable("table_work_photomsg", cv, "uploadid", mLoadId);
                    // On completion the row gets isupload = 1 and the id leaves the queue before
                    // onSend picks the next photo or stops.
                    if(mUploadLists.size() > 0){
                        mUploadLists.remove(mLoadId);
                    }
                    onSend();
                }
            }
            else if (result == 106)
            {
                // Code 106 shows a warning and logs, leaving the queue and send state as they are.
                new WarningView().toast(UploadPhotoService.this, result, null);
                WorklogManage.saveWorklog(5, 0, "Uploadphoto:" + mLoadId + " - " + "登录占用", 2);
            }
            else
            {
                // Any other result stops sending and rotates the current id to the end when more
                // than one id is queued.
                stopSend();
                if (mUploadLists.size() != 1)
                {
                    WorklogManage.saveWorklog(5, 0, "Uploadphoto:" + mLoadId + "- 应答失败", 2);
                    mUploadLists.remove(mLoadId);
                    mUploadLists.add(mLoadId);
                }
            }
        }
    }

    protected void className()
    {
        YXLog.v("service", "uploadphotoservice");
    }
}
