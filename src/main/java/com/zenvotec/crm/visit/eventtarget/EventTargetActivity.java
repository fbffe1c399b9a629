/*
 * Builds one editable row per user code named in the field's JSON args and keeps the event-target
 * table in step with the photos taken for each row. Each row has a tick toggle, pass/no-pass
 * radios shown only in check mode, and a thumbnail that opens the single- or multi-photo screen.
 * The shared mPicSum serves as the photo-query key: its object id is switched to the current row's
 * id before every PhotoMsgDB lookup. When the photo screen returns, that row's photo ids are read
 * again, written to its record and shown as the thumbnail. initParam must run before findViews,
 * because the rows are built from the user codes and mPicSum it sets up.
 */
package com.zenvotec.crm.visit.eventtarget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.SinglePhotoActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.VisitFieldInfo;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTargetActivity extends UniversalUIActivity {
	/**
	 * Matched in onActivityResult so that only results from the photo screens launched by
	 * imageClickListener update a row.
	 */
	private static final int REQUEST_TAKE_PHOTO = 101;
	
	/**
	 * When true the screen is read-only: there is no save button and no tick or radio listeners,
	 * and the save listener only finishes. Thumbnails stay clickable and the flag is passed on to
	 * the photo screen.
	 */
	private boolean bDisabled ;
    private int mShopId ;
    private VisitFieldInfo mField ;
    private int mStepId ;
    
    /**
     * Read from the "least" arg, which defaults to 0. Enforced in saveData and passed to the photo
     * screen.
     */
    private int mMinNum;
    /**
     * Read from the "count" arg, which defaults to 1, or set to 4 when no field is given. A value
     * of 1 opens SinglePhotoActivity and a larger value opens MultiPhotoActivity.
     */
    private int mMaxNum;
    
    /**
     * Index of the row whose photo screen is open, so that onActivityResult knows which row to
     * refresh. It is -1 until a thumbnail is tapped.
     */
    private int mCurIndex = -1 ;
    
    /**
     * A single key object reused for all rows. Every caller sets its object id to the row's
     * user-code id before querying photos or starting the photo screen.
     */
    private PicSumInfo mPicSum ;
    
    /**
     * Row order follows this list. A row's index is used as the tag on its views, and index+1 is
     * used as the row view's id.
     */
    private ArrayList<FormUserCode> mUserCodes = new ArrayList<FormUserCode>();
    private int mSubType ;
    private int mIsCheckVisit ;    //(0,Stage; 1, Check)
    private boolean mShowOldPhoto;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShopId = getIntent().getIntExtra("ShopId", 0) ;
        mField = (VisitFieldInfo)getIntent().getSerializableExtra("Field") ;
        mStepId = getIntent().getIntExtra("StepId", 0) ;
        mIsCheckVisit = getIntent().getIntExtra("IsCheckVisit", 0) ;
        bDisabled = getIntent().getBooleanExtra("bDisabled", false) ;
        // Only forwarded to the photo screen as "bTitleRightBtn".
        mShowOldPhoto = getIntent().getBooleanExtra("bTitleRightBtn", false);
    	String title = getIntent().getStringExtra("Title") ;
    	// Falls back to a built-in title when the extra is missing or empty.
    	if (TextUtils.isEmpty(title)) {
    		title = "阶段活动管理" ;
    	}
        initLayoutAndTitle(R.layout.common_selfdefineactivity, title, null, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				openExitDialog() ;
			}
		}, null) ;
        // The save button is only added in editable mode.
        if(!bDisabled) {
	        initBottomButton(0, null, 0, null, 
					0, null, R.string.save, saveDataListener, 0, null) ;
        }
        // Order matters: findViews reads mUserCodes and mPicSum, which initParam fills.
        initParam() ;
        findViews() ;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy() ;
    }
    
    @Override
    protected void onResume() {
    	super.onResume() ;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState) ;
    	// Keeps the photo-query key across recreation. onRestoreInstanceState then replaces the
    	// copy that onCreate builds again.
    	outState.putSerializable("PicSum", mPicSum) ;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState) ;
    	mPicSum = (PicSumInfo)savedInstanceState.getSerializable("PicSum") ;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data) ;
    	// Ignores unrelated request codes and an index outside the list, for example the initial
    	// -1.
    	if (requestCode == REQUEST_TAKE_PHOTO && mCurIndex >= 0 
    			&& mCurIndex <= mUserCodes.size()-1 ) {
    		// Row views were given id index+1 in findViews, so the row at index 0 is found with id
    		// 1.
    		View groupView = findViewById(mCurIndex+1) ;
    		if (groupView != null) {
    			ImageView image = (ImageView)groupView.findViewById(R.id.image_takepic) ;
	    		int objId = mUserCodes.get(mCurIndex).getId() ;
	    		// Point the shared key at this row before reading back the photo ids the photo
	    		// screen stored.
	    		mPicSum.setObjId(objId) ;
	    		String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(mPicSum);
	    		FormEventTarget item = 
	    				EventTargetDB.getInstance().getEventTargetItem(PrefsSys.getVisitId(), objId) ;
	    		// When nothing is stored for this visit and type yet, a new record is filled with
	    		// shop, type id, type name and visit id.
	    		if (item == null) {
	    			item = new FormEventTarget() ;
	    			item.setShopId(mShopId) ;
	    			item.setTypeId(objId) ;
	    			item.setType(mUserCodes.get(mCurIndex).getName()) ;
					item.setVisitId(PrefsSys.getVisitId()) ;
	    		}
	    		// In stage mode the tick follows the photos: one or more photo ids sets isChecked
	    		// 1 and the selected icon, none sets 0 and the unselected icon. In check mode the
	    		// tick is left as the user set it.
	    		if (mIsCheckVisit == 0) {    //(0,Stage; 1, Check)
		    		Drawable d = getResources().getDrawable(R.drawable.imageview_multi_unsel) ;
		    		if (photoids.length > 0) {
		    			d = getResources().getDrawable(R.drawable.imageview_multi_sel) ;
		    			item.setIsChecked(1) ;
		    		} else {
		    			item.setIsChecked(0) ;
		    		}
					// A compound drawable needs bounds before setCompoundDrawables will draw it.
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight()) ;
					TextView tv = (TextView)groupView.findViewById(R.id.text_item) ;
					tv.setCompoundDrawables(d, null, null, null) ;
					tv.setCompoundDrawablePadding(GpsUtils.dip2px(4)) ;
	    		}
	    		// The row's record is saved with the current photo ids joined by ';'. This clears
	    		// the stored ids when the photo screen left none.
	    		item.setPhotoId(GpsUtils.arrayToString(photoids, ";")) ;
				EventTargetDB.getInstance().saveEventTargetItem(item) ;
				// The first photo id becomes the thumbnail. If its bitmap cannot be loaded, the
				// previous image stays.
				if (photoids.length > 0) {
					String id = photoids[0] ;
					Bitmap bm = PhotoUtil.getInstance().getBitmap(id);
					if (bm != null) {
						image.setImageBitmap(bm) ;
					}
				} else {
					image.setImageResource(R.drawable.imageview_take_pic) ;
				}
    		}
    	}
    }
    
    @Override
    public void onBackPressed() {
    	openExitDialog() ;
    }
    
    /**
     * 打开退出提示框
     */
    private void openExitDialog() {
    	// Saves without prompts before asking, so photo ids are written even if the user cancels.
    	// The screen closes only on confirm.
    	saveData(false) ;
    	
		String hint = this.getResources().getString(R.string.visit_query_close_window) ;
		new DialogView(this, 
			    new DialogView.ConfirmListener() {
					@Override
					public void onClick() {
						EventTargetActivity.this.finish() ;
					}
				}, hint).show();
    }
    
    /**
     * 初始化自定义参数
     */
    private void initParam() {
    	// Parses the field args. A JSONException leaves mUserCodes as the empty list it started
    	// as, so no rows are built.
    	mSubType = 0 ;
    	if (mField != null) {
    		String args = mField.getArgs() ;
    		try {
	    		JSONObject obj = new JSONObject(args) ;
	    		// "uc" selects which user-code group supplies the rows, with "ActivityTarget" as
	    		// the default.
	    		String uc = obj.optString("uc", "ActivityTarget") ;
	    		mMaxNum = obj.optInt("count", 1) ;
		    	mMinNum = obj.optInt("least") ;
	    		mSubType = obj.optInt("subType") ;
		    	mUserCodes = UserCodeDB.getInstance().getUserCode(uc) ;
    		} catch (JSONException e) {
    			e.printStackTrace() ;
    		}
    	} else {
    		mMaxNum = 4 ;
    	}
    	
    	// Fixed parts of the photo key: the shop id goes in as the event flag, with the
    	// common-visit photo type, the step and the current visit. The object id is filled per row
    	// later.
    	mPicSum = new PicSumInfo();
    	mPicSum.setEventFlag(mShopId) ;
    	mPicSum.setPicType(PhotoType.VISIT_COMMON.ordinal());
    	mPicSum.setStepId(mStepId) ;
    	mPicSum.setVisitId(PrefsSys.getVisitId());
    }
    
    /**
     * 查找视图控件
     */
    private void findViews() {
    	int margin = GpsUtils.dip2px(8) ;
    	ScrollView sv = (ScrollView)findViewById(R.id.sv_view) ;
    	LinearLayout layout = new LinearLayout(this) ;
    	layout.setOrientation(LinearLayout.VERTICAL) ;
    	LinearLayout.LayoutParams lps = 
    			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
    					LinearLayout.LayoutParams.WRAP_CONTENT) ;
    	sv.addView(layout, lps) ;
    	
    	TextView tv = new TextView(this) ;
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14) ;
    	tv.setPadding(0, margin, 0, 8) ;
    	tv.setGravity(Gravity.CENTER) ;
    	tv.setBackgroundColor(getResources().getColor(R.color.background)) ;
    	tv.setTextColor(getResources().getColor(R.color.text_blue)) ;
    	tv.setText("每项活动需登记全景、近景或其他照片, 至少一张") ;
    	// The hint text is created but hidden with GONE, so it takes no space.
    	tv.setVisibility(View.GONE) ;
    	LinearLayout.LayoutParams lps1 = 
    			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
    					LinearLayout.LayoutParams.WRAP_CONTENT) ;
    	layout.addView(tv, lps1) ;
    	
    	LinearLayout cornerLayout = new LinearLayout(this) ;
    	cornerLayout.setOrientation(LinearLayout.VERTICAL) ;
    	cornerLayout.setBackgroundResource(R.drawable.corners_bg) ;
    	LinearLayout.LayoutParams lps2 = 
    			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
    					LinearLayout.LayoutParams.WRAP_CONTENT) ;
    	lps2.setMargins(margin, margin, margin, margin) ;
    	layout.addView(cornerLayout, lps2) ;
    	
    	LayoutInflater inflater = LayoutInflater.from(this);
    	
    	// Each iteration inflates one row and fills it from its stored record and photos, then
    	// adds a divider unless the row is the last.
    	for (int i=0; i<mUserCodes.size(); i++) {
    		//单个项目布局
    		View childView = inflater.inflate(R.layout.evevt_target_item, cornerLayout, false) ;
    		if (childView != null) {
    			// The id i+1 is how onActivityResult finds this row again.
    			childView.setId(i+1) ;
    			cornerLayout.addView(childView) ;
    			
    			int typeId = mUserCodes.get(i).getId() ;
	    		FormEventTarget item = 
	    				EventTargetDB.getInstance().getEventTargetItem(PrefsSys.getVisitId(), typeId) ;
	    		// An empty FormEventTarget is used when none is stored, so the getters below need
	    		// no null checks.
	    		if (item == null) {
	    			item = new FormEventTarget() ;
	    		}
	    		
	    		TextView tvItem = (TextView)childView.findViewById(R.id.text_item) ;
	    		tvItem.setText(mUserCodes.get(i).getName()) ;
	    		Drawable d = getResources().getDrawable(R.drawable.imageview_multi_unsel) ;
	    		if (item.getIsChecked() == 1) {
	    			d = getResources().getDrawable(R.drawable.imageview_multi_sel) ;
	    		}
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight()) ;
	    		tvItem.setCompoundDrawables(d, null, null, null) ;
	    		tvItem.setCompoundDrawablePadding(GpsUtils.dip2px(4)) ;
	    		// The tag holds the row index, which itemClickListener reads back.
	    		tvItem.setTag(i);
	    		if(!bDisabled) {
	    			tvItem.setOnClickListener(itemClickListener) ;
	    		}
	    		
	    		RadioGroup radiogroup = (RadioGroup)childView.findViewById(R.id.radiogroup);
	    		radiogroup.setTag(i) ;
	    		// In check mode, isQualified 0 checks "no pass" and 1 checks "pass". Any other
	    		// value, such as -1, leaves the buttons as the layout set them.
	    		if (mIsCheckVisit == 1) {    //(0,Stage; 1, Check)
	    			radiogroup.setVisibility(View.VISIBLE) ;
	    			RadioButton btnPass = (RadioButton)childView.findViewById(R.id.radiobutton_pass) ;
	    			RadioButton btnNoPass = (RadioButton)childView.findViewById(R.id.radiobutton_nopass) ;
	    			if (item.getIsQualified() == 0) {
	    				btnPass.setChecked(false) ;
	    				btnNoPass.setChecked(true) ;
	    			} else if (item.getIsQualified() == 1) {
	    				btnPass.setChecked(true) ;
	    				btnNoPass.setChecked(false) ;
	    			}
	    			if(!bDisabled) {
		    			radiogroup.setOnCheckedChangeListener(checkChangeListener);
		    			// Radios are enabled only for a ticked item and disabled in read-only
		    			// mode.
		    			if (item.getIsChecked() == 1) {
		    				radiogroup.setEnabled(true) ;
		    			} else {
		    				radiogroup.setEnabled(false) ;
		    			}
	    			} else {
	    				radiogroup.setEnabled(false) ;
	    			}
	    		} else {
	    			// INVISIBLE rather than GONE, so the radios still take up their space in the
	    			// row.
	    			radiogroup.setVisibility(View.INVISIBLE) ;
	    		}
	    		
	    		ImageView image = (ImageView)childView.findViewById(R.id.image_takepic) ;
	    		image.setTag(i) ;
	    		image.setOnClickListener(imageClickListener) ;
	    		
	    		// Point the shared key at this row before loading its first photo as the
	    		// thumbnail.
	    		mPicSum.setObjId(mUserCodes.get(i).getId()) ;
	    		String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(mPicSum);
	    		if (photoids.length > 0) {
	    			String id = photoids[0] ;
	    			Bitmap bm = PhotoUtil.getInstance().getBitmap(id);
	    			if (bm != null) {
	    				image.setImageBitmap(bm) ;
	    			}
	    		} else {
	    			image.setImageResource(R.drawable.imageview_take_pic) ;
	    		}
				
    		}
    		
    		//项目间分割线
    		if (i != mUserCodes.size() - 1) {
	    		TextView line = new TextView(this) ;
	    		line.setBackgroundColor(getResources().getColor(R.color.frame_color)) ;
		    	LinearLayout.LayoutParams lps3 = 
		    			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
		    					GpsUtils.dip2px(1)) ;
		    	cornerLayout.addView(line, lps3) ;
	    	}
    	}
    }
    
    /**
     * 保存数据
     * @param isNeedPrompt true - 需要提示数据
     * @return true - 保存成功
     */
    private boolean saveData(boolean isNeedPrompt) {
    	//拍照提示检查
    	for (FormUserCode userCode : mUserCodes) {
    		// Each user code is checked and saved in list order. An early return false leaves the
    		// items before it already written.
    		int typeId = userCode.getId() ;
    		FormEventTarget item = 
    				EventTargetDB.getInstance().getEventTargetItem(PrefsSys.getVisitId(), typeId) ;
    		//检查合格提示
    		if (isNeedPrompt && item != null && mIsCheckVisit == 1) {    //(0,Stage; 1, Check)
    			// With prompts in check mode, a ticked item still at isQualified -1 stops the save
    			// and names that item.
    			if (item.getIsChecked() == 1 && item.getIsQualified() == -1) {
    				new WarningView().toast(this, "请先评判 \"" + userCode.getName() + "\" 是否合格") ;
    				return false ;
        		}
    		}
    		
    		//检查图片数量提示
    		mPicSum.setObjId(typeId) ;
    		String[] photoids = PhotoMsgDB.getInstance().getMatchVisitSelfDefinePhotoIds(mPicSum);
    		if (isNeedPrompt) {
    			// The item whose name equals this literal is exempt from the minimum photo count.
    			if(!userCode.getName().equals("消费者买赠"))
    			{
    				// Only a non-zero count below the minimum fails. For example, with mMinNum 2,
    				// one photo is rejected while zero photos passes.
    				if (photoids.length > 0 && photoids.length < mMinNum) {
						new WarningView().toast(this, "请对 \"" + userCode.getName() 
								+ "\" 至少拍照" + mMinNum + "张") ;
						return false ;
    				}
    			}
    		}
    		
    		// Records are written only for items that have photos. Items without photos keep
    		// whatever record is stored.
    		if (photoids.length > 0) {
	    		if (item == null) {
	    			item = new FormEventTarget() ;
	    		}
				item.setShopId(mShopId) ;
				item.setTypeId(typeId) ;
				item.setType(userCode.getName()) ;
				item.setVisitId(PrefsSys.getVisitId()) ;
				
				// In stage mode having photos marks the item ticked. Check mode keeps the user's
				// tick.
				if (mIsCheckVisit == 0) {    //(0,Stage; 1, Check)
					if (photoids.length > 0) {
						item.setIsChecked(1) ; 
					} else {
						item.setIsChecked(0) ; 
					}
				}
				
				item.setPhotoId(GpsUtils.arrayToString(photoids, ";")) ;
				
				EventTargetDB.getInstance().saveEventTargetItem(item) ;
    		}
    	}
		return true ;
    }
    
    /**
     * Item点击监听器
     */
    private View.OnClickListener itemClickListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// Toggles the tick for the tapped row, saves it at once and swaps the row's icon to
			// match the new state.
			int index = (Integer)v.getTag() ;
			if (index >= 0 && index < mUserCodes.size()) {
				int typeId = mUserCodes.get(index).getId() ;
				FormEventTarget item = 
	    				EventTargetDB.getInstance().getEventTargetItem(PrefsSys.getVisitId(), typeId) ;
				if (item == null) {
	    			item = new FormEventTarget() ;
	    		}
				item.setTypeId(typeId) ;
				item.setType(mUserCodes.get(index).getName()) ;
				item.setVisitId(PrefsSys.getVisitId()) ;
				
				if (item.getIsChecked() == 1) {
					item.setIsChecked(0) ;
				} else {
					item.setIsChecked(1) ;
				}
				
				EventTargetDB.getInstance().saveEventTargetItem(item) ;
				
				Drawable d = getResources().getDrawable(R.drawable.imageview_multi_unsel) ;
	    		if (item.getIsChecked() == 1) {
	    			d = getResources().getDrawable(R.drawable.imageview_multi_sel) ;
	    		}
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight()) ;
	    		((TextView)v).setCompoundDrawables(d, null, null, null) ;
	    		((TextView)v).setCompoundDrawablePadding(GpsUtils.dip2px(4)) ;
			}
		}
	};
	
	/**
	 * Maps the checked radio to isQualified: pass gives 1, no pass gives 0, anything else gives
	 * -1. The record is saved immediately.
	 */
	private RadioGroup.OnCheckedChangeListener checkChangeListener=new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int index = (Integer)group.getTag() ;
			int typeId = mUserCodes.get(index).getId() ;
			FormEventTarget item = 
					EventTargetDB.getInstance().getEventTargetItem(PrefsSys.getVisitId(), typeId) ;
			if (item == null) {
				item = new FormEventTarget() ;
			}
			item.setTypeId(typeId) ;
			item.setType(mUserCodes.get(index).getName()) ;
			item.setVisitId(PrefsSys.getVisitId()) ;
			if(checkedId == R.id.radiobutton_pass)
				item.setIsQualified(1);
			else if(checkedId == R.id.radiobutton_nopass)
				item.setIsQualified(0);
			else 
				item.setIsQualified(-1);
			EventTargetDB.getInstance().saveEventTargetItem(item) ;
		}
		
	};
	
	/**
	 * 照片点击监听器
	 */
	private View.OnClickListener imageClickListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// Stored before launching so that onActivityResult can find the row when the photo
			// screen returns.
			mCurIndex = (Integer)v.getTag() ;
			if (mCurIndex >= 0 && mCurIndex < mUserCodes.size()) {
				Intent intent = new Intent() ;
				mPicSum.setObjId(mUserCodes.get(mCurIndex).getId()) ;
				// The key's object id was just set to this row, so the photo screen stores and
				// finds photos for this item.
				intent.putExtra("PicSum", mPicSum) ;
				intent.putExtra("MinNum", mMinNum) ;
				intent.putExtra("MaxNum", mMaxNum) ;
				intent.putExtra("Title", mUserCodes.get(mCurIndex).getName()) ;
				intent.putExtra("subType", mSubType) ;
				intent.putExtra("bDisabled", bDisabled) ;
				intent.putExtra("bTitleRightBtn", mShowOldPhoto) ;
				// The screen class is chosen by mMaxNum: 1 gives SinglePhotoActivity and any
				// larger value gives MultiPhotoActivity.
				if (mMaxNum == 1) {
					intent.setClass(EventTargetActivity.this, SinglePhotoActivity.class) ;
				} else if (mMaxNum > 1) {
					intent.setClass(EventTargetActivity.this, MultiPhotoActivity.class) ;
				}
				startActivityForResult(intent, REQUEST_TAKE_PHOTO) ;
			}
		}
	};
	
    /**
     * 保存数据监听器
     */
    private View.OnClickListener saveDataListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// In read-only mode the screen closes without validating or saving.
			if(bDisabled) {
				finish() ;
				return ;
			}
			// Stays open when validation fails, since saveData has already shown the reason in a
			// toast.
			if (saveData(true)) {
				finish() ;
			}
		}
	};
    
}
