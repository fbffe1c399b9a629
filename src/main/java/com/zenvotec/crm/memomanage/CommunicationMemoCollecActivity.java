/*
 * Shows every saved communication memo as a two-line list, type over content, together with a
 * total count. It runs inside the tab host CommunicationMemoGroupActivity. The list is a local
 * copy that refresh reloads from CommunicationMemoDB. Tapping a row hands that memo to the parent,
 * switches the parent into modify mode and jumps to page 0 for editing. It works only when started
 * as a child of that group activity, because the click handler casts getParent() to it.
 */
package com.zenvotec.crm.memomanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;

import java.util.ArrayList;

/**
 * 已登记的沟通备忘列表(CommunicationMemoGroupActivity的"test2"页)，点击一条进入修改
 */
public class CommunicationMemoCollecActivity extends UniversalUIActivity {
	private ArrayList<CommunicationMemoInfo> mMemoList = new ArrayList<CommunicationMemoInfo>();
	private CommunicationMemoAdapter mAdapter;
	private TextView mTxtTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.visit_collect_vetical_activity, 0, 0, null, null);
		mTxtTotal = (TextView) findViewById(R.id.text_total_num);
		((TextView) findViewById(R.id.text_hint1)).setText(R.string.visit_collectshopcommunicatonactivity_hint_memo);
		((TextView) findViewById(R.id.text_hint2)).setText(R.string.visit_piece_unit);
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new CommunicationMemoAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				CommunicationMemoGroupActivity activity = (CommunicationMemoGroupActivity) getParent();
				// index is the list position. It maps straight into mMemoList because the adapter
				// draws from the same list in the same order.
				activity.setMemoInfo(mMemoList.get(index));
				activity.setIsModity(true);
				activity.comeToPage0();
			}
		});
		// refresh uses both mAdapter and mTxtTotal, so this call must stay after both are
		// assigned.
		refresh();
	}

	/**
	 * 重新读取备忘列表(保存后由CommunicationMemoActivity调用，切换到本页时由CommunicationMemoGroupActivity调用)
	 */
	public void refresh() {
		// Clears and refills the same list object instead of replacing it, because the adapter and
		// the click handler both read mMemoList directly.
		mMemoList.clear();
		mMemoList.addAll(CommunicationMemoDB.getInstance().getAllData());
		mAdapter.notifyDataSetChanged();
		mTxtTotal.setText(String.valueOf(mMemoList.size()));
	}

	private class CommunicationMemoAdapter extends BaseAdapter {
		public int getCount() {
			return mMemoList.size();
		}

		public Object getItem(int position) {
			return mMemoList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CommunicationMemoCollecActivity.this).inflate(
						android.R.layout.simple_list_item_2, null);
			}
			CommunicationMemoInfo info = mMemoList.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getType());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(info.getContent());
			return convertView;
		}
	}
}
