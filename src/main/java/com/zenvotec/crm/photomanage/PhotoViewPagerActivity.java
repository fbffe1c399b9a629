/*
 * Shows a swipeable, zoomable gallery of stored photos whose ids, count and title arrive as intent
 * extras. onCreate copies the extras into static fields, builds one TouchImageView per photo up
 * front, and only then sets the layout and pager. When the count is below one or the id array is
 * missing, no layout is set at all. The adapter creates no views itself; it adds and removes the
 * prebuilt ones from imgList by position.
 */
package com.zenvotec.crm.photomanage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.viewpager.ExtendedViewPager;
import com.zenvotec.crm.views.viewpager.TouchImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewPagerActivity extends UniversalUIActivity {
	/**
	 * These fields are static, so every instance shares them and each onCreate overwrites them.
	 */
	private static String mTitle;// 标题
	private static String[] mPhotoIds; // 存储的指定文件夹下拍照的id名数组
	private static int mPhotoNum = 0; // 需要显示的拍照总数
	private static List<TouchImageView> imgList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// mPhotoNum must not exceed the array length, because initImgList reads mPhotoIds from
		// index 0 up to mPhotoNum minus one.
		if (mPhotoNum >= 1 && mPhotoIds != null) {
			initImgList();
			initCtrl();
			if(mPhotoNum > 1){
				// The swipe hint appears only when there is a second page to swipe to.
				Toast.makeText(getApplicationContext(),  "左右滑动查看图片( "+mPhotoNum +"张 )", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取Intent传递过来的参数
	 */
	private void initData() {
		mTitle = getIntent().getStringExtra("mTitle");
		mPhotoIds = getIntent().getStringArrayExtra("mPhotoIds");
		mPhotoNum = getIntent().getIntExtra("mPhotoNum", 0);
	}

	/**
	 * 初始化页面控件
	 */
	private void initCtrl() {
		initLayoutAndTitle(R.layout.activity_photo_viewpager, (TextUtils
				.isEmpty(mTitle)) ? "照片列表" : mTitle, "", new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);

		ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new TouchImageAdapter());
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	private void initImgList() {

		imgList = new ArrayList<TouchImageView>();

		for (int i = 0; i < mPhotoNum; i++) {
			TouchImageView img = new TouchImageView(getApplicationContext());
			Bitmap mBitmap = PhotoUtil.getInstance().getBitmap(mPhotoIds[i], true); 
			// A missing or already recycled bitmap is replaced by the smile drawable, so every
			// position still gets a page.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				img.setImageBitmap(mBitmap);
			}else{
				img.setImageResource(R.drawable.smile);
			}
			imgList.add(img);
		}
	}

	class TouchImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPhotoNum;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			System.err.println("addView = " + position);
			((ViewPager) container).addView(imgList.get(position),
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return imgList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			System.err.println("removeView = " + position);
			((ViewPager) container).removeView(imgList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough to match a view to its key.
			return view == obj;
		}
	}

}
