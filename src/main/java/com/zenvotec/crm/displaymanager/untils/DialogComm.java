/*
 * Builds a confirm/cancel prompt dialog once, in the constructor, then lets callers show it with
 * any message. initView inflates the layout, binds the views and attaches this object as the click
 * listener on both buttons. show only replaces the message and opens the dialog if it is closed.
 * onClick forwards the press to the DialogCommDoneCallback and then dismisses the dialog.
 */
package com.zenvotec.crm.displaymanager.untils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.crm.deliverorder.interfaces.DialogCommDoneCallback;
import com.zenvotec.crm.jp.R;

/**
 * 
 * @description 带确定/取消按钮的提示对话框
 */
public class DialogComm implements OnClickListener {
	public Context context;
	private Dialog dialog;
	
	private String mStrConfir;
	private String mStrCancel;
	
	private EditText et_dialog_text;
	private TextView tv_content;
	private Button btn_cancel;
	private Button btn_ok;
	private DialogCommDoneCallback dialogCommDone;

	/**
	 * initView runs here, so tv_content is bound before any show call.
	 */
	public DialogComm(Context context, DialogCommDoneCallback dialogCommDone, String strConfir, String strCancel) {
		this.context = context;
		this.dialogCommDone = dialogCommDone;
		this.mStrConfir = strConfir;
		this.mStrCancel = strCancel;
		this.initView();
	}

	public void initView() {
		// Reuses the existing dialog if initView is called again.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.mDialogNoFrame);
		}
		Window window = dialog.getWindow();
		if (!(context instanceof Activity)) {
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); // 整个应用程序范围内的系统警报窗口. context如果是非Activity，则要设置这个属性
		}
		window.setContentView(R.layout.common_dialog_view_for_edit);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER); // 居中显示
		// Back presses and outside touches do not close it, so only the two buttons do.
		dialog.setCancelable(false);
		
		et_dialog_text = (EditText) dialog.findViewById(R.id.et_dialog_text);
		tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		btn_cancel = (Button) dialog.findViewById(R.id.button_dialog_cancel);
		btn_ok = (Button) dialog.findViewById(R.id.button_dialog_confirm);
		
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// The layout also holds a text field; it stays hidden, so only the message is shown.
		tv_content.setVisibility(View.VISIBLE);
		et_dialog_text.setVisibility(View.GONE);
		
		btn_ok.setText(mStrConfir);
		btn_cancel.setText(mStrCancel);
	}

	public void show(String content) {
		tv_content.setText(content);
		// The text is updated even when the dialog is already open, so a second show just replaces
		// the message.
		if (dialog.isShowing()) {
			return;
		} else {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The callback runs before dismiss, so it still sees the dialog on screen.
		case R.id.button_dialog_cancel: // 取消
			dialogCommDone.dialogCommCancel();
			dialog.dismiss();
			break;
		case R.id.button_dialog_confirm: // 确定
			// Passes an empty string because the input field is hidden.
			dialogCommDone.dialogCommConfirm("");
			dialog.dismiss();
			break;
		}
	}
}
