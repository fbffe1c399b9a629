/*
 * Shows one promotion policy as scrolling text and, depending on the status passed in, offers one
 * bottom button that executes or cancels it. onCreate reads shop id, type, multiple, status and
 * the used-order map from the intent, then loads the policy from PromotionCalculatedDB by
 * PolicyId. Only after that does it build the text, because buildText reads all of these fields.
 * The execute button passes the same fields to saveExecutedPolicy, and the cancel button passes
 * the policy id and type to cancelPolicy. Both buttons show a toast and close the screen.
 */
package com.zenvotec.crm.visit.promotioncase;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormPromotionCase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 促销政策详情：显示政策内容、可执行倍数、占用的订单商品与赠品；可计算时执行，已计算时可取消
 */
public class PromotionPolicyDetailActivity extends UniversalUIActivity {
	/**
	 * Indexed by policy mode minus one, so modes 1 to 3 map here; for example, mode 2 shows the
	 * second entry.
	 */
	private static final String[] MODES = { "成套搭赠", "买满赠送", "坎级赠送" };
	private int mShopId;
	private int mType;
	private int mMultiple;
	private int mStatus;
	private FormPromotionCase mPolicy;
	/**
	 * Starts as an empty map, so buildText lists no lines when the intent carries no used-order
	 * bundle; each value must hold commodityid and smallNum.
	 */
	private Map<Integer, ContentValues> mUsedOrder = new HashMap<Integer, ContentValues>();

	/**
	 * The suppression covers the cast of the bundle's Serializable to the used-order map.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mType = getIntent().getIntExtra("type", 0);
		mMultiple = getIntent().getIntExtra("Multiple", 0);
		// The default of 2 matches neither 0 nor 1 below, so no bottom button appears.
		mStatus = getIntent().getIntExtra("Status", 2);
		Bundle bundle = getIntent().getBundleExtra("usedorder");
		if (bundle != null && bundle.getSerializable("usedorder") != null) {
			mUsedOrder = (Map<Integer, ContentValues>) bundle.getSerializable("usedorder");
		}
		mPolicy = PromotionCalculatedDB.getInstance().getPolicy(getIntent().getIntExtra("PolicyId", 0));
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setText(buildText());
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		initLayoutAndTitle(scroll, getResources().getString(R.string.visit_promotionpolicydetailactivity_policy), "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		// Both actions need the loaded policy, so a null policy shows no button whatever the
		// status.
		if (mPolicy != null && mStatus == 0) {
			initBottomButton(0, null, 0, null, 0, null, R.string.visit_promotionpolicycalculateactivity_calculate,
					new YXOnClickListener() {
						@Override
						public void onNewClick(View v) {
							PromotionCalculatedDB.getInstance().saveExecutedPolicy(mShopId, mType, mPolicy, mMultiple,
									mUsedOrder);
							new WarningView().toast(PromotionPolicyDetailActivity.this, "政策已执行");
							finish();
						}
					}, 0, null);
		} else if (mPolicy != null && mStatus == 1) {
			initBottomButton(0, null, 0, null, 0, null, R.string.cancel, new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					PromotionCalculatedDB.getInstance().cancelPolicy(mPolicy.getId(), mType);
					new WarningView().toast(PromotionPolicyDetailActivity.this, "已取消执行");
					finish();
				}
			}, 0, null);
		}
	}

	private String buildText() {
		if (mPolicy == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(R.string.visit_promotionpolicydetailactivity_policytitle))
				.append(mPolicy.getTitle()).append('\n');
		// A mode outside 1 to MODES.length leaves out the type line instead of indexing past the
		// array.
		if (mPolicy.getMode() >= 1 && mPolicy.getMode() <= MODES.length) {
			sb.append(getResources().getString(R.string.visit_promotionpolicydetailactivity_policytype))
					.append(MODES[mPolicy.getMode() - 1]).append('\n');
		}
		sb.append("有效期：").append(mPolicy.getBeginDate()).append(" 至 ").append(mPolicy.getEndDate()).append('\n');
		sb.append(mPolicy.getContent() == null ? "" : mPolicy.getContent()).append("\n\n");
		sb.append("倍数：").append(mMultiple).append('\n');
		sb.append("占用订单：\n");
		for (ContentValues cv : mUsedOrder.values()) {
			// Joins the first two entries returned for the commodity with no separator, then
			// appends the small-unit count.
			String[] name = CommodityDB.getInstance().getCommodityNameScale(cv.getAsInteger("commodityid"));
			sb.append("  ").append(name[0]).append(name[1]).append(" ").append(cv.getAsInteger("smallNum")).append('\n');
		}
		sb.append("赠品：\n");
		// Gifts are computed only for a positive multiple; with 0 the gift heading is followed by
		// nothing.
		if (mMultiple > 0) {
			for (ContentValues gift : PromotionCalculateUtils.getGiftList(mPolicy, mMultiple)) {
				// Gift type 3 carries its own name, and other types look up the first name entry
				// by commodityid.
				String name = gift.getAsInteger("gifttype") == 3 ? gift.getAsString("name")
						: CommodityDB.getInstance().getCommodityNameScale(gift.getAsInteger("commodityid"))[0];
				sb.append("  ").append(name).append(" ").append(gift.getAsInteger("num")).append('\n');
			}
		}
		return sb.toString();
	}
}
