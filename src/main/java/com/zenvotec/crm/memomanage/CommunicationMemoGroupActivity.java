/*
 * Hosts the memo editor and the memo list as two tabbed child activities, and holds the state the
 * two share. The list page stores the chosen memo and a modify flag here, and the editor reads
 * them back through the getters. pageChanged refreshes whichever child becomes visible. The
 * listener is set after both children start, so pageChanged never looks up a child that does not
 * exist yet.
 */
package com.zenvotec.crm.memomanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonTabActivity;

import java.util.ArrayList;

/**
 * 沟通备忘：新增/修改页"test1"(CommunicationMemoActivity)和已登记列表页"test2"(CommunicationMemoCollecActivity)，
 * 两页通过本类交换要修改的备忘
 */
public class CommunicationMemoGroupActivity extends CommonTabActivity implements CommonTabActivity.PageChangeListener {
	/**
	 * Starts as an empty memo, so before any row is chosen the getters return empty strings and id
	 * 0.
	 */
	private CommunicationMemoInfo mMemoInfo = new CommunicationMemoInfo();
	private boolean mIsModity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.common_tab_page2, "沟通备忘", "", new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		}, null);
		ArrayList<String> titleArray = new ArrayList<String>();
		titleArray.add("新增备忘");
		titleArray.add("已登记备忘");
		setTitleArray(titleArray);
		initView();
		addActivityView();
		setPageChangedListener(this);
	}

	public void addActivityView() {
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.linearlayout_other_1);
		Window subActivity1 = getLocalActivityManager().startActivity("test1", new Intent(this, CommunicationMemoActivity.class));
		layout1.addView(subActivity1.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout layout2 = (LinearLayout) findViewById(R.id.linearlayout_other_2);
		Window subActivity2 = getLocalActivityManager().startActivity("test2", new Intent(this, CommunicationMemoCollecActivity.class));
		layout2.addView(subActivity2.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}

	public void pageChanged(int page) {
		// Page 0 is refreshed only in modify mode. Page 1 is reloaded on every switch, so it shows
		// memos saved in the meantime.
		if (page == 0 && mIsModity) {
			((CommunicationMemoActivity) getLocalActivityManager().getActivity("test1")).refresh();
		} else if (page == 1) {
			((CommunicationMemoCollecActivity) getLocalActivityManager().getActivity("test2")).refresh();
		}
	}

	/**
	 * 列表页选中一条备忘进行修改
	 */
	public void setMemoInfo(CommunicationMemoInfo info) {
		mMemoInfo = info;
	}

	public String getSelectedType() {
		return mMemoInfo.getType();
	}

	public String getContent() {
		return mMemoInfo.getContent();
	}

	public int getMemoID() {
		return mMemoInfo.get_ID();
	}

	public void setIsModity(boolean flag) {
		mIsModity = flag;
	}

	public boolean getIsModity() {
		return mIsModity;
	}
}
