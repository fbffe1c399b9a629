/*
 * Exposes screen controls to scripts. JSManager places an instance in the script scope as context,
 * and each call is forwarded to the ControlValueDelegate set through setControlDelegate. The
 * delegate is static, so every CallContext talks to whichever screen registered last. With no
 * delegate, calls do nothing or return a default: empty string, false, 0 or null.
 */
package com.zenvotec.crm.javascript;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * 脚本中的context对象：脚本通过它读写当前界面的控件，调用转给界面设置的ControlValueDelegate
 */
public class CallContext {
	/**
	 * Shared by all instances: a screen must register before scripts run, and replacing it
	 * redirects every existing context object.
	 */
	private static ControlValueDelegate mDelegate;

	/**
	 * 由显示控件的界面实现
	 */
	public interface ControlValueDelegate {
		public void setControlValue(String identifier, String value);

		public String getControlValue(String identifier);

		public void warningView(String message);

		public void setControlEnable(String identifier, int enable);

		public boolean getControlEnable(String identifier);

		public void setControlVisible(String identifier, int visible);

		public boolean getControlVisible(String identifier);

		public void setControlDate(String identifier, int type);

		public ArrayList<ContentValues> getDbRecord(String sql, String[] args);

		public ArrayList<ContentValues> getDataControlValue(String identifier);

		public ContentValues getRowValue(String identifier, int row);

		public String getItemValue(String identifier, int row, String colName);

		public int getCurrentVisitShopId();

		public void localSave();
	}

	public static void setControlDelegate(ControlValueDelegate delegate) {
		mDelegate = delegate;
	}

	public void setControlValue(String identifier, String value) {
		if (mDelegate != null) {
			mDelegate.setControlValue(identifier, value);
		}
	}

	public String getControlValue(String identifier) {
		// Returns "" without a delegate, while the list, row and item getters below return null,
		// so scripts must handle both kinds of default.
		return mDelegate == null ? "" : mDelegate.getControlValue(identifier);
	}

	public void warningView(String message) {
		if (mDelegate != null) {
			mDelegate.warningView(message);
		}
	}

	public void setControlEnable(String identifier, int enable) {
		if (mDelegate != null) {
			mDelegate.setControlEnable(identifier, enable);
		}
	}

	public boolean getControlEnable(String identifier) {
		// Short-circuits to false when no delegate is set.
		return mDelegate != null && mDelegate.getControlEnable(identifier);
	}

	public void setControlVisible(String identifier, int visible) {
		if (mDelegate != null) {
			mDelegate.setControlVisible(identifier, visible);
		}
	}

	public boolean getControlVisible(String identifier) {
		return mDelegate != null && mDelegate.getControlVisible(identifier);
	}

	public void setControlDate(String identifier, int type) {
		if (mDelegate != null) {
			mDelegate.setControlDate(identifier, type);
		}
	}

	public ArrayList<ContentValues> getDbRecord(String sql, String[] args) {
		// The SQL and args go to the delegate unchanged; this class does not check them.
		return mDelegate == null ? null : mDelegate.getDbRecord(sql, args);
	}

	public ArrayList<ContentValues> getDataControlValue(String identifier) {
		return mDelegate == null ? null : mDelegate.getDataControlValue(identifier);
	}

	public ContentValues getRowValue(String identifier, int row) {
		return mDelegate == null ? null : mDelegate.getRowValue(identifier, row);
	}

	public String getItemValue(String identifier, int row, String colName) {
		return mDelegate == null ? null : mDelegate.getItemValue(identifier, row, colName);
	}

	public int getCurrentVisitShopId() {
		// Returns 0 without a delegate.
		return mDelegate == null ? 0 : mDelegate.getCurrentVisitShopId();
	}

	public void localSave() {
		if (mDelegate != null) {
			mDelegate.localSave();
		}
	}
}
