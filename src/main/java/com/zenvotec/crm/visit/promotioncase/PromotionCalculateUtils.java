/*
 * Decides which promotion policies apply to a shop today, how many times a policy can run against
 * the order, and which gifts a policy and multiple yield. Policies come from
 * PromotionCalculatedDB. promotionPolicyCalculate reads the unclaimed order quantities the caller
 * passes in remainedOrder and records what the policy claims into usedOrder.
 * PromotionCalculatedDB.saveExecutedPolicy then stores those claims along with getGiftList's
 * gifts. Policy JSON that is missing or malformed is treated as empty.
 */
package com.zenvotec.crm.visit.promotioncase;

import android.content.ContentValues;

import com.zenvotec.crm.basicinfo.FormPromotionCase;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 促销政策计算。数量均为小单位数：
 * 成套搭赠(mode 1)：commodity1=[{"id","num"}]为一套所需商品，gift1为每套赠品；倍数为可凑成的套数。
 * 买满赠送(mode 2)：commodity2=[id,...]，quantity2为每倍所需合计数量，gift2为每倍赠品。
 * 坎级赠送(mode 3)：commodity2为参与商品，grades3=[{"num"}]为各级门槛，gift3=[[赠品],...]为各级赠品；倍数为达到的级数。
 * 赠品为{"id","num"}，没有id而有"name"的为其他赠品(gifttype 3)。
 */
public class PromotionCalculateUtils {

	/**
	 * 当天有效、适用该门店经销商与渠道的政策放入列表，返回个数
	 */
	public static int getFixedPolicyList(ArrayList<FormPromotionCase> list, int shopId) {
		// Clears the caller's list first, so it ends up holding only this call's matches. The
		// return value equals its size.
		list.clear();
		FormShop shop = ShopDB.getInstance().getShopDetailInfo(shopId);
		// An unknown shop gives channel 0 and no franchisers. It then matches no
		// franchiser-restricted policy, and only those channel lists that contain 0.
		ArrayList<Integer> shopFranchisers = getIds(shop == null ? null : shop.getFranchiser());
		int channelId = shop == null ? 0 : shop.getChannelId();
		String today = GpsUtils.getDate();
		for (FormPromotionCase form : PromotionCalculatedDB.getInstance().getAllPolicy()) {
			// Dates are compared as strings on their first ten characters, so they must share the
			// zero-padded layout of GpsUtils.getDate(). A null or empty begin or end date leaves
			// that side open.
			if (form.getBeginDate() != null && form.getBeginDate().length() > 0
					&& form.getBeginDate().substring(0, Math.min(10, form.getBeginDate().length())).compareTo(today) > 0) {
				continue;
			}
			if (form.getEndDate() != null && form.getEndDate().length() > 0
					&& form.getEndDate().substring(0, Math.min(10, form.getEndDate().length())).compareTo(today) < 0) {
				continue;
			}
			// An empty channel or franchiser list means no restriction. A franchiser list matches
			// when it shares at least one id with the shop's.
			ArrayList<Integer> channels = getIds(form.getChannels());
			if (channels.size() > 0 && !channels.contains(channelId)) {
				continue;
			}
			ArrayList<Integer> franchisers = getIds(form.getFranchisers());
			if (franchisers.size() > 0) {
				boolean match = false;
				for (int id : shopFranchisers) {
					if (franchisers.contains(id)) {
						match = true;
					}
				}
				if (!match) {
					continue;
				}
			}
			list.add(form);
		}
		return list.size();
	}

	/**
	 * Pulls every integer, signs included, out of the text whatever the separators or brackets.
	 * For example, "[3, 12;-1]" gives 3, 12, -1, and null gives an empty list.
	 */
	private static ArrayList<Integer> getIds(String str) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (str != null) {
			Matcher m = Pattern.compile("-?\\d+").matcher(str);
			while (m.find()) {
				ids.add(Integer.parseInt(m.group()));
			}
		}
		return ids;
	}

	private static JSONArray toArray(String str) {
		try {
			// Null, empty or unparsable JSON all become an empty array, so callers just loop zero
			// times.
			return new JSONArray(str == null || str.length() == 0 ? "[]" : str);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private static int available(Map<Integer, ContentValues> remained, int commodityId) {
		ContentValues cv = remained.get(commodityId);
		// Counts from getRemainedCommodityOrder can be negative once earlier claims are
		// subtracted, so they are floored at 0. An absent commodity counts as 0.
		return cv == null ? 0 : Math.max(0, cv.getAsInteger("smallNum"));
	}

	/**
	 * 用剩余订单计算政策可执行的倍数，占用的订单商品放入usedOrder；不可执行时返回0
	 */
	public static int promotionPolicyCalculate(Map<Integer, ContentValues> remainedOrder,
			Map<Integer, ContentValues> usedOrder, int policyId) {
		// Reloads the policy by id. An unknown id gives multiple 0 and leaves usedOrder untouched.
		FormPromotionCase policy = PromotionCalculatedDB.getInstance().getPolicy(policyId);
		if (policy == null) {
			return 0;
		}
		int multiple = 0;
		if (policy.getMode() == 1) {
			JSONArray set = toArray(policy.getCommodity1());
			// Starts from the largest int so the first item sets the bound; the multiple is the
			// fewest complete sets any item allows. For example, items {5 needs 2, 7 needs 3} with
			// 9 of 5 and 10 of 7 left give min(4, 3) = 3, claiming 6 of 5 and 9 of 7. An item
			// without a positive num forces 0, which every later min keeps.
			multiple = set.length() > 0 ? Integer.MAX_VALUE : 0;
			for (int i = 0; i < set.length(); i++) {
				JSONObject item = set.optJSONObject(i);
				int need = item == null ? 0 : item.optInt("num");
				multiple = need <= 0 ? 0 : Math.min(multiple, available(remainedOrder, item.optInt("id")) / need);
			}
			// Claims are added only when at least one full set fits.
			for (int i = 0; multiple > 0 && i < set.length(); i++) {
				JSONObject item = set.optJSONObject(i);
				PromotionCalculatedDB.addNum(usedOrder, item.optInt("id"), item.optInt("num") * multiple);
			}
		} else {
			JSONArray ids = toArray(policy.getCommodity2());
			// Modes 2 and 3 pool the available counts of all listed commodities. Any other mode
			// leaves multiple at 0.
			int total = 0;
			for (int i = 0; i < ids.length(); i++) {
				total += available(remainedOrder, ids.optInt(i));
			}
			if (policy.getMode() == 2) {
				int need = GpsUtils.strToInt(policy.getQuantity2());
				// Takes whole multiples of the required quantity, then claims exactly
				// multiple*need units greedily in list order. For example, need 10 with 8 of the
				// first and 17 of the second gives 2, claiming 8 and 12. A missing or non-positive
				// quantity gives 0.
				multiple = need > 0 ? total / need : 0;
				int rest = multiple * need;
				for (int i = 0; rest > 0 && i < ids.length(); i++) {
					int use = Math.min(rest, available(remainedOrder, ids.optInt(i)));
					if (use > 0) {
						PromotionCalculatedDB.addNum(usedOrder, ids.optInt(i), use);
						rest -= use;
					}
				}
			} else if (policy.getMode() == 3) {
				JSONArray grades = toArray(policy.getGrades3());
				// Every grade is checked, so the multiple is the 1-based position of the last
				// grade, in array order, whose num the total meets. With grades 10, 20, 50 and a
				// total of 25, that is 2.
				for (int i = 0; i < grades.length(); i++) {
					JSONObject grade = grades.optJSONObject(i);
					if (grade != null && grade.optInt("num") > 0 && total >= grade.optInt("num")) {
						multiple = i + 1;
					}
				}
				// Reaching a grade claims all available units of every participating commodity,
				// not just the threshold amount.
				for (int i = 0; multiple > 0 && i < ids.length(); i++) {
					int use = available(remainedOrder, ids.optInt(i));
					if (use > 0) {
						PromotionCalculatedDB.addNum(usedOrder, ids.optInt(i), use);
					}
				}
			}
		}
		return multiple;
	}

	/**
	 * 政策按倍数的赠品：commodityid、num(小单位)、gifttype(3为其他赠品)、name
	 */
	public static ArrayList<ContentValues> getGiftList(FormPromotionCase policy, int multiple) {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		JSONArray gifts;
		int times = multiple;
		if (policy.getMode() == 1) {
			gifts = toArray(policy.getGift1());
		} else if (policy.getMode() == 2) {
			gifts = toArray(policy.getGift2());
		} else {
			// Grade gifts are picked by the level reached and given once, not multiplied. A
			// multiple of 0, or a level without a gift array, gives null and so no gifts.
			gifts = toArray(policy.getGift3()).optJSONArray(multiple - 1);
			times = 1;
		}
		for (int i = 0; gifts != null && i < gifts.length(); i++) {
			JSONObject gift = gifts.optJSONObject(i);
			if (gift == null) {
				continue;
			}
			ContentValues cv = new ContentValues();
			cv.put("commodityid", gift.optInt("id"));
			cv.put("num", gift.optInt("num") * times);
			// A gift without an id gets commodityid 0 from optInt and gifttype 3. The name is kept
			// for display and is empty when absent.
			cv.put("gifttype", gift.has("id") ? 1 : 3);
			cv.put("name", gift.optString("name"));
			list.add(cv);
		}
		return list;
	}
}
