/*
 * Shows one display registration for audit. Intent extras, local policy and flow-type tables, and
 * a server order query fill the screen in sequence. onCreate reads the intent (initParams), binds
 * views (initView), then fills the basic info and expense sections from local data (initData) and
 * starts the order query. The order callback appends product and gift rows, collects the order's
 * photo ids into mPhotoArrays and requests their URLs. The URL callback writes URLs into those
 * same beans and posts message 101, so ShowImagePhoto builds the thumbnails through the Handler's
 * looper.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * Silences lint's leak warning for the anonymous Handler subclass held in the handler field.
 */
@SuppressLint("HandlerLeak")
public class AuditTerminalDisplayDetailsActivityTest extends UniversalUIActivity{
	private DisplayRegisterBean registerBean; //投放数据
	private DisplayOrderBean OrderBean;//订单数据
	private DisplayPolicyBean policyBean;
	private DisplayFlowTypeBean flowTypeBean;
	private int mShopId;
	private TextView tvFeetypeShowtype; //方案类型
	private TextView tvReleaseMode;//投放方式
	private TextView tvStartEndDate; //开始或结束时间
	private TextView tvExecutionDays;   //执行天数
	private TextView tvExpenseType;//费用现金
	private LinearLayout expenseDetail; //费用现金列表
	private LinearLayout orderDetail;//订单任务
	private LinearLayout executivePhoto;//执行照片
	/**
	 * 1 when the register bean carries a non-empty gift string, 2 otherwise, and 0 only when no
	 * bean arrived; it picks the gift or cash wording in setLaunchDetails and setExpenseCash.
	 */
	private int releaseState;
	/**
	 * Photo beans for the current order, holding ids first and URLs later; written by
	 * setOrderDetail and the URL callback, read by ShowImagePhoto, loadImage and the adapter.
	 */
	private List<PhotoInfoBean> mPhotoArrays = new ArrayList<PhotoInfoBean>();
	/**
	 * Filled in onCreate; ShowImagePhoto uses its widthPixels to size each thumbnail box.
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * Order query callback: ack 1 is handled as a response, and any other ack shows a "server not
	 * responding" toast.
	 */
	private class DisplayOrderQueryInformer implements Informer{
		@Override
		public void informer(int ack, AppType obj) throws IOException {
		    if (ack == 1) {
		    	DnArrayAck<DisplayOrderBean> result = (DnArrayAck<DisplayOrderBean>) obj;
		    	if (result != null) {
		    		ArrayList<DisplayOrderBean> datas = result.getData();
		    		if(datas != null && datas.size() > 0){
		    			// Only the first returned order is shown; any further orders are ignored.
		    			OrderBean = datas.get(0);
		    			setOrderDetail();
		    		}else{
		    			new WarningView().toast(AuditTerminalDisplayDetailsActivityTest.this, "未查询到活动订单！");
		    		}
		    		
		    	}else{
		    		new WarningView().toast(AuditTerminalDisplayDetailsActivityTest.this, "无数据下发");
		    	}
			} else {
			    new WarningView().toast(AuditTerminalDisplayDetailsActivityTest.this, "服务器未响应，请稍后重试！");
			}
		}
	}
	
	/**
	 * Message 101 is sent only from the photo-URL callback, after URLs have been merged into
	 * mPhotoArrays.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 101:
					ShowImagePhoto();
					break;
				default:
					break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Metrics are read before anything else, since ShowImagePhoto later divides their width
		// into thumbnail slots.
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// initParams must run before initData because it sets registerBean and releaseState, and
		// initView must run before initData because every set* method writes into the bound views.
		initParams();
		initView();
		initData();
	}
	
	private void initData(){
		// finish() in initParams does not end onCreate, so this guard stops the lookups when no
		// register bean arrived.
		if(registerBean == null){
			return;
		}
		policyBean = DisplayPolicyDB.getInstance().getSingleDisplayPolicy(registerBean.getPolicyId());
		if(policyBean == null){
			new WarningView().toast(this, "未找到相应的活动！");
			finish();
		}else{
			// The flow type is keyed by the policy's fee type id together with the register's show
			// type id, so a policy alone is not enough to render the screen.
			flowTypeBean = DisplayFlowTypeDB.getInstance().getDisplayFlowTypeData(policyBean.getFeeTypeId(), registerBean.getShowTypeId());
			if(flowTypeBean == null){
				new WarningView().toast(this, "未找到相应方案流程类型！");
				finish();
			}else{
				setLaunchDetails();//设置基础信息
				setExpenseCash();//设置费用
				queryOrderData();//查询活动订单
			}
		}
	}
	private void queryOrderData(){
		// mShopId is 0 when the intent had no "ShopId" extra; the result arrives in
		// DisplayOrderQueryInformer.
		UpDisplayOrderQueryProtocol.getInstance().startQuery(registerBean.getPolicyId(), mShopId, new DisplayOrderQueryInformer());
	}
	
	/**
	 * Appends one TextView per well-formed product and gift entry to orderDetail, then queues the
	 * order's photo ids; entries are ';'-separated and fields ','-separated.
	 */
	private void setOrderDetail(){
		/*产品*/
		int index = 0;
		if(OrderBean != null){
			String detail = OrderBean.getDetail();
			if(!TextUtils.isEmpty(detail)){
				String[] detailArr = GpsUtils.yxStringSplit(detail, ';');
				// index holds the raw entry count, not the number of rows shown, so gift numbering
				// continues after it: with two product entries, the first gift is labelled "3.".
				index = detailArr.length;
				if(detailArr != null && detailArr.length > 0){
					String[] productData;
					for(int i = 0; i < detailArr.length; i++){
						productData = GpsUtils.yxStringSplit(detailArr[i], ',');
						// A product entry needs exactly 5 fields: field 0 is the commodity id, and
						// fields 1 and 2 are the piece and bottle counts; the other two are not
						// read. A non-numeric id makes parseInt throw.
						if(productData != null && productData.length == 5){
							FormCommodity Info = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(productData[0]));
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							TextView tv = new TextView(this);
							tv.setTextColor(this.getResources().getColor(R.color.text_color));
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.7F);
							StringBuffer sb = new StringBuffer();
							if(Info != null){
								// Empty counts are left out, e.g. fields "12,2,,a,b" give
								// "1.<name>:2件", and an unknown id gives "1.未知产品:2件".
								sb.append((i+1)+"."+Info.getName()+":");
								if(!TextUtils.isEmpty(productData[1])){
									sb.append(productData[1]+"件");
								}
								if(!TextUtils.isEmpty(productData[2])){
									sb.append(productData[2]+"瓶");
								}
							}else{
								sb.append((i+1)+"."+"未知产品:");
								if(!TextUtils.isEmpty(productData[1])){
									sb.append(productData[1]+"件");
								}
								if(!TextUtils.isEmpty(productData[2])){
									sb.append(productData[2]+"瓶");
								}
							}
							tv.setText(sb.toString());
							orderDetail.addView(tv,lp);
						}
					}
				}
			}
			/*产品*/
			/*赠品*/
			String gift = OrderBean.getOrderGift();
			if(!TextUtils.isEmpty(gift)){
				String[] giftArr = GpsUtils.yxStringSplit(gift, ';');
				if(giftArr != null && giftArr.length > 0){
					String[] giftData;
					for(int j = 0; j < giftArr.length; j++){
						giftData = GpsUtils.yxStringSplit(giftArr[j], ',');
						// A gift entry needs exactly 3 fields (id, pieces, bottles); entries of
						// any other length are skipped without a row.
						if(giftData != null && giftData.length == 3){
							FormCommodity Info = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(giftData[0]));
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							TextView tv = new TextView(this);
							tv.setTextColor(this.getResources().getColor(R.color.text_color));
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.7F);
							StringBuffer sb = new StringBuffer();
							if(Info != null){
								sb.append((index + j + 1)+"."+Info.getName()+":");
								if(!TextUtils.isEmpty(giftData[1])){
									sb.append(giftData[1]+"件");
								}
								if(!TextUtils.isEmpty(giftData[2])){
									sb.append(giftData[2]+"瓶");
								}
							}else{
								sb.append((index + j + 1)+"."+"未知产品:");
								if(!TextUtils.isEmpty(giftData[1])){
									sb.append(giftData[1]+"件");
								}
								if(!TextUtils.isEmpty(giftData[2])){
									sb.append(giftData[2]+"瓶");
								}
							}
							// The suffix marks the row as a gift, since numbering is shared with
							// the product rows above it.
							sb.append("(赠品)");
							tv.setText(sb.toString());
							orderDetail.addView(tv,lp);
						}
					}
				}
			}
			/*赠品*/
			/*执行照片*/
			String executivePhotoIds = OrderBean.getPhotoId();
			if(!TextUtils.isEmpty(executivePhotoIds)){//如果照片Id存在，则保存起来。
				//终端执行图片
				String[] photoIdsArr = GpsUtils.yxStringSplit(executivePhotoIds, ';');
				if(photoIdsArr != null && photoIdsArr.length > 0){
					for(String photoId : photoIdsArr){
						PhotoInfoBean bean = new PhotoInfoBean();
						bean.setId(photoId);
						mPhotoArrays.add(bean);
					}
				}
			}
			// Called even when no ids were found; downImageUrl's own guard then skips the request.
			downImageUrl();
			/*执行照片*/
		}
	}
	
	private void downImageUrl(){
		// The request goes out only when beans were queued and the order still has photo ids.
		if(mPhotoArrays != null && mPhotoArrays.size() > 0 && OrderBean != null && !TextUtils.isEmpty(OrderBean.getPhotoId())){
			// The whole ';'-joined id string is sent in one request rather than one id at a time.
			UpGeneralPhotoUrlQueryProtocol.getInstance().start(OrderBean.getPhotoId(), new Informer() {
				
				@Override
				public void informer(int ack, AppType obj) throws IOException {
					if(ack == 1 && obj != null){
						DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result = (DnArrayAck<DnGeneralPhotoUrlQueryProtocol>) obj;
						ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = result.getData();
						if(photoList != null && photoList.size() > 0){
							for(int i = 0; i < photoList.size(); i++){
								//保存下照片URL
								for(PhotoInfoBean pbean : mPhotoArrays){
									// Every returned id is compared with every bean, so duplicate
									// ids all receive the URL, and beans with no match keep an
									// empty URL.
									if(!TextUtils.isEmpty(photoList.get(i).getPhotoId()) && photoList.get(i).getPhotoId().equals(pbean.getId())){
										pbean.setUrl(photoList.get(i).getPhotoUrl());
									}
								}
							}
							// Sent only when the response list is non-empty; with no URLs
							// returned, no thumbnails are ever built.
							handler.sendEmptyMessage(101);
						}
						
					}
				}
			});
		}
	}
	
	/**
	 * Adds one framed 68x68 image per photo bean to executivePhoto, and tapping an image opens
	 * DialogForPhoto for that bean.
	 */
	protected void ShowImagePhoto() {
		final int width = displayMetrics.widthPixels;
		if (mPhotoArrays != null && mPhotoArrays.size() > 0) {
			for (int i = 0; i < mPhotoArrays.size(); i++) {
				final PhotoInfoBean item = mPhotoArrays.get(i);
				if (item != null) {
					LinearLayout imgLayout = new LinearLayout(this);
					imgLayout.setBackgroundResource(R.drawable.imageview_multiphoto_gallery_bg);
					// Each frame is a fifth of the screen width less 130 px, e.g. a 720 px screen
					// gives (720-130)/5 = 118 px.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							(width - 130)/5, ViewGroup.LayoutParams.WRAP_CONTENT);
					
					imgLayout.setPadding(3, 3, 3, 3);
					if (i != 0) {
						// Every frame but the first gets a 20 px left gap.
						lp.leftMargin = 20;
					}
					imgLayout.setGravity(Gravity.CENTER);
					executivePhoto.addView(imgLayout, lp);
					ImageView img = new ImageView(this);
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// These are raw pixel sizes, not dp, so the image's on-screen size depends on
					// screen density.
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(68, 68);
				
					imgLayout.addView(img, lp1);
					loadImage(img, item);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new DialogForPhoto(AuditTerminalDisplayDetailsActivityTest.this).show(item);
						}
					});
				}
			}
		}
	}
	/**
	 * With releaseState 1, one row is added per 3-field gift entry of the register bean, with no
	 * numbering. Otherwise a single award-money row is added.
	 */
	private void setExpenseCash(){
		if(releaseState == 1){
			tvExpenseType.setText("约定赠品:");
			String[] giftArr = GpsUtils.yxStringSplit(registerBean.getGift(), ';');
			if(giftArr != null && giftArr.length > 0){
				String[] productData;
				for(int i = 0; i < giftArr.length; i++){
					productData = GpsUtils.yxStringSplit(giftArr[i], ',');
					if(productData != null && productData.length == 3){
						FormCommodity Info = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(productData[0]));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						TextView tv = new TextView(this);
						tv.setTextColor(this.getResources().getColor(R.color.text_color));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.7F);
						StringBuffer sb = new StringBuffer();
						if(Info != null){
							sb.append(Info.getName()+":");
							if(!TextUtils.isEmpty(productData[1])){
								sb.append(productData[1]+"件");
							}
							if(!TextUtils.isEmpty(productData[2])){
								sb.append(productData[2]+"瓶");
							}
						}else{
							sb.append("未知产品:");
							if(!TextUtils.isEmpty(productData[1])){
								sb.append(productData[1]+"件");
							}
							if(!TextUtils.isEmpty(productData[2])){
								sb.append(productData[2]+"瓶");
							}
						}
						tv.setText(sb.toString());
						expenseDetail.addView(tv,lp);
					}
				}
			}
		}else{
			tvExpenseType.setText("约定现金:");
			// The award money is concatenated after the yuan sign as returned, e.g. 200 becomes
			// "￥200".
			String awardMoney = "￥" + registerBean.getAwardMoney();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(this);
			tv.setTextColor(this.getResources().getColor(R.color.text_color));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.7F);
			tv.setText(awardMoney);
			expenseDetail.addView(tv,lp);
		}
	}
	private void setLaunchDetails(){
		/*方案类型*/
		tvFeetypeShowtype.setText(flowTypeBean.getFeeType() + " - " + flowTypeBean.getShowType());
		/*投放方式*/
		String releaseMode;
		if(releaseState == 1){
			releaseMode = "赠品";
		}else{
			releaseMode = "现金";
		}
		tvReleaseMode.setText(releaseMode);
		/*开始或结束时间*/
		tvStartEndDate.setText(AuditDisplayRegisterActivity.changeDateFormat(registerBean.getStartDate())+ "~"
								+ AuditDisplayRegisterActivity.changeDateFormat(registerBean.getEndDate()));
		/*执行天数*/
		try {
			// The day count comes from GpsUtils.getDateDiffer; if either date fails to parse, the
			// exception is printed and the view keeps its layout text.
			tvExecutionDays.setText(String.valueOf(GpsUtils.getDateDiffer(registerBean.getStartDate(), registerBean.getEndDate())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	private void initView(){
		// The title's back action closes the screen.
		initLayoutAndTitle(R.layout.audit_terminal_display_detail_activity_test,  "终端展示详情", "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		// Only the seventh slot gets a button, labelled with R.string.to_audit, and clicking it
		// only shows a toast.
		initBottomButton(0, null, 0, null, 0, null, R.string.to_audit, new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				new WarningView().toast(AuditTerminalDisplayDetailsActivityTest.this, "按道理就要开始稽核了！");
			}
		}, 0, null);
		// These lookups follow initLayoutAndTitle, which receives the layout that holds these ids.
		tvFeetypeShowtype = (TextView) findViewById(R.id.tv_feetype_and_showtype);
		tvReleaseMode = (TextView) findViewById(R.id.tv_release_mode);
		tvStartEndDate = (TextView) findViewById(R.id.tv_startdate_and_enddate);
		tvExecutionDays = (TextView) findViewById(R.id.tv_execution_days);
		tvExpenseType = (TextView) findViewById(R.id.tv_expense_type);
		expenseDetail = (LinearLayout) findViewById(R.id.expense_layout_detail);
		orderDetail = (LinearLayout) findViewById(R.id.order_layout_detail);
		executivePhoto = (LinearLayout) findViewById(R.id.layout_executive_photo);
	}

	private void initParams(){
		// A missing shop id defaults to 0.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		registerBean = (DisplayRegisterBean) getIntent().getSerializableExtra("RegisterBean");
		if(registerBean == null){
			new WarningView().toast(this, "投放数据为空！");
			finish();
		}else{
			// A non-empty gift string means gift mode (1), and an empty or null one means cash
			// mode (2).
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

	/**
	 * A null view is ignored, and a bean without a URL gets the loading placeholder. Otherwise the
	 * cached bitmap, which may be null, is passed to WebImageCache.loadBitmap together with the
	 * bean's id and URL.
	 */
	public void loadImage(ImageView img, PhotoInfoBean item) {
		if(img == null){
			return; 
		}
		if(TextUtils.isEmpty(item.getUrl())){
			img.setImageResource(R.drawable.img_loading);
			return; 
		}
		Bitmap bmp = WebImageCache.getInstance().get(item.getUrl());
		WebImageCache.getInstance().loadBitmap(img,  item.getId(),  item.getUrl(), bmp);
	}
	/**
	 * Reads mPhotoArrays directly, so its count and items follow whatever that list holds at call
	 * time.
	 */
	private class ExecutivePhotoAdapter extends BaseAdapter {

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
			// The row position serves as the item id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PhotoInfoBean item = (PhotoInfoBean) getItem(position);
			ViewHolder holder;
			// Rows are inflated once, and recycled views reuse the ImageView held in their tagged
			// ViewHolder.
			if(convertView == null){
				convertView = LayoutInflater.from(AuditTerminalDisplayDetailsActivityTest.this).inflate(R.layout.photomanage_multiphoto_listview_item, null);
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
		class ViewHolder{
			private ImageView imgPhoto;
		}
		
	}
}
