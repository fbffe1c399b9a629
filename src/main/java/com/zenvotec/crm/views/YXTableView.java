/*
 * Scrollable grouped table rebuilt from a data source into one vertical container: for each
 * section an optional header view, then a white layout holding that section's rows separated by
 * 1-pixel lines, then an optional footer. mSections keeps the section layouts in order, so one
 * section can be refilled without rebuilding the others. Set the data source before the delegate,
 * because setDelegate triggers refresh and refresh builds nothing without a data source.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * 分组表格：数据源给出分组、行数和每行视图，代理处理行点击并给出每组的头尾视图
 */
public class YXTableView extends ScrollView {
	private YXTableViewDataSource mDataSource;
	private YXTableViewDelegate mDelegate;
	private LinearLayout mContainer;
	/**
	 * Index i holds section i's row layout; refresh clears and rebuilds it together with
	 * mContainer.
	 */
	private ArrayList<LinearLayout> mSections = new ArrayList<LinearLayout>();

	public YXTableView(Context context) {
		this(context, null);
	}

	public YXTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setDataSource(YXTableViewDataSource dataSource) {
		// Setting the data source does not redraw; refresh or setDelegate must follow.
		mDataSource = dataSource;
	}

	public void setDelegate(YXTableViewDelegate delegate) {
		mDelegate = delegate;
		refresh();
	}

	/**
	 * 按数据源重建全部分组
	 */
	public void refresh() {
		mContainer.removeAllViews();
		mSections.clear();
		if (mDataSource == null) {
			return;
		}
		int count = mDataSource.numberOfSectionsInTableView();
		for (int section = 0; section < count; section++) {
			// Header, rows and footer are added in that order, so each section's header sits above
			// its rows.
			addIfNotNull(mDelegate == null ? null : mDelegate.viewForHeaderInSection(section));
			LinearLayout sectionLayout = new LinearLayout(getContext());
			sectionLayout.setOrientation(LinearLayout.VERTICAL);
			sectionLayout.setBackgroundColor(0xffffffff);
			mContainer.addView(sectionLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mSections.add(sectionLayout);
			fillSection(section);
			addIfNotNull(mDelegate == null ? null : mDelegate.viewForFooterInSection(section));
		}
	}

	/**
	 * 只重建一个分组的行
	 */
	public void refreshListView(int section) {
		// A section outside the range built by the last full refresh, such as one added to the
		// data source since then, falls back to rebuilding everything.
		if (section < 0 || section >= mSections.size()) {
			refresh();
			return;
		}
		fillSection(section);
	}

	private void fillSection(int section) {
		LinearLayout sectionLayout = mSections.get(section);
		// Clears the old rows and separators so repeated refills do not duplicate them; the header
		// and footer sit outside this layout and are kept.
		sectionLayout.removeAllViews();
		int rows = mDataSource.numberOfRowInSection(section);
		for (int row = 0; row < rows; row++) {
			// A separator goes before every row but the first, so 3 rows get 2 lines.
			if (row > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(0xffdddddd);
				sectionLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			// A new final index path per row is captured by the click listener, so each cell
			// reports its own position.
			final YXIndexPath indexPath = new YXIndexPath(section, row);
			View cell = mDataSource.cellForRowAtIndexPath(indexPath);
			// Replaces any click listener the returned cell already had.
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delegate is read at click time, so a delegate set after this fill still
					// receives clicks.
					if (mDelegate != null) {
						mDelegate.didSelectRowAtIndexPath(indexPath);
					}
				}
			});
			sectionLayout.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void addIfNotNull(View view) {
		if (view != null) {
			mContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
