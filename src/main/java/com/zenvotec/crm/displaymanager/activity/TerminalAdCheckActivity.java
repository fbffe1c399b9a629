/*
 * Lets the user record the acceptance of one advertisement register item passed in the intent, by
 * entering a count, one or more size rows, a remark and photos, and then submitting them. onCreate
 * reads the bean, finds the fixed views, fills in the type name and count, and adds the first size
 * row. Tapping a row's size label appends another row. Photos are taken in MultiPhotoActivity
 * under a visit id fixed at creation, and their ids are read back from PhotoMsgDB. Submitting
 * validates the input, builds a JSON request and shows a loading dialog; on a successful reply it
 * starts the photo upload service and closes.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.displaymanager.bean.ADRegisterDetailBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.protocol.UpADRegisterApproveProtocol;
import com.zenvotec.crm.displaymanager.untils.DisplayImageUtil;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class TerminalAdCheckActivity extends UniversalUIActivity 
{
	private Dialog	mProgressDialog;//加载对话框
	private TextView tv_ad_no;	
	private TextView tv_ad_name;	
	private EditText tv_ad_num;	
	private ImageView iv_ad_photo;	
	private EditText et_ad_des;	
	private LinearLayout layout_main_size;
	// Counts the rows added after the first one and is used only to number the label of the next
	// row.
	private int mAddTimes;
	// Fee type id taken from the bean; it decides which fields of a size row are shown and whether
	// the size fields are required.
	private int mAdType;
	// Holds one holder per size row in the order the rows were added; isSizeNull and resetData
	// both walk this list.
	private List<ViewHolder> mSizeList = new ArrayList<ViewHolder>();
	private ADRegisterDetailBean mBean;
	// Photo ids joined by MarketingPromotionActivity.getPhotoStrByPhotoArr in resetData, then sent
	// in the request and written to the work log.
	private String mDisplayPhotos;
	// Creation time as a string, used as the visit id so that the photos taken on this screen can
	// be found again by that id.
	private String mFlagDateTime;
	// Stays null until the photo screen returns with data.
	private ArrayList<String> mPhotoIds;
	// Size rows serialized by resetData and sent as "detail".
	private String mAdDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mBean = (ADRegisterDetailBean) getIntent().getSerializableExtra("display_order_put");
		
		// The order matters: initSubView finds the views the later calls use, and initData sets
		// mAdType before addView reads it.
		initSubView();//子视图
		initData();//初始化数据
		addView();
	}

	// Inflates one size row, labels it with mAddTimes + 1 and makes that label add the next row,
	// so rows are appended one tap at a time.
	private void addView()
	{
		ViewHolder holder = new ViewHolder();
		getLayoutInflater();
		View mSizeView = LayoutInflater.from(this).inflate(R.layout.common_display_listview_item_18, null);
		holder.tv_ad_size = (TextView)mSizeView.findViewById(R.id.tv_ad_size);
		holder.tv_ad_long = (EditText)mSizeView.findViewById(R.id.tv_ad_long);
		holder.tv_ad_width = (EditText)mSizeView.findViewById(R.id.tv_ad_width);
		holder.tv_ad_size_temp = (TextView)mSizeView.findViewById(R.id.tv_ad_size_temp);
		holder.tv_ad_area_temp = (TextView)mSizeView.findViewById(R.id.tv_ad_area_temp);
		holder.tv_ad_height = (EditText)mSizeView.findViewById(R.id.tv_ad_height);
		holder.tv_ad_area = (EditText)mSizeView.findViewById(R.id.tv_ad_area);
		holder.layout_ad_main = (LinearLayout)mSizeView.findViewById(R.id.layout_ad_main);
		holder.layout_ad_height = (LinearLayout)mSizeView.findViewById(R.id.layout_ad_height);
		holder.tv_ad_size.setText("+规格" + (mAddTimes + 1) + "：");
		holder.tv_ad_size_temp.setText("+规格" + (mAddTimes + 1) + "：");
		holder.tv_ad_size.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The counter is raised before the row is built, so the first tap gives the new
				// row the label "+规格2：".
				mAddTimes++;
				addView();
			}
		});
		// The holder is registered before the view is attached, so validation and serialization
		// see every row that is on screen.
		mSizeList.add(holder);
		layout_main_size.addView(mSizeView);
		// Types 6 to 9 hide the height field and relabel the area; type 10 hides the row's whole
		// size block. Hidden fields still feed resetData.
		if(mAdType == 6 || mAdType == 7 ||
		   mAdType == 8 || mAdType == 9)
		{
			holder.layout_ad_height.setVisibility(View.GONE);
			holder.tv_ad_area_temp.setText("面积=");
		}
		else if(mAdType == 10)
		{
			holder.layout_ad_main.setVisibility(View.GONE);
		}
	}

	
	
	
	private void initData()
	{
		// The fee type lookup result is used without a null check, so the type must exist in
		// DisplayFlowTypeDB.
		mAdType = mBean.getFeeTypeId();
		tv_ad_no.setText("1、");
		tv_ad_name.setText("广告类型："+DisplayFlowTypeDB.getInstance().getSinglefeeType(mAdType).getFeeType());
		tv_ad_num.setText(mBean.getCount()+"");
	}

	private void initSubView()
	{
		// This time value is read once, so every photo taken on this screen shares the same visit
		// id.
		mFlagDateTime = String.valueOf(GpsUtils.getCurDateLong());
		int layout_id = R.layout.terminal_ad_check;
		String title = "终端广告验收";
		String middle_title = "";
		
		initLayoutAndTitle(layout_id, title, middle_title, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		}, null);

		initBottomButton(0, null, 0, null, 0, null, R.string.submit,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						upTerminalAD();
					}
				}, 0, null);
		
		tv_ad_no = (TextView)findViewById(R.id.tv_ad_no);
		tv_ad_name = (TextView)findViewById(R.id.tv_ad_name);
		tv_ad_num = (EditText)findViewById(R.id.tv_ad_num);
		iv_ad_photo = (ImageView)findViewById(R.id.iv_ad_photo);
		et_ad_des = (EditText)findViewById(R.id.et_ad_des);
		layout_main_size = (LinearLayout)findViewById(R.id.layout_main_size);
		iv_ad_photo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				takePhoto();
			}
		});
		
		tv_ad_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
				final String content = s.toString();
		    	// Only a warning is shown when matchNumberType returns 2; the text is not cleared.
		    	if(content.length() > 0 && GpsUtils.matchNumberType(content) == 2)
		    	{
		    		Toast.makeText(TerminalAdCheckActivity.this, "数量不能为小数", Toast.LENGTH_SHORT).show();
		    	}
			}
		});
	}
	
	
	
	/**
	 * 拍照
	 */
	private void takePhoto()
	{
		// The picture type, visit id and object id 0 are the same three keys that onActivityResult
		// uses to look up the stored photo ids.
		PicSumInfo picSum = new PicSumInfo();
		picSum.setPicType(PhotoType.TERMINAL_SHOW_AD.ordinal());
		picSum.setVisitId(mFlagDateTime);
		picSum.setObjId(0); 	
		
		Intent intent = new Intent(this, MultiPhotoActivity.class);
		intent.putExtra("PicSum", picSum);
		intent.putExtra("MinNum", 1);  				// 最少拍照张数
		intent.putExtra("MaxNum", 10); 				//最大拍照张数
		intent.putExtra("subType", 2);
		intent.putExtra("bDisabled", false);
		// Request code 100 is matched in onActivityResult.
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data leaves mPhotoIds as it was.
		if(null != data)
		{
			if (requestCode == 100)	//拍照返回
			{
				PicSumInfo picSum = (PicSumInfo)data.getSerializableExtra("PicSum");

				// Re-reads all ids stored for this visit from PhotoMsgDB; only the first photo is
				// shown as the preview.
				mPhotoIds = PhotoMsgDB.getInstance().getPhotoIdByVisitid(picSum.getPicType(), picSum.getObjId(), picSum.getVisitId());
				
				if(null != mPhotoIds && mPhotoIds.size() > 0)
				{
					Bitmap mBitmap = PhotoUtil.getInstance().getBitmap(mPhotoIds.get(0));
					iv_ad_photo.setImageBitmap(mBitmap);
				}		
			}
		}
	}
	
	/**
	 * 终端广告验收上行
	 */
	private void upTerminalAD()
	{
		// A non-null dialog means a request is still waiting, because cancelLoadingDialog nulls it
		// when the reply comes. A second tap therefore shows it again and sends nothing.
		if (mProgressDialog != null)
		{
			mProgressDialog.show();
			return;
		}
		String nums = tv_ad_num.getText().toString();
		String remark = et_ad_des.getText().toString();
		// The checks run in order (count, size rows, photos); the first failure shows one toast
		// and nothing is sent.
		if(nums != null && nums.length() == 0)
		{
			new WarningView().toast(this, "请输入验收数量！！");
		}
		else if(isSizeNull())
		{
			// isSizeNull() has already shown the warning
		}
		else if(null == mPhotoIds || mPhotoIds.size() == 0)
		{
			new WarningView().toast(this, "请拍照！！");
		}
		else
		{
			// Must run before the JSON is built, since it fills mDisplayPhotos and mAdDetail.
			resetData();

			JSONObject jsonObj = new JSONObject();
			try
			{
				jsonObj.put("detailId",mBean.getDetailId());
				// The count is sent as the entered text and is not parsed.
				jsonObj.put("count",nums);
				jsonObj.put("detail",mAdDetail);
				jsonObj.put("remark",remark);
				jsonObj.put("photoId",mDisplayPhotos);
			}catch(JSONException e){e.printStackTrace();}
			
			// Showing the dialog here sets the guard at the top of this method before the request
			// goes out.
			showLoadingDialog();
			UpADRegisterApproveProtocol.getInstance().startUpTerminalAdApprove(jsonObj, new UpTerminalADInformer());
		}
	}
	
	// For types 4 to 9, every row needs a length, a width and an area. Height is never checked.
	// For example, if the second row's width is empty, it toasts "请输入宽！！" and returns true. Every
	// other type passes.
	private boolean isSizeNull()
	{
		if(mAdType == 4 || mAdType == 5 || mAdType == 6 ||
		   mAdType == 7 || mAdType == 8 || mAdType == 9)
		{
			for(ViewHolder holder:mSizeList)
			{
				if(holder.tv_ad_long.getText().toString().length() == 0)
				{
					new WarningView().toast(this, "请输入长！！");
					return true;
				}
				
				if(holder.tv_ad_width.getText().toString().length() == 0)
				{
					new WarningView().toast(this, "请输入宽！！");
					return true;
				}
				
				if(holder.tv_ad_area.getText().toString().length() == 0)
				{
					new WarningView().toast(this, "请输入面积！！");
					return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 启动图片上传服务
	 */
	private void startUploadPhoto()
	{
		// The work log entry is written before the upload starts.
		WorklogManage.saveWorklog(3, 0, "终端广告验收："+ mDisplayPhotos, 0);
		
		if(null != mPhotoIds && mPhotoIds.size() > 0)
		{
			// Marks the photos as finished, stores their count and passes the ids to
			// UploadPhotoService as a string array.
			DisplayImageUtil.setPhotoFinish(mPhotoIds, 1);
			PrefsSys.setStorePhotoNum(mPhotoIds.size());
			Intent intent = new Intent();
			intent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(mPhotoIds));
			intent.setClass(this, UploadPhotoService.class);
			startService(intent);
		}		
	}
	
	private void resetData()
	{
		if(null != mPhotoIds && mPhotoIds.size() > 0)
		{
			mDisplayPhotos = MarketingPromotionActivity.getPhotoStrByPhotoArr(mPhotoIds);
		}
		
		// Each row becomes "long,width,height,area;" in list order. For example, rows 2×3 with
		// area 6 and 1×1 with area 1, with no height, give "2,3,,6;1,1,,1;".
		StringBuffer buff_order = new StringBuffer();
		for(ViewHolder holder:mSizeList)
		{
			buff_order.append(holder.tv_ad_long.getText().toString()).append(",").append(holder.tv_ad_width.getText().toString()).append(",")
			.append(holder.tv_ad_height.getText().toString()).append(",").append(holder.tv_ad_area.getText().toString()).append(";");
		}
		mAdDetail = buff_order.toString();
	}
	
	// Views of one size row, kept so the values can be read back at submit time.
	class ViewHolder
	{
		TextView tv_ad_size;
		EditText tv_ad_long;
		EditText tv_ad_width;
		EditText tv_ad_height;
		EditText tv_ad_area;
		TextView tv_ad_size_temp;
		TextView tv_ad_area_temp; 
		TextView tv_ad_name;	
		LinearLayout layout_ad_main;	
		LinearLayout layout_ad_height;	
	}
	
	
	/**
	 * Shows the loading dialog.
	 */
	protected void showLoadingDialog() {
		// The dialog is created only once per request, and its non-null state is the in-flight
		// flag that upTerminalAD checks.
		if (mProgressDialog == null) 
		{
			mProgressDialog = ProgressDialog.show(
					TerminalAdCheckActivity.this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
				}
			});
		}
	}
	
	/**
	 * Cancel the loading dialog.
	 */
	private void cancelLoadingDialog() 
	{
		if (mProgressDialog != null) 
		{
			mProgressDialog.cancel();
			// Clearing the field lets the next submission go through.
			mProgressDialog = null;
		}
	}
	
	class UpTerminalADInformer implements Informer
	{


		@Override
		public void informer(int ack, AppType data) throws IOException
		{
			// The dialog is closed for every reply, whatever the ack is.
			cancelLoadingDialog();
			if(ack == 1)
			{
				if(data instanceof DnAckWithId)
				{
					DnAckWithId result = (DnAckWithId)data;
					if(result != null)
					{
						// A server ack of 1 uploads the photos, shows the message and closes the
						// screen. Any other value shows the server message and keeps the input so
						// the user can try again.
						if(result.getAck() == 1)
						{
							startUploadPhoto();
							new WarningView().toast(TerminalAdCheckActivity.this, result.getMsg());
							finish();
						}
						else
						{
							new WarningView().toast(TerminalAdCheckActivity.this, result.getMsg());
						}
					}
				}
			}
		}
		
	}
}
