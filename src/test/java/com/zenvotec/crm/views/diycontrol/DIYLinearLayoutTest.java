/*
 * Builds single controls of the self-defined form through DIYLinearLayout.createCtrl and checks
 * how they read their JSON args and stored value. create fixes the field name and the id base:
 * item 2, other-control ids from 100. The tests cover check boxes with checked and locked items, a
 * radio value that wins over the default, a time shown without seconds, and a combo box selected
 * by its text.
 */
package com.zenvotec.crm.views.diycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The self-defined form's controls: how args and stored values set them and what they give back. */
@RunWith(RobolectricTestRunner.class)
public class DIYLinearLayoutTest {

	/**
	 * type picks the control kind, args is the JSON text that configures it (may be null), and
	 * value is the stored value to show (null for none).
	 */
	static DIYCtrlData create(String type, String args, String value) {
		DIYFieldInfo info = new DIYFieldInfo();
		info.setName("字段");
		info.setType(type);
		info.setArgs(args);
		DIYCompositeModuleCtrl ids = new DIYCompositeModuleCtrl();
		ids.setItemID(2);
		ids.setOtherCtrlID(100);
		return new DIYLinearLayout(RuntimeEnvironment.getApplication(), LinearLayout.HORIZONTAL).createCtrl(info, ids,
				value);
	}

	@Test
	public void checkBoxesTakeCheckedAndLockedItems() {
		// "checked" lists items joined by &, so "A&C" comes back as the JSON array ["A","C"];
		// "locked" B disables the second child.
		DIYCtrlData boxes = create("CheckBox", "{\"item\":[\"A\",\"B\",\"C\"],\"checked\":\"A&C\",\"locked\":\"B\"}", null);
		assertEquals("[\"A\",\"C\"]", boxes.getText());
		assertFalse(((LinearLayout) boxes.getCtlObj()).getChildAt(1).isEnabled());
		boxes.setText("[\"B\"]");
		assertEquals("[\"B\"]", boxes.getTextArrayString());
		// An empty string clears every check and reads back as "".
		boxes.setText("");
		assertEquals("", boxes.getText());
	}

	@Test
	public void radioValueWinsOverDefault() {
		// With no stored value, "default":1 selects the item at index 1.
		assertEquals("否", create("RadioBox", "{\"item\":[\"是\",\"否\"],\"default\":1}", null).getText());
		DIYCtrlData radio = create("RadioBox", "{\"item\":[\"是\",\"否\"],\"default\":1}", "是");
		assertEquals("是", radio.getText());
		// The first radio button takes the id given by setOtherCtrlID, so choosing item 0 reports
		// 100.
		assertEquals(100, ((RadioGroup) radio.getCtlObj()).getCheckedRadioButtonId());
	}

	@Test
	public void timeShowsHoursAndMinutesAndComboSelectsItsValue() {
		// A stored 08:30:00 is shown as 08:30 without its seconds.
		assertEquals("08:30", create("Time", null, "08:30:00").getText());
		DIYCtrlData combo = create("ComboBox", "{\"item\":[\"无\",\"一级\",\"二级\"]}", "二级");
		assertEquals(2, combo.getSelectIndex());
		assertEquals("二级", combo.getText());
	}
}
