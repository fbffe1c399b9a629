/*
 * Builds an audit screen for the gift items of one display order. The order arrives as an intent
 * extra, and its gift string is split into one audit record per entry. Each record is shown as a
 * list row where the user picks pass or fail, types a count and a remark, and takes photos. Photos
 * come back through onActivityResult and are attached to the row whose photo was last tapped. Save
 * writes the whole list to the database. onCreate must run initPullListView before initData,
 * because initData notifies the adapter that initPullListView creates.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.displaymanager.bean.AuditDisplayBean;
import com.zenvotec.crm.displaymanager.bean.DisplayOrderBean;
import com.zenvotec.crm.displaymanager.db.AuditDisplayDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 终端客情赠品稽核
 */
@SuppressLint({ "ResourceAsColor", "InflateParams", "UseSparseArrays" })
public class AuditNetDevelopGiftActivity  extends UniversalUIActivity {
	
	// One record per parsed gift entry. The adapter reads these records and its row listeners
	// write into them directly, so saveData stores whatever the rows last set.
	private List<AuditDisplayBean> mGiftList = new ArrayList<AuditDisplayBean>();	//稽核品项列表
	protected PullToRefreshListView mPullRefreshListView;
	private ArrayList<String> mPhotoIds;	//经过稽核的投放品项的图片ID集合
	private String mDisplayPhotos = "";	
	// Row index recorded by the photo tap just before takePhoto runs; onActivityResult uses it to
	// pick which record receives the returned photo ids.
	private int mCurPos;
	// Set once in initView, so every photo session started from this screen uses the same visit
	// id, whichever row was tapped.
	private String mFlagDateTime;
	private DisplayOrderBean mDisBean;
	private int mShopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initPullListView();
		initData();
	}
	
	private void initData() {
		// The order bean and shop id come from the launching intent; a missing shop id defaults to
		// 0.
		mDisBean = (DisplayOrderBean)this.getIntent().getSerializableExtra("display_order_put");
		mShopId= this.getIntent().getIntExtra("ShopId", 0);
		mGiftList.clear();
		if(null != mDisBean){	//将投放品项数据进行分解保存至稽核列表中
			// Entries are separated by ";" and fields by ","; only entries with more than two
			// fields are kept, and the first field is parsed as the commodity id. Example:
			// "12,a,b;7,x" yields one record for commodity 12, and "7,x" is dropped. If the bean
			// is null the list stays empty and the empty view shows.
			String[] gift = mDisBean.getOrderGift().split(";");
			for(String str : gift){
				AuditDisplayBean disComm = new AuditDisplayBean();
				String[] temp = str.split(",");
				if(null != temp && temp.length > 2){
					disComm.setType(3);	//向AuditDisplayBean表示，处理的是赠品信息
					// Result 1 is shown as pass by the adapter, so every row starts as pass.
					disComm.setResult(1);
					disComm.setOrderId(mDisBean.getOrderId());
					disComm.setRegisterId(mDisBean.getRegisterId());
					disComm.setCommodity(Integer.parseInt(temp[0]));
					disComm.setShopId(mShopId);
					mGiftList.add(disComm);
				}
			}
		}
		mGiftAda.notifyDataSetChanged();
	}

	private void initView() {
		mFlagDateTime = String.valueOf(GpsUtils.getCurDateLong());	//记录拍摄照片当前时间
		initLayoutAndTitle(R.layout.audit_net_develop_gift_activity, "终端客情赠品稽核", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		}, null);
		// Only the last bottom button is set; it saves through orderSaveListener.
		initBottomButton(0, null, 0, null, 0, null, 0, null, R.string.save, orderSaveListener);
	}
	
	/**
	 * 	动态添加投放信息条目个性化自定义布局xml内容
	 */
	private void initPullListView(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		final ListView lv_order = mPullRefreshListView.getRefreshableView();
		View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		((TextView) layout_order_null.findViewById(R.id.text_no_record_hint)).setText("暂无投放方案！");
		lv_order.setEmptyView(layout_order_null);
		
		// Pull to refresh is turned off, so the list behaves as a plain ListView.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mGiftAda = new DisplayGiftAdapter();
		lv_order.setAdapter(mGiftAda);
	}
	
	/**
	 * 	实例化保存按钮
	 */
	private YXOnClickListener orderSaveListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {saveData();}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches the one takePhoto sends.
		if(null != data && requestCode == 100){	//拍照模块返回获取相应数据
			PicSumInfo picSum = (PicSumInfo)data.getSerializableExtra("PicSum");
			// Ids are looked up by the type, object id and visit id that the photo screen echoes
			// back in PicSum.
			mPhotoIds = PhotoMsgDB.getInstance().getPhotoIdByVisitid(picSum.getPicType(), picSum.getObjId(), picSum.getVisitId());
			ContentValues picCv = new ContentValues();
			picCv.put("isfinish", Integer.valueOf(1));
			// Marks all photo rows of this type and visit id as finished.
			DBUtils.getInstance().updateTable("table_work_photomsg", picCv, "visitid = ? and pictype=?", new String[]{String.valueOf(picSum.getVisitId()),String.valueOf(PhotoType.AUDIT_NET_DEVELOP_GIFT.ordinal())});
			if(null != mPhotoIds && mPhotoIds.size() > 0){
				// The ids are joined with a trailing ";", so ids a and b become "a;b;". If no ids
				// come back, the record keeps its earlier photo id.
				PrefsSys.setStorePhotoNum(mPhotoIds.size());
				StringBuffer buff = new StringBuffer();
				for(String str : mPhotoIds){
					buff.append(str).append(";");
				}
				mDisplayPhotos = buff.toString();
				mGiftList.get(mCurPos).setPhotoId(mDisplayPhotos);
				mGiftAda.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 	获取稽核数据，保存稽核数据到数据库
	 */
	private void saveData(){
		// The list is saved exactly as the rows left it; no check is made here.
		AuditDisplayDB.getInstance().saveDisplayAuditDB(mGiftList);
	}
	
	private void takePhoto(){
		PicSumInfo picSum = new PicSumInfo();
		// Object id is always 0 and the visit id is the fixed capture time, with 1 to 10 photos
		// allowed per session.
		picSum.setPicType(PhotoType.AUDIT_NET_DEVELOP_GIFT.ordinal());
		picSum.setVisitId(mFlagDateTime);
		picSum.setEventFlag(0);
		picSum.setObjId(0);
		Intent intent = new Intent(this, MultiPhotoActivity.class);
		intent.putExtra("PicSum", picSum);	
		intent.putExtra("MinNum", 1);
		intent.putExtra("MaxNum", 10);
		intent.putExtra("subType", 2);
		intent.putExtra("bDisabled", false);
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 投放信息适配器
	 */
	private DisplayGiftAdapter mGiftAda;
	private class DisplayGiftAdapter extends BaseAdapter{
		@Override
		public int getCount() { return mGiftList.size(); }
		@Override
		public Object getItem(int position) { return mGiftList.get(position); }
		@Override
		public long getItemId(int position) { return position; }
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				// A layout is inflated only when no recycled view is supplied; the holder caches
				// its child views in the tag.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_12, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_audit_decide = (TextView)convertView.findViewById(R.id.tv_audit_decide);
				holder.tv_audit_nums = (TextView)convertView.findViewById(R.id.tv_audit_nums);
				holder.tv_audit_des = (TextView)convertView.findViewById(R.id.tv_audit_des);
				holder.iv_audit_photo = (ImageView)convertView.findViewById(R.id.iv_audit_photo);
				holder.tv_line = (TextView)convertView.findViewById(R.id.tv_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			if(null != mGiftList && mGiftList.size() > 0){
				final String[] mGroupAry = {"合格", "不合格"};
				final ViewHolder holder1 = holder;
				// The divider is hidden on the last row only.
				if(position == mGiftList.size()-1){
					holder.tv_line.setVisibility(View.GONE);
				}else{
					holder.tv_line.setVisibility(View.VISIBLE);
				}
				final AuditDisplayBean bean = mGiftList.get(position);
				if(null != bean){
					// Each time a row is bound, its text shows the result picked for that row.
					holder.tv_audit_decide.setText(mGroupAry[bean.getResult() == 0 ? 1 : 0]);
					// The thumbnail is looked up from the record's stored photo id string; the
					// take-picture image is shown when no bitmap is found.
					Bitmap bmp = PhotoUtil.getInstance().getBitmap(bean.getPhotoId());
					if (bmp != null) {
						holder.iv_audit_photo.setImageBitmap(bmp);
					} else {
						holder.iv_audit_photo.setImageResource(R.drawable.imageview_take_pic);
					}
					FormCommodity formCommdity = CommodityDB.getInstance().getCommodityDatailInfo(bean.getCommodity());
					String commdityName = formCommdity.getName();
					// The row label is the zero-based position plus the name, so the first row
					// reads "0、" followed by the name.
					holder.tv_name.setText(new StringBuilder(String.valueOf(position)).append("、").append(commdityName).toString());
				}
				holder.iv_audit_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is captured here because takePhoto itself knows nothing of
						// rows.
						mCurPos = position;
						takePhoto();
					}
				});
				
				holder.tv_audit_decide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog preselects index 0 whatever the current result is. Choice 0
						// sets result 1; choice 1 sets result 0 and clears both the count field
						// and the stored count.
						AlertDialog.Builder build = new AlertDialog.Builder(AuditNetDevelopGiftActivity.this).setTitle(getString(R.string.notice_select)).setSingleChoiceItems(mGroupAry, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == 0){
									bean.setResult(1);
								}else if(which == 1){
									bean.setResult(0);
									holder1.tv_audit_nums.setText("");
									bean.setNum(0);
								}
								holder1.tv_audit_decide.setText(mGroupAry[which]);
								dialog.dismiss();
							}
						});
						build.create().show();
					}
				});
				
				// Recycled rows still hold the watcher from their previous position; removing it
				// stops edits from being written into another row's record.
				if (null != holder.numsWatcher) {
					holder.tv_audit_nums.removeTextChangedListener(holder.numsWatcher);
				}
				holder.numsWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) { }
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) { }
					@Override
					public void afterTextChanged(Editable s) {
						// Text such as "5" stores 5.
						String text = s.toString();
						//清空数量时按0处理
						bean.setNum(text.length() > 0 ? Integer.parseInt(text) : 0);
					}
				};
				holder.tv_audit_nums.addTextChangedListener(holder.numsWatcher);
				
				if (null != holder.desWatcher) {
					holder.tv_audit_des.removeTextChangedListener(holder.desWatcher);
				}
				holder.desWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) { }
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) { }
					@Override
					public void afterTextChanged(Editable s) {
						// The remark is copied into the record on every edit.
						bean.setRemark(s.toString());
					}
				};
				holder.tv_audit_des.addTextChangedListener(holder.desWatcher);

			}
			return convertView;
		}
		
		/**
		 * Keeps each row's watchers so that the next bind can detach them.
		 */
		class ViewHolder{
			TextView tv_name;  				//投放品项 名称
			TextView tv_audit_decide;  		//稽核结果
			TextView tv_audit_nums;  		//已检数量
			ImageView iv_audit_photo;		//照片
			TextView tv_audit_des;  		//不合格原因
			TextView tv_line;
			TextWatcher numsWatcher;
			TextWatcher desWatcher;
		}
	}
}
