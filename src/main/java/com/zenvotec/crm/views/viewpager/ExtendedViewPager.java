/*
 * ViewPager that asks a TouchImageView page whether the image can still pan before it turns the
 * page.
 */
package com.zenvotec.crm.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片翻页：当前页的 TouchImageView 放大后还能在该方向移动时，由图片处理滑动而不翻页
 */
public class ExtendedViewPager extends ViewPager {
	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			// A drag with positive dx moves the image right, which is only possible while its left
			// edge is off screen; that is the direction < 0 case in the image check.
			return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
