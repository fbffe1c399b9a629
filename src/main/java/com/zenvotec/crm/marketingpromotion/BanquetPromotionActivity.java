/*
 * Lets a user create a new banquet promotion record or edit one passed in as "history_data", fill
 * in its fields, attach photos and submit it through UpDinnerProtocol. In edit mode, initData
 * copies the saved order, gift, remark and delivery values into MarketingPromotionActivity's
 * type-12 store and starts fetching any photos not cached. The handler counts each settled photo
 * through message 119 and shows the first one when the count is reached. On submit, reportData
 * sends the form, UpDinnerInformer handles the reply, and startSendPhoto hands the photo ids to
 * UploadPhotoService. Whether isModify is zero decides create or edit behaviour throughout.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 宴席促销界面
 */
public class BanquetPromotionActivity extends UniversalUIActivity {
	
	/**
	 * Request code for MultiPhotoActivity; onActivityResult reloads the photo list only for this
	 * code.
	 */
	private final static int TAKE_PHOTO = 110;	//拍照
	/**促销类型*/
	public static final String[] MPROMOTIONTYPEARY = {"请选择",
													"婚宴",
													"寿宴",
													"乔迁",
													"白事",
													"升学宴",
													"其他"
													};
	private Spinner spChooseType;//促销类型
	private EditText edtTableNum;//桌数
	private EditText edtAddress;//地址
	private EditText edtContacts;//联系人
	private EditText edtContactNumber;//联系电话
	private EditText edtDescribe;//备注
	private ImageView imgTakephoto;//促销照片
	private TextView btnPromotionOrder;//宴会推广订单
	
	/**
	 * Spinner position, so 0 is the "请选择" placeholder; the commit listener refuses to submit while
	 * it is 0, and this index is sent as the subtype.
	 */
	private int banquetPromotionType;//选择促销类型
	/**
	 * Record id from the history bean, or zero for a new record. It picks the bottom buttons, the
	 * photo visit id, whether the order screen is read-only, and whether a successful submit
	 * resets the form or finishes.
	 */
	private int isModify;//id (若有值，则为修改，若无值，则为新建)
	private Dialog mProgressDialog;
	/**
	 * Number of photo ids downPhoto must see settled before the first photo is shown.
	 */
	private int photoNum;//加载图片数量
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Counts photos that are settled: found at once, saved by the loader, or lacking a URL.
		// The count is never reset, and the first photo is shown only once it reaches photoNum.
		private int num = 0;
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 119:
				num++;
				// Example: with three ids, the first two messages only count; the third sets
				// isDownFinish, which unlocks the photo button, and draws the bitmap of the first
				// id.
				if(num >= photoNum) {
					isDownFinish = true;
					Bitmap enterpriseBitmap = PhotoUtil.getInstance().getBitmap(PromotionOrderPhotoId.get(0));							
					imgTakephoto.setImageBitmap(enterpriseBitmap);
				}
				break;

			default:
				break;
			}
		}
	};
	
	PicSumInfo mPicSum = null;
	Resources myResources = null;
	/**
	 * Current photo ids in display order; element 0 is the thumbnail. Replaced on load and
	 * whenever the photo screen returns photos.
	 */
	private ArrayList<String> PromotionOrderPhotoId = new ArrayList<String>();//照片id集合
	/**
	 * Snapshot of the photo ids taken at submit time, so the reply handler uploads the ids that
	 * were reported.
	 */
	private ArrayList<String> uploadPhotoIds = new ArrayList<String>();//需要上传的照片
	private MarketingPromotionBean bean = null; //历史数据
	private boolean isDownFinish = false;//是否加载完图片
	/**
	 * Joined id string as loaded; startSendPhoto compares against it to skip uploading unchanged
	 * photos in edit mode.
	 */
	private String lastPhotoIds = "";//最初的照片id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh timestamp is the visit id for photos of a new record; resetView renews it after
		// each successful submit.
		PrefsSys.setMarketingVisitId(GpsUtils.getDateTime());
		myResources = getResources();
		// initData has to run first, because initView reads isModify to pick the bottom buttons
		// and initEvent fills the views from bean.
		initData();
		initView();
		initEvent();
	}
		
	/**
	* 初始化数据
	*/
	private void initData() {
		bean = (MarketingPromotionBean)getIntent().getSerializableExtra("history_data"); //取值
		if(null != bean) {
			isModify = bean.getRecId();
			banquetPromotionType = bean.getSubtype();
			// Saved values go into MarketingPromotionActivity's store under type 12, where the
			// order screen and reportData read them.
			MarketingPromotionActivity.restoreOrder(12, bean.getDetail());
			MarketingPromotionActivity.restoreGift(12, bean.getGift());
			MarketingPromotionActivity.restoreRemark(12, bean.getRemark());
			MarketingPromotionActivity.restoreDeliverMode(12, bean.getDeliverMode());
			MarketingPromotionActivity.restoreDeliverId(12, bean.getDeliverId());
			lastPhotoIds = bean.getPhotoId();
			PromotionOrderPhotoId = MarketingPromotionActivity.getPhotoArrByPhotoStr(lastPhotoIds);
			downPhoto(PromotionOrderPhotoId);
		}
	}
	
	/**
	 * For each id, adds a photo row when none has that uploadid, then checks the local cache. A
	 * cached photo counts at once through message 119; the rest go into one URL query whose
	 * informer counts them as they settle. An empty list marks loading finished immediately.
	 */
	private void downPhoto(ArrayList<String> photoArray) {
		photoNum = photoArray.size();
		if(photoNum > 0) {
			ArrayList<String> allUploadId = new ArrayList<String>();
			for(int i = 0; i < photoArray.size(); i++){
				String photoId = photoArray.get(i);
				if(!DBUtils.getInstance().isExistByStr("table_work_photomsg", "uploadid", photoId)){
					ContentValues cv = new ContentValues();
					cv.put("NO", (i + 1));
					cv.put("visitid", isModify);
					cv.put("uploadid", photoId);
					cv.put("isupload", 1);
					cv.put("time", GpsUtils.getDateTime());
					cv.put("eventflag", 0);
					cv.put("stepid", 0);
					cv.put("visittype", 0);
					cv.put("subtype", 0);
					cv.put("name", photoId);
					// objid 12, the VISIT_COMMON pictype and visitid set to the record id match
					// the key getPicsum builds in edit mode, so onActivityResult finds these rows.
					cv.put("objid", 12);
					cv.put("pictype", PhotoType.VISIT_COMMON.ordinal());
					DBUtils.getInstance().AddData(cv, "table_work_photomsg");
				}
				
				Bitmap bmp = PhotoUtil.getInstance().getBitmap(photoId, true);	
				if(bmp == null){
					allUploadId.add(photoId);
				}else{
					(handler).sendEmptyMessage(119);
				}
			}
			
			if(allUploadId.size() > 0){
				String queryPhotoIds = MarketingPromotionActivity.getPhotoStrByPhotoArr(allUploadId);
				if(!TextUtils.isEmpty(queryPhotoIds)){
					// The informer gets the batch size so it can also count ids the reply leaves
					// out.
					UpGeneralPhotoUrlQueryProtocol.getInstance().start(queryPhotoIds, new getPhotoUrlInformer(allUploadId.size()));
				}
			}
		}else {
			isDownFinish = true;
		}
	}
	
	/**
	* 初始化事件
	*/
	private void initEvent() {
		setPromotionTypeSelector();
		// Only an edit fills the form. If the first photo is not cached yet the take-photo image
		// is shown, and the handler replaces it once all photos settle.
		if(isModify!=0){
			spChooseType.setSelection(banquetPromotionType, true);
			edtTableNum.setText(String.valueOf(bean.getNum()));
			edtAddress.setText(bean.getAddress());
			edtContacts.setText(bean.getResponser());
			edtContactNumber.setText(bean.getTel());
			edtDescribe.setText(bean.getRemark());
			if(PromotionOrderPhotoId.size() > 0) {
				Bitmap promotionBitmap = PhotoUtil.getInstance().getBitmap(PromotionOrderPhotoId.get(0));
				if(promotionBitmap != null) {
					imgTakephoto.setImageBitmap(promotionBitmap);
				}else {
					imgTakephoto.setImageResource(R.drawable.imageview_take_pic);
				}
			}
		}
		btnPromotionOrder.setOnClickListener(promotionOrderListener);
		imgTakephoto.setOnClickListener(takephotoListener);
	}
	
	/**
	 * 选择促销类型
	 */
	private void setPromotionTypeSelector() {
		// Spinner positions map directly to MPROMOTIONTYPEARY indexes, with index 0 as the
		// placeholder.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner, MPROMOTIONTYPEARY);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spChooseType.setAdapter(spinnerAdapter);
		spChooseType.setPromptId(R.string.please_select);
		spChooseType.setOnItemSelectedListener(promotionTypeSelectedListener);
	}

	/**
	* 初始化控件
	*/
	private void initView() {
		initLayoutAndTitle(R.layout.activity_banquet_promotion, "宴席推广", "", this.leftListener,null);
		spChooseType = (Spinner) findViewById(R.id.sp_choose_type);
		edtTableNum = (EditText) findViewById(R.id.edt_table_num);
		edtAddress = (EditText) findViewById(R.id.edt_address);
		edtContacts = (EditText) findViewById(R.id.edt_contacts);
		edtContactNumber = (EditText) findViewById(R.id.edt_contact_number);
		edtDescribe = (EditText) findViewById(R.id.edt_describe);
		imgTakephoto = (ImageView) findViewById(R.id.img_takephoto);
		btnPromotionOrder = (TextView) findViewById(R.id.btn_promotion_order);
		// A new record gets only the submit button; an edit also gets a cancel button that behaves
		// like back.
		if(isModify == 0) {
			initBottomButton(0, null, 0, null, 0, null, R.string.visit_commit_order, commitListener, 0, null);
		}else {
			initBottomButton(0, null, 0, null, R.string.cancel_modification, this.leftListener, R.string.visit_commit_order, commitListener, 0, null);
		}
	}
	
	/**
	 * Builds the key under which photos are stored and read back: VISIT_COMMON type, the given
	 * object id, and as visit id either the timestamp from onCreate or resetView for a new record,
	 * or the record id for an edit.
	 */
	private PicSumInfo getPicsum(int type) {
		PicSumInfo mPicSum = new PicSumInfo();
		mPicSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
		mPicSum.setObjId(type);
		if(isModify == 0) {
			mPicSum.setVisitId(PrefsSys.getMarketingVisitId());
		}else {
			mPicSum.setVisitId(String.valueOf(isModify));
		}
		return mPicSum;
	}
	
	@Override
    /*
     * 监听返回物理按键
     */
	public void onBackPressed() {
		// Only a new record that holds an order asks before leaving; edits and records without an
		// order close at once.
		if(MarketingPromotionActivity.isHasOrder(12) && isModify == 0) {
			openExitHintDialog();
		}else {
			finish();
		}
	}
	
	private class getPhotoUrlInformer implements Informer{
		private int queryNum;//查询的图片数

		/**
		 * Example: with queryNum 3 and a reply of two entries, each saved download sends 119 and
		 * the trailing loop sends one more, so all three are counted. A failed ack instead marks
		 * loading finished directly.
		 */
		getPhotoUrlInformer(int queryNum) {
			this.queryNum = queryNum;
		}

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if(ack != 1){
				isDownFinish = true;
			}
			if(ack == 1){
				if(null == obj) 
					return;
				@SuppressWarnings("unchecked")
				DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result = (DnArrayAck<DnGeneralPhotoUrlQueryProtocol>) obj;
				
				ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = result.getData();
				if(null != photoList){
					for(int i = 0; i  < photoList.size(); i++){
						String photoId = photoList.get(i).getPhotoId();
						String photoUrl = photoList.get(i).getPhotoUrl();
						if(!TextUtils.isEmpty(photoUrl)){
							// Each saved download sends 119. A photo with an empty URL raises
							// a toast and is counted as well, so loading can finish.
							MarketingImageLoader.LoadPhoto(photoId, photoUrl, new MarketingImageLoader.LoaderCallBack() {
								
								@Override
								public void onSaveOver() {
									handler.sendEmptyMessage(119);
								}
							});
						}else{
							new WarningView().toast(BanquetPromotionActivity.this, "获取图片下载URl失败！");
							handler.sendEmptyMessage(119);
						}
					}
					// A photo that the reply leaves out has no URL either, and is counted too.
					for(int i = photoList.size(); i < queryNum; i++){
						handler.sendEmptyMessage(119);
					}
				}
			}
		}
		
	}
	
	/**
	 * Confirming shows the progress dialog before starting the report; UpDinnerInformer closes it
	 * on reply.
	 */
	protected void openReportDialog() {
		new DialogView(this, new DialogView.ConfirmListener() {
			
			@Override
			public void onClick() {
				showReportProgressDialog();
				reportData();
			}
		}, "是否提交数据").show();
	}
	
	/**
	 * Prepares the screen for another new record: the new visit id keeps the next photos apart
	 * from those just submitted.
	 */
	public void resetView() {
		PrefsSys.setMarketingVisitId(GpsUtils.getDateTime());
		edtTableNum.setText("");
		edtAddress.setText("");
		edtContacts.setText("");
		edtContactNumber.setText("");
		edtDescribe.setText("");
		spChooseType.setSelection(0, true);
		imgTakephoto.setImageResource(R.drawable.imageview_take_pic);
		PromotionOrderPhotoId.clear();
		clearBanquetPeomotionData();
	}
	
	/**
	 * 清除数据
	 */
	private void clearBanquetPeomotionData() {
		// Deletes adviceorder rows of type 12 and visitother rows with type 1 and visitid 12.
		DBUtils.getInstance().delete("table_work_adviceorder", "type = ?",
									new String[]{String.valueOf(12)});
		DBUtils.getInstance().delete("table_work_visitother", "type = ? and visitid = ? ", 
									new String[]{String.valueOf(1), 
												 String.valueOf(12)});
	}
	
	/**
	 * 提交数据
	 */
	protected void reportData() {
		// An empty table count is sent as 0; any other text goes through Integer.parseInt.
		int i = TextUtils.isEmpty(edtTableNum.getText().toString()) ? 0 : Integer.parseInt(edtTableNum.getText().toString());
		String address = edtAddress.getText().toString();
		String responser = edtContacts.getText().toString();
		String tel = edtContactNumber.getText().toString();
		int deliverMode = MarketingPromotionActivity.getDeliverModeByType(12);
		int deliverId = MarketingPromotionActivity.getDeliverIdByType(12);
		// Order detail and gift come from the same type-12 store, read with selectors 0 and 2.
		String detail = MarketingPromotionActivity.getEnterpriseOrderDetail(12, 0);
		String gift = MarketingPromotionActivity.getEnterpriseOrderDetail(12, 2);
		String remark = edtDescribe.getText().toString();
		String photoId = MarketingPromotionActivity.getPhotoStrByPhotoArr(PromotionOrderPhotoId);
		// Copied before sending so the reply handler works on the list that was reported.
		uploadPhotoIds.clear();
		uploadPhotoIds.addAll(PromotionOrderPhotoId);
		String upTime = GpsUtils.getDateTime();
		int lon = GpsBaidu.getInstance().getBaiduLon();
		int lat = GpsBaidu.getInstance().getBaiduLat();
		UpDinnerProtocol.getInstance().startReport(isModify, banquetPromotionType, i, address, responser, tel, 
				deliverMode, deliverId, detail, gift, 
				remark, photoId, upTime, lon, lat, 
				new UpDinnerInformer());
	}
	
	/**
	 * A new record always uploads its photos; an edit uploads only when the joined ids differ from
	 * lastPhotoIds, so an edit that keeps the loaded photos sends nothing.
	 */
	public void startSendPhoto() {
		if(uploadPhotoIds.size() > 0) {
			String thisphototIds = MarketingPromotionActivity.getPhotoStrByPhotoArr(uploadPhotoIds);
			if (isModify == 0 || !thisphototIds.equals(lastPhotoIds)) {
				// Status and count are stored before the service starts; clearing the list
				// afterwards keeps a second call from sending the same ids.
				MarketingPromotionActivity.setPhotoStatus(uploadPhotoIds, 1);
				PrefsSys.setStorePhotoNum(uploadPhotoIds.size());
				Intent serviceIntent = new Intent();
				serviceIntent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(uploadPhotoIds));
				serviceIntent.setClass(BanquetPromotionActivity.this, UploadPhotoService.class);
				startService(serviceIntent);
				uploadPhotoIds.clear();
			}
		}
	}
	
	private void showReportProgressDialog(){
		// The null check keeps a second confirm from opening another dialog; cancelling it stops
		// the pending report.
		if(mProgressDialog == null){
		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_input), "提交中……");
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				UpDinnerProtocol.getInstance().stopReport();
			}
		});
		}
	}
	
	private void cancelReportProgressDialog(){
		if(mProgressDialog != null){
		mProgressDialog.cancel();
		// Clearing the field lets the next submit create a new dialog.
		mProgressDialog = null;
		}
	}
	
	private void openExitHintDialog() {
		new DialogView(this, new DialogView.ConfirmListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		}, "存在未提交订单，是否退出？").show();
	}
	
	private class UpDinnerInformer implements Informer {
		
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The progress dialog closes on every reply, before any check.
			cancelReportProgressDialog();
			if(ack == 1){
				// Replies of any other type are ignored once the dialog is closed.
				if(!(obj instanceof DnAckWithId)){
					return;
				}
				DnAckWithId result = (DnAckWithId)obj;
				if(result != null){
					if(result.getAck() == 1){
						new WarningView().toast(BanquetPromotionActivity.this, R.string.success_upload_return);
						// For a new record the photo rows are first moved to the server's new id;
						// changePhotoMsg must run before startSendPhoto, which clears
						// uploadPhotoIds. The form is then reset for the next entry, while an edit
						// uploads and closes.
						if (isModify==0) {
							if(uploadPhotoIds.size() > 0){
								MarketingPromotionActivity.changePhotoMsg(uploadPhotoIds, result.getId());
							}
							startSendPhoto();
							resetView();
						}else {
							startSendPhoto();
							finish();
						}
					}else{
						// A rejected submit shows the server message and keeps the form for
						// another try.
						new WarningView().toast(BanquetPromotionActivity.this, result.getMsg());
					}
				}
			}
		}
	}
	
	//点击返回
	private YXOnClickListener leftListener = new YXOnClickListener() {

		@Override
		public void onNewClick(View v) {
			onBackPressed();
		}
	};
		
	//点击提交
	private YXOnClickListener commitListener = new YXOnClickListener() {

		@Override
		public void onNewClick(View v) {
			// Checks run in order: a form with every field empty, then the placeholder type, then
			// a missing order; only when all pass does the confirm dialog open.
			if(fixIsNullData()) {
				new WarningView().toast(BanquetPromotionActivity.this, "请填写！");
			}else if (banquetPromotionType == 0) {
				new WarningView().toast(BanquetPromotionActivity.this, "请选择宴会推广类型！");
			}else {
				String detail = MarketingPromotionActivity.getEnterpriseOrderDetail(12, 0);
				if(TextUtils.isEmpty(detail)) {
					new WarningView().toast(BanquetPromotionActivity.this, "请下单！");
				}else{
					openReportDialog(); 
				}
			}
		}
	};
	
	//查看临时拍照
	private YXOnClickListener takephotoListener = new YXOnClickListener() {

		@Override
		public void onNewClick(View v) {
			// In edit mode the photo screen stays closed until isDownFinish is set by the handler,
			// an empty photo list or a failed URL query.
			if(isModify != 0 && !isDownFinish) {
				new WarningView().toast(BanquetPromotionActivity.this, "图片加载中请稍等");
			}else {
				mPicSum = getPicsum(12);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Allows zero to four photos, keyed by the PicSumInfo kept in mPicSum for
				// onActivityResult.
				bundle.putInt("minNum", 0);
				bundle.putInt("MaxNum", 4);
				bundle.putSerializable("PicSum", mPicSum);
				bundle.putBoolean("bDisabled", false);
				intent.putExtras(bundle);
				intent.setClass(BanquetPromotionActivity.this, MultiPhotoActivity.class);
				startActivityForResult(intent, TAKE_PHOTO);
			}
		}
	};
		
	//点击促销订单
	private YXOnClickListener promotionOrderListener = new YXOnClickListener() {

		@Override
		public void onNewClick(View v) {
			Intent intent = new Intent(BanquetPromotionActivity.this, CheckStoreGroupActivity.class);
			intent.putExtra("Type", 12);
			// Edits open the order screen with bDisabled set, so the restored order is shown there
			// without changes.
			if(isModify != 0) {
				intent.putExtra("bDisabled", true);
			}
			startActivity(intent);
		}
	};

	//选择促销类型 listener
	private AdapterView.OnItemSelectedListener promotionTypeSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Stores the raw position; 0 stays the placeholder that blocks submit.
			banquetPromotionType = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case TAKE_PHOTO:
			if(mPicSum != null){				                
				// Reads back every photo id stored under mPicSum's key. A new record takes the
				// list as it is, even when empty; an edit keeps its previous ids when none come
				// back.
				ArrayList<String> id = PhotoMsgDB.getInstance().getPhotoIdByVisitid(mPicSum.getPicType(), mPicSum.getObjId(), mPicSum.getVisitId());
				if(isModify == 0) {
					PromotionOrderPhotoId.clear();
					PromotionOrderPhotoId.addAll(id);
					if(PromotionOrderPhotoId.size() > 0) {
						Bitmap bitmap = PhotoUtil.getInstance().getBitmap(PromotionOrderPhotoId.get(0));
						imgTakephoto.setImageBitmap(bitmap);
					}else {
						imgTakephoto.setImageResource(R.drawable.imageview_take_pic);
					}
				}else {
					if(id.size() > 0){
						PromotionOrderPhotoId.clear();
						PromotionOrderPhotoId.addAll(id);
						Bitmap bitmap = PhotoUtil.getInstance().getBitmap(PromotionOrderPhotoId.get(0));
						imgTakephoto.setImageBitmap(bitmap);
					}else {
						imgTakephoto.setImageResource(R.drawable.imageview_take_pic);
					}
				}
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the type-12 order rows when the screen closes, so the next opening starts
		// without them.
		clearBanquetPeomotionData();
	}
	
	/**
	 * 判断是否有未填数据
		 */
		private boolean fixIsNullData() {
			String tableNum = edtTableNum.getText().toString();
			String address = edtAddress.getText().toString();
			String responser = edtContacts.getText().toString();
			String tel = edtContactNumber.getText().toString();
			String gift = MarketingPromotionActivity.getEnterpriseOrderDetail(
					12,
					2);
			String remark = edtDescribe.getText().toString();
			String photoId = MarketingPromotionActivity.getPhotoStrByPhotoArr(PromotionOrderPhotoId);
			// True only when every field, the gift detail and the photo list are all empty, so one
			// filled field is enough to pass. The order detail is checked separately by the commit
			// listener.
			if (TextUtils.isEmpty(tableNum) && TextUtils.isEmpty(address)
					&& TextUtils.isEmpty(responser) && TextUtils.isEmpty(tel)
					&& TextUtils.isEmpty(gift) && TextUtils.isEmpty(remark)
					&& TextUtils.isEmpty(photoId)) {
				return true;
			} else {
				return false;
			}
		}
	}
