/*
 * Lets the user type a code by hand and returns it as the activity result.
 */
package com.zenvotec.framework.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 条码扫描界面。相机取景识别属于设备，此处不重建：只提供条码输入框，
 * 确定后以 "scancode" 返回条码（RESULT_OK），返回键则不带结果（RESULT_CANCELED）
 */
public class CaptureActivity extends Activity {
	private EditText mCodeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the boolean extra the default title is kept.
		if (getIntent().getBooleanExtra("Title", false)) {
			setTitle("扫描条码");
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mCodeEdit = new EditText(this);
		mCodeEdit.setHint("请输入条码");
		mCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		Button confirm = new Button(this);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The code is trimmed and may be empty; nothing checks it before returning
				// RESULT_OK.
				data.putExtra("scancode", mCodeEdit.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(mCodeEdit);
		layout.addView(confirm);
		setContentView(layout);
	}
}
