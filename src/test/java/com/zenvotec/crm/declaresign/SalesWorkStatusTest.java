/*
 * Covers two screens. First, the work status of one chosen salesman: his name is picked in a
 * spinner, the status query runs, and the detail lists his shops and their visit state. Second, a
 * trajectory screen fed directly with two DnTrackQuery points through its intent. The test checks
 * its table rows and the polyline drawn when the map opens.
 */
package com.zenvotec.crm.declaresign;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.map.baidu.BDMapDrawPointActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A salesman's work status from the main menu, and a visit trajectory on the map. */
public class SalesWorkStatusTest extends CrmTestCase {

	@Test
	public void workStatusOfASalesman() {
		SalesWorkStatusActivity status = openTile(loginToMain(), "M_GZZT");
		Spinner spinner = (Spinner) status.cellForRowAtIndexPath(new YXIndexPath(0, 0)).findViewById(R.id.spinner_spin);
		// Stays -1 if no entry starts with the name. The listener would then be called with -1.
		int wangwu = -1;
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Entries are matched by prefix, so an entry only has to begin with the name.
			if (String.valueOf(spinner.getAdapter().getItem(i)).startsWith("王五")) {
				wangwu = i;
			}
		}
		// The listener is called directly with the found position and id instead of through
		// setSelection.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, wangwu, wangwu);
		status.findViewById(R.id.button_inside_2).performClick();
		SalesWorkStatusDetailActivity detail = next(status);
		ListView list = (ListView) detail.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		// Each getView call builds a fresh row view; the shop and state texts are read from it.
		TextView shop = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_one_line_item_1);
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_one_line_item_3);
		assertEquals("家家乐副食店", shop.getText().toString());
		assertEquals("未拜访", state.getText().toString());
	}

	private static DnTrackQuery point(String time, int x, int y) {
		// Every point carries the same name, status and poi, so the map title and the table differ
		// only by time and coordinates.
		DnTrackQuery p = new DnTrackQuery();
		p.setName("王五");
		p.setTime(time);
		p.setStatus("已定位");
		p.setPoi("香港中路");
		p.setX(x);
		p.setY(y);
		return p;
	}

	@Test
	public void trajectoryOnTheMap() {
		ArrayList<DnTrackQuery> track = new ArrayList<DnTrackQuery>();
		track.add(point("09:00", 432000000, 129600000));
		// The second point's coordinates differ from the first, so the polyline has two distinct
		// points.
		track.add(point("10:00", 432007200, 129603600));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VistTrajectoryDetailActivity.class);
		// The list travels as a Serializable ArrayList under the key "DnTrackQuery".
		intent.putExtra("DnTrackQuery", track);
		VistTrajectoryDetailActivity trajectory = start(intent);
		ListView rows = (ListView) ((TableView) trajectory.findViewById(R.id.table_collect)).getChildAt(1);
		assertEquals(2, rows.getAdapter().getCount());

		trajectory.findViewById(R.id.button_title_right).performClick();
		BDMapDrawPointActivity map = next(trajectory);
		// The map title is the salesman's name followed by 走访轨迹.
		assertEquals("王五走访轨迹", map.getIntent().getStringExtra("Title"));
		// The polyline is the map's first overlay, and it has one point per track entry.
		PolylineOptions line = (PolylineOptions) ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays().get(0);
		assertEquals(2, line.getPoints().size());
	}
}
