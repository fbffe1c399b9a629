/*
 * A table made of a header row of titles and a ListView whose rows are built from lists of
 * strings, each cell a centered TextView sized from the column widths. The setters only store
 * values; buildListView must then run to create the header and list, after which setDatasArray and
 * refreshTableView just tell the adapter to redraw. Listeners set before or after buildListView
 * both reach the list, because they are kept in fields and also applied to an existing list.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 表格：一行列标题，下面是数据行的列表。列宽以像素给出，数据行的每项是一列的文字。
 */
public class TableView extends LinearLayout {
	/**
	 * Pixel widths by column index; columns past its end use wrap-content.
	 */
	private int[] mColumeWidth = new int[0];
	private String[] mTitle = new String[0];
	private ArrayList<ArrayList<String>> mDatas = new ArrayList<ArrayList<String>>();
	/**
	 * -1 means no column is clickable.
	 */
	private int mClickColume = -1;
	private View.OnClickListener mColumeListener;
	private AdapterView.OnItemClickListener mItemClickListener;
	private AdapterView.OnItemLongClickListener mItemLongClickListener;
	private ListView mListView;
	private TableAdapter mAdapter;

	public TableView(Context context) {
		this(context, null);
	}

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setColumeWidth(int[] columeWidth) {
		mColumeWidth = columeWidth;
	}

	public void setTitle(String[] title) {
		mTitle = title;
	}

	public void setDatasArray(ArrayList<ArrayList<String>> datas) {
		// Before buildListView there is no adapter and the refresh does nothing, but the stored
		// data is used once the list is built.
		mDatas = datas;
		refreshTableView();
	}

	/**
	 * 该列的单元格可点击，点击时交给 listener；用 getPositionItem 取得被点击的行
	 */
	public void setClickColume(int colume, View.OnClickListener listener) {
		mClickColume = colume;
		mColumeListener = listener;
	}

	public int getPositionItem(View v) {
		// Only cells of the clickable column carry the position tag, so call this with the view
		// passed to the column listener.
		return (Integer) v.getTag();
	}

	public void setListViewOnItemClickListen(AdapterView.OnItemClickListener listener) {
		mItemClickListener = listener;
		if (mListView != null) {
			mListView.setOnItemClickListener(listener);
		}
	}

	public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mItemLongClickListener = listener;
		if (mListView != null) {
			mListView.setOnItemLongClickListener(listener);
		}
	}

	/**
	 * 按列标题和列宽建立标题行与数据列表
	 */
	public void buildListView() {
		// Removes the old header and list so a rebuild does not stack a second table.
		removeAllViews();
		LinearLayout titleRow = buildRow(mTitle.length);
		titleRow.setBackgroundColor(0xffd6e4f0);
		for (int i = 0; i < mTitle.length; i++) {
			((TextView) titleRow.getChildAt(i)).setText(mTitle[i]);
		}
		addView(titleRow);
		mListView = new ListView(getContext());
		mAdapter = new TableAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnItemLongClickListener(mItemLongClickListener);
		addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void refreshTableView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * bRebuild 为 true 时重建标题行和列表，否则只刷新数据
	 */
	public void refreshTableView(boolean bRebuild) {
		if (bRebuild) {
			buildListView();
		} else {
			refreshTableView();
		}
	}

	private LinearLayout buildRow(int count) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		for (int i = 0; i < count; i++) {
			TextView cell = new TextView(getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(2, 12, 2, 12);
			// e.g. widths {100, 200} with three columns give 100 px, 200 px and wrap-content.
			int width = i < mColumeWidth.length ? mColumeWidth[i] : ViewGroup.LayoutParams.WRAP_CONTENT;
			row.addView(cell, new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return row;
	}

	private class TableAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null data list is treated as empty.
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArrayList<String> data = mDatas.get(position);
			// The larger of title count and row length, so short rows are padded with empty cells
			// and long rows get extra untitled columns.
			LinearLayout row = buildRow(Math.max(mTitle.length, data.size()));
			// A new row is built on every call; convertView is not used.
			for (int i = 0; i < row.getChildCount(); i++) {
				TextView cell = (TextView) row.getChildAt(i);
				cell.setText(i < data.size() ? data.get(i) : "");
				if (i == mClickColume && mColumeListener != null) {
					// The tag holds the adapter position that getPositionItem reads back.
					cell.setTag(position);
					cell.setTextColor(0xff1a5fb4);
					cell.setOnClickListener(mColumeListener);
				}
			}
			return row;
		}
	}
}
