/*
 * An Android screen for taking, replacing, deleting and captioning up to a set number of photos
 * for one record described by the PicSumInfo passed in the intent. onCreate reads the intent
 * extras, sizes the preview frames from the screen, and loads photo ids and captions from
 * PhotoMsgDB into parallel arrays indexed by gallery slot. A Gallery with one item per slot sets
 * the current index, which every action works on. Taking a photo starts the camera for a result;
 * onActivityResult saves a new record and updates the arrays, and deletion shifts later slots down
 * and renumbers their rows. Captions are written back to the table in onDestroy, and leaving can
 * be blocked until the minimum count is met.
 */
package com.zenvotec.crm.photomanage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

/**
 * 拍照
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class MultiPhotoActivity extends UniversalUIActivity {
	/** 拍照 */
	private static final int TAKE_PICTURE = 0;

	// 描述最多20个汉字
	private static final int DESCRIBE_MAXLEN = 20;

	// Opens the retake/delete popup; it is shown only while the current slot has a loaded bitmap
	// and modification is allowed.
	private Button mButtonEditpic;

	// Caption input for the current slot; every change is copied into mStrDescribeDatas at mIndex
	// by the TextWatcher set in initCtrl.
	private EditText mEditDescribe;

	// mImageView shows the current photo and deletes it on long press; mImageViewNoPic is the
	// placeholder for an empty slot, and clicking it starts the camera.
	private ImageView mImageView, mImageViewNoPic;

	// One item per slot (mMaxNum), including empty ones; selecting an item sets mIndex and
	// mPhotoId.
	private Gallery mGallery;

	/** 图片描述 */
	private String[] mStrDescribeDatas;

	// Captions of the previous photos, loaded only when bTitleRightBtn is set, and handed with
	// mOldIdArrays to the history viewer.
	private String[] mOldStrDescribeDatas;

	/** 输入字数 */
	private TextView mTxtNum;

	/** 图片ID */
	private String mPhotoId;

	/** 照片的行索引位置 */
	private int mIndex;

	/** 是否为新增照片 */
	private boolean mIsAdd;

	/** 照片个数 */
	private int mPhotoNum, mOldPhotoNum;

	/** 最大照片数 */
	private int mMaxNum, mMinNum;

	/** 用于存储前一张照片的信息 */
	private String[] mOldIdArrays, mNewIdArrays;

	/** 图片编辑时变长灰色背景 */
	private Button mButtonBg;

	/** 用于确定照片存储编号 */
	private PicSumInfo mPicSum;

	/** 用判断拍照后的图片是否有效 */
	private int mPhotoSize;

	// mPicLyt is resized to the portrait or landscape frame of the current photo; mBigPicLyt is
	// the outer area around it.
	private RelativeLayout mPicLyt, mBigPicLyt;

	// Full-screen popup built once in initPopuptWindow; its button listeners are bound again each
	// time it is shown.
	private PopupWindow mPopupWindow;

	private View mPopupWindowView;

	private CommentAdapter mAdapter;

	// When true, onCreate loads both the photos shown here and the earlier photos, and the title
	// may get a history button.
	private boolean bTitleRightBtn;// 是否有右边按钮;

	private String titleText = "拍照";

	// Read from the "CanModity" extra; false hides the edit button and disables the image, caption
	// and background.
	private boolean mCanModify = true;

	/* 横拍宽度 */
	private int mWidthH;
	/* 横拍高度 */
	private int mHeightH;
	/* 竖拍宽度 */
	private int mWidthV;
	/* 竖拍高度 */
	private int mHeightV;

	// Enables the minimum-count check in isCanClose and the visit status update in onDestroy.
	private boolean mIsDirect;

	// Disables every control, skips the minimum-count check and hides the history button.
	private boolean bDisabled;

	// When set, leaving asks whether to end the visit and then finishes without setting a result.
	private boolean mIsSingleStep;

	// Time recorded when the camera is opened; onActivityResult passes it to isEffectivePhoto to
	// decide whether the shot counts.
	private String takePictureTime;

	// Copied into each new photo record by savePhotoMsg.
	private int mSubtype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Portrait frame height subtracts a fixed 200 and a part scaled by screen height; the
		// width is then a 3:4 share of it, e.g. a height of 560 gives a width of 420.
		mHeightV = HardWare.getScreenHeight() - GpsUtils.dip2px(200) - GpsUtils.dip2px(HardWare.getScreenHeight() * 20 / 480);
		mWidthV = mHeightV * 3 / 4;
		// Landscape frame width leaves a margin scaled by screen height, and its height is three
		// quarters of the width, e.g. 464 wide gives 348 high.
		mWidthH = HardWare.getScreenWidth() - GpsUtils.dip2px(HardWare.getScreenHeight() * 10 / 480);
		mHeightH = mWidthH * 3 / 4;

		// 是否有右边的按钮
		bTitleRightBtn = this.getIntent().getBooleanExtra("bTitleRightBtn", false);
		// The extra may be absent; null or empty falls back to the default title.
		titleText = this.getIntent().getStringExtra("Title");
		if (TextUtils.isEmpty(titleText)) {
			titleText = "拍照";
		}
		// 获取最大照片数
		mMaxNum = this.getIntent().getIntExtra("MaxNum", 4);
		// A default of 0 means there is no minimum to meet before leaving.
		mMinNum = this.getIntent().getIntExtra("MinNum", 0);
		mSubtype = this.getIntent().getIntExtra("subType", 0);
		mCanModify = this.getIntent().getBooleanExtra("CanModity", true);
		mIsDirect = this.getIntent().getBooleanExtra("IsDirect", false);
		mIsSingleStep = this.getIntent().getBooleanExtra("IsSingleStep", false);
		bDisabled = this.getIntent().getBooleanExtra("bDisabled", false);
		// Identifies the record the photos belong to; an empty one is used if none was passed, and
		// it is returned to the caller in onBackPressed.
		mPicSum = (PicSumInfo) this.getIntent().getSerializableExtra("PicSum");
		if (mPicSum == null) {
			mPicSum = new PicSumInfo();
		}

		// 初始化数组
		mStrDescribeDatas = new String[mMaxNum];
		// All arrays have mMaxNum slots; captions start as "", while id slots start as null, which
		// TextUtils.isEmpty treats like "" as an empty slot.
		mOldStrDescribeDatas = new String[mMaxNum];
		for (int i = 0; i < mStrDescribeDatas.length; i++) {
			mStrDescribeDatas[i] = "";
			mOldStrDescribeDatas[i] = "";
		}
		mOldIdArrays = new String[mMaxNum];
		mNewIdArrays = new String[mMaxNum];

		// 获取图片ID和照片描述
		if (bTitleRightBtn) {
			// The two calls differ only in the target arrays and their final argument; the first
			// fills the arrays shown and edited here, the second fills the history arrays, whose
			// count decides the history button.
			mPhotoNum = PhotoMsgDB.getInstance().getMultiOldPhoto(mMaxNum, mNewIdArrays, mStrDescribeDatas, mPicSum, 0);
			mOldPhotoNum = PhotoMsgDB.getInstance().getMultiOldPhoto(mMaxNum, mOldIdArrays, mOldStrDescribeDatas, mPicSum, 1);
		} else {
			mPhotoNum = PhotoMsgDB.getInstance().getMultiPhoto(mMaxNum, mNewIdArrays, mStrDescribeDatas, mPicSum);
		}
		initCtrl();
	}

	private void initCtrl() {
		// 标题
		boolean bShow = false;
		// The history button appears only when the screen is enabled and at least one earlier
		// photo exists.
		if (bTitleRightBtn && !bDisabled && mOldPhotoNum > 0) {
			bShow = true;
		}
		initLayoutAndTitle(R.layout.photomanage_multi_photo_activity, titleText, bShow ? "历史\n照片" : null,
				new View.OnClickListener() {// 左边按钮的事件监听

					@Override
					public void onClick(View v) {
						// Same checks as the back key in onKeyDown, so both exits keep the
						// minimum-count and end-visit rules.
						if (isCanClose()) {
							if (mIsSingleStep) {
								openQueryEndVisitDialog();
							} else {
								onBackPressed();
							}
						}
					}
				}, bShow ? new View.OnClickListener() {// 右边按钮的事件监听
					@Override
					public void onClick(View v) {
						// Opens a viewer over the earlier photos only; nothing here is changed by
						// it.
						Intent intent = new Intent(MultiPhotoActivity.this, PhotoViewPagerActivity.class);
						intent.putExtra("mPhotoIds", mOldIdArrays);
						intent.putExtra("mDescribes", mOldStrDescribeDatas);
						intent.putExtra("mPhotoNum", mOldPhotoNum);
						intent.putExtra("mTitle", "上次拍照");
						MultiPhotoActivity.this.startActivity(intent);
					}
				} : null);

		mBigPicLyt = (RelativeLayout) findViewById(R.id.relativelyt_showimg);
		// 控件(拍照界面)
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(HardWare.getScreenWidth(), HardWare.getScreenHeight()
				- GpsUtils.dip2px(200));
		mBigPicLyt.setLayoutParams(params);
		mBigPicLyt.setGravity(Gravity.CENTER);

		mPicLyt = (RelativeLayout) findViewById(R.id.relativelayout_showimg);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mWidthV, mHeightV);
		mPicLyt.setLayoutParams(param);
		mEditDescribe = (EditText) findViewById(R.id.edit_describe);
		mButtonEditpic = (Button) findViewById(R.id.button_editpic);

		mImageView = (ImageView) findViewById(R.id.imageview_switcher);
		mTxtNum = (TextView) findViewById(R.id.text_alterable_num);
		// Gallery selection starts at slot 0, so its caption is shown before any selection event.
		if (mStrDescribeDatas != null && mStrDescribeDatas[0] != null && mStrDescribeDatas[0].length() > 0) {
			mEditDescribe.setText(mStrDescribeDatas[0]);
			mTxtNum.setText(String.valueOf(mStrDescribeDatas[0].length()));
		}

		mImageViewNoPic = (ImageView) findViewById(R.id.image_no_pic);
		mButtonBg = (Button) findViewById(R.id.button_image_bg);
		mButtonBg.setHeight(mHeightV);
		mButtonBg.setWidth(mWidthV);

		// 描述EditText最多输入列表项描述控件,最多20个汉字
		mEditDescribe.setFilters(new InputFilter[] { new InputFilter.LengthFilter(DESCRIBE_MAXLEN) });
		// Because setText calls made on selection and deletion also fire this watcher, they write
		// the shown text back into the slot at mIndex, so switching to an empty slot stores ""
		// there.
		mEditDescribe.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				mTxtNum.setText("" + number);
				// temp is set by onTextChanged, which runs before afterTextChanged, so it holds
				// the new text.
				mStrDescribeDatas[mIndex] = temp.toString();
			}
		});
		// 列表项展示区
		mGallery = (Gallery) findViewById(R.id.gallery_gal);
		mAdapter = new CommentAdapter();
		mGallery.setAdapter(mAdapter);
		// 控制选中的Item
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected position becomes the index that caption edits, camera results and
				// deletions all use.
				mIndex = position;
				mPhotoId = mNewIdArrays[position];
				if (TextUtils.isEmpty(mPhotoId)) {
					mImageViewNoPic.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.INVISIBLE);
					mEditDescribe.setText("");
					mButtonBg.setHeight(mHeightV);
					mButtonBg.setWidth(mWidthV);
					mButtonEditpic.setVisibility(View.GONE);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mWidthV, mHeightV);
					mPicLyt.setLayoutParams(param);
				} else {
					// 加载图片
					Bitmap bm = PhotoUtil.getInstance().getBitmap(mPhotoId, true);
					// A slot whose bitmap cannot be loaded is shown the same way as an empty slot.
					if (bm != null) {
						BitmapDrawable bd = new BitmapDrawable(bm);
						mImageView.setImageDrawable(bd);
						mEditDescribe.setText(mStrDescribeDatas[mIndex]);
						mImageViewNoPic.setVisibility(View.GONE);
						mImageView.setVisibility(View.VISIBLE);
						setImageBackgroundWindthHeight(bm);
						mButtonEditpic.setVisibility(View.VISIBLE);
					} else {
						mImageViewNoPic.setVisibility(View.VISIBLE);
						mImageView.setVisibility(View.INVISIBLE);
						mEditDescribe.setText("");
						mButtonEditpic.setVisibility(View.GONE);
						mButtonBg.setHeight(mHeightV);
						mButtonBg.setWidth(mWidthV);
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mWidthV, mHeightV);
						mPicLyt.setLayoutParams(param);
					}
					// Even with a photo loaded, editing stays hidden when modification is not
					// allowed.
					if (!mCanModify) {
						mButtonEditpic.setVisibility(View.GONE);
						mImageView.setEnabled(false);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 初始化PopupWindow
		initPopuptWindow();
		// PopupWindow按钮
		mButtonEditpic.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// The popup is shown first, then its buttons are bound so they act on the current
				// mPhotoId.
				mPopupWindow.showAtLocation(mPopupWindowView, Gravity.NO_GRAVITY, 0, 0);
				// 初始化popupWindow下的控件
				initPopupButton();
			}
		});

		mImageViewNoPic.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// Only an empty slot opens the camera from the placeholder; mIsAdd tells
				// onActivityResult to add rather than replace.
				mPhotoId = mNewIdArrays[mIndex];
				if (TextUtils.isEmpty(mPhotoId)) {
					mIsAdd = true;
					startTakePhoto();
				}
			}
		});
		// 添加长按删除照片的功能
		mImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View v) {
				mPhotoId = mNewIdArrays[mIndex];
				// The id "-1" is excluded from deletion, as in the popup delete button.
				if (!TextUtils.isEmpty(mPhotoId) && !mPhotoId.equals("-1")) {
					openDelDialog();
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		if (!mCanModify) {
			mEditDescribe.setEnabled(false);
			mButtonEditpic.setVisibility(View.GONE);
			mImageView.setEnabled(false);
			mButtonBg.setEnabled(false);
		}
		if (bDisabled) {
			setEnable();
		}
	}

	// Disables every control on the screen; called from initCtrl when bDisabled is set.
	private void setEnable() {
		mBigPicLyt.setEnabled(false);
		mPicLyt.setEnabled(false);
		mEditDescribe.setEnabled(false);
		mButtonEditpic.setEnabled(false);
		mImageView.setEnabled(false);
		mImageViewNoPic.setEnabled(false);
		mButtonBg.setEnabled(false);
		mTxtNum.setEnabled(false);
		mGallery.setEnabled(false);
	}

	// 把灰色区域的大小设置成图片的大小,背景长为固定值,根据图片竖屏和横屏来设置边框的宽高,并通过图片的实时获取到动态加载
	private void setImageBackgroundWindthHeight(Bitmap bm) {
		// 竖拍
		if (bm.getHeight() > bm.getWidth()) {
			// Taller-than-wide bitmaps get the portrait frame; square ones fall to the landscape
			// branch.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidthV, mHeightV);
			mPicLyt.setLayoutParams(params);
			mPicLyt.setGravity(Gravity.CENTER);
			mButtonBg.setVisibility(View.VISIBLE);
			mButtonBg.setHeight(mHeightV);
			mButtonBg.setWidth(mWidthV);
		}
		// 横拍
		else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidthH, mHeightH);
			mPicLyt.setLayoutParams(params);
			mButtonBg.setVisibility(View.VISIBLE);
			mButtonBg.setHeight(mHeightH);
			mButtonBg.setWidth(mWidthH);
		}
	}

	// Example with four slots [a,b,c,""] and mIndex 1: b's file and record go, the loop shifts to
	// [a,c,"",""] and sets c's NO to 2, the last slot is cleared, and slot 1 then shows c.
	private void deletePhoto() {
		if (!TextUtils.isEmpty(mNewIdArrays[mIndex])) {
			// 删除多余的图片，数据库和内存一同修改
			PhotoUtil.getInstance().deletePhoto(mNewIdArrays[mIndex]);
			// 删除数据库图片记录
			PhotoMsgDB.getInstance().deletePicMsg(mNewIdArrays[mIndex]);
			mPhotoNum--;
			for (int i = mIndex; i < (mMaxNum - 1); i++) {
				// 图片描述字符串前移
				mStrDescribeDatas[i] = mStrDescribeDatas[i + 1];
				mNewIdArrays[i] = mNewIdArrays[i + 1];

				// 近一步修改数据库的行索引值
				ContentValues cv = new ContentValues();
				// NO is the 1-based slot position, matching setIndex(mIndex + 1) in savePhotoMsg.
				cv.put("NO", i + 1);
				DBUtils.getInstance().updateTable("table_work_photomsg", cv, "uploadid", mNewIdArrays[i]);
			}
			mStrDescribeDatas[mMaxNum - 1] = "";
			mNewIdArrays[mMaxNum - 1] = "";
			// 图片轮转更新
			mAdapter.notifyDataSetChanged();

			// After the shift, the same index holds the next photo or an empty slot, which is
			// reloaded below.
			mPhotoId = mNewIdArrays[mIndex];
			// 加载图片
			Bitmap bm = PhotoUtil.getInstance().getBitmap(mPhotoId, true);
			if (bm != null) {
				BitmapDrawable bd = new BitmapDrawable(bm);
				mImageView.setImageDrawable(bd);
				setImageBackgroundWindthHeight(bm);
				mEditDescribe.setText(mStrDescribeDatas[mIndex]);
				mButtonEditpic.setVisibility(View.VISIBLE);
			} else {
				// Nothing followed the deleted photo, so the slot is shown as empty in the
				// portrait frame.
				mImageViewNoPic.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.INVISIBLE);
				mEditDescribe.setText("");
				mButtonBg.setHeight(mHeightV);
				mButtonBg.setWidth(mWidthV);
				mButtonEditpic.setVisibility(View.GONE);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mWidthV, mHeightV);
				mPicLyt.setLayoutParams(param);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// 照片文件大小未变化则认为没有拍照
			String name = Constant.FILE_IMAGE_DIR + "photo.jpg";
			// The camera writes to a fixed photo.jpg; if its size equals the one recorded in
			// startTakePhoto, the shot is taken as cancelled and nothing changes.
			if (mPhotoSize != PhotoUtil.getInstance().getFileSize(name)) {
				int userid = PrefsSys.getUserId();
				// Id is the user id in hex, left-padded with zeros to eight digits, followed by
				// the milli time, e.g. user 255 gives "000000ff" plus the time; a longer hex value
				// gets no padding.
				String userId = Integer.toHexString(userid);
				StringBuffer sb = new StringBuffer();
				for (int p = userId.length(); p < 8; p++) {
					sb.append("0");
				}
				sb.append(userId);
				sb.append(GpsUtils.getMilliTime());
				String id = sb.toString();

				Uri uri = null;
				// If the camera returned a content Uri, that entry is deleted; any failure is only
				// logged.
				if (data != null) {
					uri = data.getData();
					if (uri != null) {
						try {
							this.getContentResolver().delete(uri, null, null);
						} catch (Exception e) {
							e.printStackTrace();
							YXLog.d("MultiPhotoActivity", e.toString());
						}
					}
				}

				// Target decode size depends on the picture type of this record.
				int size[] = PhotoUtil.getInstance().getBitMapWidthHeight(mPicSum.getPicType());
				Bitmap bitmap = null;
				// The bitmap is decoded only when isEffectivePhoto accepts the time recorded when
				// the camera was opened. Otherwise, or when it cannot be read, nothing is recorded
				// and an old photo being retaken is kept.
				if (PhotoUtil.getInstance().isEffectivePhoto(takePictureTime)) {
					// 根据图片的参数获取图片的值
					bitmap = PhotoUtil.getInstance().getResizedBitmap(name, size[0], size[1]);
					PhotoUtil.getInstance().deleteOldPhoto();
				}
				if (bitmap == null) {
					// Leaves without touching the arrays, so mIsAdd and the current slot stay as
					// they were.
					break;
				}

				// Adding uses the first empty slot for the record's index but stores the id at
				// mPhotoNum; the two agree while photos are packed from slot 0, which deletePhoto
				// keeps by shifting down.
				if (mIsAdd) {
					for (int i = 0; i < mNewIdArrays.length; i++) {
						if (TextUtils.isEmpty(mNewIdArrays[i])) {
							mIndex = i;
							break;
						}
					}
					savePhotoMsg(id, mIndex);
					mNewIdArrays[mPhotoNum] = id;
					mPhotoNum++;
					mIsAdd = false;
				} else {
					// Retaking removes the old file and record before saving the new one under the
					// same slot index.
					PhotoUtil.getInstance().deletePhoto(mPhotoId);// 删除原图片
					PhotoMsgDB.getInstance().deletePicMsg(mPhotoId);// 删除图片消息
					savePhotoMsg(id, mIndex);
					mNewIdArrays[mIndex] = id;
				}
				mPhotoId = id;
				// 刷新Adapter
				mAdapter.notifyDataSetChanged();
				if (bitmap != null) {
					// The decoded bitmap goes through PhotoUtil again with the new id before it is
					// displayed.
					bitmap = PhotoUtil.getInstance().getBitmap(bitmap, 100, mPicSum.getPicType(), mPhotoId);
					if (bitmap != null) {
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						mImageView.setImageDrawable(bd);
						mImageViewNoPic.setVisibility(View.GONE);
						mImageView.setVisibility(View.VISIBLE);
						setImageBackgroundWindthHeight(bitmap);
						mButtonEditpic.setVisibility(View.VISIBLE);
					}
					// Keeps the gallery on the slot just filled.
					mGallery.setSelection(mIndex);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 恢复之前保存的控件
		mPhotoId = savedInstanceState.getString("mPhotoId");
		mIndex = savedInstanceState.getInt("mIndex");
		mIsAdd = savedInstanceState.getBoolean("mIsAdd");
		mPhotoSize = savedInstanceState.getInt("mPhotoSize");
		mStrDescribeDatas = savedInstanceState.getStringArray("mStrDescribeDatas");
		mOldIdArrays = savedInstanceState.getStringArray("mOldIdArrays");
		mNewIdArrays = savedInstanceState.getStringArray("mNewIdArrays");
		takePictureTime = savedInstanceState.getString("takePictureTime");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 实例化状态Bundle,把所有控件保存
		outState.putString("mPhotoId", mPhotoId);
		outState.putInt("mIndex", mIndex);
		outState.putBoolean("mIsAdd", mIsAdd);
		outState.putInt("mPhotoSize", mPhotoSize);
		outState.putStringArray("mStrDescribeDatas", mStrDescribeDatas);
		outState.putStringArray("mOldIdArrays", mOldIdArrays);
		outState.putStringArray("mNewIdArrays", mNewIdArrays);
		outState.putString("takePictureTime", takePictureTime);
	}

	@Override
	protected void onDestroy() {
		// Captions are written before the arrays are cleared below, since savePicMsgtoDB reads
		// them.
		savePicMsgtoDB();
		super.onDestroy();
		// Only a directly opened screen with a visit id updates that visit's step status.
		if (mPicSum != null && mPicSum.getVisitId() != null && mPicSum.getVisitId().length() > 0 && mIsDirect) {
			VisitSchemeDB.getInstance().updateVisitStatus(mPicSum.getVisitId(), mPicSum.getStepId(), 1);
		}
		// 回收变量
		mStrDescribeDatas = null;
		mOldIdArrays = null;
		mNewIdArrays = null;
		mAdapter = null;
		mPicSum = null;
	}

	/** 保存图片信息至数据库 */
	protected void savePicMsgtoDB() {
		// Covers the first mPhotoNum slots and writes each caption as the remark only for ids that
		// isPicMsgExit reports as stored.
		for (int i = 0; i < mPhotoNum; i++) {
			if (PhotoMsgDB.getInstance().isPicMsgExit(mNewIdArrays[i])) {
				ContentValues cv = new ContentValues();
				cv.put("remark", mStrDescribeDatas[i]);
				DBUtils.getInstance().updateTable("table_work_photomsg", cv, "uploadid", mNewIdArrays[i]);
			}
		}
	}

	/** 保存图片信息至图片表 */
	private void savePhotoMsg(String id, int mIndex) {
		// 保存图片信息至图片表
		PhotoMsgDBInfo photoMsgDBInfo = new PhotoMsgDBInfo();
		// Builds the record from the PicSumInfo fields; the mIndex parameter hides the field of
		// the same name.
		photoMsgDBInfo.setEventFlag(mPicSum.getEventFlag());
		photoMsgDBInfo.setObjId(mPicSum.getObjId());
		photoMsgDBInfo.setStepId(mPicSum.getStepId());
		photoMsgDBInfo.setPicType(mPicSum.getPicType());
		photoMsgDBInfo.setVisitId(mPicSum.getVisitId());
		photoMsgDBInfo.setPos(Position.getPosJSONObject().toString());
		photoMsgDBInfo.setPhotoName(id + "");
		photoMsgDBInfo.setUploadId(id);
		// The remark comes from the caption box, i.e. the text shown for the current slot when the
		// photo is saved.
		photoMsgDBInfo.setRemark(mEditDescribe.getText().toString());
		photoMsgDBInfo.setTime(GpsUtils.getDateTime());
		photoMsgDBInfo.setIndex(mIndex + 1);// 初始化行索引值
		photoMsgDBInfo.setOtherItem(mPicSum.getOtherItem());
		photoMsgDBInfo.setmSubtype(mSubtype);
		PhotoMsgDB.getInstance().savePicMsgtoDB(photoMsgDBInfo);

		// 保存成功后记录日志
		WorklogManage.saveWorklog(3, 0, mPicSum.toString(), 1);
	}

	/** 初始化PopupWindow */
	protected void initPopuptWindow() {
		// 获取PopupWindow的布局
		mPopupWindowView = getLayoutInflater().inflate(R.layout.photomanage_popupwindow, null, false);

		// The popup covers the whole screen, so a touch on its root view outside the buttons
		// dismisses it.
		int popupWindowWidth = HardWare.getScreenWidth();
		int popupWindowHeight = HardWare.getScreenHeight();
		// 创建PopupWindow
		mPopupWindow = new PopupWindow(mPopupWindowView, popupWindowWidth, popupWindowHeight, true);
		// 设置PopupWindow获取焦点
		mPopupWindow.setFocusable(true);
		// 设置PopupWindow可触摸
		mPopupWindow.setTouchable(true);
		// 设置点击空白处销毁PopupWindow
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindowView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击空白处销毁弹窗
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});
	}

	/** 初始化PopupWindow下的按钮 */
	protected void initPopupButton() {
		// Retake button: the camera is started first and mIsAdd set after, which still works
		// because the result arrives later; mIsAdd is set whether or not the camera opened.
		Button btn1 = (Button) mPopupWindowView.findViewById(R.id.button_photo_popupwindow_1);
		btn1.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// 调用相机进行拍照
				startTakePhoto();
				if (TextUtils.isEmpty(mPhotoId)) {
					mIsAdd = true;
				} else {
					mIsAdd = false;
				}
				mPopupWindow.dismiss();
			}
		});
		Button btn2 = (Button) mPopupWindowView.findViewById(R.id.button_photo_popupwindow_2);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Popup delete acts at once, unlike the long press, which asks for confirmation
				// through openDelDialog.
				if (!TextUtils.isEmpty(mPhotoId) && !mPhotoId.equals("-1")) {
					deletePhoto();
				}
				mPopupWindow.dismiss();
			}
		});
		Button btn3 = (Button) mPopupWindowView.findViewById(R.id.button_photo_popupwindow_3);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	// Opens the camera only when isCanOpenTakePhoto allows it, recording the start time and the
	// current size of photo.jpg as the baseline onActivityResult compares against; returns whether
	// it started.
	private boolean startTakePhoto() {
		boolean bCan = false;
		if (PhotoUtil.getInstance().isCanOpenTakePhoto(this)) {
			takePictureTime = GpsUtils.getDateTime();// 拍照时间

			String name = Constant.FILE_IMAGE_DIR + "photo.jpg";
			mPhotoSize = PhotoUtil.getInstance().getFileSize(name);

			// 根据拍摄类型获取对应尺寸
			int size[] = PhotoUtil.getInstance().getBitMapWidthHeight(mPicSum.getPicType());
			// 调用系统拍照接口，调用系统照相程序
			Intent it = PhotoUtil.getInstance().getPhotoIntent();
			it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			it.putExtra("mWidth", size[0]);
			it.putExtra("mHeight", size[1]);
			startActivityForResult(it, TAKE_PICTURE);
			bCan = true;
		}
		return bCan;
	}

	// Adapter实现动态加载
	private class CommentAdapter extends BaseAdapter {

		// 获取Item条数
		@Override
		public int getCount() {
			// Always mMaxNum, so empty slots appear in the gallery and can be selected to add a
			// photo.
			return mMaxNum;
		}

		// 获取Item对象
		@Override
		public Object getItem(int position) {
			return position;
		}

		// 获取itemID
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View是否为空
			if (convertView == null) {
				// 加载布局
				convertView = LayoutInflater.from(MultiPhotoActivity.this).inflate(R.layout.photomanage_multiphoto_listview_item, null);
				// 实例化ViewHolder
				holder = new ViewHolder();
				// 获取控件
				ImageView image = (ImageView) convertView.findViewById(R.id.image_image);
				// 给ViewHolder赋值
				holder.image = image;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Thumbnails use the single-argument getBitmap; an empty or unreadable slot shows
			// transparent.
			Bitmap bm = PhotoUtil.getInstance().getBitmap(mNewIdArrays[position]);
			if (bm != null) {
				holder.image.setImageBitmap(bm);
			} else {
				holder.image.setImageResource(R.color.transparent);
			}
			return convertView;
		}

		// 自定义内部类
		class ViewHolder {
			ImageView image;
		}
	}

	protected void openDelDialog() {
		DialogView dv = new DialogView(MultiPhotoActivity.this, new DialogView.ConfirmListener() {
			public void onClick() {
				deletePhoto();
			}
		}, "确定删除该照片");
		dv.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup; when isCanClose refuses, result stays true and the key
		// is consumed without leaving.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				result = false;
			} else if (isCanClose()) {
				if (mIsSingleStep) {
					// In single-step mode back only opens the end-visit dialog, and the key is
					// consumed.
					openQueryEndVisitDialog();
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private boolean isCanClose() {
		boolean bClose = true;
		// Example: direct mode with MinNum 2 and one photo taken shows a toast and keeps the
		// screen open; a disabled screen is never held.
		if (!bDisabled && mIsDirect && mPhotoNum < mMinNum) {
			new WarningView().toast(this, "请至少拍照" + mMinNum + "张！");
			bClose = false;
		}
		return bClose;
	}

	private void openQueryEndVisitDialog() {
		// The visit tag from SystemCodeDB is appended to the prompt; confirming finishes without
		// setting a result, unlike onBackPressed.
		String hint = getResources().getString(R.string.visit_query_endvisit) + SystemCodeDB.getInstance().getVisitTag();
		DialogView dv = new DialogView(MultiPhotoActivity.this, new DialogView.ConfirmListener() {
			public void onClick() {
				MultiPhotoActivity.this.finish();
			}
		}, hint);
		dv.show();
	}

	@Override
	public void onBackPressed() {
		// Returns the PicSumInfo with RESULT_OK; reached from the left title button or the back
		// key after isCanClose passes.
		Intent intent = new Intent();
		intent.putExtra("PicSum", mPicSum);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
}
