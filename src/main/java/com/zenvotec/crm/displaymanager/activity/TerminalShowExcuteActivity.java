/*
 * Runs the screen where a user carries out a terminal display for one shop. On start it reads the
 * shop, register and policy ids from the intent, queries the display detail and fills the name and
 * date labels. Photos are taken through MultiPhotoActivity (request 100), and ordered goods are
 * picked through CheckStoreGroupActivity (request 500), which refills mDisplayList. Submit turns
 * the photo ids, goods and delivery choices into a JSON request. On success it starts the photo
 * upload, rewrites the advice-order rows, merges the picked goods into the shop's sale list and
 * closes the screen.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.AreaCommodityDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.TerminalOrderBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.protocol.UpTerminalDisplayExecProtocol;
import com.zenvotec.crm.displaymanager.protocol.UpTerminalQueryProtocol;
import com.zenvotec.crm.displaymanager.untils.DisplayImageUtil;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.UploadPhotoService;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:终端展示--执行界面
 */
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class TerminalShowExcuteActivity extends UniversalUIActivity {
	private EditText et_excute_des;
	private ImageView iv_excute_photo;
	private TextView tv_select_order, tv_date, tv_name;
	private Button btn3;
	private Dialog mProgressDialog;
	// Rows filled by AdviceOrderDB.fillCheckStoreDate with type 17. Each row is read for
	// commodityid, commoditytype, bignum, smallnum, bigprice and smallprice, and the list is
	// emptied whenever the detail query answers.
	private List<ContentValues> mDisplayList = new ArrayList<ContentValues>();
	// Set only when returning from the photo screen; while it is null or empty, submit stops
	// before sending anything.
	private ArrayList<String> mPhotoIds; // 查询本地保存的照片id
	// These three strings are rebuilt by resetData; when there are no photos or rows they keep
	// their earlier values, which start out empty.
	private String mDisplayPhotos = "";
	private String mDisplayOrderDetail = "";
	private String mDisplayGiftDetail = "";
	// The current time is taken once per screen and used as the photos' visit id, so the ids can
	// be looked up again under the same key after the photo screen returns.
	private String mFlagDateTime;
	private int mPolicyId;
	// mDetailId starts from the intent's register_id but is replaced by the first detail returned
	// by the query, and that value is sent as detailId on submit.
	private int mDetailId, mShopId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		// A missing extra yields 0.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mDetailId = getIntent().getIntExtra("register_id", 0);
		mPolicyId = getIntent().getIntExtra("policy_id", 0);
		queryTermianlDetail();
	}

	// The field is static, so the 500 ms window is shared by every instance of this screen.
	private static long lastClickTime; // 这是静态成员变量

	// Only an accepted click updates the timestamp. Example: accepted at 1000 ms, a click at 1300
	// gives 300 and is rejected with the stamp left at 1000; a click at 1600 gives 600 and is
	// accepted. A gap of 0 counts as accepted.
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private void queryTermianlDetail() { // 终端展示查询
		// The dialog is closed by QueryTerminalDeatilInformer once the reply arrives.
		showLoadingDialog();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("policyId", mPolicyId);
			jsonObj.put("shopId", mShopId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpTerminalQueryProtocol.getInstance().startmUpTerminalQuery(jsonObj, new QueryTerminalDeatilInformer());
	}

	protected class QueryTerminalDeatilInformer implements Informer {

		@SuppressWarnings("unchecked")
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The list is emptied before the ack is checked, so any earlier pick is dropped even
			// when the query fails.
			mDisplayList.clear();
			if (ack == 1) {
				DnArrayAck<TerminalOrderBean> result = (DnArrayAck<TerminalOrderBean>) obj;
				if (result != null) {
					ArrayList<TerminalOrderBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						// Only the first returned entry is used.
						mDetailId = displayList.get(0).getDetailId();
						DisplayFlowTypeBean displayFlowTypeBean = DisplayFlowTypeDB.getInstance()
								.getSingleDisplayFlowType(displayList.get(0).getDisplayType());
						// Example: fee type A, show type B and awardType 2 give "A—B—赠品". If no
						// flow type is stored, only the award word is shown, and any awardType
						// other than 2 shows 现金.
						tv_name.setText((displayFlowTypeBean == null ? "" : displayFlowTypeBean.getFeeType() + "—")
								+ (displayFlowTypeBean == null ? "" : displayFlowTypeBean.getShowType() + "—")
								+ (displayList.get(0).getAwardType() == 2 ? "赠品" : "现金"));
						tv_date.setText(displayList.get(0).getStartDate() + "至" + displayList.get(0).getEndDate());
					}
				}
			} else {
				new WarningView().toast(TerminalShowExcuteActivity.this, ack, null);
			}
			// This is reached on every ack, so the dialog is closed whether the query succeeded or
			// failed.
			cancelLoadingDialog();
		}

	}

	/**
	 * 初始化
	 */
	private void initView() {
		mFlagDateTime = String.valueOf(GpsUtils.getCurDateLong());
		initLayoutAndTitle(R.layout.terminal_show_excute_activity, "终端展示执行", "",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				}, null);
		// btn3, found below, is relabelled to 已下单 once picks exist.
		initBottomButton(0, null, 0, null, R.string.ordermanage_ordermanageactivity_have_order, orderListener, 0, null,
				R.string.submit, orderSaveListener);
		tv_select_order = (TextView) findViewById(R.id.tv_select_order);
		// The underline flag makes the text look like a link.
		tv_select_order.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		et_excute_des = (EditText) findViewById(R.id.et_excute_des);
		iv_excute_photo = (ImageView) findViewById(R.id.iv_excute_photo);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_name = (TextView) findViewById(R.id.tv_name);
		btn3 = (Button) findViewById(R.id.button_bottom_3);

		iv_excute_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		et_excute_des.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// This opens the same picker as orderListener, with type 17 and request 500, which
		// onActivityResult matches.
		tv_select_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TerminalShowExcuteActivity.this, CheckStoreGroupActivity.class);
				intent.putExtra("Type", 17);
				intent.putExtra("ShopId", mShopId);
				startActivityForResult(intent, 500);
			}
		});

	}

	private YXOnClickListener orderSaveListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View view) { // 保存
			// This debounce stops a double tap from sending two submit requests.
			if (!isFastDoubleClick()) {
				upTerminalDisplay();
			}
		}
	};

	private YXOnClickListener orderListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View view) { // 已下单
			Intent intent = new Intent(TerminalShowExcuteActivity.this, CheckStoreGroupActivity.class);
			intent.putExtra("Type", 17);
			intent.putExtra("ShopId", mShopId);
			startActivityForResult(intent, 500);
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 500 is handled whatever the result code or data, so backing out of the picker
		// still reloads mDisplayList. The second fill into a fresh list only tests for picks, and
		// the labels are never reset back when the list is empty.
		if (requestCode == 500) {
			AdviceOrderDB.getInstance().fillCheckStoreDate(mDisplayList, 17);
			List<ContentValues> mStockInfo = new ArrayList<ContentValues>();
			AdviceOrderDB.getInstance().fillCheckStoreDate(mStockInfo, 17);
			if (mStockInfo.size() > 0) {
				tv_select_order.setText("已选择");
				btn3.setText("已下单");
			}
		}
		// The photo ids are looked up by the type, object id and visit id carried back in PicSum,
		// and only the first photo is previewed.
		if (data != null && requestCode == 100) {
			PicSumInfo picSum = (PicSumInfo) data.getSerializableExtra("PicSum");
			mPhotoIds = PhotoMsgDB.getInstance().getPhotoIdByVisitid(picSum.getPicType(), picSum.getObjId(),
					picSum.getVisitId());
			if (mPhotoIds != null && mPhotoIds.size() > 0) {
				Bitmap mBitmap = PhotoUtil.getInstance().getBitmap(mPhotoIds.get(0));
				iv_excute_photo.setImageBitmap(mBitmap);
			}
		}
	}

	private void takePhoto() { // 拍照
		PicSumInfo picSum = new PicSumInfo();
		// These values must match the lookup in onActivityResult: the type TERMINAL_SHOW_EXCUTE,
		// object 0 and visit mFlagDateTime. The user must take between 1 and 10 photos.
		picSum.setPicType(PhotoType.TERMINAL_SHOW_EXCUTE.ordinal());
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
	 * 开启封闭进度框
	 */
	protected void showLoadingDialog() {
		// When a dialog is already held, no new one is shown.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(TerminalShowExcuteActivity.this, getResources().getString(
					R.string.please_wait), getResources().getString(R.string.submitting));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}

	/**
	 * 取消封闭进度框
	 */
	private void cancelLoadingDialog() {
		// The reference is cleared so the next showLoadingDialog creates a fresh dialog.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * 照片上传
	 */
	private void startUploadPhoto() {
		// The work log entry is written before the photo check, so it is logged even with no ids.
		WorklogManage.saveWorklog(3, 0, "终端展示执行：" + mDisplayPhotos, 0);
		if (mPhotoIds != null && mPhotoIds.size() > 0) {
			// The photos are marked finished and their count is stored before the ids are handed
			// to UploadPhotoService.
			DisplayImageUtil.setPhotoFinish(mPhotoIds, 1);
			PrefsSys.setStorePhotoNum(mPhotoIds.size());
			Intent serviceIntent = new Intent();
			serviceIntent.putExtra("PhotoIds", GpsUtils.getStringArraybyArraylist(mPhotoIds));
			serviceIntent.setClass(TerminalShowExcuteActivity.this, UploadPhotoService.class);
			startService(serviceIntent);
		}
	}

	private void upTerminalDisplay() { // 提交
		String excuteDes = et_excute_des.getText().toString();
		// The deliver name and deliver mode are read from the type-17 visit-other rows that the
		// picker screen works with.
		String fanValue = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(17),
				VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), null);
		String modeValue = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(17),
				VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), null);
		// resetData runs before the photo check, so the photo, order and gift strings always
		// reflect the current state.
		resetData();
		// A submit with no photos only shows a toast, and no request is made.
		if (mPhotoIds == null || (mPhotoIds != null && mPhotoIds.size() == 0)) {
			new WarningView().toast(this, "请拍照！！");
			return;
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("detailId", mDetailId);
			jsonObj.put("shopId", mShopId);
			jsonObj.put("detail", mDisplayOrderDetail);
			jsonObj.put("orderGift", mDisplayGiftDetail);
			jsonObj.put("deliverMode", modeValue);
			jsonObj.put("deliverId", fanValue);
			jsonObj.put("remark", excuteDes);
			jsonObj.put("signPhoto", "");
			jsonObj.put("photoId", mDisplayPhotos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showLoadingDialog();
		UpTerminalDisplayExecProtocol.getInstance().startUpTerminalDisplayExec(jsonObj, new UpTerminalDisplayInformer());
	}

	/**
	 * 保存订单信息
	 * 
	 */
	class UpTerminalDisplayInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The dialog closes before any check, so it goes away on every reply.
			cancelLoadingDialog();
			if (ack == 1) {
				if (obj instanceof DnAckWithId) {
					DnAckWithId result = (DnAckWithId) obj;
					if (result != null) {
						// The outer ack only means a reply came back; the inner ack decides
						// success. On failure the server message is shown and the screen stays
						// open.
						if (result.getAck() == 1) {
							startUploadPhoto();
							// Each picked good is saved as an advice-order row with blank prices
							// and quantities, passing 0 for both int arguments, unlike the later
							// loop, which passes 17.
							if (mDisplayList.size() > 0) {
								for (int i = 0; i < mDisplayList.size(); i++) {
									ContentValues cv = new ContentValues();
									cv.put("commodityid",
											String.valueOf(mDisplayList.get(i).getAsInteger("commodityid")));
									cv.put("shopid", mShopId);
									cv.put("visitid", PrefsSys.getVisitId());
									cv.put("bigprice", "");
									cv.put("smallprice", "");
									cv.put("bignum", "");
									cv.put("smallnum", "");
									cv.put("covertype", 1);
									cv.put("manager_check", "0&0&0&0");
									AdviceOrderDB.getInstance().saveOrderData(cv, 0, 0, PrefsSys.getVisitId());
								}
							}
							// All rows of type 17 are then removed from table_work_adviceorder,
							// which clears the picker's working selection for the next visit.
							DBUtils.getInstance().delete("table_work_adviceorder",
									"type = ?", new String[] {
										Integer.toString(17)
									});
							if (mDisplayList.size() > 0) {
								ArrayList<Integer> commoditys = new ArrayList<Integer>();
								// The sale list is stored as a JSON array of ints; parsing appends
								// to commoditys, which stays empty if the string is empty or null.
								String saleCommodityStr = ShopDB.getInstance().getShopDetailInfo(mShopId).getSaleCommodity();
								// Selected commodities missing from the shop's sale list are added,
								// and the list is written back to both shop tables.
								if (saleCommodityStr != null && saleCommodityStr.length() > 0) {
									getSaleCommodityID(saleCommodityStr, commoditys);
								}
								// Picked ids not yet on the list are appended and duplicates are
								// skipped. Example: sale [3,5] and picks 5 and 7 give [3,5,7].
								for (ContentValues values : mDisplayList) {
									String objId = String.valueOf(values.getAsInteger("commodityid"));
									if (!commoditys.contains(Integer.valueOf(objId))) { // 如果此时在门店售卖中没有找到此商品id，则将其加入门店
										commoditys.add(Integer.parseInt(objId));
									}
								}
								ShopDB.getInstance().updateShopCommodity(mShopId, commoditys);
								ShopTempDB.getInstance().updateTempShopCommodity(mShopId, commoditys);

								// The list is read back after the update; length > 2 skips an
								// empty array such as "[]".
								saleCommodityStr = ShopDB.getInstance().getShopDetailInfo(mShopId).getSaleCommodity();
								if (saleCommodityStr != null && saleCommodityStr.length() > 2) {
									try {
										ArrayList<Integer> areaCommodity = AreaCommodityDB.getInstance()
												.getAreaCommodityIdArray();

										if (areaCommodity != null && areaCommodity.size() > 0) {
											ContentValues cv = new ContentValues();
											JSONArray ary = new JSONArray(saleCommodityStr);
											for (int i = 0; i < ary.length(); i++) {
												int id = ary.optInt(i);
												// optInt yields 0 for an entry that is not an int,
												// so those entries are skipped along with ids
												// missing from the area commodity list. The same cv
												// is overwritten on each pass.
												if (id == 0 || !areaCommodity.contains(id)) {
													continue;
												}
												cv.put("commodityid", id);
												cv.put("shopid", mShopId);
												cv.put("visitid", PrefsSys.getVisitId());
												cv.put("bigprice", "");
												cv.put("smallprice", "");
												cv.put("bignum", "");
												cv.put("smallnum", "");
												cv.put("covertype", 1);
												cv.put("manager_check", "0&0&0&0");
												AdviceOrderDB.getInstance().saveOrderData(cv, 0,
														17, PrefsSys.getVisitId());
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// Success shows the server message and closes the screen.
							new WarningView().toast(TerminalShowExcuteActivity.this, result.getMsg());
							finish();
						} else {
							new WarningView().toast(TerminalShowExcuteActivity.this, result.getMsg());
						}
					}
				}
			}
		}
	}

	// Parsed ids are appended to the caller's list. A bad entry ends the loop, but ids read before
	// it are kept.
	private void getSaleCommodityID(String saleCommodityStr, ArrayList<Integer> saleCommodityID) {
		JSONArray array;
		try {
			array = new JSONArray(saleCommodityStr);
			for (int i = 0; i < array.length(); i++) {
				saleCommodityID.add(array.getInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Ordinary goods (type 0) become "id,bignum,smallnum,bigprice,smallprice;" and gifts (type 2)
	// become "id,bignum,smallnum;". Example: good 12 with 2, 3, 50, 5 gives "12,2,3,50,5;", and
	// gift 8 with 1, 0 gives "8,1,0;". Other types are left out.
	private void resetData() {
		if (mPhotoIds != null && mPhotoIds.size() > 0) {
			// The photo ids are joined into one string by
			// MarketingPromotionActivity.getPhotoStrByPhotoArr and sent as photoId.
			mDisplayPhotos = MarketingPromotionActivity.getPhotoStrByPhotoArr(mPhotoIds);
		}
		if (mDisplayList.size() > 0) {
			StringBuffer buff_order = new StringBuffer();
			StringBuffer buff_gift = new StringBuffer();
			for (ContentValues cv : mDisplayList) {
				int commodityType = cv.getAsInteger("commoditytype");// 0---普通商品
																		// 2-- 赠品
				String objId = String.valueOf(cv.getAsInteger("commodityid"));
				// String.valueOf turns a missing value into the text "null".
				String signBoxex = String.valueOf(cv.getAsString("bignum"));
				String signBottle = String.valueOf(cv.getAsString("smallnum"));
				String bigPrice = String.valueOf(cv.getAsString("bigprice"));
				String smallPrice = String.valueOf(cv.getAsString("smallprice"));
				if (commodityType == 0) {
					buff_order.append(objId).append(",").append(signBoxex).append(",").append(signBottle).append(",")
							.append(bigPrice).append(",").append(smallPrice).append(";");
				} else if (commodityType == 2) {
					buff_gift.append(objId).append(",").append(signBoxex).append(",").append(signBottle).append(";");
				}
			}
			mDisplayOrderDetail = buff_order.toString();
			mDisplayGiftDetail = buff_gift.toString();
		}
	}

}
