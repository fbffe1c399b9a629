/*
 * Lets the user download base data again from the server, one type at a time, either every type in
 * TYPES or one tapped type. startUpdate asks for confirmation, marks the chosen range as waiting
 * and starts the first query. SyncInformer marks each finished type and starts the next waiting
 * one, and it stops the chain at the first failure. mCurIndex is the shared busy marker: -1 when
 * idle, otherwise the index being fetched. Each list row shows its state from mStates.
 */
package com.zenvotec.crm.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.DnSynDataProtocol;
import com.zenvotec.crm.basicinfo.UpOneManualSyncDataProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;

//手动更新基础信息：全部或单项重新下载并解析
public class UpdateBaseinfoActivity extends UniversalUIActivity {
	//数据类型与名称，客户关联(RelatedShop)须在客户之后，解析完成后整理客户与线路
	private static final String[][] TYPES = {
		{"Shop", "客户"}, {"Route", "线路"}, {"Calendar", "拜访日历"}, {"Plan", "日历计划"},
		{"CommoditySort", "商品分类"}, {"DefineCommoditySort", "自定义商品分类"}, {"Commodity", "商品"},
		{"AreaCommodity", "区域商品"}, {"ChannelCommodity", "渠道商品"}, {"FranchiserCommodity", "经销商商品"},
		{"Channel", "渠道"}, {"Franchiser", "经销商"}, {"District", "地区"}, {"RelatedDistrict", "关联地区"},
		{"UserCode", "下拉列表"}, {"SystemCode", "系统代码"}, {"KACode", "KA代码"},
		{"ShopDetailScheme", "客户属性展示"}, {"ShopQueryScheme", "客户查询条件"}, {"ShopScheme", "客户自定义字段"},
		{"VisitScheme", "拜访方案"}, {"FormScheme", "表单方案"}, {"WorkScheme", "工作方案"},
		{"ShopLastVisit", "上次拜访"}, {"MyShopLastVisit", "我的客户上次拜访"}, {"ShopMemo", "客户备忘录"},
		{"Rival", "竞争对手"}, {"RivalCommodity", "竞争对手商品"}, {"PromotionCase", "促销案例"}, {"Proxy", "临时代办处"},
		{"ShopFee", "门店费用"}, {"ShopMaterial", "门店物料"}, {"DefinedMaterialCase", "自定义物料申请理由"},
		{"DefinedShopMaterial", "自定义物料"}, {"ShopSaler", "门店促销员"}, {"ShopBarcode", "门店条码"},
		{"DisplayCheckItem", "陈列申报项目"}, {"DisplayFlowType", "陈列流程类型"}, {"ShopEquitpment", "门店设备"},
		{"DisplayRegister", "陈列申请"}, {"DisplayPolicy", "陈列政策"},
		{"GMShopISP", "门店品类"}, {"GMFoodSafeItem", "食品安全"}, {"BillPrintScheme", "票据"},
		{"GroupPerson", "人员"}, {"GroupInfo", "分组"}, {"TotalGroupInfo", "公司分组"}, {"DeliverGroupInfo", "配送分组"},
		{"WorkAreaBound", "考勤区域"}, {"WorkTime", "工作时间"}, {"TodaySign", "当日签到"},
		{"WorkAchieveType", "营销工作成果分类"}, {"ManagerAchieveType", "管理工作成果分类"}, {"RelatedShop", "客户关联"},
	};
	/**
	 * State values are also indexes into STATE_TEXT, so the constants and the array must stay
	 * aligned.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_WAIT = 1;
	private static final int STATE_RUNNING = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_FAIL = 4;
	private static final String[] STATE_TEXT = {"", "等待更新", "更新中", "更新完成", "更新失败"};

	/**
	 * One state per TYPES row, all STATE_NONE until the first confirmed update.
	 */
	private int[] mStates = new int[TYPES.length];
	private int mCurIndex = -1;
	private UpOneManualSyncDataProtocol mProtocol = new UpOneManualSyncDataProtocol();
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		initLayoutAndTitle(listView, getString(R.string.tools_toolsactivity_baseinfo_update), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				UpdateBaseinfoActivity.this.finish();
			}
		}, null);
		mAdapter = new TypeAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row updates only that type, because first and last are equal.
				startUpdate(position, position);
			}
		});
		initBottomButton(getString(R.string.tools_toolsactivity_baseinfo_update), new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				startUpdate(0, TYPES.length - 1);
			}
		}, null, null, null, null, null, null, null, null);
	}

	//更新first到last之间的数据类型
	private void startUpdate(final int first, final int last) {
		// Refuses a new update while one is running. mCurIndex is set only when the first query
		// starts, after the dialog is confirmed.
		if (mCurIndex >= 0) {
			new WarningView().toast(this, R.string.tools_toolsactivity_updating);
			return;
		}
		if (PrefsSys.getIsOfflineLogin()) {
			new WarningView().toast(this, R.string.tools_toolsactivity_baseinfo_offline_cue);
			return;
		}
		DialogView dv = new DialogView(this, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				// For example, tapping row 5 gives row 5 STATE_WAIT and every other row
				// STATE_NONE. After row 5 succeeds, the next row is not waiting, so the run ends.
				for (int i = 0; i < TYPES.length; i++) {
					mStates[i] = i >= first && i <= last ? STATE_WAIT : STATE_NONE;
				}
				// The finished flag stays false for the whole run. finishUpdate sets it back to
				// true after success, failure or destroy.
				PrefsSys.setIsBaseInfoParserFinish(false);
				queryType(first);
			}
		}, getString(R.string.tools_toolsactivity_baseinfo_update_confirm));
		dv.show();
	}

	private void queryType(int index) {
		mCurIndex = index;
		mStates[index] = STATE_RUNNING;
		mAdapter.notifyDataSetChanged();
		// Each type gets a new DnSynDataProtocol and SyncInformer, but all queries share
		// mProtocol.
		mProtocol.startSendQuery(TYPES[index][0], new DnSynDataProtocol(), new SyncInformer());
	}

	private void finishUpdate() {
		mCurIndex = -1;
		PrefsSys.setIsBaseInfoParserFinish(true);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the screen closes during a run, the query is stopped and mCurIndex is reset to -1, so
		// SyncInformer ignores any late callback.
		if (mCurIndex >= 0) {
			mProtocol.stopSynData();
			finishUpdate();
		}
	}

	private class SyncInformer implements Informer {
		@Override
		public void informer(int result, AppType obj) throws IOException {
			//4：分包下载或解析中，解析完成后再回调
			if (mCurIndex < 0 || result == 4) {
				return;
			}
			// Any result other than 1 or 4 fails the current type, reports the failure with the
			// type name and ends the run. Later rows keep showing as waiting.
			if (result != 1) {
				mStates[mCurIndex] = STATE_FAIL;
				new WarningView().toast(UpdateBaseinfoActivity.this, result, TYPES[mCurIndex][1] + STATE_TEXT[STATE_FAIL]);
				finishUpdate();
				return;
			}
			mStates[mCurIndex] = STATE_DONE;
			int next = mCurIndex + 1;
			// Continues only while the next row is waiting. This ends a single-row update after
			// one type and a full update after the last type.
			if (next < TYPES.length && mStates[next] == STATE_WAIT) {
				queryType(next);
			}
			else {
				finishUpdate();
			}
		}
	}

	private class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return TYPES.length;
		}

		@Override
		public Object getItem(int position) {
			return TYPES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both texts are set on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(UpdateBaseinfoActivity.this).inflate(R.layout.update_baseinfo_listview_item, null);
			}
			((TextView) convertView.findViewById(R.id.text_name)).setText(TYPES[position][1]);
			((TextView) convertView.findViewById(R.id.text_status)).setText(STATE_TEXT[mStates[position]]);
			return convertView;
		}
	}
}
