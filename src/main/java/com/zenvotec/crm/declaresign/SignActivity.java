/*
 * Runs the attendance sign-in and sign-out screen for today's date. The configured type codes come
 * from a comma list in PrefsSys, and codes 1 to 6 map in order to morning, afternoon and evening
 * sign-in and sign-out. Each code becomes one row in section 0. Tapping a row checks that the type
 * is not yet signed and that every lower configured code is signed, then asks for confirmation. On
 * confirm, the sign is saved straight away when no photo is required. When a photo is required,
 * the photo screen opens and the sign is saved in onActivityResult. Each save refreshes the row,
 * stores an upload record and starts SignService.
 */
package com.zenvotec.crm.declaresign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.common.Position;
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
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/** 签到/签退Activity */
public class SignActivity extends BaseActivity {
	/**
	 * Request code for the photo screen, matched again in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 0;

	/**
	 * Value 1 sends signing through the photo screen. Value 0 saves directly. It also picks the
	 * row layout in loadData and refresh.
	 */
	private int mIsSignPhoto = 0; // 是否拍照 从PrefSys得到;
	private String mDate = ""; // 日期
	private String mUpLoadPhotoid = ""; // 上传的照片ID
	private String[] mTimeType; // 签到、签退的类型
	/**
	 * Holds the type being signed across the confirm dialog, the photo screen and startUploadData,
	 * because those steps finish in callbacks. It is also kept in the saved instance state.
	 */
	private int mType; // 类型
	private int mIsOut = 0; // 是否外出 默认0为不外出,1为外出
	private String mRemark;
	private PicSumInfo mPicSum = new PicSumInfo();
	/**
	 * Collects the photo ids of signed rows during loadData and refresh. onDestroy removes these
	 * ids from the PhotoUtil lock list.
	 */
	private ArrayList<String> mPhotoIdList = new ArrayList<String>();
	/**
	 * Filled from the photo screen's result. It is sent unchanged to saveSignInfo and in the
	 * upload JSON.
	 */
	private int mAttentMorningMeeting = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsSignPhoto = PrefsSys.getSignPhoto();
		mDate = GpsUtils.getDate();
		mTimeType = GpsUtils.yxStringSplit(PrefsSys.getTimecard(), ',');
		// With no configured types there is nothing to show, so the activity finishes before any
		// layout or data is set up.
		if (mTimeType == null || mTimeType.length == 0) {
			Toast.makeText(this, "考勤设置为空!", Toast.LENGTH_SHORT).show();
			finish();
		} else {			
			initLayoutAndTitle(
					R.string.declaresign_signactivity, 0,
					new YXOnClickListener() {
						@Override
						public void onNewClick(View v) {
							finish();
						}
					}, null);
			loadData(); // 加载数据
			// This activity supplies the rows from mDatas and receives taps through
			// didSelectRowAtIndexPath.
			mScrollView.setDataSource(this);
			mScrollView.setDelegate(this);
		}
	}

	/** 加载 签到/签退数据 */
	private void loadData() {
		BaseData data;
		LinkedList<BaseData> mdataList = new LinkedList<BaseData>();
		// Indexed by type - 1. For example, code 3 picks the afternoon sign-in label.
		int[] textAry = {R.string.declaresign_signactivity_morning_signin,
				R.string.declaresign_signactivity_morning_signout,
				R.string.declaresign_signactivity_afternoon_signin,
				R.string.declaresign_signactivity_afternoon_signout,
				R.string.declaresign_signactivity_evening_signin,
				R.string.declaresign_signactivity_evening_signout };
		int layoutID;
		if (mIsSignPhoto == 1) {
			layoutID = R.layout.base_self_photo_item_2;
		} else {
			layoutID = R.layout.base_text_item;
		}
		mPhotoIdList.clear();
		for (int i = 0; i < mTimeType.length; i++) {
			// Codes outside 1 to 6 are skipped and get no row. This is why refresh and
			// didSelectRowAtIndexPath count only valid codes when they map rows.
			int type = GpsUtils.strToInt(mTimeType[i]);
			if (type <= 6 && type >= 1) {// 类型正确
				String signtime = SignDB.getInstance().getSignTimebyType(mDate, type);// 时间正确
				// A stored time of exactly eight characters counts as signed. Anything else,
				// including null, gives the unsigned row with the icon layout.
				if (signtime != null && signtime.length() == 8) {
					String address = SignDB.getInstance().getSignPositionbyType(type);
					Bitmap mBitmap = SignDB.getInstance().getBitmap(type);
					if (mBitmap != null) {
						// A photo id is tracked only when a bitmap exists for that type, so only
						// photo signs are later released from the lock list.
						mPhotoIdList.add(SignDB.getInstance().getPhotoId(type));
					}

					String signHint;
					// The label suffix shows whether the upload record for this type has been sent
					// yet.
					if (UploadInstanceDataDB.getInstance().isSignUploaded(type)) {
						signHint = getResources().getString(textAry[(type -
								1)]) + " (已上传)";
					} else {
						signHint = getResources().getString(textAry[(type -
								1)]) + " (待上传)";
					}
					data = new BaseData(signHint, signtime, address, mBitmap,
							layoutID);
					mdataList.add(data);
				} else {
					data = new BaseData(getResources().getString(
							textAry[(type - 1)]), "", R.drawable.finger_mark,
							R.layout.base_text_image_item);// 添加图标
					mdataList.add(data);
				}
			}
		}
		// The section is added only when at least one valid code produced a row.
		if (mdataList != null && mdataList.size() > 0) {
			mDatas.add(mdataList);
		}
		// Called after the batch of SignDB reads, as isSigned and refresh also do after theirs.
		SignDB.getInstance().clearInstance();
	}

	/** 单张照片界面 */
	private void gotoSinglePhoto(int type) {
		// The photo is tagged with the sign type as its event flag and the date as its visit id.
		// startUploadData later looks up the photo id through this same mPicSum.
		mPicSum.setPicType(PhotoType.SIGNACTIVITY.ordinal());
		mPicSum.setEventFlag(type);
		mPicSum.setVisitId(mDate);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("NeedCheckPos", true);
		bundle.putInt("minNum", 1);
		bundle.putSerializable("PicSum", mPicSum);
		bundle.putBoolean("bShowBottomBtn", true);
		String isAttendMorningMeeting = SystemCodeDB.getInstance()
				.getSystemCode("IsAttendMorningMeeting");
		//如果是参加晨会签到  显示晨会界面
		if(type == 1 && GpsUtils.strToInt(isAttendMorningMeeting)==1){
			bundle.putBoolean("isJoinLayout", true);
		}
		intent.putExtras(bundle);
		intent.setClass(this, SinglePhotoActivity.class);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/** 打开签到、签退确认框 */
	private void openQuerySign(final int type) {
		if (type <= 6 && type >= 1) {
			// The && short-circuits, so signOrder and its warning toast run only when the type is
			// not already signed. Both checks must pass before the confirm dialog opens.
			if (!isSigned(type) && signOrder(type)) {
				new DialogView(this, new DialogView.ConfirmListener() {
					@Override
					public void onClick() {
						signSuccess(type);
					}
				}, getResources()
						.getString(
								new int[] {
										R.string.declaresign_signactivity_verify_morning_signin,
										R.string.declaresign_signactivity_verify_morning_signout,
										R.string.declaresign_signactivity_verify_afternoon_signin,
										R.string.declaresign_signactivity_verify_afternoon_signout,
										R.string.declaresign_signactivity_verify_evening_signin,
										R.string.declaresign_signactivity_verify_evening_signout }[type - 1])).show();
			}
		}
	}

	/** 检索签到是否按顺序 */
	private boolean signOrder(int type) {
		boolean bResult = true;
		// Every configured code numerically below the tapped one must already be signed. The check
		// compares code values, not list positions. For example, with config "1,2,3" and code 1
		// signed but code 2 not, tapping 3 shows the warning and returns false. The warning toast
		// appears once for each unsigned lower code.
		for (int i = 0; i < mTimeType.length; i++) {
			int curType = GpsUtils.strToInt(mTimeType[i]);
			if (curType < type) {
				if (!SignDB.getInstance().isSigned(curType)) {
					new WarningView()
							.toast(SignActivity.this, "请按顺序执行签到签退!");
					bResult = false;
				}
			}
		}
		return bResult;
	}

	/** 显示完成签到签退 */
	private void showSignSuccess(int type) {
		if (type <= 6 && type >= 1) {
			Toast.makeText(
					this,
					getResources()
							.getString(
									new int[] {
											R.string.declaresign_signactivity_morning_signin_success,
											R.string.declaresign_signactivity_morning_signout_success,
											R.string.declaresign_signactivity_afternoon_signin_success,
											R.string.declaresign_signactivity_afternoon_signout_success,
											R.string.declaresign_signactivity_evening_signin_success,
											R.string.declaresign_signactivity_evening_signout_success }[type - 1]),
					Toast.LENGTH_SHORT).show();
		} else {// 数据错误 不记日志
			Toast.makeText(
					this,
					getResources().getString(
							R.string.declaresign_signactivity_data_error_reset),
					Toast.LENGTH_SHORT).show();
		}
	}

	/** 执行成功动作 */
	private void signSuccess(int type) {
		// isGetPhoto becomes true only on the direct-save path. The photo path leaves both flags
		// untouched, so neither branch at the end runs for it; onActivityResult shows the toast
		// and refresh instead.
		boolean isSuccess = true;
		boolean isGetPhoto = false;
		JSONObject curPosObj = Position.getPosJSONObject();
		// Stored first because the dialog callback, onActivityResult and startUploadData all read
		// the field, not the parameter.
		this.mType = type;
		String curTime = GpsUtils.getDateTime();
		if (mIsSignPhoto == 0) {// 不需要拍照
			mUpLoadPhotoid = "";
			isGetPhoto = true;
			mIsOut = 0;
			String address = GpsBaidu.getInstance().getPositionAddress();	
			// With no address, saving waits for the user to confirm. The callback re-reads time
			// and position at confirm time and saves with an empty address. The early return means
			// this path shows no success toast and does no row refresh.
			if (address == null || address.length() == 0) {
				String hint = "当前处于未定位状态, 请确认是否继续考勤操作？";
				DialogView dialog = new DialogView(SignActivity.this, new DialogView.ConfirmListener() {

					@Override
					public void onClick() {
						JSONObject curPosObj = Position.getPosJSONObject();
						String curTime = GpsUtils.getDateTime();
						boolean isSuccess = SignDB.getInstance().saveSignInfo(mUpLoadPhotoid, mDate, mType,
								curTime, true, curPosObj, mIsOut, "", mRemark, mAttentMorningMeeting);
						if (isSuccess) {
							startUploadData(curTime, curPosObj);
						}
					}
				}, hint);
				dialog.show();
				// The button texts are set after show().
				dialog.setConfirmBtnText("继续");
				dialog.setCancelBtnText("取消");
				return;
			}else{
				// isSuccess is still true here, so the saved record is always passed true for that
				// flag, and the result then replaces isSuccess.
				isSuccess = SignDB.getInstance().saveSignInfo(mUpLoadPhotoid, mDate, type,
						curTime, isSuccess, curPosObj, mIsOut, address, mRemark, mAttentMorningMeeting);
				if (isSuccess) {
					startUploadData(curTime, curPosObj);
				}
			}
		} else {
			// Nothing is saved here. The sign completes in onActivityResult with request code
			// TAKE_PHOTO.
			gotoSinglePhoto(type);
		}
		if (!isSuccess) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.declaresign_signactivity_sign_error_retry),
					Toast.LENGTH_SHORT).show();
			// A failed save is logged as well as toasted, with the same error text.
			WorklogManage
					.saveWorklog(
							0,
							type,
							getResources()
									.getString(
											R.string.declaresign_signactivity_sign_error_retry),
							2);
		} else if (isSuccess && isGetPhoto) {
			showSignSuccess(mType);
			refresh();
		}

	}

	/** 判断是否已经签到签退 */
	private boolean isSigned(int type) {
		boolean result = false;
		boolean isSign = SignDB.getInstance().isSigned(type);
		// The instance is cleared right after this single read.
		SignDB.getInstance().clearInstance();
		int[] hintAry = { R.string.declaresign_signactivity_morning_signin_over,
				R.string.declaresign_signactivity_morning_signout_over,
				R.string.declaresign_signactivity_afternoon_signin_over,
				R.string.declaresign_signactivity_afternoon_signout_over,
				R.string.declaresign_signactivity_evening_signin_over,
				R.string.declaresign_signactivity_evening_signout_over };
		// The "already signed" toast and a true result happen only for a signed type in 1 to 6.
		// Any other code returns false.
		if (isSign && type > 0 && type < 7) {
			Toast.makeText(this, getResources().getString(hintAry[(type - 1)]),
					Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	/** 更新界面 */
	private void refresh() {
		int layoutID;
		int[] textAry = {R.string.declaresign_signactivity_morning_signin,
				R.string.declaresign_signactivity_morning_signout,
				R.string.declaresign_signactivity_afternoon_signin,
				R.string.declaresign_signactivity_afternoon_signout,
				R.string.declaresign_signactivity_evening_signin,
				R.string.declaresign_signactivity_evening_signout };
		if (mIsSignPhoto == 1) {
			layoutID = R.layout.base_self_photo_item_2;
		} else {
			layoutID = R.layout.base_text_item;
		}
		mPhotoIdList.clear();
		int row = 0;
		for (int i = 0; i < mTimeType.length; i++) {
			int type = GpsUtils.strToInt(mTimeType[i]);
			if (type <= 6 && type >= 1) {// 类型正确
				String signtime = SignDB.getInstance().getSignTimebyType(mDate, type);
				// Unlike loadData, the address is read before the time check. It is used only when
				// the row is signed.
				String address = SignDB.getInstance().getSignPositionbyType(type);
				if (signtime != null && signtime.length() == 8) {// 时间正确
					Bitmap mBitmap = SignDB.getInstance().getBitmap(type);
					if (mBitmap != null) {
						mPhotoIdList.add(SignDB.getInstance().getPhotoId(type));
					}
					String signHint;
					if (UploadInstanceDataDB.getInstance().isSignUploaded(type)) {
						signHint = getResources().getString(textAry[(type - 1)]) + " (已上传)";
					} else {
						signHint = getResources().getString(textAry[(type - 1)]) + " (待上传)";
					}
					// Rows of section 0 count only codes 1 to 6, as in loadData and
					// didSelectRowAtIndexPath; the signed row is swapped in place at that index.
					mDatas.get(0).remove(row);
					mDatas.get(0).add(
							row,
							new BaseData(signHint, signtime, address, mBitmap,
									layoutID));
				}
				// The counter advances for unsigned valid codes too, so their icon rows stay
				// unchanged while later signed rows still land at the right index.
				row++;
			}
		}
		// Redraws the list after the rows in section 0 have been replaced.
		mScrollView.refresh();
		SignDB.getInstance().clearInstance();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, for example when the photo screen is left without returning data, saves
		// nothing, so the row stays unsigned.
		if (data != null) {
			switch (requestCode) {
			case TAKE_PHOTO:
				PicSumInfo picSum = (PicSumInfo) data.getSerializableExtra("PicSum");
				mRemark = data.getStringExtra("Remark");
				mAttentMorningMeeting = data.getIntExtra("attentMorningMeeting", 0);
				if (mIsSignPhoto == 1) {
					// An empty id means no usable photo was taken, and nothing is saved.
					mUpLoadPhotoid = SignDB.getInstance().getSinglePhotoId(picSum);
					if (mUpLoadPhotoid.length() > 0) {
						String curTime = GpsUtils.getDateTime();
						JSONObject curPosObj = Position.getPosJSONObject(); // 获取当前位置
						mIsOut = 0;
						// The address comes from the photo screen's "PhotoPoi" extra rather than
						// from GpsBaidu as on the direct path.
						String address = data.getStringExtra("PhotoPoi");
						boolean isSuccess = SignDB.getInstance().saveSignInfo(mUpLoadPhotoid, mDate, mType,
								curTime, true, curPosObj, mIsOut, address, mRemark, mAttentMorningMeeting);
						if (isSuccess) {
							showSignSuccess(mType);
							refresh();
							// After a photo sign is saved, the photo count preference and photo
							// status are updated, then the upload is queued.
							PrefsSys.setStorePhotoNum(1);
							PhotoMsgDB.getInstance().setPhotoStatus(mType, 1, 3, mDate);
							startUploadData(curTime, curPosObj);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void didSelectRowAtIndexPath(YXIndexPath indexPath) {
		if (indexPath.getSection() == 0) {
			int position = indexPath.getRow();
			// The row position counts only the codes 1 to 6 in mTimeType, as loadData builds rows.
			for (int i = 0; i < mTimeType.length; i++) {
				int type = GpsUtils.strToInt(mTimeType[i]);
				// The post-decrement counts down only on valid codes. For example, with
				// {"1","9","2"} and row 1 tapped, code 1 brings position from 1 to 0. Code 9 is
				// skipped without a decrement because of the short-circuit. Code 2 then matches,
				// so type 2 is opened.
				if (type <= 6 && type >= 1 && position-- == 0) {
					openQuerySign(type);  // 按条件打开签到确认框
					break;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 保存activity时，保存数据对像
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The date and type are kept so a photo result delivered after the activity is recreated
		// is saved under the same date and type.
		outState.putString("date", mDate); // 保存日期，恢复界面时使用
		outState.putInt("Type", mType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mDate = savedInstanceState.getString("date");
		mType = savedInstanceState.getInt("Type");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases every photo id gathered by loadData and refresh from the lock list.
		int size = mPhotoIdList.size();
		for (int i = 0; i < size; i++) { //从锁定列表中移除照片ID
			String id = mPhotoIdList.get(i);
			PhotoUtil.getInstance().removeId2LockList(id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 启动上传数据 */
	protected void startUploadData(String upTime, JSONObject curPos) {
		// This id is looked up from mPicSum and stored with the upload record, separately from
		// mUpLoadPhotoid, which goes into the JSON.
		String photoId = PhotoMsgDB.getInstance().getPhotoId(mPicSum); //图片ID
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("date", mDate);
			jsonObj.put("upTime", upTime);
			jsonObj.put("type", mType);
			jsonObj.put("pos", curPos);
			jsonObj.put("photoId", mUpLoadPhotoid);
			jsonObj.put("isOut", mIsOut);
			jsonObj.put("remark", mRemark);  //备注
			jsonObj.put("attentMorningMeeting", mAttentMorningMeeting); //是否参加晨会
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WorklogManage.saveWorklog(0, mType, "sign start signservice",
				1);
		// The id returned for the stored record is the only thing handed to SignService, as the
		// "UploadId" extra.
		String upLoadId = UploadInstanceDataDB.getInstance().saveUpLoadData(
				jsonObj.toString(), photoId.toString(),
				ModelType.SIGN.ordinal(), mType);
		Intent serviceIntent = new Intent();
		serviceIntent.putExtra("UploadId", upLoadId);
		serviceIntent.setClass(this, SignService.class);
		startService(serviceIntent);
	}

}
