/*
 * Shows one order's details: the shop name and phone, date, type, total and remark, plus an
 * expandable list of its lines and gifts. onCreate builds the title bar, then setListener creates
 * the header click handler, findViews binds the views and the adapter, and initParameter reads the
 * order from the intent and fills the text fields. initParameter also fills mNewOrderDetailList.
 * The adapter and the expand handler read that list together with the gift and other-gift lists.
 * For orders in a returned state, the type text and the date, fee, detail and remark labels switch
 * to sales-return wording.
 */
package com.zenvotec.crm.ordermanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends UniversalUIActivity {
	private TextView mName;
	private TextView mTelNum;

	private TextView mShopNameTex;
	private TextView mShopTeltex;
	private TextView mOrderTime;
	private TextView mOrderTimeDes;
	private TextView mOrderTypeTex;
	private TextView mOrderDetailDes;
	private TextView mOrderSumTexDes;
	private TextView mOrderSumTex;
	private TextView mOrderRemarkTex;
	private TextView mOrderRemarkTexDes;
	private ListView mListView;
	private RelativeLayout mOrderLyt;
	private ImageView mImage;
	private View.OnClickListener mExpandableListerner;

	/**
	 * Holds the order lines exactly as received. initParameter copies only the lines whose
	 * commodity has a named local record into mNewOrderDetailList, and that filtered list is what
	 * the screen lists and what the total uses.
	 */
	private List<OrderDetail> mOrderDetailList = new ArrayList<OrderDetail>();
	private List<OrderDetail> mNewOrderDetailList = new ArrayList<OrderDetail>();
	/**
	 * Replaced in initParameter by the order's own list, or by an empty list when the order has
	 * none, so the size sums in the adapter and the click handler never see null.
	 */
	private List<OrderGift> mOrderGiftList = new ArrayList<OrderGift>();
	private List<OrderOtherGift> mOrderOtherGiftList = new ArrayList<OrderOtherGift>();

	private orderDetailListAdapter mAdapter;
	/**
	 * False means collapsed. The header click handler flips it, and it is saved and restored with
	 * the instance state.
	 */
	private boolean mIsExpandable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.order_detail_activity, R.string.ordermanage_orderdetailactivity_orderdetail, 0, new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}

		}, null);
		// setListener must run before findViews, because findViews hands mExpandableListerner to
		// the header layout. In the other order it would attach null, and tapping the header would
		// do nothing.
		setListener();
		findViews();
		// Runs last because it writes into the text views that findViews looked up.
		initParameter();
	}

	private void findViews() {
		mName = (TextView) findViewById(R.id.text_shopname);
		// The label is the shop tag from SystemCodeDB followed by the localized shop-name suffix;
		// the phone label below is built the same way.
		mName.setText(SystemCodeDB.getInstance().getShopTag() + getResources().getString(R.string.ordermanage_ordermanageactivity_shop_name));
		mTelNum = (TextView) findViewById(R.id.text_shopnum);
		mTelNum.setText(SystemCodeDB.getInstance().getShopTag() + getResources().getString(R.string.ordermanage_ordermanageactivity_phone_name));
		mShopNameTex = (TextView) findViewById(R.id.text_shopname_tex);
		mShopTeltex = (TextView) findViewById(R.id.text_shopnum_tex);
		mOrderTime = (TextView) findViewById(R.id.text_visittime_tex);
		mOrderTimeDes = (TextView) findViewById(R.id.text_visittime);
		mOrderTypeTex = (TextView) findViewById(R.id.text_ordertype_tex);
		mOrderSumTex = (TextView) findViewById(R.id.text_ordersum_tex);
		mOrderSumTexDes = (TextView) findViewById(R.id.text_ordersum);
		mOrderRemarkTex = (TextView) findViewById(R.id.text_orderremark_tex);
		mOrderRemarkTexDes = (TextView) findViewById(R.id.text_orderremark);
		mOrderDetailDes = (TextView) findViewById(R.id.text_orderdetail);

		mOrderLyt = (RelativeLayout) findViewById(R.id.relativelayout_orderdetail);
		mOrderLyt.setOnClickListener(mExpandableListerner);

		mImage = (ImageView) findViewById(R.id.image_orderdetail_tex);
		mListView = (ListView) findViewById(R.id.cornerlistview);
		// The adapter keeps no copy of the data and reads the activity's lists on every call, so
		// lists filled later by initParameter are still what it shows.
		if (mAdapter == null)
			mAdapter = new orderDetailListAdapter();

		mListView.setAdapter(mAdapter);
	}

	private void setListener() {
		mExpandableListerner = new View.OnClickListener() {
			// Collapsing always hides the list and restores the four-corner header background.
			// Expanding swaps the arrow image and sets the flag even when there are no rows. It
			// shows the list and the top-rounded background only when the detail, gift and
			// other-gift lists hold at least one row between them.
			public void onClick(View v) {
				if (mIsExpandable) {
					mOrderLyt.setBackgroundResource(R.drawable.table_title_4corners_bg);
					mImage.setBackgroundResource(R.drawable.imageview_expandlist_expand);
					mListView.setVisibility(View.GONE);
					mIsExpandable = false;
				} else {
					int listSize = mNewOrderDetailList.size() + mOrderGiftList.size() + mOrderOtherGiftList.size();
					if (listSize > 0)
						mOrderLyt.setBackgroundResource(R.drawable.table_title_corners_bg);
					mImage.setBackgroundResource(R.drawable.imageview_expandlist_collpase);
					YXLog.v("OrderDetailActivity", "ExpandableListView" + listSize);
					if (listSize > 0)
						mListView.setVisibility(View.VISIBLE);
					mIsExpandable = true;

				}
			}
		};
	}

	private void initParameter() {
		// 得到订单详情数据
		DnOrderQueryProtocol mOrderList = (DnOrderQueryProtocol) getIntent().getSerializableExtra("OrderDetail");
		// Shop name, phone and type are optional extras. Further down, a null name or phone is
		// filled from the shop database by the order's shop id, and a null or empty type is filled
		// from the order's type code.
		String shopName = getIntent().getStringExtra("ShopName");
		String shopTel = getIntent().getStringExtra("ShopTel");
		String orderType = getIntent().getStringExtra("OrderType");

		// A missing order extra becomes an empty protocol object, so the getters below can still
		// be called.
		if (mOrderList == null) {
			mOrderList = new DnOrderQueryProtocol();
		}
		mOrderDetailList = mOrderList.getDetail();
		mOrderGiftList = mOrderList.getGift();
		mOrderOtherGiftList = mOrderList.getOtherGift();
		if (mOrderGiftList == null)
			mOrderGiftList = new ArrayList<OrderGift>();
		if (mOrderOtherGiftList == null)
			mOrderOtherGiftList = new ArrayList<OrderOtherGift>();
		// Keeps only lines whose commodity id resolves to a local commodity with a name. For
		// example, with ids 10, 11 and 12 where 11 has no local record, only 10 and 12 reach
		// mNewOrderDetailList and the list.
		if (mOrderDetailList != null) {
			for (int k = 0; k < mOrderDetailList.size(); k++) {
				int id = mOrderDetailList.get(k).getId();
				FormCommodity commodity = CommodityDB.getInstance().getCommodityDatailInfo(id);
				if (commodity != null && commodity.getName() != null) {
					mNewOrderDetailList.add(mOrderDetailList.get(k));
				}
			}
		}
		// Four parallel arrays, indexed like mNewOrderDetailList, hold the quantities as decimal
		// strings and the prices as received, which is the form getTotalPrice takes here; the yuan
		// sign is appended to its result.
		final String[] bigNum = new String[mNewOrderDetailList.size()];
		final String[] smallNum = new String[mNewOrderDetailList.size()];
		final String[] bigPrice = new String[mNewOrderDetailList.size()];
		final String[] smallPrice = new String[mNewOrderDetailList.size()];
		for (int i = 0; i < mNewOrderDetailList.size(); i++) {
			bigNum[i] = Integer.toString(mNewOrderDetailList.get(i).getBigNum());
			smallNum[i] = Integer.toString(mNewOrderDetailList.get(i).getSmallNum());
			bigPrice[i] = mNewOrderDetailList.get(i).getBigPrice();
			smallPrice[i] = mNewOrderDetailList.get(i).getSmallPrice();
		}
		String orderSum = AdviceOrderDB.getInstance().getTotalPrice(bigNum, smallNum, bigPrice, smallPrice) + "元";
		// 如果没有得到店铺名，则根据shopID取数据
		if (shopName == null)
			shopName = ShopDB.getInstance().getShopName(mOrderList.getShopId());
		// 如果调用方没传电话号码，则根据传进来的shopID取店铺电话号码
		if (shopTel == null)
			shopTel = ShopDB.getInstance().getShopDetailInfo(mOrderList.getShopId()).getLinkMobile();
		String orderRemark = mOrderList.getRemark();
		// Type code 1 gives the visit wording, 2 the call wording, and any other code the combined
		// visit-and-call wording.
		if (orderType == null || orderType.length() == 0) {
			if (mOrderList.getType() == 1)
				orderType = getResources().getString(R.string.ordermanage_orderdetailactivity_ordertype_visit);
			else if (mOrderList.getType() == 2)
				orderType = getResources().getString(R.string.ordermanage_orderdetailactivity_ordertype_call);
			else
				orderType = getResources().getString(R.string.ordermanage_orderdetailactivity_ordertype_visitandcall);
		}
		// An order counts as a return when its state is 5, or when its type is 99 and its state is
		// 3. Then the type text becomes the sales-return string, overriding any type the caller
		// passed. The remark field shows the reason instead, or an empty string when there is
		// none.
		if (mOrderList.getState() == 5 || (mOrderList.getType() == 99 && mOrderList.getState() == 3)) {
			orderType = getResources().getString(R.string.sales_return);
			mOrderTimeDes.setText(R.string.ordermanage_orderqueryresultactivity_order_date_returned);
			mOrderSumTexDes.setText(R.string.returned_fee);
			mOrderDetailDes.setText(R.string.sales_return_detail);
			mOrderRemarkTexDes.setText(R.string.returned_reason);
			mOrderRemarkTex.setText(mOrderList.getReason() != null ? mOrderList.getReason() : "");
		} else {
			mOrderTimeDes.setText(R.string.ordermanage_orderqueryresultactivity_order_date);
			mOrderSumTexDes.setText(R.string.order_fee);
			mOrderDetailDes.setText(R.string.ordermanage_orderdetailactivity_orderdetail);
			mOrderRemarkTexDes.setText(R.string.order_remark);
			mOrderRemarkTex.setText(orderRemark);
		}

		mShopNameTex.setText(shopName);
		mShopTeltex.setText(shopTel);
		mOrderTime.setText(mOrderList.getDate());
		mOrderTypeTex.setText(orderType);
		mOrderSumTex.setText(orderSum);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the expand flag is saved; onCreate reads the order data from the intent again when
		// the activity is recreated.
		outState.putBoolean("mIsExpandable", mIsExpandable);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so the restored value decides what the next header tap does;
		// no view is changed here.
		mIsExpandable = savedInstanceState.getBoolean("mIsExpandable");
	}

	/**
	 * Rows run in three blocks: filtered order lines first, then gifts, then other gifts. With 2
	 * lines, 1 gift and 1 other gift, getCount is 4. Position 2 maps to gift index 0, and position
	 * 3 maps to other-gift index 0.
	 */
	private class orderDetailListAdapter extends BaseAdapter {
		public int getCount() {
			return mNewOrderDetailList.size() + mOrderGiftList.size() + mOrderOtherGiftList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the looked-up child views on the row's tag so a recycled row skips the lookups;
		 * tx4 to tx7 are the layout's item views numbered 7 to 10.
		 */
		private class ChildContainer {
			public TextView tx1;
			public TextView tx2;
			public TextView tx3;
			public TextView tx4;
			public TextView tx5;
			public TextView tx6;
			public TextView tx7;
			public ImageView image;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ChildContainer holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.common_3_line_round_listview_item, null);

				holder = new ChildContainer();
				holder.tx1 = (TextView) convertView.findViewById(R.id.text_three_line_item_1);
				holder.tx2 = (TextView) convertView.findViewById(R.id.text_three_line_item_2);
				holder.tx3 = (TextView) convertView.findViewById(R.id.text_three_line_item_3);
				holder.tx4 = (TextView) convertView.findViewById(R.id.text_three_line_item_7);
				holder.tx5 = (TextView) convertView.findViewById(R.id.text_three_line_item_8);
				holder.tx6 = (TextView) convertView.findViewById(R.id.text_three_line_item_9);
				holder.tx7 = (TextView) convertView.findViewById(R.id.text_three_line_item_10);

				holder.image = (ImageView) convertView.findViewById(R.id.image_three_line_item);
				convertView.setTag(holder);
			} else {
				holder = (ChildContainer) convertView.getTag();
			}
			// A recycled row may still carry a gift row's visibility. So every row is first reset
			// to the order-line state, and then gift rows hide the four extra texts and show the
			// gift image.
			holder.tx4.setVisibility(View.VISIBLE);
			holder.tx5.setVisibility(View.VISIBLE);
			holder.tx6.setVisibility(View.VISIBLE);
			holder.tx7.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.INVISIBLE);
			if (position >= mNewOrderDetailList.size()) {
				holder.tx4.setVisibility(View.INVISIBLE);
				holder.tx5.setVisibility(View.INVISIBLE);
				holder.tx6.setVisibility(View.INVISIBLE);
				holder.tx7.setVisibility(View.INVISIBLE);
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_gift_order));

			}
			// These defaults stay for fields a row kind lacks: gift rows keep empty prices, and
			// other-gift rows keep zero quantities and no units.
			int CommodityID = 0;
			int bigNum = 0;
			int smallNum = 0;
			int num = 0;

			String bigPrice = "";
			String smallPrice = "";
			String name = "";
			String[] units = null;
			String yuan = getResources().getString(R.string.visit_singleprice);
			if (position < mNewOrderDetailList.size()) {
				CommodityID = mNewOrderDetailList.get(position).getId();
				bigNum = mNewOrderDetailList.get(position).getBigNum();
				smallNum = mNewOrderDetailList.get(position).getSmallNum();
				bigPrice = mNewOrderDetailList.get(position).getBigPrice();
				smallPrice = mNewOrderDetailList.get(position).getSmallPrice();
				// Order-line and gift rows look up the commodity's unit names by id; units[0] goes
				// with the big quantity and price, units[1] with the small ones.
				units = CommodityDB.getInstance().getUnitsByCommodityID(CommodityID);
			} else if (position < mNewOrderDetailList.size() + mOrderGiftList.size()) {
				int tempPosition = position - mNewOrderDetailList.size();
				CommodityID = mOrderGiftList.get(tempPosition).getId();
				bigNum = mOrderGiftList.get(tempPosition).getBigNum();
				smallNum = mOrderGiftList.get(tempPosition).getSmallNum();
				units = CommodityDB.getInstance().getUnitsByCommodityID(CommodityID);
			} else {
				int tempPosition = position - mNewOrderDetailList.size() - mOrderGiftList.size();
				name = mOrderOtherGiftList.get(tempPosition).getName();
				num = mOrderOtherGiftList.get(tempPosition).getNum();
			}
			if (position < mNewOrderDetailList.size() + mOrderGiftList.size()) {
				// Quantities are turned into absolute values, so a quantity of -3 is shown and
				// totalled as 3.
				bigNum = Math.abs(bigNum);
				smallNum = Math.abs(smallNum);
				// Texts are written only when the commodity has at least one unit. With one unit,
				// only the big quantity counts, and a zero clears both texts. With two units, each
				// nonzero part is appended, so big 2 and small 3 put both quantities with their
				// units side by side. The price text then joins the two unit prices with two
				// spaces.
				if (null != units && units.length > 0) {
					if (units.length == 1) {
						if (bigNum > 0) {
							holder.tx3.setText(String.valueOf(bigNum) + units[0]);
							holder.tx7.setText(bigPrice + yuan + units[0]);
						} else {
							holder.tx3.setText("");
							holder.tx7.setText("");
						}
					} else {
						String numStr = "";
						String moneyStr = "";
						if (bigNum > 0) {
							numStr = String.valueOf(bigNum) + units[0];
							moneyStr = bigPrice + yuan + units[0] + "  ";
						}
						if (smallNum > 0) {
							numStr += String.valueOf(smallNum) + units[1];
							moneyStr += smallPrice + yuan + units[1];
						}
						holder.tx3.setText(numStr);
						holder.tx7.setText(moneyStr);
					}
					FormCommodity formCommodity = new FormCommodity();
					formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(CommodityID);
					// The row subtotal passes both quantities, and both prices converted by
					// GpsUtils.priceStrToLong, to getTotalPrice, then appends the price-unit
					// string.
					String totalSum = AdviceOrderDB.getInstance().getTotalPrice(bigNum, smallNum, GpsUtils.priceStrToLong(bigPrice), GpsUtils.priceStrToLong(smallPrice))
							+ getResources().getString(R.string.visit_priceunit);
					// The shown name comes from a fresh commodity lookup by id, not from the order
					// or gift entry.
					holder.tx1.setText(formCommodity.getName());
					holder.tx2.setText(getResources().getString(R.string.number));
					holder.tx4.setText(getResources().getString(R.string.visit_small_sum_));
					holder.tx5.setText(totalSum);
					holder.tx5.setTextColor(getResources().getColor(R.color.orange));
					holder.tx6.setText(getResources().getString(R.string.visit_singleprice_hint));
				}
			} else {
				// Other gifts carry only a free-text name and a count, shown as the name, the
				// number label and the count.
				holder.tx1.setText(name);
				holder.tx2.setText(getResources().getString(R.string.number));
				holder.tx3.setText(String.valueOf(num));
			}
			return convertView;
		}

	}
}
