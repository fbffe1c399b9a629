/*
 * Runs a consumer-guide activity registration screen for one policy, passed in as the "PolicyId"
 * extra, and submits it to the server. On create it stamps a fresh register visit id in PrefsSys;
 * photo, signature and order lookups use it together with the fixed code 22 and feeType. Gift
 * orders are entered in CheckStoreGroupActivity and read back into mStockInfo on every onResume,
 * where StockCollectAdapter lists them. Submitting checks the form, sends it through
 * UpConsumerGuideAddProtocol, and on success hands the scene and signature photo ids to
 * UploadPhotoService. Leaving the screen deletes this screen's advice-order rows.
 */
package com.zenvotec.crm.activitiesregistration.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.activitiesregistration.protocol.UpConsumerGuideAddProtocol;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.displaymanager.db.DisplayPolicyDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity;
import com.zenvotec.crm.memomanage.DnAckErrMsg;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.CornerListView;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// 消费者指导登记
public class ConsumeGuideRegisterActivity extends UniversalUIActivity {
	
	/**
	 * Request code for MultiPhotoActivity; onActivityResult reloads the scene photos only for this
	 * code.
	 */
	private static final int TAKE_PHOTO = 110;
	
	private ImageView image_title;
	private LinearLayout layout_order,layout_title,layout_bottom;
	
	/**
	 * Read from the intent before any lookup; 0 when the extra is absent, and initData then finds
	 * no policy and closes the screen.
	 */
	private int policyId;// 活动流程ID
	/**
	 * Signature photo id found in onResume; empty or null hides the signature label and image.
	 */
	private String mSignatureId;
	private TextView mTextView;
	private Dialog mProgressDialog;
	/**
	 * Never read in this class.
	 */
	private int isModify;
	
	private ImageView mImageView;
    private StockCollectAdapter mAdapter;
    /**
     * Sub-type of the code 22 registration, fixed at 1. It is passed as the event flag, sub-type
     * and productcode in every order, photo and delete query, so all these must agree.
     */
    private int feeType = 1;
    private CornerListView mListView;
    private TextView text_deliverMode, text_deliverName;
	
	/* 控件 */
	private TextView tvCurLocation = null;// 当前位置
	private TextView tvReposition = null;// 重新定位
	private EditText edtPresentTime = null;// 本次访问时间
	private EditText edtTerminalName = null;// 终端名称
	private EditText edtPresentAddress = null;// 活动地址
	private EditText edtContactPhone = null;// 联系电话
	private ImageView imgScenePhoto =null;// 现场拍照

	/* 数据 */
	private int lat;// 纬度
	private int lon;// 经度
	private String curPosition;// 当前位置

	/**
	 * Ids of the scene photos saved for this visit, refilled from the database after each return
	 * from the photo screen; submit needs at least one.
	 */
	private ArrayList<String> scenePhotoIds = new ArrayList<String>();// 现场拍照
	/**
	 * Photos to upload after a successful submit: the scene photos plus the signature, if any,
	 * built in reportData.
	 */
	private ArrayList<String> uploadPhotoIds = new ArrayList<String>();
	
	/**
	 * Never changed here; passed to the photo and gift screens as their disabled flag.
	 */
	private boolean bDisable = false; // 是否可编辑照片
	/**
	 * Order rows for this screen, filled by AdviceOrderDB in onResume and read directly by the
	 * adapter.
	 */
	private List<ContentValues> mStockInfo = new ArrayList<ContentValues>();// 存储当前终端品牌活动的库存到列表中
	/**
	 * Whether layout_bottom is expanded; flipped by each tap on layout_title.
	 */
	private boolean isDisplay = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The visit id must be set before anything else, because getPicsum, the signature lookup
		// and the upload all key on it. A new screen therefore never sees photos from an earlier
		// visit.
		PrefsSys.setRegisterVisitId(GpsUtils.getDateTime());
		// Order matters: initParams supplies policyId, initView creates the widgets, initData
		// fills them, and initEvent attaches listeners to them.
		initParams();
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removes the type 22 / feeType advice-order rows, so unsubmitted gift orders do not
		// outlive the screen.
		clearBrandAcrivitiesData();
	}
	
	private void initEvent() {
		tvReposition.setOnClickListener(repositionListener);// 重新定位
		imgScenePhoto.setOnClickListener(scenePhotoListener);// 现场拍照
	}

	// 初始化数据
	private void initData() {
		// 查找当前终端各活动配置信息
		DisplayPolicyBean policy = DisplayPolicyDB.getInstance()
				.getSingleDisplayPolicy(policyId);
		// The policy is only used to check that it exists. Without it the screen shows a warning
		// and closes before location or time are filled.
		if (policy != null) {
			getCurPosition();// 得到当前定位位置
			edtPresentTime.setText(GpsUtils.getDateTime());// 得到当前时间
		} else {
			new WarningView().toast(ConsumeGuideRegisterActivity.this, "未找到相应的活动流程！");
			ConsumeGuideRegisterActivity.this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so gift orders added in CheckStoreGroupActivity appear when the
		// user comes back.
		AdviceOrderDB.getInstance().fillRegisterStoreData(mStockInfo, 22, feeType);
		
		if (mStockInfo.size() > 0){
			layout_order.setVisibility(View.VISIBLE);
			// The signature is found by the SIGN_REGISTER_JUDGE type, this visit id and feeType as
			// a string.
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_JUDGE.ordinal(), PrefsSys.getRegisterVisitId(), String.valueOf(feeType));
			if (TextUtils.isEmpty(mSignatureId)){
				mTextView.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
			}else {
				mTextView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				
				Bitmap mBitmap = PhotoUtil.getInstance().getBitmap(mSignatureId);
				mImageView.setImageBitmap(mBitmap);
			}
			mAdapter.notifyDataSetChanged();
			// Other-content key is "22" joined with feeType, giving "221" for feeType 1. The
			// stored value is a delivery-mode code, turned into a name through the "DeliverMode"
			// user codes.
			String value = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(22) + feeType, VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
			if (!TextUtils.isEmpty(value)){
				String name = UserCodeDB.getInstance().getUserCodeNameById("DeliverMode", GpsUtils.strToInt(value));
				text_deliverMode.setText(name);
			}

			// Same key, but this entry holds a franchiser id, shown as the franchiser's name.
			String fanValue = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(22) + feeType, VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), null);
			if (!TextUtils.isEmpty(fanValue)){
				String name = FranchiserDB.getInstance().getFranchiserName(GpsUtils.strToInt(fanValue));
				text_deliverName.setText(name);
			}
		}else {
			// With no orders, the whole order section, including signature and delivery fields,
			// stays hidden.
			layout_order.setVisibility(View.GONE);
		}
	}

	// 初始化控件
	private void initView() {
		initLayoutAndTitle(R.layout.activity_consume_guide, 
				getResources().getString(R.string.activity_register), "", leftListener, null);

		// 实例化控件
		tvCurLocation = (TextView) findViewById(R.id.tv_cur_location);
		tvReposition = (TextView) findViewById(R.id.tv_reposition);
		edtPresentTime = (EditText) findViewById(R.id.edt_present_time);
		edtTerminalName = (EditText) findViewById(R.id.edt_terminal_name);
		edtPresentAddress = (EditText) findViewById(R.id.edt_present_address);
		edtContactPhone = (EditText) findViewById(R.id.edt_contact_phone);
		imgScenePhoto = (ImageView) findViewById(R.id.img_scene_photo);
		mTextView = (TextView) findViewById(R.id.textview_signature);
		mImageView = (ImageView) findViewById(R.id.imageview_signature);
		mListView = (CornerListView) findViewById(R.id.listview);
		text_deliverMode = (TextView) findViewById(R.id.text_deliverMode);
		text_deliverName = (TextView) findViewById(R.id.text_deliverName);
		layout_order = (LinearLayout) findViewById(R.id.layout_order);
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		image_title = (ImageView) findViewById(R.id.image_title);
		// Toggles the order details under the title and swaps the expand or collapse icon to match
		// isDisplay.
		layout_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isDisplay){
					isDisplay = false;
					image_title.setImageResource(R.drawable.imageview_expandlist_collpase);
					layout_bottom.setVisibility(View.GONE);
				}else {
					isDisplay = true;
					image_title.setImageResource(R.drawable.imageview_expandlist_expand);
					layout_bottom.setVisibility(View.VISIBLE);
				}
			}
		});
		mAdapter = new StockCollectAdapter();
		mListView.setAdapter(mAdapter);

		// Only the gift-order and submit buttons are set; the other slots get 0 and null.
		initBottomButton(0,null,0,null,R.string.order_gift,giftRegisterListener,
				R.string.submit,submitListener,0,null);
	}

	// 初始化不伴随着组件，从上层传递过来的参数
	private void initParams() {
		policyId = getIntent().getIntExtra("PolicyId", 0);
	}

	// 得到当前位置
	private void getCurPosition() {
		// Reads the last position GpsBaidu holds. On an empty address only the label says unknown
		// and the activity-address field keeps what it had, so the user can type one.
		lon = GpsBaidu.getInstance().getBaiduLon();
		lat = GpsBaidu.getInstance().getBaiduLat();
		curPosition = GpsBaidu.getInstance().getPositionAddress();

		if (TextUtils.isEmpty(curPosition)) {
			tvCurLocation.setText("未知位置");
		} else {
			tvCurLocation.setText(curPosition);
			edtPresentAddress.setText(curPosition);// 默认将定位的位置显示在活动地址
		}
	}

	// 拍照界面
	protected void goToTakePhoto() {
		// MultiPhotoActivity gets the same PicSumInfo later used in onActivityResult, so the
		// photos it saves can be found again by type, object 22, feeType and visit id.
		PicSumInfo mPicSum = getPicsum();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("MinNum", 1);// 照片最小下限
		bundle.putInt("MaxNum", 10);// 照片最大上限
		// subType is set on the intent itself, the other keys go in through the bundle; putExtras
		// merges both into the same extras.
		intent.putExtra("subType", 2);
		bundle.putSerializable("PicSum", mPicSum);
		bundle.putBoolean("bDisabled", bDisable);
		intent.putExtras(bundle);
		intent.setClass(this, MultiPhotoActivity.class);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * Builds the key for this screen's scene photos; getPicsum is called in two places, so both
	 * use identical values.
	 */
	private PicSumInfo getPicsum() {
		PicSumInfo mPicSum = new PicSumInfo();
		mPicSum.setPicType(PhotoType.REGISTER_JUDGE.ordinal());
		mPicSum.setObjId(22);
		mPicSum.setEventFlag(feeType);
		mPicSum.setVisitId(PrefsSys.getRegisterVisitId());
		return mPicSum;
	}

	// 点击重新定位时监听
	private YXOnClickListener repositionListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			getCurPosition();// 重新获取位置
		}
	};
	
	private YXOnClickListener giftRegisterListener = new YXOnClickListener() {
		
		@Override
		public void onNewClick(View v) {
			// Opens the gift registration for code 22 and this feeType; its results return through
			// onResume.
			Intent intent = new Intent(ConsumeGuideRegisterActivity.this, CheckStoreGroupActivity.class);
			intent.putExtra("Type", 22);
			intent.putExtra("SubType", feeType);
			intent.putExtra("bDisable", bDisable);
			startActivity(intent);
		}
	};

	// 点击现场拍照时监听
	private YXOnClickListener scenePhotoListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			goToTakePhoto();
		}
	};

	private YXOnClickListener leftListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			onBackPressed();//返回键
		}
	};
	
	@Override
	public void onBackPressed() {
		// With an unsubmitted gift order for 22/feeType the user must confirm leaving; otherwise
		// the screen closes at once.
		if (ActivitiesRegisterActivity.isHasOrder(22, feeType)){
			openExitHintDialog();	
		}else {
				finish();
		}
	}
	
	private void openExitHintDialog() {

        new DialogView(this, new DialogView.ConfirmListener() {

        	@Override
            public void onClick() {
	        	ConsumeGuideRegisterActivity.this.finish();
            }
        }, "存在未提交订单，是否退出？").show();
	}
	
    
	private void clearBrandAcrivitiesData(){
		// productcode holds feeType for these rows, so only this screen's sub-type is deleted.
		DBUtils.getInstance().delete("table_work_adviceorder", "type = ? and productcode=?", new String[] { String.valueOf(22),String.valueOf(feeType)});
	}

	private YXOnClickListener  submitListener = new YXOnClickListener() {

		@Override
		public void onNewClick(View v) {
			// The confirm dialog opens only when every required field passes.
			if (fixIsFillData()) {
				openReportDialog();
			}
		}
	};
	
	/**
	 * Checks in a fixed order and shows only the first failure: activity address, contact phone,
	 * at least one gift order, at least one scene photo. The terminal name is not checked.
	 */
	private boolean fixIsFillData() {// 提交上传数据验证，验证通过返回true
		boolean bRet = false;

		String address = edtPresentAddress.getText().toString();
		if (TextUtils.isEmpty(address)) {
			new WarningView().toast(ConsumeGuideRegisterActivity.this, "请填写活动地址！");
		} else {
			String phoneNo = edtContactPhone.getText().toString();
			if (TextUtils.isEmpty(phoneNo)) {
				new WarningView().toast(ConsumeGuideRegisterActivity.this, "请填写联系电话！");
			} else {
				if (!ActivitiesRegisterActivity.isHasOrder(22, feeType)){
					new WarningView().toast(ConsumeGuideRegisterActivity.this, "请登记赠品！");
				} else if (scenePhotoIds.size() <= 0) {
					new WarningView().toast(ConsumeGuideRegisterActivity.this, "请执行现场拍照！");
				} else {
					bRet = true;
				}
			}
		}
		return bRet;
	}

	private void openReportDialog() {
		new DialogView(ConsumeGuideRegisterActivity.this,
				new DialogView.ConfirmListener() {
					@Override
					public void onClick() {
						// The progress dialog opens before the request starts, so the user can
						// cancel the report while it runs.
						showReportProgressDialog();
						reportData();
					}
		}, "是否提交数据?").show();
	}

	// 提交数据
	private void reportData() {
		String experienceTime = edtPresentTime.getText().toString();// 活动时间
		String customerName = edtTerminalName.getText().toString();// 终端名称
		String customerAddress = edtPresentAddress.getText().toString();
		String customerPhone = edtContactPhone.getText().toString();
		// The second argument picks the detail kind: 0 for the card part, 2 for the gift part of
		// the same 22/feeType order.
		String order2Card = ActivitiesRegisterActivity.getRegisterOrderDetail(22, 0, feeType);// order2Card
		String order2Gift = ActivitiesRegisterActivity.getRegisterOrderDetail(22, 2, feeType);// order2Gift
		int deliverMode = ActivitiesRegisterActivity.getRegisterDeliverMode(22, feeType);
		int deliverPerson = ActivitiesRegisterActivity.getRegisterDeliverId(22, feeType);
		String livePhotoId = MarketingPromotionActivity.getPhotoStrByPhotoArr(scenePhotoIds);// 现场拍照
		// Rebuilt on each submit, so a repeated attempt does not pile up ids.
		uploadPhotoIds.clear();
		uploadPhotoIds.addAll(scenePhotoIds);
		// Looked up again instead of using the field, so a signature added since the last onResume
		// is still sent. This local hides the field of the same name.
		String mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_JUDGE.ordinal(), PrefsSys.getRegisterVisitId(), String.valueOf(feeType));
		if (!TextUtils.isEmpty(mSignatureId)){
			uploadPhotoIds.add(mSignatureId);
		}
		
		// 当前位置
		String currentPos = TextUtils.isEmpty(curPosition) ? GpsBaidu
				.getInstance().getPositionAddress() : curPosition;
		
		UpConsumerGuideAddProtocol.getInstance().startReport(policyId, experienceTime, customerName, customerPhone, customerAddress, order2Card, order2Gift,deliverMode,deliverPerson,livePhotoId,mSignatureId, currentPos, lat,
				lon, new UpConsumeGuideAddInformer());
	}
	
	protected void showReportProgressDialog() {
		// Created only while no dialog exists, so a second call during a report does not stack a
		// second one.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(ConsumeGuideRegisterActivity.this,
					getResources().getString(R.string.please_wait), "提交中……");
			mProgressDialog.setCancelable(true);
			// A user cancel stops the running report. Dialog.cancel() also fires this listener, so
			// closing it from cancelReportProgressDialog calls stopReport too.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					UpConsumerGuideAddProtocol.getInstance().stopReport();
				}
			});
		}
	}

	private void cancelReportProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			// Cleared so the next submit creates a new dialog.
			mProgressDialog = null;
		}
	}

	private class UpConsumeGuideAddInformer implements Informer {// 提交数据回调函数
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelReportProgressDialog();
			if (ack == 1) {// 数据回调成功
				if (obj instanceof DnAckErrMsg) {
					DnAckErrMsg result = (DnAckErrMsg) obj;
					if (result != null) {
						if (result.getAck() == 1) {
							new WarningView().toast(ConsumeGuideRegisterActivity.this,
									R.string.success_upload_return);
							// Photo upload and closing the screen both depend on this list. Submit
							// requires a scene photo, so after a normal submit it holds at least
							// one id.
							if (uploadPhotoIds.size() > 0) {// 照片处理
								startSendPhoto();
								ConsumeGuideRegisterActivity.this.finish();
							}
						} else {
							new WarningView().toast(ConsumeGuideRegisterActivity.this,
									result.getErrMsg());
						}
					}
				}
			}
		}
	}
	
	
	private void startSendPhoto() {

		if (uploadPhotoIds.size() > 0) {
			// Sets the status of these photos to 1 and records how many will upload before the
			// service starts, which receives the ids as a string array.
			ActivitiesRegisterActivity.setPhotoStatus(uploadPhotoIds, 1);
			PrefsSys.setStorePhotoNum(uploadPhotoIds.size());
			Intent intent = new Intent();
			intent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(uploadPhotoIds));
			intent.setClass(ConsumeGuideRegisterActivity.this, UploadPhotoService.class);
			startService(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored: the photo list is always reloaded from the database, so photos
		// deleted in the photo screen also disappear here.
		switch (requestCode) {
			case TAKE_PHOTO :
				PicSumInfo  mPicSum = getPicsum();
				ArrayList<String> ids = PhotoMsgDB.getInstance().getPhotoIdByPicsum(mPicSum);
				scenePhotoIds.clear();
				scenePhotoIds.addAll(ids);
				if (scenePhotoIds.size() > 0) {
					// The first saved photo is the thumbnail; if its bitmap cannot be loaded the
					// placeholder comes back with a warning.
					Bitmap bitmap = PhotoUtil.getInstance().getBitmap(scenePhotoIds.get(0));
					if (bitmap != null) {
						imgScenePhoto.setImageBitmap(bitmap);
					} else {
						new WarningView().toast(ConsumeGuideRegisterActivity.this, "未找到图片！");
						imgScenePhoto.setImageResource(R.drawable.imageview_take_pic);
					}
				} else {
					imgScenePhoto.setImageResource(R.drawable.imageview_take_pic);
				}
				break;
		}
	}
	
	
	/**
	 * Shows each row of mStockInfo in a three-line item; ordinary rows show quantity, unit price
	 * and subtotal, gift rows a gift icon without prices.
	 */
	public class StockCollectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mStockInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mStockInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return HandlerOrderLayout(position, convertView);
		}

		/**
		 * Rows are recycled through a ViewHolder kept in the view tag. Each call first resets the
		 * visibility changed by gift rows, because a recycled view may come from a gift row.
		 */
		private View HandlerOrderLayout(int position, View convertView) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ConsumeGuideRegisterActivity.this).inflate(R.layout.common_3_line_round_listview_item, null);
				holder = new ViewHolder();
				holder.mTextView1 = (TextView) convertView.findViewById(R.id.text_three_line_item_1);
				holder.mTextView2 = (TextView) convertView.findViewById(R.id.text_three_line_item_2);
				holder.mTextView3 = (TextView) convertView.findViewById(R.id.text_three_line_item_3);
				
				holder.mTextView4 = (TextView) convertView.findViewById(R.id.text_three_line_item_4);//小计:
				holder.mTextView5 = (TextView) convertView.findViewById(R.id.text_three_line_item_5);//数值
				holder.mTextView6 = (TextView) convertView.findViewById(R.id.text_three_line_item_6);
				
				holder.mTextView7 = (TextView) convertView.findViewById(R.id.text_three_line_item_7);
				holder.mTextView8 = (TextView) convertView.findViewById(R.id.text_three_line_item_8);
				holder.mTextView9 = (TextView) convertView.findViewById(R.id.text_three_line_item_9);
				holder.mTextView10 = (TextView) convertView.findViewById(R.id.text_three_line_item_10);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.image_three_line_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mImageView.setVisibility(View.INVISIBLE);
			holder.mTextView4.setVisibility(View.VISIBLE);
			holder.mTextView5.setVisibility(View.VISIBLE);
			holder.mTextView9.setVisibility(View.VISIBLE);
			holder.mTextView10.setVisibility(View.VISIBLE);
			ContentValues cv = (ContentValues) getItem(position);
			// Every row must carry "commodityid", since the value is unboxed to int. Id 0 marks a
			// free-text row that only shows "commdityname" and "bignum".
			int commodityID = cv.getAsInteger("commodityid");
			String commodityNum, commodityName;
			String bigNum, smallNum, bigPrice, smallPrice;
			String result = "";
			String[] units;
			if(commodityID == 0) {
				commodityName = cv.getAsString("commdityname");
				commodityNum = cv.getAsString("bignum");
				holder.mTextView1.setText(commodityName);
				holder.mTextView2.setText(getResources().getString(R.string.number));
				holder.mTextView3.setText(commodityNum);
			} else {
				String[] str = CommodityDB.getInstance().getCommodityNameScale(commodityID);
				holder.mTextView1.setText(String.valueOf(str[0])+ str[1]);// 商品名字
				holder.mTextView2.setText(getResources().getString(R.string.number));
				units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
				
				bigNum = cv.getAsString("bignum");
				smallNum = cv.getAsString("smallnum");
				bigPrice = cv.getAsString("bigprice");
				smallPrice = cv.getAsString("smallprice");
				
				// Single unit: quantity and price show only when both bignum and bigprice are
				// present. With bignum "3", bigprice "5" and unit "box", quantity reads "3box" and
				// price reads "5", the visit_singleprice text, then "box".
				if (units.length == 1) {// 此商品仅有一个单位
					if (bigNum == null || bigNum.length() == 0
							|| bigPrice == null || bigPrice.length() == 0) {
						// 根本没意义
					} else {
						holder.mTextView3.setText(bigNum + units[0]);
						result += bigPrice;
						result += getResources().getString(R.string.visit_singleprice);
						result += units[0];
						holder.mTextView10.setText(result);
					}
				} else {// 扩展单位
					// 默认的单价
					String tempSmallPrice = String.valueOf(smallPrice) + getResources().getString(R.string.visit_singleprice) + units[1];
					String tempBigPrice = String.valueOf(bigPrice) + getResources().getString(R.string.visit_singleprice) + units[0];
					// Two units: units[0] is the big unit, units[1] the small one. Big "2 box at
					// 10" plus small "3 bottle at 1" shows "2box3bottle" with both prices
					// separated by two spaces. Missing big data falls to the small-only branch.
					if (bigNum != null && bigNum.length() != 0
							&& bigPrice != null && bigPrice.length() != 0) {
						if (smallNum != null && smallNum.length() != 0
								&& smallPrice != null && smallPrice.length() != 0) {// 大单位以及小单位都有数据
							result = tempBigPrice + "  " + tempSmallPrice;
							holder.mTextView3.setText(bigNum + units[0] + smallNum
									+ units[1]);
						} else {// 只有大单位有数据
							result = tempBigPrice;
							holder.mTextView3.setText(bigNum + units[0]);
						}
					} else {// 只有小单位有数据
						result = tempSmallPrice;
						holder.mTextView3.setText(smallNum + units[1]);
					}
					holder.mTextView10.setText(result);
					holder.mTextView4.setText(getResources().getString(R.string.visit_small_sum));
					// Only two-unit rows get the subtotal from AdviceOrderDB.getTotalPrice and the
					// unit-price hint.
					holder.mTextView5.setText(AdviceOrderDB.getInstance().getTotalPrice(bigNum, smallNum, bigPrice, smallPrice) + getResources().getString(R.string.visit_priceunit));
					holder.mTextView9.setText(R.string.visit_singleprice_hint);
				}
			}
			
			
			String qty_gook_type = cv.getAsString("commoditytype");
			if (qty_gook_type != null && (qty_gook_type.equals("1") || qty_gook_type.equals("2"))) {//赠品统一显示样式
				if(commodityID == 0) {
				} else {
					bigNum = cv.getAsString("bignum");
					smallNum = cv.getAsString("smallnum");
					bigPrice = cv.getAsString("bigprice");
					smallPrice = cv.getAsString("smallprice");
					units = CommodityDB.getInstance()
							.getUnitsByCommodityID(commodityID);
					if (units.length == 1) {
						// 此商品仅有一个单位
						if (bigNum == null || bigNum.length() == 0 || bigNum.equals("0")) {
							// 根本没意义
						} else {
							holder.mTextView3.setText(bigNum+ units[0]);
						}
					} else {// 扩展单位
						// Unlike the ordinary path, "0" counts as no data here. With bignum "0"
						// and smallnum "5" only "5" plus units[1] shows; a gift with a single unit
						// and bignum "0" keeps the text from above.
						if (bigNum != null && bigNum.length() != 0 && !bigNum.equals("0")) {
							if (smallNum != null && smallNum.length() != 0 && !smallNum.equals("0")) {// 大单位以及小单位都有数据
								holder.mTextView3.setText(bigNum + units[0]+ smallNum + units[1]);
							} else {// 只有大单位有数据
								holder.mTextView3.setText(bigNum + units[0]);
							}
						} else {// 只有小单位有数据
							holder.mTextView3.setText(smallNum + units[1]);
						}	
					}
				}
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_gift_order));
				//和正常订单行显示不同
				holder.mTextView4.setVisibility(View.GONE);
				holder.mTextView5.setVisibility(View.GONE);
				holder.mTextView9.setVisibility(View.INVISIBLE);
				holder.mTextView10.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		/**
		 * Caches the child views looked up once for each inflated row; only mTextView1 to 10 and
		 * mImageView are assigned.
		 */
		class ViewHolder {
			View mLayoutFourLine, mLayoutThirdLine;
			TextView mTextView1, mTextView2, mTextView3, mTextView4, mTextView5,
					mTextView6, mTextView7, mTextView8, mTextView9, mTextView10,
					mTextView11, mTextView12, tv_display_title, tv_display_units, tv_display_conent;
			ImageView mImageView;
		}
	}
}
