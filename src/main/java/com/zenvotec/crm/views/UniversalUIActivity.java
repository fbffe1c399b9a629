/*
 * Base activity that builds screens from one shared layout: a title bar, a content container that
 * callers fill, a row of up to three inside buttons and a bottom bar of up to five buttons. A
 * subclass calls one of the init methods first, since each one calls setContentView and every
 * later lookup by id depends on that layout being in place; the button methods come after. The int
 * overloads turn resource ids into strings through getText, where 0 becomes an empty string, so
 * passing 0 hides a button. The static helpers take any Activity, so they work on whichever
 * activity holds this layout.
 */
package com.zenvotec.crm.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zenvotec.crm.jp.R;

/**
 * 通用界面：标题栏（返回、标题、右按钮）+ 内容区（linearlayout_content）+ 内嵌按钮行 + 底部最多五个按钮
 */
public class UniversalUIActivity extends Activity {
	/**
	 * Order matches the parameters of initBottomButton: text1 and l1 go to button_bottom_1, and so
	 * on. setButtons indexes texts and listeners by the same position, so those arrays must be at
	 * least this long.
	 */
	private static final int[] BOTTOM_IDS = { R.id.button_bottom_1, R.id.button_bottom_2, R.id.button_bottom_3,
			R.id.button_bottom_4, R.id.button_bottom_5 };
	private static final int[] INSIDE_IDS = { R.id.button_inside_1, R.id.button_inside_2, R.id.button_inside_3 };

	/**
	 * 只有标题栏和空的内容区，内容由调用者放入 R.id.linearlayout_content
	 */
	public void initTitle(String cur, String pre, View.OnClickListener left, View.OnClickListener right) {
		// Must run before setTitleBar, because the title view is looked up inside this layout.
		setContentView(R.layout.common_universal_ui_activity);
		setTitleBar(this, cur, pre, left, right);
	}

	public void initLayoutAndTitle(int layoutId, String cur, String pre, View.OnClickListener left,
			View.OnClickListener right) {
		initTitle(cur, pre, left, right);
		// Passing true for attachToRoot adds the inflated root directly into linearlayout_content,
		// using params built from the layout's own attributes.
		LayoutInflater.from(this).inflate(layoutId, (ViewGroup) findViewById(R.id.linearlayout_content), true);
	}

	public void initLayoutAndTitle(int layoutId, int cur, int pre, View.OnClickListener left,
			View.OnClickListener right) {
		initLayoutAndTitle(layoutId, getText(this, cur), getText(this, pre), left, right);
	}

	public void initLayoutAndTitle(View view, String cur, String pre, View.OnClickListener left,
			View.OnClickListener right) {
		initTitle(cur, pre, left, right);
		// addContent detaches the view from any former parent first, so the same view object can
		// be passed again on a later call.
		addContent(this, view);
	}

	public void initLayoutAndTitle(View view, int cur, int pre, View.OnClickListener left,
			View.OnClickListener right) {
		initLayoutAndTitle(view, getText(this, cur), getText(this, pre), left, right);
	}

	public void initLayoutNoTitle(View view) {
		setContentView(R.layout.common_universal_ui_activity);
		// GONE takes the title bar out of measurement, so the content area gets its space.
		findViewById(R.id.view_commontitle).setVisibility(View.GONE);
		addContent(this, view);
	}

	public void setLayoutId(int layoutId) {
		// Replaces the whole content view with the caller's layout, so the title, content and
		// button ids used by the other methods exist only if that layout declares them.
		setContentView(layoutId);
	}

	/**
	 * 底部按钮：文字为 0 的按钮不显示，全部不显示时隐藏底部栏
	 */
	public void initBottomButton(int text1, View.OnClickListener l1, int text2, View.OnClickListener l2, int text3,
			View.OnClickListener l3, int text4, View.OnClickListener l4, int text5, View.OnClickListener l5) {
		initBottomButton(getText(this, text1), l1, getText(this, text2), l2, getText(this, text3), l3,
				getText(this, text4), l4, getText(this, text5), l5);
	}

	/**
	 * 底部按钮：文字为空的按钮不显示，全部不显示时隐藏底部栏
	 */
	public void initBottomButton(String text1, View.OnClickListener l1, String text2, View.OnClickListener l2,
			String text3, View.OnClickListener l3, String text4, View.OnClickListener l4, String text5,
			View.OnClickListener l5) {
		// Packs the five pairs into parallel arrays indexed like BOTTOM_IDS.
		setButtons(this, R.id.button_bottom, BOTTOM_IDS, new String[] { text1, text2, text3, text4, text5 },
				new View.OnClickListener[] { l1, l2, l3, l4, l5 });
	}

	/**
	 * 内容区下方的一行按钮（最多三个），规则同底部按钮
	 */
	public void initInsideButton(int text1, View.OnClickListener l1, int text2, View.OnClickListener l2, int text3,
			View.OnClickListener l3) {
		initInsideButton(getText(this, text1), l1, getText(this, text2), l2, getText(this, text3), l3);
	}

	public void initInsideButton(String text1, View.OnClickListener l1, String text2, View.OnClickListener l2,
			String text3, View.OnClickListener l3) {
		setButtons(this, R.id.linearlayout_inside, INSIDE_IDS, new String[] { text1, text2, text3 },
				new View.OnClickListener[] { l1, l2, l3 });
	}

	static String getText(Activity activity, int resId) {
		// Resource id 0 maps to an empty string without a lookup, and setButtons then hides that
		// button.
		return resId == 0 ? "" : activity.getString(resId);
	}

	static void setTitleBar(Activity activity, String cur, String pre, View.OnClickListener left,
			View.OnClickListener right) {
		CommonTitleView title = (CommonTitleView) activity.findViewById(R.id.view_commontitle);
		title.setTitle(cur);
		// The left button gets null text here, so only its listener is set; pre labels the right
		// button.
		title.setLeftButton(null, left);
		title.setRightButton(pre, right);
	}

	static void addContent(Activity activity, View view) {
		// A view can have only one parent and addView throws IllegalStateException if it is still
		// attached, so it is removed from the old parent first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.linearlayout_content);
		// Fills the container in both directions.
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	static void setButtons(Activity activity, int barId, int[] ids, String[] texts, View.OnClickListener[] listeners) {
		boolean shown = false;
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) activity.findViewById(ids[i]);
			// Null or empty text hides the button with GONE, so the remaining buttons close up.
			if (TextUtils.isEmpty(texts[i])) {
				button.setVisibility(View.GONE);
			} else {
				button.setText(texts[i]);
				button.setOnClickListener(listeners[i]);
				button.setVisibility(View.VISIBLE);
				shown = true;
			}
		}
		// The bar is hidden only when no button was shown; for example texts {"Save", "", "", "",
		// ""} shows one button and keeps the bar, while all empty hides it.
		activity.findViewById(barId).setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
