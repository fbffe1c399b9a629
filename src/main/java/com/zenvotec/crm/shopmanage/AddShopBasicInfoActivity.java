/*
 * Builds the basic-info form for a new shop from the field list that ShopSchemeDB returns, with
 * one composite control per field, inside the sv_view scroll view. The location, area and photo
 * summary are prepared first, and the rows are built from them. Clicks on date, time, district and
 * photo rows all go through one listener, which finds the field by view id. The channel spinner
 * can hand off to ChooseChannelActivity and take the chosen channel back through onActivityResult.
 * The protected fields hold the form's current state so other code can read it.
 */
package com.zenvotec.crm.shopmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.ChannelDB;
import com.zenvotec.crm.basicinfo.DistrictDB;
import com.zenvotec.crm.basicinfo.FormFranchiser;
import com.zenvotec.crm.basicinfo.FormKACode;
import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.KACodeDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.photomanage.SinglePhotoActivity;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXAreaView;
import com.zenvotec.crm.views.YXDateTimeView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXTimeView;
import com.zenvotec.crm.views.diycontrol.DIYCompositeModuleCtrl;
import com.zenvotec.crm.views.diycontrol.DIYCtrlData;
import com.zenvotec.crm.views.diycontrol.DIYCtrlParamsType;
import com.zenvotec.crm.views.diycontrol.DIYCtrlType;
import com.zenvotec.crm.views.diycontrol.DIYFieldInfo;
import com.zenvotec.crm.views.diycontrol.DIYLinearLayout;
import com.zenvotec.crm.views.diycontrol.DIYRelativeLayout;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.gps.GpsWork;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增门店的基本信息页：按门店方案(ShopSchemeDB)逐个字段创建控件，由OperShopGroupActivity读取并保存
 */
public class AddShopBasicInfoActivity extends UniversalUIActivity {
	/**
	 * Request code passed to startActivityForResult for the channel chooser and checked again in
	 * onActivityResult.
	 */
	private static final int SUBACTIVITY_CHOOSE_CHANNAL = 0;
	// 与mFieldDefInfos按下标一一对应
	protected ArrayList<DIYCompositeModuleCtrl> mCompositCtlList = new ArrayList<DIYCompositeModuleCtrl>();
	/**
	 * The click listener uses the shared index to fetch a photo field's definition, so neither
	 * list may gain or lose entries after createCtrls.
	 */
	protected ArrayList<ShopSchemeDefineInfo> mFieldDefInfos;
	/**
	 * Franchisers listed below the form. Taps flip each FormFranchiser's flag between 0 and 1 in
	 * place, so the selection lives in these objects.
	 */
	protected ArrayList<FormFranchiser> mFranshierArray;
	protected BaseAdapter mFranchiserAdapter;
	// 门店等级和KA下拉框的第0项为"无"，第n项对应数组的第n-1项
	protected ArrayList<FormUserCode> mPolicyArray = new ArrayList<FormUserCode>();
	protected ArrayList<FormKACode> mKaArray = new ArrayList<FormKACode>();
	/**
	 * mChannelname and mChannelid are parallel lists, so spinner position n shows name n for id n.
	 * An id of 0 marks the entry that opens the full channel chooser.
	 */
	protected ArrayList<String> mChannelname = new ArrayList<String>();
	protected ArrayList<Integer> mChannelid = new ArrayList<Integer>();
	protected Spinner mChannelSpinner;
	protected DIYCtrlData mChannelCtrl;
	/**
	 * Id of the currently selected channel. It stays 0 until the channel spinner is wired up or a
	 * channel is chosen.
	 */
	protected int mCurId;
	/**
	 * Photo summary of type SHOP, keyed by the shop id as event flag and object id 0. It is passed
	 * to the photo screens and used to count photos.
	 */
	protected PicSumInfo mPicSum = new PicSumInfo();
	protected DIYCtrlData mPhotoCtrl;
	protected int mShopId;
	protected int mAreaID;
	/**
	 * 0 means no fix, 1 means GPS and 2 means the GpsBaidu fallback, as set in initData and
	 * rendered by getGpsStateStr.
	 */
	protected int mGpsStatus;
	/**
	 * mLon and mLat hold the integer coordinates from whichever source was used. They stay 0 when
	 * neither source has a fix.
	 */
	protected int mLon;
	protected int mLat;
	protected String mDate;
	protected String mTime;
	protected TextView mTextViewArea;
	protected TextView mTextViewDate;
	protected TextView mTextViewTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the extra is missing. The id keys this shop's photos through mPicSum.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		initLayoutAndTitle(R.layout.common_selfdefineactivity, "", "", null, null);
		mFieldDefInfos = ShopSchemeDB.getInstance().getShopModuleData();
		mPicSum.setPicType(PhotoType.SHOP.ordinal());
		mPicSum.setEventFlag(mShopId);
		mPicSum.setObjId(0);
		// Fills the two channel lists before createCtrls, because getItemArgs builds the channel
		// combo items from mChannelname.
		ChannelDB.getInstance().setChannelName(this, mChannelname, mChannelid);
		mFranshierArray = FranchiserDB.getInstance().getFranshier();
		// initData must come before createCtrls, because getInitValue reads mGpsStatus and
		// mAreaID. refreshPhoto must come after, because mPhotoCtrl is only set while the rows are
		// built.
		initData();
		createCtrls();
		refreshPhoto();
	}

	/**
	 * 新增门店：取当前定位作为门店位置和所在地区
	 */
	protected void initData() {
		// GPS is preferred, and GpsBaidu is used only when the GPS fix is invalid and its status
		// is positive. If neither applies, status and coordinates keep their previous values.
		if (GpsWork.getInstance().isGpsValid()) {
			mGpsStatus = 1;
			mLon = GpsWork.getInstance().getChangedLon();
			mLat = GpsWork.getInstance().getChangedLat();
		} else if (GpsBaidu.getInstance().getBaiduGpsStatus() > 0) {
			mGpsStatus = 2;
			mLon = GpsBaidu.getInstance().getBaiduLon();
			mLat = GpsBaidu.getInstance().getBaiduLat();
		}
		// The area is always looked up from the GpsBaidu province, city and district names,
		// whichever source gave the coordinates. getInitValue treats a result of 0 or less as no
		// area.
		mAreaID = DistrictDB.getInstance().getAreaIdByName(GpsBaidu.getInstance().getLocationProvince(),
				GpsBaidu.getInstance().getLocationCity(), GpsBaidu.getInstance().getLocationDistrict());
	}

	/**
	 * 字段的初始值，null表示不填
	 */
	protected String getInitValue(ShopSchemeDefineInfo info) {
		String markId = info.getMarkId();
		// Only position, gpsstate and countyId get a prefilled value; every other field starts
		// empty. Position shows the no-fix text when the address string is empty.
		if (markId.equals("position")) {
			String address = GpsBaidu.getInstance().getPositionAddress();
			return GpsUtils.isEmptyStr(address) ? "未定位" : address;
		} else if (markId.equals("gpsstate")) {
			return getGpsStateStr(mGpsStatus);
		} else if (markId.equals("countyId")) {
			return mAreaID > 0 ? DistrictDB.getInstance().getAreaFullNameByID(mAreaID) : null;
		}
		return null;
	}

	/**
	 * 字段是否可编辑
	 */
	protected boolean isCanModify(ShopSchemeDefineInfo info) {
		// Position and GPS state come from the device location and are read-only. All other
		// fields, including the district, stay editable.
		return !(info.getMarkId().equals("position") || info.getMarkId().equals("gpsstate"));
	}

	protected String getGpsStateStr(int status) {
		if (status == 1) {
			return "GPS定位";
		} else if (status == 2) {
			return "基站定位";
		}
		return "未定位";
	}

	/**
	 * 内置字段的控件类型；photoId为拍照，franchiser为下方的经销商列表，联系人和销售品项在其它页签，不建控件
	 */
	private String getCtrlType(ShopSchemeDefineInfo info) {
		String markId = info.getMarkId();
		// Fields with isDefined 1 use the type stored in the scheme. Built-in fields are mapped by
		// mark id and fall back to TextBox.
		if (info.getIsDefined() == 1) {
			return info.getType();
		}
		if (markId.equals("linkMobile")) {
			return "Telephone";
		} else if (markId.equals("postcode")) {
			return "Number";
		} else if (markId.equals("channelId") || markId.equals("policyId") || markId.equals("kaId")) {
			return "ComboBox";
		} else if (markId.equals("countyId")) {
			return "District";
		} else if (markId.equals("photoId")) {
			return "ShopPhoto";
		} else if (markId.equals("gpsstate")) {
			return "gpsstate";
		} else if (markId.equals("franchiser") || markId.equals("oneselfLinkman") || markId.equals("saleCommodity")) {
			return null;
		}
		return "TextBox";
	}

	/**
	 * Adds one row per field to a rounded container, each row followed by a one-pixel divider. A
	 * field with a null type still gets a DIYCompositeModuleCtrl, which keeps list indexes aligned
	 * with mFieldDefInfos.
	 */
	private void createCtrls() {
		LinearLayout wholeLayout = new LinearLayout(this);
		wholeLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout whitecornerLayout = new LinearLayout(this);
		whitecornerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(GpsUtils.dip2px(10), GpsUtils.dip2px(10), GpsUtils.dip2px(10), 0);
		whitecornerLayout.setLayoutParams(params);
		whitecornerLayout.setBackgroundResource(R.drawable.corners_bg);
		wholeLayout.addView(whitecornerLayout);

		boolean isHasFranchiser = false;
		// Each field takes two consecutive ids from baseid (layout, then item) and a block of ten
		// from otherCtlId. For example, the third field (i = 2) gets layout id 5, item id 6 and
		// other-control base 20020.
		int baseid = 1;
		int otherCtlId = 20000;
		for (int i = 0; i < mFieldDefInfos.size(); i++) {
			ShopSchemeDefineInfo info = mFieldDefInfos.get(i);
			DIYCompositeModuleCtrl idInfo = new DIYCompositeModuleCtrl();
			idInfo.setMarkID(info.getMarkId());
			idInfo.setLayoutID(baseid++);
			idInfo.setItemID(baseid++);
			idInfo.setOtherCtrlID(otherCtlId);
			otherCtlId += 10;
			mCompositCtlList.add(idInfo);

			String type = getCtrlType(info);
			idInfo.setType(type);
			// The franchiser field has no control of its own; if it appears anywhere in the
			// scheme, the franchiser list is added below the container.
			if (info.getMarkId().equals("franchiser")) {
				isHasFranchiser = true;
			}
			if (type == null || type.length() == 0) {
				continue;
			}
			DIYFieldInfo itemInfo = new DIYFieldInfo();
			itemInfo.setMarkID(info.getMarkId());
			itemInfo.setType(type);
			// A required field gets a leading asterisk on its label.
			itemInfo.setName(info.getIsMust() == 1 ? "*" + info.getName() : info.getName());
			// Scheme-defined fields carry their own args. Built-in fields get combo items or a
			// maxLen from getItemArgs.
			itemInfo.setArgs(info.getIsDefined() == 1 ? info.getArgs() : getItemArgs(info.getMarkId()));
			itemInfo.setDisabled(!isCanModify(info));
			String value = getInitValue(info);

			View rowView;
			DIYCtrlData ctrl;
			if (type.equals("ComboBox")) {
				DIYRelativeLayout relativeLayout = new DIYRelativeLayout(this);
				relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
				relativeLayout.setLayoutID(idInfo.getLayoutID());
				ctrl = relativeLayout.createCtrl(itemInfo, idInfo, value);
				rowView = relativeLayout.getDIYRelativeLayout();
				// Only the channel combo gets a selection listener here.
				if (info.getMarkId().equals("channelId") && ctrl != null) {
					setChannelListener(ctrl);
				}
			} else {
				// Multi-line, checkbox and radio fields stack the label above the input; all other
				// types sit on one horizontal row.
				boolean vertical = type.equals("MultiLine") || type.equals("CheckBox") || type.equals("RadioBox");
				DIYLinearLayout diyLayout = new DIYLinearLayout(this,
						vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
				diyLayout.setGravity(Gravity.CENTER_VERTICAL);
				diyLayout.setLayoutID(idInfo.getLayoutID());
				ctrl = diyLayout.createCtrl(itemInfo, idInfo, value);
				rowView = diyLayout.getDIYLinearLayout();
				// These types open a picker or the photo screen instead of taking typed input. The
				// shared listener matches the clicked view's id against each stored layout id.
				if (type.equals("Date") || type.equals("DateTime") || type.equals("Time")
						|| type.equals("District") || type.equals("ShopPhoto")) {
					rowView.setOnClickListener(clickListener);
					// A read-only picker row is disabled so that it ignores clicks.
					if (!isCanModify(info)) {
						rowView.setEnabled(false);
					}
				}
			}
			// A null control means nothing was built for this field, so no row or divider is
			// added. Its composite entry stays in the list.
			if (ctrl == null) {
				continue;
			}
			idInfo.setObj(ctrl);
			if (type.equals("District")) {
				mTextViewArea = (TextView) ctrl.getCtlObj();
			} else if (type.equals("Date") && mTextViewDate == null) {
				mTextViewDate = (TextView) ctrl.getCtlObj();
			} else if (type.equals("Time") && mTextViewTime == null) {
				mTextViewTime = (TextView) ctrl.getCtlObj();
			} else if (type.equals("ShopPhoto")) {
				mPhotoCtrl = ctrl;
			}
			whitecornerLayout.addView(rowView);

			// 字段之间的分隔线
			DIYLinearLayout lineLayout = new DIYLinearLayout(this, LinearLayout.HORIZONTAL);
			DIYCtrlData ctlLine = new DIYCtrlData(this, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw);
			ctlLine.setHeight(1);
			ctlLine.setBackgroundResource(R.color.frame_color);
			ctlLine.setParams();
			lineLayout.addCtlItem(ctlLine);
			whitecornerLayout.addView(lineLayout.getDIYLinearLayout());
		}

		// The franchiser list is added as a sibling below the rounded container, not inside it.
		if (isHasFranchiser) {
			wholeLayout.addView(createFranchiserView());
		}
		((ScrollView) findViewById(R.id.sv_view)).addView(wholeLayout);
	}

	/**
	 * 内置下拉框的选项和文本框的长度
	 */
	private String getItemArgs(String markId) {
		// Returns "{}" for mark ids not listed here. For policyId and kaId, the arrays are
		// reloaded from the database and a "nothing" entry is placed first, which creates the
		// off-by-one mapping. Channel items are taken from mChannelname as they are, with no extra
		// entry.
		JSONObject obj = new JSONObject();
		try {
			if (markId.equals("channelId") || markId.equals("policyId") || markId.equals("kaId")) {
				JSONArray text = new JSONArray();
				if (markId.equals("channelId")) {
					for (String name : mChannelname) {
						text.put(name);
					}
				} else if (markId.equals("policyId")) {
					mPolicyArray = UserCodeDB.getInstance().getUserCode("ShopGrade");
					text.put(getResources().getString(R.string.nothing));
					for (FormUserCode code : mPolicyArray) {
						text.put(code.getName());
					}
				} else {
					mKaArray = KACodeDB.getInstance().getKACodes();
					text.put(getResources().getString(R.string.nothing));
					for (FormKACode code : mKaArray) {
						text.put(code.getName());
					}
				}
				obj.put("item", text);
			} else if (markId.equals("customerAddress") || markId.equals("customerName")) {
				obj.put("maxLen", 40);
			} else if (markId.equals("linkMan")) {
				obj.put("maxLen", 10);
			} else if (markId.equals("linkMobile")) {
				obj.put("maxLen", 15);
			} else if (markId.equals("street")) {
				obj.put("maxLen", 25);
			} else if (markId.equals("postcode")) {
				obj.put("maxLen", 6);
			} else if (markId.equals("customerCode")) {
				obj.put("maxLen", 50);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 渠道下拉框：记录选中的渠道id，选中最后的"全部渠道"(id 0)时打开渠道选择界面
	 */
	private void setChannelListener(DIYCtrlData ctrl) {
		mChannelCtrl = ctrl;
		mChannelSpinner = (Spinner) ctrl.getCtlObj();
		// Seeds mCurId with the first channel so it has a value before any selection event, unless
		// a channel was already chosen.
		if (mCurId == 0 && mChannelid.size() > 0) {
			mCurId = mChannelid.get(0);
		}
		mChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Choosing the id-0 entry leaves mCurId unchanged. onActivityResult later selects
				// the returned channel or restores the previous one.
				if (mChannelid.get(position) == 0) {
					startActivityForResult(new Intent(AddShopBasicInfoActivity.this, ChooseChannelActivity.class),
							SUBACTIVITY_CHOOSE_CHANNAL);
				} else {
					mCurId = mChannelid.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 把渠道选中到下拉框中，不在列表中的渠道加在"全部渠道"之前
	 */
	protected void selectChannel(int channelId, String channelName) {
		// Does nothing before the channel spinner exists, or for id 0, which is the chooser entry
		// itself.
		if (mChannelCtrl == null || channelId == 0) {
			return;
		}
		// Example: with ids [3, 7, 0] and channel 9 chosen, pos is 2 and the ids become [3, 7, 9,
		// 0], so the chooser entry stays last. Without a trailing 0 the channel is appended. The
		// spinner items are rebuilt from the name list, so both lists must grow together.
		if (!mChannelid.contains(channelId)) {
			int pos = (mChannelid.size() > 0 && mChannelid.get(mChannelid.size() - 1) == 0) ? mChannelid.size() - 1
					: mChannelid.size();
			mChannelid.add(pos, channelId);
			mChannelname.add(pos, channelName);
			mChannelCtrl.setTextArray(mChannelname.toArray(new String[mChannelname.size()]), 0);
		}
		mCurId = channelId;
		// indexOf runs after any insert and the item rebuild, so it finds the channel's new
		// position.
		mChannelSpinner.setSelection(mChannelid.indexOf(channelId));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SUBACTIVITY_CHOOSE_CHANNAL && mChannelSpinner != null) {
			// A cancelled result, a missing result or id 0 puts the spinner back on the channel
			// that was current before the chooser opened, because picking the chooser entry had
			// moved the selection away.
			if (resultCode == RESULT_OK && data != null && data.getIntExtra("ChannelId", 0) != 0) {
				selectChannel(data.getIntExtra("ChannelId", 0), data.getStringExtra("ChannelName"));
			} else if (mChannelid.contains(mCurId)) {
				mChannelSpinner.setSelection(mChannelid.indexOf(mCurId));
			}
		}
	}

	/**
	 * Tapping the header toggles the list and swaps the arrow icon to match. Tapping an item flips
	 * that franchiser's flag and redraws the list.
	 */
	private View createFranchiserView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.shopmanage_opershopactivity_franshierchoose, null, false);
		final ListView listview = (ListView) v.findViewById(R.id.listview_franshier);
		final ImageView image = (ImageView) v.findViewById(R.id.image_image);
		v.findViewById(R.id.relativelayout_down_franshier).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean shown = listview.isShown();
				listview.setVisibility(shown ? View.GONE : View.VISIBLE);
				image.setImageResource(shown ? R.drawable.imageview_expandlist_collpase
						: R.drawable.imageview_expandlist_expand);
			}
		});
		mFranchiserAdapter = new FranchiserAdapter();
		listview.setAdapter(mFranchiserAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FormFranchiser form = mFranshierArray.get(position);
				form.setFlag(form.getFlag() == 0 ? 1 : 0);
				mFranchiserAdapter.notifyDataSetChanged();
			}
		});
		return v;
	}

	/**
	 * 门店照片：显示已拍张数，未拍时为空
	 */
	public void refreshPhoto() {
		// Counts the stored photos for this picture type, event flag and object id. Does nothing
		// when the scheme has no photo field.
		if (mPhotoCtrl != null) {
			int num = PhotoMsgDB.getInstance().getAddshopPhotoId(mPicSum.getPicType(), mPicSum.getEventFlag(),
					mPicSum.getObjId()).size();
			mPhotoCtrl.setText(num > 0 ? "已拍" + num + "张" : "");
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts on the entry whose layout id matches the clicked view and whose control was
			// built. For photo fields, the loop index also indexes mFieldDefInfos.
			for (int i = 0; i < mCompositCtlList.size(); i++) {
				DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
				if (info.getLayoutID() != v.getId() || info.getObj() == null) {
					continue;
				}
				String type = info.getType();
				if (type.equals("Date")) {
					typeDateClick(info.getObj());
				} else if (type.equals("Time")) {
					typeTimeClick(info.getObj());
				} else if (type.equals("DateTime")) {
					typeDateTimeClick(info.getObj());
				} else if (type.equals("District")) {
					typeCountyClick(info.getObj());
				} else if (type.equals("ShopPhoto")) {
					typeShopPhotoClick(mFieldDefInfos.get(i));
				}
			}
		}
	};

	private void typeDateClick(final DIYCtrlData ctrl) {
		String date = ctrl.getText();
		// Starts the picker from the date already in the field, or from today if it is empty. The
		// month is reduced by one before it is passed to YXDateView.
		int[] curDate = (date != null && date.length() > 0) ? GpsUtils.getCurDateBytes(date)
				: GpsUtils.getCurDateBytes();
		new YXDateView(this, new YXDateView.DateListener() {
			public void onDateChange(int year, int month, int day) {
				mDate = String.format("%04d-%02d-%02d", year, month, day);
				ctrl.setText(mDate);
			}
		}, curDate[0], curDate[1] - 1, curDate[2], 0).show();
	}

	private void typeTimeClick(final DIYCtrlData ctrl) {
		String time = ctrl.getText();
		// An empty field starts from getDTime. The text is split on ":" into hour and minute.
		String[] timearray = GpsUtils.stringToArray((time != null && time.length() > 0) ? time : GpsUtils.getDTime(),
				":");
		new YXTimeView(this, new YXTimeView.TimeListener() {
			public void onTimeChange(int hour, int minute) {
				mTime = String.format("%02d:%02d", hour, minute);
				ctrl.setText(mTime);
			}
		}, GpsUtils.strToInt(timearray[0]), GpsUtils.strToInt(timearray[1]));
	}

	private void typeDateTimeClick(final DIYCtrlData ctrl) {
		String text = ctrl.getText();
		// The listener writes the value without seconds, so ":00" is appended before parsing. An
		// empty field starts from GpsUtils.getDateTime, and the month is reduced by one as in the
		// date picker.
		int[] dt = GpsUtils.getDateTimeBytes((text != null && text.length() > 0) ? text + ":00"
				: GpsUtils.getDateTime());
		new YXDateTimeView(this, new YXDateTimeView.DateTimeListener() {
			public void onDateTimeChange(int year, int month, int day, int hour, int minute) {
				ctrl.setText(String.format("%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute));
			}
		}, dt[0], dt[1] - 1, dt[2], dt[3], dt[4]);
	}

	private void typeCountyClick(final DIYCtrlData ctrl) {
		new YXAreaView(this, new YXAreaView.AreaListener() {
			// A nonzero area id replaces mAreaID, and the text is rebuilt as the full name from
			// DistrictDB. With id 0, the picker's own text is shown and mAreaID is left unchanged.
			public void onDateChange(String areaStr, int areaId) {
				if (areaId != 0) {
					mAreaID = areaId;
					areaStr = DistrictDB.getInstance().getAreaFullNameByID(mAreaID);
				}
				ctrl.setText(areaStr);
			}
		}, mAreaID, true);
	}

	/**
	 * 门店照片：参数count为张数(默认1张)，1张用单拍界面，多张用连拍界面
	 */
	private void typeShopPhotoClick(ShopSchemeDefineInfo info) {
		// count and least default to 1 and 0. optInt keeps these defaults for missing keys, and
		// args that are not valid JSON keep them because the exception is ignored.
		int count = 1;
		int least = 0;
		try {
			JSONObject obj = new JSONObject(info.getArgs());
			count = obj.optInt("count", 1);
			least = obj.optInt("least");
		} catch (Exception e) {
			// 无参数时拍1张
		}
		Intent intent = new Intent();
		intent.putExtra("PicSum", mPicSum);
		intent.putExtra("MaxNum", count);
		intent.putExtra("MinNum", least);
		// A count above 1 opens MultiPhotoActivity, otherwise SinglePhotoActivity. MaxNum and
		// MinNum pass the limits along.
		intent.setClass(this, count > 1 ? MultiPhotoActivity.class : SinglePhotoActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads mFranshierArray directly. The tick icon reflects each item's flag, where 0 means
	 * unticked.
	 */
	private class FranchiserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFranshierArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mFranshierArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AddShopBasicInfoActivity.this).inflate(
						R.layout.common_second_select_listview_item, null);
			}
			FormFranchiser form = mFranshierArray.get(position);
			((TextView) convertView.findViewById(R.id.text_commodityname)).setText(form.getName());
			((ImageView) convertView.findViewById(R.id.image_is_select)).setImageResource(form.getFlag() == 0
					? R.drawable.imageview_multi_unsel : R.drawable.imageview_multi_sel);
			return convertView;
		}
	}
}
