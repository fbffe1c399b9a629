/*
 * A base activity for entering one text: it reads the Label and Title extras, puts Title (or Label
 * when Title is empty) in the title bar and Label above the input, wires the title bar's left
 * button to finish, and wires one bottom button to the subclass's saveData, with the input exposed
 * to subclasses as mContentEdt.
 */
package com.zenvotec.crm.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;

/**
 * 文字录入界面：标题取 extra "Title"（没有时用 "Label"），录入框上方显示 "Label"，提交时调用 saveData
 */
public abstract class CommonContentInputActivity extends UniversalUIActivity {
	protected EditText mContentEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String label = getIntent().getStringExtra("Label");
		String title = getIntent().getStringExtra("Title");
		initLayoutAndTitle(R.layout.common_content_input_activity, TextUtils.isEmpty(title) ? label : title, "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		((TextView) findViewById(R.id.text_content_hint_label)).setText(label);
		mContentEdt = (EditText) findViewById(R.id.edit_content);
		// Only the fourth of the five bottom-button slots is given text and a listener.
		initBottomButton(0, null, 0, null, 0, null, R.string.submit, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				saveData();
			}
		}, 0, null);
	}

	/** 提交录入的内容 */
	public abstract void saveData();
}
