/*
 * Holds the integer identifiers for the package's drawable resources as public static final int
 * fields, one field per drawable name, so other code can refer to an image or background by a
 * field instead of a literal number. No method in the class reads or resolves these values, so
 * they act only as keys. Most fields get their value inline. Twelve are declared blank and filled
 * in by the static initializer, which runs once when the class is first initialised. The class is
 * final and has a private constructor, so it is used only through its static fields.
 */
package vn.fentalix.game.sdk;

/**
 * Because the type is final and has only a private constructor, it cannot be subclassed or
 * instantiated from outside. Every member is a static int, so there is no instance state to share.
 */
public final class R$drawable
{

    /**
     * The values form one unbroken run that starts here at 0x7f060000 and rises by exactly one per
     * field, in the listed order, which is ascending by name. For example, abc_btn_check_material
     * is 0x7f060003 and the next field, abc_btn_check_to_on_mtrl_000, is 0x7f060004. Inserting or
     * renaming an entry without renumbering everything after it would leave a gap or a duplicate
     * in the sequence.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f060000;
    public static final int abc_action_bar_item_background_material = 0x7f060001;
    public static final int abc_btn_borderless_material = 0x7f060002;
    public static final int abc_btn_check_material = 0x7f060003;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f060004;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f060005;
    public static final int abc_btn_colored_material = 0x7f060006;
    public static final int abc_btn_default_mtrl_shape = 0x7f060007;
    public static final int abc_btn_radio_material = 0x7f060008;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f060009;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f06000a;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f06000b;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f06000c;
    public static final int abc_cab_background_internal_bg = 0x7f06000d;
    public static final int abc_cab_background_top_material = 0x7f06000e;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f06000f;
    public static final int abc_control_background_material = 0x7f060010;
    public static final int abc_dialog_material_background = 0x7f060011;
    public static final int abc_edit_text_material = 0x7f060012;
    public static final int abc_ic_ab_back_material = 0x7f060013;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f060014;
    public static final int abc_ic_clear_material = 0x7f060015;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f060016;
    public static final int abc_ic_go_search_api_material = 0x7f060017;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f060018;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f060019;
    public static final int abc_ic_menu_overflow_material = 0x7f06001a;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f06001b;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f06001c;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f06001d;
    public static final int abc_ic_search_api_material = 0x7f06001e;
    public static final int abc_ic_star_black_16dp = 0x7f06001f;
    public static final int abc_ic_star_black_36dp = 0x7f060020;
    public static final int abc_ic_star_black_48dp = 0x7f060021;
    public static final int abc_ic_star_half_black_16dp = 0x7f060022;
    public static final int abc_ic_star_half_black_36dp = 0x7f060023;
    public static final int abc_ic_star_half_black_48dp = 0x7f060024;
    public static final int abc_ic_voice_search_api_material = 0x7f060025;
    public static final int abc_item_background_holo_dark = 0x7f060026;
    public static final int abc_item_background_holo_light = 0x7f060027;
    public static final int abc_list_divider_material = 0x7f060028;
    public static final int abc_list_divider_mtrl_alpha = 0x7f060029;
    public static final int abc_list_focused_holo = 0x7f06002a;
    public static final int abc_list_longpressed_holo = 0x7f06002b;
    public static final int abc_list_pressed_holo_dark = 0x7f06002c;
    public static final int abc_list_pressed_holo_light = 0x7f06002d;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f06002e;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f06002f;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f060030;
    public static final int abc_list_selector_disabled_holo_light = 0x7f060031;
    public static final int abc_list_selector_holo_dark = 0x7f060032;
    public static final int abc_list_selector_holo_light = 0x7f060033;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f060034;
    public static final int abc_popup_background_mtrl_mult = 0x7f060035;
    public static final int abc_ratingbar_indicator_material = 0x7f060036;
    public static final int abc_ratingbar_material = 0x7f060037;
    public static final int abc_ratingbar_small_material = 0x7f060038;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f060039;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f06003a;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f06003b;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f06003c;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f06003d;
    public static final int abc_seekbar_thumb_material = 0x7f06003e;
    public static final int abc_seekbar_tick_mark_material = 0x7f06003f;
    public static final int abc_seekbar_track_material = 0x7f060040;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f060041;
    public static final int abc_spinner_textfield_background_material = 0x7f060042;
    public static final int abc_switch_thumb_material = 0x7f060043;
    public static final int abc_switch_track_mtrl_alpha = 0x7f060044;
    public static final int abc_tab_indicator_material = 0x7f060045;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f060046;
    public static final int abc_text_cursor_material = 0x7f060047;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f060048;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f060049;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f06004a;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f06004b;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f06004c;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f06004d;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f06004e;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f06004f;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f060050;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f060051;
    public static final int abc_textfield_search_material = 0x7f060052;
    /**
     * abc_vector_test holds 0x7f060053. The next two ids, 0x7f060054 and 0x7f060055, belong to the
     * next two fields, which get their values in the static block. The run therefore stays
     * contiguous even though no literal appears on those lines.
     */
    public static final int abc_vector_test = 0x7f060053;
    /**
     * This is a blank final. Its declaration has no initialiser, so Java does not treat it as a
     * compile-time constant. Code that reads it fetches the value at run time, and the field
     * cannot serve as a switch case label or an annotation argument, unlike the fields with inline
     * literals. The static block must assign it exactly once, or the class does not compile.
     */
    public static final int avatar_default;
    public static final int back_dashboard;
    /**
     * Inline values resume here at 0x7f060056, directly after back_dashboard's 0x7f060055, which
     * is assigned in the static block.
     */
    public static final int background_fallback = 0x7f060056;
    public static final int bg_avatar = 0x7f060057;
    public static final int bg_btn_support = 0x7f060058;
    public static final int bg_button_facebook = 0x7f060059;
    public static final int bg_button_google = 0x7f06005a;
    public static final int bg_button_gray = 0x7f06005b;
    public static final int bg_button_green = 0x7f06005c;
    public static final int bg_button_green_disable = 0x7f06005d;
    public static final int bg_button_green_normal = 0x7f06005e;
    public static final int bg_button_late = 0x7f06005f;
    public static final int bg_button_mysoha = 0x7f060060;
    public static final int bg_button_playnow = 0x7f060061;
    public static final int bg_button_transparent = 0x7f060062;
    public static final int bg_button_twitter = 0x7f060063;
    public static final int bg_button_update = 0x7f060064;
    public static final int bg_button_white = 0x7f060065;
    public static final int bg_button_white_gray = 0x7f060066;
    public static final int bg_button_white_normal = 0x7f060067;
    public static final int bg_dashboard_header = 0x7f060068;
    public static final int bg_dashboard_option = 0x7f060069;
    public static final int bg_db_normal = 0x7f06006a;
    public static final int bg_db_selected = 0x7f06006b;
    public static final int bg_dialog = 0x7f06006c;
    public static final int bg_dialog_body = 0x7f06006d;
    public static final int bg_dialog_header = 0x7f06006e;
    public static final int bg_dialog_round = 0x7f06006f;
    public static final int bg_dialog_warning = 0x7f060070;
    public static final int bg_edittext_normal = 0x7f060071;
    public static final int bg_header = 0x7f060072;
    public static final int bg_image_button_arc = 0x7f060073;
    public static final int bg_list_account = 0x7f060074;
    public static final int bg_list_lang = 0x7f060075;
    public static final int bg_louout_button = 0x7f060076;
    public static final int bg_mysoha_notification = 0x7f060077;
    public static final int bg_retry_connect = 0x7f060078;
    public static final int bg_row_card_name = 0x7f060079;
    public static final int bg_row_pay_item = 0x7f06007a;
    public static final int bg_row_pay_item_text2 = 0x7f06007b;
    /**
     * Like avatar_default, this field and bg_summary_right are blank finals. They receive
     * 0x7f06007c and 0x7f06007d in the static block, which fills the gap between
     * bg_row_pay_item_text2 at 0x7f06007b and bg_text_notify at 0x7f06007e.
     */
    public static final int bg_summary_left;
    public static final int bg_summary_right;
    public static final int bg_text_notify = 0x7f06007e;
    public static final int btn_facebook = 0x7f06007f;
    public static final int btn_google = 0x7f060080;
    public static final int btn_vietid = 0x7f060081;
    public static final int cancel = 0x7f060082;
    public static final int check_selector = 0x7f060083;
    public static final int close_dialog = 0x7f060084;
    public static final int close_fallback = 0x7f060085;
    /**
     * From here, a run of entries sharing one name prefix takes 0x7f060086 through 0x7f0600a1.
     * That is twenty-eight consecutive ids, all literal.
     */
    public static final int com_facebook_auth_dialog_background = 0x7f060086;
    public static final int com_facebook_auth_dialog_cancel_background = 0x7f060087;
    public static final int com_facebook_auth_dialog_header_background = 0x7f060088;
    public static final int com_facebook_button_background = 0x7f060089;
    public static final int com_facebook_button_icon = 0x7f06008a;
    public static final int com_facebook_button_icon_blue = 0x7f06008b;
    public static final int com_facebook_button_icon_white = 0x7f06008c;
    public static final int com_facebook_button_like_background = 0x7f06008d;
    public static final int com_facebook_button_like_icon_selected = 0x7f06008e;
    public static final int com_facebook_button_login_background = 0x7f06008f;
    public static final int com_facebook_button_login_logo = 0x7f060090;
    public static final int com_facebook_button_login_silver_background = 0x7f060091;
    public static final int com_facebook_button_send_background = 0x7f060092;
    public static final int com_facebook_button_send_icon_blue = 0x7f060093;
    public static final int com_facebook_button_send_icon_white = 0x7f060094;
    public static final int com_facebook_close = 0x7f060095;
    public static final int com_facebook_favicon_blue = 0x7f060096;
    public static final int com_facebook_profile_picture_blank_portrait = 0x7f060097;
    public static final int com_facebook_profile_picture_blank_square = 0x7f060098;
    public static final int com_facebook_send_button_icon = 0x7f060099;
    public static final int com_facebook_tooltip_black_background = 0x7f06009a;
    public static final int com_facebook_tooltip_black_bottomnub = 0x7f06009b;
    public static final int com_facebook_tooltip_black_topnub = 0x7f06009c;
    public static final int com_facebook_tooltip_black_xout = 0x7f06009d;
    public static final int com_facebook_tooltip_blue_background = 0x7f06009e;
    public static final int com_facebook_tooltip_blue_bottomnub = 0x7f06009f;
    public static final int com_facebook_tooltip_blue_topnub = 0x7f0600a0;
    public static final int com_facebook_tooltip_blue_xout = 0x7f0600a1;
    /**
     * Another run of entries with a shared prefix starts here and spans 0x7f0600a2 to 0x7f0600b4,
     * nineteen ids in name order.
     */
    public static final int common_full_open_on_phone = 0x7f0600a2;
    public static final int common_google_signin_btn_icon_dark = 0x7f0600a3;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0600a4;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0600a5;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0600a6;
    public static final int common_google_signin_btn_icon_disabled = 0x7f0600a7;
    public static final int common_google_signin_btn_icon_light = 0x7f0600a8;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0600a9;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0600aa;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0600ab;
    public static final int common_google_signin_btn_text_dark = 0x7f0600ac;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0600ad;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0600ae;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0600af;
    public static final int common_google_signin_btn_text_disabled = 0x7f0600b0;
    public static final int common_google_signin_btn_text_light = 0x7f0600b1;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0600b2;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0600b3;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0600b4;
    public static final int googleg_disabled_color_18 = 0x7f0600b5;
    public static final int googleg_standard_color_18 = 0x7f0600b6;
    public static final int header_back = 0x7f0600b7;
    public static final int header_menu = 0x7f0600b8;
    public static final int ic_alert_white = 0x7f0600b9;
    public static final int ic_back_notification = 0x7f0600ba;
    public static final int ic_back_white = 0x7f0600bb;
    public static final int ic_ckb_selected = 0x7f0600bc;
    public static final int ic_close_black = 0x7f0600bd;
    /**
     * ic_close_white and ic_dashboard are assigned 0x7f0600be and 0x7f0600bf in the static block.
     * ic_close_black above ends at 0x7f0600bd, and ic_db_account below starts at 0x7f0600c0. Any
     * edit to these two must keep the declarations and the static block in step.
     */
    public static final int ic_close_white;
    public static final int ic_dashboard;
    public static final int ic_db_account = 0x7f0600c0;
    public static final int ic_db_gift = 0x7f0600c1;
    public static final int ic_db_main = 0x7f0600c2;
    public static final int ic_db_news = 0x7f0600c3;
    public static final int ic_db_report = 0x7f0600c4;
    public static final int ic_facebook_login = 0x7f0600c5;
    public static final int ic_google_login = 0x7f0600c6;
    public static final int ic_launcher = 0x7f0600c7;
    /**
     * These are blank finals again: ic_photo_corrupt gets 0x7f0600c8 and ic_photo_loading gets
     * 0x7f0600c9, which continues from ic_launcher's 0x7f0600c7.
     */
    public static final int ic_photo_corrupt;
    public static final int ic_photo_loading;
    public static final int ic_right_arrowx2 = 0x7f0600ca;
    public static final int ic_row_bottom = 0x7f0600cb;
    public static final int ic_small_close_green = 0x7f0600cc;
    public static final int ic_small_facebook_white = 0x7f0600cd;
    public static final int ic_small_info_red = 0x7f0600ce;
    public static final int ic_small_login_white = 0x7f0600cf;
    public static final int ic_small_next_green = 0x7f0600d0;
    public static final int ic_small_next_white = 0x7f0600d1;
    public static final int ic_small_transparent_white = 0x7f0600d2;
    /**
     * Assigned 0x7f0600d3 in the static block, one above ic_small_transparent_white and one below
     * the field that follows. The shorter name sorts before the same name with a suffix.
     */
    public static final int ic_sohagame;
    public static final int ic_sohagame_color = 0x7f0600d4;
    public static final int ic_switch_lang = 0x7f0600d5;
    public static final int ic_twitter_login = 0x7f0600d6;
    /**
     * ico_coin sorts before icon_back because the underscore character has a lower code than the
     * letter n. That is why it takes the smaller id, 0x7f0600d7, and icon_back takes 0x7f0600d8.
     */
    public static final int ico_coin = 0x7f0600d7;
    public static final int icon_back = 0x7f0600d8;
    public static final int icon_checkbox_disable = 0x7f0600d9;
    public static final int icon_checkbox_normal = 0x7f0600da;
    public static final int icon_checkbox_selected = 0x7f0600db;
    /**
     * This field and the next are blank finals, set to 0x7f0600dc and 0x7f0600dd in the static
     * block. The spelling loadding is the identifier that callers must use.
     */
    public static final int loadding;
    public static final int logo_soha_game;
    /**
     * An underscore sorts before the letter g, so the field above takes 0x7f0600dd and this one
     * takes the next id, 0x7f0600de.
     */
    public static final int logogame_default = 0x7f0600de;
    public static final int logosoha = 0x7f0600df;
    /**
     * Assigned 0x7f0600e0 in the static block, and the last of the twelve blank finals. logosoha
     * above holds 0x7f0600df, and the next field holds 0x7f0600e1.
     */
    public static final int menu;
    public static final int messenger_bubble_large_blue = 0x7f0600e1;
    public static final int messenger_bubble_large_white = 0x7f0600e2;
    public static final int messenger_bubble_small_blue = 0x7f0600e3;
    public static final int messenger_bubble_small_white = 0x7f0600e4;
    public static final int messenger_button_blue_bg_round = 0x7f0600e5;
    public static final int messenger_button_blue_bg_selector = 0x7f0600e6;
    public static final int messenger_button_send_round_shadow = 0x7f0600e7;
    public static final int messenger_button_white_bg_round = 0x7f0600e8;
    public static final int messenger_button_white_bg_selector = 0x7f0600e9;
    /**
     * The entries beginning with notification_ occupy 0x7f0600ea through 0x7f0600f4 as one
     * alphabetical run.
     */
    public static final int notification_action_background = 0x7f0600ea;
    public static final int notification_bg = 0x7f0600eb;
    public static final int notification_bg_low = 0x7f0600ec;
    public static final int notification_bg_low_normal = 0x7f0600ed;
    public static final int notification_bg_low_pressed = 0x7f0600ee;
    public static final int notification_bg_normal = 0x7f0600ef;
    public static final int notification_bg_normal_pressed = 0x7f0600f0;
    public static final int notification_icon_background = 0x7f0600f1;
    public static final int notification_template_icon_bg = 0x7f0600f2;
    public static final int notification_template_icon_low_bg = 0x7f0600f3;
    public static final int notification_tile_bg = 0x7f0600f4;
    public static final int notify_panel_notification_icon_bg = 0x7f0600f5;
    public static final int pay_back = 0x7f0600f6;
    public static final int pay_close = 0x7f0600f7;
    public static final int sh_back = 0x7f0600f8;
    public static final int sh_close = 0x7f0600f9;
    public static final int smile = 0x7f0600fa;
    public static final int tooltip_frame_dark = 0x7f0600fb;
    public static final int tooltip_frame_light = 0x7f0600fc;
    public static final int wheel_bg = 0x7f0600fd;
    /**
     * wheel_val closes the list at 0x7f0600fe. Counting from 0x7f060000, that makes 255 ids with
     * none missing. Of these, 243 are literal on their declarations and twelve come from the
     * static block.
     */
    public static final int wheel_val = 0x7f0600fe;

    /**
     * Runs once, when the class is initialised. Together with the inline literals, its twelve
     * assignments use every id from 0x7f060000 to 0x7f0600fe exactly once, each one filling the
     * gap left for its field in the inline sequence.
     */
    static
    {
        // The assignments follow the same ascending name order as the declarations. A value here
        // is one more than the previous assignment only where the two names are adjacent in the
        // full list. For example, avatar_default and back_dashboard are adjacent and get
        // 0x7f060054 and 0x7f060055, while bg_summary_left jumps to 0x7f06007c.
        avatar_default = 0x7f060054;
        back_dashboard = 0x7f060055;
        bg_summary_left = 0x7f06007c;
        bg_summary_right = 0x7f06007d;
        ic_close_white = 0x7f0600be;
        ic_dashboard = 0x7f0600bf;
        ic_photo_corrupt = 0x7f0600c8;
        ic_photo_loading = 0x7f0600c9;
        ic_sohagame = 0x7f0600d3;
        loadding = 0x7f0600dc;
        logo_soha_game = 0x7f0600dd;
        menu = 0x7f0600e0;
    }

    /**
     * The constructor is private and empty, and nothing inside the class calls it, so no instance
     * is ever created. All access goes through the static fields.
     */
    private R$drawable()
    {
    }
}
