/*
 * Shows a read-only detail page for one customer shop, chosen by the ShopId intent extra. initData
 * loads the field scheme, the lookup lists and the shop record, and marks the franchisers that the
 * shop has chosen. loadData then walks the scheme in order and turns each field into a label/value
 * row through strFormat and getValue. It drops rows whose value is empty, and it adds a photo row
 * only when a stored photo id exists. All rows go into one list in mDatas, which the inherited
 * scroll view reads once this activity is set as its data source and delegate.
 */
package com.zenvotec.crm.visitrecord;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.ChannelDB;
import com.zenvotec.crm.basicinfo.DistrictDB;
import com.zenvotec.crm.basicinfo.FormFranchiser;
import com.zenvotec.crm.basicinfo.FormKACode;
import com.zenvotec.crm.basicinfo.FormProxy;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.KACodeDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.shopmanage.ShopSchemeDB;
import com.zenvotec.crm.shopmanage.ShopSchemeDefineInfo;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.diycontrol.DIYCompositeModuleCtrl;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity 
{
	// Spinner数据源为空时默认的句话ID
	private final static int SPINNER_DEFAULT_RESID = R.string.nothing;
	ArrayList<DIYCompositeModuleCtrl> mCompositCtlList = new ArrayList<DIYCompositeModuleCtrl>();
	
	// 终端位置
	protected DIYCompositeModuleCtrl  mCustormerAddress;
	
	protected ImageView               mImageShop;
	// 客户属性字段状态
	protected ArrayList<ShopSchemeDefineInfo> mFieldDefInfos;
	// 客户照片接口
	protected PicSumInfo              mPicSum = new PicSumInfo();
	// 客户政策
	ArrayList<FormUserCode>           mPolicyArray = new ArrayList<FormUserCode>();
	// KA选择
	protected ArrayList<FormKACode>   mKaArray = new ArrayList<FormKACode>();
	// 代理商选择
	protected ArrayList<FormProxy>    mProxyArray = new ArrayList<FormProxy>();
    /**
     * Id from the ShopId extra, or 0 when the extra is absent.
     */
    private int shopID;
    /**
     * Shop record read in initData; every built-in value in getValue comes from it.
     */
    private FormShop               mFormshopItem = null;
    //配送商
    protected ArrayList<FormFranchiser> mFranshierArray;
	protected BaseAdapter             mFranchiserAdapter;
	boolean                           mIsFranchiserModify = false;
	//选择区域
	protected TextView                mTextViewArea;
	boolean                           mIsAddressCanModify = false;
	/**
	 * Set as a side effect of getValue when the countyId field is rendered.
	 */
	protected int                     mAreaID;
	protected int                     mGpsStatus;
	protected int                     mLat;
	protected int                     mLon;
	protected TextView                mTextViewTime;
	protected TextView                mTextViewDate;
	
	protected String                  mStreet   = "";
	protected String                  mCountry  = "";
	protected String                  mDate     = "";
	protected String                  mTime     = "";
	/**
	 * Filled by getValue only when the scheme has a customerName or countyId field; otherwise
	 * these stay empty.
	 */
	protected String                  mCustomerName = "";
	protected String                  mArea         = "";
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// init layout and title
		initLayoutAndTitle("拜访记录详情查看", getResources().getString(R.string.back),  new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ShopDetailActivity.this.finish();
			}
		}, null );
		
		// initData must run first, because loadData reads mFieldDefInfos, mFormshopItem and the
		// lookup lists that initData fills.
		initData();
		loadData();
		// The scroll view is bound only after mDatas holds the rows built above.
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}
	
	private void initData()
	 {
		 this.mFieldDefInfos = ShopSchemeDB.getInstance().getShopModuleData();
		 shopID = getIntent().getIntExtra("ShopId", 0);
		 
		 mKaArray = KACodeDB.getInstance().getKACodes();
		 mPolicyArray = UserCodeDB.getInstance().getUserCode("ShopGrade");
		 mFormshopItem = ShopDB.getInstance().getShopDetailInfo(shopID);	 
		 
		 mFranshierArray = FranchiserDB.getInstance().getFranshier();
		 // The franchiser field holds a JSON array of ids. Each id that matches an entry in
		 // mFranshierArray sets that entry's flag to 1, and ids with no match are ignored.
		 String franshier = mFormshopItem.getFranchiser();
		if (null != franshier) {
			int length = franshier.length();
			try {
				// A length of two or less covers an empty array such as "[]", so nothing is
				// marked.
				if (length > 2) {
					JSONArray array = new JSONArray(franshier);
					if (null != array) {
						// 标记该客户已选的配送商
						for (int k = 0; k < array.length(); k++) {
							for (int j = 0; j < mFranshierArray.size(); j++) {
								if (array.getInt(k) == mFranshierArray.get(j).getId()) {
									mFranshierArray.get(j).setFlag(1);
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadData()
	{
		final LinkedList<BaseData> dataList = new LinkedList<BaseData>();
		int count = mFieldDefInfos.size();
		// Scheme order decides row order.
		for (int i = 0; i < count; i++) {	
			ShopSchemeDefineInfo shopSchemeInfo = mFieldDefInfos.get(i);
			int isDefine = shopSchemeInfo.getIsDefined();
			String markId = shopSchemeInfo.getMarkId();
			
			// Photo fields ask PhotoMsgDB for this shop's photos and show only the first id; with
			// none, the row is left out.
			if (markId.equals("photoId")) {
				ArrayList<String> picID = PhotoMsgDB.getInstance().getAddshopPhotoId(PhotoType.SHOP.ordinal(), shopID, 0);
				if (0 < picID.size()) {
					dataList.add(new BaseData(strFormat(shopSchemeInfo.getName()), "", 
							                       picID.get(0), R.layout.base_text_left_item));
				}			
			} else {				
				// getValue returns "" for unknown or unset fields, and this skips the row.
				String value = getValue(markId, isDefine);				
				if (value.equals(""))
					continue;
				
				dataList.add(new BaseData(strFormat(shopSchemeInfo.getName()), value, 0, R.layout.base_text_left_item));
			}
		}
		// All rows form a single section of mDatas.
		mDatas.add(dataList);
	}
	
	/**
	 * Pads a field name into a label that ends with a colon. Names containing ID are right-aligned
	 * to width 8, and names containing KA to width 7. Other names of exactly four characters pass
	 * through unchanged. Shorter ones are right-aligned to width 4, then each space becomes four
	 * spaces, or six if the name contains a slash. Names longer than four get no padding. For
	 * example "AB": "%4s:" gives two leading spaces, which become eight, then "AB:".
	 */
	private String strFormat(String src) {
		String s;
		if (src.contains("ID")) {
			s = String.format("%8s:", src);
		} else if (src.contains("KA")) {
			s = String.format("%7s:", src); //7
		} else {
			if (4 == src.length()) {
				s = src + ":";
			} else {
				s = String.format("%4s:", src);
				if (src.contains("/")) {
					s = s.replace(" ", "      ");
				} else {
					s = s.replace(" ", "    ");
				}
			}
		}
		return s;
	}
	
	/**
	 * Returns the display text for one scheme field. Type 0 is a built-in field read from
	 * mFormshopItem, with ids turned into names through the lookup lists or DB classes. Any other
	 * type looks up markId among the shop's self-defined JSON entries. The result stays "" when
	 * nothing matches, and loadData then skips the row.
	 */
	private String getValue(String markId, int type) {
		String value = "";
		if (0 == type) {
			if (markId.equals("customerAddress")) {
				value = mFormshopItem.getCustomerAddress();
			} else if (markId.equals("position")) {
				value = mFormshopItem.getPosition();
				if (TextUtils.isEmpty(value)) {
					value = "未定位";
				}
			} else if (markId.equals("gpsstate")) {
				// Status codes other than 0, 1 and 2 leave the value empty, so no row is shown.
				int status = mFormshopItem.getS();
				if (status == 0) {
					value = "未定位";
				} else if (status == 1) {
					value = "GPS定位";
				} else if (status == 2) {
					value = "基站定位";
				}
			} else if (markId.equals("customerName")) {
				value = mFormshopItem.getCustomerName();
				mCustomerName = value;
			} else if (markId.equals("customerCode")) {
				value = mFormshopItem.getCustomerCode();
			} else if (markId.equals("linkMan")) {
				value = mFormshopItem.getLinkMan();
			} else if (markId.equals("linkMobile")) {
				value = mFormshopItem.getLinkMobile();
			} else if (markId.equals("postcode")) {
				value = mFormshopItem.getPostCode();
			} else if (markId.equals("street")) {
				value = mFormshopItem.getStreet();
			} else if (markId.equals("franchiser")) {
		        // Only the first id in the JSON array is shown, as the matching franchiser's name.
		        // An unknown id or a parse error leaves the value "".
		        String franchiser = mFormshopItem.getFranchiser();
				if (null != franchiser) {
					if (franchiser.length() > 2) {
						try {
							JSONArray array = new JSONArray(franchiser);
							if (null != array) {
								int temp = GpsUtils.strToInt(array.getString(0));
								int flag = -1;
								for (int i = 0; i < mFranshierArray.size(); i++) {
									if (mFranshierArray.get(i).getId() == temp) {
										flag = i;
										break;
									}
								}
								if (flag >= 0) value = mFranshierArray.get(flag).getName();
								return value;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (markId.equals("policyId")) {
				// A policy id that is not among the ShopGrade codes shows the "nothing" string
				// instead of dropping the row.
				int id = mFormshopItem.getPolicyId();
				int position = -1;
				if (mPolicyArray.size() > 0) {
					for (int i = 0; i < mPolicyArray.size(); i++) {
						if (mPolicyArray.get(i).getId() == id) {
							position = i;
							break;
						}
					}
				}
				if (position < 0) {
					value = getResources().getString(R.string.nothing);
				} else {
					value = mPolicyArray.get(position).getName();
				}
			} else if (markId.equals("kaId")) {
				int id = mFormshopItem.getKaId();
				int position = -1;
				if (mKaArray.size() > 0) {
					for (int i = 0; i < mKaArray.size(); i++) {
						if (mKaArray.get(i).getId() == id) {
							position = i;
							break;
						}
					}
				}
				if (position < 0) {
					value = getResources().getString(R.string.nothing);
				} else {
					value = mKaArray.get(position).getName();
				}
			} else if (markId.equals("countyId")) {
				// Also records the area id and its full name in mAreaID and mArea.
				mAreaID = mFormshopItem.getCountyId();
				value = DistrictDB.getInstance().getAreaFullNameByID(mAreaID);
				mArea = value;
			} else if (markId.equals("channelId")) {
				int id = mFormshopItem.getChannelId();
				// Channel id 0 leaves the value empty, so the row is skipped.
				if (0 != id) {
					value = ChannelDB.getInstance().getChannelName(id);
				}
			}
		} else {
			// For self-defined values the first entry whose markId matches wins, and entries that
			// are not JSON objects are skipped.
			JSONArray defindArray = ShopSchemeDB.getSelfDefinedDataArray(mFormshopItem.getDefined());
			for (int i = 0; i < defindArray.length(); i++) {
				JSONObject obj = defindArray.optJSONObject(i);
				if (null == obj) {
					continue;
				}
				String curmarkId = obj.optString("markId");
				if (curmarkId.equals(markId)) {
					value = obj.optString("value");
					break;
				}
			}
		}
		return value;
	}
}
