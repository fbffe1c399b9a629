/*
 * Gathers string constants whose values name queries and submissions; nothing here runs or checks
 * them, and what a caller receives is the value, not the Java name, which often differs.
 */
package com.zenvotec.crm.dbio;

public class DbProcessTable {
    /**
     * The value carries a trailing 2 that the constant name lacks.
     */
    public static final String M_VisitStateQueryByChannel = "M_VisitStateQueryByChannel2";// 根据渠道查询内部进度

    /**
     * Values in this group add a number and _M that the names omit, e.g. P_ShopListQueryByPos
     * resolves to P_ShopListQueryByPos3_M.
     */
    public static final String P_ShopListQueryByPos = "P_ShopListQueryByPos3_M";
    public static final String P_ShopListQueryByPerson = "P_ShopListQueryByPerson2_M";
    public static final String P_ShopListQueryByKey = "P_ShopListQueryByKey2_M";
    public static final String M_DisplayShopInfoQuery = "M_DisplayShopInfoQuery";
    public static final String P_ShopListQueryByDisplay = "P_ShopListQueryByDisplay2_M";

    public static final String P_STAFFVISITNUMBER_QUERY_M = "P_StaffVisitNumber_Query_M";// 混合查询拜访数

    public static final String M_AchieveRankingList_Query2 = "M_AchieveRankingList_Query2";//混合统计多张表

    public static final String P_STAFFVISITLIST_QUERY_M = "P_StaffVisitList_Query_M";
    public static final String P_STAFFVISITLIST_QUERY_M2 = "P_StaffVisitList_Query2_M";
    public static final String P_STAFFSHOPLIST_QUERY_M = "P_StaffShopList_Query3_M";
    /**
     * Name and value differ: M_SHOP_LASTVISIT_QUERY resolves to P_ShopLastVisitDetail_Query_M, so
     * trace uses by the value.
     */
    public static final String M_SHOP_LASTVISIT_QUERY = "P_ShopLastVisitDetail_Query_M";

    /**
     * These two also differ from their values; M_CHECKSUGGESTION resolves to a Submit entry, not a
     * query.
     */
    public static final String M_QUERYCHECKHISTORY = "P_ShopCheckHistory_Query_M";
    public static final String M_CHECKSUGGESTION = "P_ShopCheckPolicy_Submit_M";

    public static final String M_SHOPPOLICYREGISTER_QUERY = "P_ShopPolicyRegister_Query_M";
    /**
     * Unlike most neighbours, this value keeps the M_ prefix and equals the constant name.
     */
    public static final String M_ShopRegisterQuery = "M_ShopRegisterQuery";
    public static final String M_NEARBYREGISTERSHOPLIST_QUERY = "P_NearbyRegisterShopList_Query_M";
    public static final String M_GROUPPOLICYLIST_QUERY = "P_GroupPolicyList_Query_M";
    public static final String M_LOTTERY_QUERY = "P_Lottery_Query_M";

    public static final String M_POLICYREGISTERSHOPLIST_QUERY = "P_PolicyRegisterShopList_Query_M";

    public static final String M_GROUPPOLICYREGISTER_QUERY = "P_GroupPolicyRegister_Query_M";
    public static final String M_RECEIVEDPRIZE_QUERY = "P_ReceivedPrize_Query_M";

    // 混合查询 预约送货单任务列表
    public static final String P_DeliverTaskListQuery_M = "P_DeliverTaskListQuery_M";
    // 混合查询 销售单列表&明细
    public static final String P_DeliverOrderListQuery_M = "P_DeliverOrderListQuery_M";

    public static final String M_ShopHistoryRegisterQuery = "M_ShopHistoryRegisterQuery";
    /**
     * Its value P_ReceivedPrize_M differs from M_RECEIVEDPRIZE_QUERY's value only by the missing
     * _Query, so pick by value.
     */
    public static final String M_ReceivedPrize = "P_ReceivedPrize_M";// 混合查询 已领取/未领取奖品

    // 混合抽奖
    public static final String M_LotteryDraw = "P_LotteryDraw_M";

    public static final String M_SHOPMEMO = "M_ShopMemo";
}
