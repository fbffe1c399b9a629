/*
 * A dialog base class that walks an id list one record at a time from selectIndex, with a position
 * line such as 3/7 above the subclass's content area. mCurrentIndex is the single cursor shared by
 * the buttons and the position line. Every move and the save button first call saveData for the
 * current id, so a failed save keeps the user on that record. ids must be non-empty with
 * selectIndex in range, because the current id is read without a check.
 */
package com.zenvotec.crm.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;

import java.util.ArrayList;

/**
 * 逐条录入框：按 ids 的顺序一次录入一条。“上一条”“下一条”先保存当前条（saveData 返回 false 时不翻页），
 * “保存”保存后关闭，“取消”直接关闭。子类在 setLinearlayout 中放入录入视图，refreshLinearlayout 中换成另一条的数据。
 */
public abstract class CommonDefineLoadDialog extends Dialog {
	private ArrayList<Integer> mIds;
	/**
	 * Zero-based position into mIds; the position line shows it plus one.
	 */
	private int mCurrentIndex;
	private TextView mIndexText;

	public CommonDefineLoadDialog(Context context, int selectIndex, ArrayList<Integer> ids) {
		// The view tree is built in onCreate, so setLinearlayout runs when the dialog is first
		// shown, not here.
		super(context, R.style.dialog);
		mIds = ids;
		mCurrentIndex = selectIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		mIndexText = new TextView(context);
		mIndexText.setPadding(16, 12, 16, 12);
		layout.addView(mIndexText);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		layout.addView(content);
		LinearLayout buttons = new LinearLayout(context);
		addButton(buttons, "上一条", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveTo(mCurrentIndex - 1);
			}
		});
		addButton(buttons, "下一条", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveTo(mCurrentIndex + 1);
			}
		});
		addButton(buttons, "保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current id with no range check, so selectIndex must be a valid index
				// into ids.
				if (saveData(mIds.get(mCurrentIndex))) {
					dismiss();
				}
			}
		});
		addButton(buttons, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(buttons);
		setContentView(layout);
		// The content container is already attached when the subclass fills it.
		setLinearlayout(mCurrentIndex, content);
		showIndex();
	}

	private static void addButton(LinearLayout buttons, String text, View.OnClickListener listener) {
		Button button = new Button(buttons.getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	private void moveTo(int index) {
		// Out-of-range targets are rejected before saving, so Previous on the first record neither
		// saves nor moves; e.g. with 5 ids at index 4, Next asks for 5 and returns at once.
		if (index < 0 || index >= mIds.size() || !saveData(mIds.get(mCurrentIndex))) {
			return;
		}
		// The cursor moves only after a successful save; then the subclass reloads and the counter
		// updates.
		mCurrentIndex = index;
		refreshLinearlayout(index);
		showIndex();
	}

	private void showIndex() {
		// e.g. index 2 of 7 ids shows 3/7.
		mIndexText.setText((mCurrentIndex + 1) + "/" + mIds.size());
	}

	/** 第一次显示时放入录入视图并显示第 currentIndex 条 */
	public abstract void setLinearlayout(int currentIndex, LinearLayout layout);

	/** 换成第 currentIndex 条 */
	public abstract void refreshLinearlayout(int currentIndex);

	/** 保存编号为 id 的一条，返回是否成功 */
	public abstract boolean saveData(int id);
}
