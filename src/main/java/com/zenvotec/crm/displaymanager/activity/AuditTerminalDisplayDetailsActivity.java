/*
 * Shows one shop's display registration for audit. It reads the registration from the launching
 * intent, looks up its policy and flow type in local databases, and fills text views with the fee
 * and show type, release mode, date range, day count and the agreed gift or cash. It then asks the
 * server for the policy's order at this shop. The first order returned fills the order list and
 * seeds a photo gallery, and a second query turns the photo ids into URLs. The bottom button hands
 * shop id, policy and registration to AuditTerminalDisplayActivity.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.DnGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.UpGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayOrderBean;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.bean.PhotoInfoBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.db.DisplayPolicyDB;
import com.zenvotec.crm.displaymanager.protocol.UpDisplayOrderQueryProtocol;
import com.zenvotec.crm.displaymanager.untils.DialogForPhoto;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.WebImageCache;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AuditTerminalDisplayDetailsActivity extends UniversalUIActivity {

	private int mShopId;
	private DisplayPolicyBean policyBean;
	private DisplayRegisterBean registerBean;
	/**
	 * Null until the order query answers; then it holds the first order in the reply.
	 */
	private DisplayOrderBean OrderBean;
	private DisplayFlowTypeBean flowTypeBean;
	/**
	 * 1 when the registration carries gift text, 2 otherwise; setLaunchDetails and setExpenseCash
	 * both branch on it.
	 */
	private int releaseState;
	
	private TextView tvFeetypeShowtype;
	private TextView tvReleaseMode;
	private TextView tvStartEndDate;
	private TextView tvExecutionDays;
	private TextView tvExpenseType;
	private LinearLayout expenseDetail;
	private LinearLayout orderDetail;
	private Gallery galPhoto;
	private ExecutivePhotoAdapter mAdapter;
	/**
	 * Shared by setOrderDetail (adds ids), downImageUrl (fills URLs), the adapter and the gallery
	 * click handler. Nothing here clears it, so each order reply appends to it.
	 */
	private List<PhotoInfoBean> mPhotoArrays = new ArrayList<PhotoInfoBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams();
		// initParams has already called finish when no registration arrived; returning here keeps
		// initView and initData from dereferencing the null bean.
		if(registerBean == null){
			return;
		}
		initView();
		initData();
	}

	/**
	 * Order matters: the flow type lookup needs the policy's fee type id, setLaunchDetails needs
	 * the flow type, and the order query runs last because its reply arrives asynchronously
	 * through DisplayOrderQueryInformer.
	 */
	private void initData() {
		policyBean = DisplayPolicyDB.getInstance().getSingleDisplayPolicy(registerBean.getPolicyId());
		if(policyBean == null){
			new WarningView().toast(AuditTerminalDisplayDetailsActivity.this, "未找到相应的活动！");
			finish();
			return;
		}
		flowTypeBean = DisplayFlowTypeDB.getInstance().getDisplayFlowTypeData(
				policyBean.getFeeTypeId(), registerBean.getShowTypeId());
		if(flowTypeBean == null){
			new WarningView().toast(AuditTerminalDisplayDetailsActivity.this, "未找到相应方案流程类型！");
			finish();
			return;
		}
		setLaunchDetails();
		setExpenseCash();
		queryOrderData();
	}
	
	/**
	 * The shop id comes from the intent and is 0 when the extra was absent.
	 */
	private void queryOrderData(){
		UpDisplayOrderQueryProtocol.getInstance().startQuery(registerBean.getPolicyId(), 
				mShopId, new DisplayOrderQueryInformer());
	}
	
	private class DisplayOrderQueryInformer implements Informer{

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if(ack == 1){
				@SuppressWarnings("unchecked")
				DnArrayAck<DisplayOrderBean> result = (DnArrayAck<DisplayOrderBean>) obj;
				if(result != null){
					ArrayList<DisplayOrderBean> datas = result.getData();
					if(datas != null && datas.size()>0){
						OrderBean = datas.get(0);
						setOrderDetail();
					}else{
						new WarningView().toast(AuditTerminalDisplayDetailsActivity.this, "未查询到活动订单！");
					}
				}else{
					new WarningView().toast(AuditTerminalDisplayDetailsActivity.this, "无数据下发");
				}
			}else{
				new WarningView().toast(AuditTerminalDisplayDetailsActivity.this, "服务器未响应，请稍后重试！");
			}
		}
	}

	/**
	 * Order lines are ';'-separated and each must split into exactly five ','-separated fields.
	 * Field 0 is the commodity id, field 1 is shown with 件 and field 2 with 瓶; fields 3 and 4 are
	 * not read. For example "12,2,3,x,y" as the first entry yields "1.<name>:2件3瓶".
	 */
	private void setOrderDetail() {
		if (OrderBean == null)
			return;
		int count = 0;
		FormCommodity Info;
		String detail = OrderBean.getDetail();
		if (!TextUtils.isEmpty(detail)) {
			String[] detailArr = GpsUtils.yxStringSplit(detail, ';');
			// count is the total entry count, skipped entries included, so the gift lines below
			// are numbered from count+1. Two order entries make the first gift line "3.".
			count = detailArr.length;
			if (detailArr != null && detailArr.length > 0) {
				for (int i = 0; i < detailArr.length; i++) {
					String[] productData = GpsUtils.yxStringSplit(detailArr[i], ',');
					if (productData != null && productData.length == 5) {
						// A non-numeric id makes parseInt throw NumberFormatException out of this
						// method.
						Info = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(productData[0]));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
						TextView tv = new TextView(this);
						tv.setTextColor(getResources().getColor(R.color.text_color));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.7f);
						StringBuffer sb = new StringBuffer();
						if(Info != null){
							sb.append((i+1) + "." +Info.getName() + ":");							
							if(!TextUtils.isEmpty(productData[1])){
								sb.append(productData[1] + "件");
							}
							if(!TextUtils.isEmpty(productData[2])){
								sb.append(productData[2] + "瓶");
							}
						}else{
							sb.append((i+1) + "." +"未知产品:");
							if(!TextUtils.isEmpty(productData[1])){
								sb.append(productData[1] + "件");
							}
							if(!TextUtils.isEmpty(productData[2])){
								sb.append(productData[2] + "瓶");
							}
						}
						tv.setText(sb.toString());
						orderDetail.addView(tv, lp);
					}
				}
			}
		}
		// Gift lines use three fields (id, 件, 瓶), continue the numbering after the order lines,
		// and end with a gift marker.
		String gift = OrderBean.getOrderGift();
		if (!TextUtils.isEmpty(gift)) {
			String[] giftArr = GpsUtils.yxStringSplit(gift, ';');
			if (giftArr != null && giftArr.length > 0) {
				for (int i = 0; i < giftArr.length; i++) {
					String[] giftData = GpsUtils.yxStringSplit(giftArr[i], ',');
					if (giftData != null && giftData.length == 3) {
						Info = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(giftData[0]));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
						TextView tv = new TextView(this);
						tv.setTextColor(getResources().getColor(R.color.text_color));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.7f);
						StringBuffer sb = new StringBuffer();
						if(Info != null){
							sb.append((count + i + 1) + "." +Info.getName() + ":");
							if(!TextUtils.isEmpty(giftData[1])){
								sb.append(giftData[1] + "件");
							}
							if(!TextUtils.isEmpty(giftData[2])){
								sb.append(giftData[2] + "瓶");
							}
						}else{
							sb.append((count + i + 1) + "." +"未知产品:");
							if(!TextUtils.isEmpty(giftData[1])){
								sb.append(giftData[1] + "件");
							}
							if(!TextUtils.isEmpty(giftData[2])){
								sb.append(giftData[2] + "瓶");
							}
						}
						sb.append("(赠品)");
						tv.setText(sb.toString());
						orderDetail.addView(tv, lp);
					}
				}
			}
		}
		// Each ';'-separated photo id becomes a bean holding only its id; the URL stays empty
		// until downImageUrl fills it, so the gallery shows the loading image in the meantime.
		String executivePhotoIds = OrderBean.getPhotoId();
		if (!TextUtils.isEmpty(executivePhotoIds)) {
			String[] photoIdsArr = GpsUtils.yxStringSplit(executivePhotoIds, ';');
			if (photoIdsArr != null && photoIdsArr.length > 0) {
				for (String photoId : photoIdsArr) {
					PhotoInfoBean bean = new PhotoInfoBean();
					bean.setId(photoId);
					mPhotoArrays.add(bean);
				}
			}
		}
		downImageUrl();
	}
	
	/**
	 * Sends the whole ';'-joined id string in one request. Each returned photo is matched by id
	 * against every bean, so repeated ids all get the same URL. notifyDataSetChanged then makes
	 * getView call loadImage again with the URLs.
	 */
	private void downImageUrl() {
		if(mPhotoArrays != null && mPhotoArrays.size()>0 && OrderBean != null
				&& !TextUtils.isEmpty(OrderBean.getPhotoId())){
			UpGeneralPhotoUrlQueryProtocol.getInstance().start(OrderBean.getPhotoId(), new Informer(){
				@Override
				public void informer(int ack, AppType obj) throws IOException {
					if(ack == 1 && obj != null){
						@SuppressWarnings("unchecked")
						DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result = 
							(DnArrayAck<DnGeneralPhotoUrlQueryProtocol>)obj;
					    ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = result.getData();
					    if(photoList != null && photoList.size()>0){
					    	// Returned entries with an empty photo id are ignored; beans with no
					    	// match keep an empty URL.
					    	for(int i=0; i<photoList.size(); i++){
					    		for(PhotoInfoBean bean: mPhotoArrays){
					    			if(!TextUtils.isEmpty(photoList.get(i).getPhotoId()) 
					    					&& photoList.get(i).getPhotoId().equals(bean.getId())){
					    				bean.setUrl(photoList.get(i).getPhotoUrl());
					    			}
					    		}
					    	}
					    	mAdapter.notifyDataSetChanged();					    	
					    }					    
					}
				}
			});
		}
	}
	
	/**
	 * Gallery positions map one-to-one onto mPhotoArrays indices, and the item id is the position
	 * itself.
	 */
	private class ExecutivePhotoAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mPhotoArrays.size();
		}
		@Override
		public Object getItem(int position) {
			return mPhotoArrays.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			PhotoInfoBean item = (PhotoInfoBean) getItem(position);
			// Inflates the item layout only when the gallery has no view to recycle; recycled
			// views keep their ImageView in the tag so findViewById runs once per view.
			if(convertView == null){
				convertView = LayoutInflater.from(AuditTerminalDisplayDetailsActivity.this)
						.inflate(R.layout.photomanage_multiphoto_listview_item, null);
				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.image_image);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(item != null){
				loadImage(holder.imgPhoto, item);
			}
			return convertView;
		}
		
		class ViewHolder {
			private ImageView imgPhoto;
		}
	}
	
	/**
	 * With a URL, it passes the cached bitmap for that URL, which may be null, together with the
	 * photo id and URL to WebImageCache.loadBitmap. Without a URL it shows the loading drawable.
	 */
	public void loadImage(ImageView img, PhotoInfoBean item){
		if(img != null && !TextUtils.isEmpty(item.getUrl())){	
			Bitmap bmp = WebImageCache.getInstance().get(item.getUrl());
			WebImageCache.getInstance().loadBitmap(img, item.getId(), item.getUrl(), bmp);
		}else{
			img.setImageResource(R.drawable.img_loading);
		}		
	}
	
	
	/**
	 * The gift branch lists the registration's gift entries (id, 件, 瓶) without numbering and skips
	 * any entry that does not have exactly three fields. The cash branch adds a single line of the
	 * award money prefixed with ￥.
	 */
	private void setExpenseCash() {
		if(releaseState == 1){//赠品
			tvExpenseType.setText("约定赠品:");
			// releaseState 1 guarantees the gift text is non-empty here.
			String[] giftArr = GpsUtils.yxStringSplit(registerBean.getGift(), ';');
			if(giftArr != null && giftArr.length > 0){
				for(int i=0; i<giftArr.length; i++){
					String[] giftData = GpsUtils.yxStringSplit(giftArr[i], ',');
					if (giftData != null && giftData.length == 3) {
						FormCommodity Info = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(giftData[0]));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
						TextView tv = new TextView(this);
						tv.setTextColor(getResources().getColor(R.color.text_color));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.7f);
						StringBuffer sb = new StringBuffer();
						if(Info != null){
							sb.append(Info.getName() + ":");							
							if(!TextUtils.isEmpty(giftData[1])){
								sb.append(giftData[1] + "件");
							}
							if(!TextUtils.isEmpty(giftData[2])){
								sb.append(giftData[2] + "瓶");
							}
						}else{
							sb.append("未知产品:");
							if(!TextUtils.isEmpty(giftData[1])){
								sb.append(giftData[1] + "件");
							}
							if(!TextUtils.isEmpty(giftData[2])){
								sb.append(giftData[2] + "瓶");
							}
						}
						tv.setText(sb.toString());
						expenseDetail.addView(tv, lp);
					}
				}
			}
		}else{//现金
			tvExpenseType.setText("约定现金:");
			String awardMoney = "￥" + registerBean.getAwardMoney();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(this);
			tv.setTextColor(getResources().getColor(R.color.text_color));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15.7f);
			tv.setText(awardMoney);
			expenseDetail.addView(tv, lp);
		}
	}

	private void setLaunchDetails() {
		// Shown as "feeType - showType" from the flow type row found in initData.
		tvFeetypeShowtype.setText(flowTypeBean.getFeeType() + " - " + flowTypeBean.getShowType());
		String releaseMode;
		if(releaseState == 1){
			releaseMode = "赠品";
		}else{
			releaseMode = "现金";
		}
		tvReleaseMode.setText(releaseMode);
		tvStartEndDate.setText(
				AuditDisplayRegisterActivity.changeDateFormat(registerBean.getStartDate())+"~"+
				AuditDisplayRegisterActivity.changeDateFormat(registerBean.getEndDate()));
		// The day count comes from GpsUtils.getDateDiffer. If either date fails to parse, the
		// exception is printed and the view keeps its layout text.
		try {
			tvExecutionDays.setText(String.valueOf(GpsUtils.getDateDiffer(
					registerBean.getStartDate(), registerBean.getEndDate())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before initData, which writes into every view looked up here.
	 */
	private void initView() {
		initLayoutAndTitle(R.layout.audit_terminal_display_detail_activity, 
				"终端展示详情", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		initBottomButton(0, null, 
				0, null, 0, null, R.string.to_audit, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent(
						AuditTerminalDisplayDetailsActivity.this, 
						AuditTerminalDisplayActivity.class);
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("DisplayPolicy", policyBean);
				intent.putExtra("DisplayRegister", registerBean);
				startActivity(intent);
			}
		}, 0, null);
		tvFeetypeShowtype = (TextView) findViewById(R.id.tv_feetype_and_showtype);
		tvReleaseMode = (TextView) findViewById(R.id.tv_release_mode);
		tvStartEndDate = (TextView) findViewById(R.id.tv_startdate_and_enddate);
		tvExecutionDays = (TextView) findViewById(R.id.tv_execution_days);
		tvExpenseType = (TextView) findViewById(R.id.tv_expense_type);
		expenseDetail = (LinearLayout) findViewById(R.id.expense_layout_detail);	
		orderDetail = (LinearLayout) findViewById(R.id.order_layout_detail);
		galPhoto = (Gallery) findViewById(R.id.gal_executive_photo);
		mAdapter = new ExecutivePhotoAdapter();
		galPhoto.setAdapter(mAdapter);
		// Opens the photo dialog for the tapped bean, whether or not its URL has arrived yet.
		galPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mPhotoArrays != null && mPhotoArrays.size()>0){
					new DialogForPhoto(AuditTerminalDisplayDetailsActivity.this)
					.show(mPhotoArrays.get(position));
				}	
			}
		});
	}

	/**
	 * Reads the shop id (default 0) and the serialized registration under "RegisterBean". A
	 * registration with gift text, e.g. "5,1,2", gives releaseState 1; one with empty gift gives
	 * 2, which the screen treats as cash.
	 */
	private void initParams() {
		mShopId = getIntent().getIntExtra("ShopId", 0);
		registerBean = (DisplayRegisterBean) getIntent().getSerializableExtra("RegisterBean");
		if(registerBean == null){
			new WarningView().toast(AuditTerminalDisplayDetailsActivity.this, "投放数据为空！");
			finish();
			return;
		}else{
			if(!TextUtils.isEmpty(registerBean.getGift())){
				releaseState = 1;
			}else{
				releaseState = 2;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
