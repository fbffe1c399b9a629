/*
 * Builds an Android form with one row per manager achievement type from ManagerAchieveTypeDB,
 * where the user enters a detail and takes photos for each row, then validates the rows, saves
 * them locally and starts SignService to upload them. Rows get view ids 1 to TypesNum in type
 * order, and the same numbers serve as photo object ids in PicSumInfo. Photo lookup, validation
 * and reset all find a row through that number. An "infos" extra switches to editing: its visit id
 * is reused, rows are prefilled, and the old record is deleted on save. mVisitId ties photos to
 * saved records, and leaving the screen deletes the visit's photos that no saved item references.
 */
package com.zenvotec.crm.workachieve.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.declaresign.SignService;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.workachieve.WorkAchieveItemInfo;
import com.zenvotec.crm.workachieve.WorkAchieveType;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("InflateParams")
public class AddManagerAchieveActivity extends UniversalUIActivity {
	/**
	 * Request code for the photo screen; onActivityResult acts only on results carrying it.
	 */
	public static final int TAKE_PHOTO = 101;
	/**
	 * Stays -1 when no types load, so the loops in uploadManagerAchieve and resetData then run
	 * zero times.
	 */
	private int TypesNum = -1;
	/**
	 * Row id (1-based) whose photo button was tapped; -1 means none pending, and onActivityResult
	 * requires a value above 0.
	 */
	private int mSelect = -1;
	private  List<WorkAchieveItemInfo> infos;
	private List<WorkAchieveType> workAchieveTypes;
	/**
	 * Sized TypesNum+1 so 1-based row ids index it directly; slot 0 is never written.
	 */
	private String[] mPhotoId;
	/**
	 * Key shared by photos (through PicSumInfo) and saved records; new entries take
	 * GpsUtils.getDateTime() and get a fresh value after each save.
	 */
	private String mVisitId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataView();
	}
	
	
	@Override
	public void onBackPressed() {
		exitHint();
	}
	
	/**
	 * Both branches confirm, then delete unreferenced photos of this visit and close; only
	 * new-entry mode varies the message by upload state.
	 */
	public void exitHint() {
		if (infos != null) {
			new DialogView(this, new DialogView.ConfirmListener() {

				@Override
				public void onClick() {
					deleteTempPhoto();
					finish();
				}
			}, getResources().getString(R.string.workindex_hascontent_notice))
					.show();
		} else {
			int notice;
			if (isWorkAchieveAllUpload()) {
				notice = R.string.workindex_hascontent_notice; 
			} else {
				notice = R.string.work_had_no_upload;
			}
			new DialogView(this, new DialogView.ConfirmListener() {

				@Override
				public void onClick() {
					deleteTempPhoto();
					finish();
				}
			}, getResources().getString(notice))
					.show();
		}
	}
	
	/**
	 * Photo query key for this screen and visit; callers set the object id to target one row.
	 */
	private PicSumInfo getPicSumInfo() {
		PicSumInfo picSum = new PicSumInfo();
		picSum.setPicType(PhotoType.MANAGER_ACHIEVE.ordinal());
		picSum.setVisitId(mVisitId);
		picSum.setEventFlag(0);
		return picSum;
	}
	
	@SuppressWarnings("unchecked")
	private void initDataView() {
		workAchieveTypes = ManagerAchieveTypeDB.getInstance().getManagerAchieveType();
		// With no types the method returns before the title, save button or rows exist, and infos
		// stays null.
		if(workAchieveTypes == null || workAchieveTypes.size() == 0){
			return;
		}
		TypesNum = workAchieveTypes.size();
		mPhotoId = new String[TypesNum+1];
		infos = (List<WorkAchieveItemInfo>)getIntent().getSerializableExtra("infos");
		if (infos != null) {
			// Edit mode keeps the existing visit id so photos already stored under it still match;
			// infos must hold at least one item.
			mVisitId = infos.get(0).getVisitId();
			initTitle("修改管理人员市场指标",  null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitHint();
				}
			}, null);
		} else {
			mVisitId = GpsUtils.getDateTime();
			// New-entry mode adds a title button that opens ManagerAchieveListActivity.
			initTitle("新增管理人员市场指标",  "汇总", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitHint();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), ManagerAchieveListActivity.class);
					startActivity(intent);
				}
			});
		}
		initBottomButton(0, null, 0, null, 0, null, R.string.save, new  View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				uploadManagerAchieve();
			}
		}, 0, null);
		
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = new LinearLayout(this);
		int padding = (int) getResources().getDimension(R.dimen.margin_controls);
		padding = GpsUtils.dip2px(padding);
		linearLayout.setPadding(padding / 2, padding, padding / 2, padding);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		int count = 0;
		for(final WorkAchieveType workAchieveType : workAchieveTypes){
			final View itemLayout = inflater.inflate(R.layout.add_performance_item, null, false);
			count ++;
			final int index = count;
			// Row view id equals its 1-based position; findViewById(i + 1) and
			// findViewById(mSelect) depend on this.
			itemLayout.setId(count);
			TextView txtTitle = (TextView)itemLayout.findViewById(R.id.title_tv);
			final EditText etContent = (EditText) itemLayout.findViewById(R.id.content_et);
			ImageView ivPhoto = (ImageView) itemLayout.findViewById(R.id.photo_iv);
			if(txtTitle != null){
				txtTitle.setText(workAchieveType.getName());
				// Numeric types get a phone keypad plus a watcher that strips non-digit input.
				if("Number".equals(workAchieveType.getInputType())){
					etContent.setInputType(InputType.TYPE_CLASS_PHONE);
					etContent.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
							String num = etContent.getText().toString();
							if(!TextUtils.isEmpty(num)){
								if(!TextUtils.isDigitsOnly(num)){
									// drop the last typed character that is not a digit
									num = num.substring(0, num.length() - 1);
									// setText re-enters this watcher, so trimming repeats until
									// the text is all digits, e.g. a pasted "1a2" becomes "1a"
									// then "1", with a toast each pass.
									etContent.setText(num);
									Toast.makeText(getApplicationContext(), "仅限输入数字", Toast.LENGTH_SHORT).show();
								}
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
						}
						
						@Override
						public void afterTextChanged(Editable arg0) {
						}
					});
					
				}
				etContent.setHint(workAchieveType.getHint());
				// Caps the entry at the type's maximum length.
				etContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(workAchieveType.getMaxLen())});
				
				ivPhoto.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Remembers which row asked for a photo so the result can be routed back
						// to it.
						mSelect = index;
						takePhoto();
					}
				});
			}
			if (infos != null) {
				for (int i =0; i < infos.size(); i++) {
					// The first saved item whose type matches this row fills its text and
					// thumbnail.
					if (infos.get(i).getType().equals(workAchieveType.getType())) {
						etContent.setText(infos.get(i).getDetail());
						// The photo field holds ';'-separated photo ids; only the first is shown.
						String[] ary = GpsUtils.stringToArray(infos.get(i).getPhoto(), ";");
						if (ary != null && ary.length > 0) {
							Bitmap bm = PhotoUtil.getInstance().getBitmap(ary[0]);
							if (bm != null) {
								ivPhoto.setImageBitmap(bm); 
							}
						}
						break;
					}
				}
			}
			linearLayout.addView(itemLayout);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(lp);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(linearLayout);
		// The scrolling rows go into the content container provided by the UniversalUIActivity
		// layout.
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.linearlayout_content);
		scrollView.setLayoutParams(lp);
		contentLayout.addView(scrollView);
	}
	
	private void takePhoto() {
		PicSumInfo picSum = getPicSumInfo();
		// Object id equals the row id, so photos are stored and looked up per row.
		picSum.setObjId(mSelect);
		Intent intent = new Intent(this, MultiPhotoActivity.class);
		intent.putExtra("PicSum", picSum);
		intent.putExtra("MinNum", 0);
		// The user may take between 0 and 4 photos for a row.
		intent.putExtra("MaxNum", 4); // 最多可拍几张的照片
		intent.putExtra("bDisabled", false);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data, another request code or no pending row leaves the views unchanged.
		if (data != null && requestCode == TAKE_PHOTO && mSelect > 0) {
			View v = findViewById(mSelect);
			ImageView ivPhoto = (ImageView) v.findViewById(R.id.photo_iv);
			PicSumInfo picSum = (PicSumInfo) data
					.getSerializableExtra("PicSum");
			// Reads the row's stored photos back by type, row and visit; if none remain, the
			// placeholder image is restored.
			ArrayList<String> id = PhotoMsgDB.getInstance().getPhotoIdByVisitid(
					picSum.getPicType(), picSum.getObjId(), picSum
							.getVisitId());
			if (id.size() > 0) {
				Bitmap bm = PhotoUtil.getInstance().getBitmap(id.get(0));
				if (bm != null) {
					ivPhoto.setImageBitmap(bm); 
				}
				mPhotoId[mSelect] = String.valueOf(id.get(0));
			} else {
				ivPhoto.setImageResource(R.drawable.imageview_take_pic);
			}
			// Clears the pending row so a later result without a new tap is ignored.
			mSelect = -1;
		}
	}
	
	/**
	 * Returns 2 for an empty row, to be skipped; 0 for an invalid row, after a toast; and 1 for a
	 * valid row. Since && binds tighter than ||, a row fails when its content is empty or a
	 * required photo is missing. Text "5" without a photo gives 0 ("请拍照") if isMustPhoto is 1, and
	 * 1 if it is 0. A photo with no text gives 0 ("请输入").
	 */
	private int bFinish(String content, String picStr,String nameStr,int isMustPhoto) {
		if (TextUtils.isEmpty(picStr) && TextUtils.isEmpty(content)) {
			return 2;
		}
		//按照名称内容和图片两项来判断
		if ((isMustPhoto != 0 && TextUtils.isEmpty(picStr) || TextUtils
				.isEmpty(content))
				|| (!TextUtils.isEmpty(picStr) && TextUtils.isEmpty(content))) {
			if (!TextUtils.isEmpty(picStr) && TextUtils.isEmpty(content)) {
				new WarningView().toast(
						this,
						"请输入\n"
								+ ManagerAchieveTypeDB.getInstance()
										.getNameByType(nameStr));
			} else {
				new WarningView().toast(
						this,
						ManagerAchieveTypeDB.getInstance()
								.getNameByType(nameStr) + " 请拍照");
			}
			return 0;
		} else
			return 1;
	}
	
	private void uploadManagerAchieve() {
		ArrayList<WorkAchieveItemInfo> list = new ArrayList<WorkAchieveItemInfo>();
		PicSumInfo picSum = getPicSumInfo();
		// Row i in type order lives at view id i + 1.
		for (int i = 0; i < TypesNum; i++) {
			WorkAchieveItemInfo form = new WorkAchieveItemInfo();
			View v = findViewById(i + 1);
			EditText etContent = (EditText) v.findViewById(R.id.content_et);
			String content = String.valueOf(etContent.getText()).trim();
			
			String type = workAchieveTypes.get(i).getType();
			
			picSum.setObjId(i+1);
			// The row's photo ids are joined with ';', the format that initDataView splits when
			// prefilling.
			String upLoadId = GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(picSum), ";");
			int finish = bFinish(content, upLoadId, type, workAchieveTypes.get(i).getIsMustPhoto());
			
			switch (finish) {
			// The first invalid row aborts the whole save, so nothing is stored; rows returning 2
			// fall through and are left out.
			case 0:
				return;
			case 1:
				form.setPhoto(upLoadId);
				form.setType(type);
				form.setDetail(content);
				list.add(form);
				break;
			}
		}
		if (list.size() > 0) {
			if (infos != null) {
				// The old record is removed by its visit id before the new list is saved. finish()
				// only requests closing, so the save and service start below still run.
				ManagerAchieveDB.getInstance().deleteWorkAch(infos.get(0).getVisitId());
				finish();
			}
			// Saves under the current visit id; the returned id tells SignService what to upload.
			String uploadId = ManagerAchieveDB.getInstance().saveManagerAchieveBaseLocalId(list,1,mVisitId);
			Intent intent = new Intent();
			intent.putExtra("UploadId", uploadId);
			intent.setClass(this, SignService.class);
			startService(intent);
			new WarningView().toast(this, R.string.upload_commit_suc);
			// Clears the form so the next entry starts fresh and gets a new visit id.
			resetData();
		} else {
			new WarningView().toast(this, "请输入至少一项内容");
		}
	}
	
	private void resetData() {
		mVisitId = GpsUtils.getDateTime();
		for (int i = 0; i < TypesNum; i++) {
			View itemLayout = findViewById(i+1);
			final EditText etContent = (EditText) itemLayout.findViewById(R.id.content_et);
			final ImageView ivPhoto = (ImageView) itemLayout.findViewById(R.id.photo_iv);
			etContent.setText("");
			ivPhoto.setImageResource(R.drawable.imageview_take_pic);
		}
	}
	
	public  boolean isWorkAchieveAllUpload() {
		ArrayList<List<WorkAchieveItemInfo>> workAchieveList = ManagerAchieveDB.getInstance()
				.getAllManagerAchieve();
		for (List<WorkAchieveItemInfo> list : workAchieveList) {
			// A record counts as pending when its first item's upload flag is 0.
			if (list.get(0).getUpload() == 0)
				return false;
		}
		return true;
	}
	
	private void deleteTempPhoto() {
		PicSumInfo picSum = getPicSumInfo();
		List<WorkAchieveItemInfo> list_w  = ManagerAchieveDB.getInstance().getWorkAchieveByVisitId(picSum.getVisitId());
		List<String> list_p = PhotoMsgDB.getInstance().getPhotoByVisitId(picSum.getVisitId());
		// A photo of this visit is kept only if it appears in the photo field of some saved item.
		// With no saved items, every photo of this visit is deleted.
		for (String photoId: list_p) {
			boolean saved = false;
			for (WorkAchieveItemInfo item: list_w) {
				String[] ary = GpsUtils.stringToArray(item.getPhoto(), ";");
				if (ary != null && Arrays.asList(ary).contains(photoId)) {
					saved = true;
					break;
				}	
			}
			if (!saved) {
				// Deletes one photo of this visit that no saved item lists.
				PhotoMsgDB.getInstance().deleteDataByVisitId(picSum.getVisitId(), photoId);
			}
		}
	}
	
}
