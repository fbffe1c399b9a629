/*
 * Lets a user draw a signature, or view and redraw one already stored, then saves it as a JPEG
 * file and a photo record in PhotoMsgDB. onCreate reads the intent extras and looks up any stored
 * signature id using the picture type and a visit key. It chooses portrait or landscape from the
 * intent, or from the stored bitmap's shape. While no signature is stored, a title button restarts
 * this activity in the other orientation with the same extras. The confirm button shows a dialog
 * and then calls saveSignature or saveSignatureLand, which both feed savePicMsgtoDB; for the five
 * network and register types the image is written in savePicMsgtoDB, and for the rest in the save
 * method.
 */
package com.zenvotec.crm.tools;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoMsgDBInfo;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.PaintView;
import com.zenvotec.crm.views.PaintViewLandscape;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.framework.file.FileManager;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class SignatureActivity extends BaseActivity {
	/**
	 * Orientation used for layout and saving; read from the intent, then overridden by the stored
	 * bitmap's aspect ratio.
	 */
	private boolean mIsLandscape = false;
	private int mPicType;
	private int mShopId;
	private int mObjId;
	private int mStepId;
	private PaintView mPaintView;
	private PaintViewLandscape mPaintViewLandscape;
	private ImageView mSignatureView;
	private LinearLayout mLinearLayout;
	/**
	 * Id of a stored signature, null or empty when none was found; also the base name of its JPEG
	 * under Constant.FILE_IMAGE_DIR.
	 */
	private String mSignatureId;
	private String mOtherItem="";
	/**
	 * Visit key used in place of the session visit id for the net-develop, slotting-fee and
	 * terminal-gift types.
	 */
	private String mNetSign;
	/**
	 * Signature loaded in onCreate; when non-null the screen starts in show-only mode and the
	 * orientation toggle is not offered.
	 */
	private Bitmap mBitmap;
	/**
	 * Set on the first touch of the portrait paint view; confirm refuses to save while this and
	 * isSignLandscape are both false.
	 */
	private boolean isSign;
	private boolean isSignLandscape;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mIsLandscape = getIntent().getBooleanExtra("mIsLandscape", false);
		mPicType = getIntent().getIntExtra("PicType", 0);
		mShopId = getIntent().getIntExtra("shopId", 0);
		mObjId = getIntent().getIntExtra("objId", 0);
		mStepId = getIntent().getIntExtra("stepId", 0);
		mOtherItem = getIntent().getStringExtra("otherItem");
		mNetSign= getIntent().getStringExtra("net_sign");
		// Lookup key by case: order delivery money (matched on objId) uses the session visit id
		// plus otherItem, the two register types use the register visit id plus otherItem, the
		// three net types use mNetSign, and all others use the session visit id.
		if(mObjId==VisitOtherDB.VisitOtherType.ORDERDELIVERYMONEYSTR.ordinal()){
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(mPicType, PrefsSys.getVisitId(),mOtherItem);
		}
		else if(mPicType==PhotoType.SIGN_REGISTER_JUDGE.ordinal()||mPicType==PhotoType.SIGN_REGISTER_BRAND.ordinal()){
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(mPicType, PrefsSys.getRegisterVisitId(),mOtherItem);
		}else if(mPicType==PhotoType.SIGN_NET_DEVELOP_ORDER.ordinal()||mPicType==PhotoType.SIGN_SLOTTING_FEE.ordinal()
				||mPicType==PhotoType.SIGN_TERMINAL_GIFT.ordinal()){
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(mPicType, mNetSign);
		}		
		else{
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(mPicType, PrefsSys.getVisitId());
		}
		
		if (!TextUtils.isEmpty(mSignatureId)) {
			mBitmap = PhotoUtil.getInstance().getBitmap(mSignatureId);
		}
		// A square bitmap keeps the intent's choice; for example, 300 wide by 600 high forces
		// portrait, and 600 wide by 300 high forces landscape.
		if(mBitmap!=null&&mBitmap.getHeight()>mBitmap.getWidth()){
			mIsLandscape = false;
		}else if(mBitmap!=null&&mBitmap.getHeight()<mBitmap.getWidth()){
			mIsLandscape = true;
		}
		if(mIsLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// With a stored signature the second title button gets text id 0 and no listener, so
			// orientation can only be switched before a signature exists.
			initLayoutAndTitle(R.layout.tools_signature_activity_landscape, R.string.tools_signatureActivity_signature_confirm, mBitmap!=null?0:R.string.screen_portrait, new YXOnClickListener()
			{
				@Override
				public void onNewClick(View v) {
					finish();
				}
			}, mBitmap!=null?null:
			new YXOnClickListener()
			{
				@Override
				public void onNewClick(View v) {
					// Restarts without the mIsLandscape extra, which defaults to false, so the new
					// instance opens in portrait.
					finish();
					Intent intent = new Intent();
					intent.putExtra("PicType", mPicType);
					intent.putExtra("objId", mObjId);
					intent.putExtra("stepId", mStepId);
					if(mPicType==PhotoType.SIGN_REGISTER_JUDGE.ordinal()){
						intent.putExtra("otherItem", mOtherItem);
					}
					intent.putExtra("shopId", mShopId);
					intent.putExtra("net_sign", mNetSign);
					intent.putExtra("otherItem", mOtherItem);
					intent.setClass(SignatureActivity.this, SignatureActivity.class);
					startActivity(intent);
				}
			});
			mPaintViewLandscape=(PaintViewLandscape)findViewById(R.id.view_paint_landscape);
			mSignatureView = (ImageView)findViewById(R.id.iamgeview_sign_landscape);
			mLinearLayout = (LinearLayout)findViewById(R.id.linearlayout_sign_landscape);
			// Returning false leaves the event unconsumed so the paint view still draws; the
			// listener only records that a touch happened.
			mPaintViewLandscape.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					isSignLandscape=true;
					return false;
				}
			});
			
			// Show mode: hide the drawing surface and display the stored image instead.
			if(mBitmap!=null){
				mPaintViewLandscape.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.VISIBLE);
				mSignatureView.setVisibility(View.VISIBLE);
				mSignatureView.setImageBitmap(mBitmap);
			}
		}else{
			initLayoutAndTitle(R.layout.tools_signature_activity, R.string.tools_signatureActivity_signature_confirm, mBitmap!=null?0:R.string.screen_landscape, new YXOnClickListener()
			{
				@Override
				public void onNewClick(View v) {
					finish();
				}
			}, mBitmap!=null?
			null: new YXOnClickListener()
			{
				@Override
				public void onNewClick(View v) {
					finish();
					Intent intent = new Intent();
					// Opposite toggle: asks the restarted instance for landscape explicitly.
					intent.putExtra("mIsLandscape", true);
					intent.putExtra("objId", mObjId);
					intent.putExtra("stepId", mStepId);
					intent.putExtra("PicType", mPicType);
					if(mPicType==PhotoType.SIGN_REGISTER_JUDGE.ordinal()){
						intent.putExtra("otherItem", mOtherItem);
					}
					intent.putExtra("shopId", mShopId);
					intent.putExtra("net_sign", mNetSign);
					intent.putExtra("otherItem", mOtherItem);
					intent.setClass(SignatureActivity.this, SignatureActivity.class);
					startActivity(intent);
				}
			});
			mPaintView = (PaintView)findViewById(R.id.view_paint);
			mSignatureView = (ImageView)findViewById(R.id.iamgeview_sign);
			mLinearLayout = (LinearLayout)findViewById(R.id.linearlayout_sign);
			mPaintView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					isSign=true;
					return false;
				}
			});
			
			if(mBitmap!=null){
				mPaintView.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.VISIBLE);
				mSignatureView.setVisibility(View.VISIBLE);
				mSignatureView.setImageBitmap(mBitmap);
			}
		}		
		initBottomButton(R.string.tools_signatureactivity_sign_again, new YXOnClickListener() 
		{

			@Override
			public void onNewClick(View v)
			{
				// Sign again: with a stored signature, its DB record and JPEG file are deleted and
				// the drawing surface returns; without one, the canvas is only cleared.
				if(mIsLandscape){
					if(mBitmap!=null){
						mPaintViewLandscape.setVisibility(View.VISIBLE);
						mLinearLayout.setVisibility(View.GONE);
						PhotoMsgDB.getInstance().deletePicMsg(mSignatureId);
						FileManager.deleteFile(Constant.FILE_IMAGE_DIR + mSignatureId + ".jpg");
						mPaintViewLandscape.clear();
					}else {
						mPaintViewLandscape.clear();
					}
				}else{
					if(mBitmap!=null){
						mPaintView.setVisibility(View.VISIBLE);
						mLinearLayout.setVisibility(View.GONE);
						PhotoMsgDB.getInstance().deletePicMsg(mSignatureId);
						FileManager.deleteFile(Constant.FILE_IMAGE_DIR + mSignatureId + ".jpg");
						mPaintView.clear();
					}else {
						mPaintView.clear();
					}
				}
					
			}
		}, 0, null, 0, null, R.string.tools_signatureactivity_sign_confirm, new YXOnClickListener() 
		{

			@Override
			public void onNewClick(View v) 
			{
				// A touch on either orientation's paint view counts as signed.
				if (!isSign&&!isSignLandscape)
				{
					new WarningView().toast(SignatureActivity.this, "请签名！！");					
				}
				else
				{
					String mMsgHint;
					// Dialog text: orders get one message, the five network and register types
					// share a second, and all other types get a third.
					if(mPicType==PhotoType.SIGN_ORDER.ordinal()){
						mMsgHint = getResources().getString(R.string.tools_signatureactivity_sign_confirm_order);
					}else if(mPicType==PhotoType.SIGN_NET_DEVELOP_ORDER.ordinal()||mPicType==PhotoType.SIGN_TERMINAL_GIFT.ordinal()||mPicType==PhotoType.SIGN_SLOTTING_FEE.ordinal()
							||mPicType==PhotoType.SIGN_REGISTER_BRAND.ordinal()||mPicType==PhotoType.SIGN_REGISTER_JUDGE.ordinal()){
						mMsgHint = getResources().getString(R.string.tools_signatureactivity_sign_confirm_return_);
					}
					else {
						mMsgHint = getResources().getString(R.string.tools_signatureactivity_sign_confirm_return);
					}
					new DialogView(SignatureActivity.this, new DialogView.ConfirmListener(){

						@Override
						public void onClick() 
						{
							if(mIsLandscape){
								saveSignatureLand();
							}else{
								saveSignature();
							}
							// Finishes after the save call in every case, because both save
							// methods print and drop their exceptions.
							SignatureActivity.this.finish();
						}
					}, mMsgHint).show();
				}
			}
		}, 0, null);
		// Adds one take-photo row to the base activity's scroll list, with this activity as both
		// data source and delegate.
		LinkedList<BaseData> baseDataList = new LinkedList<BaseData>();
		baseDataList.add(new BaseData(getResources().getString(R.string.take_photo), "", R.drawable.imageview_take_pic, 
				R.layout.base_text_image_item));
		mDatas.add(baseDataList);
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}
    
    /**
     * Portrait save. For types outside the five network and register ones, it opens a file named
     * from PrefsSys.getPhotoNo() and writes the drawing as a quality-100 JPEG. For those five
     * types, savePicMsgtoDB writes the image itself.
     */
    private void saveSignature() 
	{
		FileOutputStream fos;
		try 
		{
			if ((mPicType != PhotoType.SIGN_NET_DEVELOP_ORDER.ordinal())&&(mPicType != PhotoType.SIGN_TERMINAL_GIFT.ordinal())&&(mPicType != PhotoType.SIGN_SLOTTING_FEE.ordinal())
			&&(mPicType != PhotoType.SIGN_REGISTER_JUDGE.ordinal())&&(mPicType != PhotoType.SIGN_REGISTER_BRAND.ordinal())) 
			{
				String path = Constant.FILE_IMAGE_DIR + PrefsSys.getPhotoNo();
				path += ".jpg";

				fos = new FileOutputStream(path);
				if (fos != null) 
				{
					// The record is stored before compress runs, so it already exists if
					// compressing or closing throws.
					savePicMsgtoDB();
					mPaintView.getPaintView().compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				}
			}
			else
			{
				savePicMsgtoDB();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Same flow as saveSignature, but the bitmap comes from the landscape paint view.
     */
    private void saveSignatureLand(){
    	FileOutputStream fos;
		try 
		{
			if ((mPicType != PhotoType.SIGN_NET_DEVELOP_ORDER.ordinal())&&(mPicType != PhotoType.SIGN_TERMINAL_GIFT.ordinal())&&(mPicType != PhotoType.SIGN_SLOTTING_FEE.ordinal())
			&&(mPicType != PhotoType.SIGN_REGISTER_JUDGE.ordinal())&&(mPicType != PhotoType.SIGN_REGISTER_BRAND.ordinal())) 
			{
				String path = Constant.FILE_IMAGE_DIR + PrefsSys.getPhotoNo();
				path += ".jpg";

				fos = new FileOutputStream(path);
				if (fos != null) 
				{
					savePicMsgtoDB();
					mPaintViewLandscape.getPaintView().compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				}
			}
			else
			{
				savePicMsgtoDB();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
    /**
     * Builds a record from the intent values, current position and date-time, with index 1, and
     * stores it through PhotoMsgDB. The visit id is picked by picture type: register types use the
     * register visit id, net types use mNetSign, and all others use the session visit id, as in
     * onCreate's lookup.
     */
    protected void savePicMsgtoDB(){
    	PhotoMsgDBInfo photoMsgDBInfo = new PhotoMsgDBInfo();
    	photoMsgDBInfo.setEventFlag(mShopId);
		photoMsgDBInfo.setObjId(mObjId);
		photoMsgDBInfo.setPicType(mPicType);
		photoMsgDBInfo.setPos(Position.getPosJSONObject().toString());
		photoMsgDBInfo.setRemark(getResources().getString(R.string.tools_signatureactivity_sign));
		photoMsgDBInfo.setTime(GpsUtils.getDateTime());
		photoMsgDBInfo.setIndex(1);
		if(mPicType==PhotoType.SIGN_REGISTER_JUDGE.ordinal()||mPicType==PhotoType.SIGN_REGISTER_BRAND.ordinal()){
			photoMsgDBInfo.setVisitId(PrefsSys.getRegisterVisitId());
		}else if(mPicType==PhotoType.SIGN_NET_DEVELOP_ORDER.ordinal()||mPicType==PhotoType.SIGN_SLOTTING_FEE.ordinal()||
				mPicType==PhotoType.SIGN_TERMINAL_GIFT.ordinal()){
			photoMsgDBInfo.setVisitId(mNetSign);
		}else{
			photoMsgDBInfo.setVisitId(PrefsSys.getVisitId());
		}
		photoMsgDBInfo.setStepId(mStepId);
		photoMsgDBInfo.setOtherItem(mOtherItem);
		
    	// Photo name and upload id are both the user id in hex, left-padded to 8 digits, followed
    	// by GpsUtils.getMilliTime(); for example, user id 255 gives "000000ff" followed by the
    	// time value.
    	int userid=PrefsSys.getUserId();
		String userId=Integer.toHexString(userid);
		StringBuffer sb=new StringBuffer();
		// left-pad the hex user id to 8 characters
		for (int i = userId.length(); i < 8; i++) 
		{
			sb.append("0");
		}
		sb.append(userId);
		sb.append(GpsUtils.getMilliTime());
		String id = sb.toString();
		photoMsgDBInfo.setPhotoName(new StringBuilder(String.valueOf(id)).toString());
		photoMsgDBInfo.setUploadId(sb.toString());
		// Only these five types get their JPEG written here, named with the same id, and get
		// subtype 2. The record is saved only after the file opens, so a FileNotFoundException
		// skips the insert.
		if((mPicType == PhotoType.SIGN_NET_DEVELOP_ORDER.ordinal())||(mPicType == PhotoType.SIGN_TERMINAL_GIFT.ordinal())||(mPicType == PhotoType.SIGN_SLOTTING_FEE.ordinal())
				||(mPicType == PhotoType.SIGN_REGISTER_JUDGE.ordinal())||(mPicType == PhotoType.SIGN_REGISTER_BRAND.ordinal())){
			String path = Constant.FILE_IMAGE_DIR + sb.toString();
			path += ".jpg";
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(path);
				if (fos != null)
				{
					if (mIsLandscape)
					{
						mPaintViewLandscape.getPaintView().compress(Bitmap.CompressFormat.JPEG, 100, fos);
					}
					else 
					{
						mPaintView.getPaintView().compress(Bitmap.CompressFormat.JPEG, 100, fos);
					}

						
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					photoMsgDBInfo.setmSubtype(2);
					PhotoMsgDB.getInstance().savePicMsgtoDB(photoMsgDBInfo);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			// Other types are stored without a subtype; their image file is written by the calling
			// save method.
			PhotoMsgDB.getInstance().savePicMsgtoDB(photoMsgDBInfo);
		}
    }
	/**
	 * These lifecycle overrides only delegate to super; this class puts nothing of its own into
	 * the saved-state bundle.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(
			Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(
			Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

}
