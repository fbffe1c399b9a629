/*
 * ListView that measures itself at its full content height, so every row shows when it is nested
 * in a scrolling parent.
 */
package com.zenvotec.crm.views.noScrollListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的列表：按全部行的高度测量，可放在 ScrollView 中
 */
public class NoScorllListView extends ListView {
	public NoScorllListView(Context context) {
		super(context);
	}

	public NoScorllListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec. AT_MOST with that size
		// lets ListView sum the heights of all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
