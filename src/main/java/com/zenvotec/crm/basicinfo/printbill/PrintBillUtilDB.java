/*
 * Keeps bill print templates that arrive as JSON in a local SQLite table and turns a BillItem into
 * plain text for a Bluetooth printer whose lines are 32 columns wide. parseBillPrintObj writes the
 * template rows. printBill or printBillNew picks a template number by bill type and loads its rows
 * through getPrintBillByBillType(New) into a map keyed head, body or foot. Builders then read that
 * map and append to one StringBuffer. The static fields mSignnature and mNeedSign carry the
 * signature mode into the builders and carry back whether a signature field was met, so they are
 * set before framing and read after it. StartBluetooth sends the text, or opens the Bluetooth
 * settings screen when no printer is connected.
 */
package com.zenvotec.crm.basicinfo.printbill;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.FormFranchiser;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.bluetooth.BluetoothManager;
import com.zenvotec.framework.bluetooth.BluetoothSettingActivity;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PrintBillUtilDB extends DBTableManager{
	/**
	 * Column names of the template table. _ID comes from BaseColumns and is the row key; fieldid
	 * is the key parseBillPrintObj uses to update or delete rows.
	 */
	public interface AckBillPrintColums extends BaseColumns {
		/* 数据库表--单据打印内容表 */
		String TABLE_BILLTYPE = "billtype";
		String TABLE_FIELDNAME = "fieldname";
		String TABLE_LABELNAME = "labelname";
		String TABLE_FIELDTYPE = "fieldtype";
		String TABLE_CONTENTTYPE = "contenttype";
		String TABLE_ISPRINTLABLE = "isprintlable";
		String TABLE_FORMAT = "format";
		String TABLE_SN = "sn";
		String TABLE_FIELDID = "fieldid";
		String TABLE_FLAG = "flag";
	}

	public static final String TABLE_BASIC_BILLPRINT = "table_basic_billprint";

	/**
	 * Each row is one field of one bill template. billtype picks the template, contenttype the
	 * part (1 head, 2 body, 3 foot, as the loaders map them) and sn the print order. format 1 puts
	 * the field on its own line, and flag 3 marks a delete in incoming data.
	 */
	public static final String CREATE_BILLPRINT_TABLE = "CREATE TABLE  IF NOT EXISTS " + TABLE_BASIC_BILLPRINT + " (" +
			AckBillPrintColums._ID + " INTEGER PRIMARY KEY," +
			AckBillPrintColums.TABLE_BILLTYPE + " INTEGER," +
			AckBillPrintColums.TABLE_FIELDNAME + " TEXT," +
			AckBillPrintColums.TABLE_LABELNAME + " TEXT," +
			AckBillPrintColums.TABLE_FIELDTYPE + " INTEGER," +
			AckBillPrintColums.TABLE_CONTENTTYPE + " INTEGER," +
			AckBillPrintColums.TABLE_ISPRINTLABLE + " INTEGER," +
			AckBillPrintColums.TABLE_FORMAT + " INTEGER," +			//格式	1：单独成行
			AckBillPrintColums.TABLE_SN + " INTEGER," +
			AckBillPrintColums.TABLE_FIELDID + " INTEGER," +
			AckBillPrintColums.TABLE_FLAG + " INTEGER" +			//标志	3：删除
			")";


	/**
	 * Lazily created shared instance; clearInstance drops it so the next getInstance builds a new
	 * one.
	 */
	private static PrintBillUtilDB mInstance;
	/**
	 * Map keys for the template parts. contenttype n is stored under index n - 1, so 1 gives head,
	 * 2 body and 3 foot.
	 */
	private static final String[] BILL_POSITIONTYPE = {"head", "body", "foot"};
	/**
	 * Line width in display columns as measured by GpsUtils.calcTextRealCharNum. It is used to
	 * centre titles, to decide when two short fields share a line, and to decide when a newline
	 * must be added.
	 */
	private static final int MAX_CHAR_NUM_EVERY_LINE = 32;

	/**
	 * Signature mode of the bill being framed, set by printBill or printBillNew before any builder
	 * runs: E_SIGN when the data carries a signature image path, HAND_SIGN otherwise. The builders
	 * reserve blank lines for signing only in HAND_SIGN mode.
	 */
	private static int mSignnature = 0;
	private static final int HAND_SIGN = 1;        // 手写签名
	private static final int E_SIGN = 2;	       // 电签签名
	/**
	 * Set to true by a builder that meets a signature field. printBill resets it before framing
	 * and adds a final feed line only when it stays false.
	 */
	private static boolean mNeedSign;


	/**
	 * Creates the instance on the first call and returns that same object afterwards, until
	 * clearInstance runs.
	 */
	public static PrintBillUtilDB getInstance() {
		if (mInstance == null) {
			mInstance = new PrintBillUtilDB();
		}

		return mInstance;
	}

	/**
	 * Only clears the static reference; an object a caller already holds keeps working.
	 */
	public void clearInstance(){
		if (mInstance != null)
			mInstance = null;
	}


	/**
	 * Applies one batch of template rows from the server. ack 1 leaves the table untouched, ack 3
	 * empties it first so the batch replaces everything, and any other ack merges the batch into
	 * what is stored. Rows are applied in batch order, so a later delete or update for the same
	 * fieldid wins.
	 */
	public void parseBillPrintObj(int ack, String billPrintJson) {

		if (ack == 1) {
			return;
		} else if (ack == 3) {	// ack 为 3 时先清空表
			// Clearing before the loop means that, with ack 3, stored rows missing from the batch
			// do not survive.
			DBUtils.getInstance().clearTable(TABLE_BASIC_BILLPRINT);
		}

		// The whole array is parsed at once, so a malformed string throws before any row is
		// written, although with ack 3 the table has already been emptied by then.
		List<FormBillPrintInfo> formBillPrintObj = JSON.parseArray(billPrintJson, FormBillPrintInfo.class);
		int size = formBillPrintObj.size();
		for(int i = 0; i < size; i++) {
			FormBillPrintInfo form = formBillPrintObj.get(i);
			// flag 3 removes every stored row with this fieldid, across all bill types, instead of
			// storing the row.
			if(form.getFlag() == 3) {	// flag == 3 时删除数据
				DBUtils.getInstance().DeleteDataByCondition(TABLE_BASIC_BILLPRINT, AckBillPrintColums.TABLE_FIELDID, form.getFieldId());
			} else {
				ContentValues cv = new ContentValues();
				cv.put(AckBillPrintColums.TABLE_BILLTYPE, form.getBillType());
				cv.put(AckBillPrintColums.TABLE_FIELDNAME, form.getFieldName());
				cv.put(AckBillPrintColums.TABLE_LABELNAME, form.getLabelName());
				cv.put(AckBillPrintColums.TABLE_FIELDTYPE, form.getFieldType());
				cv.put(AckBillPrintColums.TABLE_CONTENTTYPE, form.getContentType());
				cv.put(AckBillPrintColums.TABLE_ISPRINTLABLE, form.getIsPrintLabel());
				cv.put(AckBillPrintColums.TABLE_FORMAT, form.getFormat());
				cv.put(AckBillPrintColums.TABLE_SN, form.getSn());
				cv.put(AckBillPrintColums.TABLE_FLAG, form.getFlag());
				cv.put(AckBillPrintColums.TABLE_FIELDID, form.getFieldId());

				// Upsert keyed by fieldid alone: an existing row with the same fieldid is
				// overwritten even if its billtype differs; otherwise a new row is inserted. Two
				// rows with fieldid 7 in one batch leave a single row holding the second row's
				// values.
				if(DBUtils.getInstance().isExistbyId(TABLE_BASIC_BILLPRINT, AckBillPrintColums.TABLE_FIELDID, form.getFieldId())) {
					DBUtils.getInstance().updateTable(TABLE_BASIC_BILLPRINT, cv, AckBillPrintColums.TABLE_FIELDID, form.getFieldId());
				} else {
					DBUtils.getInstance().AddData(cv, TABLE_BASIC_BILLPRINT);
				}
			}

		}
	}

	/**
	 * Fills the header fields of billInfo for a shop. The current date-time and the salesman data
	 * are always filled; customer and franchiser data are filled only when the shop is found.
	 * Nothing is written when billInfo is null.
	 */
	public static void getShopInfoForPrint(int shopId, BillItem billInfo) {
		// 获取客户信息详细资料
		FormShop form = ShopDB.getInstance().getShopDetailInfo(shopId);
		if(billInfo == null) {
			return;
		}

		// The date is taken at call time, not from any bill data.
		billInfo.setDate(GpsUtils.getDateTime());
		billInfo.setSalesman(SystemCodeDB.getInstance().getSystemCode("Saleman"));
		billInfo.setSalesmanTel(SystemCodeDB.getInstance().getSystemCode("SalePhone"));

		if(form != null) {
			billInfo.setCustomerName(form.getCustomerName());
			billInfo.setLinkMobile(form.getLinkMobile());
			billInfo.setCustomerAddress(form.getCustomerAddress());
			billInfo.setResponsableMan(form.getLinkMan());

			// The shop's franchiser value is read as a JSON array of franchiser ids, for example
			// [12, 15], and each id is looked up in FranchiserDB.
			String frashimanStr = form.getFranchiser();
			String franchiserName = "";
			String franchiserTel = "";

			if(frashimanStr != null && frashimanStr.length() != 0) {
				JSONArray array;
				try {
					array = new JSONArray(frashimanStr);
					for(int i = 0; i < array.length(); i++) {
						// optInt gives 0 for an entry that is not a number, and that 0 is then
						// looked up like any other id.
						int franshierid = array.optInt(i);
						FormFranchiser franchiserInfo = FranchiserDB.getInstance().getFranchiserDetail(franshierid);
						// Each franchiser found overwrites the previous one. With [12, 15] and
						// both ids found, the name and phone of 15 are printed.
						if(franchiserInfo != null) {
							franchiserName = franchiserInfo.getName();
							franchiserTel = franchiserInfo.getPhone();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Also runs after a JSON error or when no id resolved, writing whatever was found
				// so far, which may be empty strings.
				billInfo.setFranchiserTel(franchiserTel);
				billInfo.setFranchiser(franchiserName);

			}
		}
	}

	/**
	 * 打印单据主方法，获取单据打印模板，然后对签名区域的内容进行处理
	 * @param	printData						单据打印的数据
	 * @param	billType						单据类型
	 * @param	context							装载上下文
	 * @return	printStr						单据打印内容
	 */
	public String printBill(BillItem printData, BillEnum.BillType billType, Context context) {
		// Chooses the signature mode, frames the text, then finishes it. When the bill type has no
		// template mapping, it shows a toast and returns an empty string. Otherwise it adds one
		// more newline when no signature area was printed.
		String printStr;


		//判断是手写签还是电子签
		String imagePath = printData.getPrintStr(BillEnum.NameType.SIGNATURE);
		// A non-empty SIGNATURE value is taken as the path of an electronic signature image;
		// without one, the bill leaves room for a handwritten signature.
		if(imagePath != null && !imagePath.equals("")) {
			mSignnature = E_SIGN;
		} else {
			mSignnature = HAND_SIGN;
		}
		// Records the bill type's enum ordinal through PrefsSys before printing.
		PrefsSys.setPrintType(billType.ordinal());
		// Must be reset before framing because the builders only ever set it to true, so the value
		// would otherwise carry over from the previous bill.
		mNeedSign = false;
		printStr = framePrintStr(printData, billType);

		// null comes from framePrintStr only for bill types its switch leaves unmapped.
		if(printStr == null) {			//单据无打印格式
			printStr = "";
			new WarningView().toast(context, "该类型单据没有定义，暂时无法打印!");
		}
		else if(!mNeedSign)	//不需要签名
		{
			printStr = printStr + "\n";	//走完纸等待撕单
		}

		return printStr;
	}

	/**
	 * Sends finished text to the printer. flag is compared with HAND_SIGN; when it matches,
	 * imagePath names a signature image that is printed as dot data under a caption after the
	 * text. Without a connection, the text (and, for HAND_SIGN, the image path) is passed as the
	 * extras "String" and "ImagePath" to BluetoothSettingActivity, which is started from context.
	 */
	public void StartBluetooth(String printStr, Context context, int flag, String imagePath){
		if (BluetoothManager.isBluetoothConnected()) {
			BluetoothManager.bluetoothPrintData(context, printStr);
			if (flag == PrintBillUtilDB.HAND_SIGN) {
				// getBitmapDotData turns the image file into rows of printer bytes. A null result
				// skips the caption and the image, but the text has already been sent.
				ArrayList<byte[]> imageByte = PhotoUtil.getInstance().
						getBitmapDotData(imagePath);
				if (imageByte != null) {
					BluetoothManager.bluetoothPrintData(context, "客户签名：\n");
					BluetoothManager.bluetoothPrintImage(context,
							imageByte);
					BluetoothManager.bluetoothPrintData(context, "\n\n");
				}
			}
		} else {
			Intent activityIntent = new Intent();
			activityIntent.putExtra("String", printStr
					.toString());
			if (flag == PrintBillUtilDB.HAND_SIGN) {
				activityIntent.putExtra("ImagePath",
						imagePath);
			}
			activityIntent.setClass(context, BluetoothSettingActivity.class);
			context.startActivity(activityIntent);
		}
	}

	/**
	 * 打印单据框架方法，分别获取单据头、体、尾的内容，然后进行合并
	 * @param	printData						单据打印的数据
	 * @param	billType						单据类型
	 * @return	printStr						单据打印内容，单据类型未定义时为null
	 */
	private String framePrintStr(BillItem printData, BillEnum.BillType billType) {
		// Builds the title line plus the parts chosen by bill type. Returns "" for null data, null
		// when the type is not mapped, and the bill text otherwise.
		if(printData == null) {
			return "";
		}

		/*	拼出单据名称,并从数据库取出单据打印模板  */
		String billName = "";
		// Filled by getPrintBillByBillType with lists under head, body or foot. A part that was
		// never queried stays absent, so get returns null, which the builders treat as nothing to
		// print.
		Map<String, ArrayList<ContentValues>> printBillList = new HashMap<String, ArrayList<ContentValues>>();
		StringBuffer printStr = new StringBuffer();

		// Maps each bill type to a title and a template number, which is the billtype value
		// queried in the table.
		switch (billType) {
			case CARSALE:
				billName = "车销销售单";
				getPrintBillByBillType(1, printBillList);
				break;
			case CARORDER:
				billName = "车销订单";
				getPrintBillByBillType(2, printBillList);
				break;
			case CARDELIVER:
				billName = "车销配送单";
				getPrintBillByBillType(3, printBillList);
				break;
			case CARRETURN:
				billName = "车销退货单";
				getPrintBillByBillType(4, printBillList);
				break;
			case CARRETURNOWE:
				billName = "欠款结算(退款)单";
				getPrintBillByBillType(5, printBillList);
				break;
			case CARONRETURNOWE:
				billName = "欠款结算(收款)单";
				getPrintBillByBillType(6, printBillList);
				break;
			case CARADVANCEPAID:
				billName = "预收款单";
				getPrintBillByBillType(7, printBillList);
				break;
			case CAROWE:
				billName = "批量欠款单";
				getPrintBillByBillType(8, printBillList);
				break;
			case CARCOMMONHEAD:
			case CARCOMMONFOOT:
				if(billType == BillEnum.BillType.CARCOMMONHEAD) {
					billName = "门店信息";
				} else {
					billName = "总金额合计";
				}
				getPrintBillByBillType(9, printBillList);
				break;
			case SALEORDER:
				billName = "销售订单";
				getPrintBillByBillType(10, printBillList);
				break;
			case TELORDER:				//电话订货单借用了销售订单的模板
				billName = "电话订单";
				getPrintBillByBillType(10, printBillList);
				break;
			case SALERETURN:
				billName = "销售退货单";
				getPrintBillByBillType(11, printBillList);
				break;
			// CARADVANCEORDER reads template 2, the same rows as CARORDER, under its own title.
			case CARADVANCEORDER:
				billName = "预收款订单";
				getPrintBillByBillType(2, printBillList);
				break;
			// NETDEVELOPORDER gets a title and falls through to default without loading a
			// template; below, it is printed by the template-free getBodyStr.
			case NETDEVELOPORDER:
				billName = "终端客情下单";
			default:
				break;
		}
		// 未定义的单据类型不打印
		if(billName.equals("")) {
			// An empty title means the switch matched nothing, so printBill shows its warning.
			return null;
		}

		// 单据名称居中
		int titleLen = GpsUtils.calcTextRealCharNum(billName, MAX_CHAR_NUM_EVERY_LINE);
		// Centres the title. With a measured width of 10, (32 - 10) / 2 = 11 spaces go before it.
		// Integer division drops an odd column, and a title wider than 32 gives a negative count,
		// so no spaces are added.
		int spaceLen = (MAX_CHAR_NUM_EVERY_LINE - titleLen)/2;
		for(int i = 0; i < spaceLen; i++) {
			printStr.append(" ");
		}
		printStr.append(billName);
		printStr.append("\n");
		// Head and foot both load template 9, which holds both parts; only the part matching the
		// type is printed.
		if(billType == BillEnum.BillType.CARCOMMONHEAD) {
			ArrayList<ContentValues> headBillList = printBillList.get(BILL_POSITIONTYPE[0]);
			getHeadOrFootStr(printData, headBillList, printStr, true);
		}else if(billType == BillEnum.BillType.CARCOMMONFOOT){
			ArrayList<ContentValues> footBillList = printBillList.get(BILL_POSITIONTYPE[2]);
			getHeadOrFootStr(printData, footBillList, printStr, false);
		}else if(billType == BillEnum.BillType.CAROWE) {
			ArrayList<ContentValues> bodyBillList = printBillList.get(BILL_POSITIONTYPE[1]);
			getOwnBatchBodyStr(printData, bodyBillList, printStr);
			getBodyFootStr(printData, bodyBillList, printStr, false);
		}else if(billType == BillEnum.BillType.NETDEVELOPORDER) {
			getBodyStr(printData, printStr);
		}
		else {
			// 单据体
			ArrayList<ContentValues> bodyBillList = printBillList.get(BILL_POSITIONTYPE[1]);
			// The same body list feeds both calls. getBodyStr reads which item columns are listed;
			// getBodyFootStr reads the total and signature fields and sorts the list by sn in
			// place.
			getBodyStr(printData, bodyBillList, printStr);
			getBodyFootStr(printData, bodyBillList, printStr, false);
		}

		// Logs the whole bill text at verbose level.
		Log.v("printstr", printStr.toString());
		return printStr.toString();

	}

	/**
	 * 获取指定单据类型的打印模板
	 * @param	billType						单据模板类型
	 * @param	printBillList					取出来list后的存储对象
	 */
	private void getPrintBillByBillType(int billType, Map<String, ArrayList<ContentValues>> printBillList) {

		// Loads template rows for one billtype into printBillList. Type 9 is the combined panel:
		// its head rows (contenttype 1) and foot rows (contenttype 3) are queried separately and
		// stored under head and foot. Any other type stores only its contenttype 2 rows under
		// body. Each part is stored even when empty, so the builders get an empty list rather than
		// null.
		if(printBillList == null) {
			return;
		}

		Cursor cur = null;
		if (billType == 9) //合并打印面板
		{
			// Two passes: j = 0 reads head rows with contenttype 1, j = 1 reads foot rows with
			// contenttype 3.
			for(int j = 0; j < 2; j++)
			{
				int index;
				if (j == 0) //合并打印头
				{
					index = 1;
				}
				else //合并打印尾
				{
					index = 3;
				}
				try {
					// All columns are selected, _id included, so distinct only merges rows equal
					// in every column. Rows come back in database order; the builders sort them by
					// sn.
					cur = mSQLiteDatabase.query(true, TABLE_BASIC_BILLPRINT, null,
							AckBillPrintColums.TABLE_BILLTYPE + " = ? " + " and " + AckBillPrintColums.TABLE_CONTENTTYPE + " =? ",
							new String[] {String.valueOf(billType), String.valueOf(index)}, null, null, null, null);
				} catch (Exception e) {
					// If query throws, cur was never assigned, so this part ends up as an empty
					// list.
					if (cur != null) {
						cur.close();
					}
				}
				ArrayList<ContentValues> partPrintBill = new ArrayList<ContentValues>();
				// Copies the cursor into ContentValues so the cursor can be closed before
				// formatting. billtype, fieldid and flag are not copied because no builder reads
				// them.
				if(cur != null&&cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						String nameType = cur.getString(cur.getColumnIndex(AckBillPrintColums.TABLE_FIELDNAME));
						String name = cur.getString(cur.getColumnIndex(AckBillPrintColums.TABLE_LABELNAME));
						int type = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_FIELDTYPE));
						int locationType = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_CONTENTTYPE));
						int showFlag = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_ISPRINTLABLE));
						int allRow = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_FORMAT));
						int sn = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_SN));
						ContentValues cv = new ContentValues();
						cv.put(AckBillPrintColums.TABLE_FIELDNAME, nameType);
						cv.put(AckBillPrintColums.TABLE_LABELNAME, name);
						cv.put(AckBillPrintColums.TABLE_FIELDTYPE, type);
						cv.put(AckBillPrintColums.TABLE_CONTENTTYPE, locationType);
						cv.put(AckBillPrintColums.TABLE_ISPRINTLABLE, showFlag);
						cv.put(AckBillPrintColums.TABLE_FORMAT, allRow);
						cv.put(AckBillPrintColums.TABLE_SN, sn);
						partPrintBill.add(cv);
					} while(cur.moveToNext());
				}
				if(cur != null) {
					cur.close();
				}

				// index - 1 maps 1 to head and 3 to foot.
				printBillList.put(BILL_POSITIONTYPE[index -1], partPrintBill);	//加入到打印模板
			}
		}
		else //非合并打印面板
		{
			try {
				// contenttype 2 selects body rows only, so for these types any head or foot rows
				// stored under the same billtype are not loaded.
				cur = mSQLiteDatabase.query(true, TABLE_BASIC_BILLPRINT, null,
						AckBillPrintColums.TABLE_BILLTYPE + " = ? " + " and " + AckBillPrintColums.TABLE_CONTENTTYPE + " =? ",
						new String[] {String.valueOf(billType), String.valueOf(2)}, null, null, null, null);
				//若非合并打印面板，则单据体值为2
			} catch (Exception e) {
				if (cur != null) {
					cur.close();
				}
			}
			ArrayList<ContentValues> partPrintBill = new ArrayList<ContentValues>();
			if(cur != null&&cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					String nameType = cur.getString(cur.getColumnIndex(AckBillPrintColums.TABLE_FIELDNAME));
					String name = cur.getString(cur.getColumnIndex(AckBillPrintColums.TABLE_LABELNAME));
					int type = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_FIELDTYPE));
					int locationType = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_CONTENTTYPE));
					int showFlag = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_ISPRINTLABLE));
					int allRow = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_FORMAT));
					int sn = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_SN));
					ContentValues cv = new ContentValues();
					cv.put(AckBillPrintColums.TABLE_FIELDNAME, nameType);
					cv.put(AckBillPrintColums.TABLE_LABELNAME, name);
					cv.put(AckBillPrintColums.TABLE_FIELDTYPE, type);
					cv.put(AckBillPrintColums.TABLE_CONTENTTYPE, locationType);
					cv.put(AckBillPrintColums.TABLE_ISPRINTLABLE, showFlag);
					cv.put(AckBillPrintColums.TABLE_FORMAT, allRow);
					cv.put(AckBillPrintColums.TABLE_SN, sn);
					partPrintBill.add(cv);
				} while(cur.moveToNext());
			}
			if(cur != null) {
				cur.close();
			}

			printBillList.put(BILL_POSITIONTYPE[1], partPrintBill);	//加入到打印模板
		}


	}


	/**
	 * 依据对应单据内打印模板与打印数据获取单据头、尾内容
	 * @param	printData						单据打印的数据
	 * @param	partBillList					单据的打印模板
	 * @param	printStr						追加单据头、尾内容的总单据内容
	 */
	private static void getHeadOrFootStr(BillItem printData, ArrayList<ContentValues> partBillList, StringBuffer printStr, Boolean isHead) {
		// Builds the head or foot of the combined panel from rows sorted by sn. tempStr holds the
		// line being built, and isLastAllRow true means nothing is pending. A field with format 1
		// closes its line. Any other field waits in tempStr so the next one can join it on the
		// same line if the joined text fits in 32 columns. isHead is not read.
		if(printData == null || partBillList == null || partBillList.size() == 0) {
			return;
		}
		boolean isLastAllRow = true;	//换行标志
		String tempStr = "";
		// Sorting before the loop is what makes sn the print order; it reorders the caller's list.
		orderBillList(partBillList);

		// 首先对模板list进行排序

		int size = partBillList.size();
		for(int i = 0; i < size; i++) {
			ContentValues cvBill = partBillList.get(i);
			String nameType = cvBill.getAsString(AckBillPrintColums.TABLE_FIELDNAME);
			String name = cvBill.getAsString(AckBillPrintColums.TABLE_LABELNAME);
			int type = cvBill.getAsInteger(AckBillPrintColums.TABLE_FIELDTYPE);
			int showFlag = cvBill.getAsInteger(AckBillPrintColums.TABLE_ISPRINTLABLE);
			int allRow = cvBill.getAsInteger(AckBillPrintColums.TABLE_FORMAT);

			// These summary fields always print their label, and get a default label when the
			// template leaves it empty.
			if(nameType.equalsIgnoreCase("allDiscount")){
				showFlag = 1;
                if ((name == null) || (name.length() == 0)) {
                	name = "优惠合计";
                }
			}else if(nameType.equalsIgnoreCase("allCurrentPaid")){
				showFlag = 1;
                if ((name == null) || (name.length() == 0)) {
                	name = "收款合计";
                }
			}else if(nameType.equalsIgnoreCase("allAdvance")){
				showFlag = 1;
                if ((name == null) || (name.length() == 0)) {
                	name = "预收余额";
                }
			}else if(nameType.equalsIgnoreCase("allArrears")){
				showFlag = 1;
                if ((name == null) || (name.length() == 0)) {
                	name = "应收余额";
                }
			}else if(nameType.equalsIgnoreCase("signature")){
                if ((name == null) || (name.length() == 0)) {
                	name = "签名";
                }
			}
			// A signature field sets mNeedSign so printBill skips its final feed. In HAND_SIGN
			// mode, anything pending plus the label is written followed by two blank lines for
			// signing. In E_SIGN mode, format 1 writes it on its own line; otherwise the label
			// stays pending to share a line.
			if(nameType.equalsIgnoreCase("signature")){
                mNeedSign = true;
                if(showFlag == 1){	//显示名称标志判断
                    tempStr += name;
                    tempStr += ":";	//拼签名
                }
                if(mSignnature == HAND_SIGN){	//手写签名
                	tempStr += "\n";	//签名预留空间
                	tempStr += "\n";	//签名预留空间
                    printStr.append(tempStr);	//必须
                    tempStr = "";
                    isLastAllRow = true;
                }
                else if (allRow == 1) {		//判断是否换行
                	printStr.append(tempStr);
                    printStr.append("\n");	//签名预留空间
                    tempStr = "";
                    isLastAllRow = true;
                }
                else  {	//签名无特别格式时，与其他合并显示
                	isLastAllRow = false;
                }
			} else {
				// A previous field is pending. The i > 0 test only guards the first pass, where
				// isLastAllRow is still true anyway.
				if(isLastAllRow == false && i > 0) {		//非换行+非首次
					// A format 1 field after a pending one: the pending text is ended with a
					// newline but not yet written, and this field is appended after it so both are
					// written together below.
					if(allRow == 1) {
						tempStr = tempStr + "\n";
						isLastAllRow = true;
					} else {
						isLastAllRow = false;
						String lastTempStr = tempStr;
						tempStr = tempStr + " ";
						if(showFlag == 1) {		//显示名称标志判断
							tempStr += name;	//拼名称
							if(type == 1) {		//区分名称类型
								tempStr += ":";	//拼分隔符
								tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));	//拼整项内容
							}
						}
						else {
							// With the label hidden and type not 1, this field has nothing to
							// print, so the pending line is written and the field is dropped.
							if(type != 1) {		//非内容拼接
								tempStr = tempStr + "\n";
								printStr.append(tempStr);
								tempStr = "";	//必须
								isLastAllRow = true;
								continue;		//若希望在非名称类型拼接时换行，则可换行并跳过此次拼接
							}
							else {
								tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));
							}
						}

						//判断当前可拼字符串长度是否可以打印当前打印内容
						int tempStrLen = GpsUtils.calcTextRealCharNum(tempStr, MAX_CHAR_NUM_EVERY_LINE);
						// Example: pending text of width 14, one space and a field of width 12
						// give 27, which fits, so both go out as one line and nothing is left
						// pending.
						if(tempStrLen <= MAX_CHAR_NUM_EVERY_LINE) {		//当前长度满足需要，不需换行
							tempStr = tempStr + "\n";
							printStr.append(tempStr);
							tempStr = "";
							isLastAllRow = true;
							continue;
						} else {										//长度超过上限，换行
							tempStr = lastTempStr;
							tempStr = tempStr + "\n";
							printStr.append(tempStr);
							tempStr = "";
						}
					}
				} else {	//换行标志为1或第一行
					if(allRow == 1) //换行对应值为1
					{
						isLastAllRow = true;
					} else {
						isLastAllRow = false;
					}
				}
				//以下为与打印数据结合，拼实际的打印单据
				if(showFlag == 1) {	//显示名称标志判断
					// type 1 fields print label, colon and the value from printData.getPrintStr.
					// Other types print only the label, or nothing when the label is hidden.
					tempStr = tempStr + name;
					if(type == 1) {	//区分名称类型
						tempStr += ":";		//拼分隔符
						tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));	//拼整项内容
					}
				}
				else {
					if(type == 1) {		//区分名称类型
						tempStr += printData.getPrintStr(BillEnum.getNameType(nameType)) ;	//拼内容
					}
				}
				// Written now only when the field closes its line; otherwise it stays in tempStr.
				if(isLastAllRow) {
					tempStr += "\n";
					printStr.append(tempStr);
					tempStr = "";	//必须
				}
			}
		}
		// Writes a field still left waiting after the last row.
		if(!isLastAllRow) {						//若未换行，则在结束时换行
			tempStr += "\n";
			printStr.append(tempStr);
		}

	}

	/**
	 * 对模板按序排序
	 * @param	partBillList					单据的打印模板
	 */
	private static void orderBillList(ArrayList<ContentValues> partBillList) {
        // Sorts in place by ascending sn. Collections.sort is stable, so rows with equal sn keep
        // the order the cursor gave them.
        if((partBillList == null) || (partBillList.size() == 0)) {
            return;
        }
        Comparator<ContentValues> comparator = new Comparator<ContentValues>() {
              public int compare(ContentValues obj1, ContentValues obj2) {
                  int obj1SN = obj1.getAsInteger(AckBillPrintColums.TABLE_SN);
                  int obj2SN = obj2.getAsInteger(AckBillPrintColums.TABLE_SN);
                  // The explicit comparison returns -1, 0 or 1 without subtracting, so extreme sn
                  // values cannot overflow the result.
                  return (obj1SN > obj2SN) ? 1 : ((obj1SN < obj2SN) ? -1 : 0);
              }
         };
		Collections.sort(partBillList, comparator);
	}

	/**
	 * 不依赖打印模板，按默认格式获取单据体内容
	 * @param	printData						单据打印的数据
	 * @param	printStr						追加单据体内容的总单据内容
	 */
	private static void getBodyStr(BillItem printData, StringBuffer printStr) {
		// Template-free item list used for NETDEVELOPORDER. It prints a header of quantity, unit
		// price and subtotal. For each commodity it then prints a name line and up to two value
		// rows, big unit first and then small unit.
		if(printData == null) {
			return;
		}

		ArrayList<BillItem.CommodityItem> comodityList = printData.getCommodityList();
		// An empty commodity list prints nothing, not even the header row.
		if(comodityList.size() == 0) {
			return;
		}

		// Fixed switches: name, scale, quantity, price and subtotal print; batch and production
		// date do not.
		boolean isCommodityNameShow = true;	//品项名称服务器未给，走默认打印
		boolean isScaleNameShow = true;		//品项规格服务器未给，走默认打印
		boolean isBatchShow = false;		//品项批次服务器未给，走默认打印
		boolean isProductionDate = false;	//品项生产日期服务器未给，走默认打印
	    boolean isNumShow = true;			//品项数量服务器未给，走默认打印
	    boolean isPriceShow = true;			//品项单价服务器未给，走默认打印
	    boolean isSubtotalShow = true;		//品项小计服务器未给，走默认打印
		String numStr = "数量";
		String priceStr = "单价";
		String subtotalStr = "小计";

		if(isNumShow) {
			printStr.append(numStr);
			printStr.append("      ");
		}
		if(isPriceShow) {
			printStr.append(priceStr);
			printStr.append("     ");
		}
		if(isSubtotalShow) {
			printStr.append(subtotalStr);
			printStr.append("(元)");
		}
		printStr.append("\n");

		// Each commodity's text is built in tempStr and appended to printStr only once it is
		// complete.
		int size = comodityList.size();
		for(int i = 0; i < size; i++) {
			// 存放一项商品的内容
			String tempStr = "";

			// 首先拼赠品标示以及商品名称
			BillItem.CommodityItem item = comodityList.get(i);
			// getCommoditySum returns an array read here as name, scale, big unit and small unit
			// at indices 0 to 3. Id 0 skips CommodityDB, and a local array is built from the
			// item's own name, an empty scale and default unit strings.
			int commodityId = item.getCommodityId();
			String[] commoditySum = null;
			if(commodityId == 0) {
				commoditySum = new String[]{item.getCommodityName(), "", "件", "瓶", "1"};
			} else {
			    commoditySum = CommodityDB.getInstance().getCommoditySum(commodityId, 0);
			}

			if(item.isIsGift()) {				//赠品名称增加“赠”
				tempStr = "赠:";
			}
			if(isCommodityNameShow) {
				String commodityNameStr =  commoditySum[0];
				tempStr += commodityNameStr;	//拼品项名称
			}

			if(isScaleNameShow) {
				String scaleNameStr = commoditySum[1];
				tempStr += scaleNameStr;
			}

			// 批次、日期放在规格后，并加括号展示
			if(isBatchShow) {
				String batchStr = item.getBatch();
				tempStr += "(";
				tempStr += batchStr;
				tempStr += ")";
			}
			if(isProductionDate) {
				String productionDateStr = item.getmProductionDate();
				tempStr += "(";
				tempStr += productionDateStr;
				tempStr += ")";
			}
			//判断当前可拼字符串长度是否可以打印品项名称，规格，批号，日期
			if(GpsUtils.calcTextRealCharNum(tempStr, MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
				// Ends the name line unless its measured width is an exact multiple of 32. A width
				// of 20 gets a newline; a width of 32 does not.
				tempStr = tempStr + "\n";
			}


			// 然后处理两排信息，大单位到小单位
			numStr = item.getBigNum();
			// A value row is printed only when its quantity string is non-empty, so an item with
			// only small units prints one row.
			priceStr = item.getBigPrice();
			if(numStr != null && numStr.length() > 0) {
				// Gifts get a subtotal of 0 whatever their price. Otherwise the price converted by
				// priceStrToLong is multiplied by the quantity: a price converting to 1250 with
				// quantity 3 gives 3750, which longToPriceStr turns back into text.
				long total = 0;
				if(item.isIsGift()) {
					total = 0;
				} else {
					total = GpsUtils.priceStrToLong(priceStr) * GpsUtils.strToInt(numStr);
				}

				if(isNumShow) {
                    // %-8s left-justifies in 8 characters, so quantity plus unit is padded with
                    // trailing spaces to 8. This keeps the price and subtotal columns at fixed
                    // offsets under the header.
                    numStr = String.format("%-8s", (numStr + commoditySum[2]));
                    tempStr += numStr;
                    tempStr += " ";			//空格方便处理
                    if(isPriceShow == false && isSubtotalShow == false)	//若数量、单价、小计任意存在，则不需换行
                    {
                    	tempStr += "\n";
                    }
				}
				if(isPriceShow) {
					if ((priceStr == null) || (priceStr.length() == 0)) {
						priceStr = "";
					}
					// An empty price still takes its 8-character slot, which keeps the subtotal
					// aligned.
					priceStr = String.format("%-8s", priceStr);
					tempStr += priceStr;
					tempStr += " ";			//空格方便处理
                    if(isSubtotalShow == false)	//若单价、小计任意存在，则不需换行
                    {
                    	tempStr += "\n";
                    }
				}
				if(isSubtotalShow) {
					subtotalStr = String.format("%-8s", GpsUtils.longToPriceStr(total));
					tempStr += subtotalStr;
					tempStr += "\n";
				}
			}

			// Same row for the small unit, taking its unit from index 3 of the commodity array.
			numStr = item.getSmallNum();
			priceStr = item.getSmallPrice();
			if(numStr != null && numStr.length() > 0) {
				long total = 0;
				if(item.isIsGift()) {
					total = 0;
				} else {
					total = GpsUtils.priceStrToLong(priceStr) * GpsUtils.strToInt(numStr);
				}

				if(isNumShow) {
                    numStr = String.format("%-8s", (numStr + commoditySum[3]));
                    tempStr += numStr;
                    tempStr += " ";			//空格方便处理
                    if(isPriceShow == false && isSubtotalShow == false)	//若数量、单价、小计任意存在，则不需换行
                    {
                    	tempStr += "\n";
                    }
				}
				if(isPriceShow) {
					if ((priceStr == null) || (priceStr.length() == 0)) {
						priceStr = "";
					}
					priceStr = String.format("%-8s", priceStr);
					tempStr += priceStr;
					tempStr += " ";			//空格方便处理
                    if(isSubtotalShow == false)	//若单价、小计任意存在，则不需换行
                    {
                    	tempStr += "\n";
                    }
				}
				if(isSubtotalShow) {
					subtotalStr = String.format("%-8s", GpsUtils.longToPriceStr(total));
					tempStr += subtotalStr;
					tempStr += "\n";
				}
            }

			// 将一项商品内容加入最终打印结果中
			printStr.append(tempStr);
		}
	}

	/**
	 * 依据对应单据内打印模板与打印数据获取单据体内容
	 * @param	printData						单据打印的数据
	 * @param	bodyBillList					单据的打印模板
	 * @param	printStr						追加单据体内容的总单据内容
	 */
	private static void getBodyStr(BillItem printData, ArrayList<ContentValues> bodyBillList, StringBuffer printStr) {

		// Template version of the item list. The body rows only decide which columns print, and
		// the header labels stay fixed. Row order does not matter for these switches, so the rows
		// are not sorted here.
		if ((printData == null) || (bodyBillList == null) || (bodyBillList.size() == 0)) {
			return;
		}

		ArrayList<BillItem.CommodityItem> comodityList = printData.getCommodityList();
		if(comodityList.size() == 0) {
			return;
		}

		// Each column is off unless its fieldname is among the body rows; unknown fieldnames are
		// ignored.
		boolean isCommodityNameShow = false;	// 模板中配置了该字段时才打印
		boolean isScaleNameShow = false;
		boolean isBatchShow = false;
		boolean isProductionDate = false;
		boolean isNumShow = false;
		boolean isPriceShow = false;
		boolean isSubtotalShow = false;
		String numStr = "";
		String priceStr = "";
		String subtotalStr = "";

		int size = bodyBillList.size();
		for(int i = 0; i < size; i++) {
			ContentValues cvBill = bodyBillList.get(i);
			String nameType = cvBill.getAsString(AckBillPrintColums.TABLE_FIELDNAME);
			if(nameType.equalsIgnoreCase("commodityName")) {
				isCommodityNameShow = true;
			} else if(nameType.equalsIgnoreCase("scaleName")) {
				isScaleNameShow = true;
			} else if(nameType.equalsIgnoreCase("batch")) {
				isBatchShow = true;
			} else if(nameType.equalsIgnoreCase("productDate")) {
				isProductionDate = true;
			} else if(nameType.equalsIgnoreCase("price")) {
				isPriceShow = true;
				priceStr = "单价";
			} else if(nameType.equalsIgnoreCase("num")) {
				isNumShow = true;
				numStr = "数量";
			} else if(nameType.equalsIgnoreCase("subTotal")) {
				isSubtotalShow = true;
				subtotalStr = "小计";
			}
		}

		// The header shows only enabled columns; with none enabled it is just a newline.
		if(isNumShow) {
			printStr.append(numStr);
			printStr.append("      ");
		}
		if(isPriceShow) {
			printStr.append(priceStr);
			printStr.append("     ");
		}
		if(isSubtotalShow) {
			printStr.append(subtotalStr);
			printStr.append("(元)");
		}
		printStr.append("\n");

		size = comodityList.size();
		for(int i = 0; i < size; i++) {
			// 存放一项商品的内容
			String tempStr = "";

			// 首先拼赠品标示以及商品名称
			BillItem.CommodityItem item = comodityList.get(i);
			int commodityId = item.getCommodityId();
			String[] commoditySum = null;
			// Id 0 uses the item's own name and default units; other ids are resolved through
			// CommodityDB.
			if(commodityId == 0) {
				commoditySum = new String[]{item.getCommodityName(), "", "件", "瓶", "1"};
			} else {
			   commoditySum = CommodityDB.getInstance().getCommoditySum(commodityId, 0);
			}
			if(item.isIsGift()) {				//赠品名称增加“赠”
				tempStr = "赠:";
			}
			if(isCommodityNameShow) {
				String commodityNameStr =  commoditySum[0];
				tempStr += commodityNameStr;	//拼品项名称
			}

			if(isScaleNameShow) {
				String scaleNameStr = commoditySum[1];
				tempStr += scaleNameStr;
			}

			// 批次、日期放在规格后，并加括号展示
			if(isBatchShow) {
				String batchStr = item.getBatch();
				tempStr += "(";
				tempStr += batchStr;
				tempStr += ")";
			}
			if(isProductionDate) {
				String productionDateStr = item.getmProductionDate();
				tempStr += "(";
				tempStr += productionDateStr;
				tempStr += ")";
			}
			// No newline is added only when the measured width is an exact multiple of 32.
			if(GpsUtils.calcTextRealCharNum(tempStr, MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
				tempStr = tempStr + "\n";
			}

			// 然后处理两排信息，大单位到小单位
			numStr = item.getBigNum();
			// Value rows follow the same steps as the template-free version. With quantity off but
			// price on, a row starts directly with the price.
			priceStr = item.getBigPrice();
			if(numStr != null && numStr.length() > 0) {
				long total = 0;

				if(item.isIsGift()) {
					total = 0;
				} else {
					total = GpsUtils.priceStrToLong(priceStr) * GpsUtils.strToInt(numStr);
				}

				if(isNumShow) {
                        numStr = String.format("%-8s", (numStr + commoditySum[2]));
                        tempStr += numStr;
                        tempStr += " ";			//空格方便处理
                        if (isPriceShow == false && isSubtotalShow == false)    //若数量、单价、小计任意存在，则不需换行
                        {
                            tempStr += "\n";
                        }
				}
				if(isPriceShow) {
					if ((priceStr == null) || (priceStr.length() == 0)) {
						priceStr = "";
					}
					priceStr = String.format("%-8s", priceStr);
					tempStr += priceStr;
					tempStr += " ";			//空格方便处理
					if (isSubtotalShow == false)    //若单价、小计任意存在，则不需换行
					{
						tempStr += "\n";
					}
				}
				if(isSubtotalShow) {
					subtotalStr = String.format("%-8s", GpsUtils.longToPriceStr(total));
					tempStr += subtotalStr;
					tempStr += "\n";
				}
			}

			numStr = item.getSmallNum();
			priceStr = item.getSmallPrice();
			if(numStr != null && numStr.length() > 0) {
				long total = 0;

				if(item.isIsGift()) {
					total = 0;
				} else {
					total = GpsUtils.priceStrToLong(priceStr) * GpsUtils.strToInt(numStr);
				}

				if(isNumShow) {
                        numStr = String.format("%-8s", (numStr + commoditySum[3]));
                        tempStr += numStr;
                        tempStr += " ";			//空格方便处理
                        if (isPriceShow == false && isSubtotalShow == false)    //若数量、单价、小计任意存在，则不需换行
                        {
                            tempStr += "\n";
                        }
				}
				if(isPriceShow) {
					if ((priceStr == null) || (priceStr.length() == 0)) {
						priceStr = "";
					}
					priceStr = String.format("%-8s", priceStr);
					tempStr += priceStr;
					tempStr += " ";			//空格方便处理
					if (isSubtotalShow == false)    //若单价、小计任意存在，则不需换行
					{
						tempStr += "\n";
					}
				}
				if(isSubtotalShow) {
					subtotalStr = String.format("%-8s", GpsUtils.longToPriceStr(total));
					tempStr += subtotalStr;
					tempStr += "\n";
				}
            }

			// 将一项商品内容加入最终打印结果中
			printStr.append(tempStr);
		}
	}

	/**
	 * 获取单据体底部打印内容
	 * @param	printData						单据打印的数据
	 * @param	partBillList					单据的打印模板
	 * @param	printStr						需添加底部内容的总单据内容
	 * @param	isHead							是否是头部内容
	 */
	private static void getBodyFootStr(BillItem printData, ArrayList<ContentValues> partBillList, StringBuffer printStr, Boolean isHead) {
		// Prints total and signature fields for ordinary bills from the body rows. It handles only
		// account, discount, currentPaid, advancePaid and signature, and skips every other
		// fieldname. The line layout follows the same pending-field rules as getHeadOrFootStr.
		// isHead is not read.
		if(printData == null || partBillList == null || partBillList.size() == 0) {
			return;
		}
		boolean isLastAllRow = true;	//换行标志
		String tempStr = "";
		orderBillList(partBillList);

		// 首先对模板list进行排序

		int size = partBillList.size();
		// Default labels depend on printData.getBillType(). For example, an account row with no
		// label gets a refund wording for 4 and 11, a debt wording for 5 and 6, an order wording
		// for 10, and a receivable wording otherwise.
		int billType = printData.getBillType();

		for(int i = 0; i < size; i++) {
			ContentValues cvBill = partBillList.get(i);
			String nameType = cvBill.getAsString(AckBillPrintColums.TABLE_FIELDNAME);
			String name = cvBill.getAsString(AckBillPrintColums.TABLE_LABELNAME);
			int type = cvBill.getAsInteger(AckBillPrintColums.TABLE_FIELDTYPE);
			int showFlag = cvBill.getAsInteger(AckBillPrintColums.TABLE_ISPRINTLABLE);
			// A hidden label (0) is turned into a shown one, so every handled field prints its
			// label; only values other than 0 and 1 reach the no-label branches below.
			if(showFlag == 0) {
				showFlag = 1;
			}
			int allRow = cvBill.getAsInteger(AckBillPrintColums.TABLE_FORMAT);
			// 根据单据类型决定单据底部字段的默认名称
			if(nameType.equalsIgnoreCase("account")){
				if ((name == null) || (name.length() == 0)) {
					if (billType == 4||billType == 11) { //退货或者销售退货
						name = "应退金额";
					} else if(billType == 5||billType == 6) {
						name = "欠款金额";
					} else if(billType == 10){
						name = "订单金额";
					}else{
						name = "应收金额";
					}
				}
			}else if(nameType.equalsIgnoreCase("discount")){
				if((name == null) || (name.length() == 0)){
					// For discount, currentPaid and advancePaid, the alternate label applies to 4
					// and 5 only, not to 6 or 11.
					if (billType == 4||billType == 5) {
						name = "抹零";
					} else{
						name = "优惠";
					}
				}
			}else if(nameType.equalsIgnoreCase("currentPaid")){
				if((name == null) || (name.length() == 0)){
					if (billType == 4||billType == 5) {
						name = "本次退款";
					} else{
						name = "本次收款";
					}
				}
			}else if(nameType.equalsIgnoreCase("advancePaid")){
				if((name == null) || (name.length() == 0)){
					if (billType == 4||billType == 5) {
						name = "转预收";
					} else{
						name = "预收冲抵";
					}
				}
			}else if(nameType.equalsIgnoreCase("signature")){
                if ((name == null) || (name.length() == 0)) {
                	name = "签名";
                }
			}else{	//其他字段不在底部打印
				continue;
			}
			// Signature handling is the same as in getHeadOrFootStr: it sets mNeedSign and, in
			// HAND_SIGN mode, leaves two blank lines.
			if(nameType.equalsIgnoreCase("signature")){
                mNeedSign = true;
                if(showFlag == 1){	//显示名称标志判断
                    tempStr += name;
                    tempStr += ":";	//拼签名
                }
                if(mSignnature == HAND_SIGN){	//手写签名
                	tempStr += "\n";	//签名预留空间
                	tempStr += "\n";	//签名预留空间
                    printStr.append(tempStr);	//必须
                    tempStr = "";
                    isLastAllRow = true;
                }
                else if (allRow == 1) {		//判断是否换行
                	printStr.append(tempStr);
                    printStr.append("\n");	//签名预留空间
                    tempStr = "";
                    isLastAllRow = true;
                }
                else  {	//签名无特别格式时，与其他合并显示
                	isLastAllRow = false;
                }
			} else {
				// From here the layout matches getHeadOrFootStr. A pending field either joins this
				// one, when the joined width is at most 32, or is written alone first.
				if(isLastAllRow == false && i > 0) {		//非换行+非首次
					if(allRow == 1) {
						tempStr = tempStr + "\n";
						isLastAllRow = true;
					} else {
						isLastAllRow = false;
						String lastTempStr = tempStr;
						tempStr = tempStr + " ";
						if(showFlag == 1) {		//显示名称标志判断
							tempStr += name;	//拼名称
							if(type == 1) {		//区分名称类型
								tempStr += ":";	//拼分隔符
								tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));	//拼整项内容
							}
						}
						else {
							if(type != 1) {		//非内容拼接
								tempStr = tempStr + "\n";
								printStr.append(tempStr);
								tempStr = "";	//必须
								isLastAllRow = true;
								continue;		//若希望在非名称类型拼接时换行，则可换行并跳过此次拼接
							}
							else {
								tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));
							}
						}
						//判断当前可拼字符串长度是否可以打印当前打印内容
						int tempStrLen = GpsUtils.calcTextRealCharNum(tempStr, MAX_CHAR_NUM_EVERY_LINE);
						if(tempStrLen <= MAX_CHAR_NUM_EVERY_LINE) {		//当前长度满足需要，不需换行
							tempStr = tempStr + "\n";
							printStr.append(tempStr);
							tempStr = "";
							isLastAllRow = true;
							continue;
						} else {										//长度超过上限，换行
							tempStr = lastTempStr;
							tempStr = tempStr + "\n";
							printStr.append(tempStr);
							tempStr = "";
						}
					}
				} else {	//换行标志为1或第一行
					if(allRow == 1) //换行对应值为1
					{
						isLastAllRow = true;
					} else {
						isLastAllRow = false;
					}
				}
				//以下为与打印数据结合，拼实际的打印单据
				if(showFlag == 1) {	//显示名称标志判断
					tempStr = tempStr + name;
					if(type == 1) {	//区分名称类型
						tempStr += ":";		//拼分隔符
						tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));	//拼整项内容
					}
				}
				else {
					if(type == 1) {		//区分名称类型
						tempStr += printData.getPrintStr(BillEnum.getNameType(nameType)) ;	//拼内容
					}
				}
				if(isLastAllRow) {
					tempStr += "\n";
					printStr.append(tempStr);
					tempStr = "";	//必须
				}
			}
		}
		if(!isLastAllRow) {						//若未换行，则在结束时换行
			tempStr += "\n";
			printStr.append(tempStr);
		}
	}

	/**
	 * 获取批量欠款单的单据体内容
	 * @param	printData						单据打印的数据
	 * @param	bodyBillList					单据的打印模板
	 * @param	printStr						追加单据体内容的总单据内容
	 */
	private static void getOwnBatchBodyStr(BillItem printData, ArrayList<ContentValues> bodyBillList, StringBuffer printStr) {
		// Body of a batch debt bill. It prints a count line, then for each money item its bill
		// number, owed amount and date, each on its own line, with a blank line between bills. The
		// body rows only switch these three parts on and supply their labels.
		if((printData == null) || (bodyBillList == null) || (bodyBillList.size() == 0)) {
			return;
		}

		ArrayList<BillItem.MoneyItem> moneyList = printData.getMoneyList();
		if(moneyList.size() == 0) {
			return;
		}

		// Each part is off unless listed; an empty or missing label falls back to a default.
		boolean isBillDateShow = false;	// 单据日期
		boolean isBillNoShow = false;	// 单据编码
	    boolean isOweMoneyShow = false;	// 欠款
	    String billNoStr = "";
		String dateStr = "";
		String oweMoneyStr = "";

		int size = bodyBillList.size();
		for(int i = 0; i < size; i++) {
			ContentValues cvBill = bodyBillList.get(i);
			String nameType = cvBill.getAsString(AckBillPrintColums.TABLE_FIELDNAME);
			String name = cvBill.getAsString(AckBillPrintColums.TABLE_LABELNAME);
			if(nameType.equalsIgnoreCase("billDate")) {
				isBillDateShow = true;
				dateStr = name;
                if ((dateStr == null) || (dateStr.length() == 0)) {
                	dateStr = "单据日期";
                }

			} else if(nameType.equalsIgnoreCase("billNo")) {
				isBillNoShow = true;
				billNoStr = name;
                if ((billNoStr == null) || (billNoStr.length() == 0)) {
                	billNoStr = "单据编码";
                }
			} else if(nameType.equalsIgnoreCase("oweMoney")) {
				isOweMoneyShow = true;
				oweMoneyStr = name;
                if ((oweMoneyStr == null) || (oweMoneyStr.length() == 0)) {
                	oweMoneyStr = "欠款";
                }
			}
		}

		// The count comes from printData.getBillNum(), not from the size of the money list.
		printStr.append("单据张数:");
		printStr.append(printData.getBillNum());
		printStr.append("\n");

		size = moneyList.size();
		for(int i = 0; i < size; i++) {
			// 存放一张单据的内容
			String tempStr = "";

			// 首先拼单据编码信息
			BillItem.MoneyItem item = moneyList.get(i);
			if(isBillNoShow) {
				String billNo = item.getBillNo();
                 // Once the field is enabled the label is never empty, because of the default
                 // above, so the label and colon always print.
                 if ((billNoStr != null) && (billNoStr.length() > 0)) {
				    tempStr += billNoStr;	//拼单据编码名称
				    tempStr += ":";
                 }
                tempStr += billNo;
			    tempStr += "\n";
			}

			if(isOweMoneyShow) {
                // The owed amount is parsed as a float and shown with two decimals, so 12.5 prints
                // as 12.50.
                String oweMoney = String.format("%.2f", GpsUtils.strToFloat(item.getOweMoney()));
                tempStr += oweMoneyStr;
                tempStr += ":";
                tempStr += oweMoney;
                tempStr += "\n";
			}
			if(isBillDateShow) {
				String billDate = item.getBillDate();
                if ((dateStr != null) && (dateStr.length() > 0)) {
                   tempStr += dateStr;	//拼单据日期名称
                   tempStr += ":";
                }
                tempStr +=  billDate;
                tempStr += "\n";
			}
			//判断当前可拼字符串长度是否需要补换行
			if(GpsUtils.calcTextRealCharNum(tempStr, MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
				// Adds a newline when the block's measured width is not a multiple of 32. The next
				// line always adds another, so consecutive bills are separated.
				tempStr = tempStr + "\n";
			}
			tempStr = tempStr + "\n";
			// 将一张单据内容加入最终打印结果中
			printStr.append(tempStr);
		}
	}

	/**
	 * Newer framing used by printBillNew, with no title line. Template 9 serves head and foot, and
	 * template 10 serves NETDEVELOPORDER. Any other type loads no rows, so the body lookup is
	 * null, both builders return at once and the result is an empty string.
	 */
	private String framePrintStrNew(BillItem printData, BillEnum.BillType billType) {
		if(printData == null) {
			return "";
		}
		/*	从数据库取出单据打印模板 */
		Map<String, ArrayList<ContentValues>> printBillList = new HashMap<String, ArrayList<ContentValues>>();
		StringBuffer printStr = new StringBuffer();
		switch (billType) {
			case CARCOMMONHEAD:
			case CARCOMMONFOOT:
				getPrintBillByBillTypeNew(9, printBillList);
				break;
			case NETDEVELOPORDER:
				// Every row of template 10 (head, body and foot alike) is loaded under body, and
				// the two builders pick their rows by contenttype.
				getPrintBillByBillTypeNew(10, printBillList);
				break;
			default:
				break;
		}
		// 第一部分：单据头
		if(billType == BillEnum.BillType.CARCOMMONHEAD) {
			ArrayList<ContentValues> headBillList = printBillList.get(BILL_POSITIONTYPE[0]);
			getHeadOrFootStrNew(printData, headBillList, printStr, true);
		}else if(billType == BillEnum.BillType.CARCOMMONFOOT){
			ArrayList<ContentValues> footBillList = printBillList.get(BILL_POSITIONTYPE[2]);
			getHeadOrFootStrNew(printData, footBillList, printStr, false);
		}else {
			// 第二部分：单据体
			ArrayList<ContentValues> bodyBillList = printBillList.get(BILL_POSITIONTYPE[1]);
			// getBodyStrNew uses the rows with contenttype 2 and getBodyFootStrNew those with
			// contenttype 3, both from the same list.
			getBodyStrNew(printData, bodyBillList, printStr);
			getBodyFootStrNew(printData, bodyBillList, printStr, false);
		}
		Log.v("printstr", printStr.toString());
		return printStr.toString();
	}

	/**
	 * 打印单据主方法，获取单据打印模板，然后对签名区域的内容进行处理
	 * @param	printData						单据打印的数据
	 * @param	billType						单据类型
	 * @param	context							装载上下文
	 * @return	printStr						单据打印内容
	 */
	public String printBillNew(BillItem printData, BillEnum.BillType billType, Context context) {
		// Same flow as printBill, but over framePrintStrNew. The final feed depends on mNeedSign,
		// which getBodyFootStrNew sets when the foot holds a signature field.
		String printStr;
		//判断是手写签还是电子签
		String imagePath = printData.getPrintStr(BillEnum.NameType.SIGNATURE);
		if(imagePath != null && !imagePath.equals("")) {
			mSignnature = E_SIGN;
		} else {
			mSignnature = HAND_SIGN;
		}
		PrefsSys.setPrintType(billType.ordinal());
		printStr = framePrintStrNew(printData, billType);
		if(printStr == null) {			//单据无打印格式
			printStr = "";
			new WarningView().toast(context, "该类型单据没有定义，暂时无法打印!");
		}
		else if(!mNeedSign)	//不需要签名
		{
			printStr = printStr + "\n";	//走完纸等待撕单
		}
		return printStr;
	}




	/**
	 * 依据对应单据内打印模板与打印数据获取单据头、尾内容
	 * @param	printData						单据打印的数据
	 * @param	partBillList					单据的打印模板
	 * @param	printStr						追加头尾内容的总单据内容
	 */
	private static void getHeadOrFootStrNew(BillItem printData, ArrayList<ContentValues> partBillList, StringBuffer printStr, Boolean isHead) {
		// Head or foot of the combined panel for printBillNew. It uses the same pending-field
		// layout as getHeadOrFootStr, without default labels or signature handling, and adds
		// padding after a franchiser field. isHead is not read.
		if(printData == null || partBillList == null || partBillList.size() == 0) {
			return;
		}
		boolean isLastAllRow = true;	//换行标志
		String tempStr = "";
		orderBillList(partBillList);
		// 首先对模板list进行排序
		int size = partBillList.size();
		for(int i = 0; i < size; i++) {
			ContentValues cvBill = partBillList.get(i);
			String nameType = cvBill.getAsString(AckBillPrintColums.TABLE_FIELDNAME);
			String name = cvBill.getAsString(AckBillPrintColums.TABLE_LABELNAME);
			int type = cvBill.getAsInteger(AckBillPrintColums.TABLE_FIELDTYPE);
			int showFlag = cvBill.getAsInteger(AckBillPrintColums.TABLE_ISPRINTLABLE);
			int allRow = cvBill.getAsInteger(AckBillPrintColums.TABLE_FORMAT);
			 // A field is pending: a format 1 field closes the pending line, and anything else
			 // tries to share it within 32 columns.
			 if(isLastAllRow == false && i > 0) {		//非换行+非首次
					if(allRow == 1) {
						tempStr = tempStr + "\n";
						isLastAllRow = true;
					} else {
						isLastAllRow = false;
						String lastTempStr = tempStr;
						tempStr = tempStr + " ";
						if(showFlag == 1) {		//显示名称标志判断
							tempStr += name;	//拼名称
							if(type == 1) {		//区分名称类型
								tempStr += ":";	//拼分隔符
								tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));	//拼整项内容
							}
						} else {
							if(type == 1) {		//区分名称类型
								tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));	//无分隔符，拼内容即可
							} else {	//无名称、且类型非内容时，直接换行跳过
								tempStr = tempStr + "\n";
								printStr.append(tempStr);
								tempStr = "";	//必须
								isLastAllRow = true;
								continue;		//若希望在非名称类型拼接时换行，则可换行并跳过此次拼接
							}
						}
						//判断当前可拼字符串长度是否可以打印当前打印内容
						int tempStrLen = GpsUtils.calcTextRealCharNum(tempStr, MAX_CHAR_NUM_EVERY_LINE);
						if(tempStrLen <= MAX_CHAR_NUM_EVERY_LINE) {		//当前长度满足需要，不需换行
							tempStr = tempStr + "\n";
							printStr.append(tempStr);
							tempStr = "";
							isLastAllRow = true;
							continue;
						} else {										//长度超过上限，换行
							tempStr = lastTempStr;
							tempStr = tempStr + "\n";
							printStr.append(tempStr);
							tempStr = "";
						}
					}
				} else {	//换行标志为1或第一行
					if(allRow == 1) {
						isLastAllRow = true;
					} else {
						isLastAllRow = false;
					}
				}

				//以下为与打印数据结合，拼实际的打印单据
				if(showFlag == 1) {	//显示名称标志判断
					tempStr = tempStr + name;
					if(type == 1) {	//区分名称类型
						tempStr += ":";		//拼分隔符
						tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));	//拼整项内容
					}
				} else {
					if(type == 1) {		//区分名称类型
						tempStr += printData.getPrintStr(BillEnum.getNameType(nameType)) ;	//拼内容
					}
				}
				if(isLastAllRow) {
					tempStr += "\n";
					printStr.append(tempStr);
					tempStr = "";	//必须
				}

				// 经销商之后的内容居中
				if(nameType.equalsIgnoreCase("franchiser")) {
					// After a franchiser field, spaces are added to printStr based on what is
					// still pending in tempStr. A pending width of 12 gives (32 - 12) / 2 = 10
					// spaces, which come before the next text written.
					int titleLen = GpsUtils.calcTextRealCharNum(tempStr, MAX_CHAR_NUM_EVERY_LINE);
					int spaceLen = (MAX_CHAR_NUM_EVERY_LINE - titleLen)/2;
					for(int j = 0; j < spaceLen; j++) {
						printStr.append(" ");
					}
				}
		}
		if(!isLastAllRow) {						//若未换行，则在结束时换行
			tempStr += "\n";
			printStr.append(tempStr);
		}
	}


	/**
	 * 依据对应单据内打印模板与打印数据获取单据体内容
	 * @param	printData						单据打印的数据
	 * @param	bodyBillList					单据的打印模板
	 * @param	printStr						追加单据体内容的总单据内容
	 */
	private static void getBodyStrNew(BillItem printData, ArrayList<ContentValues> bodyBillList, StringBuffer printStr) {
		// Item list for printBillNew, driven by body rows (contenttype 2). It prints optional
		// order number and shop name lines, a header, and one name line plus one value line per
		// commodity found in CommodityDB. It ends with a totals section: unit counts for sold and
		// gift items, the total amount and a delivery date. Each row's label and isprintlable flag
		// are kept to decide label printing later.
		if((printData == null) || (bodyBillList == null) || (bodyBillList.size() == 0)) {
			return;
		}
		ArrayList<BillItem.CommodityItem> comodityList = printData.getCommodityList();
		if(comodityList.size() == 0) {
			return;
		}
		boolean isOrderNumShow = false;				// 订单号
		boolean isShopNameShow = false;				// 门店名称
		boolean isCommodityNameShow = false;	  	// 单据体品项名称
		boolean isScaleNameShow = false;			// 单据体品项规格
	    boolean isNumShow = false;					// 品项数量
	    boolean isPriceShow = false;				// 品项单价
	    boolean isSubtotalShow = false;				// 品项小计
	    boolean isNormalShow = false; 				// 单据体正常品项合计
	    boolean isGiftShow = false; 				// 单据体赠品品项合计
	    boolean isDeliverDateShow = false; 			// 配送日期
	    boolean isAccountShow = false;				// 合计金额
	    int showOrderNum = 0;
	    int showShopName = 0;
	    int showCommodityName = 0;				    // 1 打印字段名称
	    int showNormal  = 0;
	    int showGift = 0;
	    int showDeliverDate = 0;
	    int showAccount = 0;
	    String numStr = "";
		String priceStr = "";
		String subtotalStr = "";
		String orderNum = "";
		String account = "";
		String shopName = "";
		String normal = "";
		String gift = "";
		String deliverDate = "";
		String commodityName = "";
		// Running unit counts for sold and gift items. Small-unit counts are added only for small
		// units equal to one of two literal unit strings; other small units are left out of the
		// totals.
		int allBoxes = 0;
		int allBottle = 0;
		int allMention = 0;
		int allGiftBoxes = 0;
		int allGiftBottle = 0;
		int allGiftMention = 0;
		// Sum of the non-gift item amounts, in the units returned by priceStrToLong.
		long allPrice = 0;

		int size = bodyBillList.size();
		int showFlag;
		for(int i = 0; i < size; i++) {
			ContentValues cvBill = bodyBillList.get(i);
			String nameType = cvBill.getAsString(AckBillPrintColums.TABLE_FIELDNAME);
			String name = cvBill.getAsString(AckBillPrintColums.TABLE_LABELNAME);
			int contentType = cvBill.getAsInteger(AckBillPrintColums.TABLE_CONTENTTYPE);
			showFlag = cvBill.getAsInteger(AckBillPrintColums.TABLE_ISPRINTLABLE);
			// Rows of other parts are in the same list when getPrintBillByBillTypeNew loads the
			// template, so they are filtered out here.
			if(contentType == 2){						//contenttype == 2 表明该字段属于体内容
				if(nameType.equalsIgnoreCase("commodityName")) {
					isCommodityNameShow = true;
					commodityName = name;
					showCommodityName = showFlag;
				} else if(nameType.equalsIgnoreCase("scaleName")) {
					isScaleNameShow = true;
				} else if(nameType.equalsIgnoreCase("shopName")) {
					isShopNameShow = true;
					shopName = name;
					showShopName = showFlag;
				} else if(nameType.equalsIgnoreCase("normalProduct")) {
					isNormalShow = true;
					normal = name;
					showNormal = showFlag;
				} else if(nameType.equalsIgnoreCase("giftProduct")) {
					isGiftShow = true;
					gift = name;
					showGift = showFlag;
				} else if(nameType.equalsIgnoreCase("deliverDate")) {
					isDeliverDateShow = true;
					deliverDate = name;
					showDeliverDate = showFlag;
				} else if(nameType.equalsIgnoreCase("orderNumber")) {
					isOrderNumShow = true;
					orderNum = name;
					showOrderNum = showFlag;
				} else if(nameType.equalsIgnoreCase("account2")) {
					isAccountShow = true;
					account = name;
					showAccount = showFlag;
				} else if(nameType.equalsIgnoreCase("price")) {
					isPriceShow = true;
					priceStr = name;
				} else if(nameType.equalsIgnoreCase("num")) {
					isNumShow = true;
					numStr = name;
				} else if(nameType.equalsIgnoreCase("subTotal")) {
					isSubtotalShow = true;
					subtotalStr = name;
				}
			}
		}
		//订单号
		StringBuffer bufferOrderNum = new StringBuffer();
		// The order number line ends with a newline unless its width is an exact multiple of 32;
		// the label is included only when isprintlable is 1.
		if(isOrderNumShow) {
			if(showOrderNum == 1) {
				bufferOrderNum.append(orderNum + ":");
				bufferOrderNum.append(printData.getOrderNum());
				if(GpsUtils.calcTextRealCharNum(bufferOrderNum.toString(), MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
					bufferOrderNum.append("\n");
				}
			} else {
				bufferOrderNum.append(printData.getOrderNum());
				if(GpsUtils.calcTextRealCharNum(bufferOrderNum.toString(), MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
					bufferOrderNum.append("\n");
				}
			}
		}
		printStr.append(bufferOrderNum.toString());

		// 门店名称
		StringBuffer bufferShopName = new StringBuffer();
		// The shop line shows the customer name held in printData, labelled only when isprintlable
		// is 1.
		if(isShopNameShow) {
			if(showShopName == 1) {
				bufferShopName.append(shopName + ":");
				bufferShopName.append(printData.getPrintStr(BillEnum.NameType.CUSTOMERNAME));
				if(GpsUtils.calcTextRealCharNum(bufferShopName.toString(), MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
					bufferShopName.append("\n");
				}
			} else {
				bufferShopName.append(printData.getPrintStr(BillEnum.NameType.CUSTOMERNAME));
				if(GpsUtils.calcTextRealCharNum(bufferShopName.toString(), MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
					bufferShopName.append("\n");
				}
			}
		}
		printStr.append(bufferShopName.toString());


		// Header labels come from the template rows here, not from fixed strings.
		if(isNumShow) {
			printStr.append(numStr);
			printStr.append("      ");
		}
		if(isPriceShow) {
			printStr.append(priceStr);
			printStr.append("     ");
		}
		if(isSubtotalShow) {
			printStr.append(subtotalStr);
			printStr.append("(元)");
		}
		printStr.append("\n");

		size = comodityList.size();
		for(int i = 0; i < size; i++) {
			// 存放一项商品的内容
			String shopNameStr = "";
			String shopDetailStr = "";

			// 首先拼赠品标示以及商品名称
			BillItem.CommodityItem item = comodityList.get(i);
			int commodityId = item.getCommodityId();
			// A commodity that CommodityDB does not return is skipped entirely: nothing is printed
			// and nothing is added to the totals.
			FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(commodityId);
			if(formCommodity != null) {
				if(item.isIsGift()) {			//赠品名称增加“赠”
					shopNameStr = "赠:";
				}
				if(isCommodityNameShow) {
					String commodityNameStr;
					if(showCommodityName == 1) {
						shopNameStr += commodityName + ":";
						commodityNameStr = formCommodity.getName();//商品名称
						shopNameStr +=  commodityNameStr;	//拼品项名称
					} else {
						commodityNameStr = formCommodity.getName();//商品名称
						shopNameStr +=  commodityNameStr;	//拼品项名称
					}
				}
				if(isScaleNameShow) {
					String scaleNameStr = formCommodity.getScaleName();
					shopNameStr += scaleNameStr;
				}
				if(GpsUtils.calcTextRealCharNum(shopNameStr, MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
					shopNameStr = shopNameStr + "\n";
				}
				// 然后处理两排信息，大单位到小单位
				long price;
				// Unlike the older builders, big and small quantities share one value line, which
				// is built only when both quantity strings are non-null.
				numStr = item.getBigNum();
				priceStr = item.getBigPrice();
				String numSmallStr = item.getSmallNum();
				String priceSmallStr = item.getSmallPrice();
				if(numStr != null && numSmallStr != null) {
					price = 0;
					if(item.isIsGift()) {
					} else {
						// Item amount = big price x big quantity + small price x small quantity.
						// If the prices convert to 1200 and 100 and the quantities are 2 and 3,
						// the amount is 2400 + 300 = 2700, which is also added to allPrice.
						long total = GpsUtils.priceStrToLong(priceStr) * GpsUtils.strToInt(numStr);
						long smallTotal = GpsUtils.priceStrToLong(priceSmallStr) * GpsUtils.strToInt(numSmallStr);
						price = total + smallTotal;
						allPrice = allPrice + price;
					}
					shopDetailStr += " ";
					if(isNumShow) {
						// Empty quantity strings print as 0.
						if((numStr != null) && (numStr.length() == 0)) {
							numStr = "0";
						}
						shopDetailStr += numStr;//大包装数量
						shopDetailStr += formCommodity.getBigUnit();
						if((numSmallStr != null) && (numSmallStr.length() == 0)) {
							numSmallStr = "0";
						}
						shopDetailStr += numSmallStr;
						shopDetailStr += formCommodity.getSmallUnit();//小包装单位
                        shopDetailStr += " ";			//空格方便处理
                        // The line is closed here only when neither price nor subtotal follows and
                        // the width is not a multiple of 32.
                        if(isPriceShow == false && isSubtotalShow == false
                        		&& (GpsUtils.calcTextRealCharNum(shopDetailStr, MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0))	//若数量、单价、小计任意存在，则不需换行
                        {
                        	shopDetailStr += "\n";
                        }
					}
					if (!item.isIsGift()) {
	                	allBoxes += GpsUtils.strToInt(numStr);//大包装单位的数量
	                	// A small-unit count is added to the matching total only when the unit
	                	// text equals that literal.
	                	if (formCommodity.getSmallUnit().equals("瓶")) {
	                		allBottle += GpsUtils.strToInt(numSmallStr);
						}
	                	if (formCommodity.getSmallUnit().equals("提")) {
	                		allMention += GpsUtils.strToInt(numSmallStr);
						}
						// 赠品不打印单价与小计
						if(isPriceShow) {
							// Gift items skip price and subtotal; an empty price prints as 0.00
							// for its unit.
							if((priceStr != null) && (priceStr.length() == 0)) {
								priceStr = "0.00";
							}
							shopDetailStr += priceStr;
							shopDetailStr += "/";
							shopDetailStr += formCommodity.getBigUnit();//大包装单价
							if((priceSmallStr != null) && (priceSmallStr.length() == 0)) {
								priceSmallStr = "0.00";
							}
							shopDetailStr += priceSmallStr;
							shopDetailStr += "/";
							shopDetailStr += formCommodity.getSmallUnit();//小包装单价
							shopDetailStr += " ";			//空格方便处理
	                        if(isSubtotalShow == false &&
	                        		GpsUtils.calcTextRealCharNum(shopDetailStr, MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0)	//若单价、小计任意存在，则不需换行
	                        {
	                        	shopDetailStr += "\n";
	                        }
						}
						// The subtotal is the combined big and small amount computed above.
						if(isSubtotalShow) {
							shopDetailStr += "￥";
							shopDetailStr += GpsUtils.longToPriceStr(price);
						}
					}else {
	                	allGiftBoxes += GpsUtils.strToInt(numStr);
	                	if (formCommodity.getSmallUnit().equals("瓶")) {
	                		allGiftBottle += GpsUtils.strToInt(numSmallStr);
						}
	                	if (formCommodity.getSmallUnit().equals("提")) {
	                		allGiftMention += GpsUtils.strToInt(numSmallStr);
						}
					}
				}
				// Ends the value line unless its width is a multiple of 32.
				if(GpsUtils.calcTextRealCharNum(shopDetailStr, MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
					shopDetailStr = shopDetailStr + "\n";
				}
				// 将一项商品内容加入最终打印结果中
				printStr.append(shopNameStr + shopDetailStr);
			}
		}
		// The totals heading is printed even when no total field is enabled.
		printStr.append("合计"+"\n");
		//正常品项
		StringBuffer bufferNormal = new StringBuffer();
		if(isNormalShow) {
			// Sold counts print only when some count is non-zero, as big units followed by the two
			// small-unit totals.
			if(allBoxes != 0 || allBottle != 0 || allMention != 0 ) {
				if(showNormal == 1) {
					bufferNormal.append(normal + ":");
					bufferNormal.append(allBoxes + "件" + allBottle + "瓶" + allMention + "提 ");
					bufferNormal.append(" ");
				} else {
					bufferNormal.append(allBoxes + "件" + allBottle + "瓶" + allMention + "提 ");
					bufferNormal.append(" ");
				}
			}
		}
		//正常品项，金额
		if(isAccountShow) {
			// The total amount continues the same buffer as the sold counts, so both can end up on
			// one line.
			if(showAccount == 1) {
				bufferNormal.append(account + ":￥");
				bufferNormal.append(GpsUtils.longToPriceStr(allPrice));
				if(GpsUtils.calcTextRealCharNum(bufferNormal.toString(), MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
					bufferNormal.append("\n");
				}
			} else {
				bufferNormal.append(GpsUtils.longToPriceStr(allPrice));
				if(GpsUtils.calcTextRealCharNum(bufferNormal.toString(), MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
					bufferNormal.append("\n");
				}
			}
		}
		printStr.append(bufferNormal.toString());
		//赠品
		if(isGiftShow) {
			// Gift counts print only when some gift count is non-zero.
			StringBuffer bufferGift = new StringBuffer();
			if(allGiftBoxes != 0 || allGiftBottle != 0 ||allGiftMention != 0) {
				if(showGift == 1) {
					bufferGift.append(gift + ":");
					bufferGift.append(allGiftBoxes + "件" + allGiftBottle + "瓶" + allGiftMention + "提 ");
					if(GpsUtils.calcTextRealCharNum(bufferGift.toString(), MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
						bufferGift.append("\n");
					}
				} else {
					bufferGift.append(allGiftBoxes + "件" + allGiftBottle + "瓶" + allGiftMention + "提 ");
					if(GpsUtils.calcTextRealCharNum(bufferGift.toString(), MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
						bufferGift.append("\n");
					}
				}
			}
			printStr.append(bufferGift.toString());
		}
		//配送日期
		if(isDeliverDateShow) {
			StringBuffer bufferDate = new StringBuffer();
			if(showDeliverDate == 1) {
				bufferDate.append(deliverDate + ":");
				// The delivery date is the current date-time from GpsUtils.getDateTime, not a
				// value from printData.
				bufferDate.append(GpsUtils.getDateTime());
				if(GpsUtils.calcTextRealCharNum(bufferDate.toString(), MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
					bufferDate.append("\n");
				}
			} else {
				bufferDate.append(GpsUtils.getDateTime());
				if(GpsUtils.calcTextRealCharNum(bufferDate.toString(), MAX_CHAR_NUM_EVERY_LINE) % MAX_CHAR_NUM_EVERY_LINE != 0) {
					bufferDate.append("\n");
				}
			}
			printStr.append(bufferDate.toString());
		}

	}

	/**
	 * 依据对应单据内打印模板与打印数据获取单据尾部内容
	 * @param	printData						单据打印的数据
	 * @param	partBillList					单据的打印模板
	 * @param	printStr						追加尾部内容的总单据内容
	 */
	private static void getBodyFootStrNew(BillItem printData, ArrayList<ContentValues> partBillList, StringBuffer printStr, Boolean isHead) {
		// Foot of a printBillNew bill, built from rows with contenttype 3. A signature row only
		// sets mNeedSign and prints nothing. Other rows follow the same pending-field layout as
		// getHeadOrFootStrNew. isHead is not read.
		if(printData == null || partBillList == null || partBillList.size() == 0) {
			return;
		}
		boolean isLastAllRow = true;	//换行标志
		String tempStr = "";
		// Sorting by sn interleaves rows of all parts, but only the foot rows print, in sn order.
		orderBillList(partBillList);

		// 首先对模板list进行排序

		int size = partBillList.size();
		for(int i = 0; i < size; i++) {
			ContentValues cvBill = partBillList.get(i);
			String nameType = cvBill.getAsString(AckBillPrintColums.TABLE_FIELDNAME);
			String name = cvBill.getAsString(AckBillPrintColums.TABLE_LABELNAME);
			int type = cvBill.getAsInteger(AckBillPrintColums.TABLE_FIELDTYPE);
			int showFlag = cvBill.getAsInteger(AckBillPrintColums.TABLE_ISPRINTLABLE);
			int allRow = cvBill.getAsInteger(AckBillPrintColums.TABLE_FORMAT);
			int contentType = cvBill.getAsInteger(AckBillPrintColums.TABLE_CONTENTTYPE);
			if(contentType == 3){						//contenttype == 3 表明该字段属于尾内容
				if(nameType.equalsIgnoreCase("signature")){
	                mNeedSign = true;
				}else{
					// i counts rows of every part, so the first foot row can have i > 0.
					// isLastAllRow is still true at that point, so the check is unaffected.
					if(isLastAllRow == false && i > 0) {		//非换行+非首次
						if(allRow == 1) {
							tempStr = tempStr + "\n";
							isLastAllRow = true;
						} else {
							isLastAllRow = false;
							String lastTempStr = tempStr;
							tempStr = tempStr + " ";
							if(showFlag == 1) {		//显示名称标志判断
								tempStr += name;	//拼名称
								if(type == 1) {		//区分名称类型
									tempStr += ":";	//拼分隔符
									tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));	//拼整项内容
								}
							} else {
								if(type == 1) {		//区分名称类型
									tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));	//无分隔符，拼内容即可
								} else {	//无名称、且类型非内容时，直接换行跳过
									tempStr = tempStr + "\n";
									printStr.append(tempStr);
									tempStr = "";	//必须
									isLastAllRow = true;
									continue;		//若希望在非名称类型拼接时换行，则可换行并跳过此次拼接
								}
							}
							//判断当前可拼字符串长度是否可以打印当前打印内容
							int tempStrLen = GpsUtils.calcTextRealCharNum(tempStr, MAX_CHAR_NUM_EVERY_LINE);
							if(tempStrLen <= MAX_CHAR_NUM_EVERY_LINE) {		//当前长度满足需要，不需换行
								tempStr = tempStr + "\n";
								printStr.append(tempStr);
								tempStr = "";
								isLastAllRow = true;
								continue;
							} else {										//长度超过上限，换行
								tempStr = lastTempStr;
								tempStr = tempStr + "\n";
								printStr.append(tempStr);
								tempStr = "";
							}
						}
					} else {	//换行标志为1或第一行
						if(allRow == 1) {
							isLastAllRow = true;
						} else {
							isLastAllRow = false;
						}
					}

					//以下为与打印数据结合，拼实际的打印单据
					if(showFlag == 1) {	//显示名称标志判断
						tempStr = tempStr + name;
						if(type == 1) {	//区分名称类型
							tempStr += ":";		//拼分隔符
							tempStr += printData.getPrintStr(BillEnum.getNameType(nameType));	//拼整项内容
						}
					} else {
						if(type == 1) {		//区分名称类型
							tempStr += printData.getPrintStr(BillEnum.getNameType(nameType)) ;	//拼内容
						}
					}
					if(isLastAllRow) {
						tempStr += "\n";
						printStr.append(tempStr);
						tempStr = "";	//必须
					}
				}
			}
		}
		// Writes a field still pending after the last row.
		if(!isLastAllRow) {						//若未换行，则在结束时换行
			tempStr += "\n";
			printStr.append(tempStr);
		}
	}

	/**
	 * 获取指定单据类型的打印模板
	 * @param	billType						单据模板类型
	 * @param	printBillList					取出来list后的存储对象
	 */
	private void getPrintBillByBillTypeNew(int billType, Map<String, ArrayList<ContentValues>> printBillList) {

		// Like getPrintBillByBillType, except that a type other than 9 loads all its rows,
		// whatever their contenttype, into body and leaves the builders to filter them.
		if(printBillList == null) {
			return;
		}
		Cursor cur = null;

		if (billType == 9){ //合并打印面板
			for(int j = 0; j < 2; j++)
			{
				int index;
				if (j == 0) //合并打印头
				{
					index = 1;
				}
				else //合并打印尾
				{
					index = 3;
				}
				try {
					// Same split as the older loader: for template 9, contenttype 1 goes to head
					// and contenttype 3 to foot.
					cur = mSQLiteDatabase.query(true, TABLE_BASIC_BILLPRINT, null,
							AckBillPrintColums.TABLE_BILLTYPE + " = ? " + " and " + AckBillPrintColums.TABLE_CONTENTTYPE + " =? ",
							new String[] {String.valueOf(billType), String.valueOf(index)}, null, null, null, null);
				} catch (Exception e) {
					if (cur != null) {
						cur.close();
					}
				}
				ArrayList<ContentValues> partPrintBill = new ArrayList<ContentValues>();
				if(cur != null&&cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						String nameType = cur.getString(cur.getColumnIndex(AckBillPrintColums.TABLE_FIELDNAME));
						String name = cur.getString(cur.getColumnIndex(AckBillPrintColums.TABLE_LABELNAME));
						int type = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_FIELDTYPE));
						int locationType = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_CONTENTTYPE));
						int showFlag = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_ISPRINTLABLE));
						int allRow = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_FORMAT));
						int sn = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_SN));
						ContentValues cv = new ContentValues();
						cv.put(AckBillPrintColums.TABLE_FIELDNAME, nameType);
						cv.put(AckBillPrintColums.TABLE_LABELNAME, name);
						cv.put(AckBillPrintColums.TABLE_FIELDTYPE, type);
						cv.put(AckBillPrintColums.TABLE_CONTENTTYPE, locationType);
						cv.put(AckBillPrintColums.TABLE_ISPRINTLABLE, showFlag);
						cv.put(AckBillPrintColums.TABLE_FORMAT, allRow);
						cv.put(AckBillPrintColums.TABLE_SN, sn);
						partPrintBill.add(cv);
					} while(cur.moveToNext());
				}
				if(cur != null) {
					cur.close();
				}

				printBillList.put(BILL_POSITIONTYPE[index -1], partPrintBill);	//加入到打印模板
			}
		}
		else //非合并打印面板，取该单据类型的全部字段
		{
			try {
				// Unlike the older loader, this query has no contenttype condition.
				cur = mSQLiteDatabase.query(true, TABLE_BASIC_BILLPRINT, null,
						AckBillPrintColums.TABLE_BILLTYPE + " = ? ",
						new String[] {String.valueOf(billType)}, null, null, null, null);
			} catch (Exception e) {
				if (cur != null) {
					cur.close();
				}
			}
			ArrayList<ContentValues> partPrintBill = new ArrayList<ContentValues>();
			// Copies each row with its contenttype, which getBodyStrNew and getBodyFootStrNew use
			// to pick their rows.
			if(cur != null&&cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					String nameType = cur.getString(cur.getColumnIndex(AckBillPrintColums.TABLE_FIELDNAME));
					String name = cur.getString(cur.getColumnIndex(AckBillPrintColums.TABLE_LABELNAME));
					int type = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_FIELDTYPE));
					int locationType = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_CONTENTTYPE));
					int showFlag = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_ISPRINTLABLE));
					int allRow = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_FORMAT));
					int sn = cur.getInt(cur.getColumnIndex(AckBillPrintColums.TABLE_SN));
					ContentValues cv = new ContentValues();
					cv.put(AckBillPrintColums.TABLE_FIELDNAME, nameType);
					cv.put(AckBillPrintColums.TABLE_LABELNAME, name);
					cv.put(AckBillPrintColums.TABLE_FIELDTYPE, type);
					cv.put(AckBillPrintColums.TABLE_CONTENTTYPE, locationType);
					cv.put(AckBillPrintColums.TABLE_ISPRINTLABLE, showFlag);
					cv.put(AckBillPrintColums.TABLE_FORMAT, allRow);
					cv.put(AckBillPrintColums.TABLE_SN, sn);
					partPrintBill.add(cv);
				} while(cur.moveToNext());
			}
			if(cur != null) {
				cur.close();
			}

			printBillList.put(BILL_POSITIONTYPE[1], partPrintBill);	//加入到打印模板
		}


	}
}
