/*
 * Collects app-wide constants: storage paths built at class load from the external storage root,
 * permission code strings, and a table that binds each code to a menu title, two drawable
 * resources and a target activity class name. Every business path derives from SDCARD_DIR through
 * ROOT_DIR and CRM_DIR, so the static fields depend on their textual order. Three static
 * predicates sort permission codes by prefix and by listed values: visit rights, self-defined form
 * rights, and rights that wait for base data. A new code is recognized by a predicate only if its
 * prefix or an explicit comparison there covers it.
 */
package com.zenvotec.crm.common;

import android.os.Environment;

import com.zenvotec.crm.jp.R;

import java.io.File;

/**
 * Holds only static members. Its static initializers run once, in textual order, when the class is
 * first used, and the path fields below rely on that order.
 */
public class Constant {
	public static final String DATABASE_NAME = "JingPai.db"; // DB名字

	/**
	 * On Android File.separator is "/", so this yields "/data/data/com.zenvotec.crm.jp". The
	 * package name is a literal here, so it does not follow a change of the application id.
	 */
	public final static String SYS_DIR = File.separator + "data"
			+ File.separator + "data" + File.separator + "com.zenvotec.crm.jp";

	/* SDCARD根路径 */
	public final static String SDCARD_DIR = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * SDCARD_DIR comes from a method call, so it is not a compile-time constant and is assigned
	 * during static init. ROOT_DIR must stay below it: if moved above, getRootDir would read an
	 * unassigned field and every derived path would begin with "null".
	 */
	public final static String ROOT_DIR = getRootDir();

	/**
	 * Each directory constant ending in "/" lets a file name be appended directly. For example,
	 * with a storage root of "/storage/emulated/0" this is "/storage/emulated/0/yx_gps/".
	 */
	public final static String MAP_DIR = ROOT_DIR + "/yx_gps/";
	/**
	 * Built from ROOT_DIR, not CRM_DIR, so the offline map data sits beside the business folder
	 * rather than inside it.
	 */
	public final static String BAIDUMAP_DIR = ROOT_DIR + "/BaiduMapSdk/vmp/";// 百度地图离线数据地图存放目录
	/**
	 * Has no trailing slash, so every child below adds its own leading "/". With root
	 * "/storage/emulated/0" this gives "/storage/emulated/0/crm_jp", and UPDATE_DIR becomes
	 * "/storage/emulated/0/crm_jp/update/". Defining these strings creates no directory on disk.
	 */
	public final static String CRM_DIR = ROOT_DIR + "/crm_jp";// 业务路径
	public final static String UPDATE_DIR = CRM_DIR + "/update/";// 更新路径
	public final static String FILE_BASEINFO_DIR = CRM_DIR + "/baseinfo/";// 基础数据路径

	/**
	 * Same pattern as its neighbors; the concatenation is only split across lines.
	 */
	public final static String FILE_ONEMANUALSYNCDATA_DIR = CRM_DIR
			+ "/OneManualSyncData/";// 批量手动同步数据路径

	public final static String FILE_IMAGE_DIR = CRM_DIR + "/image/";// 图片存放路径
	/**
	 * Kept apart from FILE_IMAGE_DIR, so test images and business images never share a folder.
	 */
	public final static String CHECK_IMAGE_DIR = CRM_DIR + "/testimage/";// 测试图片路径
	public final static String FILE_IMAGE_HEADICON_DIR = CRM_DIR
			+ "/headicon/";// 头像存放路径
	/**
	 * Holds full-size captured photos separately from FILE_IMAGE_DIR.
	 */
	public final static String FILE_LOAD_IMAGE_DIR = CRM_DIR + "/loadimage/";// 拍照加载未压缩的图片路径
	public final static String FILE_LOG_DIR = CRM_DIR + "/log/";// 业务日志路径
	/**
	 * Despite the name, this is a directory string ending in "/", like the other paths.
	 */
	public final static String UPDATE_NOTICEFILE = CRM_DIR + "/noticefile/";// 公告文件路径
	public final static String FILE_CRASH_DIR = CRM_DIR + "/crash/";// 异常统计路径
	public final static String SCREENSHOT_DIR = CRM_DIR + "/screenshot/";// 截屏路径
	/**
	 * Built from SDCARD_DIR directly, so it lies outside crm_jp. With root "/storage/emulated/0"
	 * it is "/storage/emulated/0/update/", a different folder from UPDATE_DIR.
	 */
	public final static String SYS_UPDATE_DIR = SDCARD_DIR + "/update/";// 系统级别更新路径

	/* SharedPreferences文件名 */
	public final static String PREFSSYS_NAME = "PrefsSys";

	/**
	 * Called only from the ROOT_DIR initializer. It returns the external storage root, which
	 * places every business folder directly under it.
	 */
	private final static String getRootDir() {
		return SDCARD_DIR;
	}

	/**
	 * Treats a code as a visit right when it starts with "M_D_", unless it starts with "M_D_XZMD"
	 * or "M_D_MDGL", or equals M_D_FXBF. Null gives false. Traced: "M_D_MDBF", "M_D_MDXF_ENS" and
	 * "M_D_KHBF" give true; "M_D_XZMD", "M_D_FXBF" and "M_KQDK" give false. The two exclusions
	 * test the prefix, so any code that only begins with "M_D_MDGL" is also excluded. M_D_FXBF is
	 * excluded only on an exact match.
	 */
	public static final boolean isVisitRightStr(String right) {
		return right != null && right.startsWith("M_D_")
				&& !right.startsWith("M_D_XZMD") && !right.startsWith("M_D_MDGL")
				&& !right.equals(CrmRight.M_D_FXBF);
	}

	/**
	 * Null gives false. Among the CrmRight constants, only M_F_ZDYBD has this prefix.
	 */
	public static final boolean isSelfDefineRightStr(String right) {
		return right != null && right.startsWith("M_F_");
	}

	/**
	 * Every code declared here has an entry in CRM_RIGHT_ARRAY. Fields of an interface are
	 * implicitly public static final, so these are compile-time constants inlined into callers.
	 * Each value equals its field name.
	 */
	public interface CrmRight {

		public static final String M_DHQDH = "M_DHQDH";// 兑换券兑换
		public static final String M_DHQCX = "M_DHQCX";// 兑换券查询
		/**
		 * Listed in CRM_RIGHT_ARRAY but absent from isNeedWaitBasicInfo, so it does not wait for
		 * base data.
		 */
		public static final String M_TEST = "M_TEST";// 扫描定位测试

		public static final String M_KQDK = "M_KQDK";// 考勤打卡
		public static final String M_SYSB = "M_SYSB";// 事由申报
		public static final String M_QJSB = "M_QJSB";// 请假申报
		public static final String M_KQSP = "M_KQSP";// 考勤审批
		public static final String M_BWGL = "M_BWGL";// 备忘管理
		/**
		 * Excluded from visit rights by isVisitRightStr, yet isNeedWaitBasicInfo returns true for
		 * it through the "M_D_" prefix.
		 */
		public static final String M_D_XZMD = "M_D_XZMD";// 新增门店
		public static final String M_D_MDGL = "M_D_MDGL";// 门店管理
		/**
		 * Counts as a visit right: it has the "M_D_" prefix and matches none of the exclusions.
		 */
		public static final String M_D_MDBF = "M_D_MDBF";// 门店拜访
		public static final String M_DDGL = "M_DDGL";// 订单管理
		public static final String M_CX_SKCX = "M_CX_SKCX";// 收款查询
		public static final String M_XLGL = "M_XLGL";// 线路管理
		public static final String M_XXGG = "M_XXGG";// 信息公告
		public static final String M_SSHB = "M_SSHB";// 实时汇报
		/**
		 * Passes isSelfDefineRightStr through its "M_F_" prefix. It also appears by name in
		 * isNeedWaitBasicInfo.
		 */
		public static final String M_F_ZDYBD = "M_F_ZDYBD";// 自定义表单

		public static final String M_YYSBF = "M_YYSBF";// 客户拜访
		public static final String M_SRSC = "M_SRSC";// 深入市场

		public static final String M_YXTG = "M_YXTG";// 营销推广
		public static final String M_PSRW = "M_PSRW";// 配送任务
		public static final String M_XLJH = "M_XLJH";// 线路计划
		public static final String M_HDDJ = "M_HDDJ";// 投入系统活动登记
		public static final String M_HDCX = "M_HDCX";// 活动查询

		public static final String M_GM_YJCX = "M_GM_YJCX";// GM业绩查询
		public static final String M_GM_SBWX = "M_GM_SBWX"; // GM设备维修
		public static final String M_GM_THHCX = "M_GM_THHCX";// GM退换货查询

		// 实时点名
		public static final String M_SSDM = "M_SSDM";
		/**
		 * Shown in CRM_RIGHT_ARRAY with the title "业务员状态". Its declaration also places it in the
		 * base-data wait list.
		 */
		public static final String M_GZZT = "M_GZZT";
		// 主管协访
		public static final String M_D_MDXF_ENS = "M_D_MDXF_ENS";

		public static final String M_MDBW = "M_MDBW";// 门店备忘

		/**
		 * Mapped in CRM_RIGHT_ARRAY to the title "每日贡献量". It matches no predicate, so it is
		 * neither a visit right nor does it wait for base data.
		 */
		public static final String M_MRGXL = "M_MRGXL";
		/**
		 * Fails isVisitRightStr through the exact-match exclusion, but still waits for base data
		 * because of its "M_D_" prefix.
		 */
		public static final String M_D_FXBF = "M_D_FXBF";// 分销拜访
		/**
		 * Passes isVisitRightStr and waits for base data, both by prefix. Its table entry targets
		 * the same activity class as M_D_FXBF, so the class name alone cannot tell the two apart.
		 */
		public static final String M_D_KHBF = "M_D_KHBF"; // 客户拜访

		public static final String M_ZHJL = "M_ZHJL";// 早会记录
		public static final String M_RCTA = "M_RCTA";// 日常提案
		public static final String M_HDFA = "M_HDFA"; // 活动方案

		// 活动巡查
		public static final String M_HDXC = "M_HDXC";

		// 巡查检核
		public static final String M_XCJH = "M_XCJH";

		// 拜访记录查询
		public static final String M_BFJL = "M_BFJL";

		public static final String M_BFRZ = "M_BFRZ";// 拜访日志

		// 拜访统计
		public static final String M_BFTJ = "M_BFTJ";
		// 非终端工作指标
		public static final String M_GRGZZB = "M_GRGZZB";

		// 服务器巡检
		public static final String M_FWQXJ = "M_FWQXJ";

		// 品牌互动
		public static final String M_PPHD = "M_PPHD";

		public static final String M_XMGL = "M_XMGL";// 项目管理
		/**
		 * M_FYGL and M_FYSP both open FeeListActivity. Only the code string separates management
		 * from approval.
		 */
		public static final String M_FYGL = "M_FYGL";// 费用管理
		public static final String M_FYSP = "M_FYSP";// 费用审批
		/**
		 * M_JHZJ and M_JHZJ_JL share one title and one target activity in the table.
		 */
		public static final String M_JHZJ = "M_JHZJ";
		public static final String M_JHZJ_JL = "M_JHZJ_JL";// 计划总结

		/**
		 * These three codes and M_GM_YJCX all target AchieveQueryActivity. They differ only in
		 * their code and title strings.
		 */
		public static final String M_TGYJCX = "M_TGYJCX";// 推广业绩查询
		public static final String M_YWYJCX = "M_YWYJCX";// 业务业绩查询
		public static final String M_LSYJCX = "M_LSYJCX";// 零售业绩查询

		public static final String M_ZFGJ = "M_ZFGJ";// 走访轨迹
		public static final String M_YJTX = "M_YJTX";// 越界提醒

		public static final String M_CX_KCCX = "M_CX_KCCX";// 库存查询
		public static final String M_CX_YWCX = "M_CX_YWCX";// 业务查询
		public static final String M_CX_DBSQ = "M_CX_DBSQ";// 调拨申请

		// 活动管理
		public static final String M_HDGL = "M_HDGL";

	}

	// 是否需要等待基础数据
	public static final boolean isNeedWaitBasicInfo(String rightcode) {
		// There is no null check, so a null code throws NullPointerException, unlike the two
		// predicates above. The first test alone returns true for every "M_D_" code, including
		// M_D_XZMD, M_D_MDXF_ENS and M_D_KHBF. Removing an "M_D_" entry from the comparisons below
		// therefore leaves the result unchanged. Codes in none of these checks, such as M_KQDK,
		// M_XXGG or M_MRGXL, give false.
		return rightcode.startsWith("M_D_") || rightcode.equals(CrmRight.M_D_MDGL)
				|| rightcode.equals(CrmRight.M_D_MDBF)
				|| rightcode.equals(CrmRight.M_DDGL)
				|| rightcode.equals(CrmRight.M_XLGL)
				|| rightcode.equals(CrmRight.M_CX_SKCX)
				|| rightcode.equals(CrmRight.M_KQSP)// 考勤审批
				|| rightcode.equals(CrmRight.M_SYSB)
				|| rightcode.equals(CrmRight.M_QJSB)
				|| rightcode.equals(CrmRight.M_F_ZDYBD)
				|| rightcode.equals(CrmRight.M_XLJH)// 线路计划
				|| rightcode.equals(CrmRight.M_YYSBF)// 客户拜访
				|| rightcode.equals(CrmRight.M_HDGL)
				|| rightcode.equals(CrmRight.M_GM_SBWX)
				|| rightcode.equals(CrmRight.M_GM_THHCX)
				|| rightcode.equals(CrmRight.M_D_FXBF)
				|| rightcode.equals(CrmRight.M_ZHJL)
				|| rightcode.equals(CrmRight.M_RCTA)// 日常提案
				|| rightcode.equals(CrmRight.M_HDFA)// 活动方案
				|| rightcode.equals(CrmRight.M_HDXC)// 活动巡查
				|| rightcode.equals(CrmRight.M_XCJH)// 巡查检核
				|| rightcode.equals(CrmRight.M_GZZT)
				|| rightcode.equals(CrmRight.M_BFJL)// 拜访记录查询
				|| rightcode.equals(CrmRight.M_BFTJ)
				|| rightcode.equals(CrmRight.M_GRGZZB)
				|| rightcode.equals(CrmRight.M_SRSC)// 深入市场
				|| rightcode.equals(CrmRight.M_PSRW)
				|| rightcode.equals(CrmRight.M_YXTG)
				|| rightcode.equals(CrmRight.M_HDDJ)
				|| rightcode.equals(CrmRight.M_HDCX);
	}

	// 功能权限与界面类名对应关系
	public static final CrmRightInfo[] CRM_RIGHT_ARRAY = new CrmRightInfo[] {
			new CrmRightInfo(CrmRight.M_KQDK, "考勤打卡",
					R.drawable.imageview_mainactivity_sign,
					R.drawable.imageview_main_newstyle_activity_sign,
					"com.zenvotec.crm.declaresign.SignActivity"),
			new CrmRightInfo(CrmRight.M_SYSB, "事由申报",
					R.drawable.imageview_mainactivity_affairdeclare_gray,
					R.drawable.imageview_main_newstyle_activity_affairdeclare_gray,
					"com.zenvotec.crm.declareaffair.AffairDeclareGroupActivity"),
			new CrmRightInfo(CrmRight.M_QJSB, "请假申报",
					R.drawable.imageview_mainactivity_leavedeclare_gray,
					R.drawable.imageview_main_newstyle_activity_leavedeclare_gray,
					"com.zenvotec.crm.declareleave.LeaveDeclareGroupActivity"),
			new CrmRightInfo(CrmRight.M_KQSP, "考勤审批",
					R.drawable.imageview_mainactivity_signapprove_gray,
					R.drawable.imageview_main_newstyle_activity_signapprove_gray,
					"com.zenvotec.crm.declareapprove.WaitApproveListActivity"),
			new CrmRightInfo(CrmRight.M_BWGL, "记事本",
					R.drawable.imageview_mainactivity_remindermanage,
					R.drawable.imageview_main_newstyle_activity_remindermanage,
					"com.zenvotec.crm.memomanage.MemoListActivity"),
			new CrmRightInfo(CrmRight.M_D_XZMD, "新增门店",
					R.drawable.imageview_mainactivity_addnewshop_gray,
					R.drawable.imageview_main_newstyle_activity_addnewshop_gray,
					"com.zenvotec.crm.shopmanage.OperShopGroupActivity"),
			new CrmRightInfo(CrmRight.M_D_MDGL, "门店管理",
					R.drawable.imageview_mainactivity_datamaintain_gray,
					R.drawable.imageview_main_newstyle_activity_datamaintain_gray,
					"com.zenvotec.crm.shopmanage.QueryShopListTabActivity"),
			new CrmRightInfo(CrmRight.M_D_MDBF, "门店拜访",
					R.drawable.imageview_mainactivity_shopvisit_gray,
					R.drawable.imageview_main_newstyle_activity_shopvisit_gray,
					"com.zenvotec.crm.visit.VisitMainLineActivity"),
			new CrmRightInfo(CrmRight.M_DDGL, "订单管理",
					R.drawable.imageview_mainactivity_ordermanage_gray,
					R.drawable.imageview_main_newstyle_activity_ordermanage_gray,
					"com.zenvotec.crm.ordermanager.OrderManageActivity"),
			new CrmRightInfo(CrmRight.M_CX_SKCX, "收款查询",
					R.drawable.imageview_mainactivity_receiptquery_gray,
					R.drawable.imageview_main_newstyle_activity_receiptquery_gray,
					"com.zenvotec.crm.paymentmanage.PaymentQueryActivity"),
			new CrmRightInfo(CrmRight.M_XLGL, "线路管理",
					R.drawable.imageview_mainactivity_linemanage_gray,
					R.drawable.imageview_main_newstyle_activity_linemanage_gray,
					"com.zenvotec.crm.routemanage.RouteManageListActivity"),
			new CrmRightInfo(CrmRight.M_XXGG, "信息公告",
					R.drawable.imageview_mainactivity_notice,
					R.drawable.imageview_main_newstyle_activity_notice,
					"com.zenvotec.crm.notices.NoticeActivity"),
			new CrmRightInfo(CrmRight.M_SSHB, "实时汇报",
					R.drawable.imageview_mainactivity_realreport,
					R.drawable.imageview_main_newstyle_activity_realreport,
					"com.zenvotec.crm.realreport.RealReportGroupActivity"),
			new CrmRightInfo(CrmRight.M_F_ZDYBD, "自定义表单",
					R.drawable.imageview_user_defined_form,
					R.drawable.imageview_user_defined_form_gray,
					"com.zenvotec.crm.visit.definescheme.DefineTransparentActivity"),
			new CrmRightInfo(CrmRight.M_DHQDH, "兑换券兑换",
					R.drawable.imageview_mainactivity_orderquery,
					R.drawable.imageview_mainactivity_orderquery,
					"com.zenvotec.crm.coupon.ExchangeActivity"),
			new CrmRightInfo(CrmRight.M_DHQCX, "兑换券查询",
					R.drawable.imageview_mainactivity_orderquery,
					R.drawable.imageview_mainactivity_orderquery,
					"com.zenvotec.crm.coupon.ShopCouponActivity"),
			new CrmRightInfo(CrmRight.M_TEST, "扫描定位测试",
					R.drawable.imageview_mainactivity_realreport,
					R.drawable.imageview_mainactivity_realreport,
					"com.zenvotec.crm.test.TestScanActivity"),
			new CrmRightInfo(CrmRight.M_TGYJCX, "推广业绩",
					R.drawable.imageview_mainactivity_orderquery,
					R.drawable.imageview_mainactivity_orderquery,
					"com.zenvotec.crm.achievequery.AchieveQueryActivity"),
			new CrmRightInfo(CrmRight.M_YWYJCX, "业务业绩",
					R.drawable.imageview_mainactivity_orderquery,
					R.drawable.imageview_mainactivity_orderquery,
					"com.zenvotec.crm.achievequery.AchieveQueryActivity"),
			new CrmRightInfo(CrmRight.M_LSYJCX, "零售业绩",
					R.drawable.imageview_mainactivity_orderquery,
					R.drawable.imageview_mainactivity_orderquery,
					"com.zenvotec.crm.achievequery.AchieveQueryActivity"),
			// 计划总结
			new CrmRightInfo(CrmRight.M_JHZJ, "计划总结",
					R.drawable.imageview_mainactivity_realreport,
					R.drawable.imageview_mainactivity_realreport,
					"com.zenvotec.crm.weekschedule.QueryWeekScheduleListActivity"),
			// 计划总结_经理
			new CrmRightInfo(CrmRight.M_JHZJ_JL, "计划总结",
					R.drawable.imageview_mainactivity_realreport,
					R.drawable.imageview_mainactivity_realreport,
					"com.zenvotec.crm.weekschedule.QueryWeekScheduleListActivity"),

			new CrmRightInfo(CrmRight.M_XMGL, "项目管理",
					R.drawable.imageview_mainactivity_ordermanage,
					R.drawable.imageview_mainactivity_ordermanage,
					"com.zenvotec.crm.projectreport.QueryProjectReportListActivity"),
			new CrmRightInfo(CrmRight.M_FYGL, "费用管理",
					R.drawable.imageview_mainactivity_receiptquery,
					R.drawable.imageview_mainactivity_receiptquery,
					"com.zenvotec.crm.shopfee.FeeListActivity"),
			new CrmRightInfo(CrmRight.M_FYSP, "费用审批",
					R.drawable.imageview_fee_approval,
					R.drawable.imageview_fee_approval_gray,
					"com.zenvotec.crm.shopfee.FeeListActivity"),
			new CrmRightInfo(CrmRight.M_D_MDXF_ENS, "主管协访",
					R.drawable.imageview_mainactivity_shopvisit_gray,
					R.drawable.imageview_main_newstyle_activity_shopvisit_gray,
					"com.zenvotec.crm.visit.managercheck.StaffRouteQueryActivity"),
			new CrmRightInfo(CrmRight.M_SSDM, "实时点名",
					R.drawable.imageview_realtime_attendance,
					R.drawable.imageview_realtime_attendance_gray,
					"com.zenvotec.crm.declaresign.RollcallActivity"),
			new CrmRightInfo(CrmRight.M_GZZT, "业务员状态",
					R.drawable.imageview_state_salesman_gray,
					R.drawable.imageview_state_salesman_gray,
					"com.zenvotec.crm.declaresign.SalesWorkStatusActivity"),
			new CrmRightInfo(CrmRight.M_XLJH, "线路管理",
					R.drawable.imageview_mainactivity_linemanage_gray,
					R.drawable.imageview_main_newstyle_activity_linemanage_gray,
					"com.zenvotec.crm.routeplan.RouteCalendarActivity"),
			// 客户拜访
			new CrmRightInfo(CrmRight.M_YYSBF, "客户拜访",
					R.drawable.imageview_mainactivity_shopvisit_gray,
					R.drawable.imageview_main_newstyle_activity_shopvisit_gray,
					"com.zenvotec.crm.customervisit.CustomerVisitMainLineActivity"),
			new CrmRightInfo(CrmRight.M_CX_KCCX, "库存查询",// 车销库存查询
					R.drawable.imageview_inventory_query,
					R.drawable.imageview_inventory_query_gray,
					"com.zenvotec.crm.carsale.stockquery.CarStockQueryActivity"),
			new CrmRightInfo(CrmRight.M_CX_YWCX, "业务查询",// 车销业绩查询
					R.drawable.imageview_mainactivity_orderquery,
					R.drawable.imageview_mainactivity_orderquery,
					"com.zenvotec.crm.carsale.achievequery.CarAchieveQueryActivity"),
			new CrmRightInfo(CrmRight.M_CX_DBSQ, "调拨申请",// 车销调拨申请
					R.drawable.imageview_mainactivity_orderquery,
					R.drawable.imageview_mainactivity_orderquery,
					"com.zenvotec.crm.carsale.allocation.CarAllocationListActivity"),
			new CrmRightInfo(CrmRight.M_HDGL, "活动管理",
					R.drawable.imageview_mainactivity_remindermanage_gray,
					R.drawable.imageview_mainactivity_remindermanage_gray,
					"com.zenvotec.crm.memomanage.EventManagementActivity"),
			new CrmRightInfo(CrmRight.M_GM_YJCX, "业绩查询",
					R.drawable.imageview_performance_query,
					R.drawable.imageview_performance_query_gray,
					"com.zenvotec.crm.achievequery.AchieveQueryActivity"),
			new CrmRightInfo(CrmRight.M_GM_SBWX, "设备维修",
					R.drawable.imageview_device_service,
					R.drawable.imageview_device_service_gray,
					"com.zenvotec.crm.shopmanage.QueryShopListActivity"),
			new CrmRightInfo(CrmRight.M_GM_THHCX, "退换货查询",
					R.drawable.imageview_returns_query,
					R.drawable.imageview_returns_query_gray,
					"com.zenvotec.crm.gm.backcommodityquery.BackChangeCommodityQueryActivity"),
			new CrmRightInfo(CrmRight.M_MDBW, "门店备忘",
					R.drawable.imageview_mainactivity_realreport,
					R.drawable.imageview_mainactivity_realreport,
					"com.zenvotec.crm.shopmemo.ShopMemoListActivity"),

			new CrmRightInfo(CrmRight.M_ZFGJ, "走访轨迹",
					R.drawable.imageview_visit_trajectory,
					R.drawable.imageview_visit_trajectory_gray,
					"com.zenvotec.crm.declaresign.VistTrajectoryActivity"),
			new CrmRightInfo(CrmRight.M_YJTX, "越界提醒",
					R.drawable.imageview_transgression_remind,
					R.drawable.imageview_transgression_remind_gray,
					"com.zenvotec.crm.declaresign.OverBoundActivity"),

			new CrmRightInfo(
					CrmRight.M_ZHJL,
					"早会记录",
					R.drawable.imageview_mainactivity_realreport_gray,
					R.drawable.imageview_mainactivity_realreport_gray,
					"com.zenvotec.crm.memomanage.MorningMeetingActivity"),
			new CrmRightInfo(
					CrmRight.M_RCTA,
					"日常提案",
					R.drawable.imageview_mainactivity_realreport_gray,
					R.drawable.imageview_mainactivity_realreport_gray,
					"com.zenvotec.crm.memomanage.ShopResolutionActivity"),
			new CrmRightInfo(
					CrmRight.M_MRGXL,
					"每日贡献量",
					R.drawable.imageview_mainactivity_realreport,
					R.drawable.imageview_mainactivity_realreport,
					"com.zenvotec.crm.visit.managercheck.FranchiserAcitivity"),
			new CrmRightInfo(
					CrmRight.M_D_FXBF,
					"分销拜访",
					R.drawable.imageview_mainactivity_shopvisit_gray,
					R.drawable.imageview_main_newstyle_activity_shopvisit_gray,
					"com.zenvotec.crm.visit.managercheck.FranchiserVisitAcitivity"),
			new CrmRightInfo(
					CrmRight.M_D_KHBF,
					"客户拜访_示例",
					R.drawable.imageview_mainactivity_shopvisit_gray,
					R.drawable.imageview_main_newstyle_activity_shopvisit_gray,
					"com.zenvotec.crm.visit.managercheck.FranchiserVisitAcitivity"),
			new CrmRightInfo(CrmRight.M_HDFA, "活动方案",
					R.drawable.imageview_mainactivity_policy_gray,
					R.drawable.imageview_mainactivity_policy,
					"com.zenvotec.crm.policy.PolicyListActivity"),

			new CrmRightInfo(CrmRight.M_HDXC, "活动巡查",
					R.drawable.imageview_mainactivity_policycheck_gray,
					R.drawable.imageview_mainactivity_policycheck,
					"com.zenvotec.crm.policycheck.PolicyInspectActivity"),
			new CrmRightInfo(CrmRight.M_XCJH, "巡查检核",
					R.drawable.imageview_mainactivity_inspectcheck_gray,
					R.drawable.imageview_mainactivity_inspectcheck,
					"com.zenvotec.crm.visit.todaycheck.TodayInspectCheckActivity"),
			new CrmRightInfo(CrmRight.M_BFJL, "拜访记录",
					R.drawable.imageview_mainactivity_visit_record_gray,
					R.drawable.imageview_mainactivity_visit_record,
					"com.zenvotec.crm.visitrecord.VisitRecordQryActivity"),
			new CrmRightInfo(CrmRight.M_PPHD, "品牌互动",
					R.drawable.imageview_mainactivity_visit_record,
					R.drawable.imageview_mainactivity_visit_record,
					"com.zenvotec.crm.lottery.LotteryListActivity"),
			new CrmRightInfo(CrmRight.M_BFRZ, "拜访日志",
					R.drawable.imageview_mainactivity_visit_log,
					R.drawable.imageview_mainactivity_visit_log,
					"com.zenvotec.crm.visit.log.VistLogTabActivity"),
			new CrmRightInfo(CrmRight.M_BFTJ, "拜访统计",
					R.drawable.imageview_mainactivity_visit_stat_gray,
					R.drawable.imageview_mainactivity_visit_stat_gray,
					"com.zenvotec.crm.visitstatistics.VisitStatisticsTabActivity"),
			new CrmRightInfo(CrmRight.M_GRGZZB, "非终端工作指标",
					R.drawable.imageview_mainactivity_personwork_gray,
					R.drawable.imageview_mainactivity_personwork,
					"com.zenvotec.crm.workachieve.AddWorkAchieveActivity"),
			new CrmRightInfo(CrmRight.M_FWQXJ, "服务器巡检",
					R.drawable.imageview_mainactivity_orderquery,
					R.drawable.imageview_mainactivity_orderquery,
					"com.zenvotec.crm.servercheck.CheckServerActivity"),

			new CrmRightInfo(CrmRight.M_SRSC, "深入市场",
					R.drawable.imageview_mainactivity_marketsearch_gray,
					R.drawable.imageview_mainactivity_marketsearch,
					"com.zenvotec.crm.workachieve.manager.AddManagerAchieveActivity"),
			// 配送任务
			new CrmRightInfo(CrmRight.M_PSRW,
					"配送任务",
					R.drawable.imageview_mainactivity_marketsearch_gray,
					R.drawable.imageview_mainactivity_marketsearch,
					"com.zenvotec.crm.deliverorder.activity.DeliverOrderTabActivity"),
			// 营销推广
			new CrmRightInfo(CrmRight.M_YXTG,
					"营销推广",
					R.drawable.imageview_mainactivity_marketsearch_gray,
					R.drawable.imageview_mainactivity_marketsearch,
					"com.zenvotec.crm.marketingpromotion.MarketingPromotionActivity"),
			// 投入系统活动登记
			new CrmRightInfo(
					CrmRight.M_HDDJ,
					"投入系统活动登记",
					R.drawable.imageview_mainactivity_realreport_gray,
					R.drawable.imageview_mainactivity_realreport,
					"com.zenvotec.crm.activitiesregistration.activities.ActivitiesRegisterActivity"),
			// 活动查询
			new CrmRightInfo(CrmRight.M_HDCX,
					"活动查询",
					R.drawable.imageview_mainactivity_policycheck_gray,
					R.drawable.imageview_mainactivity_policycheck,
					"com.zenvotec.crm.displaymanager.activity.ActivityQueryActivity"),

	};

	/**
	 * The ordinals run in declared order, from DEFAULT = 0 to TYPE_MAX = 5. Inserting a constant
	 * shifts the ordinals after it.
	 */
	public static enum PicRes {
		/**
		 * TYPE_MAX is declared last, so its ordinal equals the count of constants before it: five.
		 */
		DEFAULT, LOWLEVEL, NORMALLEVEL, MIDLEVEL, HIGHLEVEL, TYPE_MAX
	}

	/**
	 * Only the string value takes part in any comparison. Renaming a constant leaves matching
	 * unchanged, but editing its value changes which device matches.
	 */
	public static final String PHONE_MODEL_C26 = "Y9883SPDJB";// T20

	public static final String PHONE_MODEL_T21 = "W9778";// T21
	public static final String PHONE_MODEL_C29 = "C29";// C29
	public static final String PHONE_MODEL_T55 = "C9781";// T55
	public static final String PHONE_MODEL_EQ863 = "EQ863";// T20
	public static final String PHONE_MODEL_CG29 = "CG29";// C29

	/* 提供给微信登录的appId */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
