/*
 * Shows one display activity record chosen by the detailId and displayId intent extras. onCreate
 * reads the ids, shows a loading dialog and starts a query, and QueryDisplayNameInformer then
 * fills the text fields, parses the order-detail string into rows for SearchResultAdapter and
 * shows the client signature image. If that bitmap is not available from PhotoUtil, downImageUrl
 * asks for its URL, loadPhoto downloads it on a background thread into the image directory, and
 * mHandler sets the image once the download is written. mIsDestorying is set when the user leaves
 * by the title back button or the back key, so a late query result does not touch the views.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.DnGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.UpGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayInfoBean;
import com.zenvotec.crm.displaymanager.bean.DisplayOrderDetailBean;
import com.zenvotec.crm.displaymanager.protocol.UpDisplayInfoQueryProtocol;
import com.zenvotec.crm.displaymanager.untils.DisplayImageUtil;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.views.CornerListView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ActivityInfoActivity extends UniversalUIActivity implements OnClickListener {

	private TextView mDisplayNameTv;
	private TextView mAddressTv;
	private TextView mTypeTv;
	private TextView mPersonTv;
	private TextView mTimeTv;
	private CornerListView mListView;
	private SearchResultAdapter mAdapter;
	private LinearLayout layout_order, layout_title, layout_bottom;
	private ImageView image_title;
	private TextView mTextView;
	private ImageView mImageView;
	private TextView text_deliverMode;
	private TextView text_deliverName;

	/**
	 * Order rows parsed from the query result; it is created in initData only when both ids are
	 * non-zero, and the adapter keeps its own copy of it.
	 */
	private ArrayList<DisplayOrderDetailBean> mOrderList;
	/**
	 * Tracks whether layout_bottom is visible; it starts true and each tap on the title flips it.
	 */
	private boolean isDisplay = true;

	/**
	 * Set just before the screen is left by either back path; the query callback checks it and
	 * returns without updating views.
	 */
	private boolean mIsDestorying;

	/**
	 * Both ids come from intent extras that default to 0, so 0 stands for a missing id.
	 */
	private int mDisplayId;
	private int mDetailId;
	/**
	 * Photo ids from the query result, passed on to the photo viewer; null until a successful
	 * result arrives.
	 */
	private String mUpLoadPhotoIds;
	/**
	 * Non-null only while the loading dialog is showing; cancelLoadingDialog resets it so
	 * showLoadingDialog can create a new one.
	 */
	private Dialog mProgressDialog;

	/**
	 * Receives a photo id from the download thread in loadPhoto and applies the bitmap on the
	 * thread that created it.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first because it sets the two ids sent by the query below, and
		// initView must run before the query because its callback writes to those views.
		initData();
		initView();
		showLoadingDialog(false);
		UpDisplayInfoQueryProtocol.getInstance().startQuery(mDetailId, mDisplayId, new QueryDisplayNameInformer());
	}

	private void initView() {
		initLayoutAndTitle(R.layout.activity_info_activity, "活动信息", "", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mark the screen as leaving before finishing so a query result that arrives
				// afterwards is ignored.
				mIsDestorying = true;
				ActivityInfoActivity.this.finish();
			}
		}, null);
		mDisplayNameTv = (TextView) findViewById(R.id.name_tv);
		mAddressTv = (TextView) findViewById(R.id.address_tv);
		mTypeTv = (TextView) findViewById(R.id.type_tv);
		mPersonTv = (TextView) findViewById(R.id.person_tv);
		mTimeTv = (TextView) findViewById(R.id.date_tv);
		findViewById(R.id.search_btn).setOnClickListener(this);
		LinearLayout all_llyt = (LinearLayout) findViewById(R.id.all_llyt);
		all_llyt.setBackgroundResource(0);
		layout_order = (LinearLayout) findViewById(R.id.layout_order);
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		layout_title.setOnClickListener(this);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		image_title = (ImageView) findViewById(R.id.image_title);
		mListView = (CornerListView) findViewById(R.id.listview);
		// 图片信息
		mTextView = (TextView) findViewById(R.id.textview_signature);
		mImageView = (ImageView) findViewById(R.id.imageview_signature);
		text_deliverMode = (TextView) findViewById(R.id.text_deliverMode);
		text_deliverName = (TextView) findViewById(R.id.text_deliverName);
		mAdapter = new SearchResultAdapter();
		mListView.setAdapter(mAdapter);

		// Created with no Looper argument, so it is bound to the looper of the thread running
		// onCreate, the main thread; the photo id is looked up again through PhotoUtil, and a null
		// bitmap leaves the image as it was.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj instanceof String) {

					Bitmap bitmap = PhotoUtil.getInstance().getBitmap((String) msg.obj);
					if (bitmap != null) {
						mImageView.setImageBitmap(bitmap);
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * A missing intent, or an id that is absent or 0, shows a data-error toast and finishes the
	 * activity.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			new WarningView().toast(ActivityInfoActivity.this, "数据异常");
			ActivityInfoActivity.this.finish();
		} else {
			mDisplayId = intent.getIntExtra("displayId", 0);
			mDetailId = intent.getIntExtra("detailId", 0);
			if (mDisplayId == 0 || mDetailId == 0) {
				new WarningView().toast(ActivityInfoActivity.this, "数据异常");
				ActivityInfoActivity.this.finish();
			} else {
				mOrderList = new ArrayList<DisplayOrderDetailBean>();
			}
		}
	}

	/**
	 * The title row toggles the order section; the search button opens the photo viewer with the
	 * ids from the last query result, which are still null if no result has arrived.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title: {
			showOrderDetail();
			break;
		}
		case R.id.search_btn: {
			Intent mIntent = new Intent(ActivityInfoActivity.this, ActivityLookPhotoActivity.class);
			mIntent.putExtra("PhotoIds", mUpLoadPhotoIds);
			startActivity(mIntent);
			break;
		}
		}
	}

	/**
	 * Flips isDisplay: on the first tap it goes from true to false, layout_bottom is hidden and
	 * the collapse icon is shown; the next tap restores both.
	 */
	private void showOrderDetail() {
		if (isDisplay) {
			isDisplay = false;
			image_title.setImageResource(R.drawable.imageview_expandlist_collpase);
			layout_bottom.setVisibility(View.GONE);
		} else {
			isDisplay = true;
			image_title.setImageResource(R.drawable.imageview_expandlist_expand);
			layout_bottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each show method appends the value to its label string; by Java string concatenation a null
	 * value is shown as the text "null".
	 */
	private void showDisplayName(String displayName) {
		mDisplayNameTv.setText(getString(R.string.activity_info_displayname) + displayName);
	}

	private void showAddress(String address) {
		mAddressTv.setText(getString(R.string.activity_info_address) + address);
	}

	private void showType(String type) {
		mTypeTv.setText(getString(R.string.activity_info_type) + type);
	}

	private void showRegistrar(String registrar) {
		mPersonTv.setText(getString(R.string.activity_info_registrar) + registrar);
	}

	private void showRegistrarTime(String registrarTime) {
		mTimeTv.setText(getString(R.string.activity_info_Registrat_time) + registrarTime);
	}

	/**
	 * An empty sign hides both the label and the image; otherwise the sign is used as a photo id,
	 * and if no bitmap is available yet it is fetched, with the image set later through mHandler.
	 */
	private void showClientSign(String sign) {

		if (TextUtils.isEmpty(sign)) {
			mTextView.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
		} else {
			mTextView.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);

			Bitmap bitmap = PhotoUtil.getInstance().getBitmap(sign);

			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
			} else {
				downImageUrl(sign);// 异步加载位图
			}
		}
	}

	/**
	 * Looks up the display name for the code under the "DeliverMode" category.
	 */
	private void showDeliverMode(int code) {
		String mode = UserCodeDB.getInstance().getUserCodeNameById("DeliverMode", code);
		text_deliverMode.setText(mode);
	}

	/**
	 * Looks up the franchiser name for the deliver id.
	 */
	private void showDeliverName(int code) {
		String name = FranchiserDB.getInstance().getFranchiserName(code);
		text_deliverName.setText(name);
	}

	/**
	 * 二维数据
	 * 
	 * @param orderStr
	 */
	private void showOrderDetail(String orderStr) {

		// Records are separated by ';' and fields by '&' in the order productId, num, price,
		// category, total; for example "12&3&5.0&1&15.0;7&2&0&2&0" adds two rows, for products 12
		// and 7.
		if (!TextUtils.isEmpty(orderStr)) {
			layout_order.setVisibility(View.VISIBLE);
			String[] itemOrderArray = orderStr.split(";");
			if (itemOrderArray != null && itemOrderArray.length > 0) {
				for (int k = 0; k < itemOrderArray.length; k++) {
					String str = itemOrderArray[k];
					if (!TextUtils.isEmpty(str)) {

						String[] orderSubArray = str.split("&");
						// A record needs at least five fields and a non-empty product id,
						// otherwise it is skipped; fields after the fifth are ignored.
						if (orderSubArray != null && orderSubArray.length > 4 && !TextUtils.isEmpty(orderSubArray[0])) {
							DisplayOrderDetailBean bean = new DisplayOrderDetailBean();
							int productId = Integer.parseInt(orderSubArray[0]);
							String[] productNameScale = CommodityDB.getInstance().getCommodityNameScale(productId);
							// The shown name joins the commodity name and its scale from
							// CommodityDB.
							bean.setName(productNameScale[0] + productNameScale[1]);
							bean.setProductID(productId);
							bean.setNum(orderSubArray[1]);
							bean.setPrice(orderSubArray[2]);
							bean.setCategory(orderSubArray[3]);
							bean.setTotal(orderSubArray[4]);
							// Rows are appended to mOrderList, which is not cleared here, so each
							// call adds to the rows already there.
							mOrderList.add(bean);
						}
					}
				}
			} else {
				/**
				 * 兼容单条数据
				 */
				String[] singSubArray = orderStr.split("&");
				if (singSubArray != null && singSubArray.length > 4 && !TextUtils.isEmpty(singSubArray[0])) {
					DisplayOrderDetailBean bean = new DisplayOrderDetailBean();
					int productId = Integer.parseInt(singSubArray[0]);
					bean.setProductID(productId);
					String[] productNameScale = CommodityDB.getInstance().getCommodityNameScale(productId);
					bean.setName(productNameScale[0] + productNameScale[1]);
					bean.setNum(singSubArray[1]);
					bean.setPrice(singSubArray[2]);
					bean.setCategory(singSubArray[3]);
					bean.setTotal(singSubArray[4]);
					mOrderList.add(bean);
				}
			}
			// The adapter copies the list into its own and refreshes the ListView.
			mAdapter.update(mOrderList);
		} else {
			layout_order.setVisibility(View.GONE);
		}

	}

	/**
	 * 批量下载url
	 * 
	 * @param photoIds
	 */
	public void downImageUrl(String photoIds) {

		// An empty photo-id string sends no request; with result code 1 and data, each entry that
		// has a non-empty URL gets its own download thread through loadPhoto.
		if (!TextUtils.isEmpty(photoIds)) {

			UpGeneralPhotoUrlQueryProtocol.getInstance().start(photoIds, new Informer() {

				@Override
				public void informer(int code, AppType obj) throws IOException {

					if (code == 1 && obj != null) {
						DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result = (DnArrayAck<DnGeneralPhotoUrlQueryProtocol>) obj;
						ArrayList<DnGeneralPhotoUrlQueryProtocol> data = result.getData();

						if (data != null && data.size() >= 1) {

							for (int i = 0; i < data.size(); i++) {

								String photoId = data.get(i).getPhotoId();
								String photoUrl = data.get(i).getPhotoUrl();
								if (!TextUtils.isEmpty(photoUrl)) {
									loadPhoto(photoId, photoUrl);
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param upLoadPhotoId
	 * @param url
	 */
	public void loadPhoto(final String upLoadPhotoId, final String url) {

		// Runs on a new background-priority thread; a null stream ends the download silently, and
		// any exception is printed without notifying the screen.
		new Thread(new Runnable() {

			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// The cache file is named after the photo id, so id "88" becomes FILE_IMAGE_DIR +
				// "88.jpg"; the handler later finds the bitmap by that same id.
				String sPath = Constant.FILE_IMAGE_DIR + upLoadPhotoId + ".jpg";
				InputStream is = null;

				try {
					is = DisplayImageUtil.loadFromNet(url);
					if (is == null) {
						return;
					}
					// The file is written before the message is sent, so the handler's lookup runs
					// after the download is complete.
					DisplayImageUtil.writeToCache(sPath, is);
					Message msg = new Message();
					msg.obj = upLoadPhotoId;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();

	}

	/**
	 * 弹出加载框
	 */
	private void showLoadingDialog(boolean isSubmit) {
		// The null check allows at most one dialog at a time; isSubmit chooses the submitting or
		// loading text, and onCreate passes false.
		if (mProgressDialog == null) {

			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
					isSubmit ? getResources().getString(R.string.submitting) : getResources().getString(
							R.string.loading));
			mProgressDialog.setCancelable(true);
			// The dialog can be cancelled with back; the empty listener means cancelling only
			// closes it, and the query keeps running.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}

	/**
	 * 取消加载框
	 */
	private void cancelLoadingDialog() {
		// Calling this again is harmless because the field is cleared; it runs both in the query
		// callback and in onDestroy.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		cancelLoadingDialog();
		// Stops the shared query so its callback is not left running after the screen is
		// destroyed.
		UpDisplayInfoQueryProtocol.getInstance().stop();
		super.onDestroy();
	}

	private class QueryDisplayNameInformer implements Informer {

		@SuppressWarnings("unchecked")
		@Override
		public void informer(int code, AppType obj) throws IOException {
			// The dialog is closed first, so it goes away even when the result is ignored.
			cancelLoadingDialog();
			if (mIsDestorying) {
				return;
			}
			// Code 1 with a non-empty list fills the screen from the first entry only; code 1 with
			// no data shows a data-error toast, code 2 shows a fetch-failed toast, and other codes
			// pass only the code to WarningView.
			if (code == 1) {
				DnArrayAck<DisplayInfoBean> result = (DnArrayAck<DisplayInfoBean>) obj;
				if (result != null) {
					ArrayList<DisplayInfoBean> data = result.getData();
					if (data != null && data.size() > 0) {
						DisplayInfoBean bean = data.get(0);
						showDisplayName(bean.getName());
						showAddress(bean.getAddress());
						showType(bean.getType());
						showRegistrar(bean.getRegisterPerson());
						showRegistrarTime(bean.getRegisterTime());
						// Stored here so the search button can pass the ids to the photo viewer.
						mUpLoadPhotoIds = bean.getPhotoIds();
						showOrderDetail(bean.getOrderDeatil());
						showDeliverMode(bean.getDeliverMode());
						showDeliverName(bean.getDeliverId());
						showClientSign(bean.getSign());
						return;
					}
				}
				new WarningView().toast(ActivityInfoActivity.this, code, "数据异常");
			} else if (code == 2) {
				new WarningView().toast(ActivityInfoActivity.this, code, "获取失败");
			} else {
				new WarningView().toast(ActivityInfoActivity.this, code, null);
			}
		}
	}

	/**
	 * Keeps its own copy of the rows; getItem returns null, so rows are read from mDataList.
	 */
	private class SearchResultAdapter extends BaseAdapter {

		private ArrayList<DisplayOrderDetailBean> mDataList;

		public SearchResultAdapter() {
			mDataList = new ArrayList<DisplayOrderDetailBean>();
		}

		private void update(ArrayList<DisplayOrderDetailBean> itemList) {
			if (itemList != null) {
				mDataList.clear();
				mDataList.addAll(itemList);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses a recycled row view and its cached ViewHolder so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.activity_info_order_listitem, parent, false);
				holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.sendTv = (TextView) convertView.findViewById(R.id.send_tv);
				holder.numTv = (TextView) convertView.findViewById(R.id.num_tv);
				holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
				holder.totalTitleTv = (TextView) convertView.findViewById(R.id.total_title_tv);
				holder.totalTv = (TextView) convertView.findViewById(R.id.total_tv);
				holder.divider = convertView.findViewById(R.id.divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DisplayOrderDetailBean item = mDataList.get(position);
			holder.nameTv.setText(item.getName());
			holder.numTv.setText("数量: " + item.getNum());

			// Category "1" shows unit price and total and hides sendTv; any other value, such as
			// "2", shows sendTv and hides price and total. Both branches set every view because a
			// recycled row may carry the other state.
			if (!TextUtils.isEmpty(item.getCategory()) && item.getCategory().equals("1")) {
				holder.sendTv.setVisibility(View.GONE);
				holder.priceTv.setText("单价: " + item.getPrice());
				holder.totalTv.setText(item.getTotal());
				holder.priceTv.setVisibility(View.VISIBLE);
				holder.totalTitleTv.setVisibility(View.VISIBLE);
				holder.totalTv.setVisibility(View.VISIBLE);
			} else {
				holder.sendTv.setVisibility(View.VISIBLE);
				holder.priceTv.setText("");
				holder.totalTv.setText("");
				holder.priceTv.setVisibility(View.GONE);
				holder.totalTitleTv.setVisibility(View.GONE);
				holder.totalTv.setVisibility(View.GONE);
			}

			// Hides the divider under the last row; with three rows, only position 2 has none.
			if ((position + 1) == mDataList.size()) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView nameTv;
			TextView sendTv;
			TextView numTv;
			TextView priceTv;
			TextView totalTitleTv;
			TextView totalTv;
			View divider;
		}
	}

	@Override
	public void onBackPressed() {
		// Set before the default back handling finishes the activity, so a late query result is
		// skipped.
		mIsDestorying = true;
		super.onBackPressed();
	}
}
