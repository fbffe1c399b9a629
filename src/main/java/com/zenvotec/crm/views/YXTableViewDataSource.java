/*
 * Contract that YXTableView calls during a refresh to get the section count, the row count of each
 * section, and a view for each row.
 */
package com.zenvotec.crm.views;

import android.view.View;

/**
 * YXTableView 的数据源：分组数、每组行数与每行的视图
 */
public interface YXTableViewDataSource {
	int numberOfSectionsInTableView();

	int numberOfRowInSection(int section);

	View cellForRowAtIndexPath(YXIndexPath indexpath);
}
