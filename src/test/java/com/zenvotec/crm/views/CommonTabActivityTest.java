/*
 * Checks CommonTabActivity through TwoPages, a minimal two-tab subclass: page 0 is shown first, a
 * tab click swaps which of the two content layouts is visible, and every page switch, including
 * comeToPage0, reaches the registered PageChangeListener.
 */
package com.zenvotec.crm.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.zenvotec.crm.jp.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tab host of the group screens: a tab shows its own page only and tells the screen which page it is. */
@RunWith(RobolectricTestRunner.class)
public class CommonTabActivityTest {

	/**
	 * TwoPages acts as its own page listener and records the last reported page in mChanged, which
	 * starts at -1 so an unreported change can be told apart from page 0.
	 */
	public static class TwoPages extends CommonTabActivity implements CommonTabActivity.PageChangeListener {
		int mChanged = -1;

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title array is set before initView, which presumably builds the tabs from it.
			initLayoutAndTitle(R.layout.common_tab_page2, "拜访日志", "", null, null);
			setTitleArray(new ArrayList<String>(Arrays.asList("新增日志", "已登记日志")));
			initView();
			addActivityView();
			setPageChangedListener(this);
		}

		/**
		 * Left empty so that no child activities are embedded; only the tab switching is under
		 * test.
		 */
		@Override
		public void addActivityView() {
		}

		public void pageChanged(int page) {
			mChanged = page;
		}
	}

	@Test
	public void tabShowsItsPageAndReportsIt() {
		// setup() runs the activity through create, start and resume, so onCreate has wired the
		// tabs before the first assertion.
		TwoPages screen = Robolectric.buildActivity(TwoPages.class).setup().get();
		assertEquals(0, screen.getSelectedPage());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearlayout_other_1).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.linearlayout_other_2).getVisibility());
		((ViewGroup) screen.findViewById(R.id.linearlayout_tab)).getChildAt(1).performClick();
		assertEquals(1, screen.mChanged);
		assertEquals(1, screen.getSelectedPage());
		assertEquals(View.GONE, screen.findViewById(R.id.linearlayout_other_1).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearlayout_other_2).getVisibility());
		// comeToPage0 switches back by code, and the listener must report 0 just as it does for a
		// tab click.
		screen.comeToPage0();
		assertEquals(0, screen.mChanged);
	}
}
