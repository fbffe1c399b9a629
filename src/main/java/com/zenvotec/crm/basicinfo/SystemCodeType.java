package com.zenvotec.crm.basicinfo;

/**
 * Item names matched by equality against the item column of SystemCodeDB's table, so spelling and
 * case must match the stored rows exactly.
 */
public class SystemCodeType {
	public static final String PHOTOFORMAT = "PhotoFormat";
	public static final String REAL_PHOTOFORMAT = "RealPhotoFormat";
	public static final String SALEMAN = "Saleman";
	public static final String HASORDER = "HasOrder"; //是否需要提交订单 1需要 0 不需要
	public static final String HASDELIVER = "HasDeliver"; //是否需要提交送达 1需要 0 不需要
	public static final String SALEPHONE = "SalePhone";//营销中心电话
	public static final String MAILPWD = "MailPwd";//邮箱密码
	public static final String YAXONMAIL = "ZenvotecMail";//邮箱
	public static final String ISATTENDMORNINGMEETING = "IsAttendMorningMeeting";//是否需要参加早会
	/**
	 * SystemCodeDB.getSystemCode turns a missing or empty GiftStyle into "0".
	 */
	public static final String GIFTSTYLE = "GiftStyle";//赠品单品（1）或档（0）控制
	public static final String GPSINTERVAL = "GpsInterval";//GPS采点间隔
	public static final String SHOPTAG = "ShopTag";//门店标签
	public static final String VISITTAG = "VisitTag";//拜访标签 例如 巡店标签
	public static final String SHOPPHOTOCOUNT = "ShopPhotoCount";//已经制定好的门点唯一标签所拍摄几张照片
	public static final String SHOP_PHOTOFORMAT = "ShopPhotoFormat";//压缩图片尺寸
	/**
	 * SystemCodeDB.getPhotoHasPOI returns 4 when this item is absent.
	 */
	public static final String PHOTOHASPOI = "PhotoHasPOI";//拍照时是否显示GPS信息 0:不显示 1:不显示GPS原始经纬度 2:不显示详细地址 3:不显示大小 4:显示信息
	public static final String SIGNPHOTO = "SignPhoto";//本地签到时是否需要拍照片 0:不需要 1: 需要拍一张
	public static final String SIGN_PHOTOFORMAT = "SignPhotoFormat";//签到照片大小
	public static final String SHOPLOAD_IS_FRA_MUST = "ShopLoad_IsFraMust";//下载是否按生效时间同步
	public static final String SHOPLOAD_FRA = "ShopLoad_Fra";//门店装载数量（五位）
	public static final String SHOPLOAD_LIN = "ShopLoad_Lin";//线路数量(10位)
	public static final String SHOPLOAD_COM = "ShopLoad_Com";//5 4 3个月压缩
}
