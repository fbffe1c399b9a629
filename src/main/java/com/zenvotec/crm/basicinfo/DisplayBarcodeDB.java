/*
 * Returns the display barcode bound to a shop by reading the barcode column of the row whose id
 * equals the shop id, and closes the cursor afterwards.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;

//门店陈列条码，id为门店ID
public class DisplayBarcodeDB extends DBTableManager {

	private static DisplayBarcodeDB mInstance = null;

	public static final String TABLE_BASIC_DISPLAY_BARCODE = "table_basic_display_barcode";

	public static DisplayBarcodeDB getInstance() {
		if (null == mInstance) {
			mInstance = new DisplayBarcodeDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//门店绑定的陈列条码，未绑定返回""
	public String getDisplayBarcode(int shopId) {
		String barcode = "";
		// Column and key names are literals here; a missing row and a null barcode both give "".
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_DISPLAY_BARCODE, new String[] {"barcode"},
				"id=?", new String[] {Integer.toString(shopId)}, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			barcode = cur.getString(0);
		}
		if (cur != null) {
			cur.close();
		}
		return barcode == null ? "" : barcode;
	}
}
