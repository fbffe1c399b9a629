/*
 * Dialog with three chained spinners for province, city and district, filled from DistrictDB and
 * shown as soon as it is built. mIds and mNames hold, per level, parallel lists in which index 0
 * is always the none entry with id 0, and each spinner position indexes both lists. A selection at
 * one level refills every lower level through fillLevel, both at build time and from the item
 * listener. On OK the listener gets the joined names and the deepest non-zero id.
 */
package com.zenvotec.crm.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zenvotec.crm.basicinfo.DistrictDB;

import java.util.ArrayList;
import java.util.Map;

/**
 * 省、市、区县三级选择（数据来自 DistrictDB，编码按字节分级：省 0xFF000000，市 0xFFFF0000，区县为完整编码）。
 * 每级第一项为不选（bAll 为 true 时显示“全部”，否则“请选择”）；确定时回调选中的最低一级的编码与名称，
 * 都不选时编码为 0。建立后立即显示。
 */
public class YXAreaView extends AlertDialog {

	public interface AreaListener {
		void onDateChange(String areaStr, int areaId);
	}

	private final String mNoneText;
	private Spinner[] mSpinners = new Spinner[3];
	private ArrayList<ArrayList<Integer>> mIds = new ArrayList<ArrayList<Integer>>();
	private ArrayList<ArrayList<String>> mNames = new ArrayList<ArrayList<String>>();
	/**
	 * Initial id for each level, derived from areaId, so fillLevel can preselect it.
	 */
	private int[] mInitIds = new int[3];

	public YXAreaView(Context context, final AreaListener listener, int areaId, boolean bAll) {
		super(context);
		mNoneText = bAll ? "全部" : "请选择";
		mInitIds[0] = areaId & 0xFF000000;
		// Example: areaId 0x0A0B0C00 gives 0x0A000000, 0x0A0B0000 and 0x0A0B0C00; areaId
		// 0x0A000000 has zero city and district bytes, so those two levels start at the none
		// entry.
		mInitIds[1] = (areaId & 0x00FF0000) != 0 ? areaId & 0xFFFF0000 : 0;
		mInitIds[2] = (areaId & 0x0000FF00) != 0 ? areaId : 0;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < 3; i++) {
			final int level = i;
			mIds.add(new ArrayList<Integer>());
			mNames.add(new ArrayList<String>());
			mSpinners[i] = new Spinner(context);
			mSpinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Only levels 0 and 1 have a level below them to refill. Each refill
					// preselects mInitIds again, so after the user changes province the new city
					// list falls back to the none entry unless it holds the initial city id.
					if (level < 2) {
						fillLevel(level + 1, mIds.get(level).get(position));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			layout.addView(mSpinners[i]);
		}
		// Fills the province list and, by recursion, the city and district lists before the dialog
		// is shown.
		fillLevel(0, 0);
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onDateChange(getSelectedName(), getSelectedId());
				}
			}
		});
		// With a null listener, Cancel only closes the dialog.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
		// Shows on construction, so creating the object is enough to open it.
		show();
	}

	/**
	 * 填充一级的列表（上级为 0 时只有“不选”一项），并选中初始编码，然后联动下一级
	 */
	private void fillLevel(int level, int parentId) {
		ArrayList<Integer> ids = mIds.get(level);
		ArrayList<String> names = mNames.get(level);
		ids.clear();
		names.clear();
		// Index 0 is the none entry with id 0, which getSelectedId and getSelectedName treat as
		// not chosen.
		ids.add(0);
		names.add(mNoneText);
		// Level 0 always loads, with parentId 0. A lower level whose parent is the none entry
		// keeps only its own none entry.
		if (level == 0 || parentId != 0) {
			for (Map<String, Object> map : DistrictDB.getInstance().getAreasListByType(level + 1, parentId)) {
				ids.add((Integer) map.get("id"));
				names.add((String) map.get("str"));
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
				names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinners[level].setAdapter(adapter);
		// indexOf returns -1 when the initial id is not in this list, and max turns that into the
		// none entry at index 0.
		int index = Math.max(0, ids.indexOf(mInitIds[level]));
		mSpinners[level].setSelection(index);
		if (level < 2) {
			// Recursing here fills the lower levels at once, so all three lists are ready before
			// the dialog is shown.
			fillLevel(level + 1, ids.get(index));
		}
	}

	private int getSelectedId() {
		// Scans from the district level upward, so the deepest chosen level wins; with province
		// and city chosen and district at none, the city id is returned.
		for (int level = 2; level >= 0; level--) {
			int id = mIds.get(level).get(mSpinners[level].getSelectedItemPosition());
			if (id != 0) {
				return id;
			}
		}
		return 0;
	}

	private String getSelectedName() {
		StringBuilder name = new StringBuilder();
		for (int level = 0; level < 3; level++) {
			int position = mSpinners[level].getSelectedItemPosition();
			// Skipping id 0 leaves out none entries, so a chosen province and city give the two
			// names joined with no separator.
			if (mIds.get(level).get(position) != 0) {
				name.append(mNames.get(level).get(position));
			}
		}
		// With nothing chosen, the none text is returned, paired with id 0 from getSelectedId.
		return name.length() > 0 ? name.toString() : mNoneText;
	}
}
