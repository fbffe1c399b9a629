/*
 * A confirmation dialog whose constructor chooses how many buttons it shows and which listeners
 * they call. Building the view is put off until onCreate, which runs when the dialog is first
 * shown. Init picks a layout by mType, lets the subclass fill the linear layout through
 * setLinearlayout, sets the message and wires the buttons, each of which dismisses the dialog. Two
 * constructors also start a thread on this Runnable that closes the dialog two seconds later if it
 * is showing. The button-text setters only take effect once Init has assigned the buttons.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;

public abstract class RadioDialogView extends Dialog implements Runnable {
	
	/**
	 * Button-count codes stored in mType; every constructor overwrites the default.
	 */
	private final int zeroBtn   = 0;//两个按钮
	private final int oneBtn    = 1;//一个按钮
	private final int twoBtn    = 2;//两个按钮
	private final int threeBtn  = 3;//三个按钮
	private int  mType = oneBtn;
	/**
	 * Passed to setLinearlayout; only the selectIndex constructor sets it, otherwise it stays 0.
	 */
	private int  mCurrentIndex;
	protected LinearLayout mLayout;
	private ConfirmListener mConfirmListener;
	private CancelListener  mCancelListener;
	private MiddleListener  mMiddleListener;
	private Context mContext;
	private Button  mBtnSure;
	private Button  mBtnCancel;
	private Button	mBtnMiddle;
	private View	mView;
	private String  mText;
	
	public RadioDialogView(Context context, CancelListener listener, String text) {
		super(context, R.style.dialog);
		mType = oneBtn;
		mCancelListener   = listener;
		mText    = text;
		mContext = context;
		// Only this constructor and the one taking a boolean cancel flag call setCancelable; the
		// others keep the Dialog default.
		setCancelable(false);
	}
	
	public RadioDialogView(Context context, ConfirmListener listener, CancelListener cancelListener, String text, int selectIndex) {
		super(context, R.style.dialog);
		mType = twoBtn;
		mConfirmListener      = listener;
		mCancelListener       = cancelListener;
		mText    = text;
		mContext = context;
		mCurrentIndex = selectIndex;
	}
	
	public RadioDialogView(Context context, ConfirmListener listener, CancelListener cancelListener, String text, boolean cancel) {
		super(context, R.style.dialog);
		mType = twoBtn;
		mConfirmListener      = listener;
		mCancelListener       = cancelListener;
		mText    = text;
		mContext = context;
		setCancelable(cancel);
	}
	
	public RadioDialogView(Context context, ConfirmListener listener, MiddleListener middleListener, String text) {
		super(context, R.style.dialog);
		mType = threeBtn;
		mConfirmListener      = listener;
		mMiddleListener		  = middleListener;
		mText    = text;
		mContext = context;
	}
	public RadioDialogView(Context context, ConfirmListener listener, String text) {
		super(context, R.style.dialog);
		mType = twoBtn;
		mConfirmListener    = listener;
		mText = text;
		mContext = context;
	}
	
	public RadioDialogView(Context context, ConfirmListener listener, boolean issuc, String text) {
		super(context, R.style.dialog);
		mType = twoBtn;
		mConfirmListener    = listener;
		mText = text;
		mContext = context;
		// The two-second timer starts when the dialog is constructed, not when show() is called,
		// so a dialog shown later than that stays open.
		new Thread(this).start();
	}
	
	public RadioDialogView(Context context, boolean issuc, String text) {
		super(context, R.style.dialog);
		mType = zeroBtn;
		mText = text;
		mContext = context;
		new Thread(this).start();
	}
	
	private void Init(Context context) {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// zeroBtn and twoBtn both fall to the common layout.
		if (mType == oneBtn) {
			mView = inflater.inflate(R.layout.common_dialog_view_one_btn, null);
		}else if(mType == threeBtn){
			mView = inflater.inflate(R.layout.common_dialog_view_three_btn, null);
		}else {
			mView = inflater.inflate(R.layout.common_dialog_view, null);
		}
		mLayout = (LinearLayout)mView.findViewById(R.id.linearlayout_text);
		// Called before the message and buttons are set up, with the text area from the inflated
		// view.
		setLinearlayout(mCurrentIndex, mLayout);
		
		TextView   tv = (TextView)mView.findViewById(R.id.text_dialog_text);
		tv.setText(mText);
		
		mBtnSure = (Button)mView.findViewById(R.id.button_dialog_confirm);
		mBtnCancel = (Button)mView.findViewById(R.id.button_dialog_cancel);
		// Confirm runs its listener before dismissing, while cancel dismisses first and then runs
		// its listener.
		mBtnSure.setOnClickListener(new YXOnClickListener() {			
			@Override
			public void onNewClick(View v) {
				if (mConfirmListener != null) {
					mConfirmListener.onClick();
				}
				RadioDialogView.this.dismiss();
			}
		});
		
		mBtnCancel.setOnClickListener(new YXOnClickListener() {			
			@Override
			public void onNewClick(View v) {
				RadioDialogView.this.dismiss();
				if (mCancelListener != null) {
					mCancelListener.onClick();
				}
			}
		});
		if (mType == threeBtn) {
			mBtnMiddle = (Button)mView.findViewById(R.id.button_dialog_middle);
			mBtnMiddle.setVisibility(View.VISIBLE);
			mBtnMiddle.setOnClickListener(new YXOnClickListener() {			
			@Override
			public void onNewClick(View v) {
				if (mMiddleListener != null) {
					mMiddleListener.onClick();
				}
				RadioDialogView.this.dismiss();
			}
			});
		}else if (mType == oneBtn) {
			// INVISIBLE keeps the confirm button's space in the layout. The new cancel handler
			// replaces the one set above, so in this mode the listener runs before dismiss.
			mBtnSure.setVisibility(View.INVISIBLE);
			mBtnCancel.setOnClickListener(new YXOnClickListener() {			
			@Override
			public void onNewClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onClick();
				}
				RadioDialogView.this.dismiss();
			}
			});
		}
		
		
		// Must come before setContentView, because requesting a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(mView);
	}
	
	@Override
	public void run() {
		try {
			// Sleeps on the worker thread; the isShowing check leaves alone a dialog that is
			// already closed or was never shown.
			Thread.sleep(2000);
			if (this.isShowing()) {
				this.dismiss();
			}
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Init(mContext);
	}

	/**
	 * Subclass hook that fills the text area; it receives mCurrentIndex and the inflated layout.
	 */
	abstract public void setLinearlayout(int index, LinearLayout layout);
	
	public interface ConfirmListener
	{
		void onClick();
	}
	
	public interface CancelListener
	{
		void onClick();
	}
	
	public interface MiddleListener
	{
		void onClick();
	}
	
	public void setConfirmBtnText(String str) {
		// mBtnSure is null until onCreate has run Init, so calls made before the first show() are
		// ignored.
		if (mBtnSure != null) {
			mBtnSure.setText(str);
		}
	}
	
	public void setConfirmBtnText(int resid) {
		if (mBtnSure != null) {
			mBtnSure.setText(resid);
		}
	}
	
	public void setMiddleBtnText(String str) {
		if (mBtnMiddle != null) {
			mBtnMiddle.setText(str);
		}
	}
	
	public void setMiddleBtnText(int resid) {
		if (mBtnMiddle != null) {
			mBtnMiddle.setText(resid);
		}
	}
	
	public void setCancelBtnText(String str) {
		if (mBtnCancel != null) {
			mBtnCancel.setText(str);
		}
	}
	
	public void setCancelBtnText(int resid) {
		if (mBtnCancel != null) {
			mBtnCancel.setText(resid);
		}
	}
}
