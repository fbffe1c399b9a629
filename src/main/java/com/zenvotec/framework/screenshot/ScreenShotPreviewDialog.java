/*
 * Full-screen dialog that captures the given activity's screen with ScreenShotUtils.takeScreenShot
 * when it is created and shows the capture under a timestamped title. Confirm saves it through
 * ScreenShotUtils.savePic and cancel closes the dialog. The capture, view inflation and button
 * wiring all happen in onCreate through initView, so each new dialog instance takes its own
 * screenshot. When capture fails, the start logo is shown instead and the buttons are hidden.
 */
package com.zenvotec.framework.screenshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenShotPreviewDialog extends Dialog {
	
	/**
	 * This activity is the screenshot source, the inflater and resource source, and the Context
	 * for saving.
	 */
	private Activity mActivity;

	public ScreenShotPreviewDialog(Activity act) {
		super(act, R.style.dialog);
		this.mActivity = act;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView also calls requestWindowFeature and setContentView, so it has to run inside
		// onCreate before the content is shown.
		initView(mActivity);
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(final Activity activity) {
		// The name is "S_" plus the yyyyMMdd_HHmmss pattern plus ".png", fixed at creation time.
		// The saved file therefore uses the displayed title even if confirm is pressed much later.
		final String title = "S_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
		final Bitmap bitmap = ScreenShotUtils.takeScreenShot(activity);
		LayoutInflater mInflaterView = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflaterView.inflate(R.layout.screenshot_dialog_view, null);
		((TextView)mView.findViewById(R.id.text_dialog_title)).setText(title);
		// With no bitmap there is nothing to save, so the confirm and cancel row is hidden.
		if(bitmap == null) {
			new WarningView().toast(activity, "获取截屏权限失败");
			((ImageView)mView.findViewById(R.id.image_dialog)).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.startlogo));
			mView.findViewById(R.id.linearlayout_button).setVisibility(View.GONE);
		} else {
			((ImageView)mView.findViewById(R.id.image_dialog)).setImageBitmap(bitmap);
			final Button mBtnSure = (Button) mView.findViewById(R.id.button_dialog_confirm);
			final Button mBtnCancel = (Button) mView.findViewById(R.id.button_dialog_cancel);
			mBtnSure.setOnClickListener(new YXOnClickListener() {
				@Override
				public void onNewClick(View arg0) {
					// Saves the bitmap captured when the dialog was created, not a fresh capture.
					ScreenShotUtils.savePic(activity, bitmap, title);
					ScreenShotPreviewDialog.this.dismiss();
				}
			});
			mBtnCancel.setOnClickListener(new YXOnClickListener() {
				@Override
				public void onNewClick(View arg0) {
					ScreenShotPreviewDialog.this.dismiss();
				}
			});
		}
		
		// requestWindowFeature must come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(mView);
	}

}
