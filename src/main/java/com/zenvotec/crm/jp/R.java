package com.zenvotec.crm.jp;

public final class R {

    public static final class anim {
        public static final int a = 2130968576;
        public static final int b = 2130968577;
        public static final int in_from_right = 2130968578;
        public static final int in_from_top = 2130968579;
        public static final int my_alpha_action = 2130968580;
        public static final int out_to_left = 2130968581;
        public static final int out_to_top = 2130968582;
        public static final int push_bottom_in = 2130968583;
        public static final int push_bottom_out = 2130968584;
        public static final int push_left_in = 2130968585;
        public static final int push_left_out = 2130968586;
        public static final int push_right_in = 2130968587;
        public static final int push_right_out = 2130968588;
        public static final int push_up_in = 2130968589;
        public static final int push_up_out = 2130968590;
        public static final int rotate_translate = 2130968591;
        public static final int scale_translate = 2130968592;
        public static final int zoomin = 2130968593;
        public static final int zoomout = 2130968594;
    }

    public static final class array {
        public static final int spiner_distance = 2131361792;
        public static final int deliver_order_state = 2131361793;
        public static final int deliver_task_state = 2131361794;
        public static final int market_promotion_state = 2131361795;
        public static final int spiner_display = 2131361796;
    }

    public static final class attr {
        public static final int mode = 2130771968;
    }

    public static final class color {
        public static final int background = 2131165184;
        public static final int white = 2131165185;
        public static final int black = 2131165186;
        public static final int transparent = 2131165187;
        public static final int title_bg = 2131165188;
        public static final int title_blue_bg = 2131165189;
        public static final int red = 2131165190;
        public static final int orange = 2131165191;
        public static final int gray = 2131165192;
        public static final int blue = 2131165193;
        public static final int light_blue = 2131165194;
        public static final int green = 2131165195;
        public static final int green_btn = 2131165196;
        public static final int blue_btn = 2131165197;
        public static final int login_edit_color = 2131165198;
        public static final int login_edit_text_color = 2131165199;
        public static final int translucent_background = 2131165200;
        public static final int newstyle_grid_bg = 2131165201;
        public static final int newstyle_start_text = 2131165202;
        public static final int pressed_bg_color = 2131165203;
        public static final int common_title_ind = 2131165204;
        public static final int gray_background = 2131165205;
        public static final int ratio_color = 2131165206;
        public static final int text_color = 2131165207;
        public static final int text_color_new = 2131165208;
        public static final int text_color_red = 2131165209;
        public static final int frame_color = 2131165210;
        public static final int content_line_color = 2131165211;
        public static final int table_title_blue_bg = 2131165212;
        public static final int table_title_bg = 2131165213;
        public static final int table_divide_color = 2131165214;
        public static final int table_content_bg = 2131165215;
        public static final int table_title_text = 2131165216;
        public static final int table_text_green_color = 2131165217;
        public static final int table_text_orange_color = 2131165218;
        public static final int newtable_title_bg = 2131165219;
        public static final int tab_text_color = 2131165220;
        public static final int tab_text_color_normal = 2131165221;
        public static final int tab_text_color_press = 2131165222;
        public static final int bar_background_gray = 2131165223;
        public static final int bar_splite_line = 2131165224;
        public static final int splite_line_gray = 2131165225;
        public static final int name_bar_background = 2131165226;
        public static final int name_bar_orange_background = 2131165227;
        public static final int name_bar_text_color = 2131165228;
        public static final int button_text_blue_color = 2131165229;
        public static final int button_text_orange_color = 2131165230;
        public static final int button_text_green_color = 2131165231;
        public static final int bottom_text_red_color = 2131165232;
        public static final int btn_press = 2131165233;
        public static final int listview_select_color = 2131165234;
        public static final int listview_select_pink_color = 2131165235;
        public static final int prompt_color = 2131165236;
        public static final int listview_text_gray_color = 2131165237;
        public static final int alert_color = 2131165238;
        public static final int multiphoto_bottom_top_color = 2131165239;
        public static final int multiphoto_bottom_bg_color = 2131165240;
        public static final int calendar_today_bg_color = 2131165241;
        public static final int calendar_select_bg_color = 2131165242;
        public static final int calendar_not_curmonth_text_color = 2131165243;
        public static final int calendar_bottom_bg_color = 2131165244;
        public static final int calendar_frame_color = 2131165245;
        public static final int time_select_bg = 2131165246;
        public static final int time_select_text = 2131165247;
        public static final int viewfinder_frame = 2131165248;
        public static final int viewfinder_laser = 2131165249;
        public static final int viewfinder_mask = 2131165250;
        public static final int result_view = 2131165251;
        public static final int possible_result_points = 2131165252;
        public static final int text_blue = 2131165253;
        public static final int text_gray = 2131165254;
        public static final int text_green = 2131165255;
    }

    public static final class dimen {
        public static final int margin_smallest = 2131230720;
        public static final int margin_small = 2131230721;
        public static final int margin_medium = 2131230722;
        public static final int margin_large = 2131230723;
        public static final int margin_xlarge = 2131230724;
        public static final int margin_xxlarge = 2131230725;
        public static final int margin_image = 2131230726;
        public static final int margin_controls = 2131230727;
        public static final int margin_content = 2131230728;
        public static final int margin_content1 = 2131230729;
        public static final int margin_title_btn = 2131230730;
        public static final int margin_content_horizontal = 2131230731;
        public static final int margin_content_horizontal_last_controls = 2131230732;
        public static final int margin_content_vertical = 2131230733;
        public static final int space_content_listview_vertical = 2131230734;
        public static final int margin_listview_horizontal = 2131230735;
        public static final int margin_listview_vertical = 2131230736;
        public static final int space_listview_vertical = 2131230737;
        public static final int space_header_vertical = 2131230738;
        public static final int space_layout_vertical = 2131230739;
        public static final int common_title_height = 2131230740;
        public static final int bottom_bar_height = 2131230741;
        public static final int name_bar_height = 2131230742;
        public static final int person_photo_height = 2131230743;
        public static final int list_height = 2131230744;
        public static final int margin_startlogo_top = 2131230745;
        public static final int margin_starttext_bottom = 2131230746;
        public static final int button_size_height = 2131230747;
        public static final int new_grid_title_height = 2131230748;
        public static final int new_grid_oneview_height = 2131230749;
        public static final int new_grid_oneview_width = 2131230750;
        public static final int new_grid_button_height = 2131230751;
        public static final int new_grid_button_width = 2131230752;
        public static final int new_grid_margin = 2131230753;
        public static final int new_grid_columnwidth = 2131230754;
        public static final int new_grid_verticalspace = 2131230755;
        public static final int grid_title_height = 2131230756;
        public static final int grid_oneview_height = 2131230757;
        public static final int grid_oneview_width = 2131230758;
        public static final int grid_button_height = 2131230759;
        public static final int grid_button_width = 2131230760;
        public static final int grid_margin = 2131230761;
        public static final int grid_columnwidth = 2131230762;
        public static final int grid_verticalspace = 2131230763;
        public static final int text_size_start = 2131230764;
        public static final int text_size_content = 2131230765;
        public static final int text_size_list = 2131230766;
        public static final int text_size_list_small = 2131230767;
        public static final int text_size_title = 2131230768;
        public static final int text_size_titlebtn = 2131230769;
        public static final int text_size_bottombtn = 2131230770;
        public static final int text_size_bottom_green_btn = 2131230771;
        public static final int text_size_main_grid = 2131230772;
        public static final int text_size_main_title = 2131230773;
        public static final int text_size_main_num = 2131230774;
        public static final int text_size_tab = 2131230775;
        public static final int text_size_table = 2131230776;
        public static final int text_size_satellite_table = 2131230777;
        public static final int line_bank_small = 2131230778;
        public static final int name_bar_text = 2131230779;
    }
}
