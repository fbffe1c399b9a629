/*
 * Holds the SQLite schema of the app's local database as three public static arrays of CREATE
 * TABLE IF NOT EXISTS statements, named basic, work and other, whose table names mostly but not
 * always carry the matching prefix. Because each statement uses IF NOT EXISTS, running it again
 * leaves an existing table and its rows untouched, so changing a column list here does not alter a
 * table already on a device. The arrays are not final, so any code can reassign them or their
 * elements. Two static routines maintain stored data: one passes nearly every table named in
 * sqlite_master to a clear call, the other makes eight cleanup calls on seven feature DB classes
 * in a fixed order.
 */
package com.zenvotec.crm.common;

import android.database.Cursor;

import com.zenvotec.crm.declaresign.UploadInstanceDataDB;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.realreport.RealReportDB;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.crm.visit.todaycheck.InspectCheckShopDB;
import com.zenvotec.crm.workachieve.WorkAchieveDB;
import com.zenvotec.crm.workachieve.manager.ManagerAchieveDB;
import com.zenvotec.framework.db.DBUtils;

//本地数据库操作类
public class DBTable
{
    //基础信息表不能随意修改，该表所有字段不能修改add删除，数据表从服务器获取的数据每次全部删除
    //所有数据都是当前表中的数据表名为table_basic_XXX工作表table_work_XXX其他表table_other_XXX定义else表XXXXXXXXX
    //此表和系统表一一对应例如服务器获取的当前月份定义表
    public static String[] TABLE_BASIC_CREATE = 
    {
        //区域特价商品表
        "CREATE TABLE  IF NOT EXISTS table_basic_areacommodity " +
            "(_id INTEGER," +
            "id INTEGER PRIMARY KEY," +
            "isPrimary INTEGER," +
            "pricemode INTEGER," +
            "bigprice TEXT," +
            "smallprice TEXT," +
            "biglimitprice TEXT," +
            "smalllimitprice TEXT," +
            "big_returnprice TEXT," +
            "small_returnprice TEXT," +
            "biglimit_returnprice TEXT," +
            "smalllimit_returnprice TEXT)",

        //竞争品牌
        "CREATE TABLE  IF NOT EXISTS table_basic_competitionbrand " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "name TEXT," +
            "enterprise TEXT," +
            "flag INTEGER)",
        //竞争商品
        "CREATE TABLE  IF NOT EXISTS table_basic_competitioncommodity " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "name TEXT," +
            "pId INTEGER," +
            "flag INTEGER)",
        //当前月份定义数据
        "CREATE TABLE  IF NOT EXISTS table_basic_calendar " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "date TEXT," +
            "flag INTEGER)",
        //日历计划表
        "CREATE TABLE  IF NOT EXISTS table_basic_calendarplan " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "isTemp INTEGER," +
            "begindate TEXT," +
            "enddate TEXT," +
            "franchiserId INTEGER," +
            "visitShopIds TEXT," +
            "salonShopIds TEXT," +
            "otherShopIds TEXT," +
            "work TEXT," +
            "remark TEXT," +
            "state INTEGER," +
            "isFinish INTEGER," +
            "flag INTEGER)",
        //商品表
        "CREATE TABLE  IF NOT EXISTS table_basic_commodity " +
            "(_id INTEGER," +
            "id INTEGER PRIMARY KEY," +
            "sortid INTEGER," +
            "selfsortid INTEGER," +
            "scalename TEXT," +
            "name TEXT," +
            "unitradio INTEGER," +
            "bigunit TEXT," +
            "smallunit TEXT," +
            "type INTEGER," +
            "bigbarcode TEXT," +
            "smallbarcode TEXT," +
            "hasterm INTEGER," +
            "alarmdays INTEGER," +
            "termdays INTEGER," +
            "no INTEGER," +
            "flag INTEGER)",
        //生动化商品检查项目
        "CREATE TABLE  IF NOT EXISTS table_basic_display_check " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "registerid INTEGER," +
            "type INTEGER," +
            "item TEXT," +
            "months TEXT," +
            "photo_num INTEGER," +
            "flag INTEGER)",
        //渠道特价商品表
        "CREATE TABLE  IF NOT EXISTS table_basic_channelcommodity " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "cId INTERGER," +
            "pircemode INTERGER," +
            "bigprice TEXT," +
            "smallprice TEXT," +
            "biglimitprice TEXT," +
            "smalllimitprice TEXT," +
            "big_returnprice TEXT," +
            "small_returnprice TEXT," +
            "biglimit_returnprice TEXT," +
            "smalllimit_returnprice TEXT)",
        //渠道表
        "CREATE TABLE  IF NOT EXISTS table_basic_channel " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "pId INTEGER," +
            "isLeaf INTEGER," +
            "name TEXT," +
            "choosttime INTEGER," +//暂时无用
            "flag INTEGER)",
        //商品分类
        "CREATE TABLE  IF NOT EXISTS table_basic_commoditysort " +
            "(_id INTEGER," +
            "id INTEGER PRIMARY KEY," +
            "pId INTEGER," +
            "name TEXT," +
            "is_leaf INTEGER," +
            "no INTEGER," +
            "flag INTEGER)",
        //自定义商品分类
        "CREATE TABLE  IF NOT EXISTS table_basic_definecommoditysort " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "pId INTEGER," +
            "name TEXT," +
            "flag INTEGER)",

        "CREATE TABLE  IF NOT EXISTS table_basic_display_barcode " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "barcode TEXT," +
            "flag INTEGER)",
        //行政区域
        "CREATE TABLE  IF NOT EXISTS table_basic_district " +
            "(_id INTEGER," +
            "id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "type INTEGER," +
            "pid INTEGER)",
        //经销商特价商品表
        "CREATE TABLE  IF NOT EXISTS table_basic_franchisercommodity " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "cId INTERGER," +
            "pircemode INTERGER," +
            "bigprice TEXT," +
            "smallprice TEXT," +
            "biglimitprice TEXT," +
            "smalllimitprice TEXT," +
            "big_returnprice TEXT," +
            "small_returnprice TEXT," +
            "biglimit_returnprice TEXT," +
            "smalllimit_returnprice TEXT)",
        //经销商
        "CREATE TABLE  IF NOT EXISTS table_basic_franchiser " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "name TEXT," +
            "phone TEXT," +
            "areaId INTEGER," +
            "linkman TEXT," +
            "linkmobile TEXT," +
            "address TEXT," +
            "x INTEGER," +
            "y INTEGER," +
            "channelId INTEGER)",
        //客户表单方案
        "CREATE TABLE  IF NOT EXISTS table_basic_formscheme " +
            "(_id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "rightcode TEXT," +
            "schemeid INTEGER," +
            "needshop INTEGER," +
            "shoprange INTEGER," +
            "event TEXT," +
            "layout TEXT," +
            "shopsource INTEGER)",
        //客户表单方案字段
        "CREATE TABLE  IF NOT EXISTS table_basic_schemefield " +
            "(_id INTEGER PRIMARY KEY," +
            "args TEXT," +
            "markid TEXT," +
            "name TEXT," +
            "schemeid INTEGER," +
            "ismust INTEGER," +
            "event TEXT," +
            "identifier TEXT," +
            "type TEXT)",
        //表单数据
        "CREATE TABLE IF NOT EXISTS table_work_schemedata " +
            "(_id INTEGER PRIMARY KEY," +
            "visitid TEXT," +
            "markid TEXT," +
            "type TEXT," +
            "value TEXT)",
        //当前岗位人员
        "CREATE TABLE  IF NOT EXISTS table_basic_groupperson " +
            "(_id INTEGER," +
            "flag INTEGER," +
            "id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "postLevel INTEGER," +
            "group_id INTEGER," +
            "post_name TEXT," +
            "phone TEXT," +
            "privatePhone TEXT," +
            "alpha TEXT," +
            "photo_id TEXT," +
            "photo_url TEXT," +
            "post_type TEXT)",
        //KA代码表
        "CREATE TABLE  IF NOT EXISTS table_basic_kacode " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "name TEXT," +
            "flag INTEGER)",
        //促销案例表
        "CREATE TABLE  IF NOT EXISTS table_basic_promotioncase " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "title TEXT," +
            "begindate TEXT," +
            "enddate TEXT," +
            "content TEXT," +
            "franchisers TEXT," +
            "channels TEXT," +
            "mode INTEGER," +
            "commodity1 TEXT," +
            "gifttype1 INTEGER," +
            "gift1 TEXT," +
            "commodity2 TEXT," +
            "gift2 TEXT," +
            "quantity2 TEXT," +
            "grades3 TEXT," +
            "gift3 TEXT," +
            "unfixedgift3 TEXT," +
            "othergift3 TEXT," +
            "flag INTEGER)",
        //基础代理表
        "CREATE TABLE  IF NOT EXISTS table_basic_proxy " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "proxyname TEXT," +
            "areaid INTEGER," +
            "address TEXT," +
            "flag INTEGER)",
        "CREATE TABLE  IF NOT EXISTS table_basic_route " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "shopids TEXT," +
            "name TEXT," +
            "code TEXT," +
            "flag INTEGER)",
        //行政区域
        "CREATE TABLE  IF NOT EXISTS table_basic_relateddistrict " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTERGER)",
        //路线拜访列表
        "CREATE TABLE  IF NOT EXISTS table_basic_routelastvisit " +
            "(_id INTEGER PRIMARY KEY," +
            "shopid INTEGER," +
            "visittime TEXT," +
            "lastorder TEXT," +
            "memo TEXT," +
            "flag INTEGER," +
            "ispass INTEGER," +
            "lastControl TEXT," +
            "evaluation TEXT," +
            "monthsaled TEXT," +
            "stockCount TEXT," +
            "ordermemo TEXT," +
            "orderType TEXT," +
            "stock TEXT)",
        //当前客户表
        "CREATE TABLE  IF NOT EXISTS table_basic_shop " +
            "(_id INTEGER," +
            "id INTEGER PRIMARY KEY," +
            "customerName TEXT," +
            "customerCode TEXT," +
            "linkMan TEXT," +
            "linkMobile TEXT," +
            "postcode TEXT," +
            "countyId INTEGER," +
            "street TEXT," +
            "customerAddress TEXT," +
            "position TEXT," +
            "policyId INTEGER," +
            "kaId INTEGER," +
            "channelId INTEGER," +
            "adscriptionManName TEXT," +
            "oneselfLinkman TEXT," +
            "franchiser TEXT," +
            "saleCommodity TEXT," +
            "commodityCreateTime TEXT," +
            "haveRegisterPolicy INTEGER," +
            "haveSign INTEGER," +
            "s INTEGER," +
            "x INTEGER," +
            "y INTEGER," +
            "defined TEXT," +
            "tempid INTEGER," +
            "photoid INTEGER," +
            "ismainman INTEGER," +
            "uptime TEXT," +
            "rename_flag INTEGER," +//暂时无用
            "status INTEGER," +
            "adscriptionmanid INTEGER," +
            "otherstafflist TEXT," +
            "last_visittime TEXT," +
            "flag INTEGER)",
        //基础信息
        "CREATE TABLE  IF NOT EXISTS table_basic_systemcode " +
            "(_id INTEGER PRIMARY KEY," +
            "flag INTEGER," +
            "item TEXT," +
            "value TEXT)",
        "CREATE TABLE  IF NOT EXISTS table_basic_shopfee " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "shopId INTEGER," +
            "type TEXT," +
            "name TEXT," +
            "money TEXT," +
            "beginDate TEXT," +
            "endDate TEXT," +
            "demand TEXT," +
            "flag INTEGER)",
        "CREATE TABLE  IF NOT EXISTS table_basic_shopmaterial " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "shopId INTEGER," +
            "item TEXT," +
            "quantity INTEGER," +
            "scale TEXT," +
            "state INTEGER," +
            "rate INTEGER," +
            "money TEXT," +
            "backMoney TEXT," +
            "beginDate TEXT," +
            "endDate TEXT," +
            "flag INTEGER)",
        "CREATE TABLE  IF NOT EXISTS table_basic_definedmaterialcase " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "channelIds TEXT," +
            "franchiserIds TEXT," +
            "totalpoint INTEGER," +// 坐标总数，暂时无用
            "leave_point INTEGER," +
            "put_point INTEGER," +//投放坐标
            "defined TEXT," +
            "putMode INTEGER," +//投放模式
            "approve_mode INTEGER," +//审批模式
            "state INTEGER," +
            "flag INTEGER)",
        "CREATE TABLE  IF NOT EXISTS table_basic_definedshopmaterial " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "materialid INTEGER," +
            "shopId INTEGER," +
            "beginDate TEXT," +
            "name TEXT," +
            "endDate TEXT," +
            "defined TEXT," +
            "applytime TEXT," +
            "state INTEGER," +
            "execstate INTEGER," +
            "materail_type TEXT," +
            "secondMaterialType TEXT," +
            "logout_reason TEXT," +
            "flag INTEGER)",
        "CREATE TABLE  IF NOT EXISTS table_basic_shopsaler " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "shopId INTEGER," +
            "name TEXT," +
            "type INTEGER," +
            "sex TEXT," +
            "mobile TEXT," +
            "remark TEXT," +
            "workTime TEXT," +
            "flag INTEGER)",
        "CREATE TABLE  IF NOT EXISTS table_basic_shopscheme " +
            "(_id INTEGER PRIMARY KEY," +
            "args TEXT," +
            "canmodify INTEGER," +
            "type TEXT," +
            "ismust INTEGER," +
            "markid TEXT," +
            "name TEXT," +
            "showno INTEGER," +
            "isdefine INTEGER)",//isdefine随着showno的顺序向上递增，都大于10W(Constant.MODIFY_ADDSHOP_DEFINEDEID)
        "CREATE TABLE  IF NOT EXISTS table_basic_shopqueryscheme " +
            "(_id INTEGER PRIMARY KEY," +
            "markid TEXT)",
        "CREATE TABLE  IF NOT EXISTS table_basic_shopdetailscheme " +
            "(_id INTEGER PRIMARY KEY," +
            "markid TEXT)",
        "CREATE TABLE  IF NOT EXISTS table_basic_usercode " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "name TEXT," +
            "no INTEGER," +
            "engCode TEXT," +
            "isDefault INTEGER," +
            "type TEXT)",
        "CREATE TABLE  IF NOT EXISTS table_basic_visitscheme " +
            "(_id INTEGER PRIMARY KEY," +
            "canleap INTEGER," +
            "canrandomvisit INTEGER," +
            "canrepeat INTEGER," +
            "cangtemproute INTEGER," +
            "cantempvisit INTEGER," +
            "channelid TEXT," +
            "isroutevisit INTEGER," +
            "isstepseq INTEGER," +
            "name TEXT," +
            "rightcode TEXT," +
            "jscode TEXT," +
            "schemeid INTEGER," +
            "shoprange INTEGER," +
            "shopsource INTEGER)",
        "CREATE TABLE  IF NOT EXISTS table_basic_visitstep " +
            "(_id INTEGER PRIMARY KEY," +
            "execclaim INTEGER," +
            "name TEXT," +
            "schemeid INTEGER," +
            "pId INTEGER," +
            "event TEXT," +
            "layout TEXT," +
            "stepAlias TEXT,"+
            "isHide INTEGER," +
            "stepid INTEGER)",
        "CREATE TABLE  IF NOT EXISTS table_basic_visittab " +
            "(_id INTEGER PRIMARY KEY," +
            "tabid INTEGER," +
            "name TEXT," +
            "schemeid INTEGER," +
            "stepid INTEGER)",
        "CREATE TABLE  IF NOT EXISTS table_basic_visitfield " +
            "(_id INTEGER PRIMARY KEY," +
            "args TEXT," +
            "markid TEXT," +
            "identifier TEXT," +
            "name TEXT," +
            "schemeid INTEGER," +
            "stepid INTEGER," +
            "tabid INTEGER," +
            "row INTEGER," +
            "weight INTEGER," +
            "isMust INTEGER," +
            "event TEXT," +
            "type TEXT)",

        "CREATE TABLE  IF NOT EXISTS table_basic_workscheme " +
            "(_id INTEGER PRIMARY KEY," +
            "rightCode TEXT," +
            "name TEXT," +
            "isMust INTEGER," +
            "target INTEGER," +
            "flag INTEGER)",

        "CREATE TABLE  IF NOT EXISTS table_basic_billprint " +
            "(_id INTEGER PRIMARY KEY," +
            "billtype INTEGER," +
            "fieldname TEXT," +
            "labelname TEXT," +
            "fieldtype INTEGER," +
            "contenttype INTEGER," +
            "isprintlable INTEGER," +
            "format INTEGER," +
            "sn INTEGER," +
            "fieldid INTEGER," +
            "flag INTEGER)",
        //设备表
        "CREATE TABLE IF NOT EXISTS table_basic_device " +
            "(_id INTEGER PRIMARY KEY," +
            "deviceid INTEGER," +
            "shopid INTEGER," +
            "shopname TEXT," +
            "devicename TEXT," +
            "propertycode TEXT," +
            "devicemodel TEXT," +
            "begindate TEXT," +
            "enddate TEXT," +
            "factorycode TEXT," +
            "factorydate TEXT," +
            "flag INTEGER )",
        //一二级品类树
        "CREATE TABLE  IF NOT EXISTS table_basic_shopisp " +
            "(_id INTEGER PRIMARY KEY," +
            "flag INTEGER," +
            "id INTEGER," +
            "category TEXT," +
            "type INTEGER," +
            "subid INTEGER," +
            "subcategory TEXT)",
        "CREATE TABLE  IF NOT EXISTS table_basic_foodsafe " +
            "(_id INTEGER PRIMARY KEY," +
            "flag INTEGER," +
            "id INTEGER," +
            "item TEXT)",
        "CREATE TABLE  IF NOT EXISTS table_basic_shopmemo " +
            "(_id INTEGER PRIMARY KEY," +
            "visitid TEXT," +
            "createTime TEXT," +
            "modifyTime TEXT," +
            "shopId INTEGER," +
            "memo TEXT," +
            "status INTEGER," +
            "flag INTEGER)",
        //客户区域设定表
        "CREATE TABLE IF NOT EXISTS table_basic_workareaboun " +
            "(_id INTEGER PRIMARY KEY," +
            "areid INTEGER," +
            "name TEXT," +
            "signalert INTEGER," +
            "workalert INTEGER," +
            "districtid TEXT," +
            "radius INTEGER," +
            "bounds TEXT," +
            "flag INTEGER )",
        //上下班时间定义表
        "CREATE TABLE IF NOT EXISTS table_basic_worktime " +
            "(_id INTEGER PRIMARY KEY," +
            "iswork INTEGER," +
            "ambegin TEXT," +
            "amend TEXT," +
            "pmbegin TEXT," +
            "pmend TEXT," +
            "nightbegin TEXT," +
            "nightend TEXT," +
            "flag INTEGER )",
        //暂时只用于登录信息
        "CREATE TABLE  IF NOT EXISTS table_basic_groupinfo " +
            "(_id INTEGER PRIMARY KEY," +
            "groupname TEXT," +
            "groupid INTEGER," +
            "parentgroupid INTEGER," +
            "flag INTEGER)",
        // 配货岗位 begin
        "CREATE TABLE  IF NOT EXISTS table_basic_groupinfo_for_deliver " +
                "(_id INTEGER PRIMARY KEY," +
                "groupname TEXT," +
                "groupid INTEGER," +
                "parentgroupid INTEGER," +
                "flag INTEGER)",
        // end
        //组织架构
        "CREATE TABLE  IF NOT EXISTS table_basic_totalgroupinfo " +
            "(_id INTEGER PRIMARY KEY," +
            "groupname TEXT," +
            "groupid INTEGER," +
            "parentgroupid INTEGER," +
            "flag INTEGER)",
        //表单类型定义配置表
        "CREATE TABLE  IF NOT EXISTS table_work_Achieve_type " +
        "(_id INTEGER PRIMARY KEY," +
        "hint TEXT," +
        "name TEXT," +
        "inputType TEXT," +
        "type TEXT," +
        "isMustPhoto INTEGER,"+
        "maxLen INTEGER)",

        //表单类型定义配置表
        "CREATE TABLE  IF NOT EXISTS table_work_managerachieve_type " +
        "(_id INTEGER PRIMARY KEY," +
        "hint TEXT," +
        "name TEXT," +
        "inputType TEXT," +
        "type TEXT," +
        "isMustPhoto INTEGER,"+
        "maxLen INTEGER)",

        "CREATE TABLE  IF NOT EXISTS table_basic_myshop_lastvisit " +
            "(_id INTEGER PRIMARY KEY," +
            "shopid INTEGER," +
            "depart_name TEXT," +
            "person_id INTEGER," +
            "visittime TEXT)",
		//费用类型，一级
		"CREATE TABLE IF NOT EXISTS table_display_flow_type " +
				"(_id INTEGER PRIMARY KEY," +
				"id INTEGER," +
				"showType TEXT," +
				"flowType INTEGER," +
				"flowName TEXT," +
				"feeTypeId INTEGER," +
				"feeType TEXT)",
		//政策(项目)
		"CREATE TABLE IF NOT EXISTS table_display_policy " +
				"(_id INTEGER PRIMARY KEY," +
				"policyId INTEGER," +
				"name TEXT," +
				"projectName TEXT," +
				"projectNo TEXT," +
				"flowType INTEGER," +
				"feeTypeId INTEGER," +
				"showTypeAry TEXT," +
				"flowNo TEXT," +
				"startDate TEXT," +
				"endDate TEXT," +
				"displayDays INTEGER," +
				"state INTEGER," +
				"content TEXT," +
				"franchiser TEXT," +
				"market TEXT," +
				"brand TEXT)",
		//登记单
		"CREATE TABLE IF NOT EXISTS table_display_register " +
				"(_id INTEGER PRIMARY KEY," +
				"registerId INTEGER," +
				"shopId INTEGER," +
				"showTypeId INTEGER," +
				"submitStatus INTEGER," +
				"putStatus INTEGER," +
				"gift TEXT," +
				"isSendGift INTEGER," +
				"awardMoney TEXT," +
				"policyId INTEGER," +
				"flowNo TEXT," +
				"flowType INTEGER," +
				"name TEXT," +
				"projectName TEXT," +
				"projectNo TEXT," +
				"feeTypeId INTEGER," +
				"showTypeAry TEXT," +
				"startDate TEXT," +
				"endDate TEXT," +
				"executeTime INTEGER," +
				"state INTEGER," +
				"putMoney TEXT," +
				"putType INTEGER," +
				"leaveShopNum INTEGER," +
				"totalShopNum INTEGER," +
				"putState INTEGER," +
				"content TEXT," +
				"franchiser TEXT," +
				"market TEXT," +
				"brand TEXT," +
				"presetGift TEXT)",
		//登记单商品信息
		"CREATE TABLE IF NOT EXISTS table_display_commodity " +
				"(_id INTEGER PRIMARY KEY," +
				"channelId INTEGER," +
				"commodity TEXT)",
		//审批定义数据
		"CREATE TABLE IF NOT EXISTS table_display_audit " +
				"(_id INTEGER PRIMARY KEY," +
				"type INTEGER," +                 //模块  见Constant.DisplayAuditModuleType
				"registerId INTEGER," +           //登记单id  for 费用申请
				"orderId INTEGER," +              //订单或者登记单id  for 费用报销/物料申请/物料兑换
				"result INTEGER," +               //审批结果
				"shopId INTEGER," +               //for 费用报销/物料申请/物料兑换
				"commodity INTEGER," +            //商品id for 物料兑换
				"num INTEGER," +                  //数量
				"remark TEXT," +
				"photoId TEXT)",                  //图片id 用逗号分隔
    };

    //工作表工作表字段全部由客户端自定义添加
    public static String[] TABLE_WORK_CREATE = 
    {
        "CREATE TABLE  IF NOT EXISTS table_work_tempshop " +
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "customerName TEXT," +
            "linkMan TEXT," +
            "linkMobile TEXT," +
            "postcode TEXT," +
            "countyId INTEGER," +
            "street TEXT," +
            "customerAddress TEXT," +
            "position TEXT," +
            "policyId INTEGER," +
            "kaId INTEGER," +
            "channelId INTEGER," +
            "adscriptionManName TEXT," +
            "oneselfLinkman TEXT," +
            "franchiser TEXT," +
            "saleCommodity TEXT," +
            "commodityCreateTime TEXT," +
            "s INTEGER," +
            "x INTEGER," +
            "y INTEGER," +
            "defined TEXT," +
            "tempid INTEGER," +
            "photoid INTEGER," +
            "ismainman INTEGER," +
            "uptime TEXT," +
            "adscriptionmanid INTEGER," +
            "otherstafflist TEXT," +
            "flag INTEGER)",        //标志是暂时添加还是新增添加和判断要不要定位
        "CREATE TABLE IF NOT EXISTS table_work_addnewshop " +       //新增客户表为上传新增客户和修改客户和自动新增客户
            "(_id INTEGER PRIMARY KEY," +
            "shopid INTEGER," +
            "next_shopid INTEGER," +
            "prev_shopid INTEGER," +
            "opertype INTEGER," +
            "ismodify INTEGER," +
            "isjoinroute INTEGER," +
            "pos TEXT," +
            "time TEXT)",
        //提货订单
        "CREATE TABLE IF NOT EXISTS table_work_adviceorder " +
            "(_id INTEGER PRIMARY KEY," +
            "visitid TEXT," +
            "shopid INTEGER," +
            "commodityid INTEGER," +
            "bignum TEXT," +
            "smallnum TEXT," +
            "bigprice TEXT," +
            "smallprice TEXT," +
            "type INTEGER," +		// 订单类型
            "productcode TEXT," +       // 生产日期暂时无用
            "productdate TEXT," +
            "covertype INTEGER," +		// 销售返意方式
            "manager_check TEXT," +
            "commoditytype INTEGER )",	//区分店员和客户经理两个返意表的标志
        //退货商品
        "CREATE TABLE IF NOT EXISTS table_work_backcommodity " +
            "(_id INTEGER PRIMARY KEY," +
            "visitid TEXT," +
            "shopid INTEGER," +
            "commodityid INTEGER," +
            "bignum TEXT," +
            "smallnum TEXT," +
            "productcode TEXT," +
            "bigprice TEXT," +
            "smallprice TEXT," +
            "backreason TEXT," +
            "isstore INTEGER," +
            "productdate TEXT )",
        //车销库存数据
        "CREATE TABLE IF NOT EXISTS table_work_carsalestock " +
            "(_id INTEGER PRIMARY KEY," +
            "commdityid INTEGER," +
            "bignum INTEGER," +
            "smallnum INTEGER," +
            "realbignum INTEGER," +
            "realsmallnum INTEGER," +
            "isupload INTEGER default 0," +
            "batch TEXT," +
            "date TEXT," +
            "ismodify INTEGER default 0)",//0代表该数据为服务器数据，1代表离线库存
        //商品库存检查表
        "CREATE TABLE IF NOT EXISTS table_work_checkstore " +
            "(_id INTEGER PRIMARY KEY," +
            "visitid TEXT," +
            "shopid INTEGER," +
            "commodityid INTEGER," +
            "stock_bignum TEXT," +
            "stock_smallnum TEXT," +
            "productcode TEXT," +		//厂商代码
            "stock_bigprice TEXT," +
            "stock_smallprice TEXT," +
            "productdate TEXT," +//生产日期
            "sortid INTEGER default 0," +
            "ispromotion INTEGER," +        //是否促销
            "materail TEXT," +              //物料字符串
            "promotion_mode INTEGER )",
        //通讯管理	无法制定表无描述
        "CREATE TABLE IF NOT EXISTS table_work_communication " +
            "(_id INTEGER PRIMARY KEY," +
            "visitid TEXT," +
            "item TEXT," +
            "content TEXT," +
            "type INTEGER )",
        //竞争企业记录表
        "CREATE TABLE IF NOT EXISTS table_work_competitionrecord " +
            "(_id INTEGER PRIMARY KEY," +
            "visitid TEXT," +
            "shopid INTEGER," +
            "commodityid INTEGER," +
            "brandid INTEGER," +
            "promotiontype TEXT," +
            "display_type TEXT," +
            "memo TEXT," +
            "price TEXT )",
        //生动化检查表
        "CREATE TABLE IF NOT EXISTS table_work_display_check " +
            "(_id INTEGER PRIMARY KEY," +
            "visitid TEXT," +
            "shopid INTEGER," +
            "item_index INTEGER," +
            "item_id INTEGER," +
            "result INTEGER," +
            "item TEXT," +
            "photoId TEXT )", /** 多张图以逗号分割**/

        //网点目标分解
        "CREATE TABLE IF NOT EXISTS table_work_event_target " +
            "(_id INTEGER PRIMARY KEY," +
            "visitid TEXT," +
            "shopid INTEGER," +
            "typeid INTEGER," +
            "typestr TEXT," +
            "ischecked INTEGER," +
            "isqualified INTEGER," +
            "photoids TEXT )",
        //发送短信息升级人员的位置
        "CREATE TABLE IF NOT EXISTS table_work_linkpos " +
            "(_id INTEGER PRIMARY KEY," +
            "pos TEXT)",
        // 事项提醒
        "CREATE TABLE  IF NOT EXISTS table_work_memomanage " +
            "(_id INTEGER PRIMARY KEY," +
            "content TEXT," +
            "startdate TEXT," +
            "enddate TEXT," +
            "status INTEGER)",

        "CREATE TABLE IF NOT EXISTS table_work_photomsg " +
            "(_id INTEGER PRIMARY KEY," +
            "NO INTEGER," +
            "visitid TEXT," +
            "photoid INTEGER," +
            "uploadid TEXT," +              // 上传服务器id
            "time TEXT," +
            "name TEXT," +
            "eventflag INTEGER," +          // 业务：0：表示客户；1：表示客户建档；2：表示进店
            "objid INTEGER," +              // 对应事项编号
            "otherid INTEGER," +                // 对应其他编号
            "otheritem TEXT," +                 // 对应其他编号值
            "stepid INTEGER," +                 //步骤编号
            "pictype INTEGER," +         // 图片类型：0：表示定义，1：表示需拍照，2：表示零售户，3：表示离店拍照
            "isfinish INTEGER default 0," + // 标志照片是否拍摄完成 0, 表示没拍完，1，表示拍完
            "isupload INTEGER default 0," + // 标志照片是否上传完成 0, 表示没上传完，1，表示上传完
            "isoldpic INTEGER default 0," + // 标志照片是否上传完成是否是本地没删除的图 0, 表示是，1，表示不是
            "remark TEXT," +                //图片备注
            "pos TEXT," +                   //经纬度
            "visittype INTEGER," +           //点击拍照的拜访类型1,表示临时,2或者0,表示路线临时外的非正常
            "subtype INTEGER)",             //同一业务下的类型,注意非正常的subtype与拜访的
        //手机状态信息表
        "CREATE TABLE IF NOT EXISTS table_work_phonestatusinfo " +          //手机状态信息
            "(_id INTEGER PRIMARY KEY," +
            "userid INTEGER," +
            "upLoginTime TEXT," +
            "logintime TEXT," +
            "localintime TEXT," +
            "loginbattery INTEGER," +
            "logouttime TEXT," +
            "loginflow INTEGER," +
            "logoutflow INTEGER," +
            "lsoffline INTEGER," +              //是否离线模式
            "logoutbattery INTEGER)",

        "CREATE TABLE IF NOT EXISTS table_work_product_display " +
            "(_id INTEGER PRIMARY KEY," +
            "visitid TEXT," +
            "shopid INTEGER," +
            "sortid INTEGER," +
            "remark TEXT," +
            "is_display INTEGER )",
        // 特价订单
        "CREATE TABLE  IF NOT EXISTS table_work_giftsorder " +
            "(_id INTEGER PRIMARY KEY," +
            "pronotionid INTEGER," +
            "visitid TEXT," +
            "shopid INTEGER," +
            "gifttype INTEGER," +
            "commodityid INTEGER," +
            "bignum INTEGER," +
            "smallNum INTEGER," +
            "bigPrice TEXT," +
            "smallPrice TEXT," +
            "commdityname TEXT," +
            "commditynum TEXT," +
            "multiple TEXT," +
            "date TEXT," +
            "batch TEXT," +
            "type INTEGER," +
            "monney TEXT)",
        // 常规订单
        "CREATE TABLE  IF NOT EXISTS table_work_commodityorder " +
            "(_id INTEGER PRIMARY KEY," +
            "pronotionid INTEGER," +
            "visitid TEXT," +
            "shopid INTEGER," +
            "commodityid INTEGER," +
            "bignum INTEGER," +
            "smallNum INTEGER," +
            "bigPrice TEXT," +
            "type INTEGER," +
            "smallPrice TEXT)",
        // 实时信息上报表
        "CREATE TABLE  IF NOT EXISTS table_work_realreport " +
            "(_id INTEGER PRIMARY KEY," +
            "no INTEGER," +
            "date TEXT," +
            "opertime TEXT," +
            "starttime TEXT," +
            "endtime TEXT," +
            "pos TEXT," +
            "content TEXT," +
            "type INTEGER," +
            "photoIds TEXT)",
        //进店表
        "CREATE TABLE IF NOT EXISTS table_work_shopentry " +
        "(_id INTEGER PRIMARY KEY," +
        "visitid TEXT," +
        "shopid INTEGER," +
        "commodityid INTEGER," +
        "stock_bigprice TEXT," +
        "stock_smallprice TEXT )",
        // 物料
        "CREATE TABLE IF NOT EXISTS table_work_material " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "shopid INTEGER," +
                "id INTEGER," +
                "state INTEGER," +
                "rate INTEGER," +
                "backmoney TEXT )",
        //定义案例验证表
        "CREATE TABLE  IF NOT EXISTS table_work_definedcheckmaterial " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "apply_id INTEGER," +
                "shopid INTEGER," +
                "caseid INTEGER," +
                "defined TEXT)",
        // 店员表
        "CREATE TABLE IF NOT EXISTS table_work_saler " +
                "(_id INTEGER PRIMARY KEY," +
                "id INTEGER," +
                "visitid TEXT," +
                "workrecord TEXT )",
        // 签到表
        "CREATE TABLE  IF NOT EXISTS table_work_sign " +
                "(_id INTEGER PRIMARY KEY," +
                "date TEXT," +
                "type INTEGER," +                   // 0为经销商签到，1为自动签到，2为拜访签到
                "issuc INTEGER default 0," +        // 0,表示签到失败，1表示签到成功
                "isjoin INTEGER default 0," +       //生成路线
                "signpos INTEGER," +                // 签到次数(暂时每日签到不能多次)
                "photoid TEXT," +
                "signtime TEXT," +
                "position TEXT," +                  //经纬度，分割不需要
                "remark TEXT," +
                "isout INTEGER)",                   //外勤签到标志
        // 上传处理类
        "CREATE TABLE IF NOT EXISTS table_work_uploadinstancedata " +
                "(_id INTEGER PRIMARY KEY," +
                "modetype INTEGER," +
                "modeindex INTEGER," +
                "isupload INTEGER," +
                "uploaddata TEXT," +
                "photoid TEXT)",
        //自定版块数据表
        "CREATE TABLE IF NOT EXISTS table_work_visitfieldrec " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "stepid INTEGER," +
                "markid TEXT," +
                "type TEXT," +
                "valuetype INTEGER default 0," +          //0为一般数据改动，1为手动改动，2,表示删除改动
                "oldpic INTEGER default 0," +                 //0为新数据,1为旧数据
                "value TEXT)",
        //拜访事项数据表
        "CREATE TABLE IF NOT EXISTS table_work_visitprocrec " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "stepid INTEGER," +
                "proc TEXT," +
                "value TEXT)",
        // 拜访步骤状态值
        "CREATE TABLE IF NOT EXISTS table_work_visitstatus " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "stepid INTEGER," +
                "all_execute INTEGER," +        // 0,全没执行，1,全部执行，2,部分执行
                "visitstatus INTEGER)",         // 本机标志
        //拜访信息(主表)
        "CREATE TABLE IF NOT EXISTS table_work_visitedshoptab " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "salemoney TEXT," +
                "saletruemoney TEXT," +
                "returnmoney TEXT," +
                "returntruemoney TEXT)",
        // 执行其他默认字符串
        "CREATE TABLE IF NOT EXISTS table_work_visitother " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "stepid INTEGER," +
                "type INTEGER," +               // 0为竞争品牌，1为竞争商品
                "objstring TEXT," +             //暂时无用
                "isconfirm INTEGER," +          // 是否确认展示
                "item1 TEXT," +                 // 名称
                "item2 TEXT," +                 // 厂商
                "id1 INTEGER," +                // 名称id
                "id2 INTEGER," +                // 厂商id
                "content TEXT )",               // 备注
        // 拜访
        "CREATE TABLE IF NOT EXISTS table_work_visitedshop " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +               // 拜访Id
                "isupload INTEGER," +           // 是否上传
                "starttime TEXT," +
                "endtime TEXT," +
                "isjump INTEGER," +             // 默认1表示拜访在路线中，2表示拜访 不在路线中
                "isaddvisit INTEGER," +         // 默认0表示主动拜访，1表示被动拜访
                "istempvisit INTEGER," +        // 默认0表示路线拜访，1表示临时拜访
                "shopname TEXT," +              // 店员自定义用户的时候没有用户名称
                "hasorder INTEGER," +           // 0没签单，1，签单了
                "visittype INTEGER," +          // 0表示正常,1,表示普通意外,2,表示生动化意外
                "jumpexcuse TEXT," +            // 普通意外理由
                "startpos TEXT," +              //定位位置
                "endpos TEXT," +                //结束定位位置
                "schemeid INTEGER," +           //方案id
                "isroutevisit INTEGER," +       //0表示正常用户拜访一次这里不用保存，1表示重复拜访，2,表示不是路线拜访
                "calendarId INTEGER," +         /**计划id*/
                "isSave INTEGER," +             //标志提交状态(暂时升级用)
                "rightcode TEXT," +             //拜访的rightcode，和PosmActivity.RIGHTCODE_SALONCHECK_VISIT有关
                "relatedVisitId INTEGER," +     //标志关联的是哪个客户的拜访
                "ischeckvisit INTEGER," +       //用于标志是否有事项标注为检查的拜访
                "shopid INTEGER)",              // 客户id

        //本地进销存 基础数据做本地客户，保存新的客户ID，在提货接口上传
        "CREATE TABLE IF NOT EXISTS table_work_cardelivery " +
                "(_id INTEGER PRIMARY KEY," +
                "shopid INTEGER," +
                "visitid TEXT," +
                "delierytime TEXT," +
                "orderno TEXT," +
                "ordertype INTEGER," +
                "orderid INTEGER," +
                "querytype INTEGER," +
                "isback INTEGER," +
                "totalmoney TEXT," +
                "actualmoney TEXT," +
                "commodity TEXT," +
                "favorablemoney TEXT," +
                "status INTEGER," +                     // 未付款：0，已付款：1
                "paidmoney TEXT)",//已付款
        //订单详细
        "CREATE TABLE IF NOT EXISTS table_work_cardelivery_content " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "shopid INTEGER," +
                "boxdetailid INTEGER," +
                "botdetailid INTEGER," +
                "commodityname TEXT," +
                "commdityid INTEGER," +
                "productdate TEXT," +
                "batch TEXT," +
                "boxordernum TEXT," +
                "botordernum TEXT," +
                "boxdeliverynum TEXT," +
                "botdeliverynum TEXT," +
                "boxprice TEXT," +
                "botprice TEXT," +
                "boxunit TEXT," +
                "botunit TEXT," +
                "type INTEGER," +                   // 订单类型，1：提货 2：特价订单
                "orderid INTEGER," +                // 订单号
                "isConfirm INTEGER default 0)",     // 0为客户未确认1为客户已确认
        //手持兑奖和卷状态
        "CREATE TABLE  IF NOT EXISTS table_coupon " +
        "(_id INTEGER PRIMARY KEY," +
        "id INTEGER," +
        "shopid INTEGER," +
        "state TEXT," +
        "code TEXT," +
        "display_code TEXT," +
        "check_month TEXT," +
        "end_date TEXT," +
        "exchange_time TEXT," +
        "visit_id TEXT," +
        "gift TEXT)",
        //封装内容数据表
        "CREATE TABLE IF NOT EXISTS table_work_expandrecord " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "stepId INTEGER," +
                "id INTEGER," +
                "name TEXT," +
                "data TEXT," +
                "filter TEXT," +
                "value TEXT)",
        //自定义商品表
        "CREATE TABLE IF NOT EXISTS table_work_definedcommodityrec " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "stepId INTEGER," +
                "id INTEGER," +
                "value TEXT)",
        //项目填报
        "CREATE TABLE  IF NOT EXISTS table_work_projectreport " +
                "(_id INTEGER PRIMARY KEY," +
                "id INTEGER," +
                "isTemp INTEGER," +
                "applyTime TEXT," +
                "code TEXT," +
                "projectName TEXT," +
                "projectAdress TEXT," +
                "projectType TEXT," +
                "contractScale TEXT," +
                "beginDate TEXT," +
                "endDate TEXT," +
                "bidDate TEXT," +
                "supplyDate TEXT," +
                "partAName TEXT," +
                "partBName TEXT," +
                "designerName TEXT," +
                "franchiserName TEXT," +
                "partAContact TEXT," +
                "partBContact TEXT," +
                "designerContact TEXT," +
                "franchiserContact TEXT," +
                "partATel TEXT," +
                "partBTel TEXT," +
                "designerTel TEXT," +
                "franchiserTel TEXT," +
                "partARole TEXT," +
                "partBRole TEXT," +
                "designerRole TEXT," +
                "projectProgress TEXT," +
                "mainProduct TEXT," +
                "progressSituation TEXT," +
                "payType TEXT," +
                "signCompany TEXT," +
                "authorize TEXT," +
                "customerService TEXT," +
                "provideDate TEXT," +
                "bidDate1 TEXT," +
                "other TEXT," +
                "checkReport TEXT," +
                "designSupport TEXT," +
                "isLocalSupport TEXT," +
                "sampleSupport TEXT," +
                "reportProduct TEXT," +
                "reportRegion TEXT," +
                "isOtherArea TEXT," +
                "areaOpinion TEXT," +
                "areaOpinionPersonName TEXT," +
                "areaOpinionTime TEXT," +
                "projectOpinion TEXT," +
                "projectOpinionPersonName TEXT," +
                "projectOpinionTime TEXT," +
                "saleOpinion TEXT," +
                "saleOpinionPersonName TEXT," +
                "saleOpinionTime TEXT)",
        //拜访计划调整申请表
        "CREATE TABLE  IF NOT EXISTS table_work_calendarcheck " +
                "(_id INTEGER PRIMARY KEY," +
                "checkId INTEGER," +
                "id INTEGER," +
                "franchiserId INTEGER," +
                "begindate TEXT," +
                "enddate TEXT," +
                "type INTEGER," +
                "checkReason TEXT," +
                "checkTime TEXT," +
                "result INTEGER)",
        // 扣分表（客户等级评定）
        "CREATE TABLE IF NOT EXISTS table_work_shopgrade " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "id INTEGER," +
                "visitstepid INTEGER," +
                "category TEXT," +
                "subcategory TEXT," +
                "score INTEGER," +
                "minus INTEGER," +
                "lastMinus INTEGER," +            //最新扣除，用于上传用的
                "remark TEXT )",
        //未上传的事件消息
        "CREATE TABLE  IF NOT EXISTS table_event_information " +
                "(_id INTEGER PRIMARY KEY," +
                "username TEXT," +              //消息来源的用户名
                "personcount INTEGER," +        //消息来源人的数量
                "type TEXT," +                  //消息类型
                "photoid TEXT," +               //消息的图片id
                "remark TEXT)",                 //消息内容
        //通信录未发送的消息
        "CREATE TABLE  IF NOT EXISTS table_communication_memo " +
                "(_id INTEGER PRIMARY KEY," +
                "type TEXT," +              //消息体
                "content TEXT)",            //消息接收者电话
        //配送单明细-->暂存车载数量
        "CREATE TABLE IF NOT EXISTS table_work_allocationdetail " +
                "(_id INTEGER PRIMARY KEY," +
                "id INTEGER," +                 // 配送明细id
                "commoditynum INTEGER," +       // 商品数量
                "type INTEGER," +               // 车销的入库，出库方向(1入库，2出库)
                "status INTEGER," +             // 标志状态 0未操作1操作提交 2操作标志 3操作拒绝
                "uptime TEXT," +                // 日期
                "commoditys TEXT," +            // 商品字符串，一对多的关系用#分割信息
                "commodityid INTEGER," +        // 商品Id
                "realbignum INTEGER," +         // 车载实际大单位数量
                "realsmallnum INTEGER," +       // 车载实际小单位数量
                "bignum INTEGER," +             // 车载大单位数量
                "smallnum INTEGER )",           // 车载小单位数量
        //垫款信息
        "CREATE TABLE  IF NOT EXISTS table_work_shopadvancepaid" +
                "(_id INTEGER PRIMARY KEY," +
                "id INTEGER," +                 //客户Id
                "advancepaid TEXT," +           // 客户垫款
                "flag INTEGER)",
        //门店撤柜换货表
        "CREATE TABLE IF NOT EXISTS table_work_backchangecommodity " +
                "(_id INTEGER PRIMARY KEY," +
                "id INTEGER," +
                "shopid INTEGER," +
                "backbillcode TEXT," +
                "productdate TEXT," +
                "targetproductdate TEXT," +
                "backdate TEXT," +
                "changedate TEXT," +
                "bignum INTEGER," +
                "smallnum INTEGER," +
                "bigprice TEXT," +
                "smallprice TEXT," +
                "totalmoney TEXT," +
                "photoids TEXT," +              //整单图
                "remark TEXT," +
                "targetid INTEGER," +
                "targetbignum INTEGER," +
                "targetsmallnum INTEGER," +
                "targetbigprice TEXT," +
                "orderid INTEGER," +
                "visitid TEXT," +
                "visitstepid INTEGER," +
                "type INTEGER," +               // 返回类型0 还有退柜换货 1是退货
                "targetsmallprice TEXT )",
        //设备维护
        "CREATE TABLE IF NOT EXISTS table_work_devicemaintain " +
                "(_id INTEGER PRIMARY KEY," +
                "deviceid INTEGER," +
                "visitid TEXT," +
                "visitstepid INTEGER," +
                "shopid INTEGER," +
                "ischoose INTEGER," +
                "reason TEXT," +
                "ismaintain INTEGER )",
        //垫款信息
        "CREATE TABLE  IF NOT EXISTS table_work_shopadvancepaid" +
                "(_id INTEGER PRIMARY KEY," +
                "id INTEGER," +                 //客户Id
                "advancepaid TEXT," +           // 客户垫款
                "flag INTEGER)",
        //门店调查客户对象表
        "CREATE TABLE  IF NOT EXISTS table_work_shopisp " +
                "(_id INTEGER PRIMARY KEY," +
                "id INTEGER," +
                "category TEXT," +
                "visitid TEXT," +
                "value TEXT," +
                "visitstepid INTEGER," +
                "type INTEGER," +               //用于区分普通的调查，也可能是快消食品(type=2)
                "subid INTEGER," +
                "subcategory TEXT)",            //二级品类
        // 铺货调查对象表
        "CREATE TABLE  IF NOT EXISTS table_work_foodsafe " +
                "(_id INTEGER PRIMARY KEY," +
                "id INTEGER," +
                "visitid TEXT," +
                "value TEXT," +
                "visitstepid INTEGER," +
                "item TEXT)",
        //客户区域表
        "CREATE TABLE IF NOT EXISTS table_overbound " +
                "(_id INTEGER PRIMARY KEY," +
                "starttime TEXT," +
                "endtime TEXT," +
                "tracks TEXT," +                // 轨迹点
                "status INTEGER )",             // 当前标志定义在Constant.OVER_BOUND_NORMAL
        //流失货物管理
        "CREATE TABLE  IF NOT EXISTS table_work_fleeinggoods " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "shopId INTEGER," +
                "barcode TEXT," +
                "franchiserid INTEGER," +
                "isfleeing INTEGER," +
                "remark TEXT," +
                "photoIds TEXT)",
        //门店单品流出与库存(快消)
        "CREATE TABLE  IF NOT EXISTS table_work_outandtarget " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "shopid INTEGER," +
                "sortid INTEGER," +
                "commodityid INTEGER," +
                "out INTEGER," +				    //本月流出数
                "target INTEGER)",			    	//本月库存数
        //经销商方面沟通
        "CREATE TABLE  IF NOT EXISTS table_franchisercommunicate " +
                "(_id INTEGER PRIMARY KEY," +
                "visitid TEXT," +
                "type TEXT," +		//类型
                "content TEXT)",	//具体内容
        // 照片下载
        "CREATE TABLE IF NOT EXISTS photo_download " +
                "(_id INTEGER PRIMARY KEY," +
                "photo_id INTEGER," +
                "photo_url TEXT," +
                "remark TEXT," +
                "photo_time INTEGER)",

        // 隔日拜访功能 begin
        "CREATE TABLE IF NOT EXISTS table_work_inspectcheck_shop " +       //隔日拜访客户信息表
                "(_id INTEGER PRIMARY KEY," +           //数据库ID
                "shopId INTEGER," +                     //客户ID
                "shopname TEXT," +                      //客户名称
                "shopaddress TEXT," +                   //客户地址
                "policyState INTEGER," +                //客户性质 1:样板店 2:流动样板店 3:标准店 4:流动标准店 5:非终端 6:非区域性
                "saleCommodity TEXT," +                 //销售商品(清单), 比如"1 红牛 1 椰树 1 可乐 1",以空格为分隔符, 奇数位表示样本排名,偶数位表示商品ID
                "distance INTEGER," +                   //距离(单位: 米), 计算得到
                "lon INTEGER," +                        //经度、精度，放大1000000后四舍五入(1.12345→1123450 2.3456→2345600 1.103→1103000)
                "lat INTEGER," +                        //纬度
                "isFinish INTEGER," +                   //是否复核完毕, 0-未复核, 1-已复核

                //标准拜访
                "visitPersonId INTEGER," +              //业代ID
                "visitId INTEGER," +                    //业代本次拜访ID
                "shemeid INTEGER," +                    //调查方案ID, 涉及到该业代的提交上限
                "starttime TEXT," +                     //到店时间
                "endtime TEXT," +                       //离店时间

                //标准拜访
                "bj_visitPersonId INTEGER," +           //业代ID
                "bj_visitId INTEGER," +                 //业代本次拜访ID
                "bj_shemeid INTEGER," +                 //调查方案ID, 涉及到该业代的提交上限
                "bj_starttime TEXT," +                  //到店时间
                "bj_endtime TEXT," +                    //离店时间

                "checktype INTEGER)",                   //复核类型(1-隔日复核 2-次日复核)


        // 隔日拜访功能 end


        "CREATE TABLE  IF NOT EXISTS table_work_recent_query_shop " +
        "(_id INTEGER PRIMARY KEY," +
        "id INTEGER," +
        "customerName TEXT," +
        "linkMan TEXT," +
        "linkMobile TEXT," +
        "postcode TEXT," +
        "countyId INTEGER," +
        "street TEXT," +
        "customerAddress TEXT," +
        "policyId INTEGER," +
        "kaId INTEGER," +
        "channelId INTEGER," +
        "oneselfLinkman TEXT," +
        "franchiser TEXT," +
        "saleCommodity TEXT," +
        "s INTEGER," +
        "x INTEGER," +
        "y INTEGER," +
        "defined TEXT," +
        "tempid INTEGER," +
        "photoid INTEGER," +
        "ismainman INTEGER," +
        "uptime TEXT," +
        "flag INTEGER)",

        //业务成果上报，用来保存业务填写的成果信息
        "CREATE TABLE  IF NOT EXISTS table_work_Achieve (" +
        "_id INTEGER PRIMARY KEY," +
        "id INTEGER DEFAULT 0," +
        "upload INTEGER," +
        "visitId TEXT," +
        "type TEXT," +
        "detail TEXT," +
        "time TEXT," +
        "photo TEXT)",

        //业务成果上报，用来保存业务填写的成果信息
        "CREATE TABLE  IF NOT EXISTS table_work_manager_Achieve (" +
        "_id INTEGER PRIMARY KEY," +
        "id INTEGER DEFAULT 0," +
        "upload INTEGER," +
        "visitId TEXT," +
        "type TEXT," +
        "detail TEXT," +
        "time TEXT," +
        "photo TEXT)",

        //进销存依需求增加三个字段
        "CREATE TABLE IF NOT EXISTS table_deliver_task_and_order " +
        "(_id INTEGER PRIMARY KEY," +
                // 任务
        "taskNo TEXT," +
        "state INTEGER," +
        "deliverDate TEXT," +
        "vehicleNo TEXT," +
        "deliverName TEXT," +
        "orderCount INTEGER," +
        "finishCount INTEGER," +
                // 订单
        "orderId INTEGER," +
        "orderNo TEXT," +
        "franchiserName TEXT," +
        "date TEXT," +
        "detail TEXT," +
        "giftDetail TEXT," +
        "deliveredDetail TEXT," +
        "deliveredGiftDetail TEXT," +
                // 门店信息
        "shopId INTEGER," +
        "shopName TEXT," +
        "shopBoss TEXT," +
        "shopTel TEXT," +
        "saleman TEXT," +
        "tel TEXT," +
        "address TEXT," +
        "type INTEGER," +
                //订单所在地点经纬度  日前无需求，不用填
        "lon DECIMAL," +
        "lat DECIMAL)",
    };

    //其他表非基础表非工作表
    public static String[] TABLE_OTHER_CREATE = 
    {
        "CREATE TABLE IF NOT EXISTS table_other_notice " +
            "(_id INTEGER PRIMARY KEY," +
            "noticeid INTEGER," +
            "readstate INTEGER," +//0为已阅，1为未阅
            "count INTEGER," +
            "title TEXT," +
            "date TEXT," +
            "file TEXT," +
            "content TEXT," +
            "annex TEXT," +
            "totallen TEXT," +
            "checksum TEXT)",
        "CREATE TABLE IF NOT EXISTS table_other_declareapprove " +
            "(_id INTEGER PRIMARY KEY," +
            "approveid INTEGER," +
            "approvename TEXT," +
            "begintime TEXT," +
            "endtime TEXT," +
            "type INTEGER," +
            "reason INTEGER," +
            "remark TEXT," +
            "uptime TEXT)",
        "CREATE TABLE IF NOT EXISTS table_photo_format " +
            "(_id INTEGER PRIMARY KEY," +
            "phototype INTEGER," +
            "format TEXT," +
            "count INTEGER)",
        "CREATE TABLE  IF NOT EXISTS table_schedule " +//日程安排表
            "(_id INTEGER PRIMARY KEY," +
            "id INTEGER," +
            "type INTEGER," +
            "personId INTEGER," +
            "personName TEXT," +
            "begintime TEXT," +
            "endtime TEXT," +
            "routeName TEXT," +
            "customerIds TEXT," +
            "customerNames TEXT," +
            "content TEXT," +
            "effect TEXT," +
            "problem TEXT," +
            "deal TEXT," +
            "comment TEXT)",
    };

    /**
     * Passes every table in the database to DBUtils clearTable except five kept by exact name:
     * android_metadata, which Android's SQLite layer uses to record the database locale, and the
     * linkpos, phone-status, network-flow and visit-log tables. The list of tables is read at run
     * time from sqlite_master rather than from the three CREATE arrays, so a table created
     * anywhere in the app is cleared unless its name is added to the keep-list. Nothing is
     * returned and no result of clearTable is checked, so a caller cannot tell how many tables
     * were processed.
     */
    public static void clearUserDataTable()
    {
        // sqlite_master holds one row per schema object; the type='table' filter drops indexes,
        // views and triggers, so only tables reach the loop. ORDER BY name makes the clearing
        // order alphabetical and repeatable, so photo_download is handled before
        // table_basic_areacommodity, for example. Only the name column is selected, which is why
        // the loop reads column 0.
        String sql = "select name from sqlite_master where type='table' order by name";
        // QueryBySQL takes the raw SQL plus a selection-arguments array; null is passed because
        // the statement has no ? placeholders. Both blocks below test cur for null first, so a
        // null result is treated the same as a database with no tables.
        Cursor cur = DBUtils.getInstance().QueryBySQL(sql, null);
        // A null cursor or a result with no rows skips the loop entirely; in that case nothing is
        // cleared and the method only reaches the close step below. getCount reports how many rows
        // the query produced, which here is the number of tables in the file.
        if(cur != null && cur.getCount() > 0)
        {
            // moveToFirst moves to the first row and returns false if there is none. Together with
            // the count test above, this means the do-while body never runs on an empty cursor,
            // where reading column 0 at position -1 would throw.
            if(cur.moveToFirst())
            {
                // A do-while fits because moveToFirst has already positioned the cursor on row
                // one. Testing moveToNext at the bottom handles that first row before any move,
                // then stops after the last row, so with three tables the body runs exactly three
                // times.
                do
                {
                    // Column 0 is the name column, the only one the query selects. The keep-list
                    // checks below use String.equals, which is case-sensitive, so a table named
                    // Table_Work_LinkPos would not match and would be cleared, even though SQLite
                    // itself ignores case in table names.
                    String tableName = cur.getString(0);
                    // 保留系统表、联系位置、手机状态、流量及拜访日志表
                    if (!tableName.equals("android_metadata") && !tableName.equals("table_work_linkpos")
                            && !tableName.equals("table_work_phonestatusinfo") && !tableName.equals("table_network_flow")
                            && !tableName.equals("table_vist_log"))
                    {
                        // Each name that fails all five equality checks is handed to clearTable,
                        // one call per table in alphabetical order. The loop covers every row of
                        // sqlite_master, so tables from all three CREATE arrays, such as
                        // table_other_notice and the table_basic tables, are included alike. A new
                        // table that must keep its data through this method has to be added to the
                        // condition above.
                        DBUtils.getInstance().clearTable(tableName);
                    }
                }while(cur.moveToNext());
            }
        }
        // The close step sits outside the guarded block, so a cursor that came back with zero rows
        // is still released; only a null cursor skips it.
        if(cur != null)
        {
            // Releases the cursor and its hold on the query result; cur is not used after this
            // line.
            cur.close();
        }
    }

    /**
     * Makes eight cleanup calls on seven feature DB classes in a fixed order: visited shops, photo
     * messages twice, real-time reports, upload instance data, inspect-check shops, work
     * achievements, then manager achievements. It passes no date or other argument, so any cutoff
     * that decides what is removed comes from inside those classes. The calls are plain statements
     * with no try/catch, so if one throws, every call after it is skipped and the exception
     * reaches the caller.
     */
    public static void cleanNotTodayTables()
    {
        // Visited-shop cleanup runs first. The calls below it run one after another on the same
        // thread and only start after this one returns normally.
        VisitedShopDB.getInstance().clearOverdueData();
        // PhotoMsgDB is called twice: first through clearOverduePhoto here, then through
        // clearOtherUpPhoto on the next line. Both run on every call of this method, in this
        // order.
        PhotoMsgDB.getInstance().clearOverduePhoto();
        // Runs after clearOverduePhoto on the same PhotoMsgDB instance, so it acts on whatever
        // photo data that earlier call leaves behind.
        PhotoMsgDB.getInstance().clearOtherUpPhoto();
        // Cleanup for the realreport package; like the other calls it takes no argument, and any
        // value it returns is ignored.
        RealReportDB.getInstance().clearOverdueRealRepot();
        // UploadInstanceDataDB comes from the declaresign package, and the import at the top ties
        // this common class to that feature package, as it does to each of the other six.
        UploadInstanceDataDB.getInstance().clearOverdueData();
        // InspectCheckShopDB comes from the visit.todaycheck package; its call runs only after the
        // upload-instance cleanup has returned normally.
        InspectCheckShopDB.getInstance().clearOverdueCheckShopData();
        // The two achievement classes each receive a call with the same name,
        // clearOverduePerformanceData. The workachieve one runs here, before the manager one.
        WorkAchieveDB.getInstance().clearOverduePerformanceData();
        // The manager-achievement cleanup closes the sequence, so it runs only when all seven
        // earlier calls have returned without throwing.
        ManagerAchieveDB.getInstance().clearOverduePerformanceData();
    }

}
