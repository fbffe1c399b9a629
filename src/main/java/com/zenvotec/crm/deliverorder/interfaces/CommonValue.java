/*
 * Shared constants for the deliver-order module: Intent extra keys, request and result codes, JSON
 * field names used in HTTP protocol bodies, display and like state values, and broadcast action
 * strings. Sender and receiver agree on a key only when both use the same constant. The String and
 * int fields here are compile-time constants, so Java copies their values into every class that
 * uses them. After changing a value, recompile those classes as well, or they keep the old value.
 */
package com.zenvotec.crm.deliverorder.interfaces;

/**
 * Fields of an interface are implicitly public, static and final, so the repeated modifiers below
 * change nothing. A class that implements this interface can use the names unqualified.
 */
public interface CommonValue {

	/**取消订单*/
	public static final String M_QXDD = "M_DDGL_QXDD";
	/**修改买入增品*/
	public static final String M_DDGL_BRYPS = "M_DDGL_BRPS";
	/** 回调函数请求码*/
	public static final int CODE_REQUEST = 100;
	/** 回调函数返回码*/
	public static final int CODE_RESULT = 200;
	/*****************Intent参数************************/
	/** 网点签到数据*/
	public static final String INTENT_NET_SIGN  = "net_sign";
	/**
	 * Intent extra keys: a value put under one of these strings can only be read back with the
	 * same string.
	 */
	public static final String INTENT_REGISTER_ID = "register_id";
	public static final String INTENT_DETAIL_ID = "detail_id";
	public static final String INTENT_POLICY_STATE = "policy_state";
	public static final String INTENT_POLICY_ID = "policy_id";
	
	/** 终端展陈列表数据*/
	public static final String INTENT_TERMINAL_DATA  = "terminal_data";
	
	/** 历史数据*/
	public static final String INTENT_HISTORY_DATA  = "history_data";
	
	/** 门店信息*/
	public static final String INTENT_FORM_SHOP  = "form_shop";
	
	/** 取消订单*/
	public static final String INTENT_CANCEL_ORDER  = "cancel_order";
	
	/** 订单数据*/
	public static final String INTENT_ORDER_DATA  = "order_data";
	/**
	 * Request codes differ from CODE_REQUEST (100) and from each other, so a result handler that
	 * switches on the code can tell which request a result answers.
	 */
	public static final int CODE_SIGN_REQUEST = 300;
	public static final int CODE_CHANGE_GIFT_REQUEST = 500;
	
	/** 展陈 线上签到 终端展陈类型*/
	public static final String INTENT_DISAPLAY_ORDER_PUT = "display_order_put";
	
	/** 展陈 线上签到 终端展陈类型*/
	public static final String INTENT_DISAPLAY_ORDER_PUT_2 = "display_order_put_2";
	
	/** 订单的集合*/
	public static final String INTENT_ORDER_DATA_LIST  = "order_data_list";
	
	/** 是否是展陈入口*/
	public static final String INTENT_IS_DISPLAY_FROM  = "is_display_from";
	public static final String INTENT_TERMINAL_TYPE  = "terminal_type";
	/**
	 * These count from 0 (NO=0, HAVE=1, ALL=2), while DISPLAY_TYPE_* further down count from 1
	 * (HAVE=1, NO=2, ALL=3). The value 1 means HAVE in both sets, but 2 means ALL here and NO
	 * there, so the two sets must not be mixed.
	 */
	public static final int DISPLAY_TERMINAL_TYPE_NO = 0;
	public static final int DISPLAY_TERMINAL_TYPE_HAVE = 1;
	public static final int DISPLAY_TERMINAL_TYPE_ALL = 2;
	public static final String INTENT_CHECK_DETAIL = "check_detail";
	public static final String INTENT_IS_ORDER = "is_order";
	/**
	 * The key is the literal text as spelled here, so any code that reads this extra must use this
	 * constant or exactly the same string.
	 */
	public static final String INTENT_RETURN = "renturn";
	public static final String INTENT_TASK_DATA = "task_data";
	/*****************HTTP参数************************/
	/** 【门店签到】门店ID*/
	public static final String PROTOCOL_SHOP_ID = "shopId";
	/** 【门店签到】签到照片*/
	public static final String PROTOCOL_PHOTO = "photo";
	/** 任务编号*/
	public static final String PROTOCOL_TASK_NO = "taskNo";
	public static final String PROTOCOL_PHOTO_ID = "photoId";
	public static final String PROTOCOL_SIGN_PHOTO = "signPhoto";
	
	public static final String PROTOCOL_REGISTER_ID = "registerId";
	public static final String PROTOCOL_DELIVER_ID = "deliverId";
	
	/** 是否排名*/
	public static final String INTENT_IS_RANKING  = "is_ranking";
	
	/** 配送方式*/
	public static final String PROTOCOL_DELIVER_MODE = "deliverMode";
	public static final String PROTOCOL_COMMODITY = "commodity";
	public static final String PROTOCOL_COUNT = "count";
	public static final String PROTOCOL_COMMODITY_DETAIL = "commodityDetail";		
	public static final String PROTOCOL_GIFT = "gift";	
	
	public static final String PROTOCOL_GIFT_DETAIL = "giftDetail";
	/** 取消订单理由*/
	public static final String PROTOCOL_REASON = "reason";
	
	/*异常签收*/
	/**签收信息*/
	public static final String PROTOCOL_ACK = "ack";
	/**签收类型*/
	public static final String PROTOCOL_TYPE = "type";
	/**备注原因*/
	public static final String PROTOCOL_REMARK = "remark";
	/**配送单编号*/
	public static final String PROTOCOL_ORDER_ID = "orderId";
			
	
	/**
	 * PROTOCOL_dETAI and PROTOCOL_DETAIL hold the same string, so either one writes and reads the
	 * same JSON field.
	 */
	public static final String  PROTOCOL_dETAI = "detail";
	public static final String  PROTOCOL_DETAIL = "detail";
	
	
	/**促销类型*/
	public static final String  PROTOCOL_PROMOTETYPE = "promoteType";
	public static final String  PROTOCOL_POLICY_ID = "policyId";
	public static final String  PROTOCOL_AWARD_TYPE = "awardType";
	/**金额*/
	public static final String  PROTOCOL_MONEY = "money";
	
	
	public static final String  PROTOCOL_RANK = "rank";
	
	
	/**员工ID*/
	public static final String  PROTOCOL_PERSON_ID = "personId";
	
	
	public static final String  PROTOCOL_STATE = "state";
	public static final String  PROTOCOL_NUM = "num";
	
	public static final String  PROTOCOL_ACCOUNT_ID = "accountId";
	public static final String  PROTOCOL_RESULT = "result";
	public static final String  PROTOCOL_POS = "pos";
	public static final String  PROTOCOL_MSG = "msg";
	public static final String  PROTOCOL_TEL = "tel";
	/*******会员组件*************/
	/** 是否喜欢*/
	public static final String PROTOCOL_IS_LIKED = "isLiked";
	/**
	 * 取消喜欢
	 */
	public static final int LIKED_CANCEL = -1;
	
	/**
	 * 喜欢
	 */
	public static final int LIKED_CONFIRM = 1;
	
	
	/********* JSON 数据协议必须  小写开头   http通讯数据类必须 大写开头******/
	public static final String PROTOCOL_DISPLAY_TYPE = "displayType";
	
	public static final String PROTOCOL_TIME = "time";
	
	/** 1 已经展陈  */
	public static final int DISPLAY_TYPE_HAVE = 1;
	/** 2未展陈 */
	public static final int DISPLAY_TYPE_NO = 2;
	/** 3已经展陈和未展陈的 */
	public static final int DISPLAY_TYPE_ALL = 3;
	
	/** 赠品图片编号*/
	public static final String PROTOCOL_GIFT_PHOTO_ID = "giftPhotoId";
	
	/** 网点开发刷新*/
	public static final String BROADCAST_NET_DEVELOP_REFRESH = "net_develop_refresh";
	/** 终端刷新*/
	public static final String BROADCAST_TERMINAL_REFRESH = "terminal_refresh";
	/** 终端展示取消*/
	public static final String BROADCAST_TERMINAL_SHOW_CANCEL = "terminal_show_cancel";
	//订单管理HTTP协议常量
	
	public static final String PROTOCOL_DETAIL_ID = "detailId";
	/**
	 * start, end, startDate and endDate are four separate keys, not aliases of each other.
	 */
	public static final String PROTOCOL_ORDER_GIFT = "orderGift";
	
	public static final String PROTOCOL_END = "end";

	public static final String PROTOCOL_START_DATE = "startDate";

	public static final String PROTOCOL_START = "start";
	
	public static final String PROTOCOL_END_DATE = "endDate";
}
