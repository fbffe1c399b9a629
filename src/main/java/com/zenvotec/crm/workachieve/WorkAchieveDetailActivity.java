/*
 * Shows a read-only list of saved work-achievement items passed in the launching Intent and can
 * fetch their photos from the server. onCreate reads the title, items, manager flag and photo
 * flag. initDataView builds one disabled row per item and names its type through
 * ManagerAchieveTypeDB or WorkAchieveTypeDB, depending on isManager. When the photo flag is set,
 * queryPhotoByURL collects every photo upload id and asks UpPhotoUrlQueryProtocol for their URLs.
 * QueryPhotoUrlInformer then passes them to InspectImageLoader one at a time, and
 * imageLoadedInformer removes each finished entry and rebuilds the rows after the last. Tapping a
 * row's photo opens MultiPhotoActivity with bDisabled set.
 */
package com.zenvotec.crm.workachieve;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormPhotoUrlInfo;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDBInfo;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.todaycheck.DnPhotoUrlArray;
import com.zenvotec.crm.visit.todaycheck.InspectImageLoader;
import com.zenvotec.crm.visit.todaycheck.UpPhotoUrlQueryProtocol;
import com.zenvotec.crm.workachieve.manager.ManagerAchieveTypeDB;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消费培训合作 详情 状态查看
 *
 */
@SuppressLint("InflateParams") 
public class WorkAchieveDetailActivity extends UniversalUIActivity implements InspectImageLoader.InspectImageLoadInformer{
	/**
	 * Read only in onCreate, which clears it before starting the single photo query.
	 */
	private boolean bLoadPhoto = false;	// 是否处理图片下载 
	private Dialog mProgressDialog;
	private List<WorkAchieveItemInfo> infos;
	/**
	 * Indexed from 1 to match the row view ids, so slot 0 stays empty. A slot is filled only when
	 * that item's photo string yields pieces.
	 */
	private String[] mUpLoadId;	//各条目对应的类型，下标为条目序号
	/**
	 * The 1-based position of the row whose photo was last tapped.
	 */
	private int mSelect;
	private boolean isManager;
	
    //位图
    private ArrayList<PhotoMsgDBInfo> mPhotoList;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String mTitle = getIntent().getStringExtra("mTitle");
		if(TextUtils.isEmpty(mTitle)){
			mTitle = "消费培训工作登记详情";
		}
		
		initTitle(mTitle,
				null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);
		
		bLoadPhoto = getIntent().getBooleanExtra("bLoadPhoto", false);
		// A missing extra leaves infos null, and then no rows are built and no photo query runs.
		infos = (List<WorkAchieveItemInfo>) getIntent().getSerializableExtra("infos");
		isManager = getIntent().getBooleanExtra("isManager", false);
		
		if (infos != null ) {
			initDataView();
			
			if (bLoadPhoto) {
				// 只在进入页面时显示
				bLoadPhoto = false;

				queryPhotoByURL();
			}
		}
	}
	
	protected void initDataView() {

		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.linearlayout_content);
		contentLayout.removeAllViews();
		
		if (infos.size() > 0) {
			
			LayoutInflater inflater = (LayoutInflater) getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			LinearLayout linearLayout = new LinearLayout(this);
			int padding = GpsUtils.dip2px((int) getResources().getDimension(R.dimen.margin_controls));
			// Horizontal padding is half of the vertical padding.
			linearLayout.setPadding(padding / 2, padding, padding / 2, padding);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			int count= 0;
			
			// Sized one larger than the list so positions 1..size fit.
			mUpLoadId = new String[infos.size() + 1];
			for (WorkAchieveItemInfo item: infos) {
				View itemLayout = inflater.inflate(R.layout.add_performance_item, null, false);
				
				count++;
				// Each row's view id is its 1-based position in infos.
				itemLayout.setId(count);
				
				TextView txtTitle = (TextView) itemLayout.findViewById(R.id.title_tv);
				EditText etContent = (EditText) itemLayout.findViewById(R.id.content_et);
				ImageView ivPhoto = (ImageView) itemLayout.findViewById(R.id.photo_iv);


				if (txtTitle != null) {
					if (isManager) {
						txtTitle.setText(ManagerAchieveTypeDB.getInstance().getNameByType(item.getType()));
					} else {
						txtTitle.setText(WorkAchieveTypeDB.getInstance().getNameByType(item.getType()));
					}
					
					etContent.setEnabled(false);
					etContent.setText(item.getDetail());
					String[] ary = GpsUtils.stringToArray(item.getPhoto(), ";");
					if (ary != null && ary.length > 0){
						// Only the first photo piece is shown as the row's picture, and only when
						// PhotoUtil returns a bitmap.
						Bitmap bm = PhotoUtil.getInstance().getBitmap(ary[0]);
						if (bm != null){
							ivPhoto.setImageBitmap(bm);
						}
						
						mUpLoadId[count] = item.getType();
						final int temp = count;
						// The listener is attached only when the photo string yields pieces, so a
						// row without photos cannot open the viewer.
						ivPhoto.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View v) {
								mSelect = temp;
								showPhoto();
							}
						});
					}
				}
				
				linearLayout.addView(itemLayout);
			}
			
			// 设置内容区域
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			linearLayout.setLayoutParams(lp);
			ScrollView scrollView = new ScrollView(this);
			scrollView.addView(linearLayout);
			scrollView.setLayoutParams(lp);
			
			contentLayout.addView(scrollView);
			
		}
    
	}
	
	private void showPhoto(){
		PicSumInfo picSum = new PicSumInfo();
		int objId;
		
		if (isManager) {
			// The type stored for the tapped row is mapped to an object id. An id of 0 or below
			// opens nothing.
			objId = ManagerAchieveTypeDB.getInstance().getObjId(mUpLoadId[mSelect]);
			picSum.setPicType(PhotoType.MANAGER_ACHIEVE.ordinal());
		} else {
			objId = WorkAchieveTypeDB.getInstance().getObjId(mUpLoadId[mSelect]);
			picSum.setPicType(PhotoType.WORK_ACHIEVE.ordinal());
		}
		
		if (objId > 0){
			picSum.setObjId(objId);
			picSum.setEventFlag(0);
			// mSelect is 1-based, so the matching item sits one index lower.
			picSum.setVisitId(infos.get(mSelect - 1).getVisitId());
			
			Intent intent = new Intent(this,MultiPhotoActivity.class);
			
			intent.putExtra("PicSum", picSum);
			// The viewer gets a range of 0 to 4 photos.
			intent.putExtra("MinNum", 0);
			intent.putExtra("MaxNum", 4);
			intent.putExtra("bDisabled", true);
			
			startActivity(intent);
		}
	}
	
    /** 设置位图填写实体列表数据 */
    private Boolean setPhotoListMsg(){
    	
    	// The list is reused across calls, so old entries are cleared first.
    	if (mPhotoList != null){
    		mPhotoList.clear();
    	} else {
    		mPhotoList = new ArrayList<PhotoMsgDBInfo>();
    	}
		String photoStr;
		for (int j = 0; j < infos.size(); j ++){
			photoStr = infos.get(j).getPhoto();
			if (isManager) {
				setPhotoMsg(photoStr, ManagerAchieveTypeDB.getInstance().getObjId(infos.get(j).getType()));
			} else {
				setPhotoMsg(photoStr, WorkAchieveTypeDB.getInstance().getObjId(infos.get(j).getType()));
			}
		}
    	// Returns true when at least one photo entry was queued.
    	return (mPhotoList.size() > 0) ? true : false;
    }
    private void setPhotoMsg(String photoStr, int itemId){
    	if (!TextUtils.isEmpty(photoStr)){
    		String[] photoAry;
    		try {
    			photoAry = GpsUtils.stringToArray(photoStr, ";");
    			if (photoAry != null && photoAry.length != 0){
    				for (int i = 0; i < photoAry.length; i ++){
    					if (!TextUtils.isEmpty(photoAry[i])){
    						PhotoMsgDBInfo msg = new PhotoMsgDBInfo();
    						// The index is the 1-based position within the item's photo string. An
    						// empty piece is skipped but still uses up its position.
    						msg.setIndex(i + 1);
    						msg.setObjId(itemId);
    						msg.setEventFlag(0);
    						msg.setUploadId(photoAry[i]); 
    						msg.setPicType(isManager ? PhotoType.MANAGER_ACHIEVE.ordinal() : PhotoType.WORK_ACHIEVE.ordinal());
    						mPhotoList.add(msg);
    					}
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    //根据位图编号号查询位图URL
    private void queryPhotoByURL(){
       // Without any photo entries, no request is sent and no dialog is shown.
       setPhotoListMsg();
       if (mPhotoList.size() == 0)
              return;
       String urls = "";
       
       StringBuffer sb = new StringBuffer();
       
       for (int i = 0; i < mPhotoList.size(); i++){
              sb.append(mPhotoList.get(i).getUploadId());
              sb.append(';');
       }
       if (sb.length() > 0) {
              // Joins the upload ids as "id1;id2" without a trailing separator.
              urls = sb.substring(0, sb.length() - 1);
       }
       UpPhotoUrlQueryProtocol.getInstance().startPhotoUrlQuery(urls, new QueryPhotoUrlInformer());
       
       mProgressDialog = ProgressDialog.show(WorkAchieveDetailActivity.this,
                           getResources().getString(R.string.please_wait),
                           "正在查询图片URL数据...");
       // Cancelling the dialog stops the pending URL query.
       mProgressDialog.setCancelable(true);
       mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

              @Override
              public void onCancel(DialogInterface dialog) {
                     UpPhotoUrlQueryProtocol.getInstance().stopPhotoUrlQuery();
              }
       });
    }
    
    //下载图片Informer
    @Override
    public void imageLoadedInformer(int ack, PhotoMsgDBInfo info){
    	// A failed image only raises a toast, and the queue moves on.
    	if (ack != 1){
    		String errId = "";
    		if (info != null)
    			errId = info.getUploadId();
    		new WarningView().toast(WorkAchieveDetailActivity.this, "图片" + errId + "下载失败");
    	}

    	// loadPhoto always passes entry 0, so removing the head and loading again walks the list
    	// in order. When the last entry finishes, the list is released and the rows are redrawn.
    	if (mPhotoList != null && mPhotoList.size() > 1){
    		mPhotoList.remove(0);
    		loadPhoto();
    	} else {
    		if (mPhotoList != null)
    			mPhotoList = null;
    		new WarningView().toast(WorkAchieveDetailActivity.this, "图片下载完成");
    		initDataView();
    	}
    }
    
    private class QueryPhotoUrlInformer implements Informer{

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The progress dialog is closed whatever the outcome.
			if (mProgressDialog != null){
				mProgressDialog.cancel();
				mProgressDialog = null;
			}

			if (ack != 1){
		        new WarningView().toast(WorkAchieveDetailActivity.this,ack, null);
	        } else {
	        	DnPhotoUrlArray ary = (DnPhotoUrlArray)obj;
	        	ArrayList<FormPhotoUrlInfo> photoUrlArray = ary.getPhotoUrlArray();
	        	// URLs are paired with queued entries by position, so both lists must be the same
	        	// size.
	        	if (photoUrlArray == null || photoUrlArray.size() != mPhotoList.size()){
	        		new WarningView().toast(WorkAchieveDetailActivity.this,"解析图片URL失败");
	        		return;
	        	}
	        	if (photoUrlArray.size() == 0)
	        		return;
	        	ArrayList<PhotoMsgDBInfo> newPhotoList = new ArrayList<PhotoMsgDBInfo>();
	        	int sizeUrl = photoUrlArray.size();
	        	for (int i = 0; i < sizeUrl; i++){
	        		FormPhotoUrlInfo tempUrl = photoUrlArray.get(i);
	        		// Entries without a URL are dropped. If none remain, the download never
	        		// starts.
	        		if (!TextUtils.isEmpty(tempUrl.getPhotoUrl())){
	        			PhotoMsgDBInfo tempPhotoMsg = mPhotoList.get(i);
	        			tempPhotoMsg.setUrl(tempUrl.getPhotoUrl());
	        			tempPhotoMsg.setTime(tempUrl.getPhotoTime());
	        			tempPhotoMsg.setRemark(tempUrl.getRemark());
	        			newPhotoList.add(tempPhotoMsg);
	        		}
	        	}
	        	if (newPhotoList.size() == 0){
	        		return;
	        	}
	        	mPhotoList.clear();
	        	mPhotoList.addAll(newPhotoList);
	        	loadPhoto();
	        }
	
		}
		
    }
       
    private void loadPhoto(){
    	// Always loads the head of the queue. imageLoadedInformer then removes it and continues
    	// with the next.
    	InspectImageLoader.getInstance().loadDrawable(mPhotoList.get(0),this);
    }
}
