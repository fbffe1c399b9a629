/*
 * Shows, takes, replaces or deletes one photo and a short remark for the record described by the
 * PicSumInfo passed in the intent. onCreate reads the intent flags, looks up the photo id through
 * PhotoMsgDB and builds the layout. If there is no photo and the screen is not disabled, it starts
 * the camera at once; onActivityResult then names the new photo, stores its file and record, and
 * removes the one it replaces. mPhotoId is the shared state: empty means no photo yet,
 * RETAKE_PICTURE means the photo was deleted, and any other value is a stored photo id. Leaving
 * through the save listener or the back key checks the position and minimum-count rules before
 * returning PicSum and the position, and onDestroy writes the edited remark.
 */
package com.zenvotec.crm.photomanage;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

public class SinglePhotoActivity extends UniversalUIActivity
{
	/**
	 * Enforced by an InputFilter.LengthFilter in initCtrol, while mTxtNum shows how many of these
	 * characters are used.
	 */
	private static final	int DESCRIBE_MAXLEN 	= 20;	// 最多允许输入20个字符
	/**
	 * Value of mPhotoId or mOldPhotoId after a photo is deleted; every check treats it like an
	 * empty id, meaning "no photo".
	 */
	private static final	String RETAKE_PICTURE 	= "-1";
	/**
	 * Request code that onActivityResult matches before handling a camera result.
	 */
	private static final	int TAKE_PICTURE 		= 1;
	
	private Bitmap				mBitmap;
	private Button 				mButtonBg;
	private Button 				mButtonEditpic; 	// 操作pop的弹出
	private EditText 			mEditDescribe;
	/**
	 * The V sizes frame a portrait photo and the H sizes a landscape one, both in a 3:4 ratio
	 * computed in onCreate.
	 */
	private int					mHeightH;
	private int					mHeightV;
	private ImageView 			mImageView;
	private ImageView 			mImageViewNoPic;
	/**
	 * When true, isCanClose enforces mMinNum and onDestroy updates the visit step status.
	 */
	private boolean				mIsDirect;
	private String 				mOldPhotoId;		// 历史照片ID
	private RelativeLayout 		mPackagePicLyt;
	private String 				mPhotoId;
	/**
	 * Point of interest resolved from the photo's stored position; when it is empty and
	 * mNeedCheckPos is set, leaving asks the user to confirm or retake.
	 */
	private String 				mPhotoPoi;
	private RadioButton			mNo;
	private RadioButton			mYes;
	
	private RelativeLayout 		mPicLyt;
	private PopupWindow 		mPopupWindow;
	private View				mPopupWindowView;
	private PicSumInfo 			mPicSum;			// 添加照片时的摘要项
	private TextView			mTextPos;
	private TextView			mTimeTv;
	private TextView 			mTxtNum;
	private int					mWidthH;
	private int					mWidthV;
	private boolean				mNeedCheckPos;
	/**
	 * Bottom confirm/cancel mode: the save listener moves from the title bar to the bottom button,
	 * and the back key finishes without any checks.
	 */
	private boolean				bShowBottomBtn;
	private boolean				mIsJoin;
	private String				mStrDescribeData;
	private LinearLayout 		mJoinLayout;		//是否参加早会
	
	private int					mMinNum;
	private int					mSubtype;
	
	/**
	 * Set just before the camera starts, so onActivityResult can pass it to isEffectivePhoto; it
	 * is kept across instance-state saves.
	 */
	private String 				takePictureTime; 	// 拍照之前的时间
	private boolean				bDisabled;
	private boolean				bTitleRightBtn;
	/**
	 * Cleared only by the bottom cancel button, which stops onDestroy from writing the remark
	 * back.
	 */
	private boolean				bSaveData 		= true;
	/**
	 * When true, a successful close shows the end-visit dialog instead of returning a result.
	 */
	private boolean				mIsSingleStep;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 任务名称
		String mTitle = "";
		
		int w 	= HardWare.getScreenWidth();	// 显示器的宽度
		int h 	= HardWare.getScreenHeight();	// 显示器的高度
		
		// real Image Size 
		mHeightV = h - GpsUtils.dip2px(183) - GpsUtils.dip2px(h * 20 / 480);
		mWidthV = mHeightV * 3 / 4;
		// Same scheme for landscape: h = 800 gives 16 dip of margin, and a mWidthH of 480 gives a
		// mHeightH of 360.
		mWidthH = w - GpsUtils.dip2px(h * 10 / 480);
		mHeightH = mWidthH * 3 / 4;

		mTitle = getIntent().getStringExtra("Title");
		if (mTitle == null || mTitle.length() <= 0)
		{
			mTitle = "拍照";
		}
		
		mMinNum = getIntent().getIntExtra("MinNum", 0);	// 最少要拍摄照片的张数
		mSubtype = getIntent().getIntExtra("subType", 0);
		mIsDirect = getIntent().getBooleanExtra("IsDirect", false);
		mNeedCheckPos = getIntent().getBooleanExtra("NeedCheckPos", false);
		bShowBottomBtn = getIntent().getBooleanExtra("bShowBottomBtn", false);
		bTitleRightBtn = getIntent().getBooleanExtra("bTitleRightBtn", false);
		bDisabled = getIntent().getBooleanExtra("bDisabled", false);
		// The title-bar save button gets the listener only when there are no bottom buttons;
		// otherwise showBottomBtn attaches it to the confirm button.
		View.OnClickListener listener = null;
		if (!bShowBottomBtn) {
			listener = saveOnClickListener;
		} else {
			listener = null;
		}
		mPicSum = (PicSumInfo)getIntent().getSerializableExtra("PicSum");
		mIsSingleStep = getIntent().getBooleanExtra("IsSingleStep", false);
		
		// With the title-bar button and an editable screen, lookup 1 becomes the history photo and
		// lookup 0 the current one. When disabled, lookup 1 is shown as the current photo. Without
		// a PicSum, an empty one is created so later getters still have an object.
		if(mPicSum != null)
		{	
			if (bTitleRightBtn) {
				if (!bDisabled) {
					mOldPhotoId = PhotoMsgDB.getInstance().getPhotoId(mPicSum, 1);
					mPhotoId = PhotoMsgDB.getInstance().getPhotoId(mPicSum, 0);
				} else {
					mPhotoId = PhotoMsgDB.getInstance().getPhotoId(mPicSum, 1);
				} 
			} else {
				mPhotoId = PhotoMsgDB.getInstance().getPhotoId(mPicSum);
			}
		} else {
			mPicSum = new PicSumInfo();
		}	// end if
		
		// The history button only appears when a history id exists and has not been deleted.
		if (bTitleRightBtn && !TextUtils.isEmpty(mOldPhotoId) 
				&& !RETAKE_PICTURE.equals(mOldPhotoId))
		{
			//先判断历史照片是否存在
			initLayoutAndTitle(R.layout.photomanage_single_photo_activity, mTitle, "历史\n照片", listener, originalClickListener);
		}
		else
		{
			initLayoutAndTitle(R.layout.photomanage_single_photo_activity, mTitle, "", listener, null);
		}
		
		// initCtrol must run before the visibility changes below and before showBottomBtn, because
		// they use views it looks up.
		initCtrol();
		// 如果photoid为空，弹出拍照界面
		if (savedInstanceState == null && TextUtils.isEmpty(mPhotoId))
		{
			mButtonEditpic.setVisibility(View.GONE);
			mImageView.setVisibility(View.INVISIBLE);
			if(!bDisabled) // 非禁用时启动拍照
            {
				if (!startTakePhoto())
				{
					Toast.makeText(this, "拍照模块启动失败", Toast.LENGTH_SHORT).show();
					finish();
				}
            }
		}
		// The edit-menu button is shown only for a stored photo.
		if (!TextUtils.isEmpty(mPhotoId) && !RETAKE_PICTURE.equals(mPhotoId))
		{
			mButtonEditpic.setVisibility(View.VISIBLE);
		}
		
		showBottomBtn();
	}
	
	private void showBottomBtn()
	{
		// Bottom buttons are wired only in bottom-button mode on an editable screen.
		if (bShowBottomBtn && !bDisabled) {
			mTimeTv.setVisibility(View.VISIBLE);
			View linearLayout = findViewById(R.id.button_layout);
			linearLayout.setVisibility(View.VISIBLE);				
			View button1 = findViewById(R.id.comfirm_btn);
			button1.setOnClickListener(saveOnClickListener);
			View button2 = findViewById(R.id.cancel_btn);
			button2.setOnClickListener(new YXOnClickListener()
			{
				@Override
				public void onNewClick(View v)
				{
				    bSaveData = false;
					// Cancel deletes the photo file and record only for the SIGNACTIVITY type;
					// other types keep the photo taken here.
					if (!TextUtils.isEmpty(mPhotoId) && !RETAKE_PICTURE.equals(mPhotoId) && mPicSum.getPicType() == PhotoType.SIGNACTIVITY.ordinal())
					{					
						PhotoUtil.getInstance().deletePhoto(mPhotoId);
						PhotoMsgDB.getInstance().deletePicMsg(mPhotoId);
					}
					finish();
				}
			});	
		}
	}
	
	/*
	 * 获得控件
	 */
	private void initCtrol()
	{
		mPackagePicLyt = (RelativeLayout)findViewById(R.id.relativelayout_pack_showing);
		// The area is sized to the screen minus 283 dip, but this is applied only when there are
		// no bottom buttons.
		LayoutParams params = new LayoutParams(HardWare.getScreenWidth(), HardWare.getScreenHeight() - GpsUtils.dip2px(283));
		if (!bShowBottomBtn) {
			mPackagePicLyt.setLayoutParams(params);
		}
		// 图片层
		mPicLyt = (RelativeLayout)findViewById(R.id.relativelayout_showimg);
		// Starts with the portrait frame; the bitmap check below may switch it to landscape.
		LayoutParams param = new LayoutParams(mWidthV, mHeightV);
		mPicLyt.setLayoutParams(param);
		mEditDescribe = (EditText)findViewById(R.id.edit_describe);
		mButtonEditpic = (Button)findViewById(R.id.button_editpic);
		mImageView = (ImageView)findViewById(R.id.image_image);
		mImageViewNoPic = (ImageView)findViewById(R.id.image_no_pic);
		mButtonBg = (Button)findViewById(R.id.button_image_bg);
		mTxtNum = (TextView)findViewById(R.id.text_alterable_num);

		// For a stored photo, the saved remark and its length fill the editor and the counter.
		if (!TextUtils.isEmpty(mPhotoId) && !RETAKE_PICTURE.equals(mPhotoId))
		{
			mStrDescribeData = PhotoMsgDB.getInstance().getDescribeStr(mPhotoId);
			
			mImageViewNoPic.setVisibility(View.GONE);
			if (mStrDescribeData != null && mStrDescribeData.length() > 0)
			{
				mEditDescribe.setText(mStrDescribeData);
				mTxtNum.setText(String.valueOf(mStrDescribeData.length()));
			}	
			
		}
		mEditDescribe.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DESCRIBE_MAXLEN)});
		mEditDescribe.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				int number = s.length();
				mTxtNum.setText("" + number);
			}

		});
		// When no usable bitmap comes back, the else branch shows the portrait frame and the
		// placeholder and hides the edit button.
		mBitmap = PhotoUtil.getInstance().getBitmap(mPhotoId,true);
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			// Orientation comes from comparing the sides: 600x800 is taller than it is wide and
			// uses the V frame, while a square or wider image uses the H frame.
			if(mBitmap.getHeight() > mBitmap.getWidth())
			{
				LayoutParams paramV = new LayoutParams(mWidthV, mHeightV);
				mPicLyt.setLayoutParams(paramV);
				mButtonBg.setHeight(mHeightV);
				mButtonBg.setWidth(mWidthV);
			}
			else
			{
				LayoutParams paramH = new LayoutParams(mWidthH, mHeightH);
				mPicLyt.setLayoutParams(paramH);
				mButtonBg.setHeight(mHeightH);
				mButtonBg.setWidth(mWidthH);
			}
			mImageView.setImageBitmap(mBitmap);
		}
		else
		{
			LayoutParams paramV = new LayoutParams(mWidthV, mHeightV);
			mPicLyt.setLayoutParams(paramV);
			mButtonBg.setHeight(mHeightV);
			mButtonBg.setWidth(mWidthV);
			mImageViewNoPic.setVisibility(View.VISIBLE);
			//是否弹出摄像头、是否删除图片
			mButtonEditpic.setVisibility(View.GONE); 
		}

		// The popup is built once here; its buttons are bound each time it is shown, in
		// initPopupButton.
		initPopuptWindow();
		mButtonEditpic.setOnClickListener(new YXOnClickListener()
		{

			@Override
			public void onNewClick(View v)
			{
				mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
				initPopupButton();
			}

		});
		// 弹出摄像界面
		mButtonBg.setOnClickListener(new YXOnClickListener()
		{
			@Override
			public void onNewClick(View v)
			{
				// With a stored photo, tapping the background does nothing; retakes go through the
				// popup menu.
				if(TextUtils.isEmpty(mPhotoId) || RETAKE_PICTURE.equals(mPhotoId))
				{
					startTakePhoto();
				}
			}
		});
		// 长按
		mImageView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// 弹出删除照片的对话框
				if (!TextUtils.isEmpty(mPhotoId) && !RETAKE_PICTURE.equals(mPhotoId))
				{
					openDelDialog();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});	
		// Views are disabled after their listeners are set; title and bottom buttons stay active.
		if (bDisabled) {
			setEnable();
		}
		
		mTextPos = (TextView)findViewById(R.id.text_photo_pos);
		mTimeTv = (TextView)findViewById(R.id.time_tv);
		mJoinLayout = (LinearLayout)findViewById(R.id.jionlayout);
		mYes = (RadioButton)findViewById(R.id.yes);
		mNo = (RadioButton)findViewById(R.id.no);
		
		//如果有照片，显示照片位置和拍照时间，否则显示当前位置
		if (!TextUtils.isEmpty(mPhotoId) && !RETAKE_PICTURE.equals(mPhotoId)) {
			PhotoMsgDBInfo photoInfo = PhotoMsgDB.getInstance().getPhotoUploadInfo(mPhotoId);
			if (photoInfo != null) {
				mPhotoPoi = Position.getPoiFromPos(photoInfo.getPos());
				mTextPos.setText("照片位置: " + mPhotoPoi);
				mTimeTv.setText("拍照时间: " + photoInfo.getTime());
			}
		}  else {
			mTextPos.setText("当前位置: " + GpsBaidu.getInstance().getPositionAddress());
		}
		// 是否参加早会参会
		mIsJoin = getIntent().getBooleanExtra("isJoinLayout", false);
		if (mIsJoin) {
			mJoinLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setEnable()
	{
		mPackagePicLyt.setEnabled(false);
		mPicLyt.setEnabled(false);
		mEditDescribe.setEnabled(false);
		mButtonEditpic.setEnabled(false);
		mImageView.setEnabled(false);
		mImageViewNoPic.setEnabled(false);
		mButtonBg.setEnabled(false);
		mTxtNum.setEnabled(false);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// After a deletion, coming back to the screen keeps the placeholder shown in place of the
		// old image.
		if (RETAKE_PICTURE.equals(mPhotoId))
		{
			mImageViewNoPic.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * 打开删除照片对话框
	 */
	protected void openDelDialog()
	{
		// On confirm, the file and the record are removed and mPhotoId becomes RETAKE_PICTURE. The
		// layout returns to the portrait frame showing the current position.
		DialogView dv = new DialogView(this, new DialogView.ConfirmListener()
		{
			@Override
			public void onClick()
			{
				
				if (!TextUtils.isEmpty(mPhotoId) && !RETAKE_PICTURE.equals(mPhotoId))
				{
					// 删除文件
					PhotoUtil.getInstance().deletePhoto(mPhotoId);
					// 删除数据库记录
					PhotoMsgDB.getInstance().deletePicMsg(mPhotoId);
					mPhotoId = RETAKE_PICTURE;
					//重新设置界面布局
					LayoutParams paramV = new LayoutParams(mWidthV, mHeightV);
					mPicLyt.setLayoutParams(paramV);
					mImageViewNoPic.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.INVISIBLE);
					mButtonEditpic.setVisibility(View.GONE);
					
					mTextPos.setText("当前位置: " + GpsBaidu.getInstance().getPositionAddress());
				}
			}
		}, "确定删除该照片");
		dv.show();
	}

	private boolean startTakePhoto()
	{
		boolean result = false;
		// Returns false without starting anything when isCanOpenTakePhoto refuses. The requested
		// width and height come from the photo type as size[0] and size[1].
		if (PhotoUtil.getInstance().isCanOpenTakePhoto(SinglePhotoActivity.this))
		{
		    takePictureTime = GpsUtils.getDateTime();		
			int[] size = PhotoUtil.getInstance().getBitMapWidthHeight(mPicSum.getPicType());
			Intent intent = PhotoUtil.getInstance().getPhotoIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("mWidth", size[0]);				// 拍照图像宽度
			intent.putExtra("mHeight", size[1]);			// 拍照图像高度
			startActivityForResult(intent, TAKE_PICTURE);
			result = true;
		}
		return result;
	}
	
	/*
	 * 存储修改后的描述数据
	 */
	protected void savePicMsgtoDB()
	{
		// Updates only the remark column of the row whose uploadid equals mPhotoId; nothing is
		// written when no such record exists, for example after a deletion.
		if (PhotoMsgDB.getInstance().isPicMsgExit(mPhotoId))
		{
			String where = "uploadid";
			ContentValues cv = new ContentValues();
			cv.put("remark", mEditDescribe.getText().toString());
			DBUtils.getInstance().updateTable("table_work_photomsg", cv, where, mPhotoId);
		}
	}
	
	/*
	 * 重写onActivityResult(),用于获取调用拍照获取数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 接收返回的图片信息
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK)
		{
			// 旧照片在新照片获取成功后再删除
			String oldPhotoId = mPhotoId;
			
			mButtonEditpic.setVisibility(View.VISIBLE);
			int userid = PrefsSys.getUserId(); // 获取用户ID,并将其转换为16进制
			// The id is the user id in hex, left-padded with zeros to 8 characters, followed by
			// the millisecond time. For example, user 255 gives "ff", so "000000ff" plus the time.
			String userId = Integer.toHexString(userid);
			StringBuffer sb = new StringBuffer();
			for (int i = userId.length(); i < 8; i++)
			{
				sb.append("0");	// 补够8个字节
			}
			sb.append(userId);
			sb.append(GpsUtils.getMilliTime());
			mPhotoId = sb.toString();
			// 删除原照片
			if (data != null)
			{
				// The item the camera returned is removed from the content resolver; failures are
				// only logged.
				Uri uri = data.getData();
				if (uri != null)
				{
					try
					{
						getContentResolver().delete(uri, null, null);
					}catch (Exception e)
					{
						e.printStackTrace();
						YXLog.d("singlephotoactivity", e.toString());
					}
				}
			}
			int[] size = PhotoUtil.getInstance().getBitMapWidthHeight(mPicSum.getPicType());
			Bitmap bitmap = null;
			// The captured file is read only when a start time exists and isEffectivePhoto accepts
			// it; otherwise bitmap stays null and the old id is restored.
			if (takePictureTime != null && PhotoUtil.getInstance().isEffectivePhoto(takePictureTime))
			{
				//获取拍的照片
				bitmap = PhotoUtil.getInstance().getResizedBitmap(Constant.FILE_IMAGE_DIR + "photo.jpg", size[0], size[1]); 
				PhotoUtil.getInstance().deleteOldPhoto(); // 删除之前拍摄的照片
			}

			// The old photo is deleted only now, after the new one loaded, so a failed capture
			// never loses it.
			if (bitmap != null)
			{ // 照片保存到设备上 ,保存信息到数据库
				// 删除旧照片
				if (!TextUtils.isEmpty(oldPhotoId) && !RETAKE_PICTURE.equals(oldPhotoId))
				{
					// 删除文件
					PhotoUtil.getInstance().deletePhoto(oldPhotoId);
					// 删除数据库记录
					PhotoMsgDB.getInstance().deletePicMsg(oldPhotoId);
				}
				// The record takes its keys from mPicSum, the current position as JSON, the typed
				// remark, the current time and index 1.
				PhotoMsgDBInfo photoMsgDBInfo = new PhotoMsgDBInfo();
				photoMsgDBInfo.setEventFlag(mPicSum.getEventFlag());
				photoMsgDBInfo.setObjId(mPicSum.getObjId());
				photoMsgDBInfo.setStepId(mPicSum.getStepId());
				photoMsgDBInfo.setVisitId(mPicSum.getVisitId());
				photoMsgDBInfo.setPicType(mPicSum.getPicType());
				photoMsgDBInfo.setPos(Position.getPosJSONObject().toString());
				photoMsgDBInfo.setPhotoName(mPhotoId + "");
				photoMsgDBInfo.setUploadId(mPhotoId);
				photoMsgDBInfo.setRemark(mEditDescribe.getText().toString());
				photoMsgDBInfo.setTime(GpsUtils.getDateTime());
				photoMsgDBInfo.setIndex(1);
				photoMsgDBInfo.setOtherItem(mPicSum.getOtherItem());
				photoMsgDBInfo.setmSubtype(mSubtype);
				
				// 保存日志信息
				WorklogManage.saveWorklog(3, 0, mPicSum.toString(), 1);
				PhotoMsgDB.getInstance().savePicMsgtoDB(photoMsgDBInfo);
				// If this returns null, the landscape branch below is chosen and the image view
				// keeps its previous content.
				mBitmap = PhotoUtil.getInstance().getBitmap(bitmap, 100, mPicSum.getPicType(),mPhotoId);

				if(mBitmap != null && mBitmap.getHeight() > mBitmap.getWidth())
				{
					LayoutParams paramV = new LayoutParams(mWidthV, mHeightV);
					mPicLyt.setLayoutParams(paramV);
					mButtonBg.setHeight(mHeightV);
					mButtonBg.setWidth(mWidthV);
				}
				else
				{
					LayoutParams paramH = new LayoutParams(mWidthH, mHeightH);
					mPicLyt.setLayoutParams(paramH);
					mButtonBg.setHeight(mHeightH);
					mButtonBg.setWidth(mWidthH);				
				}
				
				if (mBitmap != null && !mBitmap.isRecycled())
				{
					mImageView.setImageBitmap(mBitmap);
				}
				mImageViewNoPic.setVisibility(View.GONE);
				mImageView.setVisibility(View.VISIBLE);
				
				// An empty point of interest here makes the unknown-position check fire when
				// leaving.
				mPhotoPoi = Position.getPoiFromPos(photoMsgDBInfo.getPos());
				mTextPos.setText("照片位置: " + mPhotoPoi);
				mTimeTv.setText("拍照时间:" + photoMsgDBInfo.getTime());
			}
			else
			{
				// Drops the freshly generated id so the screen keeps pointing at the previous
				// photo.
				mPhotoId = oldPhotoId;
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Pairs with onSaveInstanceState so the photo id and camera start time survive recreation
		// of the activity.
		mPhotoId = savedInstanceState.getString("photoId");
		takePictureTime = savedInstanceState.getString("takePictureTime");		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("photoId", mPhotoId);
		outState.putString("takePictureTime", takePictureTime);
	}
	
	@Override
	protected void onDestroy()
	{
		// Writes the remark unless the bottom cancel button cleared bSaveData.
		if (bSaveData) {
			savePicMsgtoDB(); // 存储修改后的照片描信息
		}

		super.onDestroy();
		System.gc();
		// Requires a non-null visit id in mPicSum; in direct mode it passes status 1 for this
		// visit step.
		if (mPicSum.getVisitId().length() > 0 && mIsDirect) {
			VisitSchemeDB.getInstance().updateVisitStatus(mPicSum.getVisitId(),
					mPicSum.getStepId(), 1);
		}
		mPicSum = null;
	}
	
	/**
	 * 初始化popupWindow
	 */
	protected void initPopuptWindow()
	{
		mPopupWindowView = getLayoutInflater().inflate(R.layout.photomanage_popupwindow, null, false);
		int popupWindowWidth = HardWare.getScreenWidth();
		int popupWindowHeight = HardWare.getScreenHeight();

		// A full-screen, focusable popup; a touch that reaches its root view closes it.
		mPopupWindow = new PopupWindow(
				mPopupWindowView, popupWindowWidth,
				popupWindowHeight, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindowView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow != null && mPopupWindow.isShowing())
				{
					mPopupWindow.dismiss();
				}
				return false;
			}
		});
	}
	
	/**
	 * 初始化PopupWindow内的Button
	 */
	protected void initPopupButton()
	{
		// Listeners are rebound on every show. The first button retakes, and the old photo stays
		// until onActivityResult accepts a new one.
		Button btn = (Button)mPopupWindowView.findViewById(R.id.button_photo_popupwindow_1);
		btn.setOnClickListener(new YXOnClickListener()
		{
			@Override
			public void onNewClick(View v)
			{	
				startTakePhoto();
				mPopupWindow.dismiss();
			}
		});
		// The second button deletes like openDelDialog. It also resizes the background button and
		// clears the photo time.
		btn = (Button)mPopupWindowView.findViewById(R.id.button_photo_popupwindow_2);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 删除照片
				if(!TextUtils.isEmpty(mPhotoId) && !RETAKE_PICTURE.equals(mPhotoId))
				{
					// 删除文件
					PhotoUtil.getInstance().deletePhoto(mPhotoId);
					mButtonEditpic.setVisibility(View.GONE);
					
					// 删除数据库记录
					PhotoMsgDB.getInstance().deletePicMsg(mPhotoId);
					mPhotoId = RETAKE_PICTURE;
					// 重新设置界面布局
					LayoutParams paramV = new LayoutParams(mWidthV, mHeightV);
					mPicLyt.setLayoutParams(paramV);
					mButtonBg.setHeight(mHeightV);
					mButtonBg.setWidth(mWidthV);
					mImageViewNoPic.setVisibility(View.VISIBLE);
					mImageView.setVisibility(View.INVISIBLE);
					
					// 重新显示位置
					mTextPos.setText("当前位置: " + GpsBaidu.getInstance().getPositionAddress());
					// 拍照时间
					mTimeTv.setText("拍照时间:");
				}
				mPopupWindow.dismiss();

			}
		});
		// The third button only closes the menu.
		btn = (Button)mPopupWindowView.findViewById(R.id.button_photo_popupwindow_3);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopupWindow.dismiss();
			}
		});
	}   
	
	private boolean isCanClose() {
		// 要求至少拍摄mMinNum张照片
		boolean canClose = true;
		// Only an editable, direct screen checks the count. Since the screen holds at most one
		// photo, any mMinNum above zero just requires one photo: mMinNum 2 still warns "请至少拍照2张"
		// but passes once a photo exists.
		if (!bDisabled && mIsDirect) {
			if ((TextUtils.isEmpty(mPhotoId) || RETAKE_PICTURE.equals(mPhotoId))
					&& mMinNum > 0) {
				new WarningView().toast(SinglePhotoActivity.this, "请至少拍照" + mMinNum
						+ "张！");
				canClose = false;
			} 
		} else {
			canClose = true;
		}
		
		return canClose;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Checks run in this order: bottom-button or disabled mode exits at once, then an open
			// popup is closed, then an unknown position asks for confirmation, then the minimum
			// count is applied. Branches that open dialogs return true and consume the key.
			if (bShowBottomBtn || bDisabled) {
				finish();
			} else
			if (mPopupWindow != null && mPopupWindow.isShowing())
			{
				mPopupWindow.dismiss();
				result = false;
			}
			// 照片定位状态为未知地址时,可选择再次拍摄
			else if (!TextUtils.isEmpty(mPhotoId) && !RETAKE_PICTURE.equals(mPhotoId) && mNeedCheckPos 
					&& TextUtils.isEmpty(mPhotoPoi))
			{
				openCheckPhotoPosDialog();
			} else if (isCanClose()) {
				if (mIsSingleStep) {// 单环节外访弹出结束外访对话框
					openQueryEndVisitDialog();
				} else {
					// Unlike the save button, the back key returns no Remark or
					// attentMorningMeeting.
					Intent resultIntent = new Intent();
					resultIntent.putExtra("PhotoPoi", mPhotoPoi);
					resultIntent.putExtra("PicSum", mPicSum);
					setResult(RESULT_OK, resultIntent);
					result = super.onKeyDown(keyCode, event);
				}
			}
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 退出时，提示未知位置
	 */
	private void openCheckPhotoPosDialog()
	{
		// Submit runs the normal close path, and retake starts the camera again. The button texts
		// are set after show().
		String hint ="当前照片定位状态为未知地址, 请确认是否提交？";
		DialogView dialog = new DialogView(this, new DialogView.ConfirmListener()
		{
			@Override
			public void onClick()
			{
				if (isCanClose()) {
					if (mIsSingleStep) {// 单环节外访弹出结束外访对话框
						openQueryEndVisitDialog();
					} else {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("PicSum", mPicSum);
						resultIntent.putExtra("PhotoPoi", mPhotoPoi);
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				}
			}
		}, new DialogView.CancelListener()
		{
			@Override
			public void onClick()
			{ 
				startTakePhoto();
			}
		}, hint);
		dialog.show();
		dialog.setConfirmBtnText("提交");
		dialog.setCancelBtnText("重拍");
	}
	
	private View.OnClickListener originalClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Opens the viewer for the history photo together with its remark.
			if (!TextUtils.isEmpty(mOldPhotoId) && !RETAKE_PICTURE.equals(mOldPhotoId))
			{
				// 查看照片
				Intent intent = new Intent(SinglePhotoActivity.this, PhotoImageViewActivity.class);
				intent.putExtra("mPhotoId", mOldPhotoId);
				intent.putExtra("mDescribe", PhotoMsgDB.getInstance().getDescribeStr(mOldPhotoId));
				startActivity(intent);
			}
		}
		
	};
	
	private View.OnClickListener saveOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
				// Follows the same checks as the back key, but the result also carries the remark
				// and the meeting answer.
				if (bDisabled) {
					finish();
				} else {
					if (!TextUtils.isEmpty(mPhotoId) && !RETAKE_PICTURE.equals(mPhotoId) && mNeedCheckPos 
							&& TextUtils.isEmpty(mPhotoPoi))
					{
						openCheckPhotoPosDialog();
					} else if (isCanClose()) {
						if (mIsSingleStep) {// 单环节外访弹出结束外访对话框
							openQueryEndVisitDialog();
						} else {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("PhotoPoi", mPhotoPoi);
							resultIntent.putExtra("PicSum", mPicSum);
							resultIntent.putExtra("Remark", mEditDescribe.getText().toString());
							// -1 when the join layout is hidden or neither option is checked;
							// otherwise 1 for yes and 0 for no.
							int isJoin = -1;
							if (mIsJoin) {
								if (mYes.isChecked()) {
									isJoin = 1;
								} else if (mNo.isChecked()) {
									isJoin = 0;
								}
							}
							resultIntent.putExtra("attentMorningMeeting", isJoin);
							setResult(RESULT_OK, resultIntent);
							finish();
						}					
					}
				}
			}

	};
	
	/**
	 * 打开结束外访的提示对话框
	 */
	private void openQueryEndVisitDialog() {
		// The hint is the string resource followed by the visit tag. Confirm only finishes, and no
		// result is set here.
		String hint = getResources().getString(R.string.visit_query_endvisit);
		hint += SystemCodeDB.getInstance().getVisitTag();
		DialogView dialog = new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				finish();
			}
		}, hint);
		dialog.show();
	}
	
}
