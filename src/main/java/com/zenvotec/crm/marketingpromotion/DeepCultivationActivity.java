/*
 * Collects and submits one marketing record of subtype 1 or 2, where subtype 1 pairs with object
 * type 13 and subtype 2 with 14 for order detail, remarks, photos and database rows, held through
 * static helpers of MarketingPromotionActivity and the local database. onCreate runs initData,
 * initView and initEvent in that order, because view setup reads the title and edit id taken from
 * the intent bean, and the events need the found views. A submit passes through a confirm dialog,
 * reportData and UpMarketInformer, which then queues the photos to UploadPhotoService and resets
 * or closes the form. In edit mode, photos not on disk are fetched and counted by the handler
 * before photo taps are allowed.
 */
package com.zenvotec.crm.marketingpromotion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotec.crm.DnGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.UpGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.bean.MarketingPromotionBean;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Every listener and callback shares CultivationType, isModify and the photo id lists, so the
 * visible field group, the type code and the photo set always follow the same subtype.
 */
public class DeepCultivationActivity extends UniversalUIActivity {
	
	@SuppressLint("HandlerLeak")
	private Handler handler  = new Handler(){
		private int num  = 0;
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case 119: // 一张图片下载完成
				num++;
				// num counts every photo that is settled: found locally in downPhoto, saved after a
				// download, or lacking a URL (empty or left out of the reply). When the count
				// reaches photoNum, photo taps are unblocked and the first id of the current type
				// is shown. num is never reset, so this relies on downPhoto running only once per
				// activity instance.
				if (num >= photoNum ) {
					isDownFinish = true;
					// The radio group is hidden in edit mode, so the type still matches the list
					// that downPhoto filled, and with photoNum above zero get(0) has an element.
					if (CultivationType == 1) {
						Bitmap bitmap = PhotoUtil.getInstance().getBitmap(cultivationPhotoId.get(0));
						imgCultivationPhoto.setImageBitmap(bitmap);
					} else if (CultivationType == 2) {
						Bitmap bitmap = PhotoUtil.getInstance().getBitmap(judgePhotoId.get(0));
						imgJudgePhoto.setImageBitmap(bitmap);
					}
				}
				break;
			default:
				break;
			}
			
		}
	};

	
	/**
	 * Request code for MultiPhotoActivity, matched again in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 110;
	Resources myResources = null;//资源管理器
	/**
	 * Every lookup maps subtype 1 to object type 13 and subtype 2 to 14.
	 */
	private int CultivationType = 1; // 1：公关培育， 2：深度品鉴
	private RadioGroup rgChooseType = null;
	private RadioButton rbCultivation = null;
	private RadioButton rbJudge = null;
	
	// 公关培育内容
	private EditText edtGiftObject = null; // 赠品接受方
	private EditText edtCultivationNumber = null; // 联系电话
	private EditText edtCultivationDescribe = null; // 备注说明
	
	// 深度品鉴内容
	private EditText edtTasteNum = null; // 数量
	private EditText edtCultivationAddress = null; // 品鉴地点
	private EditText edtCultivationObject = null; // 负责人
	private EditText edtJudgeNumber = null; // 联系电话
	private EditText edtJudgeDescribe  = null;// 备注说明
	
	private ImageView imgCultivationPhoto = null; // 公关图片
	private ImageView imgJudgePhoto = null;	//品鉴图片
	private TextView btnCultivationOrder = null;
	private TextView btnJudgeOrder = null;
	
	/**
	 * Photo ids for subtype 1; the first id is the one shown in its image view.
	 */
	private ArrayList<String> cultivationPhotoId = new ArrayList<String>();
	private ArrayList<String> judgePhotoId = new ArrayList<String>();
	/**
	 * Filled by reportData for the current subtype, read by startSendPhoto and cleared once the
	 * upload service is started.
	 */
	private ArrayList<String> uploadPhotoIds = new ArrayList<String>();
	/**
	 * Set by downPhoto and compared by the handler against its running count.
	 */
	private int photoNum;//拍照图片总数
	private MarketingPromotionBean bean = null;
	private RelativeLayout cultivationLayout = null;
	private RelativeLayout judgeLayout = null;
	private String title = "深度培育";
	/**
	 * Also used as the photo visit id in getPicsum and sent as the record id in startReport, where
	 * 0 means a new record.
	 */
	private int isModify;//0代表新建，其他是修改时传过来的id
	private boolean isDownFinish = false;//从服务端获取图片并存到sd卡中完成
	/**
	 * Joined photo string loaded with the record; startSendPhoto compares against it to skip an
	 * unchanged upload.
	 */
	private String lastPhotoIds= "";//图片id集合
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new visit id from the current time; new records use it in getPicsum to group the
		// photos taken on this screen.
		PrefsSys.setMarketingVisitId(GpsUtils.getDateTime());
		myResources = this.getResources();
		initData();
		initView();
		initEvent();
	}
	private Dialog mProgressDialog;
	
	/**
	 * Without a history_data extra the bean stays null and isModify stays 0, so the form opens as
	 * new. Handler messages posted by downPhoto here run only after onCreate returns, so the image
	 * views they update exist by then.
	 */
	private void initData() {
		bean = (MarketingPromotionBean)getIntent().getSerializableExtra("history_data");
		if (bean != null) {
			isModify = bean.getRecId();
			CultivationType = bean.getSubtype();
			if (CultivationType == 1) {
				title = "公关培育";
				MarketingPromotionActivity.restoreOrder(13, bean.getDetail());
				MarketingPromotionActivity.restoreRemark(13, bean.getRemark());
				lastPhotoIds = bean.getPhotoId();
				cultivationPhotoId = MarketingPromotionActivity.getPhotoArrByPhotoStr(lastPhotoIds);
				downPhoto(cultivationPhotoId, 13);
			} else if (CultivationType == 2) {
				title = "深度品鉴";
				MarketingPromotionActivity.restoreOrder(14, bean.getDetail());
				MarketingPromotionActivity.restoreRemark(14, bean.getRemark());
				lastPhotoIds = bean.getPhotoId();
				judgePhotoId = MarketingPromotionActivity.getPhotoArrByPhotoStr(lastPhotoIds);
				downPhoto(judgePhotoId, 14);
			}
		} 
	}
	
	private void initEvent() {
		// The listener is set before setChecked below, so checking a radio button runs refreshView
		// and shows the matching layout.
		rgChooseType.setOnCheckedChangeListener(CultivationTypeCheckedChangelistener);
		
		if (isModify == 0) {
			// 新建
			rbCultivation.setChecked(true);
		} else {
			if (CultivationType == 1) {
				rbCultivation.setChecked(true);
				edtGiftObject.setText(bean.getResponser());
				edtCultivationNumber.setText(bean.getTel());
				edtCultivationDescribe.setText(bean.getRemark());
				// A null bitmap means the photo is not on disk yet; the placeholder stays until
				// the handler draws the downloaded one.
				if(cultivationPhotoId.size() > 0){
					Bitmap bitmap = PhotoUtil.getInstance().getBitmap(cultivationPhotoId.get(0));
					if (bitmap != null) {
						imgCultivationPhoto.setImageBitmap(bitmap);
					} else {
						imgCultivationPhoto.setImageResource(R.drawable.imageview_take_pic);
					}
				}
				
				judgeLayout.setVisibility(View.GONE);
			} else if (CultivationType == 2) {
				rbJudge.setChecked(true);
				
				edtTasteNum.setText(String.valueOf(bean.getNum()));
				edtCultivationAddress.setText(bean.getAddress());
				edtCultivationObject.setText(bean.getResponser());
				edtJudgeNumber.setText(bean.getTel());
				edtJudgeDescribe.setText(bean.getRemark());
				if(judgePhotoId.size() > 0){
					Bitmap bitmap = PhotoUtil.getInstance().getBitmap(judgePhotoId.get(0));
					if (bitmap != null) {
						imgJudgePhoto.setImageBitmap(bitmap);
					}else{
						imgJudgePhoto.setImageResource(R.drawable.imageview_take_pic);
					}
				}
				
				cultivationLayout.setVisibility(View.GONE);
			} 
		}
		
		btnCultivationOrder.setOnClickListener(cultivationOrderListener);
		btnJudgeOrder.setOnClickListener(judgeOrderListener);
		imgCultivationPhoto.setOnClickListener(cultivationPhotoListener);
		imgJudgePhoto.setOnClickListener(judgePhotoListener);
	}
	
	private void initView() {
		initLayoutAndTitle(R.layout.activity_deep_cultivation, title,
				"", leftListener, null);
		
		rgChooseType = (RadioGroup) findViewById(R.id.rg_choose_type);
		rbCultivation = (RadioButton) findViewById(R.id.rb_choose_cultivation);
		rbJudge = (RadioButton) findViewById(R.id.rb_choose_judge);
		
		cultivationLayout = (RelativeLayout) findViewById(R.id.layout_cultivation);
		judgeLayout = (RelativeLayout) findViewById(R.id.layout_judge);
		
		edtGiftObject = (EditText) findViewById(R.id.edt_gift_object);
		edtCultivationNumber = (EditText) findViewById(R.id.edt_cultivation_contactnumber);
		edtCultivationDescribe = (EditText) findViewById(R.id.edt_cultivation_describe);
		
		edtTasteNum = (EditText) findViewById(R.id.edt_taste_num);
		edtCultivationAddress = (EditText) findViewById(R.id.edt_cultivation_address);
		edtCultivationObject = (EditText) findViewById(R.id.edt_cultivation_object);
		edtJudgeNumber = (EditText) findViewById(R.id.edt_judge_contactnumber);
		edtJudgeDescribe  = (EditText) findViewById(R.id.edt_judge_describe);
		
		imgCultivationPhoto = (ImageView) findViewById(R.id.img_cultivation_takephoto);  
		imgJudgePhoto = (ImageView) findViewById(R.id.img_judge_takephoto);
		btnCultivationOrder = (TextView) findViewById(R.id.btn_cultivation_order);
		btnJudgeOrder = (TextView) findViewById(R.id.btn_drinking_products);
		
		// A new record gets only the commit button; edit mode adds a cancel button that acts as
		// back and hides the type choice, since the subtype of a saved record stays fixed.
		if (isModify == 0) {
			initBottomButton(0, null, 0, null, 0, null,
					R.string.visit_commit_order, commitListener, 
					0, null);
		} else {
			initBottomButton(0, null, 0, null, 
					R.string.cancel_modification, leftListener, 
					R.string.visit_commit_order, commitListener, 
					0, null);
			rgChooseType.setVisibility(View.GONE);
		}
	}
	
	private RadioGroup.OnCheckedChangeListener CultivationTypeCheckedChangelistener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids other than the two buttons leave the type unchanged, but refreshView still runs.
			switch (checkedId) {
			case R.id.rb_choose_cultivation:
				CultivationType = 1;
				break;
			case R.id.rb_choose_judge:
				CultivationType = 2;
				break;
			default:
				break;
			}
			refreshView();
		}
	};
	
	/**
	 * Opens the order screen for type 13; in edit mode it passes bDisabled so that screen gets the
	 * flag set.
	 */
	private YXOnClickListener cultivationOrderListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			Intent intent = new Intent(DeepCultivationActivity.this, CheckStoreGroupActivity.class);
			intent.putExtra("Type", 13);// 公关培育
			if (isModify != 0) {
				intent.putExtra("bDisabled", true);
			}
			startActivity(intent);
		}
	};
	
	private YXOnClickListener judgeOrderListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			Intent intent = new Intent(DeepCultivationActivity.this, CheckStoreGroupActivity.class);
			intent.putExtra("Type", 14);// 深度品鉴
			if (isModify != 0) {
				intent.putExtra("bDisabled", true);
			}
			startActivity(intent);
		}
	};
	
	private YXOnClickListener cultivationPhotoListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// In edit mode taps wait for isDownFinish, which the handler sets once all photos are
			// counted, downPhoto sets when there are none, and the URL query sets on a failed
			// reply.
			if(isModify != 0 && isDownFinish == false){
				new WarningView().toast(DeepCultivationActivity.this,
						"图片加载中请稍等");
				return;
			} else {
				goToTakePhoto(13);
			}
		}
	};
	
	private YXOnClickListener judgePhotoListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			if(isModify != 0 && isDownFinish == false){
				new WarningView().toast(DeepCultivationActivity.this,
						"图片加载中请稍等");
				return;
			} else {
				goToTakePhoto(14);
			}
		}
	};
	//作为照片的查询之用type
	private void goToTakePhoto(int type) {
		// Allows between 0 and 4 photos, with the key names as MultiPhotoActivity reads them; the
		// result comes back to onActivityResult under TAKE_PHOTO.
		PicSumInfo mPicSum = getPicsum(type);
		Intent intent = new Intent();
		Bundle Bundle1 = new Bundle();
		Bundle1.putInt("minNum",0);
		Bundle1.putInt("MaxNum",4);
		Bundle1.putSerializable("PicSum",mPicSum);
		Bundle1.putBoolean("bDisabled", false);
		intent.putExtras(Bundle1);
		intent.setClass(this, MultiPhotoActivity.class);
		startActivityForResult(intent, TAKE_PHOTO);
	}
	/**
	 * Builds the key under which photos are stored and looked up. Example: editing record 57 of
	 * subtype 2 gives objId 14 and visitId "57", the same visitid, objid and pictype that
	 * downPhoto writes, so downloaded photos are found by this key.
	 */
	private PicSumInfo getPicsum(int type){
		PicSumInfo mPicSum = new PicSumInfo();	
		mPicSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
		mPicSum.setObjId(type);//作为照片的查询之用type
		if(isModify == 0){
			mPicSum.setVisitId(PrefsSys.getMarketingVisitId());//唯一标识
		}else{
			mPicSum.setVisitId(String.valueOf(isModify));//唯一标识
		}
		return mPicSum;	
	}
	
	
	private YXOnClickListener leftListener  = new YXOnClickListener() {

		@Override
		public void onNewClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * 添加订货单
	 */
	private YXOnClickListener commitListener  = new YXOnClickListener() {
		
		@Override
		public void onNewClick(View v) {
			// 判断必填内容
			if (fixIsNullData()) {
				new WarningView().toast(DeepCultivationActivity.this, "请填写！");
			} else {
				String detail = "";
				if (CultivationType == 1) {
					detail = MarketingPromotionActivity.getEnterpriseOrderDetail(13, 0);
				} else if (CultivationType ==2) {
					detail = MarketingPromotionActivity.getEnterpriseOrderDetail(14, 0);
				}
				if (TextUtils.isEmpty(detail)) {
					new WarningView().toast(DeepCultivationActivity.this, "请填写赠品！");
				} else {
					openReportDialog();
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Only a new record with a pending order of either type asks before leaving; edit mode
		// always finishes at once.
		if ((MarketingPromotionActivity.isHasOrder(13)|| MarketingPromotionActivity.isHasOrder(14))&& isModify == 0) {
			// 存在未提交订单，是否退出
			openExitHintDialog();
		} else {
			finish();
		}
	}
	
	/**
	 * Any value other than 1 or 2 leaves both layouts as they are.
	 */
	private void refreshView() {
		if (CultivationType == 1) {
			cultivationLayout.setVisibility(View.VISIBLE);
			judgeLayout.setVisibility(View.GONE);
		} else if (CultivationType == 2){
			cultivationLayout.setVisibility(View.GONE);
			judgeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 退出提示框
	 */
	private void openExitHintDialog() {
		new  DialogView(this, new DialogView.ConfirmListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		}, "存在未提交订单，是否退出？").show();
	}
	
	/**
	 * 数据上报提示框
	 */
	protected void openReportDialog() {
		// On confirm the progress dialog shows first, then reportData sends; the reply arrives in
		// UpMarketInformer.
		new  DialogView(this, new DialogView.ConfirmListener() {
			
			@Override
			public void onClick() {
				showReportProgressDialog();
				reportData();
			}
		}, "是否提交数据").show();
	}
	
	/**
	 * Only the visible group's fields are read; the other group's values keep their defaults of 0
	 * or empty.
	 */
	private void reportData() {
		int num = 0;
		String address = "";
		String responser = "";
		String tel = "";
		int deliverMode = 0; // 配送方式，默认0
		int deliverId = 0; // 配送日期id，默认0
		String detail = "";
		String remark = "";
		String photoId = "";
		// Cleared and refilled so startSendPhoto sends exactly the photos of the type being
		// submitted.
		uploadPhotoIds.clear();
		if (CultivationType == 1) {
			responser = edtGiftObject.getText().toString();
			tel = edtCultivationNumber.getText().toString();
			detail = MarketingPromotionActivity.getEnterpriseOrderDetail(13, 0);
			remark = edtCultivationDescribe.getText().toString();
			photoId = MarketingPromotionActivity.getPhotoStrByPhotoArr(cultivationPhotoId);
			uploadPhotoIds.addAll(cultivationPhotoId);
		} else if (CultivationType == 2){
			// An empty count is sent as 0; other text goes through Integer.parseInt, which throws
			// on non-digit text.
			if (!TextUtils.isEmpty(edtTasteNum.getText().toString())) {
				num = Integer.parseInt(edtTasteNum.getText().toString());
			} 
			address = edtCultivationAddress.getText().toString();
			responser = edtCultivationObject.getText().toString();
			tel = edtJudgeNumber.getText().toString();
			detail = MarketingPromotionActivity.getEnterpriseOrderDetail(14, 0);
			remark = edtJudgeDescribe.getText().toString();
			photoId = MarketingPromotionActivity.getPhotoStrByPhotoArr(judgePhotoId);
			
			uploadPhotoIds.addAll(judgePhotoId);
		}
		String upTime = GpsUtils.getDateTime();
		int lon = GpsBaidu.getInstance().getBaiduLon();
		int lat = GpsBaidu.getInstance().getBaiduLat();
		
		// isModify goes in as the record id, 0 for a new record, with the integer coordinates from
		// GpsBaidu.
		UpMarketProtocol.getInstance().startReport(isModify, CultivationType,
				num, address, responser, tel, deliverMode, deliverId,
				detail, remark, photoId, upTime, lon, lat, new UpMarketInformer());
	}
	/**
	 * For a new record any photos are always queued. In edit mode, if the joined ids equal the
	 * string loaded with the record, only a worklog line is written and nothing is uploaded.
	 * Otherwise photo status is set to 1, the count is stored, and the ids go to
	 * UploadPhotoService as an array.
	 */
	public void startSendPhoto(){
		if (uploadPhotoIds.size() > 0) {
			String thisphototIds = MarketingPromotionActivity.getPhotoStrByPhotoArr(uploadPhotoIds);
			if (isModify != 0 &&thisphototIds.equals(lastPhotoIds)) {
				WorklogManage.saveWorklog(5, 0, "图片未变化不进行上传", 2);
			} else {
				MarketingPromotionActivity.setPhotoStatus(uploadPhotoIds, 1);// 更改图片表中状态 
				PrefsSys.setStorePhotoNum(uploadPhotoIds.size());// 保存图片数量
				Intent serviceIntent = new Intent(); // 传图片到UploadPhotoService服务上传
				serviceIntent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(uploadPhotoIds));
				String mcheckPhotoStr = MarketingPromotionActivity.getPhotoStrByPhotoArr(uploadPhotoIds);
				WorklogManage.saveWorklog(5, 0, mcheckPhotoStr, 3);
				serviceIntent.setClass(this, UploadPhotoService.class);
				startService(serviceIntent);
				uploadPhotoIds.clear();
			}
		}
	}
	
	
	private void showReportProgressDialog(){
	        // The null check keeps a single dialog; cancelReportProgressDialog clears the field so
	        // the next submit builds a new one.
	        if (mProgressDialog == null){
	            mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_input), "提交中……");
	            mProgressDialog.setCancelable(true);
	            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
	                @Override
	                public void onCancel(DialogInterface dialog){
	                    UpGroupProtocol.getInstance().stopReport();
	                }
	            });
	        }
	    }
    private void cancelReportProgressDialog(){
        if (mProgressDialog != null){
        	mProgressDialog.cancel();
        	mProgressDialog = null;
        }
    }
    
    /**
     * Runs after a new record is accepted: a fresh visit id keeps the next photos apart from the
     * ones just sent, then the fields, photo lists and pending order rows of both types are
     * cleared and subtype 1 is selected.
     */
    public void resetView(){
    	PrefsSys.setMarketingVisitId(GpsUtils.getDateTime());
		// 清空具体订单
    	edtGiftObject.setText("");
		edtCultivationNumber.setText("");
		edtCultivationDescribe.setText("");
		edtTasteNum.setText("");
		edtCultivationAddress.setText("");
		edtCultivationObject.setText("");
		edtJudgeNumber.setText("");
		edtJudgeDescribe.setText("");
		
		rbCultivation.setChecked(true);
		imgCultivationPhoto.setImageResource(R.drawable.imageview_take_pic);
		imgJudgePhoto.setImageResource(R.drawable.imageview_take_pic);
		cultivationPhotoId.clear();
		judgePhotoId.clear();
		clearBuyDirectData();
    }
    
    /**
     * Clears both type codes whatever subtype is in use: order rows of type 13 and 14, and other
     * rows with type 1 and visitid 13 or 14.
     */
    private void clearBuyDirectData() {
		// 订货单删除
		DBUtils.getInstance()
				.delete("table_work_adviceorder", "type = ?", new String[] { String.valueOf(13) });
		DBUtils.getInstance()
				.delete("table_work_adviceorder", "type = ?", new String[] { String.valueOf(14) });
		// 其他
		DBUtils.getInstance()
				.delete("table_work_visitother",
						"type = ? and visitid = ? ",
						new String[] { String .valueOf(1),
								String.valueOf(13) });
		DBUtils.getInstance()
				.delete( "table_work_visitother",
						"type = ? and visitid = ? ",
						new String[] { String .valueOf(1),
								String.valueOf(14) });
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pending data for types 13 and 14 does not outlive the screen, including the order and
    	// remark restored for an edit.
    	clearBuyDirectData();
    }
	/**
	 * resultCode is not checked; the photo ids are always read back from PhotoMsgDB under the
	 * getPicsum key of the current type.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case TAKE_PHOTO:
        if (CultivationType == 1) {
  		  		PicSumInfo mPicSum = getPicsum(13);
  		  		ArrayList<String> id= PhotoMsgDB.getInstance().getPhotoIdByVisitid(
  				  mPicSum.getPicType(), mPicSum.getObjId(), mPicSum.getVisitId()
  			      );
  		  		// A new record takes the query result as it is, so deleting every photo empties
  		  		// the list and shows the placeholder.
  		  		if(isModify == 0) {
  		  			cultivationPhotoId.clear();
  		  			cultivationPhotoId.addAll(id);
  		  			if(cultivationPhotoId.size()>0){
  		  				Bitmap bitmap = PhotoUtil.getInstance().getBitmap(cultivationPhotoId.get(0));
  		  				imgCultivationPhoto.setImageBitmap(bitmap);
  		  			}else{
  		  				imgCultivationPhoto.setImageResource(R.drawable.imageview_take_pic);
  		  			}
  		  		} else {
  		  			// In edit mode an empty result keeps the previous id list and only shows the
  		  			// placeholder, so a submit still sends the earlier ids.
  		  			if (id.size() > 0) {
  		  				cultivationPhotoId.clear();
  		  				cultivationPhotoId.addAll(id);
  		  				Bitmap bitmap = PhotoUtil.getInstance().getBitmap(cultivationPhotoId.get(0));
  		  				imgCultivationPhoto.setImageBitmap(bitmap);
  		  			} else {
  		  				imgCultivationPhoto.setImageResource(R.drawable.imageview_take_pic);
  		  			}
            }
        } else if (CultivationType == 2) {
        	  PicSumInfo mPicSum = getPicsum(14);
	  		  ArrayList<String> id= PhotoMsgDB.getInstance().getPhotoIdByVisitid(
			  mPicSum.getPicType(), mPicSum.getObjId(), mPicSum.getVisitId());
        	if (isModify == 0) {
    			judgePhotoId.clear();
    			judgePhotoId.addAll(id);
    			if (judgePhotoId.size() > 0) {
    				Bitmap bitmap = PhotoUtil.getInstance().getBitmap(judgePhotoId.get(0));
    				imgJudgePhoto.setImageBitmap(bitmap);
    			} else {
    				imgJudgePhoto.setImageResource(R.drawable.imageview_take_pic);
    			}
    		} else {
    			if (id.size() > 0) {
    				judgePhotoId.clear();
    				judgePhotoId.addAll(id);
    				Bitmap bitmap = PhotoUtil.getInstance().getBitmap(judgePhotoId.get(0));
    				imgJudgePhoto.setImageBitmap(bitmap);
    			} else {
    				imgJudgePhoto.setImageResource(R.drawable.imageview_take_pic);
    			}
    		}
        	
        }
			break;
		default:
			break;
		}
	}
	
	// 判断内容是否空
	private boolean fixIsNullData() {
		String num = "";
		String address = "";
		String responser = "";
		String tel = "";
		String detail = "";
		String remark = "";
		String photoId = "";
		if (CultivationType == 1) {
			responser = edtGiftObject.getText().toString();
			tel = edtCultivationNumber.getText().toString();
			detail = MarketingPromotionActivity.getEnterpriseOrderDetail(13, 0);
			remark = edtCultivationDescribe.getText().toString();
			photoId = MarketingPromotionActivity.getPhotoStrByPhotoArr(cultivationPhotoId);
		} else if (CultivationType == 2) {
			num = edtTasteNum.getText().toString();
			address = edtCultivationAddress.getText().toString();
			responser = edtCultivationObject.getText().toString();
			tel = edtJudgeNumber.getText().toString();
			detail = MarketingPromotionActivity.getEnterpriseOrderDetail(14, 0);
			remark = edtJudgeDescribe.getText().toString();
			photoId = MarketingPromotionActivity.getPhotoStrByPhotoArr(judgePhotoId);
		}
		return TextUtils.isEmpty(num)
				&& TextUtils.isEmpty(address)&& TextUtils.isEmpty(responser)
				&& TextUtils.isEmpty(tel)&& TextUtils.isEmpty(detail)
				&& TextUtils.isEmpty(remark) && TextUtils.isEmpty(photoId) ? true
				: false;
	}
	/**
	 * For each id, a photo row is added unless one with that uploadid exists, so getPicsum finds
	 * it under visitid isModify and objid type. Photos already on disk are counted at once; the
	 * rest go into one URL query. Example: with three ids and one on disk, one message is sent now
	 * and the query asks for two.
	 */
	private void downPhoto(ArrayList<String> photoArray, int type) {
		photoNum = photoArray.size();
		if (photoNum>0) {			
			ArrayList<String> allUploadId = new ArrayList<String>();
			for(int i=0;i<photoNum; i++ ) {
				String photoId = photoArray.get(i);
				if(!DBUtils.getInstance().isExistByStr("table_work_photomsg", "uploadid", photoId)) {
					ContentValues cv = new ContentValues(); // 添加图片到图片表
					// NO numbers the photos from 1 in list order.
					cv.put("NO", i + 1);
					cv.put("visitid", isModify);
					cv.put("uploadid", photoId);
					cv.put("isupload", 1);
					cv.put("time", GpsUtils.getDateTime());
					cv.put("eventflag", 0);
					cv.put("stepid", 0);
					cv.put("visittype", 0);
					cv.put("subtype", 0);
					cv.put("name", photoId);
					cv.put("objid", type);
					cv.put("pictype", PhotoType.VISIT_COMMON.ordinal());
					DBUtils.getInstance().AddData(cv, "table_work_photomsg");
				}
				Bitmap bmp = PhotoUtil.getInstance().getBitmap(photoId,true);
				if (bmp == null) {
					allUploadId.add(photoId);
				} else {
					handler.sendEmptyMessage(119);
				}
			}
			if (allUploadId.size()>0){
				String queryPhotoIds = MarketingPromotionActivity.getPhotoStrByPhotoArr(allUploadId);
				if (!TextUtils.isEmpty(queryPhotoIds)) {
					UpGeneralPhotoUrlQueryProtocol.getInstance().start(queryPhotoIds, new getPhotoUrlInformer(allUploadId.size()));
				}
			}
		}else {
			isDownFinish = true;
		}
	}
	/**
	 * Dismisses the progress dialog on any reply; only ack 1 with a DnAckWithId whose own ack is 1
	 * counts as success, and anything else writes a worklog line where ack is not 1.
	 */
	private class UpMarketInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelReportProgressDialog();
			if(ack == 1  ){
				 if(obj instanceof DnAckWithId) {
					 DnAckWithId result = (DnAckWithId)obj;
					 if (result != null && result.getAck() == 1) {
						 new WarningView().toast(DeepCultivationActivity.this, R.string.success_upload_return);
						 // A new record's photos are linked to the id the server returned before
						 // upload, so they belong to the saved record.
						 if(isModify ==0 ){
							 if (uploadPhotoIds.size() > 0){
								 MarketingPromotionActivity.changePhotoMsg(uploadPhotoIds, result.getId());
							 }
						 }
						 if (isModify == 0) {
							 // startSendPhoto runs before resetView or finish, while
							 // uploadPhotoIds still holds this record's photos.
							 startSendPhoto();
							 resetView();
						 } else {
							startSendPhoto();
							 finish();
						 }
					 }
				 }
			}else{
				WorklogManage.saveWorklog(6, 0, "深度培育中心应答失败", 2);
			}
		}
		
	}
	
	/**
	 * queryNum is the number of photos asked for; each one must send message 119 once, whether it
	 * is saved, has an empty URL or is left out of the reply.
	 */
	private class getPhotoUrlInformer implements Informer {
		private int queryNum;//查询的图片数

		getPhotoUrlInformer(int queryNum) {
			this.queryNum = queryNum;
		}

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// A failed reply unblocks photo taps without counting, so the missing photos show as
			// placeholders.
			if (ack == 1 && obj != null) {
				@SuppressWarnings("unchecked")
				DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result = (DnArrayAck<DnGeneralPhotoUrlQueryProtocol>)obj;
				ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = result.getData();
				if (photoList != null) {	
					for (int i = 0; i < photoList.size(); i++) {
						String photoId = photoList.get(i).getPhotoId();
						String photoUrl = photoList.get(i).getPhotoUrl();
						if (!TextUtils.isEmpty(photoUrl)) {
							// Loading is asynchronous; the photo is counted only when onSaveOver
							// reports it has been saved.
							MarketingImageLoader.LoadPhoto(photoId, photoUrl, new MarketingImageLoader.LoaderCallBack() {
								
								@Override
								public void onSaveOver() {
									handler.sendEmptyMessage(119);
								}
							});
						} else {
							// The photo is counted even without a URL, so the handler can still
							// reach photoNum.
							new WarningView().toast(DeepCultivationActivity.this, "获取图片下载URl失败！");
							handler.sendEmptyMessage(119);
						}
					}
					// A photo that the reply leaves out has no URL either, and is counted too.
					for (int i = photoList.size(); i < queryNum; i++) {
						handler.sendEmptyMessage(119);
					}
				}
			} else {
				isDownFinish = true;
			}
		}
		
	}
}
