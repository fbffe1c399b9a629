/*
 * Builds a form with one row per work-achievement type from WorkAchieveTypeDB, each row holding a
 * text field and a photo button. With an "infos" extra the form pre-fills rows to edit an existing
 * record. Otherwise it starts a new record keyed by a date-time visit id. Row views get ids 1..N
 * in type order, and photo results, saving and resetting all find rows by that id, so
 * workAchieveTypes must keep its order. Photos go through MultiPhotoActivity into PhotoMsgDB under
 * the visit id and row id. Saving checks each row, writes through WorkAchieveDB and starts
 * SignService with the returned id.
 */
package com.zenvotec.crm.workachieve;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("InflateParams")
public class AddWorkAchieveActivity extends UniversalUIActivity {
	public  static final int UPLOAD_SERVER_SUCCESS = 2;							//上传服务器成功
	public  static final int UPLOAD_NO = 0;										//未上传
	public  static final int UPLOAD_YES = 1;									//已经上传
	/**
	 * Request code for MultiPhotoActivity, matched again in onActivityResult.
	 */
	public  static final int TAKE_PHOTO = 101;
	/**
	 * Records passed in for editing; null means a new entry, and exitHint, initDataView and
	 * uploadWorkAchieve branch on it.
	 */
	private List<WorkAchieveItemInfo> infos;
	/**
	 * Type count; saving and resetting loop over view ids 1..TypesNum.
	 */
	private static int TypesNum = -1;
	private List<WorkAchieveType> workAchieveTypes;
	/**
	 * Key that ties photos and saved rows together: the first passed record's visit id when
	 * editing, otherwise the current date-time, renewed after each save.
	 */
	private String mVisitId;
	/**
	 * View id of the row whose photo button was tapped, -1 when none.
	 */
	protected int mSelect = -1;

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
	 * Confirming the dialog removes this visit's photos that no saved record lists, then closes.
	 * In edit mode the "has content" text is always shown; otherwise the text depends on whether
	 * every stored record is uploaded.
	 */
	public void exitHint(){
		if (infos != null) {
			new DialogView(this, 
					new DialogView.ConfirmListener() {
						@Override
						public void onClick(){
							AddWorkAchieveActivity.this.deleteTempPhoto();
							finish();
						}
					}, 
					getResources().getString(R.string.workindex_hascontent_notice)).show();
		}else{
			int msgRes;
			if(isWorkAchieveAllUpload()){
				msgRes = R.string.workindex_hascontent_notice;
			}else{
				msgRes = R.string.work_had_no_upload;
			}
			new DialogView(this, 
					new DialogView.ConfirmListener() {
						@Override
						public void onClick(){
							AddWorkAchieveActivity.this.deleteTempPhoto();
							finish();
						}
					}, 
					getResources().getString(msgRes)).show();
		}
	
	}
	/**
	 * Photo key of type WORK_ACHIEVE with event flag 0 for the current visit; callers add the row
	 * id through setObjId so each row's photos can be found again.
	 */
	private PicSumInfo getPicSumInfo() {
		PicSumInfo picSum = new PicSumInfo();
		picSum.setVisitId(mVisitId);
		picSum.setPicType(PhotoType.WORK_ACHIEVE.ordinal());
		picSum.setEventFlag(0);
		return picSum;
	}
	private void initDataView() {
		workAchieveTypes = WorkAchieveTypeDB.getInstance().getWorkAchieveType();
		TypesNum = workAchieveTypes.size();
		// With no types nothing is built, so the title, save button and rows stay absent.
		if ((workAchieveTypes == null) || (TypesNum < 1)) {
			return;
		}
		infos = (List<WorkAchieveItemInfo>)getIntent().getSerializableExtra("infos");

		if (infos != null) {//抽取出输入进来的infos中的VisitId信息
			// All records being edited share one visit id, so the first one's is used.
			mVisitId = infos.get(0).getVisitId();
			initTitle("修改非终端工作指标", null, new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddWorkAchieveActivity.this.exitHint();
				}
			},
			null);
		} else {
			mVisitId = GpsUtils.getDateTime();
			initTitle("消费培育工作登记",
					"汇总",
					new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							AddWorkAchieveActivity.this.exitHint();
						}
					},
					new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									WorkAchieveListActivity.class);
							startActivity(intent);
						}
					});
		}

		// Only the save slot of the bottom bar is filled; it runs uploadWorkAchieve.
		initBottomButton(0, null, 0, null, 0, null, R.string.save,
				new Button.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						uploadWorkAchieve();
					}
				}, 0, null);

		LayoutInflater inflater;
		inflater = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = new LinearLayout(this);
		int margin = (int) getResources().getDimension(R.dimen.margin_controls);
		margin = GpsUtils.dip2px(margin);
		linearLayout.setPadding(margin/2, margin, margin/2, margin);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView remain = new TextView(this);
		remain.setTextColor(getResources().getColor(R.color.red));
		remain.setGravity(Gravity.CENTER);
		remain.setPadding(0, margin/2, 0, margin/2);
		remain.setBackgroundColor(getResources().getColor(R.color.calendar_bottom_bg_color));
		remain.setText("同一场活动多人参与的，由组长一人登记即可");
		linearLayout.addView(remain);

		int count = 0;
		for (final WorkAchieveType workAchieveType : workAchieveTypes) {

			View itemLayout = inflater.inflate(R.layout.add_performance_item, null, false);
			// Pre-increment makes ids start at 1, which onActivityResult relies on by treating
			// mSelect > 0 as a real row.
			final int index = ++count;
			itemLayout.setId(index);
			final TextView txtTitle = (TextView)itemLayout.findViewById(R.id.title_tv);
			final EditText etContent = (EditText)itemLayout.findViewById(R.id.content_et);
			ImageView ivPhoto = (ImageView)itemLayout.findViewById(R.id.photo_iv);
			if (txtTitle != null) {//设置类型名称
				txtTitle.setText(workAchieveType.getName());
				// Types marked "Number" get a numeric keyboard plus a watcher that strips other
				// characters.
				if ("Number".equals(workAchieveType.getInputType())) {
					etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
					etContent.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
							String num = etContent.getText().toString();
							// A non-digit drops the last character, e.g. "12a" becomes "12";
							// setText fires the watcher again, which then sees only digits and
							// stops.
							if (!TextUtils.isEmpty(num) && !TextUtils.isDigitsOnly(num)) {
								num = num.subSequence(0, num.length()-1).toString();
								etContent.setText(num);
								Toast.makeText(getApplicationContext(), "仅限输入数字", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
						@Override
						public void afterTextChanged(Editable arg0) {}
					});
				}
				etContent.setHint(workAchieveType.getHint());//设置输入提示框
				etContent.setFilters(new InputFilter[]{
						new InputFilter.LengthFilter(workAchieveType.getMaxLen())//设置输入最大长度
				});
				ivPhoto.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Remembers the row so the photo result can be shown in its thumbnail.
						mSelect = index;
						takePhoto();
					}
				});

			}
			// The record whose type matches this row fills its text, and the first of its
			// semicolon-separated photo ids becomes the thumbnail.
			if (infos != null) {
				for (int i = 0; i < infos.size(); i++) {
					if (infos.get(i).getType().equals(workAchieveType.getType())) {
						etContent.setText(infos.get(i).getDetail());
						String[] ary = GpsUtils.stringToArray(infos.get(i).getPhoto(), ";");
						if (ary != null && ary.length > 0) {
							final Bitmap bm = PhotoUtil.getInstance().getBitmap(ary[0]);
							if (null != bm) {
								ivPhoto.setImageBitmap(bm);
							}
						}
						break;
					}
				}

			}
			linearLayout.addView(itemLayout);
		}

		// Rows are wrapped in a ScrollView and added to the base layout's content area.
		FrameLayout.LayoutParams pl;
		pl = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(pl);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(linearLayout);
		ViewGroup contentLayout = (ViewGroup) this.findViewById(R.id.linearlayout_content);
		scrollView.setLayoutParams(pl);
		contentLayout.addView(scrollView);
	}

	/**
	 * Sends the key for the selected row; MultiPhotoActivity is told to allow 0 to 4 photos.
	 */
	private void takePhoto() {
		PicSumInfo picSum = getPicSumInfo();
		picSum.setObjId(mSelect);
		Intent intent = new Intent(AddWorkAchieveActivity.this, MultiPhotoActivity.class);
		intent.putExtra("PicSum", picSum);
		intent.putExtra("MinNum", 0);
		intent.putExtra("MaxNum", 4);
		intent.putExtra("bDisabled", false);
		startActivityForResult(intent, TAKE_PHOTO);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result with no data returns here and leaves mSelect unchanged.
		if ((null == data) ){
			return;
		}

		switch (requestCode) {
		case TAKE_PHOTO:
			if(mSelect > 0){
				ImageView ivPhoto = (ImageView)(this.findViewById(mSelect).findViewById(R.id.photo_iv));

				PicSumInfo picSum = (PicSumInfo) data.getSerializableExtra("PicSum");
				// Reloads the ids stored for that row's key; the first is shown, otherwise the
				// placeholder image.
				ArrayList<String> id = PhotoMsgDB.getInstance().getPhotoIdByVisitid(picSum.getPicType(), picSum.getObjId(), picSum.getVisitId());
				if(id.size() >  0){
					final Bitmap bm = PhotoUtil.getInstance().getBitmap(id.get(0));
					if (null != bm) {
						ivPhoto.setImageBitmap(bm);
					}else{
						ivPhoto.setImageResource(R.drawable.imageview_take_pic);
					}
				}else{
					ivPhoto.setImageResource(R.drawable.imageview_take_pic);
				}
				mSelect = -1;

			}
			break;
		}

	}

	/**
	 *
	 * @param content	数据内容
	 * @param pic	图片
	 * @param nameStr	类型
	 * @param isMustPhoto 是否必须拍照
	 * @return 2: 表示内容和图片都为空
	 * 		   0: 表示内容为空或者必须拍照却未拍照，并相应弹出提示
	 * 		   1: 表示内容不为空且图片满足要求
	 */
	private int bFinish(String content, String pic, String nameStr, int isMustPhoto){
		// Example: content "3", no photo, isMustPhoto 1 gives the photo warning and 0; content "3"
		// with a photo gives 1.
		int iRet = 0;
		// A row with neither text nor photo counts as skipped (2), not as an error.
		if((TextUtils.isEmpty(pic)) &&
				(TextUtils.isEmpty(content))){
			iRet = 2;
		}
		else if((isMustPhoto != 0 && TextUtils.isEmpty(pic)) || TextUtils.isEmpty(content)){
			// The type code is turned into its display name for the warning.
			nameStr = WorkAchieveTypeDB.getInstance().getNameByType(nameStr);
			// A photo without text asks for input; any other failing case asks for a photo.
			if(!TextUtils.isEmpty(pic) && TextUtils.isEmpty(content)){
				new WarningView().toast(this, "请输入\n" + nameStr);
			}else{
				new WarningView().toast(this, nameStr + " 请拍照");
			}
			iRet = 0;
		} else {
			iRet = 1;
		}
		return iRet;
	}

	private void uploadWorkAchieve() {
		ArrayList<WorkAchieveItemInfo> list = new ArrayList<WorkAchieveItemInfo>();
		PicSumInfo picSum = getPicSumInfo();
		// Row i uses view id i+1 and type i, as numbered in initDataView.
		for (int i = 0; i < TypesNum; i++) {
			WorkAchieveItemInfo form = new WorkAchieveItemInfo();
			EditText etContent = (EditText)findViewById(i+1).findViewById(R.id.content_et);
			String content = String.valueOf(etContent.getText()).trim();
			String type = workAchieveTypes.get(i).getType();
			picSum.setObjId(i+1);
			// All photo ids for this row are joined with ";" and stored in the record.
			String upLoadId = GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(picSum), ";");
			switch (bFinish(content, upLoadId, type, workAchieveTypes.get(i).getIsMustPhoto())){
			case 0:
				// The first incomplete row stops the save before anything is written.
				return;
			case 1:
				form.setPhoto(upLoadId);
				form.setType(type);		
				form.setDetail(content);		
				list.add(form);
				break;
			case 2:
				break;
			}
		}

		if(list.size()>0){
			// In edit mode the old rows under the original visit id are deleted. finish() only
			// schedules closing, so the save below still runs under that same visit id.
			if(infos != null){//修改操作成功后，删除WorkAchieve表中原来的记录
				WorkAchieveDB.getInstance().deleteWorkAch(infos.get(0).getVisitId());
				finish();
			}

			// Rows are stored as UPLOAD_YES, and the returned id is passed to SignService.
			String uploadId = WorkAchieveDB.getInstance().saveWorkAchieveBaseLocalId(list, UPLOAD_YES, mVisitId);

			Intent intent = new Intent();
			intent.putExtra("UploadId", uploadId);
			intent.setClass(this,SignService.class);
			startService(intent);
			new WarningView().toast(this, R.string.upload_commit_suc);
			resetData();
		}else{
			new WarningView().toast(this, "请输入至少一项内容");
		}

	}
	/**
	 * A new visit id keeps later photos from attaching to the record just saved; every row's text
	 * and thumbnail are cleared.
	 */
	private void resetData() {
		mVisitId = GpsUtils.getDateTime();
		View itemLayout;
		for (int i = 0; i < TypesNum; i++) {
			itemLayout = findViewById(i+1);

			EditText etContent = (EditText)itemLayout.findViewById(R.id.content_et);
			ImageView ivPhoto = (ImageView)itemLayout.findViewById(R.id.photo_iv);
			etContent.setText("");
			ivPhoto.setImageResource(R.drawable.imageview_take_pic);
		}

	}
	/**
	 * Each stored group is judged by its first item; an empty store gives true.
	 */
	public boolean isWorkAchieveAllUpload(){
		boolean bUpload = true;
		ArrayList<List<WorkAchieveItemInfo>> workAchieveList = WorkAchieveDB.getInstance().getAllWorkAchieve();
		for(List<WorkAchieveItemInfo> list: workAchieveList){
			if(list.get(0).getUpload() == UPLOAD_NO){
				bUpload = false;
				break;
			}
		}
		return bUpload;
	}
	/**
	 * 删除临时图片
	 */
	private void deleteTempPhoto() {
		PicSumInfo picSum = getPicSumInfo();

		List<WorkAchieveItemInfo> workAchieveList = WorkAchieveDB.getInstance().getWorkAchieveByVisitId(picSum.getVisitId());

		List<String> list = PhotoMsgDB.getInstance().getPhotoByVisitId(picSum.getVisitId());
		for(String photoId: list){
			boolean bSaved = false;
			for(WorkAchieveItemInfo item: workAchieveList){
				String[] ary = GpsUtils.stringToArray(item.getPhoto(), ";");
				// A photo is kept when any saved record of this visit lists its id; all others are
				// deleted.
				if(ary != null && Arrays.asList(ary).contains(photoId)){
					bSaved = true;
					break;
				}
			}
			if(!bSaved){
				PhotoMsgDB.getInstance().deleteDataByVisitId(picSum.getVisitId(), photoId);
			}

		}
	}

}
