/*
 * Tests the day's visit ranking shown in the main screen's last tab, its likes, and the history
 * screen. visit() seeds today's visits on the server. host() logs in as lisi and returns the
 * ranking fragment. rows() strips the pull-to-refresh header, so data positions start at 0. Likes
 * go to the server, and refusals surface as toasts.
 */
package com.zenvotec.crm.ranking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.ranking.activity.RankingHistoryActivity;
import com.zenvotec.crm.ranking.beans.RankingBean;
import com.zenvotec.crm.ranking.fragment.RankingFragment;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.utils.GpsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The ranking of the day in the main screen's fragment, likes, and the history. */
public class RankingTest extends CrmTestCase {

	/**
	 * inTime is the current date and time, so the visit counts toward today's ranking.
	 */
	static void visit(int userId, int shopId) {
		JSONObject v = new JSONObject();
		v.put("userId", userId);
		v.put("shopId", shopId);
		v.put("inTime", GpsUtils.getDateTime());
		Store.insert("visits", v);
	}

	/** The ranking page, the last tab of the main screen with menu groups (李四's), once base info is in. */
	static RankingFragment host() {
		MainTabActivity main = loginToMain("lisi", "654321");
		android.view.ViewGroup tabs = (android.view.ViewGroup) main.findViewById(R.id.tab_bar);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// Runs the posted fragment transaction, so findFragmentById finds the ranking page.
		shadowOf(Looper.getMainLooper()).idle();
		return (RankingFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	static ListAdapter rows(RankingFragment ranking) {
		ListAdapter adapter = ((PullToRefreshListView) ranking.getView().findViewById(R.id.listview_ranking)).getRefreshableView().getAdapter();
		// The pull-to-refresh list wraps its adapter with a header. Unwrapping it keeps item 0 the
		// first ranking row.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void todaysVisitRankingWithALike() {
		// Three visits: 101 has two and 102 has one, so 101 leads with achieve "2" and the
		// logged-in user is expected in second place.
		visit(101, 1001);
		visit(101, 1002);
		visit(102, 1001);
		final RankingFragment ranking = host();
		waitFor("the ranking", () -> rows(ranking).getCount() == 2);
		RankingBean first = (RankingBean) rows(ranking).getItem(0);
		assertEquals(101, first.getPersonId());
		assertEquals("2", first.getAchieve());
		assertEquals("第2名", ((TextView) ranking.getView().findViewById(R.id.text_personpost)).getText().toString());

		ListView list = ((PullToRefreshListView) ranking.getView().findViewById(R.id.listview_ranking)).getRefreshableView();
		View top = rows(ranking).getView(0, null, list);
		((CheckBox) top.findViewById(R.id.cb_liked)).setChecked(true);
		waitFor("the like counted", () -> ((RankingBean) rows(ranking).getItem(0)).getLikedNum() == 1);
		// The liked field is expected to hold "102", the liker, after the like is counted.
		assertEquals("102", ((RankingBean) rows(ranking).getItem(0)).getLiked());

		ranking.getView().findViewById(R.id.tv_history_ranking).performClick();
		RankingHistoryActivity history = next(ranking.getActivity());
		history.findViewById(R.id.query).performClick();
		// The history query is expected to answer with the empty-ranking toast.
		waitFor("yesterday's empty ranking", () -> "暂无排行!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void likesWithoutARankingAreRefused() {
		visit(101, 1001);
		final RankingFragment ranking = host();
		// Two rows even though only 101 visited: the user's own placeholder row is counted too.
		waitFor("the ranking", () -> rows(ranking).getCount() == 2);
		// the user himself has no visit today: his placeholder row cannot be liked
		((CheckBox) ranking.getView().findViewById(R.id.cb_liked)).setChecked(true);
		assertEquals("无数据暂不支持点赞", ShadowToast.getTextOfLatestToast());

		// 张三's visit withdrawn on the server: his like is refused there
		Store.delete("visits", v -> v.getIntValue("userId") == 101);
		ListView list = ((PullToRefreshListView) ranking.getView().findViewById(R.id.listview_ranking)).getRefreshableView();
		((CheckBox) rows(ranking).getView(0, null, list).findViewById(R.id.cb_liked)).setChecked(true);
		waitFor("the refusal", () -> "该人员今日暂无排名".equals(ShadowToast.getTextOfLatestToast()));
		// The refused like leaves the table at one row.
		assertEquals(1, Store.table("rankinglikes").size());
	}
}
