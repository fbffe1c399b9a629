/*
 * Shows a dialog that asks for a cancellation reason and hands the trimmed text to an
 * OrderConfirmListener. The views are built in onCreate through Init, so nothing is laid out until
 * the dialog is first shown. Confirm dismisses only when the listener returns true, so the caller
 * can keep the dialog open. Cancel dismisses first and then notifies the cancel listener if one is
 * set.
 */
package com.zenvotec.crm.deliverorder.untils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class OrderCancelDialog extends Dialog {
	private Context mContext;

	private EditText et_dialog_text;
	private Button btn_cancel, btn_ok;
	private InputMethodManager mIM;
	private OrderConfirmListener mConfirmListener;
	public Context context;
	/**
	 * Only selects which hint the edit field shows; the confirm logic is the same either way.
	 */
	private boolean isTerminal;

	/**
	 * Leaves the confirm listener null, so the confirm button does nothing on dialogs built this
	 * way.
	 */
	public OrderCancelDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public OrderCancelDialog(Context context, int theme,
			OrderConfirmListener confirmListener, boolean isTerminal) {
		super(context, theme);
		this.mContext = context;
		this.mConfirmListener = confirmListener;
		this.isTerminal = isTerminal;
	}

	private void Init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(

		Context.LAYOUT_INFLATER_SERVICE);
		View mView;
		mView = inflater.inflate(R.layout.common_dialog_view_for_edit, null);
		et_dialog_text = (EditText) mView.findViewById(R.id.et_dialog_text);
		btn_cancel = (Button) mView.findViewById(R.id.button_dialog_cancel);
		btn_ok = (Button) mView.findViewById(R.id.button_dialog_confirm);
		if (isTerminal) {
			et_dialog_text.setHint(R.string.hint_cancel_put_reason);
		} else {
			et_dialog_text.setHint(R.string.hint_cancel_reason);
		}
		btn_ok.setOnClickListener(new YXOnClickListener() {

			@Override
			public void onNewClick(View v) {
				// The text is trimmed, so a reason made only of spaces counts as empty and brings
				// up the hint toast instead.
				String content = et_dialog_text.getText().toString().trim();
				if (mConfirmListener != null) {
					if (content.length() > 0) {
						if (mConfirmListener.onConfirm(content)) {
							dismiss();
						}
					} else {
						WarningView warningView = new WarningView();
						warningView.toast(mContext, R.string.hint_cancel_reason);
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new YXOnClickListener() {

			@Override
			public void onNewClick(View v) {
				// The dialog is dismissed before the cancel callback runs.
				OrderCancelDialog.this.dismiss();
				if (mCancelListener != null) {
					mCancelListener.onCancel();
				}
			}
		});

		// The feature must be requested before setContentView or Android throws.
		OrderCancelDialog.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		OrderCancelDialog.this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(mView);
		// Stored in a field so the timer task below can reach it later.
		mIM = (InputMethodManager) context
				.getSystemService(Service.INPUT_METHOD_SERVICE);
		et_dialog_text.requestFocus();
		// Open the soft keyboard shortly after the dialog is laid out
		Timer timer = new Timer();
		// Runs once, after 100 ms, on the Timer's own background thread rather than the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mIM.showSoftInput(et_dialog_text, 0);
			}
		}, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup waits for the first show so the title feature request and the content view are
		// applied before the window is displayed.
		Init(mContext);
	}

	public interface OrderConfirmListener {
		/**
		 * Return true to let the dialog dismiss itself; false keeps it open with the typed reason
		 * still in place.
		 */
		public boolean onConfirm(String reason);
	}

	public interface OrderCancelListener {
		public void onCancel();

	}

	private OrderCancelListener mCancelListener;
}
