/*
 * Downloads base data one type at a time after login and reports the outcome to the main activity.
 * startQueryBaseInfo resets the state and sends the first type in BASEINFO_TYPES. Each success
 * callback in SyncInformer moves to the next type, and after the last one it sets the stored
 * finish flag and calls onBaseInfoFinish. A failure stops the chain and shows a toast, and
 * openReQueryDialog restarts it from the first type. Offline logins skip the download.
 */
package com.zenvotec.crm;

import com.zenvotec.crm.basicinfo.DnSynDataProtocol;
import com.zenvotec.crm.basicinfo.UpOneManualSyncDataProtocol;
import com.zenvotec.crm.declaresign.DnOverBoundQuery;
import com.zenvotec.crm.declaresign.SignDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 主界面的公共管理：登录后启动后台服务，按类型依次下载并解析基础数据(UpOneManualSyncDataProtocol)，
 * 提供下载状态、重新下载、签到状态和越界信息
 */
public class MainViewManage {
	/**
	 * 基础数据类型，按AutoSynDataParserTask解析的类型依次下载；RelatedShop放在最后，
	 * 它解析完成后整理门店数据
	 */
	private static final String[] BASEINFO_TYPES = { "Shop", "Route", "Calendar", "CommoditySort", "Commodity", "Channel",
			"Franchiser", "AreaCommodity", "ChannelCommodity", "FranchiserCommodity", "DefineCommoditySort", "District",
			"RelatedDistrict", "UserCode", "ShopDetailScheme", "ShopQueryScheme", "ShopScheme", "VisitScheme", "FormScheme",
			"KACode", "ShopLastVisit", "Rival", "RivalCommodity", "SystemCode", "PromotionCase", "Proxy", "ShopFee",
			"ShopMaterial", "DefinedMaterialCase", "DefinedShopMaterial", "ShopSaler", "ShopBarcode", "DisplayCheckItem",
			"GroupPerson", "Plan", "WorkScheme", "BillPrintScheme", "GMShopISP", "GMFoodSafeItem", "ShopMemo",
			"ShopEquitpment", "WorkAreaBound", "WorkTime", "GroupInfo", "TotalGroupInfo", "DeliverGroupInfo", "TodaySign",
			"WorkAchieveType", "ManagerAchieveType", "DisplayRegister", "DisplayPolicy", "DisplayFlowType",
			"MyShopLastVisit", "RelatedShop" };
	private static final int SIGN_IN = 1;

	private MainTabActivity mActivity;
	// 0 下载中，1 完成，2 失败
	private int mAckType = 0;
	/**
	 * Index into BASEINFO_TYPES of the type being sent; there are 54 types, so the chain ends when
	 * the index reaches 54.
	 */
	private int mTypeIndex = 0;
	private UpOneManualSyncDataProtocol mSyncProtocol = new UpOneManualSyncDataProtocol();
	private ArrayList<DnOverBoundQuery> mOverBound = new ArrayList<DnOverBoundQuery>();

	public MainViewManage(MainTabActivity activity) {
		mActivity = activity;
		CrmApplication.getApp().startAllService(activity);
	}

	public MainTabActivity getActivity() {
		return mActivity;
	}

	// 网络登录后下载基础数据；离线登录使用本地已有数据
	public void startQueryBaseInfo() {
		if (PrefsSys.getIsOfflineLogin()) {
			mAckType = 1;
			PrefsSys.setIsBaseInfoParserFinish(true);
			mActivity.onBaseInfoFinish();
			return;
		}
		mAckType = 0;
		mTypeIndex = 0;
		// Cleared before sending, so showTab will not load the ranking page from half-parsed data.
		PrefsSys.setIsBaseInfoParserFinish(false);
		WorklogManage.saveWorklog(0, 0, "start query baseinfo", 1);
		queryNextType();
	}

	private void queryNextType() {
		mSyncProtocol.startSendQuery(BASEINFO_TYPES[mTypeIndex], new DnSynDataProtocol(), new SyncInformer());
	}

	private class SyncInformer implements Informer {
		@Override
		public void informer(int msg, AppType obj) throws IOException {
			// 4：分包下载或解析中，解析完成后再回调
			if (mAckType != 0 || msg == 4) {
				return;
			}
			// Any code other than 1 counts as failure, and the failed type is logged with that
			// code.
			if (msg != 1) {
				mAckType = 2;
				WorklogManage.saveWorklog(0, 0, "query baseinfo fail " + BASEINFO_TYPES[mTypeIndex] + " " + msg, 1);
				new WarningView().toast(mActivity, R.string.mainactivity_download_baseinfo_fail);
				return;
			}
			// Example: after the last type, RelatedShop at index 53, the index becomes 54, which
			// equals the length, so the download finishes.
			mTypeIndex++;
			if (mTypeIndex < BASEINFO_TYPES.length) {
				queryNextType();
			} else {
				mAckType = 1;
				PrefsSys.setIsBaseInfoParserFinish(true);
				mActivity.onBaseInfoFinish();
			}
		}
	}

	public int getAckType() {
		return mAckType;
	}

	// 基础数据下载失败时询问是否重新下载
	public void openReQueryDialog() {
		DialogView dv = new DialogView(mActivity, new DialogView.ConfirmListener() {
			@Override
			public void onClick() {
				// Restarts from the first type, not from the one that failed.
				startQueryBaseInfo();
			}
		}, mActivity.getString(R.string.mainactivity_query_requery_baseinfo));
		dv.show();
	}

	// 今天是否已签到
	public boolean isSignIn() {
		return SignDB.getInstance().isSigned(SIGN_IN);
	}

	public ArrayList<DnOverBoundQuery> getOverBound() {
		return mOverBound;
	}

	public void stop() {
		// Set to the failure state first, so SyncInformer ignores anything that arrives while
		// stopping.
		mAckType = 2;
		mSyncProtocol.stopSynData();
	}
}
