/*
 * Builds the main screen as a row of tabs: one MainFragment per menu group read from stored
 * preferences, plus a ranking page at the end when the subclass allows it. Tab clicks go through
 * showTab, which keeps every page alive by detaching and reattaching it. The activity creates the
 * shared MainViewManage, which downloads base data and then calls onBaseInfoFinish so the pages
 * can refresh.
 */
package com.zenvotec.crm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.ranking.fragment.RankingFragment;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主界面(按菜单分组)：登录返回菜单分组时每个分组一个标签页，每页一个MainFragment显示该组的功能图标，
 * 最后一页为排行榜(RankingFragment)
 */
public class MainTabActivity extends FragmentActivity {
	/**
	 * Static so other screens can reach it through getMainViewManage; it is replaced each time a
	 * main activity is created.
	 */
	private static MainViewManage mMainViewManage;
	private ArrayList<MainFragment> mFragments = new ArrayList<MainFragment>();
	private RankingFragment mRankingFragment;
	private ArrayList<TextView> mTabViews = new ArrayList<TextView>();
	/**
	 * Stays -1 until the first showTab, so nothing is detached the first time.
	 */
	private int mCurTab = -1;

	public static MainViewManage getMainViewManage() {
		return mMainViewManage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		mMainViewManage = new MainViewManage(this);

		ArrayList<String> groups = getMenuGroups();
		// Every layout returned by getLayoutId must contain tab_bar and main_content, since both
		// are used without a null check.
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tab_bar);
		if (hasRankingTab()) {
			mRankingFragment = new RankingFragment();
		}
		// Example: groups A and B with a ranking page give 3 tabs, with the ranking page at index
		// 2, equal to mFragments.size(); a single group without ranking gives 1 tab and hides the
		// bar.
		int tabCount = groups.size() + (mRankingFragment == null ? 0 : 1);
		tabBar.setVisibility(tabCount > 1 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < tabCount; i++) {
			if (i < groups.size()) {
				MainFragment fragment = new MainFragment();
				// 第二个标签页同时显示没有分组的功能
				fragment.setGroupName(groups.get(i), i == 1);
				mFragments.add(fragment);
			}

			TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.main_tab_item_view, tabBar, false);
			tab.setText(i < groups.size() ? groups.get(i) : getString(R.string.ranking_list));
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			tabBar.addView(tab);
			mTabViews.add(tab);
		}
		showTab(0);
		// Started only after the tabs exist, because on an offline login this calls
		// onBaseInfoFinish straight away, and that walks mFragments.
		mMainViewManage.startQueryBaseInfo();
	}

	protected int getLayoutId() {
		return R.layout.main_tab_activity;
	}

	// 按菜单分组的主界面带排行榜页
	protected boolean hasRankingTab() {
		return true;
	}

	// 菜单分组名称；没有分组时只有一页(组名为空)
	protected ArrayList<String> getMenuGroups() {
		ArrayList<String> groups = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(PrefsSys.getMenuGroup());
			for (int i = 0; i < array.length(); i++) {
				// Each element must be an object; a missing groupName gives an empty name. On a
				// parse error the names read so far are kept.
				groups.add(array.getJSONObject(i).optString("groupName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The list is never empty, so at least one page always exists.
		if (groups.isEmpty()) {
			groups.add("");
		}
		return groups;
	}

	private void showTab(int index) {
		if (index == mCurTab || index >= mTabViews.size()) {
			return;
		}
		// 各页只添加一次，切换时分离/重新附加，页面不被销毁
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurTab >= 0) {
			ft.detach(getPage(mCurTab));
		}
		// A page that was never added is not detached, so it is added; one shown before was
		// detached and is reattached with its state.
		if (getPage(index).isDetached()) {
			ft.attach(getPage(index));
		} else {
			ft.add(R.id.main_content, getPage(index));
		}
		ft.commitAllowingStateLoss();
		for (int i = 0; i < mTabViews.size(); i++) {
			mTabViews.get(i).setSelected(i == index);
			mTabViews.get(i).setTextColor(getResources().getColor(i == index ? R.color.tab_text_color_press : R.color.tab_text_color_normal));
		}
		mCurTab = index;
		// Index mFragments.size() exists only when the ranking page was created. Its data loads
		// here only once base data parsing has finished; otherwise onBaseInfoFinish loads it
		// later.
		if (index == mFragments.size() && PrefsSys.getIsBaseInfoParserFinish()) {
			// Applies the pending attach or add first, so the ranking page is in place before
			// initData.
			getSupportFragmentManager().executePendingTransactions();
			mRankingFragment.initData();
		}
	}

	private Fragment getPage(int index) {
		return index < mFragments.size() ? mFragments.get(index) : mRankingFragment;
	}

	// 基础数据下载解析完成后，刷新各页的图标和角标
	public void onBaseInfoFinish() {
		for (MainFragment fragment : mFragments) {
			fragment.resetIconImage();
		}
		// 排行榜的组织、人员和指标来自基础数据
		if (mRankingFragment != null && mCurTab == mFragments.size()) {
			mRankingFragment.initData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogView dv = new DialogView(this, new DialogView.ConfirmListener() {
				@Override
				public void onClick() {
					finish();
					CrmApplication.getApp().exitApp();
				}
			}, getString(R.string.mainactivity_query_quit));
			dv.show();
			// Returning true consumes back, so the activity closes only through the confirm
			// dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A newer main activity may have replaced the shared manager, so only its owner stops it.
		if (mMainViewManage != null && mMainViewManage.getActivity() == this) {
			mMainViewManage.stop();
		}
		super.onDestroy();
	}
}
