/*
 * Lets the user pick one leaf channel and returns it to the caller. Every leaf row is loaded once,
 * in id order, into mAllIds and mAllNames. The shown lists mIds and mNames start as copies and are
 * refilled on every edit of the search box. The ArrayAdapter is bound to mNames itself, so
 * clearing and refilling that list and then calling notifyDataSetChanged updates the screen. A
 * tapped position indexes mIds and mNames together, and the title button finishes without a
 * result.
 */
package com.zenvotec.crm.shopmanage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

/**
 * 渠道选择：列出全部末级渠道，可按名称过滤；选中后以"ChannelId"、"ChannelName"返回RESULT_OK
 */
public class ChooseChannelActivity extends UniversalUIActivity {
	private ArrayList<Integer> mAllIds = new ArrayList<Integer>();
	private ArrayList<String> mAllNames = new ArrayList<String>();
	private ArrayList<Integer> mIds = new ArrayList<Integer>();
	private ArrayList<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.shopmanage_choosechannelactivity,
				getResources().getString(R.string.shopmanage_choosechannelactivity_channelchoose), "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);

		Cursor cur = DBUtils.getInstance().QueryBySQL(
				"select id, name from table_basic_channel where isLeaf=1 order by id", null);
		if (cur != null) {
			while (cur.moveToNext()) {
				mAllIds.add(cur.getInt(0));
				mAllNames.add(cur.getString(1));
			}
			cur.close();
		}
		// The items are copied into separate lists, so filtering can clear the shown lists without
		// losing the full set.
		mIds.addAll(mAllIds);
		mNames.addAll(mAllNames);

		ListView listView = (ListView) findViewById(R.id.listview_channel);
		mAdapter = new ArrayAdapter<String>(this, R.layout.shopmanage_choosechannelactivity_listview_item,
				R.id.text_text, mNames);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("ChannelId", mIds.get(position));
				intent.putExtra("ChannelName", mNames.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		EditText edit = (EditText) findViewById(R.id.edit_key);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Matching is a case-sensitive substring test on the trimmed text. An empty key
				// matches every non-null name and restores the full list, while rows with null
				// names drop out once filtering has run.
				String key = s.toString().trim();
				mIds.clear();
				mNames.clear();
				for (int i = 0; i < mAllNames.size(); i++) {
					if (mAllNames.get(i) != null && mAllNames.get(i).contains(key)) {
						mIds.add(mAllIds.get(i));
						mNames.add(mAllNames.get(i));
					}
				}
				mAdapter.notifyDataSetChanged();
				// The toast repeats on every edit for as long as nothing matches.
				if (mNames.size() == 0) {
					new WarningView().toast(ChooseChannelActivity.this,
							R.string.shopmanage_choosechannelactivity_cannot_find_channel);
				}
			}
		});
	}
}
