/*
 * Drop-down popup list of strings anchored under a given view; the constructor sizes, fills and
 * shows it at once, so creating one is enough to display it. Tapping a row passes its index to
 * ResultListener and closes the popup.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuPopupSelector extends PopupWindow {
	private ResultListener mListener;
	private View mView;
	private Context mContext;
	private String[] mListTexts;
	private String[] mColumnNames = { "name" };
	private final int[] VIEW_IDS = { R.id.text_name };
	private List<Map<String, String>> mItems = null;

	public MenuPopupSelector(Context context, ResultListener listener,
			View view, String[] listText) {
		super(context);
		mContext = context;
		mListener = listener;
		mView = view;
		mListTexts = listText;
		setWidth(GpsUtils.dip2px(130));
		// Each row counts as 60dp plus a 1dp divider, plus 10dp for the top padding: three items
		// give 3 × 61 + 10 = 193dp, each part converted to pixels separately.
		setHeight(listText.length * (GpsUtils.dip2px(60) + GpsUtils.dip2px(1))
				+ GpsUtils.dip2px(10));
		setBackgroundDrawable(view.getResources().getDrawable(
				R.drawable.pop_window));
		setupView();
		setTouchable(true);
		setFocusable(true);
		showAsDropDown(view);
	}

	private void setupView() {
		// Replaces the anchor stored in mView with the inflated content; showAsDropDown later uses
		// the constructor parameter, not this field.
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.common_popupwindowlist, null);
		mView.setPadding(0, GpsUtils.dip2px(10), 0, 0);
		setContentView(mView);

		ListView list = (ListView) mView.findViewById(R.id.list_popupwindow);

		mItems = new ArrayList<Map<String, String>>();
		mItems.clear();
		for (int i = 0; i < mListTexts.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			// Each item map has the single key "name", which SimpleAdapter binds to
			// R.id.text_name.
			item.put(mColumnNames[0], mListTexts[i]);
			mItems.add(item);
		}

		SimpleAdapter mAdapter = new SimpleAdapter(mContext, mItems,
				R.layout.common_popuplistview_item, mColumnNames, VIEW_IDS);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mListener.onResultChanged(position);
				dismiss();
			}
		});
	}

	public interface ResultListener {
		public void onResultChanged(int nIndex);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
