/*
 * Opens roll call from the main menu and runs the group's roll call. It checks the people table
 * row by row, then opens the map and collects its text labels. row searches the table's row list
 * for the entry whose first column is the given name.
 */
package com.zenvotec.crm.declaresign;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.map.baidu.BDMapDrawPointActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Roll call of the user's group from the main menu, its table and the people on the map. */
public class RollcallTest extends CrmTestCase {

	@SuppressWarnings("unchecked")
	static List<String> row(TableView table, String name) {
		// Child 1 of the TableView is the ListView of data rows, and each adapter item is the
		// row's list of column strings.
		ListView rows = (ListView) table.getChildAt(1);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			List<String> row = (List<String>) rows.getAdapter().getItem(i);
			if (row.get(0).equals(name)) {
				return row;
			}
		}
		// Fails the test with the missing name when no row's first column matches.
		throw new AssertionError("no row " + name);
	}

	@Test
	public void rollcallOfTheGroupOnAMap() {
		RollcallActivity rollcall = openTile(loginToMain(), "M_SSDM");
		rollcall.findViewById(R.id.button_bottom_4).performClick();
		RollcallDetailActivity detail = next(rollcall);
		TableView table = (TableView) detail.findViewById(R.id.table_collect);
		assertEquals(3, ((ListView) table.getChildAt(1)).getAdapter().getCount());
		// Columns are name, time, state and address.
		assertEquals(List.of("王五", "2024-05-20 15:40:00", "未签到", "香港中路72号"), row(table, "王五"));
		// A member with no position record keeps empty time and address columns.
		assertEquals(List.of("张三", "", "未签到", ""), row(table, "张三"));

		detail.findViewById(R.id.button_title_right).performClick();
		BDMapDrawPointActivity map = next(detail);
		List<String> names = new ArrayList<String>();
		// Only TextOptions overlays carry names; other overlay kinds on the map are skipped.
		for (OverlayOptions o : ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays()) {
			if (o instanceof TextOptions) {
				names.add(((TextOptions) o).getText());
			}
		}
		// Only two of the three people get a label on the map, 李四 and then 王五, so 张三, who has no
		// position record, is not drawn.
		assertEquals(List.of("李四", "王五"), names);
	}
}
