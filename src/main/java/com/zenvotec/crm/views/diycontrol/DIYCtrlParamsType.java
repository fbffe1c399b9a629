/*
 * Lists the layout parameter kinds a custom control can be built with.
 */
package com.zenvotec.crm.views.diycontrol;

/**
 * 自定义控件的布局参数：l_为LinearLayout，r_为RelativeLayout；f为fill_parent，w为wrap_content(宽、高)
 */
public enum DIYCtrlParamsType {
	l_fw,
	l_ww,
	r_ww
}
