/*
 * Declares the BillType and NameType constants and turns a field-name string into its NameType.
 * getNameType compares the input case-insensitively against a fixed chain of names, stores the
 * first match in the static mNameType and returns it. Every NameType constant except TYPE_MAX has
 * exactly one string in that chain, and TYPE_MAX covers everything unmatched.
 */
package com.zenvotec.crm.basicinfo.printbill;

public class BillEnum {
	/**
	 * 
	 * 该变量没有初始化
	 */
	private static NameType mNameType;

	/**
	 * 根据名称字符串(忽略大小写)获得对应的名称类型, 无匹配时返回TYPE_MAX, 空串返回null
	 */
	public static NameType getNameType(String nameTypeStr) {
		// The null test comes before length() so a null input returns instead of throwing.
		if(nameTypeStr == null || nameTypeStr.length() == 0) {
			return null;
		}

		// equalsIgnoreCase makes "CustomerName" and "CUSTOMERNAME" both give CUSTOMERNAME, and the
		// first matching branch wins.
		if (nameTypeStr.equalsIgnoreCase("customerName")) {
			mNameType = NameType.CUSTOMERNAME;
		} else if (nameTypeStr.equalsIgnoreCase("linkMobile")) {
			mNameType = NameType.LINKMOBILE;
		} else if (nameTypeStr.equalsIgnoreCase("responsableMan")) {
			mNameType = NameType.RESPONSABLEMAN;
		} else if (nameTypeStr.equalsIgnoreCase("salesman")) {
			// Whole-string comparison, so "salesmanTel" skips this branch and reaches SALESMANTEL
			// below.
			mNameType = NameType.SALESMAN;
		} else if (nameTypeStr.equalsIgnoreCase("salesmanTel")) {
			mNameType = NameType.SALESMANTEL;
		} else if (nameTypeStr.equalsIgnoreCase("franchiser")) {
			mNameType = NameType.FRANCHISER;
		} else if (nameTypeStr.equalsIgnoreCase("franchiserTel")) {
			mNameType = NameType.FRANCHISERTEL;
		} else if (nameTypeStr.equalsIgnoreCase("customerAddress")) {
			mNameType = NameType.CUSTOMERADDRESS;
		} else if (nameTypeStr.equalsIgnoreCase("date")) {
			mNameType = NameType.DATE;
		} else if (nameTypeStr.equalsIgnoreCase("commodityName")) {
			mNameType = NameType.COMMODITYNAME;
		} else if (nameTypeStr.equalsIgnoreCase("scaleName")) {
			// The string scaleName maps to the constant spelled SCALSENAME.
			mNameType = NameType.SCALSENAME;
		} else if (nameTypeStr.equalsIgnoreCase("price")) {
			mNameType = NameType.PRICE;
		} else if (nameTypeStr.equalsIgnoreCase("num")) {
			mNameType = NameType.NUM;
		} else if (nameTypeStr.equalsIgnoreCase("batch")) {
			mNameType = NameType.BATCH;
		} else if (nameTypeStr.equalsIgnoreCase("subTotal")) {
			mNameType = NameType.SUBTOTAL;
		} else if (nameTypeStr.equalsIgnoreCase("productDate")) {
			mNameType = NameType.PRODUCTDATE;
		} else if (nameTypeStr.equalsIgnoreCase("account")) {
			mNameType = NameType.ACCOUNT;
		} else if (nameTypeStr.equalsIgnoreCase("discount")) {
			mNameType = NameType.DISCOUNT;
		} else if (nameTypeStr.equalsIgnoreCase("currentPaid")) {
			mNameType = NameType.CURRENTPAID;
		} else if (nameTypeStr.equalsIgnoreCase("advancePaid")) {
			mNameType = NameType.ADVANCEPAID;
		} else if (nameTypeStr.equalsIgnoreCase("signature")) {
			mNameType = NameType.SIGNATURE;
		} else if (nameTypeStr.equalsIgnoreCase("billNum")) {
			mNameType = NameType.BILLNUM;
		} else if (nameTypeStr.equalsIgnoreCase("billDate")) {
			mNameType = NameType.BILLDATE;
		} else if (nameTypeStr.equalsIgnoreCase("billNo")) {
			mNameType = NameType.BILLNO;
		} else if (nameTypeStr.equalsIgnoreCase("allDiscount")) {
			mNameType = NameType.ALLDISCOUNT;
		} else if (nameTypeStr.equalsIgnoreCase("allCurrentPaid")) {
			mNameType = NameType.ALLCURRENTPAID;
		} else if (nameTypeStr.equalsIgnoreCase("allAdvance")) {
			mNameType = NameType.ALLADVANCE;
		} else if (nameTypeStr.equalsIgnoreCase("allArrears")) {
			mNameType = NameType.ALLARREARS;
		} else if (nameTypeStr.equalsIgnoreCase("orderNumber")) {
			mNameType = NameType.ORDERNUMBER;
		} else if (nameTypeStr.equalsIgnoreCase("shopName")) {
			mNameType = NameType.SHOPNAME;
		} else if (nameTypeStr.equalsIgnoreCase("normalProduct")) {
			mNameType = NameType.NORMALPRODUCT;
		} else if (nameTypeStr.equalsIgnoreCase("giftProduct")) {
			mNameType = NameType.GIFTPRODUCT;
		} else if (nameTypeStr.equalsIgnoreCase("deliverDate")) {
			mNameType = NameType.DELIVERDATE;
		} else if (nameTypeStr.equalsIgnoreCase("enter")) {
			mNameType = NameType.ENTER;
		} else {
			// Any other non-empty string, including a known name with extra spaces, lands here.
			mNameType = NameType.TYPE_MAX;
		}
		// Returns the value just stored in the static field, which keeps it until the next
		// non-empty call overwrites it.
		return mNameType;
	}
	/**
	 * 单据类型
	 *该类不可实例化 
	 */
	public enum BillType {
		/**
		 * ZERO takes ordinal 0 and CARSALE 1; TYPE_MAX, declared last, has ordinal 17, the count
		 * of the constants before it.
		 */
		ZERO,CARSALE,CARORDER,CARDELIVER,CARRETURN,CARRETURNOWE,CARONRETURNOWE,CARADVANCEPAID,CAROWE,CARCOMMONHEAD,CARCOMMONFOOT,
		SALEORDER,TELORDER,SALERETURN,CARADVANCEORDER,ACTIVEORDER,NETDEVELOPORDER,TYPE_MAX
	}
	/**
	 *	枚举
	 *该类不可实例化 
	 */
	public enum NameType {
		/**
		 * Declaration order differs from the check order in getNameType, with SUBTOTAL before
		 * BATCH here, so ordinals do not follow that chain; ENTER is 33 and TYPE_MAX 34.
		 */
		CUSTOMERNAME, LINKMOBILE, RESPONSABLEMAN, SALESMAN, SALESMANTEL, FRANCHISER, FRANCHISERTEL, CUSTOMERADDRESS, DATE,COMMODITYNAME,SCALSENAME,PRICE,NUM,SUBTOTAL,BATCH,PRODUCTDATE,
		ACCOUNT,DISCOUNT,CURRENTPAID,ADVANCEPAID,SIGNATURE,BILLNUM,BILLDATE,BILLNO,ALLDISCOUNT,ALLCURRENTPAID,ALLADVANCE,ALLARREARS,ORDERNUMBER,SHOPNAME,NORMALPRODUCT,GIFTPRODUCT,DELIVERDATE,ENTER,TYPE_MAX
	}
	
}
