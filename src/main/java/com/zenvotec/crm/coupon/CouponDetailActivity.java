/*
 * Shows one coupon's details from the "Coupon" extra: its code and state, check date, validity and
 * reward items. onCreate must run getRewardInfo before loadData. loadData builds the reward row
 * from mCommodityInfoList, which getRewardInfo fills by looking up each commodity in CommodityDB.
 */
package com.zenvotec.crm.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.FormCoupon;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * @ClassName: CouponDetailActivity
 * 
 * @Description: 兑换券详情
 */

public class CouponDetailActivity extends BaseActivity {
	
	private FormCoupon mFormCoupon = new FormCoupon();					// 兑换券完整信息
	private ArrayList<CommodityInfo> mCommodityInfoList = new ArrayList<CommodityInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The extra must hold a FormCoupon; getRewardInfo and loadData both read mFormCoupon
		// directly.
		mFormCoupon = (FormCoupon)intent.getSerializableExtra("Coupon");
		initLayoutAndTitle(R.string.coupon_detail, 0, new YXOnClickListener(){
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		getRewardInfo(mFormCoupon.getCommoditys());
		loadData();
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}
	
	/**
	 * 获取该券的奖励信息
	 * @param commoditys - 从数据库里查询到的该券的奖励
	 */
	private void getRewardInfo(String commoditys) {
		if(commoditys == null || commoditys.length() == 0) {
			return ;
		}
		// The reward string lists items separated by ';', each written as id,num,unit separated by
		// ','. For example "12,3,box;15,1,bag" yields two items: commodity 12 with num 3 and unit
		// box, and commodity 15 with num 1 and unit bag.
		String[] commodityInfos = GpsUtils.yxStringSplit(commoditys, ';');
		for(int i = 0; i < commodityInfos.length; i++) {
			String[] commodityDetail = GpsUtils.yxStringSplit(commodityInfos[i], ',');
			FormCommodity form = CommodityDB.getInstance().getCommodityDatailInfo(
					GpsUtils.strToInt(commodityDetail[0]));			
			// Items whose commodity lookup gives no name or no scale name are dropped, so the
			// reward row lists only commodities found with both.
			if(form.getName() == null || form.getScaleName() == null) {
				continue;
			}
			CommodityInfo info = new CommodityInfo();
			// The scale is shown in parentheses, e.g. name Tea and scale 500g give "Tea (500g)".
			info.setName(form.getName() + " (" + form.getScaleName() + ")");
			info.setNum(commodityDetail[1]);
			info.setUnit(commodityDetail[2]);
			mCommodityInfoList.add(info);
		}
	}
	
	/**
	 * 加载兑换券详细信息
	 */
	private void loadData() {
		mDatas.clear();
		LinkedList<BaseData> sectionData = new LinkedList<BaseData>();
		// 兑换码
		sectionData.add(new BaseData(new StringBuilder(
				String.valueOf(getResources().getString(R.string.coupon_coupondetailactivity_code)))
				.append(mFormCoupon.getCoupon()).toString(),
				mFormCoupon.getState(),
				0,R.color.gray,
				R.layout.base_text_image_item));
		// 兑换时间
		String checkDate = "";
		// The first 7 characters of the check date are shown only when it is longer than 7; a
		// value of 7 characters or fewer leaves the field empty.
		if(mFormCoupon.getCheckDate().length() > 7) {
			checkDate = mFormCoupon.getCheckDate().substring(0, 7);
		}
		sectionData.add(new BaseData(getResources().getString(R.string.coupon_coupondetailactivity_checkdate),
				checkDate,0, R.layout.base_text_image_item));	
		// 有效期
		sectionData.add(new BaseData(getResources().getString(R.string.coupon_coupondetailactivity_validcode),
				mFormCoupon.getValid(),0,R.layout.base_text_image_item));	
		// 品项、数量单位
		StringBuffer commodityNames = new StringBuffer();
		StringBuffer commodityNums = new StringBuffer();
		// Names and quantities are built side by side with the same "\n\n" separator between items
		// and none after the last, so line i of one column matches line i of the other; two items
		// give "A\n\nB".
		for(int i = 0; i < mCommodityInfoList.size(); i++) {
			commodityNames.append(mCommodityInfoList.get(i).getName());
			commodityNums.append(mCommodityInfoList.get(i).getNum());
			commodityNums.append(mCommodityInfoList.get(i).getUnit());
			if(i != mCommodityInfoList.size() - 1) {
				commodityNames.append("\n\n");
				commodityNums.append("\n\n");
			}
		}
		sectionData.add(new BaseData(getResources().getString(R.string.coupon_coupondetailactivity_reward),
				commodityNames.toString(),
				commodityNums.toString(),
				R.layout.base_text3_item));
		mDatas.add(sectionData);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private class CommodityInfo {
		/**
		 * name holds the commodity name plus scale, while num and unit come straight from the
		 * reward string.
		 */
		private String name = "";  // 商品名称+规格
		private String unit = "";  // 单位
		private String num;  // 数量
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getUnit() {
			return unit;
		}
		public void setUnit(String unit) {
			this.unit = unit;
		}
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}
	}
}
