/*
 * Shows the memo from the last visit as a simple list. The Memo extra is parsed as a JSON array
 * and each object becomes one "type：content" line. An empty result shows the empty-state view.
 */
package com.zenvotec.crm.visit;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上次拜访的沟通备忘：Memo为事项与内容的JSON数组
 */
public class CollectShopCommmunicationActivity extends UniversalUIActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.common_listview_activity, getResources().getString(R.string.visit_memo), "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		ArrayList<String> rows = new ArrayList<String>();
		try {
			// If the text is not a valid JSON array, the exception is caught and rows stays empty,
			// so the empty-state view appears.
			JSONArray array = new JSONArray(getIntent().getStringExtra("Memo"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				// Elements that are not objects are skipped.
				if (obj != null) {
					// A missing key yields "" from optString. For example
					// {"type":"A","content":"B"} becomes "A：B", and an object with neither key
					// still adds the line "：".
					rows.add(obj.optString("type") + "：" + obj.optString("content"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The empty-state view shows only when no line was built, whether from an empty array or
		// from a parse failure.
		findViewById(R.id.linearlayout_smile).setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
		((ListView) findViewById(R.id.listview)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}
}
