/*
 * Shows the store-edit page using the same controls as the add page, pre-filled from the stored
 * shop record. initData loads the record and copies its GPS, area and channel into the parent's
 * fields, and flags the dealers already linked to the shop. getInitValue supplies each control's
 * starting text by markId, reading the custom-field JSON for scheme-defined fields. isCanModify
 * locks any field whose scheme entry does not allow changes.
 */
package com.zenvotec.crm.shopmanage;

import android.os.Bundle;

import com.zenvotec.crm.basicinfo.ChannelDB;
import com.zenvotec.crm.basicinfo.DistrictDB;
import com.zenvotec.crm.basicinfo.FormKACode;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改门店的基本信息页：控件同新增门店，初始值取自门店档案，方案中不可修改的字段不能编辑
 */
public class ModifyShopBasicInfoActivity extends AddShopBasicInfoActivity {
	/**
	 * Shop record being edited; initData replaces a missing record with an empty FormShop, so it
	 * is never null after that.
	 */
	protected FormShop mFormShop;
	/**
	 * Full area name for mAreaID, returned as the initial value of the countyId control.
	 */
	protected String mArea = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after the parent setup so the channel from the record is selected, with its display
		// name looked up by id.
		selectChannel(mFormShop.getChannelId(), ChannelDB.getInstance().getChannelName(mFormShop.getChannelId()));
	}

	@Override
	protected void initData() {
		mFormShop = ShopDB.getInstance().getShopDetailInfo(mShopId);
		// A shop id with no stored record still yields a blank form, so the getters below do not
		// throw.
		if (mFormShop == null) {
			mFormShop = new FormShop();
		}
		mGpsStatus = mFormShop.getS();
		mLon = mFormShop.getX();
		mLat = mFormShop.getY();
		mAreaID = mFormShop.getCountyId();
		mArea = DistrictDB.getInstance().getAreaFullNameByID(mAreaID);
		mCurId = mFormShop.getChannelId();
		// 标记门店已选的经销商
		try {
			// The franchiser field is a JSON array of dealer ids; a null or malformed value throws
			// and is caught, leaving every dealer unflagged.
			JSONArray array = new JSONArray(mFormShop.getFranchiser());
			// Nested scan with no break: for "[3,7]" every entry in mFranshierArray whose id is 3
			// or 7 gets flag 1.
			for (int k = 0; k < array.length(); k++) {
				for (int j = 0; j < mFranshierArray.size(); j++) {
					if (array.getInt(k) == mFranshierArray.get(j).getId()) {
						mFranshierArray.get(j).setFlag(1);
					}
				}
			}
		} catch (Exception e) {
			// 没有经销商
		}
	}

	/**
	 * A field is editable only if the parent rule allows it and its scheme entry has canmodify
	 * equal to 1.
	 */
	@Override
	protected boolean isCanModify(ShopSchemeDefineInfo info) {
		return super.isCanModify(info) && info.getCanModify() == 1;
	}

	@Override
	protected String getInitValue(ShopSchemeDefineInfo info) {
		String markId = info.getMarkId();
		// Custom fields live in the record's defined JSON as {markId, value} objects; the first
		// object with a matching markId supplies the value.
		if (info.getIsDefined() == 1) {
			JSONArray defined = ShopSchemeDB.getSelfDefinedDataArray(mFormShop.getDefined());
			for (int i = 0; i < defined.length(); i++) {
				JSONObject obj = defined.optJSONObject(i);
				if (obj != null && markId.equals(obj.optString("markId"))) {
					return obj.optString("value");
				}
			}
			// A custom field missing from the record starts with null.
			return null;
		}
		if (markId.equals("customerName")) {
			return mFormShop.getCustomerName();
		} else if (markId.equals("customerCode")) {
			return mFormShop.getCustomerCode();
		} else if (markId.equals("linkMan")) {
			return mFormShop.getLinkMan();
		} else if (markId.equals("linkMobile")) {
			return mFormShop.getLinkMobile();
		} else if (markId.equals("postcode")) {
			return mFormShop.getPostCode();
		} else if (markId.equals("street")) {
			return mFormShop.getStreet();
		} else if (markId.equals("customerAddress")) {
			return mFormShop.getCustomerAddress();
		} else if (markId.equals("adscriptionManName")) {
			return mFormShop.getAdscriptionManName();
		} else if (markId.equals("position")) {
			String position = mFormShop.getPosition();
			// A null or empty position shows the fixed "未定位" text.
			return (position == null || position.length() == 0) ? "未定位" : position;
		} else if (markId.equals("countyId")) {
			return mArea;
		} else if (markId.equals("policyId")) {
			// The stored policy id is turned into its name; no match shows the "nothing" string
			// resource. The kaId branch below works the same way.
			for (FormUserCode code : mPolicyArray) {
				if (code.getId() == mFormShop.getPolicyId()) {
					return code.getName();
				}
			}
			return getResources().getString(R.string.nothing);
		} else if (markId.equals("kaId")) {
			for (FormKACode code : mKaArray) {
				if (code.getId() == mFormShop.getKaId()) {
					return code.getName();
				}
			}
			return getResources().getString(R.string.nothing);
		}
		// Any other markId uses the parent's initial value.
		return super.getInitValue(info);
	}
}
