/*
 * Runs the brand activity registration screen: it loads a display policy by the "PolicyId" extra,
 * turns it into a fee type, and lets that fee type decide which fields are shown and which are
 * required. onCreate stamps a fresh register visit id that later keys photo, signature and order
 * lookups, and onResume rebuilds the order list each time the screen comes back from the order or
 * photo screens. Photos come from MultiPhotoActivity and are re-read from PhotoMsgDB on return.
 * Submitting validates, asks for confirmation and reports through UpBrandRegisterAddProtocol,
 * whose informer starts UploadPhotoService on success; onDestroy deletes the type-21 order rows.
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

import com.zenvotec.crm.activitiesregistration.protocol.UpBrandRegisterAddProtocol;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.displaymanager.db.DisplayPolicyDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity;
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

public class BrandActivitiesActivity extends UniversalUIActivity {
	// ***************************视图id**********************//
	private static final int TAKE_PHOTO = 110;
	private TextView tvCurLocation = null;																			//当前位置
	private TextView tvReposition = null; 																			//重定位
	private EditText edtActivityTime = null;																		//活动时间
	private LinearLayout layoutTerminalName = null;
	private EditText edtTerminalName = null;																		//终端名称
	private LinearLayout layoutHoldUnit = null;																		//承办单位
	private EditText edtHoldUnit = null;
	private EditText edtActivityAddress = null;																		//活动地址
	private EditText edtContactPhone = null;																		//联系电话
	private ImageView imgScenePhoto = null;																			//现场拍照
	private LinearLayout LayoutTablePhoto = null;																	//签收表拍照父布局
	private ImageView imgTablePhoto = null;																			//签收表拍照
	private TextView lineTerminal = null;
	private TextView lineUnit = null;
	private TextView lineTable = null;
	private TextView mTextView, text_deliverMode, text_deliverName;
	private ImageView mImageView;
	private CornerListView mListView;
	private LinearLayout layout_order, layout_title,layout_bottom;
	private Dialog mProgressDialog;
	private DisplayPolicyBean policy;
	private ImageView image_title;
	/**
	 * curPosition caches the last GPS address; mSignatureId is refreshed on each onResume.
	 */
	private String curPosition, mSignatureId;
	/**
	 * lat and lon are the integer coordinates read from GpsBaidu. feeType comes from the policy
	 * and is expected to be 1 to 4, where 0 makes the screen finish.
	 */
	private int lat, lon, policyId, isModify, feeType;
	/**
	 * Replaced in full each time the photo screen returns with photoType 1.
	 */
	private ArrayList<String> scenePhotoIds = new ArrayList<String>(); 												//现场相片ids
	private ArrayList<String> formPhotoIds = new ArrayList<String>(); 												//签收表格拍照相片ids
	/**
	 * Rebuilt from scratch on every reportData call, so repeated submits do not pile up duplicate
	 * ids.
	 */
	private ArrayList<String> uploadPhotoIds = new ArrayList<String>(); 											//临时保存所有要上传相片的id

	// ****************************成员变量*******************//

	private StockCollectAdapter mAdapter;
	/**
	 * Shared between the photo listeners and onActivityResult, so it must be set before the photo
	 * screen is launched.
	 */
	private int photoType = 1; 																						//从拍照界面来区分是现场拍照还是表格拍照。1表示现场拍照，2表示表格拍照
	/**
	 * Only ever holds false in this class; it is forwarded to the order and photo screens.
	 */
	private boolean bDisable = false;
	/**
	 * Backing list for StockCollectAdapter, filled in onResume.
	 */
	private List<ContentValues> mStockInfo = new ArrayList<ContentValues>();
	/**
	 * Tracks whether the bottom panel is expanded; the title click toggles it.
	 */
	private boolean isDisplay = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each opening of this screen gets a new visit id, so photos and signatures from an
		// earlier session are not picked up by getPicsum or the signature lookups.
		PrefsSys.setRegisterVisitId(GpsUtils.getDateTime());
		// Order matters: initParams supplies policyId for initData, and initView must run before
		// initData because setViewType and getCurPosition write into the views.
		initParams();
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the unsubmitted type-21 order rows so they do not reappear in the next session.
		clearBrandAcrivitiesData();
	}

	private void initEvent() {
		tvReposition.setOnClickListener(repositionListener);
		imgScenePhoto.setOnClickListener(scenePhotoListener);
		imgTablePhoto.setOnClickListener(tablePhotoListener);
	}

	private void initData() {
		// A missing policy ends the screen before any fee-type handling.
		policy = DisplayPolicyDB.getInstance().getSingleDisplayPolicy(policyId);
		if (policy == null) {
			new WarningView().toast(this, "未找到相应的活动流程！");
			finish();
		} else {
			// Maps the policy's flow type and fee-type id to 1 to 4; 0 means no mapping exists.
			feeType = ActivitiesRegisterActivity.brandFeeTypeChange(policy.getFlowType(), policy.getFeeTypeId());
			if(feeType == 0){
				new WarningView().toast(this, "活动流程费用类型异常！");
				finish();
			} else {
				setViewType();
				getCurPosition();
				edtActivityTime.setText(GpsUtils.getDateTime());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return, for example from CheckStoreGroupActivity, so the list reflects the
		// rows that screen stored under type 21 and this fee type.
		AdviceOrderDB.getInstance().fillRegisterStoreData(mStockInfo, 21, feeType);
		if (mStockInfo.size() > 0) {
			layout_order.setVisibility(View.VISIBLE);

			// The signature is keyed by sign type, the current register visit id and the fee type;
			// if none is found, the signature label and image are hidden.
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_BRAND.ordinal(), PrefsSys.getRegisterVisitId(), String.valueOf(feeType));
			if (TextUtils.isEmpty(mSignatureId)) {
				mTextView.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
			} else {
				mTextView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);

				Bitmap mBitmap = PhotoUtil.getInstance().getBitmap(mSignatureId);
				mImageView.setImageBitmap(mBitmap);
			}

			mAdapter.notifyDataSetChanged();

			// The key is "21" joined with the fee type, for example feeType 3 gives "213"; the
			// stored value is an id string.
			String value = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(String.valueOf(21)) + feeType, VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(),
					null);
			if (!TextUtils.isEmpty(value)) {

				// The delivery mode id is parsed to int and resolved to a display name through the
				// "DeliverMode" user-code list.
				String name = UserCodeDB.getInstance().getUserCodeNameById("DeliverMode", GpsUtils.strToInt(value));
				text_deliverMode.setText(name);
			}
			String fanValue = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(String.valueOf(21)) + feeType, VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), null);
			if (!TextUtils.isEmpty(fanValue)) {
				// The stored deliverer id is resolved to a franchiser name.
				String name = FranchiserDB.getInstance().getFranchiserName(GpsUtils.strToInt(fanValue));
				text_deliverName.setText(name);
			}
		} else {
			layout_order.setVisibility(View.GONE);
		}

	}

	/**
	 * Reads the cached coordinates and address from GpsBaidu. When an address exists it also
	 * overwrites the activity address field, so repositioning replaces whatever was typed there.
	 */
	private void getCurPosition() {
		lon = GpsBaidu.getInstance().getBaiduLon();
		lat = GpsBaidu.getInstance().getBaiduLat();
		curPosition = GpsBaidu.getInstance().getPositionAddress();
		if (TextUtils.isEmpty(curPosition)) {
			tvCurLocation.setText("未知位置");
		} else {
			tvCurLocation.setText(curPosition);
			edtActivityAddress.setText(curPosition);
		}
	}

	/**
	 * feeType 1 or 2 shows the host unit and hides the terminal and receipt-table photo; 3 shows
	 * the terminal and table photo; 4 shows the terminal only. Any other value leaves the inflated
	 * layout unchanged. These choices match the checks in fixIsFillData.
	 */
	private void setViewType() {
		if (feeType == 1 || feeType == 2) {
			layoutTerminalName.setVisibility(View.GONE);
			lineTerminal.setVisibility(View.GONE);
			layoutHoldUnit.setVisibility(View.VISIBLE);
			lineUnit.setVisibility(View.VISIBLE);
			LayoutTablePhoto.setVisibility(View.GONE);
			lineTable.setBackgroundColor(getResources().getColor(R.color.transparent));
		} else if (feeType == 3) {
			layoutTerminalName.setVisibility(View.VISIBLE);
			lineTerminal.setVisibility(View.VISIBLE);
			layoutHoldUnit.setVisibility(View.GONE);
			lineUnit.setVisibility(View.GONE);
			LayoutTablePhoto.setVisibility(View.VISIBLE);
			lineTable.setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_line));
		} else if (feeType == 4) {
			layoutTerminalName.setVisibility(View.VISIBLE);
			lineTerminal.setVisibility(View.VISIBLE);
			layoutHoldUnit.setVisibility(View.GONE);
			lineUnit.setVisibility(View.GONE);
			LayoutTablePhoto.setVisibility(View.GONE);
			lineTable.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

	private void initView() {
		initLayoutAndTitle(R.layout.activity_brand_activities, getResources().getString(R.string.activity_register), "", leftListener, null);
		tvCurLocation = (TextView) findViewById(R.id.tv_cur_location);
		tvReposition = (TextView) findViewById(R.id.tv_reposition);
		edtActivityTime = (EditText) findViewById(R.id.edt_activity_time);
		layoutTerminalName = (LinearLayout) findViewById(R.id.layout_terminal_name);
		edtTerminalName = (EditText) findViewById(R.id.edt_terminal_name);
		layoutHoldUnit = (LinearLayout) findViewById(R.id.layout_hold_unit);
		edtHoldUnit = (EditText) findViewById(R.id.edt_hold_unit);
		edtActivityAddress = (EditText) findViewById(R.id.edt_activity_address);
		edtContactPhone = (EditText) findViewById(R.id.edt_contact_phone);
		imgScenePhoto = (ImageView) findViewById(R.id.img_scene_photo);
		LayoutTablePhoto = (LinearLayout) findViewById(R.id.Layout_receipt_table_photo);
		imgTablePhoto = (ImageView) findViewById(R.id.img_receipt_table_photo);
		lineTerminal = (TextView) findViewById(R.id.tv_line_terminal);
		lineUnit = (TextView) findViewById(R.id.tv_line_unit);
		lineTable = (TextView) findViewById(R.id.tv_line_table);
		mTextView = (TextView) findViewById(R.id.textview_signature);
		mImageView = (ImageView) findViewById(R.id.imageview_signature);
		mListView = (CornerListView) findViewById(R.id.listview);
		text_deliverMode = (TextView) findViewById(R.id.text_deliverMode);
		text_deliverName = (TextView) findViewById(R.id.text_deliverName);
		layout_order = (LinearLayout) findViewById(R.id.layout_order);
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		image_title = (ImageView) findViewById(R.id.image_title);

		// Tapping the title collapses or expands the bottom section and swaps the arrow image to
		// match.
		layout_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isDisplay) {
					isDisplay = false;
					image_title.setImageResource(R.drawable.imageview_expandlist_collpase);
					layout_bottom.setVisibility(View.GONE);
				} else {
					isDisplay = true;
					image_title.setImageResource(R.drawable.imageview_expandlist_expand);
					layout_bottom.setVisibility(View.VISIBLE);
				}

			}
		});
		mAdapter = new StockCollectAdapter();
		mListView.setAdapter(mAdapter);
		// Only two bottom buttons are set up: gift ordering and submit.
		initBottomButton(0, null, 0, null, R.string.order_gift, giftRegisterListener, R.string.submit, submitListener, 0, null);

	}

	private void initParams() {
		// Defaults to 0 when the extra is absent.
		policyId = getIntent().getIntExtra("PolicyId", 0);
	}

	/** 返回 */
	private YXOnClickListener leftListener = new YXOnClickListener() {
		public void onNewClick(View v) {
			onBackPressed();
		}
	};

	@Override
	public void onBackPressed() {
		// If registered order rows exist for this fee type, the user must confirm before leaving,
		// because onDestroy deletes those rows.
		if (ActivitiesRegisterActivity.isHasOrder(21, feeType)) {
			openExitHintDialog();
		} else
			finish();
	}

	private void openExitHintDialog() {
		new DialogView(this, new DialogView.ConfirmListener() {

			@Override
			public void onClick() {
				BrandActivitiesActivity.this.finish();
			}
		}, "存在未提交订单，是否退出？").show();

	}

	private void clearBrandAcrivitiesData() {
		// Deletes every type-21 row, whatever its fee type.
		DBUtils.getInstance().delete("table_work_adviceorder", "type = ?", new String[] { String.valueOf(21) });

	}

	/**
	 * 重定位
	 */
	private YXOnClickListener repositionListener = new YXOnClickListener() {
		public void onNewClick(View v) {
			getCurPosition();
		}
	};

	/**
	 * 订单登记
	 */
	private YXOnClickListener giftRegisterListener = new YXOnClickListener() {
		public void onNewClick(View v) {
			// Type 21 and the fee type tell the order screen where to store rows, and onResume and
			// isHasOrder read them back from there.
			Intent intent = new Intent(BrandActivitiesActivity.this, CheckStoreGroupActivity.class);
			intent.putExtra("Type", 21);
			intent.putExtra("SubType", feeType);
			intent.putExtra("bDisable", bDisable);
			startActivity(intent);
		}
	};

	/**
	 * 提交
	 */
	private YXOnClickListener submitListener = new YXOnClickListener() {
		public void onNewClick(View v) {
			if (fixIsFillData()) {
				openReportDialog();
			}
		}
	};

	/**
	 * Checks run in a fixed order and show a toast for the first failure only; the method returns
	 * true only when every check passes. The host unit is required only for fee types 1 and 2, and
	 * the table photo only for 3; the terminal name is not checked.
	 */
	protected boolean fixIsFillData() {
		String hostUnit = edtHoldUnit.getText().toString();
		if (TextUtils.isEmpty(hostUnit) && (feeType == 1 || feeType == 2)) {
			new WarningView().toast(this, "请填写举办单位！");
		} else {
			String address = edtActivityAddress.getText().toString();
			if (TextUtils.isEmpty(address)) {
				new WarningView().toast(this, "请填写活动地址！");
			} else {
				String phoneNo = edtContactPhone.getText().toString();
				if (TextUtils.isEmpty(phoneNo)) {
					new WarningView().toast(this, "请填写联系电话！");
				} else if (!ActivitiesRegisterActivity.isHasOrder(21, feeType)) {
					new WarningView().toast(this, "请登记赠品！");
				} else if (scenePhotoIds.size() <= 0) {
					new WarningView().toast(this, "请执行现场拍照！");
				} else if ((formPhotoIds.size() <= 0) && feeType == 3) {
					new WarningView().toast(this, "请执行签收表拍照！");
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 切换到现场拍照
	 */
	private YXOnClickListener scenePhotoListener = new YXOnClickListener() {

		@Override
		public void onNewClick(View v) {
			// Set before launching so onActivityResult stores the returned ids in the scene list.
			photoType = 1;
			goToTakePhoto();
		}
	};
	/**
	 * 切换到签收表格拍照
	 */
	private YXOnClickListener tablePhotoListener = new YXOnClickListener() {

		@Override
		public void onNewClick(View v) {
			// Selects the receipt-table list for the ids read back in onActivityResult.
			photoType = 2;
			goToTakePhoto();
		}
	};

	/*
	 * 去到拍照界面
	 */
	private void goToTakePhoto() {

		// The photo screen allows 1 to 10 photos tagged by this PicSum; onActivityResult rebuilds
		// the same PicSum to query the saved ids.
		PicSumInfo mPicSum = getPicsum();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putInt("MinNum", 1);
		bundle.putInt("MaxNum", 10);
		// subType goes on the intent itself, while the other parameters travel in the bundle.
		intent.putExtra("subType", 2);

		bundle.putSerializable("PicSum", mPicSum);
		bundle.putBoolean("bDisabled", bDisable);
		intent.putExtras(bundle);
		intent.setClass(this, MultiPhotoActivity.class);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * The key combines the brand-register photo type, object 21, the fee type as event flag,
	 * photoType as other item, and the visit id. Scene and table photos differ only in the other
	 * item ("1" or "2").
	 */
	private PicSumInfo getPicsum() {
		PicSumInfo mPicSum = new PicSumInfo();
		mPicSum.setPicType(PhotoType.REGISTER_BRAND.ordinal());
		mPicSum.setObjId(21);
		mPicSum.setEventFlag(feeType);
		mPicSum.setOtherItem(String.valueOf(photoType));
		mPicSum.setVisitId(PrefsSys.getRegisterVisitId());
		return mPicSum;
	}

	private void openReportDialog() {
		new DialogView(this, new DialogView.ConfirmListener() {

			@Override
			public void onClick() {
				// The progress dialog is shown before reporting; the informer dismisses it when
				// the response arrives.
				showReportProgressDialog();
				reportData();
			}
		}, "是否提交数据?").show();

	}

	/**
	 * 上报活动登记信息--------添加照片
	 */
	private void reportData() {
		// Initialised to the current date-time in initData but still editable.
		String time = edtActivityTime.getText().toString();
		String customerName;

		// The customer name comes from the host unit for fee types 1 and 2, and from the terminal
		// name otherwise.
		if (feeType == 1 || feeType == 2) {
			customerName = edtHoldUnit.getText().toString();
		} else {
			customerName = edtTerminalName.getText().toString();
		}

		String address = edtActivityAddress.getText().toString();
		String tel = edtContactPhone.getText().toString();

		// Order and gift details are both built from the same registered rows, using category
		// arguments 0 and 2.
		String order = ActivitiesRegisterActivity.getRegisterOrderDetail(21, 0, feeType);
		String gift = ActivitiesRegisterActivity.getRegisterOrderDetail(21, 2, feeType);
		int deliverMode = ActivitiesRegisterActivity.getRegisterDeliverMode(21, feeType);
		int deliverId = ActivitiesRegisterActivity.getRegisterDeliverId(21, feeType);

		// Scene ids are copied first, then form ids, then the signature id if present; together
		// they form the upload list used by startSendPhoto.
		String scenePhotoStr = MarketingPromotionActivity.getPhotoStrByPhotoArr(scenePhotoIds);
		this.uploadPhotoIds.clear();
		this.uploadPhotoIds.addAll(scenePhotoIds);
		String formPhotoStr = MarketingPromotionActivity.getPhotoStrByPhotoArr(formPhotoIds);
		this.uploadPhotoIds.addAll(formPhotoIds);

		// The signature is queried again at submit time rather than reusing the field from
		// onResume; this local shadows that field.
		String mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId1(PhotoType.SIGN_REGISTER_BRAND.ordinal(), PrefsSys.getRegisterVisitId(), String.valueOf(feeType));
		if (!TextUtils.isEmpty(mSignatureId)) {
			uploadPhotoIds.add(mSignatureId);
		}

		String position;
		// Falls back to the latest GPS address when no position was cached.
		if (TextUtils.isEmpty(curPosition)) {
			position = GpsBaidu.getInstance().getPositionAddress();
		} else {
			position = curPosition;
		}

		UpBrandRegisterAddProtocol.getInstance().startReport(policyId, time, customerName, tel, address, order, gift, deliverMode, deliverId, scenePhotoStr, formPhotoStr, mSignatureId,
				position, lat, lon, new UpBrandRegisterAddInformer());
	}

	/**
	 * 信息提交后返回的informer--------添加照片处理过程
	 * 
	 */
	private class UpBrandRegisterAddInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The dialog is closed before the result is examined, whatever the outcome.
			cancelReportProgressDialog();
			// Only ack 1 with a DnAckWithId payload is handled; the server's own ack inside it
			// decides between the success toast and showing its message.
			if (ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId) obj;
				if (result != null) {
					if (result.getAck() == 1) {
						new WarningView().toast(BrandActivitiesActivity.this, R.string.success_upload_return);
						// The photo upload starts and the screen closes only when there are ids to
						// upload; validation already requires at least one scene photo before
						// submit is offered.
						if (uploadPhotoIds.size() > 0) {
							startSendPhoto();
							BrandActivitiesActivity.this.finish();
						}
					} else {
						new WarningView().toast(BrandActivitiesActivity.this, result.getMsg());
					}
				}
			}
		}
	}

	/**
	 * Creates the dialog only if none exists. Because Dialog.cancel triggers the cancel listener,
	 * stopReport also runs when cancelReportProgressDialog closes the dialog after a response.
	 */
	private void showReportProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), "提交中……");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// 用户取消时停止上报
					UpBrandRegisterAddProtocol.getInstance().stopReport();
				}
			});
		}
	}

	/**
	 * Clearing the field lets the next submit create a new dialog.
	 */
	public void cancelReportProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * Binds mStockInfo rows to a shared three-line item layout. Each row is either a free-form row
	 * (commodity id 0) or a catalogue commodity, and gift-type rows are restyled afterwards.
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

		private View HandlerOrderLayout(int position, View convertView) {
			ViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(BrandActivitiesActivity.this).inflate(R.layout.common_3_line_round_listview_item, null);
				holder = new ViewHolder();
				holder.mTextView1 = (TextView) convertView.findViewById(R.id.text_three_line_item_1);
				holder.mTextView2 = (TextView) convertView.findViewById(R.id.text_three_line_item_2);
				holder.mTextView3 = (TextView) convertView.findViewById(R.id.text_three_line_item_3);
				holder.mTextView4 = (TextView) convertView.findViewById(R.id.text_three_line_item_4);
				holder.mTextView5 = (TextView) convertView.findViewById(R.id.text_three_line_item_5);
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

			// Recycled rows keep their old state, so visibility and texts are reset before every
			// bind.
			holder.mImageView.setVisibility(View.INVISIBLE);
			holder.mTextView4.setVisibility(View.VISIBLE);
			holder.mTextView5.setVisibility(View.VISIBLE);
			holder.mTextView9.setVisibility(View.VISIBLE);
			holder.mTextView10.setVisibility(View.VISIBLE);
			holder.mTextView3.setText("");
			holder.mTextView4.setText("");
			holder.mTextView5.setText("");
			holder.mTextView10.setText("");

			ContentValues cv = (ContentValues) getItem(position);
			// Commodity id 0 marks a free-form row: the name comes from the "commdityname" key and
			// the count from "bignum".
			int commodityID = cv.getAsInteger("commodityid");
			String bigNum;
			String smallNum;
			String bigPrice;
			String smallPrice;
			if (commodityID == 0) {
				String commodityName = cv.getAsString("commdityname");
				String commodityNum = cv.getAsString("bignum");
				holder.mTextView1.setText(commodityName);
				holder.mTextView2.setText(getResources().getString(R.string.number));
				holder.mTextView3.setText(commodityNum);
			} else {
				// The display name is the commodity name followed by its scale.
				String[] str = CommodityDB.getInstance().getCommodityNameScale(commodityID);
				holder.mTextView1.setText(new StringBuilder(String.valueOf(str[0])).append(str[1]).toString());
				holder.mTextView2.setText(getResources().getString(R.string.number));
				String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
				bigNum = cv.getAsString("bignum");
				smallNum = cv.getAsString("smallnum");
				bigPrice = cv.getAsString("bigprice");
				smallPrice = cv.getAsString("smallprice");
				// With one unit, the quantity and unit price are shown only when both the big
				// number and the big price are present.
				if (units.length == 1) {
					if (bigNum != null && bigNum.length() != 0) {
						if (bigPrice != null && bigPrice.length() != 0) {
							holder.mTextView3.setText(new StringBuilder(bigNum).append(units[0]).toString());
							holder.mTextView10.setText(new StringBuilder(bigPrice).append(getResources().getString(R.string.visit_singleprice)).append(units[0]).toString());
						}
					}
				} else {
					// With two units, big and small parts are combined. For example, bignum "2",
					// smallnum "3" with units box and bottle gives "2box3bottle", and both unit
					// prices appear in the price line. The subtotal comes from
					// AdviceOrderDB.getTotalPrice.
					String result = "";
					String yuan0 = getResources().getString(R.string.visit_singleprice);
					String big = new StringBuilder(String.valueOf(bigPrice)).append(yuan0).append(units[0]).toString();
					String small = new StringBuilder(String.valueOf(smallPrice)).append(yuan0).append(units[1]).toString();

					if (bigNum != null && bigNum.length() != 0 && bigPrice != null && bigPrice.length() != 0) {
						if (smallNum != null && smallNum.length() != 0 && smallPrice != null && smallPrice.length() != 0) {
							result = new StringBuilder(big).append("  ").append(small).toString();
							holder.mTextView3.setText(new StringBuilder(bigNum).append(units[0]).append(smallNum).append(units[1]).toString());
						} else {
							result = big;
							holder.mTextView3.setText(new StringBuilder(bigNum).append(units[0]).toString());
						}
					} else {
						// Used when the big quantity or the big price is missing.
						result = small;
						holder.mTextView3.setText(new StringBuilder(String.valueOf(smallNum)).append(units[1]).toString());

					}
					holder.mTextView10.setText(result);
					holder.mTextView4.setText(getResources().getString(R.string.visit_small_sum));
					holder.mTextView5.setText(new StringBuilder(String.valueOf(AdviceOrderDB.getInstance().getTotalPrice(bigNum, smallNum, bigPrice, smallPrice))).append(
							getResources().getString(R.string.visit_priceunit)).toString());

					holder.mTextView9.setText(R.string.visit_singleprice_hint);
				}
			}
			// Commodity type "1" or "2" marks a gift row: the quantity text is rebuilt, prices and
			// the subtotal are hidden, and the gift icon is shown.
			String commodityType = cv.getAsString("commoditytype");

			if (commodityType != null)
				if (commodityType.equals("1") || commodityType.equals("2")) {

					if (commodityID != 0) {
						bigNum = cv.getAsString("bignum");
						smallNum = cv.getAsString("smallnum");
						bigPrice = cv.getAsString("bigprice");
						smallPrice = cv.getAsString("smallprice");

						String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
						if (units.length == 1) {
							// Unlike the branch above, "0" quantities are skipped here, so bignum
							// "0" with smallnum "5" shows "5" and the small unit.
							if (bigNum != null && bigNum.length() != 0 && !bigNum.equals("0")) {
								holder.mTextView3.setText(new StringBuilder(bigNum).append(units[0]).toString());
							}
						} else {
							if (bigNum != null && bigNum.length() != 0 && !bigNum.equals("0")) {
								if (smallNum != null && smallNum.length() != 0 && !smallNum.equals("0")) {
									holder.mTextView3.setText(new StringBuilder(bigNum).append(units[0]).append(smallNum).append(units[1]).toString());
								} else {
									holder.mTextView3.setText(new StringBuilder(bigNum).append(units[0]).toString());
								}

							} else {
								holder.mTextView3.setText(new StringBuilder(String.valueOf(smallNum)).append(units[1]).toString());
							}
						}
					}

					holder.mImageView.setVisibility(View.VISIBLE);
					holder.mImageView.setBackgroundDrawable(BrandActivitiesActivity.this.getResources().getDrawable(R.drawable.imageview_gift_order));
					holder.mTextView4.setVisibility(View.GONE);
					holder.mTextView5.setVisibility(View.GONE);
					holder.mTextView9.setVisibility(View.INVISIBLE);
					holder.mTextView10.setVisibility(View.INVISIBLE);

				}

			return convertView;
		}

		/**
		 * Caches the item views so they are looked up once per recycled row; only the fields
		 * assigned in HandlerOrderLayout are used.
		 */
		class ViewHolder {
			TextView mTextView1;
			TextView mTextView2;
			TextView mTextView3;
			TextView mTextView4;
			TextView mTextView5;
			TextView mTextView6;
			TextView mTextView7;
			TextView mTextView8;
			TextView mTextView9;
			TextView mTextView10;
			TextView mTextView11;
			TextView mTextView12;
			TextView tv_display_title;
			TextView tv_display_conent;
			TextView tv_display_units;
			ImageView mImageView;
			View mLayoutThirdLine;
			View mLayoutFourLine;
		}

	}

	/**
	 * Marks the ids with photo status 1, stores the count in preferences, and passes the ids to
	 * UploadPhotoService as a string array.
	 */
	public void startSendPhoto() {
		if (this.uploadPhotoIds.size() > 0) {
			ActivitiesRegisterActivity.setPhotoStatus(this.uploadPhotoIds, 1);
			PrefsSys.setStorePhotoNum(this.uploadPhotoIds.size());
			Intent serviceIntent = new Intent();
			serviceIntent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(this.uploadPhotoIds));
			serviceIntent.setClass(this, UploadPhotoService.class);
			this.startService(serviceIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked; the ids are always re-read from PhotoMsgDB, so whatever the
		// photo screen saved, including deletions, becomes the new list.
		switch (requestCode) {
		case TAKE_PHOTO:
			PicSumInfo mPicSum = getPicsum();
			ArrayList<String> ids = PhotoMsgDB.getInstance().getPhotoIdByPicsum(mPicSum);
			// photoType picks which list is replaced. The first photo becomes the thumbnail; if
			// the bitmap cannot be loaded, a toast appears and the camera placeholder is restored.
			if (photoType == 1) {
				this.scenePhotoIds.clear();
				scenePhotoIds.addAll(ids);
				if (scenePhotoIds.size() > 0) {

					Bitmap sceneBitmap = PhotoUtil.getInstance().getBitmap(scenePhotoIds.get(0));
					if (sceneBitmap != null) {
						imgScenePhoto.setImageBitmap(sceneBitmap);
					} else {
						new WarningView().toast(this, "未找到图片！");
						imgScenePhoto.setImageResource(R.drawable.imageview_take_pic);
					}
				} else
					imgScenePhoto.setImageResource(R.drawable.imageview_take_pic);

			} else if (photoType == 2) {
				this.formPhotoIds.clear();
				formPhotoIds.addAll(ids);
				if (this.formPhotoIds.size() > 0) {

					Bitmap formBitmap = PhotoUtil.getInstance().getBitmap(formPhotoIds.get(0));
					if (formBitmap != null) {

						imgTablePhoto.setImageBitmap(formBitmap);

					} else {
						new WarningView().toast(this, "未找到图片！");
						imgTablePhoto.setImageResource(R.drawable.imageview_take_pic);
					}
				} else {
					imgTablePhoto.setImageResource(R.drawable.imageview_take_pic);
				}
			}
			break;
		}

	}
}
