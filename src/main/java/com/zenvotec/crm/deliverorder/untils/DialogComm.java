/*
 * Builds a frameless, centred dialog that either shows a notice text or collects typed text, and
 * reports the outcome through a DialogCommDoneCallback. The constructor sets up the whole window
 * at once through initView, so show only fills in the text and displays it. The isNotice flag,
 * fixed at construction, picks which view is visible and whether confirming needs input.
 */
package com.zenvotec.crm.deliverorder.untils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.crm.deliverorder.interfaces.DialogCommDoneCallback;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.WarningView;

public class DialogComm implements OnClickListener {
	private EditText et_dialog_text;
	private TextView tv_content;
	private Button btn_cancel, btn_ok;
	private Dialog dialog;
	public Context context;
	private DialogCommDoneCallback dialogCommDone;
	/**
	 * Set once in the constructor; it drives both the view visibility in initView and the confirm
	 * rule in onClick.
	 */
	private boolean isNotice;

	@SuppressWarnings("deprecation")
	public DialogComm(Context context, DialogCommDoneCallback dialogCommDone,
			boolean isNotice) {
		this.context = context;
		this.dialogCommDone = dialogCommDone;
		this.isNotice = isNotice;
		initView();
	}

	public void initView() {
		// Calling initView again reuses the existing dialog and rebinds views and listeners on it.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.mDialogNoFrame);
		}
		Window window = dialog.getWindow();
		// A non-Activity context has no window token, so the dialog is raised as a system alert
		// window instead.
		if (!(context instanceof Activity)) {
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		window.setContentView(R.layout.common_dialog_view_for_edit);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		et_dialog_text = (EditText) dialog.findViewById(R.id.et_dialog_text);
		tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		btn_cancel = (Button) dialog.findViewById(R.id.button_dialog_cancel);
		btn_ok = (Button) dialog.findViewById(R.id.button_dialog_confirm);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		if (isNotice) {
			tv_content.setVisibility(View.VISIBLE);
			et_dialog_text.setVisibility(View.GONE);
		} else {
			tv_content.setVisibility(View.GONE);
			et_dialog_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the notice view receives the text; an already visible dialog just has its text updated.
	 */
	public void show(String content) {
		tv_content.setText(content);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_dialog_confirm:
			if (isNotice) {
				dialogCommDone.dialogCommConfirm("");
				dialog.dismiss();
			} else {
				String content = et_dialog_text.getText().toString();
				// Empty input keeps the dialog open and shows a toast. The text is not trimmed, so
				// a reason of only spaces passes.
				if (content.length() > 0) {
					dialogCommDone.dialogCommConfirm(content);
					dialog.dismiss();
				} else {
					WarningView warningView = new WarningView();
					warningView.toast(context, R.string.hint_cancel_reason);
				}
			}
			break;
		case R.id.button_dialog_cancel:
			// Cancel always notifies the callback before dismissing, in either mode.
			dialogCommDone.dialogCommCancel();
			dialog.dismiss();
			break;
		default:
			break;

		}

	}
}
