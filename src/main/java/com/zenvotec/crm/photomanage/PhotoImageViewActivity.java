/*
 * Shows one stored photo full-screen with pinch zoom, plus an optional description. Both values
 * come from Intent extras, and the bitmap is fetched from PhotoUtil by photo ID.
 */
package com.zenvotec.crm.photomanage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.viewpager.TouchImageView;

public class PhotoImageViewActivity extends UniversalUIActivity {

	private String mPhotoId = "-1";
	private TouchImageView image;
	private TextView describeTextView;
	private String mDescribe;

	public PhotoImageViewActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initview();
		Toast.makeText(getApplicationContext(), "双指移动缩放图片", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 由上一页传过来的数据
	 */
	private void initData() {
		// getStringExtra returns null when the extra is missing, which replaces the "-1" default;
		// initview treats both null and "-1" as no photo.
		mPhotoId = getIntent().getStringExtra("mPhotoId");
		mDescribe = getIntent().getStringExtra("mDescribe");
	}

	/**
	 * 初始化一些控件
	 */
	private void initview() {
		initLayoutAndTitle(R.layout.activity_photo_imageview, "照片详情", "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);

		describeTextView = (TextView) findViewById(R.id.describe);
		image = (TouchImageView) findViewById(R.id.img);
		// The description view is shown only when text was passed.
		if (!TextUtils.isEmpty(mDescribe)) {
			describeTextView.setVisibility(View.VISIBLE);
			describeTextView.setText(mDescribe);
		}
		if (!TextUtils.isEmpty(mPhotoId) && !mPhotoId.equals("-1")) {
			Bitmap mBitmap = PhotoUtil.getInstance()
					.getBitmap(mPhotoId, true);
			// A recycled bitmap cannot be drawn, so it is skipped and the image view stays empty.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				image.setImageBitmap(mBitmap);
			}
		}
	}
}
