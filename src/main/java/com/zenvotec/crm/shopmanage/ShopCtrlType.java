/*
 * Field keys for shop data, such as code, name, channel, address parts, contacts, approval items
 * and collection settings. ShopSelectActivity sends PRO_CUSTOMERNAME_TYPE as the "markId" of a
 * search condition, which shows that these strings name the field a server query filters on.
 */
package com.zenvotec.crm.shopmanage;

/**
 * Holds only string constants; the Javadoc on each one gives the section and field it stands for.
 */
public class ShopCtrlType {
    /** 门店基本信息-编号 */
    public final static String PRO_CUSTOMERCODE_TYPE = "customerCode";
    /** 门店基本信息-客断名称 */
    public final static String PRO_CUSTOMERNAME_TYPE = "customerName";
    /** 门店基本信息-门店通道 */
    public final static String PRO_CHANNEL_TYPE = "channelId";
    /** 门店基本信息-负责人 */
    public final static String PRO_LINKMAN_TYPE = "linkMan";
    /** 门店基本信息-联系电话 */
    public final static String PRO_LINKMOBILE_TYPE = "linkMobile";
    /**门店信息--加盟商*/
    public final static String PRO_FRANCHISER_TYPE = "franchiser";
    /**商店信息--KA*/
    public final static String PRO_KAID_TYPE = "kaId";
    /** 门店地址-街道 */
    public final static String PRO_STREET_TYPE = "street";
    /** 门店地址-邮编 */
    public final static String PRO_POSTCODE_TYPE = "postcode";
    /** 门店地址-定格 */
    public final static String PRO_POSITION_TYPE = "position";
    /** 门店地址-主联系人*/
    public final static String PRO_ADSCRIPTIONMANNAME = "adscriptionManName";
    /** 门店地址-县市 */
    public final static String PRO_COUNTYID_TYPE = "countyId";
    /** 门店详细地址 */
    public final static String PRO_CUSTOMERADDRESS_TYPE = "customerAddress";
    /** 网络审批-促销政策 */
    public final static String PRO_POLICYID_TYPE = "policyId";
    /** 网络审批-经营商品 */
    public final static String PRO_SALECOMMODITY_TYPE = "saleCommodity";
    /**采集-拍摄门店标志*/
    public final static String PRO_PHOTOID_TYPE = "photoId";
    /**采集-自制门店*/
    public final static String PRO_ONESELFLINKMAN_TYPE = "oneselfLinkman";
    /**采集-gps开关*/
     public final static String PRO_GPSSTATE_TYPE = "gpsstate";
}
