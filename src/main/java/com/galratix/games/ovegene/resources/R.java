package com.galratix.games.ovegene.resources;

public final class R {
	private R() {}

	public static final class xml {
		private xml() {}

		public static final int dmm_asdk_configuration = 0x7f0f0000;
	}

	public static final class styleable {
		private styleable() {}

		public static final int[] DmmDrawerLayout = { R.attr.slideEnabled };
		public static final int DmmDrawerLayout_slideEnabled = 0;
		public static final int[] DmmUIWidget = { R.attr.themeColor };
		public static final int DmmUIWidget_themeColor = 0;
	}

	public static final class style {
		private style() {}

		public static final int Animation         = 0x7f0d0002;
		public static final int Animation_Activity= 0x7f0d0003;
		public static final int AppTheme          = 0x7f0d0007;
		public static final int MainMenuTheme     = 0x7f0d00a6;
        public static final int drawer_item_button= 0x7f0d0165;
        public static final int portal_check_tx_middle      = 0x7f0d0166;
	}

	public static final class string {
		private string() {}

		public static final int activity_animation_duration = 0x7f0c001d;
		public static final int config_title_announce = 0x7f0c0031;
		public static final int config_title_inquiry = 0x7f0c0032;
		public static final int config_title_logout_sandbox = 0x7f0c0033;
		public static final int config_title_mygame = 0x7f0c0034;
		public static final int config_title_point = 0x7f0c0035;
		public static final int config_title_recommend = 0x7f0c0036;
		public static final int config_title_setting = 0x7f0c0037;
		public static final int config_title_store = 0x7f0c0038;
		public static final int config_title_term = 0x7f0c0039;
		public static final int dialog_auth_error_message = 0x7f0c003b;
		public static final int dialog_error_title = 0x7f0c003c;
		public static final int dialog_io_error_message = 0x7f0c003d;
		public static final int dialog_mente_message = 0x7f0c003e;
		public static final int dialog_mente_title = 0x7f0c003f;
		public static final int error_network_message = 0x7f0c0040;
		public static final int error_system_message = 0x7f0c0041;
		public static final int guest_imgbtn_description = 0x7f0c004a;
		public static final int guest_upgrade_confirm_btn = 0x7f0c004b;
		public static final int guest_upgrade_confirm_msg = 0x7f0c004c;
		public static final int guest_upgrade_confirm_title = 0x7f0c004d;
		public static final int main_menu_copyright = 0x7f0c004e;
		public static final int main_menu_title = 0x7f0c004f;
		public static final int page_title_payment = 0x7f0c0050;
		public static final int page_title_support = 0x7f0c0051;
		public static final int sandbox_dialog_msg_loading = 0x7f0c0053;
		public static final int sandbox_dialog_msg_logout = 0x7f0c0054;
		public static final int sandbox_dialog_title_logout = 0x7f0c0055;
		public static final int sandbox_error_grade_check_guest = 0x7f0c0056;
		public static final int sandbox_error_grade_check_member = 0x7f0c0057;
		public static final int sandbox_error_grade_check_title = 0x7f0c0058;
		public static final int sandbox_error_network_message = 0x7f0c0059;
		public static final int sandbox_error_system_message = 0x7f0c005a;
		public static final int sandbox_guest_login_announce = 0x7f0c005b;
		public static final int sandbox_login_announce = 0x7f0c005c;
		public static final int sandbox_login_btn_close = 0x7f0c005d;
		public static final int sandbox_login_empty = 0x7f0c005e;
		public static final int sandbox_login_error = 0x7f0c005f;
		public static final int sandbox_login_id_guide = 0x7f0c0060;
		public static final int sandbox_login_id_hint = 0x7f0c0061;
		public static final int sandbox_login_img_description = 0x7f0c0062;
		public static final int sandbox_login_pw_guide = 0x7f0c0063;
		public static final int sandbox_login_pw_hint = 0x7f0c0064;
		public static final int sandbox_login_save_id = 0x7f0c0065;
		public static final int sandbox_login_save_pass = 0x7f0c0066;
		public static final int sandbox_login_title = 0x7f0c0067;
		public static final int web_view_error_button_reload = 0x7f0c006a;
		public static final int web_view_error_message_connection = 0x7f0c006b;
		public static final int web_view_error_message_timeout = 0x7f0c006c;
		public static final int web_view_error_title_connection = 0x7f0c006d;
		public static final int web_view_error_title_timeout = 0x7f0c006e;
	}

	public static final class raw {
		private raw() {}

		public static final int application_key = 0x7f0b0000;
	}

	public static final class layout {
		private layout() {}

		public static final int activity_guest_login = 0x7f09001b;
		public static final int activity_logo = 0x7f09001c;
		public static final int activity_main_menu = 0x7f09001d;
		public static final int activity_sandbox_login = 0x7f09001e;
		public static final int activity_web_view = 0x7f090020;
		public static final int activity_web_view_timeout = 0x7f090021;
		public static final int common_title_bar = 0x7f090024;
		public static final int navigation_view = 0x7f090025;
		public static final int parts_recommend_applist_column = 0x7f090035;
		public static final int toast_first_ballon_left = 0x7f09003a;
		public static final int toast_first_ballon_right = 0x7f09003b;
		public static final int ui_widget = 0x7f09003c;

		public static final int unity_player = 0x7f09003d;
		public static final int unity_player_widget = 0x7f09003e;
	}

	public static final class integer {
		private integer() {}

		public static final int google_play_services_version = 0x7f080004;
	}

	public static final class id {
		private id() {}

		public static final int ImageView01 = 0x7f070003;
		public static final int ImageView02 = 0x7f070004;
		public static final int ImageView03 = 0x7f070005;
		public static final int black = 0x7f070026;
		public static final int btn_close = 0x7f07002e;
		public static final int closebutton = 0x7f070038;
		public static final int dmm_logo = 0x7f070041;
		public static final int drawer_announce = 0x7f070042;
		public static final int drawer_inquiry = 0x7f070043;
		public static final int drawer_list_0 = 0x7f070044;
		public static final int drawer_mygame = 0x7f070045;
		public static final int drawer_point = 0x7f070046;
		public static final int drawer_sandbox_logout = 0x7f070047;
		public static final int drawer_setting = 0x7f070048;
		public static final int drawer_store_icon = 0x7f070049;
		public static final int drawer_term = 0x7f07004a;
		public static final int gridItemAppImage = 0x7f070054;
		public static final int gridItemAppName = 0x7f070055;
		public static final int guestLoginButton = 0x7f070056;
		public static final int guestLoginImage = 0x7f070057;
		public static final int icon_new = 0x7f07005c;
		public static final int imageView1 = 0x7f070060;
		public static final int loginAnnounce = 0x7f070069;
		public static final int loginArea = 0x7f07006a;
		public static final int loginButton = 0x7f07006b;
		public static final int loginChkSaveId = 0x7f07006c;
		public static final int loginCopyright = 0x7f07006d;
		public static final int loginId = 0x7f07006e;
		public static final int loginLineShadow = 0x7f07006f;
		public static final int loginPassword = 0x7f070070;
		public static final int menu_inquiry = 0x7f070072;
		public static final int menu_list_body = 0x7f070073;
		public static final int menu_point = 0x7f070074;
		public static final int menu_setting = 0x7f070075;
		public static final int menu_terms = 0x7f070076;
		public static final int navigation_footer = 0x7f07007a;
		public static final int navigation_header = 0x7f07007b;
		public static final int navigation_scroll_view = 0x7f07007c;
		public static final int navigation_view = 0x7f07007d;
		public static final int player = 0x7f070085;
		public static final int reccomend_game_1 = 0x7f070089;
		public static final int reccomend_game_2 = 0x7f07008a;
        public static final int recommend_list_root = 0x7f07008b;
        public static final int recommend_title = 0x7f07008c;
        public static final int root = 0x7f070090;
		public static final int sandbox_logout_button = 0x7f070091;

		public static final int scrollView1 = 0x7f070096;

		public static final int setting_button = 0x7f0700a2;
		public static final int textView2 = 0x7f0700b7;
		public static final int text_inquiry = 0x7f0700b8;
		public static final int text_point = 0x7f0700b9;
		public static final int text_setting = 0x7f0700ba;
		public static final int text_terms = 0x7f0700bb;
		public static final int title = 0x7f0700bd;
		public static final int title_holder = 0x7f0700bf;
		public static final int title_layout = 0x7f0700c0;
		public static final int title_progress = 0x7f0700c1;
		public static final int toast_first_ballon_left_image = 0x7f0700c3;
		public static final int toast_first_ballon_left_root = 0x7f0700c4;
		public static final int toast_first_ballon_right_image = 0x7f0700c5;
		public static final int toast_first_ballon_right_root = 0x7f0700c6;

		public static final int txt_title = 0x7f0700c9;
		public static final int web_view = 0x7f0700ce;
		public static final int web_view_error_button_reload = 0x7f0700cf;
		public static final int web_view_error_message = 0x7f0700d0;
		public static final int web_view_error_page = 0x7f0700d1;
		public static final int web_view_error_title = 0x7f0700d2;
		public static final int white = 0x7f0700d3;
		public static final int widget = 0x7f0700d5;
	}

	public static final class drawable {
		private drawable() {}

		public static final int bg_list_base                    = 0x7f060053;
		public static final int bg_progress_bar                 = 0x7f060054;
		public static final int bg_web_view_button              = 0x7f060055;
		public static final int bg_web_view_title_bar           = 0x7f060056;
		public static final int bt_play_guest_bl                = 0x7f060057;
		public static final int bt_play_guest_gr                = 0x7f060058;
		public static final int bt_play_guest_pi                = 0x7f060059;
		public static final int bt_play_guest_tap_bl            = 0x7f06005a;
		public static final int bt_play_guest_tap_gr            = 0x7f06005b;
		public static final int bt_play_guest_tap_pi            = 0x7f06005c;
		public static final int bt_play_guest_tap_ye            = 0x7f06005d;
		public static final int bt_play_guest_ye                = 0x7f06005e;
		public static final int bt_play_member_bl               = 0x7f06005f;
		public static final int bt_play_member_gr               = 0x7f060060;
		public static final int bt_play_member_pi               = 0x7f060061;
		public static final int bt_play_member_tap_bl           = 0x7f060062;
		public static final int bt_play_member_tap_gr           = 0x7f060063;
		public static final int bt_play_member_tap_pi           = 0x7f060064;
		public static final int bt_play_member_tap_ye           = 0x7f060065;
		public static final int bt_play_member_ye               = 0x7f060066;
		public static final int btn_guest_play_bl               = 0x7f060067;
		public static final int btn_guest_play_gr               = 0x7f060068;
		public static final int btn_guest_play_pi               = 0x7f060069;
		public static final int btn_guest_play_ye               = 0x7f06006a;
		public static final int btn_member_play_bl              = 0x7f06006b;
		public static final int btn_member_play_gr              = 0x7f06006c;
		public static final int btn_member_play_pi              = 0x7f06006d;
		public static final int btn_member_play_ye              = 0x7f06006e;
		public static final int common_border                   = 0x7f06006f;
		public static final int dmm_com_logo                    = 0x7f060083;
		public static final int drawer_button_black_alpha50     = 0x7f060084;
		public static final int drawer_button_black_alpha65     = 0x7f060085;
		public static final int drawer_button_black_alpha80     = 0x7f060086;
		public static final int drawer_button_white_alpha50     = 0x7f060087;
		public static final int drawer_button_white_alpha65     = 0x7f060088;
		public static final int drawer_button_white_alpha80     = 0x7f060089;
		public static final int drawer_list_item                = 0x7f06008a;
		public static final int fukidashi_l                     = 0x7f06008b;
		public static final int fukidashi_r                     = 0x7f06008c;
		public static final int guest_bg_land                   = 0x7f06008f;
		public static final int guest_bg_port                   = 0x7f060090;
		public static final int ic_menu_close_clear_cancel      = 0x7f060092;
		public static final int ic_push                         = 0x7f060093;
		public static final int ico_community_black             = 0x7f060094;
		public static final int ico_fukidashi_black             = 0x7f060095;
		public static final int ico_gamestore_black             = 0x7f060096;
		public static final int ico_kiyaku_black                = 0x7f060097;
		public static final int ico_loading                     = 0x7f060098;
		public static final int ico_mail_black                  = 0x7f060099;
		public static final int ico_mygame_black                = 0x7f06009a;
		public static final int ico_new                         = 0x7f06009b;
		public static final int ico_osusume_black               = 0x7f06009c;
		public static final int ico_osusume_white               = 0x7f06009d;
		public static final int ico_point_black                 = 0x7f06009e;
		public static final int ico_setting_black               = 0x7f06009f;
		public static final int main_menu_border                = 0x7f0600a0;
		public static final int menu_icon                       = 0x7f0600a1;
		public static final int menuopen_black_alpha50          = 0x7f0600a2;
		public static final int menuopen_black_alpha65          = 0x7f0600a3;
		public static final int menuopen_black_alpha80          = 0x7f0600a4;
		public static final int menuopen_black_alpha90          = 0x7f0600a5;
		public static final int menuopen_white_alpha50          = 0x7f0600a6;
		public static final int menuopen_white_alpha65          = 0x7f0600a7;
		public static final int menuopen_white_alpha80          = 0x7f0600a8;
		public static final int menuopen_white_alpha90          = 0x7f0600a9;
		public static final int sandbox_bg_hl                   = 0x7f0600b6;
		public static final int sandbox_bg_lineshadow           = 0x7f0600b7;
		public static final int sandbox_bg_loginarea            = 0x7f0600b8;
		public static final int sandbox_bt_login                = 0x7f0600b9;
		public static final int sandbox_bt_login_on             = 0x7f0600ba;
		public static final int sandbox_btn_login               = 0x7f0600bb;
		public static final int sandbox_chk_bg_mylibrary        = 0x7f0600bc;
		public static final int sandbox_list_checkbox           = 0x7f0600bd;
		public static final int sandbox_list_checkbox_on        = 0x7f0600be;
		public static final int sandbox_txt_copyright           = 0x7f0600bf;
		public static final int title_background                = 0x7f0600c0;
		public static final int title_close_button              = 0x7f0600c1;
		public static final int txt_simpletext_base             = 0x7f0600c4;
		public static final int ui_widget_background_black      = 0x7f0600c5;
		public static final int ui_widget_background_white      = 0x7f0600c6;
		public static final int ui_widget_co_jp_logo_black      = 0x7f0600c7;
		public static final int ui_widget_co_jp_logo_white      = 0x7f0600c8;
		public static final int ui_widget_com_logo_black        = 0x7f0600c9;
		public static final int ui_widget_com_logo_white        = 0x7f0600ca;
		public static final int ui_widget_setting_button_black  = 0x7f0600cb;
		public static final int ui_widget_setting_button_white  = 0x7f0600cc;
    }

	public static final class color {
		private color() {}

		public static final int black             = 0x7f04001e;
        public static final int buttonNormal      = 0x7f040029;
        public static final int buttonPressed     = 0x7f04002a;
		public static final int darkGray          = 0x7f04003c;
		public static final int drawerGray        = 0x7f040041;
		public static final int lightGray         = 0x7f040047;
        public static final int listBgHover       = 0x7f040048;
        public static final int listWhiteBg       = 0x7f040049;
        public static final int normaltext        = 0x7f040056;
        public static final int progressBar       = 0x7f040062;
        public static final int progressBarBackground = 0x7f040063;
        public static final int red               = 0x7f040064;
		public static final int transparent       = 0x7f040073;
		public static final int white             = 0x7f040074;
		public static final int whitetextHover    = 0x7f040075;
	}

	public static final class attr {
		private attr() {}

		public static final int slideEnabled = 0x7f0200d7;
		public static final int themeColor   = 0x7f0200f6;
	}

	public static final class anim {
		private anim() {}

		public static final int activity_close_enter = 0x7f01000c;
		public static final int activity_close_exit  = 0x7f01000d;
		public static final int activity_open_enter  = 0x7f01000e;
		public static final int activity_open_exit   = 0x7f01000f;
	}
}
