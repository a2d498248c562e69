package com.jaltevik.children_police;

/** Application class R: resource IDs will be placed here */
public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int local_notification_messages = 0x7f030001;
  }

  public static final class color {
    private color() {}

    public static int black = 0x7f060021;
    public static int purple_200 = 0x7f060062;
    public static int purple_500 = 0x7f060063;
    public static int purple_700 = 0x7f060064;
    public static int teal_200 = 0x7f060071;
    public static int teal_700 = 0x7f060072;
    public static int transparent = 0x7f060075;
    public static int white = 0x7f060087;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_action_unselected = 0x7f08005a;
    public static int bg_all = 0x7f08005b;
    public static int bg_company_ad = 0x7f08005c;
    public static int bg_default = 0x7f08005d;
    public static int bg_empty = 0x7f08005e;
    public static int bg_language_selected = 0x7f08005f;
    public static int bg_language_unselected = 0x7f080060;
    public static int bg_rate_dialog = 0x7f080061;
    public static int bg_report_txt = 0x7f080062;
    public static int bg_settings_items = 0x7f080063;
    public static int bg_settings_support = 0x7f080064;
    public static int bg_time = 0x7f080065;
    public static int bg_time_tablet = 0x7f080066;
    public static int bg_time_unselected = 0x7f080067;
    public static int bg_toast_dialog = 0x7f080068;
    public static int bg_unselected = 0x7f080069;
    public static int boy = 0x7f08006a;
    public static int boy_afraid = 0x7f08006b;
    public static int boy_bad = 0x7f08006c;
    public static int boy_bath = 0x7f08006d;
    public static int boy_beating = 0x7f08006e;
    public static int boy_bg_action_selected = 0x7f08006f;
    public static int boy_bg_selected = 0x7f080070;
    public static int boy_bg_time_selected = 0x7f080071;
    public static int boy_brush = 0x7f080072;
    public static int boy_bullying = 0x7f080073;
    public static int boy_clean = 0x7f080074;
    public static int boy_crying = 0x7f080075;
    public static int boy_electronics = 0x7f080076;
    public static int boy_fastfood = 0x7f080077;
    public static int boy_food = 0x7f080078;
    public static int boy_good = 0x7f080079;
    public static int boy_home = 0x7f08007a;
    public static int boy_homework = 0x7f08007b;
    public static int boy_medicine = 0x7f08007c;
    public static int boy_noti = 0x7f08007d;
    public static int boy_polite = 0x7f08007e;
    public static int boy_salat = 0x7f08007f;
    public static int boy_school = 0x7f080080;
    public static int boy_screaming = 0x7f080081;
    public static int boy_sleep = 0x7f080082;
    public static int boy_truth = 0x7f080083;
    public static int btn_choose_lang = 0x7f080088;
    public static int btn_choose_lang_disabeled = 0x7f080089;
    public static int btn_close = 0x7f08008a;
    public static int btn_rate = 0x7f08008f;
    public static int btn_report = 0x7f080090;
    public static int btn_report_disabeled = 0x7f080091;
    public static int btn_report_problem = 0x7f080092;
    public static int btn_save = 0x7f080093;
    public static int btn_select_lang = 0x7f080094;
    public static int btn_select_lang_disabeled = 0x7f080095;
    public static int btn_start_call = 0x7f080096;
    public static int btn_subs = 0x7f080097;
    public static int btn_subscribe_dialog = 0x7f080098;
    public static int default_background = 0x7f0800ac;
    public static int girl = 0x7f0800fe;
    public static int girl_afraid = 0x7f0800ff;
    public static int girl_bad = 0x7f080100;
    public static int girl_bath = 0x7f080101;
    public static int girl_beating = 0x7f080102;
    public static int girl_bg_action_selected = 0x7f080103;
    public static int girl_bg_selected = 0x7f080104;
    public static int girl_bg_time_selected = 0x7f080105;
    public static int girl_brush = 0x7f080106;
    public static int girl_bullying = 0x7f080107;
    public static int girl_clean = 0x7f080108;
    public static int girl_crying = 0x7f080109;
    public static int girl_electronics = 0x7f08010a;
    public static int girl_fastfood = 0x7f08010b;
    public static int girl_food = 0x7f08010c;
    public static int girl_good = 0x7f08010d;
    public static int girl_home = 0x7f08010e;
    public static int girl_homework = 0x7f08010f;
    public static int girl_medicine = 0x7f080110;
    public static int girl_noti = 0x7f080111;
    public static int girl_polite = 0x7f080112;
    public static int girl_salat = 0x7f080113;
    public static int girl_school = 0x7f080114;
    public static int girl_screaming = 0x7f080115;
    public static int girl_sleep = 0x7f080116;
    public static int girl_truth = 0x7f080117;
    public static int ic_accept_call = 0x7f08011a;
    public static int ic_action_premium = 0x7f08011b;
    public static int ic_add_call = 0x7f08011c;
    public static int ic_arrow_next = 0x7f08011d;
    public static int ic_asubscribe = 0x7f08011e;
    public static int ic_back = 0x7f08011f;
    public static int ic_bluetooth = 0x7f080120;
    public static int ic_call_police = 0x7f080127;
    public static int ic_camera = 0x7f080128;
    public static int ic_checked = 0x7f080129;
    public static int ic_contacts = 0x7f08012a;
    public static int ic_customize_call = 0x7f08012b;
    public static int ic_decline_call = 0x7f08012c;
    public static int ic_dialog_report = 0x7f08012d;
    public static int ic_dialog_subscribe = 0x7f08012e;
    public static int ic_dialog_subscribe_big = 0x7f08012f;
    public static int ic_download = 0x7f080130;
    public static int ic_hold = 0x7f080131;
    public static int ic_keypad = 0x7f080132;
    public static int ic_language = 0x7f080133;
    public static int ic_launcher_background = 0x7f080134;
    public static int ic_launcher_foreground = 0x7f080135;
    public static int ic_lock = 0x7f080136;
    public static int ic_lock_action_boy = 0x7f080137;
    public static int ic_lock_action_girl = 0x7f080138;
    public static int ic_message = 0x7f080139;
    public static int ic_most_common = 0x7f08013a;
    public static int ic_mute = 0x7f08013b;
    public static int ic_next = 0x7f08013c;
    public static int ic_next_disabeled = 0x7f08013d;
    public static int ic_pause = 0x7f08013e;
    public static int ic_play = 0x7f08013f;
    public static int ic_police = 0x7f080140;
    public static int ic_police_call = 0x7f080141;
    public static int ic_rate = 0x7f080142;
    public static int ic_rate_0 = 0x7f080143;
    public static int ic_rate_1 = 0x7f080144;
    public static int ic_rate_2 = 0x7f080145;
    public static int ic_rate_3 = 0x7f080146;
    public static int ic_rate_4 = 0x7f080147;
    public static int ic_rate_5 = 0x7f080148;
    public static int ic_remember_me = 0x7f080149;
    public static int ic_report = 0x7f08014a;
    public static int ic_selected_call_bg = 0x7f08014b;
    public static int ic_settings = 0x7f08014c;
    public static int ic_settings_share = 0x7f08014d;
    public static int ic_share_home = 0x7f08014e;
    public static int ic_speaker = 0x7f08014f;
    public static int ic_start_fill = 0x7f080150;
    public static int ic_start_unfill = 0x7f080151;
    public static int ic_suggested = 0x7f080152;
    public static int ic_toast_fail = 0x7f080153;
    public static int ic_toast_success = 0x7f080154;
    public static int ic_toast_warning = 0x7f080155;
    public static int ic_unchecked = 0x7f080156;
    public static int ic_unselected_call_bg = 0x7f080157;
    public static int indicator_selected = 0x7f080158;
    public static int indicator_unselected = 0x7f080159;
    public static int logo = 0x7f08015a;
    public static int option_bg = 0x7f08016a;
    public static int radio_checked = 0x7f08016b;
    public static int radio_unchecked = 0x7f08016c;
    public static int star_empty = 0x7f08016d;
    public static int star_filled = 0x7f08016e;
  }

  public static final class font {
    private font() {}

    public static int helvetica_bold = 0x7f090000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_background = 0x7f0e0001;
    public static int ic_launcher_foreground = 0x7f0e0002;
    public static int ic_launcher_round = 0x7f0e0003;
  }

  public static final class raw {
    private raw() {}

    public static int egypt = 0x7f100002;
    public static int glf1 = 0x7f100005;
    public static int morocco = 0x7f100006;
    public static int ringtone = 0x7f100007;
    public static int ringtone_pack_chime = 0x7f100008;
    public static int ringtone_pack_classic = 0x7f100009;
    public static int ringtone_pack_digital = 0x7f10000a;
    public static int ringtone_pack_modern = 0x7f10000b;
    public static int ringtone_pack_office = 0x7f10000c;
    public static int samsung_galaxy = 0x7f10000d;
    public static int samsung_s24_ultra = 0x7f10000e;
    public static int samsung_s3 = 0x7f10000f;
    public static int sham = 0x7f100010;
    public static int whatsapp_incoming_call = 0x7f100011;
  }

  public static final class string {
    private string() {}

    public static int activate_full_features = 0x7f11001b;
    public static int activate_full_features_linebreak = 0x7f11001c;
    public static int add_call = 0x7f11001d;
    public static int ads = 0x7f11001e;
    public static int afraid = 0x7f11001f;
    public static int alert_title = 0x7f110020;
    public static int app_name = 0x7f110022;
    public static int app_support = 0x7f110023;
    public static int beating = 0x7f110025;
    public static int behaviour_notification_default_title = 0x7f110026;
    public static int bluetooth = 0x7f110027;
    public static int boy_label = 0x7f110028;
    public static int brush = 0x7f110029;
    public static int bullying = 0x7f11002a;
    public static int call_bg_ringtone = 0x7f11002b;
    public static int call_reason = 0x7f110033;
    public static int calling_you = 0x7f110034;
    public static int cancel = 0x7f110035;
    public static int change_dialect = 0x7f110036;
    public static int check_internet_try_again = 0x7f110037;
    public static int choose_boy_description = 0x7f110038;
    public static int choose_call_for_whom = 0x7f110039;
    public static int choose_call_screen_background = 0x7f11003a;
    public static int choose_dialect = 0x7f11003b;
    public static int choose_girl_description = 0x7f11003c;
    public static int choose_image_from_device = 0x7f11003d;
    public static int choose_ringtone = 0x7f11003e;
    public static int clean = 0x7f11003f;
    public static int close = 0x7f110040;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f110043;
    public static int contact_us = 0x7f110056;
    public static int crying = 0x7f110058;
    public static int customize_call = 0x7f110059;
    public static int default_app_background = 0x7f11005a;
    public static int default_label = 0x7f11005c;
    public static int default_web_client_id = 0x7f11005e;
    public static int dialect = 0x7f11005f;
    public static int download = 0x7f110060;
    public static int electronics = 0x7f110062;
    public static int enjoy_premium = 0x7f110063;
    public static int error_happened = 0x7f110064;
    public static int fastfood = 0x7f11009c;
    public static int firebase_database_url = 0x7f11009e;
    public static int food = 0x7f11009f;
    public static int full_features = 0x7f1100a0;
    public static int gcm_defaultSenderId = 0x7f1100a1;
    public static int girl_label = 0x7f1100a2;
    public static int google_api_key = 0x7f1100a3;
    public static int google_app_id = 0x7f1100a4;
    public static int google_crash_reporting_api_key = 0x7f1100a5;
    public static int google_storage_bucket = 0x7f1100a6;
    public static int help = 0x7f1100a7;
    public static int hold_call = 0x7f1100a8;
    public static int home = 0x7f1100a9;
    public static int homework = 0x7f1100aa;
    public static int keypad = 0x7f1100ae;
    public static int lifetime_ad_free = 0x7f1100af;
    public static int listen = 0x7f1100b0;
    public static int loading = 0x7f1100b1;
    public static int loading_ad = 0x7f1100b2;
    public static int medicine = 0x7f1100ec;
    public static int monthly_subscription = 0x7f1100ed;
    public static int more_info_visit_website = 0x7f1100ee;
    public static int mute = 0x7f1100ef;
    public static int naughty_boy = 0x7f1100f3;
    public static int naughty_girl = 0x7f1100f4;
    public static int new_version_message = 0x7f1100f6;
    public static int new_version_title = 0x7f1100f7;
    public static int no_internet_connection = 0x7f1100f8;
    public static int obscene_language = 0x7f1100fd;
    public static int polite = 0x7f110106;
    public static int polite_boy = 0x7f110107;
    public static int polite_girl = 0x7f110108;
    public static int premium_action_message = 0x7f110109;
    public static int premium_version = 0x7f11010a;
    public static int preparing_call = 0x7f11010b;
    public static int preparing_call_audio = 0x7f11010c;
    public static int privacy_policy = 0x7f11010d;
    public static int project_id = 0x7f11010e;
    public static int rate_app = 0x7f110111;
    public static int rate_dialog_message = 0x7f110112;
    public static int rate_dialog_title = 0x7f110113;
    public static int remind_me_later = 0x7f110114;
    public static int remove_ads = 0x7f110115;
    public static int report_hint = 0x7f110116;
    public static int report_problem = 0x7f110117;
    public static int report_send_failed = 0x7f110118;
    public static int report_sent_message = 0x7f110119;
    public static int report_sent_title = 0x7f11011a;
    public static int ringtone_number = 0x7f11011b;
    public static int salat = 0x7f110123;
    public static int school = 0x7f110124;
    public static int screaming = 0x7f110125;
    public static int second_singular = 0x7f110127;
    public static int seconds_plural = 0x7f110128;
    public static int server_error_try_again = 0x7f11012a;
    public static int settings_title = 0x7f11012b;
    public static int share_app = 0x7f11012c;
    public static int share_app_body = 0x7f11012d;
    public static int share_app_chooser_title = 0x7f11012e;
    public static int share_app_subject = 0x7f11012f;
    public static int shower = 0x7f110130;
    public static int sleep = 0x7f110131;
    public static int speaker = 0x7f110133;
    public static int start_call_after = 0x7f110134;
    public static int subscribe_marketing_copy = 0x7f110139;
    public static int subscriptions = 0x7f11013a;
    public static int terms_of_use = 0x7f11013e;
    public static int truth = 0x7f110141;
    public static int unlock_all_actions_no_ads = 0x7f1101bd;
    public static int update = 0x7f1101be;
    public static int yearly_subscription = 0x7f1101c0;
  }

  public static final class style {
    private style() {}

    public static int Theme_CihildrenPoliceCompose = 0x7f12012f;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f140000;
    public static int data_extraction_rules = 0x7f140002;
  }
}
