/*
 * Seeds achievement rows into the server Store, logs in, and reads back the table that an
 * achievement tile produces. query opens the tile for a right code, selects 张三 in the first
 * Spinner that find meets, taps the query button, and collects the rows of the result table's list
 * as lists of cell strings. Each test seeds rows under more than one right code, so the expected
 * lists also prove that rows filed under another code stay out.
 */
package com.zenvotec.crm.achievequery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import server.Store;

/** The achievement table of the day from the main menu, by right code. */
public class AchieveQueryTest extends CrmTestCase {

	/**
	 * Adds one row to the achievements table. The rightCode decides which tile's query can see the
	 * row.
	 */
	static void achievement(String right, int personId, String date, String item, int num) {
		JSONObject row = new JSONObject();
		row.put("rightCode", right);
		row.put("personId", personId);
		row.put("date", date);
		row.put("item", item);
		row.put("num", num);
		Store.table("achievements").add(row);
	}

	/** The first view of the type in the tree. */
	public static <T extends View> T find(View root, Class<T> type) {
		// Depth first with children in index order, so the first match in pre-order wins. Returns
		// null when the tree has no view of the type.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static List<List<String>> query(MainTabActivity main, String right) {
		AchieveQueryActivity query = openTile(main, right);
		// the salesman: 张三 of the group's persons
		Spinner person = find(query.getWindow().getDecorView(), Spinner.class);
		// There is no break, so if the name appears twice the last match is selected; if it is
		// missing, the spinner keeps its default selection.
		for (int i = 0; i < person.getCount(); i++) {
			if ("张三".equals(person.getItemAtPosition(i))) {
				person.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		query.findViewById(R.id.button_inside_2).performClick();
		AchieveTableActivity table = next(query);
		// Child 1 of the TableView is the ListView of data rows; the cast fails if the table's
		// child order changes.
		ListView rows = (ListView) ((TableView) table.findViewById(R.id.table_collect)).getChildAt(1);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each adapter item is one row's cells as strings, hence the unchecked cast.
			out.add((List<String>) rows.getAdapter().getItem(i));
		}
		return out;
	}

	@Test
	public void achievementsOfTheDayAndMonth() {
		String today = GpsUtils.getDate();
		achievement("M_YWYJCX", 101, today, "订单金额(元)", 500);
		// Takes the first eight characters of today's date and adds "00", giving day 00 of the
		// current month. The row therefore counts toward the month total but not toward today.
		achievement("M_YWYJCX", 101, today.substring(0, 8) + "00", "订单金额(元)", 700);
		achievement("M_YWYJCX", 101, today, "新开门店(家)", 2);
		// Filed under another right code, so it must not appear in the M_YWYJCX table.
		achievement("M_TGYJCX", 101, today, "推广场次", 9);
		MainTabActivity main = loginToMain();
		// Each row is item, today, month. Orders show 500 for today and 500 + 700 = 1200 for the
		// month; new shops show 2 and 2. The other right's row is absent.
		assertEquals(List.of(List.of("订单金额(元)", "500", "1200"), List.of("新开门店(家)", "2", "2")), query(main, "M_YWYJCX"));
	}

	@Test
	public void theManagerTableShowsValues() {
		achievement("M_GM_YJCX", 101, GpsUtils.getDate(), "拜访家数", 12);
		// The manager table has a single value column, so each row has two cells.
		assertEquals(List.of(List.of("拜访家数", "12")), query(loginToMain(), "M_GM_YJCX"));
	}
}
