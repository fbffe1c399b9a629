/*
 * A dialog that shows a title and a text box and calls a listener when the user confirms. Its view
 * is built in onCreate, so the text box exists only after the dialog has first been shown. Confirm
 * calls the listener and then dismisses, while cancel only dismisses, so onConfirm can still read
 * the entered text through getEditTextContent.
 */
package com.zenvotec.crm.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;

public class RemarkView extends Dialog {

	private ConfirmListener mListener;
	public Button			mBtnSure;
	private Button          mBtnCancel;
	private View			mView;
	private TextView		mTitleTex;
	private EditText		mMsgEdt;
	private String			mTitle;
	private Context 		mContext;
	
	public RemarkView(Context context, String title, ConfirmListener listener) {
		super(context);
		mListener = listener;
		mTitle = title;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Init(mContext);
	}
	
	private void Init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.common_remark_dialog_layout, null);
		
		mMsgEdt = (EditText)mView.findViewById(R.id.edit_remark_dialog);
		mTitleTex = (TextView)mView.findViewById(R.id.text_title);
		mTitleTex.setText(mTitle);
		
		mBtnSure = (Button)mView.findViewById(R.id.button_datetime_sure);
		mBtnCancel = (Button)mView.findViewById(R.id.button_datetime_cancel);
		mBtnSure.setOnClickListener(new YXOnClickListener() {			
			@Override
			public void onNewClick(View v) {
				if (mListener != null) {
					// Runs before dismiss, so the listener can read the edit text while the dialog
					// is still open.
					mListener.onConfirm();
				}
				RemarkView.this.dismiss();
			}
		});
		
		mBtnCancel.setOnClickListener(new YXOnClickListener() {			
			@Override
			public void onNewClick(View v) {
				RemarkView.this.dismiss();
			}
		});
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(mView);
	}
	
	public String getEditTextContent() {
		// Leading and trailing whitespace is dropped: "  ok " returns "ok".
		String content = mMsgEdt.getText().toString().trim();
		return content;
	}
	
	public void setEditTextContent(String content) {
		// mMsgEdt is assigned in Init, so this method and getEditTextContent need onCreate to have
		// run first.
		mMsgEdt.setText(content);
	}
	
	public interface ConfirmListener
	{
		void onConfirm();
	}
}
