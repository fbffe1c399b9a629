/*
 * Lists the view kinds a custom control can be, from text and buttons to grouped choices and
 * images.
 */
package com.zenvotec.crm.views.diycontrol;

/**
 * 自定义控件的视图类型
 */
public enum DIYCtrlType {
	CTL_TEXTVIEW_TYPE,
	CTL_BUTTON_TYPE,
	CTL_RADIOBUTTON_TYPE,
	CTL_CHECKBOX_TYPE,
	CTL_EDITTEXT_TYPE,
	CTL_RADIOGROUP_TYPE,
	CTL_SPINNER_TYPE,
	CTL_CHECKGROUP_TYPE,	// 复选框组(LinearLayout)
	CTL_IMAGEVIEW_TYPE
}
