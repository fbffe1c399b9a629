/*
 * A title bar that inflates the shared title layout into itself and exposes its text and left and
 * right buttons. Without a listener a button is made INVISIBLE rather than GONE, so it keeps its
 * space and the title stays in place; a later call with a listener shows it again.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;

/**
 * 标题栏：左按钮（返回）、标题文字、右按钮
 */
public class CommonTitleView extends LinearLayout {
	private TextView mTitleText;
	private Button mLeftButton;
	private Button mRightButton;

	public CommonTitleView(Context context) {
		this(context, null);
	}

	public CommonTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attached to this view at once, so the child ids can be looked up on the next lines.
		LayoutInflater.from(context).inflate(R.layout.common_title, this, true);
		mTitleText = (TextView) findViewById(R.id.text_commontitle);
		mLeftButton = (Button) findViewById(R.id.button_title_left);
		mRightButton = (Button) findViewById(R.id.button_title_right);
	}

	public void setTitle(String title) {
		mTitleText.setText(title);
	}

	public Button getLeftButton() {
		return mLeftButton;
	}

	public Button getRightButton() {
		return mRightButton;
	}

	/**
	 * 没有监听时隐藏左按钮；文字为空时显示“返回”
	 */
	public void setLeftButton(String text, View.OnClickListener listener) {
		if (listener == null) {
			mLeftButton.setVisibility(View.INVISIBLE);
			return;
		}
		// Empty text leaves the current label unchanged, including one from an earlier call.
		if (!TextUtils.isEmpty(text)) {
			mLeftButton.setText(text);
		}
		mLeftButton.setOnClickListener(listener);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 没有监听时隐藏右按钮
	 */
	public void setRightButton(String text, View.OnClickListener listener) {
		if (listener == null) {
			mRightButton.setVisibility(View.INVISIBLE);
			return;
		}
		// Unlike the left button the text is always set, so null or empty text clears the label.
		mRightButton.setText(text);
		mRightButton.setOnClickListener(listener);
		mRightButton.setVisibility(View.VISIBLE);
	}
}
