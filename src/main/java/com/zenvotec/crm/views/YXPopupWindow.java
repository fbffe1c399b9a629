/*
 * Dropdown list popup that shows itself under an anchor view when constructed. Tapping an item
 * dismisses the popup and reports that item's index to the listener.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 下拉菜单：建立时显示在 anchor 下方，点击一项时回调该项的序号并关闭
 */
public class YXPopupWindow extends PopupWindow {

	public interface ResultListener {
		void onResultChanged(int index);
	}

	public YXPopupWindow(Context context, final ResultListener listener, View anchor, String[] items) {
		super(context);
		ListView listView = new ListView(context);
		listView.setBackgroundColor(0xfff5f5f5);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses before calling back, so the popup closes even if the listener throws.
				dismiss();
				if (listener != null) {
					listener.onResultChanged(position);
				}
			}
		});
		setContentView(listView);
		// Width is twice the anchor width but at least 300 pixels: an anchor 200 wide gives 400,
		// and an anchor not yet laid out, width 0, gives 300.
		setWidth(Math.max(anchor.getWidth() * 2, 300));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background is set because PopupWindow relies on having a background for
		// outside touches to dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		showAsDropDown(anchor);
	}
}
