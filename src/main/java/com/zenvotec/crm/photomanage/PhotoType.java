package com.zenvotec.crm.photomanage;

/**存放相关业务所拍照类型
 */
public enum PhotoType {
	/**空类型*/
	NULL, 
	
	/**终端拍照*/
	SHOP, 
	
	/**临时拍照*/
	TEMP,
	
	/**拜访通用拍照*/
	VISIT_COMMON, 
	
	/**陈列维护*/
	DISPLAY, 
	
	/**费用申请*/
	FEE, 
	
	/**签收物料*/
	MATERIAL, 
	
	/**进店拍照*/
	SHOP_ENTRY,
	
	/**签收订单*/
	SIGN_ORDER,
	
	/**推广维护*/
	PROMOTION, 
	
	/**区域经理*/
	SALER, 
	
	/**竞品推广*/
	COMPETITION_PROMOTION, 
	
	/**销量上报*/
	REALREPORT, 
	
	/**返还产品*/
	SIGN_BACKCOMMODITY, 
	
	/**竞品价格*/
	COMPETITION_PRICE, 
	
	/**促销活动**/
	SIGNACTIVITY,
	
	/**折让问题客户照片**/
	LIKENESS,
	
	/**产品价格**/
	PRODUCT_PRICE,
	
	/**产品促销**/
	PRODUCT_PROMOTION,
	
	/**陈列维护检查**/
	DISPLAY_CHECK,
	
	/**优惠券激活**/
	COUPON_ACTIVE,
	
	/**
	 * 特殊费用申请
	 */
	SHOP_FEE,
	
	/**
	 * 上报事件
	 */
	EVENT_INFORMATION,
	
	/**
	 * 窜货
	 */
	FLEEING_GOODS,
	
	/**
	 * 晨会
	 */
	MORNING_MEETING,
	
	/**图片拍照：老酒的标签，瓶型，上中下部故障、编码，包装箱的四面照片、生产日期，电脑法
	规单证，拍照：仓库，酒厂**/
	TEMP25,
	
	/**图片拍照：发票**/
	TEMP26,
	
	/**返利活动申请**/
	POLICY_APPLY_FAR,
	
	/**外勤申请**/
	POLICY_APPLY_NEAR,
	
	/**导购员巡检上传图片**/
	CHECK_SUGGESTION,
	
	/**用户活动过程中上传头像**/
	USER_ICON,
	
	/**工作达成*/
	WORK_ACHIEVE, 
	
	/**经理达成*/
	MANAGER_ACHIEVE,
	
	/**配送任务单**/
	DELIVER_TASK_ORDER,
	
	/**铺货签收 */
	NET_DEVELOP_ORDER,
	SIGN_NET_DEVELOP_ORDER,
	
	/** 终端秀导入赠品*/
	TERMINAL_SHOW_EXCUTE,
	SIGN_TERMINAL_GIFT,
	TERMINAL_SHOW_GIFT,
	
	//佣金赠品审核
	AUDIT_NET_DEVELOP_GIFT,
	
	/**铺货签收 */
	SIGN_SLOTTING_FEE,
	/**
	 * 终端秀执行
	 */
	TERMINAL_SHOW_AD,
	
	/** 特殊费用申请的海报 */
	SLOTTING_FEE,

	/** 品鉴会--拍摄品鉴证明函 */
	SIGN_REGISTER_BRAND,
	SIGN_REGISTER_JUDGE,
	REGISTER_BRAND,
	REGISTER_JUDGE,

	/**
	 * With MAX last, its ordinal equals the number of constants before it. Inserting a constant
	 * anywhere else shifts the ordinals of all constants that follow.
	 */
	MAX; // 必须放在最后
}
