/*
 * Mutable holder for a section and row pair; the no-argument constructor leaves both at 0.
 * YXTableView creates one per cell and hands it back when that cell is clicked.
 */
package com.zenvotec.crm.views;

/**
 * YXTableView 中一行的位置：分组号与组内行号
 */
public class YXIndexPath {
	private int mSection;
	private int mRow;

	public YXIndexPath() {
	}

	public YXIndexPath(int section, int row) {
		mSection = section;
		mRow = row;
	}

	public int getSection() {
		return mSection;
	}

	public void setSection(int section) {
		mSection = section;
	}

	public int getRow() {
		return mRow;
	}

	public void setRow(int row) {
		mRow = row;
	}
}
