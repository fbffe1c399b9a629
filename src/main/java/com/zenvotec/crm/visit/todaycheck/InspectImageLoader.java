/*
 * Downloads a photo from its URL on a new background thread, scales it, records it through
 * PhotoMsgDB and writes it as a JPEG under the image directory. Each loadDrawable call starts its
 * own DownloadThread, which runs loadImageFromUrl and savePhoto and posts the 0 or 1 result to a
 * DownloadHandler. The handler then passes the result to the caller's InspectImageLoadInformer.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoMsgDBInfo;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InspectImageLoader {

	/**
	 * ack is 1 when the image was downloaded and saved, otherwise 0.
	 */
	public interface InspectImageLoadInformer{
		public void imageLoadedInformer(int ack, PhotoMsgDBInfo info);
	}
	
	private static InspectImageLoader mInstance = null;
	private final static String TAG = InspectImageLoader.class.getSimpleName();
	
	/**
	 * Lazily creates the shared loader. clearInstance only drops the static reference.
	 */
	public static InspectImageLoader getInstance(){
		if(mInstance == null){
			mInstance = new InspectImageLoader();
		}
		return mInstance;
	}
	
	public void clearInstance(){
		if(mInstance != null){
			mInstance = null;
		}
	}
	
	/**
	 * Always returns null. The outcome arrives only through the callback.
	 */
	public Drawable loadDrawable(final PhotoMsgDBInfo info, final InspectImageLoadInformer imageCallback){
		if (info != null && !TextUtils.isEmpty(info.getUrl())) {
			// The handler is created without a Looper argument, so it binds to the calling
			// thread's Looper. The caller must therefore run on a Looper thread, and the callback
			// runs there.
			final Handler handler = new DownloadHandler(info, imageCallback);
			DownloadThread dt = new DownloadThread(info, handler);
			dt.start();
		} else if(imageCallback != null){
			// A null info or empty URL reports 0 right away on the calling thread, and info may
			// then be null.
			imageCallback.imageLoadedInformer(0, info);
		}
		return null;
	}
	
	private class DownloadThread extends Thread{
		
		PhotoMsgDBInfo info;
		private Handler handler;
        
        public DownloadThread(PhotoMsgDBInfo info, Handler handler){
        	this.info = info;
            this.handler = handler;
         }
        
        public void run() {
    		int ack = loadImageFromUrl(info);
    		Message msg = handler.obtainMessage();
            msg.what = 0;
            // The int is boxed as an Integer so handleMessage can unbox it. what is set but not
            // checked.
            msg.obj = ack;
            handler.sendMessage(msg);
        }   
	}
	
	private class DownloadHandler extends Handler{
		private InspectImageLoadInformer imageCallback;
		private PhotoMsgDBInfo info;

		public DownloadHandler(PhotoMsgDBInfo info, InspectImageLoadInformer imageCallback){
        	this.imageCallback = imageCallback;
            this.info = info;
         }
        
        public void handleMessage(Message message) {
        	if(imageCallback != null){
        		int ack = (Integer) (message.obj);
        		imageCallback.imageLoadedInformer(ack, info);
        	}
        }
	}
	
	//把网络的图片，加载到本地
	private int loadImageFromUrl(PhotoMsgDBInfo info){
		// ack stays 0 unless the response code is 200, the stream decodes and savePhoto succeeds.
		int ack = 0;
		Bitmap bitmap = null;
		InputStream i = null;
		HttpURLConnection conn = null;
		String uriStr = info.getUrl();
		try {
			URL uri = new URL(uriStr);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setRequestProperty("method", "get");
			// Limits only the connection phase to 30 seconds; reading has no timeout set here.
			conn.setConnectTimeout(30000);
			conn.setDoInput(true);
			conn.connect();			
			if (conn.getResponseCode() == 200) { // 正常响应
				i = conn.getInputStream();    //获取文件的流
				if (i == null) {              //判断文件流是不是为空
					Log.e(TAG, "drawable is null "+ uriStr);
				} else {
					bitmap = BitmapFactory.decodeStream(i);    //通过流获取文件的内容
					ack = savePhoto(info, bitmap);            //保存图片
					if (i != null) {
						i.close();
					}
					i = null;
				}
			}
		} catch (Exception e) {
			// Any failure is logged and the method returns 0.
			Log.e(TAG, e.getMessage() == null ? "exception " : e.getMessage());
		}
		i = null;
		bitmap = null;
		return ack;
	}
	
	private int savePhoto(PhotoMsgDBInfo info, Bitmap bitmap) {
		int ack = 0;
		if(bitmap == null || bitmap.isRecycled()){
			Log.e(TAG, "save drawable false");
			return ack;
		}
		try {
			// Scales to the photo size held in PrefsSys before saving.
			Bitmap reBitmap = PhotoUtil.resizeBitmap(bitmap,
					PrefsSys.getPhotoWidth(), PrefsSys.getPhotoHeight());
			if (reBitmap != null) {
				File dir = new File(Constant.FILE_IMAGE_DIR);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String imageId = info.getUploadId();
				// The record is marked uploaded and saved before the file is written. A later
				// write failure therefore returns 0 but leaves that record in PhotoMsgDB.
				info.setIsUpload(1);
				PhotoMsgDB.getInstance().savePicMsgtoDB(info);

				// The path is the directory constant joined directly to uploadId plus ".jpg", so
				// the constant must end with a separator.
				File myCaptureFile = new File(Constant.FILE_IMAGE_DIR + imageId + ".jpg");
					
				FileOutputStream bos = new FileOutputStream(myCaptureFile);
				BufferedOutputStream fos = new BufferedOutputStream(bos);
				if (fos != null) {
					// JPEG quality 80 trades file size against detail.
					reBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.flush();
					fos.close();
					fos = null;
				}	
				ack = 1;
				Log.e(TAG, "save imageId = "+imageId);
			}
			reBitmap = null;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() == null ? "exception " : e.getMessage());
		}
		return ack;
	}
	
}
