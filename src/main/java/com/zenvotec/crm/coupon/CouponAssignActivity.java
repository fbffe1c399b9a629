/*
 * Lets a user issue exchange coupons at one shop during a visit and requires a photo of each
 * before leaving. Scanning sends the shop barcode and the scanned code to CouponActiveProtocol. A
 * successful reply saves the code to CouponDB and adds it to mCouponCodeList, which loadData turns
 * into rows showing either a take-photo icon or the stored photo. mPicSum is shared state:
 * loadData, finishAssign and row clicks each set its object id and code before a photo lookup or
 * before handing it to SinglePhotoActivity.
 */
package com.zenvotec.crm.coupon;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenvotec.crm.basicinfo.CouponDB;
import com.zenvotec.crm.basicinfo.DisplayBarcodeDB;
import com.zenvotec.crm.basicinfo.FormCoupon;
import com.zenvotec.crm.basicinfo.FormCouponState;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.SinglePhotoActivity;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.camera.CaptureActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * @ClassName: CouponAssignActivity
 * 
 * @Description: 兑换券发放
 */

public class CouponAssignActivity extends BaseActivity {
	
	/**
	 * Request code matched in onActivityResult to recognise the scanner's result.
	 */
	private final static int REQUEST_SCANCODE = 2;						// 扫描
	
	private PicSumInfo mPicSum = new PicSumInfo();						// 兑换券拍照信息
	private ArrayList<String> mCouponCodeList = new ArrayList<String>();	// 已兑换的兑换券信息
	private int mShopId;												// 门店id
	
	/**
	 * Failure texts indexed by the reply's ack state minus one, so ackState 2 shows
	 * mCouponState[1] and ackState 9 shows the last entry.
	 */
	private static final String[] mCouponState = 						// 兑换券返回码
		{"成功","未激活","已激活","已兑换","未激活已过期","无奖励","已激活已过期",
			"门店陈列条码不匹配","不存在"};
	/**
	 * Kept in a field because the protocol reply arrives later in CouponAckInformer, which needs
	 * the code that was scanned.
	 */
	private String mScanBarCode = "";     								// 保存扫描所得条形码
    private Dialog mProgressDialog;										// 进度条
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Defaults to 0 when the launching intent carries no ShopId.
		mShopId = intent.getIntExtra("ShopId", 0);
		
		initLayoutAndTitle(R.string.coupon_assign, 0, new YXOnClickListener(){
			@Override
			public void onNewClick(View v) {
				finishAssign();
			}
		}, null);
		initInsideButton(0, null, R.string.scan, scanListener, 0, null);
		// Type and visit id are set once here; every photo lookup after this varies only the
		// object id and coupon code.
		mPicSum.setPicType(PhotoType.COUPON_ACTIVE.ordinal());
		mPicSum.setVisitId(PrefsSys.getVisitId());
		// 初次加载已兑换的兑换券
		mCouponCodeList = CouponDB.getInstance().getCouponByVisitId(PrefsSys.getVisitId());
		loadData();
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// Rebuilds the single section from scratch; mScrollView.refresh must be called afterwards
		// for the view to show it, as onResume and the informer do.
		mDatas.clear();
		LinkedList<BaseData> sectionData = new LinkedList<BaseData>();
		if(mCouponCodeList == null || mCouponCodeList.size() == 0) {
			// With no coupons, one placeholder row is shown instead of an empty list.
			sectionData.add(new BaseData("当前门店未兑换券发放","",0,R.layout.base_text_image_item));
		} else {
			String photoId;
			Bitmap mBitmap = null;
			for(int i = 0; i < mCouponCodeList.size(); i++) {
				mPicSum.setObjId(i);
				mPicSum.setOtherItem(mCouponCodeList.get(i));
				// 查询当前兑换券是否有拍照
				photoId = PhotoMsgDB.getInstance().getPhotoId(mPicSum);
				// Both an empty id and "-1" count as no photo yet; finishAssign applies the same
				// test.
				if(TextUtils.isEmpty(photoId) || photoId.equals("-1")) {
					// 兑换券未拍照
					sectionData.add(new BaseData(getResources().getString(R.string.coupon_name),mCouponCodeList.get(i),
							R.drawable.imageview_take_pic,R.layout.base_text_image_item));
				} else {
					// 兑换券已经拍过照
					mBitmap = PhotoUtil.getInstance().getBitmap(photoId);
					sectionData.add(new BaseData(getResources().getString(R.string.coupon_name),mCouponCodeList.get(i),
							mBitmap,R.layout.base_self_photo_item));
				}
			}
		}
		mDatas.add(sectionData);	
	}
	
	/**
	 * 扫描监听
	 */
	private View.OnClickListener scanListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// 查询门店的陈列条码
			String displayCode = DisplayBarcodeDB.getInstance().getDisplayBarcode(mShopId);
			// Scanning is refused unless the shop has a stored display barcode and a shop barcode
			// has already been scanned into PrefsSys, because that shop barcode is sent with the
			// coupon query.
			if(displayCode == null || displayCode.length() == 0) {
				// 如果陈列条码不存在
				new WarningView().toast(CouponAssignActivity.this, "请先绑定该门店陈列条码");
				return ;
			}
			if(PrefsSys.getShopBarcode().length() == 0) {
				// 未扫描门店的陈列条码
				new WarningView().toast(CouponAssignActivity.this, "请先扫描门店的陈列条码");
			} else {
				Intent intent = new Intent(CouponAssignActivity.this, CaptureActivity.class);	
				// The scanner is started for a result; its code comes back in the "scancode" extra
				// handled in onActivityResult.
				intent.putExtra("Title", true);		
				startActivityForResult(intent, REQUEST_SCANCODE);				
			}
		}	
	};
	
	/**
	 * 点击监听
	 */
	@Override
	public void didSelectRowAtIndexPath(YXIndexPath indexPath) {
		int row = indexPath.getRow();
		// Clicks on rows beyond the coupon list, such as the placeholder row shown for an empty
		// list, are ignored.
		if(mCouponCodeList == null || row >= mCouponCodeList.size()) {
			return;
		}
		// The row index and the coupon code key the photo. loadData and finishAssign set the same
		// pair when they look it up.
		mPicSum.setObjId(row);
		mPicSum.setOtherItem(mCouponCodeList.get(row));
		Intent intent = new Intent();
        intent.putExtra("PicSum", mPicSum);
        intent.putExtra("Title", new StringBuilder(
        		String.valueOf(getResources().getString(R.string.coupon_name)))
        		.append(mCouponCodeList.get(row)).toString());
        intent.setClass(CouponAssignActivity.this,SinglePhotoActivity.class);
        startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCANCODE) {
			if(data == null) {
				new WarningView().toast(CouponAssignActivity.this, R.string.scan_fail);
				return ;
			}
			mScanBarCode = data.getStringExtra("scancode");
			if (mScanBarCode != null && mScanBarCode.length() > 0) {   // 失败 mScanBarCode=null
	            mProgressDialog = ProgressDialog.show(CouponAssignActivity.this,
	                    getResources().getString(R.string.please_wait),getResources()
	                    .getString(R.string.submitting_request));
	            // Cancelling the wait dialog stops the pending coupon query through
	            // CouponActiveProtocol.
	            mProgressDialog.setCancelable(true);
	            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						CouponActiveProtocol.getInstance().stopCouponActivity();
					}   
	            });
	            // 上传数据
	            CouponActiveProtocol.getInstance().startCouponQuery(mShopId, PrefsSys.getShopBarcode(),
	            		mScanBarCode, new CouponAckInformer());
			} else {
				new WarningView().toast(CouponAssignActivity.this, R.string.scan_fail);			 
			}
		}
	}
	
	private class CouponAckInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// cancel() also fires the cancel listener set in onActivityResult, so
			// stopCouponActivity is called when a reply arrives as well.
			if(mProgressDialog != null) {
		    	mProgressDialog.cancel();
		    }
			// An outer ack of 1 means the protocol exchange succeeded; the coupon's own outcome is
			// the ack inside FormCouponState, where 1 is success. Other outer acks are passed to
			// WarningView to display.
			if (ack == 1) {
				FormCouponState result = (FormCouponState)(obj);
				if(result != null) {
					int ackState = result.getAck(); 
					if(result.getAck() == 1) {   			    
						// A code already in the list is not saved or added twice, but the success
						// toast still asks for a photo.
						if(!mCouponCodeList.contains(mScanBarCode)) {   // 查询已兑换的兑换券中是否有刚才扫描的兑换券
							FormCoupon coupon = new FormCoupon();
							coupon.setVisitId(PrefsSys.getVisitId());
							coupon.setCoupon(mScanBarCode);
							CouponDB.getInstance().saveCoupon(coupon);
							mCouponCodeList.add(mScanBarCode);
							// 重新加载数据
							loadData();
							mScrollView.refresh();
						}
						new WarningView().toast(CouponAssignActivity.this,"兑换成功!\n请对兑换券进行拍照");
					} else {
						StringBuffer prompt = new StringBuffer();
						prompt.append("兑换失败!\n");
						prompt.append(getResources().getString(R.string.coupon_name));
						prompt.append(mScanBarCode);
						prompt.append(" ");
						prompt.append(mCouponState[ackState - 1]);
						new DialogView(CouponAssignActivity.this, new DialogView.CancelListener(){
							@Override
							public void onClick() {
							}	
						}, prompt.toString()).show();	 						
					}	            
		        } else {
		        	new WarningView().toast(CouponAssignActivity.this,getResources().getString(R.string.fail));
		        }
			} else {
				new WarningView().toast(CouponAssignActivity.this, ack, null);
			}
		}
	}
	
	/**
	 * 完成兑换券发放
	 */
	private void finishAssign() {
		String photoId;
		boolean isCanExit = true;
		String barcode = "";
		// 判断已兑换的兑换券是否已拍照完毕
		if(mCouponCodeList == null || mCouponCodeList.size() == 0) {
			isCanExit = true;
		} else {
			// Exit is blocked at the first coupon whose photo id is empty or "-1". That coupon's code is
			// named in the toast.
			for(int i = 0; i < mCouponCodeList.size(); i++) {
				mPicSum.setObjId(i);
				mPicSum.setOtherItem(mCouponCodeList.get(i));
				// 查询当前兑换券是否有拍照
				photoId = PhotoMsgDB.getInstance().getPhotoId(mPicSum);
				if(TextUtils.isEmpty(photoId) || photoId.equals("-1")) { 
					isCanExit = false;
					barcode = mCouponCodeList.get(i);
					break;
				}
			}
		}
		// When a coupon still lacks a photo, the activity stays open and only the toast is shown.
		if(isCanExit) {
			finish();
		} else {
			new WarningView().toast(CouponAssignActivity.this, 
					new StringBuilder(String.valueOf(getResources().getString(R.string.coupon_name)))
					.append(barcode).append(getResources().getString(R.string.have_not_photo))
					.toString());
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through the same photo check as the title button, so it cannot skip that
		// check.
		finishAssign();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up photos taken in SinglePhotoActivity when the user returns to
		// this screen.
		loadData();
		mScrollView.refresh();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mPicSum still holds the object id and code from its last use, the last row checked or
		// clicked, so only that coupon's photo id is passed to removeId2LockList.
		String photoId = PhotoMsgDB.getInstance().getPhotoId(mPicSum);
		if(!TextUtils.isEmpty(photoId) && !photoId.equals("-1")) {
			PhotoUtil.getInstance().removeId2LockList(photoId);
		}
	}
}
