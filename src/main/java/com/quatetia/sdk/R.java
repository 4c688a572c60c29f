package com.quatetia.sdk;

public final class R {
    private R() {}
    public static final class drawable {
        public static final int bg_ripple = 2131165278;
        public static final int quatetia_base_back = 2131165331;
        public static final int quatetia_bg_float_msg = 2131165332;
        public static final int quatetia_bin_bg_selector = 2131165333;
        public static final int quatetia_bun_selected = 2131165334;
        public static final int quatetia_bun_unselected = 2131165335;
        public static final int quatetia_delete_view_bg = 2131165336;
        public static final int quatetia_delete_view_bg_selected = 2131165337;
        public static final int quatetia_float_icon = 2131165338;
        public static final int quatetia_ic_back = 2131165339;
        public static final int quatetia_ic_close = 2131165340;
        public static final int quatetia_ic_img_picker_back = 2131165341;
        public static final int quatetia_ic_img_picker_default_bg = 2131165342;
        public static final int quatetia_ic_img_picker_selected = 2131165343;
        public static final int quatetia_ic_img_picker_unselected = 2131165344;
        public static final int quatetia_ic_naver = 2131165345;
        public static final int quatetia_ic_pwd = 2131165346;
        public static final int quatetia_ic_switch = 2131165347;
        public static final int quatetia_ic_user = 2131165348;
        public static final int quatetia_ic_warning = 2131165349;
        public static final int quatetia_image_select_selector = 2131165350;
        public static final int quatetia_jp_float_red_dot_bg = 2131165351;
        public static final int quatetia_white_round_grey_border_bg = 2131165352;
        public static final int facebook = 2131165353;
        public static final int google = 2131165354;
        public static final int google_btn = 2131165355;
        public static final int google_play_games = 2131165356;
        public static final int huawei = 2131165359;
        public static final int logo = 2131165366;

        private drawable() {}
    }

    public static final class id {
        public static final int account_btn = 2131230768;
        public static final int account_edit = 2131230769;
        public static final int account_layout = 2131230770;
        public static final int back_btn = 2131230807;
        public static final int bind_btn = 2131230812;
        public static final int bind_state_text = 2131230813;
        public static final int bind_state_title = 2131230814;
        public static final int body = 2131230816;
        public static final int bottomBar = 2131230818;
        public static final int btnBack = 2131230826;
        public static final int btnLoginViewForgetPw = 2131230827;
        public static final int checkbox = 2131230837;
        public static final int close_btn = 2131230850;
        public static final int confirm_btn = 2131230862;
        public static final int container = 2131230865;
        public static final int current_id_text = 2131230872;
        public static final int current_id_title = 2131230873;
        public static final int delete_btn = 2131230883;
        public static final int dialog_bg = 2131230890;
        public static final int dialog_container = 2131230892;
        public static final int dialog_contianer = 2131230893;
        public static final int done_btn = 2131230901;
        public static final int email_tips_tv = 2131230914;
        public static final int quatetia_message_count_text = 2131230920;
        public static final int facebook_btn = 2131230924;
        public static final int folder = 2131230934;
        public static final int folderPanel = 2131230935;
        public static final int google_btn = 2131230941;
        public static final int google_btn_text = 2131230942;
        public static final int google_game_btn = 2131230943;
        public static final int gridView = 2131230946;
        public static final int guest_btn = 2131230949;
        public static final int huawei_btn = 2131230956;
        public static final int ic_bin = 2131230957;
        public static final int icon_pwd = 2131230961;
        public static final int icon_pwd2 = 2131230962;
        public static final int icon_user = 2131230963;
        public static final int imageView = 2131230968;
        public static final int imageView2 = 2131230969;
        public static final int last_login_tv = 2131230982;
        public static final int listView = 2131230991;
        public static final int loading_vp = 2131230993;
        public static final int login_btn = 2131230994;
        public static final int logo_bg = 2131230995;
        public static final int logo_iv = 2131230996;
        public static final int modify_btn = 2131231021;
        public static final int msg = 2131231029;
        public static final int name = 2131231054;
        public static final int naver_btn = 2131231055;
        public static final int out_body = 2131231068;
        public static final int passwd2_layout = 2131231078;
        public static final int passwd_edit = 2131231079;
        public static final int passwd_edit2 = 2131231080;
        public static final int passwd_layout = 2131231081;
        public static final int picker_title = 2131231087;
        public static final int privacy_container = 2131231091;
        public static final int privacy_title = 2131231092;
        public static final int progress_bar = 2131231093;
        public static final int progress_view = 2131231096;
        public static final int register_btn = 2131231100;
        public static final int selectCheckBox = 2131231128;
        public static final int switch_btn = 2131231167;
        public static final int tab = 2131231168;
        public static final int textView = 2131231189;
        public static final int textView2 = 2131231190;
        public static final int top_bar = 2131231213;
        public static final int touchPanel = 2131231214;
        public static final int user_account_tv = 2131231231;
        public static final int user_tv = 2131231232;
        public static final int vipcustom_btn = 2131231237;
        public static final int webview = 2131231240;
        public static final int welcome_tv = 2131231241;

        private id() {}
    }

    public static final class layout {
        public static final int quatetia_activity_feedback = 2131427379;
        public static final int quatetia_base_view_web = 2131427380;
        public static final int quatetia_view_account_base = 2131427381;
        public static final int quatetia_view_account_info = 2131427382;
        public static final int quatetia_view_base2 = 2131427383;
        public static final int quatetia_view_delete_float_icon = 2131427384;
        public static final int quatetia_view_float_base = 2131427385;
        public static final int quatetia_view_float_logined2 = 2131427386;
        public static final int quatetia_view_float_msg = 2131427387;
        public static final int quatetia_view_float_red_dot = 2131427388;
        public static final int quatetia_view_imagepicker = 2131427389;
        public static final int quatetia_view_item_image_folder = 2131427390;
        public static final int quatetia_view_item_image_picker = 2131427391;
        public static final int quatetia_view_last_login = 2131427392;
        public static final int quatetia_view_loading = 2131427393;
        public static final int quatetia_view_login2 = 2131427394;
        public static final int quatetia_view_pwd_forget2 = 2131427395;
        public static final int quatetia_view_register2 = 2131427396;
        private layout() {}
    }

    public static final class style {
        public static final int Theme_Dialog_Custom = 2131755529;
        public static final int quatetia_dialog_alert_material = 2131755739;
        public static final int quatetia_dialog_custom_style = 2131755740;

        private style() {}
    }

    public static final class xml {
        public static final int appsflyer_backup_rules = 2131886080;
        public static final int appsflyer_data_extraction_rules = 2131886081;
        public static final int appsflyer_dataextract_rules = 2131886082;
        public static final int quatetia_file_paths = 2131886084;

        private xml() {}
    }

    public static final class color {
        public static final int black2_opacity = 2131034145;

        private color() {}
    }

    public static final class string {
        public static final int account_center_text = 2131689504;
        public static final int back_btn = 2131689507;
        public static final int back_btn_tv = 2131689508;
        public static final int bind_account_btn_text = 2131689509;
        public static final int bind_btn = 2131689510;
        public static final int binded_text = 2131689511;
        public static final int confirm_btn = 2131689561;
        public static final int current_bind_state = 2131689563;
        public static final int current_id_text = 2131689564;
        public static final int dear_tv = 2131689565;
        public static final int delete_account_btn_text = 2131689566;
        public static final int email_tips_tv = 2131689567;
        public static final int quatetia_bind_email_success = 2131689569;
        public static final int quatetia_btn_agree_text = 2131689570;
        public static final int quatetia_btn_done = 2131689571;
        public static final int quatetia_cancel_btn_text = 2131689572;
        public static final int quatetia_common_passwd_length_err = 2131689573;
        public static final int quatetia_confirm_btn_text = 2131689574;
        public static final int quatetia_email_empty_error = 2131689575;
        public static final int quatetia_email_format_error = 2131689576;
        public static final int quatetia_forget_pw_tips = 2131689577;
        public static final int quatetia_img_picker_finish = 2131689578;
        public static final int quatetia_img_picker_max_pick_count = 2131689579;
        public static final int quatetia_img_picker_title = 2131689580;
        public static final int quatetia_install_permission = 2131689581;
        public static final int quatetia_install_wallet_msg = 2131689582;
        public static final int quatetia_json_parse_error = 2131689583;
        public static final int quatetia_last_login_btn_text = 2131689584;
        public static final int quatetia_last_login_fb_text = 2131689585;
        public static final int quatetia_last_login_google_text = 2131689586;
        public static final int quatetia_last_login_guest_text = 2131689587;
        public static final int quatetia_last_login_huawei_text = 2131689588;
        public static final int quatetia_last_login_leadcode_text = 2131689589;
        public static final int quatetia_last_login_line_text = 2131689590;
        public static final int quatetia_last_login_naver_text = 2131689591;
        public static final int quatetia_last_login_pc_text = 2131689592;
        public static final int quatetia_last_login_text = 2131689593;
        public static final int quatetia_last_login_twitter_text = 2131689594;
        public static final int quatetia_legal_passwd_length_err = 2131689595;
        public static final int quatetia_network_error = 2131689596;
        public static final int quatetia_new_message_coming_in_notice_text = 2131689597;
        public static final int quatetia_passwd_different_error = 2131689598;
        public static final int quatetia_passwd_empty_error = 2131689599;
        public static final int quatetia_payment_option_cancel = 2131689600;
        public static final int quatetia_payment_option_confirm = 2131689601;
        public static final int quatetia_payment_option_other = 2131689602;
        public static final int quatetia_payment_option_store = 2131689603;
        public static final int quatetia_payment_pending = 2131689604;
        public static final int quatetia_payment_select_msg = 2131689605;
        public static final int quatetia_permission_alert_cancel = 2131689606;
        public static final int quatetia_permission_alert_content = 2131689607;
        public static final int quatetia_permission_alert_settings = 2131689608;
        public static final int quatetia_permission_alert_title = 2131689609;
        public static final int quatetia_permission_denial_content = 2131689610;
        public static final int quatetia_privacy_content_dialog = 2131689611;
        public static final int quatetia_privacy_not_checked = 2131689612;
        public static final int quatetia_privacy_protocol_url = 2131689613;
        public static final int quatetia_privacy_title_one = 2131689614;
        public static final int quatetia_privacy_title_two = 2131689615;
        public static final int quatetia_removing_float_icon_notice_content = 2131689616;
        public static final int quatetia_user_protect_url = 2131689617;
        public static final int quatetia_webview_load_err_url = 2131689618;
        public static final int firebase_database_url = 2131689626;
        public static final int gcm_defaultSenderId = 2131689628;
        public static final int google_api_key = 2131689629;
        public static final int google_app_id = 2131689630;
        public static final int google_crash_reporting_api_key = 2131689631;
        public static final int google_game_login_btn = 2131689632;
        public static final int google_storage_bucket = 2131689633;
        public static final int guest_btn = 2131689634;
        public static final int input_pwd_again_hint = 2131689637;
        public static final int input_pwd_hint = 2131689638;
        public static final int input_user_hint = 2131689639;
        public static final int login_btn = 2131689641;
        public static final int modify_account_btn_text = 2131689657;
        public static final int not_bind_text = 2131689693;
        public static final int package_name = 2131689694;
        public static final int project_id = 2131689700;
        public static final int pwd_forget_btn = 2131689701;
        public static final int register_btn = 2131689702;
        public static final int switch_account_btn_text = 2131689705;
        public static final int switch_btn = 2131689706;
        public static final int tab_title_login = 2131689707;
        public static final int tab_title_register = 2131689708;
        public static final int welcome_tv = 2131689709;

        private string() {}
    }

}
