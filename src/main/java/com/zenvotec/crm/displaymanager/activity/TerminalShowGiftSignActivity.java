/*
 * Runs the screen where a shop signs for the gifts of a terminal display order. The order's gift
 * string from the launching intent is split into rows, shown in the list and saved per row through
 * AdviceOrderDB. After the gift-change screen returns, onActivityResult compares the original rows
 * with stock rows read back from AdviceOrderDB and appends a header row plus removed and changed
 * rows. Photos and the signature are keyed by mFlagDateTime. Submitting asks for confirmation,
 * rebuilds the gift and photo strings, checks photo, signature and phone, and posts them; on a
 * success ack it uploads the photos, refreshes the shop flags and closes.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.deliverorder.interfaces.DialogCommDoneCallback;
import com.zenvotec.crm.displaymanager.bean.NetDevelopCommodityBean;
import com.zenvotec.crm.displaymanager.bean.TerminalOrderBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.protocol.UpTerminalDisplayGiftProtocol;
import com.zenvotec.crm.displaymanager.untils.DialogComm;
import com.zenvotec.crm.displaymanager.untils.DisplayImageUtil;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.crm.shopmanage.QueryDefinedShopProtocol;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.tools.SignatureActivity;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogCommDoneCallback so the submit confirmation dialog calls back into
 * dialogCommConfirm.
 */
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class TerminalShowGiftSignActivity extends UniversalUIActivity implements DialogCommDoneCallback{
	
	// Rows the adapter renders: the original gifts, then, after a gift change, a header row
	// followed by the change rows.
	private List<NetDevelopCommodityBean> mDisplayList = new ArrayList<NetDevelopCommodityBean>();
	// Original gifts parsed from the order, holding the same bean objects as mDisplayList; each
	// return from the change screen rebuilds the display from this baseline.
	private List<NetDevelopCommodityBean> mTempList = new ArrayList<NetDevelopCommodityBean>();
	// Change rows built in onActivityResult: removed gifts first, then added or changed stock
	// gifts.
	private List<NetDevelopCommodityBean> mTempList2 = new ArrayList<NetDevelopCommodityBean>();
	// Original gifts with no matching stock row, each stored as "id,0,0"; they also start the
	// submitted gift string.
	private List<NetDevelopCommodityBean> mIsDelList = new ArrayList<NetDevelopCommodityBean>();
	protected PullToRefreshListView mPullRefreshListView;
	private DisplayAdapter mDisplayAdapter;
	
	// Falls back to 0 when the intent carries no shop id.
	private int mShopId;
	// Supplies the detail id, display type and gift string; when it is null no rows are loaded.
	private TerminalOrderBean mDisBean;
	// Ids of photos taken under mFlagDateTime; the signature id is appended only just before
	// upload.
	private ArrayList<String> mPhotoIds = new ArrayList<String>();
	
	// Built from mPhotoIds before the signature id is appended, so it holds only the taken photos.
	private String mDisplayPhotos ="";
	private String mSignatureId;
	// Gift string sent as the "gift" field, entries joined by ";".
	private String mDisplayGiftDetail = "";
	private Dialog mProgressDialog;
	private EditText et_tel;
	
	private TextView tv_photo,tv_sign,tv_change_gift;
	// Timestamp taken once per screen and used as the visit key for photos and signature, so the
	// photo and signature results can be looked up again.
	private String mFlagDateTime;
	// Marker commodity id for the "changed gifts" header row in the list
	private final int CHANGE_COMMODITY_VALUE = Integer.MAX_VALUE;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mShopId = getIntent().getIntExtra("ShopId", 0);
		mDisBean = (TerminalOrderBean)getIntent().getSerializableExtra("display_order_put");
		
		initSubView();
		// Must run before initData, because queryDisplayList notifies mDisplayAdapter, which is
		// created here.
		initPullListView();
		initData();
	}
	
	// Pre-fills the phone field with the shop's mobile number from the local ShopDB, then loads
	// the rows.
	private void initData(){
		FormShop shop = ShopDB.getInstance().getShopDetailInfo(mShopId);
		if(shop != null){
			et_tel.setText(shop.getLinkMobile());
		}
		queryDisplayList();
	}
	
	 // Shared by the back key and the title's back button; only confirming closes the screen, and
	 // cancelling keeps all entered state.
	 private void isConfirmExit()
	 {
		 new DialogView(this, new DialogView.ConfirmListener()
		 {
			 public void onClick()
			 {
				 finish();
			 }
		 }, new DialogView.CancelListener()
		 {
			 public void onClick()
			 {

			 }
		 }, "您是否确定放弃本次赠品的签收！").show();
	 }
	 
	// Consumes the back key, so the screen can only be left through the confirm dialog or after a
	// successful submit.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isConfirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initSubView(){
		mFlagDateTime = String.valueOf(GpsUtils.getCurDateLong());
		
		initLayoutAndTitle(R.layout.terminal_show_gift_sign_activity, "赠品签收", "",
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						isConfirmExit();
					}},null);
		
		// Submit does not upload directly: DialogComm gets this activity as its callback and calls
		// dialogCommConfirm when confirmed.
		initBottomButton(0, null, 0, null, 0,null,R.string.submit,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new DialogComm(TerminalShowGiftSignActivity.this,TerminalShowGiftSignActivity.this,"确定","取消").show("【友情提示】：APP只允许签收一次，提交后无法修改！因此请您仔细核对签收的赠品、数量与签收拍照是否一致！");
				
			}}, 0,null);
		
		tv_photo = (TextView)findViewById(R.id.tv_photo);
		tv_sign = (TextView)findViewById(R.id.tv_sign);
		et_tel = (EditText)findViewById(R.id.et_tel);
		tv_change_gift = (TextView)findViewById(R.id.tv_change_gift);
		tv_change_gift.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TerminalShowGiftSignActivity.this,CheckStoreGroupActivity.class);
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("Type", 16);
				
				// The display flow type id of the order's display type is sent as terminal_type;
				// the same id keys the stock rows read back under request 500.
				int terminalId = DisplayFlowTypeDB.getInstance().getSingleDisplayFlowType(mDisBean.getDisplayType()).getId();
				intent.putExtra("terminal_type", terminalId);
				
				startActivityForResult(intent, 500);				
			}
		});
		
		tv_photo.setOnClickListener(new View.OnClickListener() {		
		@Override
			public void onClick(View arg0) {
				takePhoto();	
			}
		});

		tv_sign.setOnClickListener(signClickListener);

	}
	// Persists one gift entry "id,big,small" for the current visit; entries with fewer than three
	// fields or an unknown commodity are skipped.
	private void saveOrderGift(String gift){
		String[] temp = gift.split(",");
		int terminalId = DisplayFlowTypeDB.getInstance().getSingleDisplayFlowType(mDisBean.getDisplayType()).getId();

		if(temp != null && temp.length > 2){			
			ContentValues cv = new ContentValues();
			cv.put("commodityid",temp[0]);
			cv.put("shopid", mShopId);
			cv.put("visitid",PrefsSys.getVisitId());
			cv.put("productcode", terminalId);
			
			cv.put("bigprice", 0);
			cv.put("smallprice", 0);
			
			FormCommodity formCommdity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(temp[0]));
			if(formCommdity != null){
				int nums = 0;
				String scale = formCommdity.getScaleName();
				// The scale name split on "*" gives the factors that turn the big count into small
				// units: with scale "1*6*4", entry "12,2,3" gives 2*6*4+3 = 51; with "1*24" it
				// gives 2*24+3 = 51; a scale with no "*" just adds the two counts.
				String[] temp_scale = scale.split("\\*"); 
				if( temp_scale != null){							
					if(temp_scale.length > 2){
						nums = Integer.parseInt(temp[1])*Integer.parseInt(temp_scale[1])*Integer.parseInt(temp_scale[2])+Integer.parseInt(temp[2]);
					}else if(temp_scale.length > 1){
						nums = Integer.parseInt(temp[1])*Integer.parseInt(temp_scale[1])+Integer.parseInt(temp[2]);
					}else{
						nums = Integer.parseInt(temp[1])+Integer.parseInt(temp[2]);
					}
				}
				
				cv.put("giftsmallnum", nums);
				// giftbignum keeps the raw big count, while giftsmallnum holds the combined
				// small-unit total.
				cv.put("giftbignum", temp[1]);
				
				// Uses the same 2, 16 and visit id that queryDisplayList passes to
				// deleteTerminalShowGiftData before saving.
				AdviceOrderDB.getInstance().saveTerminalShowGiftData(cv,2, 16,PrefsSys.getVisitId());
			}
					
		}
	} 
	
	// Pull-to-refresh is turned off; the widget serves only as a list with an empty-state view.
	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		TextView tv_order_null = (TextView)layout_order_null.findViewById(R.id.text_no_record_hint);
		String nullStr = "暂无记录！";		
		tv_order_null.setText(nullStr);
		lv_order.setEmptyView(layout_order_null);
		 
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
	}
	
	// Opens the multi-photo screen for 1 to 10 photos keyed by mFlagDateTime with object id 0; the
	// result comes back as request 100.
	private void takePhoto(){
		PicSumInfo picSum = new PicSumInfo();
		picSum.setPicType(PhotoType.TERMINAL_SHOW_GIFT.ordinal());
		picSum.setVisitId(mFlagDateTime);
		picSum.setEventFlag( 0);
		picSum.setObjId( 0);
		
		Intent intent = new Intent(this, MultiPhotoActivity.class);
		intent.putExtra("PicSum", picSum);
		intent.putExtra("MinNum", 1);
		intent.putExtra("MaxNum", 10);
		intent.putExtra("subType", 2);
		intent.putExtra("bDisabled", false);
		
		startActivityForResult(intent, 100);
	}
	
	// Request codes: 100 photos, 300 signature, 500 gift change.
	protected void onActivityResult(int RequestCode, int ResultCode, Intent mIntent) {
		super.onActivityResult(RequestCode, ResultCode, mIntent);
		if( RequestCode == 100 ){
			if( mIntent != null ){
				PicSumInfo picSum = (PicSumInfo)mIntent.getSerializableExtra("PicSum");
				// Replaces the list with every photo id stored for the returned type, object and
				// key.
				mPhotoIds = PhotoMsgDB.getInstance().getPhotoIdByVisitid(picSum.getPicType(), picSum.getObjId(), picSum.getVisitId());
				
				if( mPhotoIds != null && mPhotoIds.size() > 0){
					Bitmap mBitmap = PhotoUtil.getInstance().getBitmap(mPhotoIds.get(0));
					BitmapDrawable img = new BitmapDrawable(mBitmap);
					// The first photo is drawn above the label at three times its minimum size.
					img.setBounds(0, 0, img.getMinimumWidth()*3, img.getMinimumHeight()*3);
					tv_photo.setCompoundDrawables(null, img, null, null);
				}
			}
		}
		
		if( RequestCode == 300){
			// Looks up the signature by type and mFlagDateTime, the value sent as net_sign; when
			// none is found the default icon and label return and mSignatureId stays empty, so
			// submit will ask for a signature.
			mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(PhotoType.SIGN_TERMINAL_GIFT.ordinal(), mFlagDateTime);
			
			if(null != mSignatureId && !mSignatureId.isEmpty()){
				Bitmap mBitmap = PhotoUtil.getInstance().getBitmap(mSignatureId);
				BitmapDrawable img = new BitmapDrawable(mBitmap);
				img.setBounds(0, 0, img.getMinimumWidth()*3, img.getMinimumHeight()*3);
				tv_sign.setCompoundDrawables(null, img, null,null);
				tv_sign.setText(GpsUtils.getDateTime());
			}else{
				Drawable img = getResources().getDrawable(R.drawable.imageview_mainactivity_signapprove);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_sign.setCompoundDrawables(null, img, null,null);
				tv_sign.setText("签名");
			}
		}
		
		// Runs whatever the result code is, rebuilding from mTempList each time so repeated
		// changes do not pile up rows.
		if(RequestCode == 500){
			mDisplayList.clear();
			mTempList2.clear();
			mIsDelList.clear();
			mDisplayList.addAll(mTempList);
			
			List<ContentValues> mStockInfo = new ArrayList<ContentValues>();
			if(mDisBean != null){
				int terminalId = DisplayFlowTypeDB.getInstance().getSingleDisplayFlowType(mDisBean.getDisplayType()).getId();
				AdviceOrderDB.getInstance().fillTerminalShowGiftDate(mStockInfo,16,terminalId); // 取出库存的赠品信息
                /*--变更操作开始--*/
				for(NetDevelopCommodityBean item:mTempList){
					boolean isDel = false;
					StringBuffer buffer = new StringBuffer();
					NetDevelopCommodityBean bean = new NetDevelopCommodityBean();
					String[] temp = item.getCommodity().split(",");
					if(temp != null && temp.length > 2){	
						for(ContentValues cv:mStockInfo){
							int commodityId = cv.getAsInteger("commodityid");
							if(Integer.parseInt(temp[0]) == commodityId){
								isDel = false;
								break;
							}else{
								isDel = true;
							}
						}	
						
						// Needed because with no stock rows the loop above never runs, so isDel
						// would stay false.
						if(mStockInfo.size() == 0){
							isDel = true;
						}
						
						if(isDel){
							buffer.append(Integer.parseInt(temp[0])).append(",").append(0).append(",").append(0);
							bean.setCommodity(buffer.toString());
							// Position is set to the commodity id of the removed gift.
							bean.setPosition(Integer.parseInt(temp[0]));
							mIsDelList.add(bean);
						}
						
					}		
					
				}
				/*--变更操作结束--*/
				mTempList2.addAll(mIsDelList);
				
				// Each stock row becomes a change row when no original gift has its id, or when
				// one has but its small-unit total differs from smallnum; e.g. original "12,2,3"
				// with scale "1*24" totals 51, so stock row 12 with smallnum 51 is left out while
				// smallnum 60 yields "12,0,60".
				for(ContentValues cv:mStockInfo){
					boolean isAdd = false;
					int commodityId = cv.getAsInteger("commodityid");
					int smallNums = cv.getAsInteger("smallnum");
					StringBuffer buffer = new StringBuffer();
					NetDevelopCommodityBean bean = new NetDevelopCommodityBean();
					
					// Stops at the first matching id; non-matching items before it set isAdd true,
					// but the match overrides that.
					for(NetDevelopCommodityBean item:mTempList){
						String[] temp = item.getCommodity().split(",");
						if(temp != null && temp.length > 2){									
							FormCommodity formCommdity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(temp[0]));
							
							if(formCommdity == null){
								continue;
							}
							int nums;
							String scale = formCommdity.getScaleName();
							String[] temp_scale = scale.split("\\*"); 	
							
							if( temp_scale == null){
								continue;
							}
							
							if(temp_scale.length > 2){
								nums = Integer.parseInt(temp[1])*Integer.parseInt(temp_scale[1])*Integer.parseInt(temp_scale[2])+Integer.parseInt(temp[2]);
							}else if(temp_scale.length > 1){
								nums = Integer.parseInt(temp[1])*Integer.parseInt(temp_scale[1])+Integer.parseInt(temp[2]);
							}else{
								nums = Integer.parseInt(temp[1])+Integer.parseInt(temp[2]);
							}
							
							if(Integer.parseInt(temp[0]) == commodityId){
								if(nums != smallNums){
									isAdd = true;
								}else{
									isAdd = false;
								}
								break;
							}else{
								isAdd = true;
							}
							
						}
					}
					
					if(isAdd){
						buffer.append(commodityId).append(",").append(0).append(",").append(smallNums);
						bean.setCommodity(buffer.toString());	
						mTempList2.add(bean);
					}				
						
				}
				
				// The header row is added only when there is at least one change row; the adapter
				// recognises it by CHANGE_COMMODITY_VALUE.
				if(mTempList2.size() >0){
					NetDevelopCommodityBean bean = new NetDevelopCommodityBean();
					StringBuffer buffer = new StringBuffer();
					buffer.append(CHANGE_COMMODITY_VALUE).append(",").append(0).append(",").append(0);
					bean.setCommodity(buffer.toString());
					mDisplayList.add(bean);
				}
				
				mDisplayList.addAll(mTempList2);
				mDisplayAdapter.notifyDataSetChanged();
			}
		}
	}
		
	private YXOnClickListener signClickListener = new YXOnClickListener()
	{
		@Override
		public void onNewClick(View arg0) {
			// Signing is refused while the list is empty; net_sign carries mFlagDateTime so the
			// saved signature can be found under request 300.
			if(mDisplayList.size() == 0){
				new WarningView().toast(TerminalShowGiftSignActivity.this, R.string.ordermanage_gift_noorder_cannot_sign);
			}else{
				Intent intent = new Intent();
				intent.putExtra("PicType", PhotoType.SIGN_TERMINAL_GIFT.ordinal());
				intent.putExtra("shopId", mShopId);
				intent.putExtra("net_sign", mFlagDateTime);
				intent.setClass(TerminalShowGiftSignActivity.this, SignatureActivity.class);
				startActivityForResult(intent, 300);
			}		
		}
	};

	private void upTerminalDisplayGift(){			
		String tel = et_tel.getText().toString();
		// Runs before the checks so the photo and gift strings are current; the checks then stop
		// at the first missing item, in the order photos, signature, phone.
		resetUpDisplayGiftData();
		
		if(mPhotoIds == null || ( mPhotoIds != null && mPhotoIds.size() == 0)){
			new WarningView().toast(this, "请拍照！！");
		}else if(mSignatureId == null || (mSignatureId != null && mSignatureId.isEmpty())){
			new WarningView().toast(this, "请签名！！");
		}else if(tel == null || (tel!= null && tel.length() == 0)){
			new WarningView().toast(this, "请输入电话号码！！");
		}else{
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("detailId", mDisBean.getDetailId());				
				jsonObj.put("shopId", mShopId);		
				jsonObj.put("gift", mDisplayGiftDetail);				
				jsonObj.put("tel", tel);	
				jsonObj.put("photoId", mSignatureId);
				jsonObj.put("giftPhotoId", mDisplayPhotos);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			// The loading dialog stays up until UpTerminalDisplayGiftInformer cancels it.
			showLoadingDialog();
			UpTerminalDisplayGiftProtocol.getInstance().startUpTerminalDisplayGift(
					jsonObj, new UpTerminalDisplayGiftInformer());		
		}

	}
	
	// Called only after a success ack; appends the signature id so photos and signature are
	// uploaded together, marks them finished with flag 1, stores the count and hands the ids to
	// UploadPhotoService.
	private void startUploadPhoto(){
		WorklogManage.saveWorklog(3, 0, "终端展示赠品签收："+mDisplayPhotos +" 签名："+mSignatureId ,0);
		mPhotoIds.add(mSignatureId);
		DisplayImageUtil.setPhotoFinish(mPhotoIds, 1);		
		PrefsSys.setStorePhotoNum(mPhotoIds.size());
		Intent serviceIntent = new Intent();
		serviceIntent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(mPhotoIds));
		serviceIntent.setClass(this, UploadPhotoService.class);
		startService(serviceIntent);
	}
	
	// Builds removed entries as "id,0,0;" followed by each stock row as "id,0,smallnum", with no
	// ";" after the last; e.g. removed 7 and stock rows 12 (51) and 15 (6) give
	// "7,0,0;12,0,51;15,0,6". The field is assigned only when stock rows exist; otherwise it keeps
	// its earlier value even when removed entries exist.
	private void  resetUpDisplayGiftData(){
		if(mPhotoIds != null && mPhotoIds.size()>0){
			mDisplayPhotos = MarketingPromotionActivity.getPhotoStrByPhotoArr(mPhotoIds);
		}
		
		if(mDisBean != null){		
			List<ContentValues> mStockInfo = new ArrayList<ContentValues>();
			int terminalId = DisplayFlowTypeDB.getInstance().getSingleDisplayFlowType(mDisBean.getDisplayType()).getId();
			AdviceOrderDB.getInstance().fillTerminalShowGiftDate(mStockInfo,16,terminalId); // 取出库存的赠品信息
			
			StringBuffer buff_gift = new StringBuffer();
			if(mIsDelList.size() > 0){
				for(NetDevelopCommodityBean bean:mIsDelList){
					buff_gift.append(bean.getCommodity()+";");
				}
			}
			
			if(mStockInfo.size() > 0){
				int pos = 0;
				for(ContentValues cv:mStockInfo){
					int commodityId = cv.getAsInteger("commodityid");
					int smallNums = cv.getAsInteger("smallnum");
					if(pos != mStockInfo.size()-1){
						buff_gift.append(commodityId).append(",").append(0).append(",").append(smallNums).append(";");
					}else{
						buff_gift.append(commodityId).append(",").append(0).append(",").append(smallNums);
					}
					
					pos ++;
				}
				
				mDisplayGiftDetail = buff_gift.toString();
			}
		}		
	}
	
	// Asks the server for this shop by shopId with query type 4; QueryShopInformer handles the
	// reply.
	private void QueryShopDetail(){
		JSONArray searchInfo = new JSONArray();        
		JSONObject obj = new JSONObject();
		try {
			obj.put("markId", "shopId");
			obj.put("value",Integer.toString(mShopId));
			searchInfo.put(obj);	
		} catch (JSONException e) {		
			e.printStackTrace();
		}
		QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(4,searchInfo, new QueryShopInformer());
	}
	
	
	// Creates a dialog only when the field is null; a user cancel leaves the field set, so no new
	// dialog appears until cancelLoadingDialog clears it.
	protected void showLoadingDialog()
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
					getResources().getString(R.string.submitting));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
				}
			});
		}
	}
	
	private void cancelLoadingDialog()
	{
		if (mProgressDialog != null)
		{
			// Nulling the field lets the next showLoadingDialog build a new dialog.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	private void queryDisplayList(){
		showLoadingDialog();			
		
		if(mDisBean != null){
					
			// Clears rows saved earlier for this visit before each entry is saved again below; the
			// dialog opens and closes within this call because loading is synchronous.
			AdviceOrderDB.getInstance().deleteTerminalShowGiftData(PrefsSys.getVisitId(), 2, 16);
		
			// The order's gift string holds ";"-separated "id,big,small" entries, and the same
			// bean goes into both lists.
			String[] gift = mDisBean.getGift().split(";");
			for(String str:gift){
				NetDevelopCommodityBean disComm = new NetDevelopCommodityBean();
				disComm.setCommodity(str);
				mDisplayList.add(disComm);
				mTempList.add(disComm);
				saveOrderGift(str);
			}
			
			mDisplayAdapter.notifyDataSetChanged();	
		}
		cancelLoadingDialog();		
	}
	
	class DisplayAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDisplayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDisplayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if(convertView==null)
			{
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_19, null);
				holder = new ViewHolder();
				holder.tv_display_title=(TextView)convertView.findViewById(R.id.tv_display_title);	
				holder.tv_gift_des=(TextView)convertView.findViewById(R.id.tv_gift_des);
				holder.tv_display_conent = (TextView)convertView.findViewById(R.id.tv_display_conent);	
				holder.tv_display_units = (TextView)convertView.findViewById(R.id.tv_display_units);
				holder.layout_bg=(LinearLayout)convertView.findViewById(R.id.layout_bg);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
		
			String criterionItem = "";
			if(mDisplayList != null && mDisplayList.size() > 0){
				NetDevelopCommodityBean gift = mDisplayList.get(position);
				holder.layout_bg.setPadding(0, 0, 0, 0);
				
				if(gift != null){
					String[] temp = gift.getCommodity().split(",");
					if(temp != null && temp.length > 2){									
							// The header row shows only its caption and hides the count fields.
							if(Integer.parseInt(temp[0]) == CHANGE_COMMODITY_VALUE){
								criterionItem = "变更赠品签收如下：";
								holder.tv_display_title.setText(criterionItem);
								
								holder.tv_gift_des.setVisibility(View.GONE);
								holder.tv_display_conent.setVisibility(View.GONE);
								holder.tv_display_units.setVisibility(View.GONE);
							}else{
								String commdityName;
								int nums = 0;
								String smallUnit;					
								
								FormCommodity formCommdity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(temp[0]));
								if(formCommdity != null){
									commdityName = formCommdity.getName();
									smallUnit = formCommdity.getSmallUnit();
									String scale = formCommdity.getScaleName();
									String[] temp_scale = scale.split("\\*"); 
										if( temp_scale != null){															
											if(temp_scale.length > 2){
												// Change rows carry a big count of 0, so they show
												// their third field directly, e.g. "12,0,60" shows
												// 60.
												nums = Integer.parseInt(temp[1])*Integer.parseInt(temp_scale[1])*Integer.parseInt(temp_scale[2])+Integer.parseInt(temp[2]);
											}else if(temp_scale.length > 1){
												nums = Integer.parseInt(temp[1])*Integer.parseInt(temp_scale[1])+Integer.parseInt(temp[2]);
											}else{
												nums = Integer.parseInt(temp[1])+Integer.parseInt(temp[2]);
											}
										}
														
									// Visibility is restored because a recycled view may come from
									// a header row that hid these fields.
									holder.tv_gift_des.setVisibility(View.VISIBLE);
									holder.tv_display_conent.setVisibility(View.VISIBLE);
									holder.tv_display_units.setVisibility(View.VISIBLE);
									
									criterionItem = commdityName+scale;
									holder.tv_display_title.setText(criterionItem);								
									holder.tv_display_conent.setText(" "+nums+" ");
									holder.tv_display_units.setText(smallUnit);
								}
							}
					}
				}
			}
		
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_display_title;
			TextView tv_gift_des;
			TextView tv_display_conent;
			TextView tv_display_units;
			LinearLayout layout_bg;
		}
    }
	
	@Override
	public void dialogCommConfirm(String content) {
		// Confirming the notice starts validation and upload.
		upTerminalDisplayGift();
	}

	@Override
	public void dialogCommCancel() {
		
	}
	
	// On ack 1, caches the returned shops in ShopTempDB and copies the first shop's
	// register-policy and sign flags into ShopDB, storing any value other than 1 as 0.
	private class QueryShopInformer implements Informer {
		public void informer(int ack, AppType obj) 
		throws IOException {					
			if (ack == 1) {					
				DnFormShopArray queryResult = (DnFormShopArray)obj;
				if(queryResult != null){
					ArrayList<FormShop> queryList = queryResult.getQueryFormShopResultList();
					if(queryList != null && queryList.size() > 0 ){
						ShopTempDB.getInstance().saveShopsToDateBase(queryList);
						
						FormShop mFormShop = queryList.get(0);
						
						if(mFormShop.getHaveRegisterPolicy() == 1){
							ShopDB.getInstance().updateShopRegisterPolicyState(mShopId, 1);
						}else{
							ShopDB.getInstance().updateShopRegisterPolicyState(mShopId, 0);
						}
						
						if(mFormShop.getHaveSign() == 1){						
							ShopDB.getInstance().updateShopHaveSign(mShopId, 1);
						}else{
							ShopDB.getInstance().updateShopHaveSign(mShopId, 0);
						}
					}
				}
			}
		}
	}
	
	// Closes the loading dialog on every reply; only transport ack 1 with a DnAckWithId whose ack
	// is 1 counts as success. Another server ack shows its message and keeps the screen open for
	// resubmitting; any other reply only closes the dialog.
	class UpTerminalDisplayGiftInformer implements Informer {
		public void informer(int mAck, AppType obj)
				throws IOException {
			cancelLoadingDialog();
			if (mAck == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId) obj;
				if (result != null) {
					if(result.getAck() == 1){
						startUploadPhoto();
						QueryShopDetail();
						new WarningView().toast(TerminalShowGiftSignActivity.this, result.getMsg());
						finish();
					}else{
						new WarningView().toast(TerminalShowGiftSignActivity.this, result.getMsg());
					}								
				}
			}
		}
	}

}
