/*
 * Shows one display order for audit, using the DisplayOrderBean and shop id passed in the
 * launching intent. Its ";"-separated detail and gift strings become rows in two non-scrolling
 * lists, whose adapters look each commodity up in CommodityDB. The sign and other photo ids go
 * into a gallery, and their URLs are fetched asynchronously by id before the images load.
 * initSubView must run before initData, because initData refreshes the adapters that initSubView
 * creates. The bottom button forwards the same bean and shop id to AuditNetDevelopGiftActivity.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.crm.DnGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.UpGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayOrderBean;
import com.zenvotec.crm.displaymanager.bean.NetDevelopCommodityBean;
import com.zenvotec.crm.displaymanager.bean.PhotoInfoBean;
import com.zenvotec.crm.displaymanager.untils.DialogForPhoto;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.WebImageCache;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.noScrollListView.NoScorllListView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ResourceAsColor", "InflateParams"})
public class AuditNetDevelopOrderDetailActivity extends UniversalUIActivity {
	protected PullToRefreshListView mPullRefreshListView;
	// One entry per ";"-separated piece of the order's gift string; each piece stays a raw
	// comma-separated string until GiftAdapter parses it.
	private List<NetDevelopCommodityBean> mGiftList = new ArrayList<NetDevelopCommodityBean>();	
	private List<NetDevelopCommodityBean> mOrderList = new ArrayList<NetDevelopCommodityBean>();
	// Sign photos come first, then the other photos, which sets the gallery order; the gallery
	// adapter, the URL query callback and the click dialog all read this list, and URLs are filled
	// in later by the query callback.
	private List<PhotoInfoBean> mPhotoArrays = new ArrayList<PhotoInfoBean>();	
	private NoScorllListView lv_NoScorll_order;
	private NoScorllListView lv_NoScorll_gift;
	private DisplayOrderBean mDisBean;
	// Falls back to 0 when the intent has no "ShopId" extra.
	private int mShopId;
	private OrderAdapter orderAda;
	private GiftAdapter giftAda;
	private Gallery mGallery;
	private CommentAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and adapters must exist first, since initData calls notifyDataSetChanged on them.
		initSubView();
		initData();
	}
	
	private void initData(){
		// The same two extra keys are written again in orderAuditListener, so the audit screen
		// gets identical input.
		mDisBean =  (DisplayOrderBean) getIntent().getSerializableExtra("display_order_put");
		mShopId = getIntent().getIntExtra("ShopId", 0);
		if (mDisBean != null) {
			// String.split on an empty string yields one empty element, so an empty detail still
			// adds one row; that row has too few fields for OrderAdapter and gets no title text.
			String[] order = mDisBean.getDetail().split(";");               //终端活动订单
			for (String str : order) {
				NetDevelopCommodityBean disComm = new NetDevelopCommodityBean();
				disComm.setCommodity(str);
				mOrderList.add(disComm);
			}
			orderAda.notifyDataSetChanged();
			
			String[] gift = mDisBean.getOrderGift().split(";");               //终端活动订单赠品
			for (String str : gift) {
				NetDevelopCommodityBean disComm = new NetDevelopCommodityBean();
				disComm.setCommodity(str);
				mGiftList.add(disComm);
			}
			giftAda.notifyDataSetChanged();
			
			String signPhoto = mDisBean.getSignPhoto();          //签收照片
			
			String 	photo = mDisBean.getPhotoId(); //照片
			
			// A missing photo string adds nothing, but every piece of a present one is added,
			// empty ids included; downImageUrl skips empty ids when building the query.
			if (signPhoto != null ) {
				String[] signPhotos = signPhoto.split(";");
				if (signPhotos != null && signPhotos.length > 0) {
					for(String sign : signPhotos){
						PhotoInfoBean bean = new PhotoInfoBean();
						bean.setId(sign);
						mPhotoArrays.add(bean);
					}
				}
			}
			
			if (photo != null ) {
				String[] photos = photo.split(";");
				if (photos != null && photos.length > 0) {
					for(String pho : photos){
						PhotoInfoBean bean = new PhotoInfoBean();
						bean.setId(pho);
						mPhotoArrays.add(bean);
					}
				}
			}
			// Runs once, after both photo lists are merged, so a single request covers every id.
			downImageUrl();
		}
	}
	
	// Without a URL (before the query answers, or when no match came back) the placeholder is
	// shown; with one, any cached bitmap for the URL is handed to loadBitmap together with the
	// photo id and URL.
	private void loadImage(ImageView iv,PhotoInfoBean bean) {
		if(bean != null && !TextUtils.isEmpty(bean.getUrl())){
			Bitmap bmp = WebImageCache.getInstance().get(bean.getUrl());
			WebImageCache.getInstance().loadBitmap(iv, bean.getId(), bean.getUrl(), bmp);
		} else {
			iv.setImageResource(R.drawable.img_loading);
		}
	}	
	
	private void downImageUrl() {
		
		if (mPhotoArrays != null && mPhotoArrays.size() > 0) {
			// Joins the non-empty ids with ";", e.g. ids "a", "", "b" give "a;b"; the separator is
			// checked against the list size rather than against the remaining non-empty ids.
			StringBuffer str_buff = new StringBuffer();
			for (int i = 0; i < mPhotoArrays.size(); i++) {
				if (!TextUtils.isEmpty(mPhotoArrays.get(i).getId())) {
					str_buff.append(mPhotoArrays.get(i).getId());
					
					if (i < mPhotoArrays.size() - 1) {
						str_buff.append(";");
					}
				}
			}
			// When every id is empty, no request is sent and the gallery keeps showing
			// placeholders.
			if (TextUtils.isEmpty(str_buff.toString())) {
				return;
			}
			UpGeneralPhotoUrlQueryProtocol.getInstance().start(str_buff.toString(), new Informer() {

				@Override
				public void informer(int ack, AppType obj) throws IOException {
					// Only ack 1 is handled; any other ack leaves all URLs unset.
					if (ack == 1) {
						if (obj != null) {
							@SuppressWarnings("unchecked")
							DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result = (DnArrayAck<DnGeneralPhotoUrlQueryProtocol>) obj;
							ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = result.getData();
							if (photoList != null) {
								for (int i = 0; i < photoList.size(); i++) {
									// Each returned id is matched against every bean, so duplicate
									// ids all receive the same URL and unmatched beans keep none.
									for (PhotoInfoBean bean : mPhotoArrays) {
										if (!TextUtils.isEmpty(photoList.get(i).getPhotoId()) && photoList.get(i).getPhotoId().equals(bean.getId()) ) {
											bean.setUrl(photoList.get(i).getPhotoUrl());
										}
									}
								}
								// Redraws the gallery so getView calls loadImage again with the
								// new URLs.
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}

			});	
		}
		
		
	}
	// Bottom "to audit" button; the order bean and shop id are passed on unchanged.
	private YXOnClickListener orderAuditListener = new YXOnClickListener() {
		
		@Override
		public void onNewClick(View v) {
			Intent intent = new Intent(AuditNetDevelopOrderDetailActivity.this, AuditNetDevelopGiftActivity.class);
			intent.putExtra("display_order_put", mDisBean);
			intent.putExtra("ShopId", mShopId);
			startActivity(intent);
		}
	};
		
	private void initSubView() {		
		initLayoutAndTitle(R.layout.audit_net_develop_order_detail_activity, "终端客情活动订单详情", "", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		// Only the last button slot is set; the zero and null pairs leave the other slots empty.
		initBottomButton(0, null, 0, null, 0, null, 0, null, R.string.to_audit, orderAuditListener);
		lv_NoScorll_order = (NoScorllListView)findViewById(R.id.lv_NoScorll_order);
		lv_NoScorll_gift = (NoScorllListView)findViewById(R.id.lv_NoScorll_gift);
		orderAda = new OrderAdapter();
		lv_NoScorll_order.setAdapter(orderAda);
		giftAda = new GiftAdapter();
		lv_NoScorll_gift.setAdapter(giftAda);
		
		mGallery = (Gallery) findViewById(R.id.gallery_gal);
		mAdapter = new CommentAdapter();
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (mPhotoArrays != null && mPhotoArrays.size() >  0) {
					// The clicked position indexes mPhotoArrays directly, which matches because
					// the gallery adapter's count is that list's size.
					new DialogForPhoto(AuditNetDevelopOrderDetailActivity.this).show(mPhotoArrays.get(arg2));
				}
			}});
	}
	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPhotoArrays.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the PhotoInfoBean; the click handler reads the bean from
			// mPhotoArrays instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AuditNetDevelopOrderDetailActivity.this).inflate(
				        R.layout.photomanage_multiphoto_listview_item, null);
				holder = new ViewHolder();
				ImageView image = (ImageView) convertView.findViewById(R.id.image_image);
				holder.image = image;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PhotoInfoBean bean = mPhotoArrays.get(position);
			if (bean != null) {
				loadImage(holder.image,bean);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView image;
		}
	}
	
	class GiftAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mGiftList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGiftList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
	        			.inflate(R.layout.common_display_listview_item_3, null);
	        	holder = new ViewHolder();
	        	holder.tv_display_title = (TextView) convertView.findViewById(R.id.tv_display_title);
	        	holder.tv_display_conent=(TextView) convertView.findViewById(R.id.tv_display_conent);
	        	holder.tv_display_units=(TextView)convertView.findViewById(R.id.tv_display_units);
	        	holder.tv_gift_des=(TextView)convertView.findViewById(R.id.tv_gift_des);
	        	convertView.setTag(holder);     		
	            } else {
	        		holder = (ViewHolder) convertView.getTag();
	            }		
			NetDevelopCommodityBean gift = mGiftList.get(position);
			if (gift != null) {
				// Only the title is used, so the other three text views are hidden on every bind,
				// recycled views included.
				holder.tv_gift_des.setVisibility(View.GONE);
				holder.tv_display_units.setVisibility(View.GONE);
				holder.tv_display_conent.setVisibility(View.GONE);
				holder.tv_display_title.setTextColor(getResources().getColor(R.color.text_color));
				holder.tv_display_conent.setTextColor(getResources().getColor(R.color.text_color));
				// A gift entry needs at least three comma fields: commodity id, a count in the
				// scale's outer unit, and a count of small units; a non-numeric field makes
				// Integer.parseInt throw NumberFormatException, which nothing here catches.
				String[] temp = gift.getCommodity().split(",");
				if (temp != null && temp.length > 2) {
					FormCommodity formCommdity =  CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(temp[0]));
					if (formCommdity != null) {
						String commdityName = formCommdity.getName();
						int nums = 0;
						String smallUnit = formCommdity.getSmallUnit();
						String scale = formCommdity.getScaleName();
						// The scale name is split on "*", and parts 1 and 2, when present, are
						// multipliers that turn the first count into small units.
						String[] temp_scale = scale.split("\\*");
						if (temp_scale != null) {
							if (temp_scale.length > 2) {
								// For scale "1*6*4" with fields "id,2,3": 2*6*4+3 = 51 small
								// units; for scale "1*12": 2*12+3 = 27.
								nums = Integer.parseInt(temp[1])*Integer.parseInt(temp_scale[1])*Integer.parseInt(temp_scale[2]) + Integer.parseInt(temp[2]); 
							} else if (temp_scale.length > 1) {
								nums = Integer.parseInt(temp[1])*Integer.parseInt(temp_scale[1]) + Integer.parseInt(temp[2]);
							} else {
								// A scale with no "*" has no multiplier, so both counts are in the
								// same unit.
								nums = Integer.parseInt(temp[1]) + Integer.parseInt(temp[2]);
							}
						}
						// The row number is position+1, so the first row reads "1、" followed by
						// name, scale, the total and the small unit.
						holder.tv_display_title.setText((position+1) +"、" +commdityName + scale + "：" + nums + smallUnit);
					}
				}
			}
			return convertView;
		}
		
		 class ViewHolder{
			 TextView tv_display_title,tv_display_conent,tv_display_units,tv_gift_des;
	       }
	}
	
	class OrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mOrderList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
	        			.inflate(R.layout.common_display_listview_item_3, null);
	        	holder = new ViewHolder();
	        	holder.tv_display_title = (TextView) convertView.findViewById(R.id.tv_display_title);
	        	holder.tv_display_conent=(TextView) convertView.findViewById(R.id.tv_display_conent);
	        	holder.tv_display_units=(TextView)convertView.findViewById(R.id.tv_display_units);
	        	holder.tv_gift_des=(TextView)convertView.findViewById(R.id.tv_gift_des);
	        	convertView.setTag(holder);     		
	            } else {
	        		holder = (ViewHolder) convertView.getTag();
	            }		
			NetDevelopCommodityBean order = mOrderList.get(position);
			if (order != null) {
				String[] temp = order.getCommodity().split(",");
				// An order entry needs at least five comma fields; only fields 0 to 2 (id,
				// big-unit count, small-unit count) are read, and shorter entries leave the row's
				// views as inflated or recycled.
				if (temp != null && temp.length > 4) {
					holder.tv_gift_des.setVisibility(View.GONE);
					holder.tv_display_units.setVisibility(View.GONE);
					holder.tv_display_conent.setVisibility(View.GONE);
					holder.tv_display_title.setTextColor(getResources().getColor(R.color.text_color));
					holder.tv_display_conent.setTextColor(getResources().getColor(R.color.text_color));
					FormCommodity formCommdity =  CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(temp[0]));
					if (formCommdity != null) {
						// Unlike gifts, the two counts are shown side by side and not summed, e.g.
						// fields "id,3,5,…" give "…：3" + big unit + "5" + small unit.
						holder.tv_display_title.setText((position+1) +"、" +formCommdity.getName() + formCommdity.getScaleName() + "：" + temp[1] + formCommdity.getBigUnit() + temp[2] + formCommdity.getSmallUnit());
					}
				}
			}
			return convertView;
		}
		
		 class ViewHolder{
			 TextView tv_display_title,tv_display_conent,tv_display_units,tv_gift_des;
	       }
	}
}
