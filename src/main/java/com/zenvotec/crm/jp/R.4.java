package com.zenvotec.crm.jp;

// String resource identifiers.
public final class R {
	public static final class string {
		public static final int back = 2131296257;
		public static final int cancel = 2131296262;
		public static final int bottle = 2131296263;
		public static final int box = 2131296265;

		public static final int boxex = 2131297272;

		public static final int conn_server_no = 2131297274;

		public static final int date = 2131296268;
		public static final int hint = 2131296272;

		public static final int number = 2131296274;
		public static final int nothing = 2131296275;
		public static final int end_date = 2131296271;
		public static final int end_time = 2131296270;
		public static final int exit = 2131296269;

		public static final int day = 2131296303;
		public static final int choose_date = 2131296308;
		public static final int choose_time = 2131296307;

		public static final int minute = 2131296305;
		public static final int hour = 2131296304;
		public static final int offline_submit_fail = 2131296298;
		public static final int fail = 2131296267;
		public static final int loading = 2131296297;

		public static final int month = 2131296302;
		public static final int logout = 2131296289;
		public static final int give_score = 2131296300;

		public static final int confirm = 2131296258;

		public static final int no_sim = 2131296287;

		public static final int getmore = 2131296313;

		public static final int more = 2131296315;

		public static final int lastpage = 2131296314;

		public static final int more1 = 2131296316;
		public static final int delete = 2131296317;
		public static final int modify = 2131296363;
		public static final int my_page = 2131296371;
		public static final int is_save = 2131296321;
		public static final int name = 2131296322;

		public static final int function_anable = 2131296344;

		public static final int detail = 2131296334;
		public static final int high_level_search = 2131296331;
		public static final int high_level_search_result = 2131296333;

		public static final int highlevel = 2131296353;

		public static final int nearsearch = 2131296354;

		public static final int no_arrange = 2131296355;

		public static final int classify = 2131296366;

		public static final int manage = 2131296362;

		public static final int channels_tradesman = 2131296358;

		public static final int contact_list = 2131296372;

		public static final int function_incomplete = 2131296365;
		public static final int job = 2131296325;
		public static final int linkman = 2131296326;
		public static final int linktel = 2131296329;
		public static final int linkmobiletel = 2131296327;
		public static final int linkmobile = 2131296328;
		public static final int have_not_photo = 2131296346;
		public static final int curtime_cannot_latter_starttime = 2131296349;
		public static final int curtime_cannot_latter_endtime = 2131296350;

		public static final int input_error_num_first = 2131296342;

		public static final int input_error = 2131296340;

		public static final int connect = 2131296914;

		public static final int not_connected = 2131296901;

		public static final int bt_not_enabled_leaving = 2131296902;
		public static final int button_scan = 2131296912;

		public static final int discoverable = 2131296915;

		public static final int none_paired = 2131296908;

		public static final int none_found = 2131296909;

		public static final int no_local_data = 2131297268;
		public static final int order_sum_ = 2131297256;
		public static final int hint_select_data_state = 2131297254;

		public static final int hint_select_order_state = 2131297255;

		public static final int notice_task_finish = 2131297271;
		public static final int hint_cancel_reason = 2131297273;
		public static final int notice_select = 2131297260;
		public static final int notice_date_out_one_month = 2131297259;
		public static final int notice_date_not_today = 2131297257;
		public static final int deliver_success = 2131297262;
		public static final int deliver_pause = 2131297261;
		public static final int lv_all_data_load = 2131297282;
		public static final int lv_release_more = 2131297281;
		public static final int deliver_finished = 2131297263;
		public static final int notice_sign_null = 2131297279;
		public static final int lv_sliding_more = 2131297280;
		public static final int hint_deliver_detail = 2131297264;
		public static final int hint_deliver_detail_ = 2131297265;

		public static final int hint_return_reason = 2131297292;
		public static final int common_query_fail = 2131297118;

		public static final int order_fee = 2131297286;

		public static final int order_remark = 2131297288;
		public static final int order_info = 2131297247;
		public static final int order_detai = 2131297221;
		public static final int order_cancel = 2131297223;
		public static final int order_delivery = 2131297222;
		public static final int order_finish_photo = 2131297249;
		public static final int order_finish = 2131297248;
		public static final int order_print = 2131297250;
		public static final int order_num_ = 2131297267;

		public static final int cash = 2131297356;

		public static final int gift_change = 2131297474;
		
		public static final int check_edit_limit = 2131297180;
		public static final int fee_date = 2131297354;
		public static final int gift = 2131297355;
		public static final int flow_type = 2131297357;
		public static final int fee_type = 2131297353;
		public static final int hint_shop_address = 2131297212;
		public static final int order_gift = 2131297418;
		public static final int display = 2131297441;
		public static final int gift_info = 2131297224;
		public static final int gift_sign = 2131297330;
		public static final int display_unregister = 2131297327;
		public static final int display_plan = 2131297325;
		public static final int display_indate = 2131297328;
		public static final int gift_register = 2131297417;

		public static final int  cur_org    = 2131297205;
		public static final int  gift_object    = 2131297317;
		public static final int  cur_location    = 2131297410;
		public static final int  drinking_products    = 2131297319;
		public static final int describe = 2131297313;
		public static final int depth_of_tasting = 2131297316;
		public static final int display_register = 2131297326;
		public static final int display_manager = 2131297324;
		public static final int display_plan_str = 2131297444;
		public static final int hint_select_display = 2131297445;
		public static final int check_person_name = 2131297472;
		public static final int excute_des = 2131297371;
		public static final int excute_order = 2131297372;
		public static final int expense_cash = 2131297381;
		public static final int consumer_name = 2131297309;
		public static final int contact_number = 2131297307;

		public static final int gift_show_as = 2131297376;
		public static final int fee_type_ = 2131297360;
		public static final int display_g = 2131297363;
		public static final int limit_input_nums = 2131297364;
		public static final int input_display_gift = 2131297362;
		public static final int input_excute_des = 2131297374;
		public static final int input_phone = 2131297377;

		public static final int login_loginactivity_name = 2131296400;

		public static final int login_loginactivity_login = 2131296401;
		public static final int login_loginactivity_password = 2131296402;
		public static final int login_loginactivity_remember_password = 2131296403;
		public static final int login_loginactivity_input_name = 2131296404;
		public static final int login_loginactivity_input_password = 2131296405;
		public static final int login_loginactivity_input_namepassword = 2131296406;
		public static final int login_loginactivity_islogining = 2131296407;
		public static final int login_loginactivity_password_error = 2131296408;
		public static final int login_loginactivity_query_change_username = 2131296409;
		public static final int login_loginactivity_isconnecting = 2131296410;
		public static final int login_loginactivity_isexiting = 2131296411;
		public static final int login_loginactivity_query_opennet = 2131296412;
		public static final int login_loginactivity_please_opennet = 2131296413;
		public static final int login_loginactivity_setnet = 2131296414;
		public static final int login_loginactivity_query_offline = 2131296415;
		public static final int login_mainactivity_query_offline = 2131296416;
		public static final int login_loginactivity_offline = 2131296417;
		public static final int mainactivity_downloading_baseinfo = 2131296434;
		public static final int mainactivity_download_baseinfo_suc = 2131296431;
		public static final int mainactivity_download_baseinfo_fail = 2131296432;
		public static final int mainactivity_startquerybaseinfo = 2131296430;
		public static final int mainactivity_query_requery_baseinfo = 2131296433;
		public static final int mainactivity_query_quit_hasdata_unupload = 2131296435;
		public static final int mainactivity_query_quit = 2131296436;
		public static final int mainactivity_unable_visit = 2131296437;
		public static final int mainactivity_unable_formscheme = 2131296438;
		public static final int mainactivity_waiting_please_signin = 2131296439;
		
		public static final int market = 2131297408;
		public static final int check_detail = 2131297335;

		public static final int info_start = 2131297190;
		public static final int info_end = 2131297191;
		public static final int channelname = 2131297201;
		
		public static final int franchiser = 2131297406;
		public static final int flow_num = 2131297405;
		
		public static final int deliver_mode = 2131297342;
		
		public static final int get_time_area = 2131297133;

		public static final int event_management = 2131297134;
		public static final int event_management_step1 = 2131297135;
		
		public static final int event_management_step2 = 2131297136;
		
		public static final int event_information = 2131297137;
		public static final int event_inform_salesman_num = 2131297138;
		public static final int event_inform_sales_type = 2131297139;
		public static final int event_inform_photo = 2131297140;
		public static final int event_inform_photo_note = 2131297141;
		public static final int event_inform_remark = 2131297142;
		
		public static final int event_inform_noti_salesman_null = 2131297144;
		public static final int event_inform_noti_type_null = 2131297145;
		public static final int event_inform_noti_photo_null = 2131297146;
		public static final int event_inform_input_text = 2131297143;
		public static final int event_management_step1_null = 2131297147;
		public static final int event_management_step2_null= 2131297148;
		
		public static final int display_apply_num = 2131297350;
		public static final int communication_commit_suc = 2131297151;
		
		public static final int communication_manage = 2131297149;
		public static final int communication_manage_type = 2131297150;
		
		public static final int channelname_hint = 2131297202;
		
		public static final int  display_deatil= 2131297340;
		
		public static final int  display_regisger_detail= 2131297333;
		
		public static final int  cancel_put= 2131297334;
		public static final int  hint_cancel_put_reason= 2131297439;
		public static final int  confirm_put= 2131297343;
		public static final int  display_unregister_detail= 2131297332;
		public static final int  gift_sign_page_phone= 2131297473;
		public static final int  notice_date_max_today= 2131297471;
		public static final int  notice_date_min_today= 2131297470;
		public static final int  introducer_gift= 2131297435;
		public static final int  introducer= 2131297433;
		
		public static final int  introducer_phone= 2131297434;

		public static final int audit_decide = 2131297385;
		public static final int audit_des = 2131297387;
		public static final int audit_netdevelop_order = 2131297383;
		public static final int audit_nums = 2131297386;
		public static final int audit_photo = 2131297388;
		public static final int backcommodityquery_activity_back = 2131297165;
		public static final int backcommodityquery_activity_change = 2131297166;
		public static final int backcommodityquery_activity_has_no_back = 2131297163;
		public static final int backcommodityquery_activity_query = 2131297161;
		public static final int backcommodityquery_activity_result = 2131297167;
		public static final int backcommodityquery_activity_shopname = 2131297162;
		public static final int backcommodityquery_activity_total = 2131297164;
		public static final int banquet_address = 2131297427;
		public static final int banquet_host = 2131297426;
		public static final int banquet_key_word = 2131297431;
		public static final int banquet_promotion_type = 2131297310;
		public static final int banquet_table_number = 2131297428;
		public static final int banquet_type = 2131297429;
		public static final int banquet_type_1 = 2131297430;
		public static final int brand_activities = 2131297421;
		public static final int cancel_modification = 2131297323;
		public static final int carallocation_carallocationlistactivity_add_all_store = 2131296857;
		public static final int carallocation_carallocationlistactivity_allocation = 2131296848;
		public static final int carallocation_carallocationlistactivity_allocation_in_detail = 2131296860;
		public static final int carallocation_carallocationlistactivity_allocation_num = 2131296859;
		public static final int carallocation_carallocationlistactivity_allocation_out_detail = 2131296861;
		public static final int carallocation_carallocationlistactivity_allocation_type = 2131296856;
		public static final int carallocation_carallocationlistactivity_current_store = 2131296858;
		public static final int carallocation_carallocationlistactivity_has_no_allocationapply = 2131296855;
		public static final int carallocation_carallocationlistactivity_in = 2131296851;
		public static final int carallocation_carallocationlistactivity_new_allocation = 2131296849;
		public static final int carallocation_carallocationlistactivity_out = 2131296852;
		public static final int carallocation_carallocationlistactivity_productnum = 2131296850;
		public static final int carallocation_carallocationlistactivity_sure = 2131296854;
		public static final int carallocation_carallocationlistactivity_unsure = 2131296853;
		public static final int change_gift = 2131297367;
		public static final int checkquery_activity_please_choose_productname = 2131296669;
		public static final int checkquery_activity_productchoose = 2131296668;
		public static final int checkquery_activity_productname_keyword_search = 2131296670;
		public static final int clear_all = 2131296558;
		public static final int commit_order_return = 2131297293;
		public static final int contact_phone = 2131297416;
		public static final int coupon_assign = 2131297119;
		public static final int coupon_coupondetailactivity_checkdate = 2131297115;
		public static final int coupon_coupondetailactivity_code = 2131297114;
		public static final int coupon_coupondetailactivity_reward = 2131297117;
		public static final int coupon_coupondetailactivity_validcode = 2131297116;
		public static final int coupon_detail = 2131297113;
		public static final int coupon_exchange = 2131297110;
		public static final int coupon_name = 2131297109;
		public static final int coupon_query = 2131297111;
		public static final int cultivation_address = 2131297321;
		public static final int cultivation_object = 2131297322;
		public static final int daily_channel = 2131296563;
		public static final int daily_display_event = 2131296570;
		public static final int daily_display_exe = 2131296568;
		public static final int daily_display_fee = 2131296571;
		public static final int daily_display_fee_proportion = 2131296574;
		public static final int daily_display_month_sales = 2131296573;
		public static final int daily_display_num = 2131296569;
		public static final int daily_display_time = 2131296572;
		public static final int daily_display_type = 2131296567;
		public static final int daily_end_date = 2131296576;
		public static final int daily_expected = 2131296564;
		public static final int daily_proportion = 2131296565;
		public static final int daily_proposal = 2131296560;
		public static final int daily_resource = 2131296566;
		public static final int daily_shop_address = 2131296562;
		public static final int daily_shop_name_search = 2131296577;
		public static final int daily_shopname = 2131296561;
		public static final int daily_start_date = 2131296575;
		public static final int declare_alreadyregister_had_approved = 2131296455;
		public static final int declare_approve_state = 2131296442;
		public static final int declare_approve_state_isnot_verified = 2131296443;
		public static final int declare_approve_state_reject = 2131296445;
		public static final int declare_approve_state_verified = 2131296444;
		public static final int declare_date = 2131296523;
		public static final int declare_declare_time = 2131296441;
		public static final int declare_goawayactivity_date = 2131296485;
		public static final int declare_goawayactivity_please_input_date = 2131296483;
		public static final int declare_goawayactivity_please_input_reason = 2131296484;
		public static final int declare_goawayactivity_submit_fail = 2131296487;
		public static final int declare_goawayactivity_submit_success = 2131296486;
		public static final int declare_please_input_date_err_interval = 2131296451;
		public static final int declare_please_input_end_date_interval = 2131296449;
		public static final int declare_please_input_end_date_interval2 = 2131297447;
		public static final int declare_please_input_start_date_interval = 2131296448;
		public static final int declare_please_input_start_date_interval2 = 2131297446;
		public static final int declare_please_input_start_time_interval = 2131296447;
		public static final int declare_please_input_time_err_interval = 2131296450;
		public static final int declare_please_input_time_interval = 2131296452;
		public static final int declare_please_modify_date_interval = 2131296453;
		public static final int declare_please_modify_time_interval = 2131296454;
		public static final int declare_signinfoactivity_goaway = 2131296482;
		public static final int declare_want_delete_record = 2131296446;
		public static final int declareaffair_affairactivity_affair_submit_success = 2131296479;
		public static final int declareaffair_affairactivity_affair_time_overlap = 2131296476;
		public static final int declareaffair_affairactivity_please_input_affair = 2131296475;
		public static final int declareaffair_affairactivity_please_select_affair = 2131296474;
		public static final int declareaffair_affairactivity_remark_input = 2131296473;
		public static final int declareaffair_affairdeclaregroupactivity_affair = 2131296469;
		public static final int declareaffair_affairdeclaregroupactivity_already_register_affair = 2131296471;
		public static final int declareaffair_affairdeclaregroupactivity_register_affair = 2131296470;
		public static final int declareaffair_affairdetailactivity_affair_reason = 2131296472;
		public static final int declareaffair_affairdetailctivity_affairdetail = 2131296481;
		public static final int declareaffair_alreadydeclareaffairactivity_affair_delete_fail = 2131296477;
		public static final int declareaffair_alreadydeclareaffairactivity_affair_delete_success = 2131296480;
		public static final int declareaffair_alreadydeclareaffairactivity_affair_query_fail = 2131296478;
		public static final int declareleave_alreadydeclareleaveactivity_leave_query_fail = 2131296463;
		public static final int declareleave_alreadyregisterleaveactivity_leave_delete_fail = 2131296467;
		public static final int declareleave_alreadyregisterleaveactivity_leave_delete_success = 2131296468;
		public static final int declareleave_alreadyregisterleaveactivity_type = 2131296459;
		public static final int declareleave_leave_declare = 2131296456;
		public static final int declareleave_leaveactivity_cannot_submit_leave = 2131296465;
		public static final int declareleave_leaveactivity_leave_submit_success = 2131296464;
		public static final int declareleave_leaveactivity_leave_time_overlap = 2131296462;
		public static final int declareleave_leaveactivity_leave_type = 2131296461;
		public static final int declareleave_leaveactivity_please_input_reason = 2131296460;
		public static final int declareleave_leavedeclaregroup_already_register_leave = 2131296458;
		public static final int declareleave_leavedeclaregroup_register_leave = 2131296457;
		public static final int declareleave_leavedetailactivity_leave_detail = 2131296466;
		public static final int declaresign_signactivity = 2131296488;
		public static final int declaresign_signactivity_afternoon_signin = 2131296493;
		public static final int declaresign_signactivity_afternoon_signin_over = 2131296509;
		public static final int declaresign_signactivity_afternoon_signin_success = 2131296503;
		public static final int declaresign_signactivity_afternoon_signout = 2131296495;
		public static final int declaresign_signactivity_afternoon_signout_over = 2131296510;
		public static final int declaresign_signactivity_afternoon_signout_success = 2131296504;
		public static final int declaresign_signactivity_data_error_reset = 2131296513;
		public static final int declaresign_signactivity_evening_signin = 2131296497;
		public static final int declaresign_signactivity_evening_signin_over = 2131296511;
		public static final int declaresign_signactivity_evening_signin_success = 2131296505;
		public static final int declaresign_signactivity_evening_signout = 2131296499;
		public static final int declaresign_signactivity_evening_signout_over = 2131296512;
		public static final int declaresign_signactivity_evening_signout_success = 2131296506;
		public static final int declaresign_signactivity_morning_signin = 2131296489;
		public static final int declaresign_signactivity_morning_signin_over = 2131296507;
		public static final int declaresign_signactivity_morning_signin_success = 2131296501;
		public static final int declaresign_signactivity_morning_signout = 2131296491;
		public static final int declaresign_signactivity_morning_signout_over = 2131296508;
		public static final int declaresign_signactivity_morning_signout_success = 2131296502;
		public static final int declaresign_signactivity_sign_error_retry = 2131296514;
		public static final int declaresign_signactivity_verify_afternoon_signin = 2131296494;
		public static final int declaresign_signactivity_verify_afternoon_signout = 2131296496;
		public static final int declaresign_signactivity_verify_evening_signin = 2131296498;
		public static final int declaresign_signactivity_verify_evening_signout = 2131296500;
		public static final int declaresign_signactivity_verify_morning_signin = 2131296490;
		public static final int declaresign_signactivity_verify_morning_signout = 2131296492;
		public static final int deliver_frachiser = 2131297341;
		public static final int deliver_friend_notice = 2131297231;
		public static final int deliver_no_data = 2131297232;
		public static final int deliver_no_order = 2131297233;
		public static final int deliver_order = 2131297225;
		public static final int deliver_order_detail = 2131297229;
		public static final int deliver_order_finish = 2131297227;
		public static final int deliver_order_search = 2131297228;
		public static final int deliver_order_wait = 2131297226;
		public static final int deliver_terminal_detail = 2131297230;
		public static final int display_check = 2131297112;
		public static final int display_gift = 2131297339;
		public static final int display_gift_de = 2131297384;
		public static final int display_order = 2131297329;
		public static final int display_shop_address = 2131297450;
		public static final int display_shop_name = 2131297448;
		public static final int display_shop_put_date = 2131297449;
		public static final int enterprise_group_purchase = 2131297303;
		public static final int enterprise_name = 2131297305;
		public static final int enterprise_responsible_person = 2131297306;
		public static final int excute_photo = 2131297370;
		public static final int explain = 2131297389;
		public static final int find_date = 2131297297;
		public static final int gift_products = 2131297318;
		public static final int hint_rank_group = 2131297301;
		public static final int hint_rank_target = 2131297300;
		public static final int history_ranking = 2131297295;
		public static final int hold_time = 2131297425;
		public static final int hold_unit = 2131297414;
		public static final int inverse_select = 2131296559;
		public static final int login_please_input_account = 2131296280;
		public static final int login_please_input_pwd = 2131296281;
		public static final int mapactivity_shop_nopos_cannot_open_map = 2131297120;
		public static final int memomanage_detailactivity_addmemo = 2131296545;
		public static final int memomanage_detailactivity_modifymemo = 2131296546;
		public static final int memomanage_listactivity_memomanage = 2131296547;
		public static final int morning_meeting_address = 2131296551;
		public static final int morning_meeting_content = 2131296553;
		public static final int morning_meeting_date = 2131296556;
		public static final int morning_meeting_person = 2131296552;
		public static final int morning_record_add_str = 2131296549;
		public static final int morning_record_modify_str = 2131296550;
		public static final int morning_record_str = 2131296548;
		public static final int no = 2131296273;
		public static final int no_baidumap_data = 2131297122;
		public static final int no_map_data = 2131297121;
		public static final int notice_date_end_inhead_start = 2131297258;
		public static final int notices_noticeannexdetailactivity = 2131296540;
		public static final int notices_noticeannexdetailactivity_notexist = 2131296544;
		public static final int notices_noticepageactivity_inter_firstpage = 2131296538;
		public static final int notices_noticesactivity_annex = 2131296539;
		public static final int notices_noticesactivity_cannotopen = 2131296542;
		public static final int notices_noticesactivity_noappopen = 2131296543;
		public static final int notices_noticesactivity_notices = 2131296536;
		public static final int notices_noticesactivity_query_fail = 2131296537;
		public static final int notices_noticesactivity_uploadfiledialog = 2131296541;
		public static final int ordermanage_collectverticalactivity_cancel_order = 2131297365;
		public static final int ordermanage_collectverticalactivity_commit_order = 2131296893;
		public static final int ordermanage_collectverticalactivity_commit_order_nocalculate = 2131296894;
		public static final int ordermanage_collectverticalactivity_noback_cannot_print = 2131296889;
		public static final int ordermanage_collectverticalactivity_noback_cannot_sign = 2131296891;
		public static final int ordermanage_collectverticalactivity_noorder = 2131296887;
		public static final int ordermanage_collectverticalactivity_noorder_cannot_print = 2131296888;
		public static final int ordermanage_collectverticalactivity_noorder_cannot_sign = 2131296890;
		public static final int ordermanage_gift_noorder_cannot_sign = 2131297378;
		public static final int ordermanage_orderdetailactivity_orderdetail = 2131296879;
		public static final int ordermanage_orderdetailactivity_ordertype_call = 2131296881;
	}
}
