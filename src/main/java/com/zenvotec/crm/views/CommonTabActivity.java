/*
 * An ActivityGroup base that sets up a title bar, a content area, a row of tab labels, up to five
 * bottom buttons and up to four page containers, showing one container at a time.
 * initLayoutAndTitle must come first because it calls setContentView and inflates the layout
 * holding the tab row and page containers; initView then builds the tabs from the title list and
 * shows page 0. Tab taps and the comeToPage methods go through selectPage, which shows the page
 * and then notifies the PageChangeListener; initView's first showPage does not notify.
 */
package com.zenvotec.crm.views;

import android.app.ActivityGroup;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;

import java.util.ArrayList;

/**
 * 页签界面：标题栏 + 页签行（initView 按页签标题建立）+ 每页一个子 Activity（放在布局的 linearlayout_other_N 中）+ 底部按钮。
 * 子类先 initLayoutAndTitle、setTitleArray、initView，再在 addActivityView 中启动子 Activity。
 */
public abstract class CommonTabActivity extends ActivityGroup {
	/**
	 * Container ids for pages 0 to 3; a page number of 4 or more hides every container.
	 */
	private static final int[] PAGE_IDS = { R.id.linearlayout_other_1, R.id.linearlayout_other_2,
			R.id.linearlayout_other_3, R.id.linearlayout_other_4 };
	/**
	 * Bottom button ids in slot order, matched to the five text and listener arguments.
	 */
	private static final int[] BOTTOM_IDS = { R.id.button_bottom_1, R.id.button_bottom_2, R.id.button_bottom_3,
			R.id.button_bottom_4, R.id.button_bottom_5 };

	/**
	 * Looked up after the title layout is set so subclasses can change the right button.
	 */
	protected Button btnTitleRight;
	private ArrayList<String> mTitleArray = new ArrayList<String>();
	private ArrayList<TextView> mTabViews = new ArrayList<TextView>();
	private int mSelectedPage = 0;
	private PageChangeListener mPageChangeListener;

	public interface PageChangeListener {
		void pageChanged(int page);
	}

	/**
	 * 启动各页的子 Activity 并放入对应的页
	 */
	public abstract void addActivityView();

	public void initLayoutAndTitle(int layoutId, String cur, String pre, View.OnClickListener left,
			View.OnClickListener right) {
		initTitle(cur, pre, left, right);
		// The subclass layout is inflated into the common content container and attached at once.
		LayoutInflater.from(this).inflate(layoutId, (ViewGroup) findViewById(R.id.linearlayout_content), true);
	}

	public void initLayoutAndTitle(View view, String cur, String pre, View.OnClickListener left,
			View.OnClickListener right) {
		initTitle(cur, pre, left, right);
		UniversalUIActivity.addContent(this, view);
	}

	private void initTitle(String cur, String pre, View.OnClickListener left, View.OnClickListener right) {
		// Replaces the whole content view, so it must precede every id lookup in it.
		setContentView(R.layout.common_universal_ui_activity);
		UniversalUIActivity.setTitleBar(this, cur, pre, left, right);
		btnTitleRight = ((CommonTitleView) findViewById(R.id.view_commontitle)).getRightButton();
	}

	public void initBottomButton(int text1, View.OnClickListener l1, int text2, View.OnClickListener l2, int text3,
			View.OnClickListener l3, int text4, View.OnClickListener l4, int text5, View.OnClickListener l5) {
		initBottomButton(UniversalUIActivity.getText(this, text1), l1, UniversalUIActivity.getText(this, text2), l2,
				UniversalUIActivity.getText(this, text3), l3, UniversalUIActivity.getText(this, text4), l4,
				UniversalUIActivity.getText(this, text5), l5);
	}

	public void initBottomButton(String text1, View.OnClickListener l1, String text2, View.OnClickListener l2,
			String text3, View.OnClickListener l3, String text4, View.OnClickListener l4, String text5,
			View.OnClickListener l5) {
		UniversalUIActivity.setButtons(this, R.id.button_bottom, BOTTOM_IDS,
				new String[] { text1, text2, text3, text4, text5 },
				new View.OnClickListener[] { l1, l2, l3, l4, l5 });
	}

	public void setTitleArray(ArrayList<String> titleArray) {
		// Kept by reference; changes take effect only when initView runs again.
		mTitleArray = titleArray;
	}

	/**
	 * 按页签标题建立页签行，并显示第一页
	 */
	public void initView() {
		LinearLayout tabLayout = (LinearLayout) findViewById(R.id.linearlayout_tab);
		// Old tabs are removed, so calling initView again rebuilds the row instead of appending.
		tabLayout.removeAllViews();
		tabLayout.setVisibility(View.VISIBLE);
		mTabViews.clear();
		for (int i = 0; i < mTitleArray.size(); i++) {
			// A final copy so each click handler keeps its own page number.
			final int page = i;
			TextView tab = new TextView(this);
			tab.setText(mTitleArray.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPage(page);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mTabViews.add(tab);
		}
		// Shows the first page without calling the PageChangeListener.
		showPage(0);
	}

	public void setPageChangedListener(PageChangeListener listener) {
		mPageChangeListener = listener;
	}

	public int getSelectedPage() {
		return mSelectedPage;
	}

	public void comeToPage0() {
		selectPage(0);
	}

	public void comeToPage1() {
		selectPage(1);
	}

	public void comeToPage2() {
		selectPage(2);
	}

	/**
	 * No range check is made: comeToPage2 with only two tabs still shows the third container if
	 * the layout has one, and no tab is highlighted.
	 */
	private void selectPage(int page) {
		showPage(page);
		if (mPageChangeListener != null) {
			mPageChangeListener.pageChanged(page);
		}
	}

	private void showPage(int page) {
		mSelectedPage = page;
		for (int i = 0; i < PAGE_IDS.length; i++) {
			View pageView = findViewById(PAGE_IDS[i]);
			// Ids missing from the layout are skipped, so layouts with fewer than four containers
			// work.
			if (pageView != null) {
				pageView.setVisibility(i == page ? View.VISIBLE : View.GONE);
			}
		}
		for (int i = 0; i < mTabViews.size(); i++) {
			// Selected tab is white on blue, the others dark gray on light gray.
			mTabViews.get(i).setTextColor(i == page ? Color.WHITE : Color.DKGRAY);
			mTabViews.get(i).setBackgroundColor(i == page ? 0xff3a8ee6 : 0xffe8e8e8);
		}
	}
}
