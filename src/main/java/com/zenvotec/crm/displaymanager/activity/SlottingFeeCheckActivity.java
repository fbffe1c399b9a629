/*
 * Acceptance screen for one slotting-fee detail passed in the Intent. It shows the commodity name
 * with its spec and the fee amount, lets the user take photos, then submits a remark and the photo
 * ids. Photos are filed under mFlagDateTime, a timestamp fixed when the views are set up and used
 * as the visit id. The photo screen's result is then used to look up the same photos. Only after
 * the server accepts the submission are the photos logged, flagged, counted and handed to
 * UploadPhotoService, and the screen closed.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.MarketFeeDetailBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.protocol.UpMarketFeeApproveProtocol;
import com.zenvotec.crm.displaymanager.untils.DisplayImageUtil;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存进场费验收项
 */
@SuppressLint({"ResourceAsColor","InflateParams"}) 
public class SlottingFeeCheckActivity extends UniversalUIActivity{
	private MarketFeeDetailBean mBean;	
	private TextView tv_slotting_no; // 进场费
	private TextView tv_slotting_name; // 进场名称/容量/规格
	private TextView tv_slotting_fee; // 进场费/促销费
	private ImageView iv_slotting_photo; // 进场费
	private EditText et_slotting_des; // 书面描述
	private Dialog mProgressDialog;
	private ArrayList<String> mPhotoIds;
	private String mFlagDateTime;
	private String mDisplayPhotos;
	private DecimalFormat mDecimalFormat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mBean must be read before initData, which uses it without a null check for the commodity
		// and fee lookups.
		mBean = (MarketFeeDetailBean)getIntent().getSerializableExtra("display_order_put");
		initSubView();
		initData();
	}
	
	private void initData() {
		// Money is parsed as a double and shown with two decimals, so "12.5" becomes "12.50"; a
		// non-numeric amount throws NumberFormatException.
		mDecimalFormat = new DecimalFormat("0.00");
		tv_slotting_no.setText("1、");
		FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(mBean.getCommodityId());
		if (formCommodity != null) {
			tv_slotting_name.setText(new StringBuilder().append(formCommodity.getName()).append(formCommodity.getScaleName()).toString());
		}
		DisplayFlowTypeBean displayFlowType = DisplayFlowTypeDB.getInstance().getSinglefeeType(mBean.getFeeTypeId());
		if (displayFlowType != null) {
			tv_slotting_fee.setText(new StringBuilder().append(displayFlowType.getFeeType()).append("：￥").append(mDecimalFormat.format(Double.parseDouble(mBean.getMoney()))).toString());
		}
	}
	
	private void initSubView() {
		// Set once for this screen and used as the visit id in takePhoto, so every photo round on
		// this screen is stored and read back under the same key.
		mFlagDateTime = String.valueOf(GpsUtils.getCurDateLong());
		initLayoutAndTitle(R.layout.slotting_fee_check_activity, "进场费验收", "", new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		}, null);
		
		this.initBottomButton(0, null, 0, null, 0,null,R.string.submit, new View.OnClickListener() {
			public void onClick(View v) {
				upMarketFee();
			}
		}, 0, null);

		tv_slotting_no = (TextView)findViewById(R.id.tv_slotting_no);
		tv_slotting_name = (TextView)findViewById(R.id.tv_slotting_name);
		tv_slotting_fee = (TextView)findViewById(R.id.tv_slotting_fee);
		iv_slotting_photo = (ImageView)findViewById(R.id.iv_slotting_photo);
		et_slotting_des = (EditText)findViewById(R.id.et_slotting_des);
		
		iv_slotting_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		
	}
	
	// Opens the photo screen for the SLOTTING_FEE type with object id 0, asking for 1 to 10 photos
	// under request code 100.
	private void takePhoto() {
		PicSumInfo picSum = new PicSumInfo();
		picSum.setPicType(PhotoType.SLOTTING_FEE.ordinal());
		picSum.setVisitId(mFlagDateTime);
		picSum.setObjId(0);
		Intent intent = new Intent(this,MultiPhotoActivity.class);
		intent.putExtra("PicSum", picSum);
		intent.putExtra("MinNum", 1);
		intent.putExtra("MaxNum", 10);
		intent.putExtra("subType", 2);
		intent.putExtra("bDisabled", false);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, as when the photo screen returns without data, keeps any earlier
		// mPhotoIds. Otherwise the ids are read back from PhotoMsgDB by the returned type, object
		// id and visit id, and the first photo becomes the preview.
		if (data != null) {
			if (requestCode == 100) {
				PicSumInfo picSum = (PicSumInfo)data.getSerializableExtra("PicSum");
				mPhotoIds = PhotoMsgDB.getInstance().getPhotoIdByVisitid(picSum.getPicType(), picSum.getObjId(), picSum.getVisitId());
				if (mPhotoIds != null && mPhotoIds.size() > 0) {
					Bitmap mBitmap = PhotoUtil.getInstance().getBitmap(mPhotoIds.get(0));
					iv_slotting_photo.setImageBitmap(mBitmap);
				}
			}
		}
	}

	// The remark may be empty, but at least one photo is required. mDisplayPhotos is rebuilt from
	// mPhotoIds before the check, and the request carries the detail id, the remark and the photo
	// string.
	private void upMarketFee() {
		String remark = et_slotting_des.getText().toString();
		resetData();
		if (mPhotoIds == null || (mPhotoIds != null && mPhotoIds.size() == 0)) {
			new WarningView().toast(this,"请拍照！！");
			return ;
		}
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("detailId",mBean.getDetailId());
			jsonObj.put("remark",remark); // 备注
			jsonObj.put("photoId",mDisplayPhotos); // 图片
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showLoadingDialog();
		UpMarketFeeApproveProtocol.getInstance().startUpMarketFeeApprove(jsonObj, new UpMarketFeeInformer());
	}
	
	// Called only after the server acknowledges the submission. It writes a work-log entry, marks
	// the photos with flag 1, stores their count and passes their ids as a string array to
	// UploadPhotoService.
	private void startUploadPhoto() {
		WorklogManage.saveWorklog(3,0,"进场费验收："+mDisplayPhotos,0);
		if (mPhotoIds != null && mPhotoIds.size() > 0) {
			DisplayImageUtil.setPhotoFinish(mPhotoIds,1);
			PrefsSys.setStorePhotoNum(mPhotoIds.size());
			Intent serviceIntent = new Intent();
			serviceIntent.putExtra("PhotoIds",GpsUtils.getStringArraybyArraylist(mPhotoIds));
			serviceIntent.setClass(this, UploadPhotoService.class);

			startService(serviceIntent);
		}
	}

	// With no photos, mDisplayPhotos keeps its previous value; upMarketFee returns before using it
	// in that case.
	private void resetData() {
		if (mPhotoIds != null && mPhotoIds.size() > 0) {
			mDisplayPhotos = MarketingPromotionActivity.getPhotoStrByPhotoArr(mPhotoIds);
		}
	}
	
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.please_wait), getResources()
					.getString(R.string.loading));
			mProgressDialog.setCancelable(true); 
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {

				}
			});
		}
	}
	
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	class UpMarketFeeInformer implements Informer{

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The dialog is closed first on every path. The screen finishes only when both the
			// transport ack and the ack inside DnAckWithId are 1. A rejected submission shows the
			// server message and stays open for another try, and any other response shows nothing.
			cancelLoadingDialog();
			if (ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId)obj;
				if (result != null) {
					if (result.getAck() == 1) {
						startUploadPhoto();
						new WarningView().toast(SlottingFeeCheckActivity.this, result.getMsg());
						finish();
					}else {
						new WarningView().toast(SlottingFeeCheckActivity.this, result.getMsg());
					}
				}
				
			}
		}
		
	}
}
