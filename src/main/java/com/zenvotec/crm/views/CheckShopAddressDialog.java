/*
 * Shows a dialog with the current positioning method and address, read from Position.getCurPos and
 * GpsBaidu, and asks the user to confirm them. Opening the dialog reads the position without a
 * toast. Tapping the position button or its outer layout reads it again, redraws both lines and
 * shows a success or failure toast. Confirm passes the stored position and address to
 * ConfirmListener and closes the dialog only when a position exists; cancel notifies the listener
 * if one is set and always closes.
 */
package com.zenvotec.crm.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotec.crm.common.FormPosition;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.gps.GpsBaidu;

/**
 * 门店地址定位确认对话框
 */
public class CheckShopAddressDialog extends Dialog {

	private ConfirmListener mListener;
	private TextView mAddressTv;
	private TextView mStatusTv;
	private FormPosition mPosForm; //当前定位信息
	private String mAddress; //当前定位地址信息
	/**
	 * 0 means no usable position; otherwise the value is the position's own status, where 1 and 2
	 * select the method label.
	 */
	private int mStatus;
	private Context mContext;
	private View mHintLayout; 
	
	private YXOnClickListener positionClickListener = new YXOnClickListener() {
		
		public void onNewClick(View v) {
			switch (v.getId()) {
			case R.id.position_out_layout:
			case R.id.position_btn:
				getPosition(true);
				setContentValue();
				break;
			}
		}
	};
	
	public CheckShopAddressDialog(Context context, ConfirmListener listener) {
		super(context, R.style.dialog);
		this.mListener = listener;
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.check_shopaddress_dialog_layout, null);
		mAddressTv = (TextView) view.findViewById(R.id.address_tv);
		mStatusTv = (TextView) view.findViewById(R.id.status_tv);
		Button btnSure = (Button) view.findViewById(R.id.confrim_btn);
        mHintLayout = view.findViewById(R.id.layout_hint);
		Button btnCancel = (Button) view.findViewById(R.id.cancle_btn);
		// Reads the position before the texts are set, so the first display already shows it,
		// without a toast.
		getPosition(false);
		setContentValue();
		
		view.findViewById(R.id.position_out_layout).setOnClickListener(positionClickListener);
		view.findViewById(R.id.position_btn).setOnClickListener(positionClickListener);
		btnSure.setOnClickListener(new YXOnClickListener() {
			
			public void onNewClick(View arg0) {
				// With no position read yet, a confirm tap does nothing and the dialog stays open.
				if (mListener != null && mPosForm != null) {
					mListener.onConfirm(mPosForm,mAddress);
					dismiss();
				}
			}
		});
		
		btnCancel.setOnClickListener(new YXOnClickListener() {
			
			public void onNewClick(View arg0) {
				if (mListener != null) {
					mListener.onCancel();
				}
				dismiss();
			}
		});
		// Android requires window features to be requested before content is set, so this call
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(view);
	}
	
	private void setContentValue() {
		
		String prefix = "当前定位方式: ";
		// Example: status 1 gives the GPS label and shows the hint layout, and status 0 gives a
		// bare prefix and hides it. Any other value keeps the bare prefix and leaves the hint
		// layout as it was.
		if (mStatus == 0) {
			prefix += "";
            mHintLayout.setVisibility(View.GONE);
		}else if (mStatus == 1 || mStatus == 2) {
			if (mStatus == 1) {
				prefix += "GPS定位";
			}else{
				prefix += "基站定位";
			}
            mHintLayout.setVisibility(View.VISIBLE);
		}
		mStatusTv.setText(prefix);
		
		prefix = "当前定位地址: ";
		// A null or empty address shows a prompt to press the position button again.
		if (TextUtils.isEmpty(mAddress)) {
			prefix += "请点击定位按钮重新定位";
		}else{
			prefix += mAddress;
		}
		mAddressTv.setText(prefix);
	}
	
	/**
	 * 获取当前定位信息
	 * @param is 是否需要Toast提示信息
	 */
	private void getPosition(boolean is) {
		mPosForm = Position.getCurPos();
		mAddress = GpsBaidu.getInstance().getPositionAddress();
		// A missing position and an empty address both count as status 0, even when the other one
		// is present.
		if (mPosForm == null  || TextUtils.isEmpty(mAddress)) {
			mStatus = 0;
		}else{
			mStatus = mPosForm.getStatus();
		}
		// A success toast needs a non-zero status and a non-empty address; otherwise the failure
		// text is shown.
		if (is) {
			if (mStatus != 0 && !TextUtils.isEmpty(mAddress)) {
				toast(true);
			}else{
				toast(false);
			}
		}
	}
	
	/**
	 * @param is 是否定位成功
	 */
	private void toast(boolean is){
		String hint = "未知位置，请重新获取!";
		if (is) {
			hint = "定位成功!";
		}
        new WarningView().toast(mContext, hint);
	}
	
	public interface ConfirmListener {
		public void onConfirm(FormPosition posForm, String address);
		public void onCancel();
	}
}
