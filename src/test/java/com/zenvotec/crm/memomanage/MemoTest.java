/*
 * Covers the memo group screen and the person picker opened from the M_SSDM rollcall screen. The
 * memo group's local activity manager hosts the add page as "test1" and the list page as "test2".
 * Editing reuses the add page: clicking a list item moves back to page 0 with that memo loaded,
 * and saving it replaces the memo rather than adding one. The picker must refuse an empty pick and
 * return the chosen persons as a semicolon-separated SelectResult extra.
 */
package com.zenvotec.crm.memomanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.achievequery.AchieveQueryTest;
import com.zenvotec.crm.declaresign.RollcallActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoTest;
import com.zenvotec.crm.views.YXIndexPath;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Communication memos (add, list, edit) and the person select screen. */
public class MemoTest extends CrmTestCase {

	static void save(CommunicationMemoActivity add, String text) {
		// AchieveQueryTest.find locates the EditText under the add page's decor view.
		AchieveQueryTest.find(add.getWindow().getDecorView(), EditText.class).setText(text);
		// One second of looper time runs whatever the text change posted before the button is
		// pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		add.findViewById(R.id.button_inside_3).performClick();
		// Idling again lets the save finish, so the assertions that follow see its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void memoAddedListedAndEdited() {
		loginToMain();
		CommunicationMemoGroupActivity group = start(new Intent(RuntimeEnvironment.getApplication(), CommunicationMemoGroupActivity.class));
		CommunicationMemoActivity add = (CommunicationMemoActivity) group.getLocalActivityManager().getActivity("test1");
		ListView list = (ListView) group.getLocalActivityManager().getActivity("test2").findViewById(R.id.listview);
		save(add, "");
		assertEquals("请输入备忘内容", ShadowToast.getTextOfLatestToast());
		save(add, "客户反映新品价格偏高");
		// A good save moves the group to page 1, the list.
		assertEquals(1, group.getSelectedPage());
		assertEquals(1, list.getAdapter().getCount());
		// The type is read back from the local CommunicationMemoDB, not from the screen.
		assertEquals("产品问题", CommunicationMemoDB.getInstance().getAllData().get(0).getType());

		list.performItemClick(null, 0, 0);
		assertEquals(0, group.getSelectedPage());
		assertEquals("客户反映新品价格偏高", AchieveQueryTest.find(add.getWindow().getDecorView(), EditText.class).getText().toString());
		save(add, "客户反映新品价格偏高，已向主管反馈");
		// The count stays 1 because saving a loaded memo updates it in place.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("客户反映新品价格偏高，已向主管反馈", CommunicationMemoDB.getInstance().getAllData().get(0).getContent());

		group.comeToPage0();
		AchieveQueryTest.find(add.getWindow().getDecorView(), EditText.class).setText("门店要求补货");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		add.findViewById(R.id.button_inside_1).performClick();
		// The list page is brought up by hand before counting, since this save is made without the
		// save button used by save().
		group.comeToPage1();
		assertEquals("a memo saved with 保存并新增 is listed", 2, list.getAdapter().getCount());
	}

	@Test
	public void selectPersonsOfTheGroup() {
		RollcallActivity rollcall = openTile(loginToMain(), "M_SSDM");
		// Clicking text_2 in section 0, row 2 of the rollcall screen starts the picker for a
		// result.
		rollcall.cellForRowAtIndexPath(new YXIndexPath(0, 2)).findViewById(R.id.text_2).performClick();
		Intent intent = PhotoTest.startedForResult(rollcall, CommonSelectPersonActivity.class.getName());
		CommonSelectPersonActivity select = start(intent);
		ListView persons = (ListView) select.findViewById(R.id.particpants_lv);
		// All three persons of the group are offered.
		assertEquals(3, persons.getAdapter().getCount());
		// nothing picked: refused
		select.findViewById(R.id.button_title_right).performClick();
		assertEquals("请选择人员！", ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.select_all_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		select.findViewById(R.id.button_title_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// Select-all returns all three; split drops the trailing empty piece, so "a;b;c;" and
		// "a;b;c" both count 3.
		assertEquals(3, shadowOf(select).getResultIntent().getStringExtra("SelectResult").split(";").length);
	}

	@Test
	public void aPickIsKeptWhileSearching() {
		RollcallActivity rollcall = openTile(loginToMain(), "M_SSDM");
		rollcall.cellForRowAtIndexPath(new YXIndexPath(0, 2)).findViewById(R.id.text_2).performClick();
		CommonSelectPersonActivity select = start(PhotoTest.startedForResult(rollcall, CommonSelectPersonActivity.class.getName()));
		((ListView) select.findViewById(R.id.particpants_lv)).performItemClick(null, 0, 0);
		EditText search = (EditText) select.findViewById(R.id.search_edit);
		search.setText("a");
		// Filtering and then clearing the search rebuilds the list; the earlier pick must survive
		// it.
		search.setText("");
		select.findViewById(R.id.button_title_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// Only the one picked person comes back.
		assertEquals(1, shadowOf(select).getResultIntent().getStringExtra("SelectResult").split(";").length);
	}
}
