/*
 * Shows one photo in a full-screen, frameless dialog and closes it when the photo is tapped. The
 * constructor builds the dialog and binds the image view once. show loads the bean's image into
 * that view through WebImageCache, or a loading placeholder when there is no URL, and opens the
 * dialog if it is closed. onClick dismisses it.
 */
package com.zenvotec.crm.displaymanager.untils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenvotec.crm.displaymanager.bean.PhotoInfoBean;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.WebImageCache;

/**
 * 全屏显示照片，点击照片关闭
 * @description 显示照片
 */
public class DialogForPhoto implements OnClickListener {
	public Context context;
	private Dialog dialog;
	private ImageView iv_photo;

	/**
	 * initView runs here, so iv_photo is bound before show is called.
	 */
	public DialogForPhoto(Context context) {
		this.context = context;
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
		window.setContentView(R.layout.common_dialog_view_for_photo);
		// FILL_PARENT on both axes makes the window cover the screen.
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		window.setGravity(Gravity.CENTER); // 居中显示
		
		iv_photo = (ImageView) dialog.findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
	}

	public void show(PhotoInfoBean bean) {
		// The image loads even when the dialog is already open, so show with a new bean swaps the
		// photo in place.
		loadImage(iv_photo, bean);
		
		if (dialog.isShowing()) {
			return;
		} else {
			dialog.show();
		}
	}
	
	private void loadImage(ImageView iv, PhotoInfoBean bean) {
		Bitmap bmp;
		// A null bean or an empty URL gets the placeholder drawable, so loadBitmap never receives
		// an empty URL.
		if(bean==null||TextUtils.isEmpty(bean.getUrl())){
			iv.setImageResource(R.drawable.img_loading);
		} else{
			// The cached bitmap, which may be null, is passed to loadBitmap together with the
			// bean's id and URL.
			bmp = WebImageCache.getInstance().get(bean.getUrl());
			WebImageCache.getInstance().loadBitmap(iv, bean.getId(),bean.getUrl(), bmp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the image view is registered, so tapping the photo is the one click that closes the
		// dialog.
		case R.id.iv_photo:
			dialog.dismiss();
			break;
		}
	}
}
