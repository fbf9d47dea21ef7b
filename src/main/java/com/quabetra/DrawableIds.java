/*
 * Holds one public static final int per named drawable entry. All of them share the high half
 * 0x7f08 and differ only in the low 16 bits, so callers pass these fields wherever an int
 * identifier is expected instead of writing the literals. Most fields take their value from an
 * initializer on the declaration; a smaller set is declared blank and assigned once in the static
 * block at the end, which gives the two groups different compile-time behavior. No two fields hold
 * the same value, and with no methods the only state is these constants, fixed once class
 * initialization finishes.
 */
package com.quabetra;

/**
 * Declared final so it cannot be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one, and an instance carries no state of its own because every member is static.
 */
public final class DrawableIds {
    /**
     * A field whose initializer is a literal like this is a compile-time constant. javac copies
     * the value into any class that reads it, so changing a number here reaches other classes only
     * after they are recompiled. The field may also serve as a switch case label or an annotation
     * element.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080000;
    public static final int abc_action_bar_item_background_material = 0x7f080001;
    public static final int abc_btn_borderless_material = 0x7f080002;
    public static final int abc_btn_check_material = 0x7f080003;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080004;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080005;
    public static final int abc_btn_colored_material = 0x7f080006;
    public static final int abc_btn_default_mtrl_shape = 0x7f080007;
    public static final int abc_btn_radio_material = 0x7f080008;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080009;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08000a;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08000b;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08000c;
    public static final int abc_cab_background_internal_bg = 0x7f08000d;
    public static final int abc_cab_background_top_material = 0x7f08000e;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08000f;
    public static final int abc_control_background_material = 0x7f080010;
    public static final int abc_dialog_material_background = 0x7f080011;
    public static final int abc_edit_text_material = 0x7f080012;
    /**
     * Values in the abc_ run rise by one per line from 0x7f080000. This entry is the twentieth, so
     * its value is 0x7f080000 + 19 = 0x7f080013. A field inserted mid-run without renumbering the
     * rest would share a value with its neighbor.
     */
    public static final int abc_ic_ab_back_material = 0x7f080013;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080014;
    public static final int abc_ic_clear_material = 0x7f080015;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080016;
    public static final int abc_ic_go_search_api_material = 0x7f080017;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080018;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080019;
    public static final int abc_ic_menu_overflow_material = 0x7f08001a;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08001b;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08001c;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08001d;
    public static final int abc_ic_search_api_material = 0x7f08001e;
    public static final int abc_ic_star_black_16dp = 0x7f08001f;
    public static final int abc_ic_star_black_36dp = 0x7f080020;
    public static final int abc_ic_star_black_48dp = 0x7f080021;
    public static final int abc_ic_star_half_black_16dp = 0x7f080022;
    public static final int abc_ic_star_half_black_36dp = 0x7f080023;
    public static final int abc_ic_star_half_black_48dp = 0x7f080024;
    public static final int abc_ic_voice_search_api_material = 0x7f080025;
    public static final int abc_item_background_holo_dark = 0x7f080026;
    public static final int abc_item_background_holo_light = 0x7f080027;
    public static final int abc_list_divider_material = 0x7f080028;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080029;
    public static final int abc_list_focused_holo = 0x7f08002a;
    public static final int abc_list_longpressed_holo = 0x7f08002b;
    public static final int abc_list_pressed_holo_dark = 0x7f08002c;
    public static final int abc_list_pressed_holo_light = 0x7f08002d;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08002e;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08002f;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080030;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080031;
    public static final int abc_list_selector_holo_dark = 0x7f080032;
    public static final int abc_list_selector_holo_light = 0x7f080033;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080034;
    public static final int abc_popup_background_mtrl_mult = 0x7f080035;
    public static final int abc_ratingbar_indicator_material = 0x7f080036;
    public static final int abc_ratingbar_material = 0x7f080037;
    public static final int abc_ratingbar_small_material = 0x7f080038;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080039;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08003a;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08003b;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08003c;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08003d;
    public static final int abc_seekbar_thumb_material = 0x7f08003e;
    public static final int abc_seekbar_tick_mark_material = 0x7f08003f;
    public static final int abc_seekbar_track_material = 0x7f080040;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080041;
    public static final int abc_spinner_textfield_background_material = 0x7f080042;
    public static final int abc_switch_thumb_material = 0x7f080043;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080044;
    public static final int abc_tab_indicator_material = 0x7f080045;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080046;
    public static final int abc_text_cursor_material = 0x7f080047;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080048;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080049;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08004a;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08004b;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08004c;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f08004d;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08004e;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08004f;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080050;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080051;
    public static final int abc_textfield_search_material = 0x7f080052;
    /**
     * Last of the abc_ run, at offset 0x53 = 83 from 0x7f080000, which gives 84 entries. The next
     * value used in the class is 0x7f080055 on the first abs__ field, so 0x7f080054 is left
     * unassigned here.
     */
    public static final int abc_vector_test = 0x7f080053;
    /**
     * The five abs_dialog_ fields hold 0x7f0800c5 through 0x7f0800c9, above the whole abs__ run
     * that follows them in the file (0x7f080055 to 0x7f0800c3). Declaration order is therefore not
     * numeric order at this point, and code that walks the fields must not assume ascending
     * values.
     */
    public static final int abs_dialog_bg = 0x7f0800c5;
    /**
     * Blank final: with no initializer here, Java requires exactly one assignment in the static
     * block below, which sets 0x7f0800c6. Another class reads it through the field at run time
     * rather than an inlined literal, and it cannot serve as a switch case label.
     */
    public static final int abs_dialog_btn_press;
    /**
     * Also blank, and assigned 0x7f0800c7 in the static block. That places it numerically between
     * the press and unpress entries around it, matching its position in the declarations.
     */
    public static final int abs_dialog_btn_selector;
    public static final int abs_dialog_btn_unpress = 0x7f0800c8;
    public static final int abs_dialog_cornorbg = 0x7f0800c9;
    /**
     * The abs__ run has 111 entries, from 0x7f080055 here to 0x7f0800c3 on
     * abs__textfield_searchview_right_holo_light, each one above the previous: 0x55 + 110 = 0xc3.
     */
    public static final int abs__ab_bottom_solid_dark_holo = 0x7f080055;
    public static final int abs__ab_bottom_solid_inverse_holo = 0x7f080056;
    public static final int abs__ab_bottom_solid_light_holo = 0x7f080057;
    public static final int abs__ab_bottom_transparent_dark_holo = 0x7f080058;
    public static final int abs__ab_bottom_transparent_light_holo = 0x7f080059;
    public static final int abs__ab_share_pack_holo_dark = 0x7f08005a;
    public static final int abs__ab_share_pack_holo_light = 0x7f08005b;
    public static final int abs__ab_solid_dark_holo = 0x7f08005c;
    public static final int abs__ab_solid_light_holo = 0x7f08005d;
    public static final int abs__ab_solid_shadow_holo = 0x7f08005e;
    public static final int abs__ab_stacked_solid_dark_holo = 0x7f08005f;
    public static final int abs__ab_stacked_solid_light_holo = 0x7f080060;
    public static final int abs__ab_stacked_transparent_dark_holo = 0x7f080061;
    public static final int abs__ab_stacked_transparent_light_holo = 0x7f080062;
    public static final int abs__ab_transparent_dark_holo = 0x7f080063;
    public static final int abs__ab_transparent_light_holo = 0x7f080064;
    public static final int abs__activated_background_holo_dark = 0x7f080065;
    public static final int abs__activated_background_holo_light = 0x7f080066;
    public static final int abs__btn_cab_done_default_holo_dark = 0x7f080067;
    public static final int abs__btn_cab_done_default_holo_light = 0x7f080068;
    public static final int abs__btn_cab_done_focused_holo_dark = 0x7f080069;
    public static final int abs__btn_cab_done_focused_holo_light = 0x7f08006a;
    public static final int abs__btn_cab_done_holo_dark = 0x7f08006b;
    public static final int abs__btn_cab_done_holo_light = 0x7f08006c;
    public static final int abs__btn_cab_done_pressed_holo_dark = 0x7f08006d;
    public static final int abs__btn_cab_done_pressed_holo_light = 0x7f08006e;
    public static final int abs__cab_background_bottom_holo_dark = 0x7f08006f;
    public static final int abs__cab_background_bottom_holo_light = 0x7f080070;
    public static final int abs__cab_background_top_holo_dark = 0x7f080071;
    public static final int abs__cab_background_top_holo_light = 0x7f080072;
    public static final int abs__ic_ab_back_holo_dark = 0x7f080073;
    public static final int abs__ic_ab_back_holo_light = 0x7f080074;
    public static final int abs__ic_cab_done_holo_dark = 0x7f080075;
    public static final int abs__ic_cab_done_holo_light = 0x7f080076;
    public static final int abs__ic_clear = 0x7f080077;
    public static final int abs__ic_clear_disabled = 0x7f080078;
    public static final int abs__ic_clear_holo_light = 0x7f080079;
    public static final int abs__ic_clear_normal = 0x7f08007a;
    public static final int abs__ic_clear_search_api_disabled_holo_light = 0x7f08007b;
    public static final int abs__ic_clear_search_api_holo_light = 0x7f08007c;
    public static final int abs__ic_commit_search_api_holo_dark = 0x7f08007d;
    public static final int abs__ic_commit_search_api_holo_light = 0x7f08007e;
    public static final int abs__ic_go = 0x7f08007f;
    public static final int abs__ic_go_search_api_holo_light = 0x7f080080;
    public static final int abs__ic_menu_moreoverflow_holo_dark = 0x7f080081;
    public static final int abs__ic_menu_moreoverflow_holo_light = 0x7f080082;
    public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 0x7f080083;
    public static final int abs__ic_menu_moreoverflow_normal_holo_light = 0x7f080084;
    public static final int abs__ic_menu_share_holo_dark = 0x7f080085;
    public static final int abs__ic_menu_share_holo_light = 0x7f080086;
    public static final int abs__ic_search = 0x7f080087;
    public static final int abs__ic_search_api_holo_light = 0x7f080088;
    public static final int abs__ic_voice_search = 0x7f080089;
    public static final int abs__ic_voice_search_api_holo_light = 0x7f08008a;
    public static final int abs__item_background_holo_dark = 0x7f08008b;
    public static final int abs__item_background_holo_light = 0x7f08008c;
    public static final int abs__list_activated_holo = 0x7f08008d;
    public static final int abs__list_divider_holo_dark = 0x7f08008e;
    public static final int abs__list_divider_holo_light = 0x7f08008f;
    public static final int abs__list_focused_holo = 0x7f080090;
    public static final int abs__list_longpressed_holo = 0x7f080091;
    public static final int abs__list_pressed_holo_dark = 0x7f080092;
    public static final int abs__list_pressed_holo_light = 0x7f080093;
    public static final int abs__list_selector_background_transition_holo_dark = 0x7f080094;
    public static final int abs__list_selector_background_transition_holo_light = 0x7f080095;
    public static final int abs__list_selector_disabled_holo_dark = 0x7f080096;
    public static final int abs__list_selector_disabled_holo_light = 0x7f080097;
    public static final int abs__list_selector_holo_dark = 0x7f080098;
    public static final int abs__list_selector_holo_light = 0x7f080099;
    public static final int abs__menu_dropdown_panel_holo_dark = 0x7f08009a;
    public static final int abs__menu_dropdown_panel_holo_light = 0x7f08009b;
    public static final int abs__progress_bg_holo_dark = 0x7f08009c;
    public static final int abs__progress_bg_holo_light = 0x7f08009d;
    public static final int abs__progress_horizontal_holo_dark = 0x7f08009e;
    public static final int abs__progress_horizontal_holo_light = 0x7f08009f;
    public static final int abs__progress_medium_holo = 0x7f0800a0;
    public static final int abs__progress_primary_holo_dark = 0x7f0800a1;
    public static final int abs__progress_primary_holo_light = 0x7f0800a2;
    public static final int abs__progress_secondary_holo_dark = 0x7f0800a3;
    public static final int abs__progress_secondary_holo_light = 0x7f0800a4;
    public static final int abs__search_dropdown_dark = 0x7f0800a5;
    public static final int abs__search_dropdown_light = 0x7f0800a6;
    public static final int abs__spinner_48_inner_holo = 0x7f0800a7;
    public static final int abs__spinner_48_outer_holo = 0x7f0800a8;
    public static final int abs__spinner_ab_default_holo_dark = 0x7f0800a9;
    public static final int abs__spinner_ab_default_holo_light = 0x7f0800aa;
    public static final int abs__spinner_ab_disabled_holo_dark = 0x7f0800ab;
    public static final int abs__spinner_ab_disabled_holo_light = 0x7f0800ac;
    public static final int abs__spinner_ab_focused_holo_dark = 0x7f0800ad;
    public static final int abs__spinner_ab_focused_holo_light = 0x7f0800ae;
    public static final int abs__spinner_ab_holo_dark = 0x7f0800af;
    public static final int abs__spinner_ab_holo_light = 0x7f0800b0;
    public static final int abs__spinner_ab_pressed_holo_dark = 0x7f0800b1;
    public static final int abs__spinner_ab_pressed_holo_light = 0x7f0800b2;
    public static final int abs__tab_indicator_ab_holo = 0x7f0800b3;
    public static final int abs__tab_selected_focused_holo = 0x7f0800b4;
    public static final int abs__tab_selected_holo = 0x7f0800b5;
    public static final int abs__tab_selected_pressed_holo = 0x7f0800b6;
    public static final int abs__tab_unselected_pressed_holo = 0x7f0800b7;
    public static final int abs__textfield_search_default_holo_dark = 0x7f0800b8;
    public static final int abs__textfield_search_default_holo_light = 0x7f0800b9;
    public static final int abs__textfield_search_right_default_holo_dark = 0x7f0800ba;
    public static final int abs__textfield_search_right_default_holo_light = 0x7f0800bb;
    public static final int abs__textfield_search_right_selected_holo_dark = 0x7f0800bc;
    public static final int abs__textfield_search_right_selected_holo_light = 0x7f0800bd;
    public static final int abs__textfield_search_selected_holo_dark = 0x7f0800be;
    public static final int abs__textfield_search_selected_holo_light = 0x7f0800bf;
    public static final int abs__textfield_searchview_holo_dark = 0x7f0800c0;
    public static final int abs__textfield_searchview_holo_light = 0x7f0800c1;
    public static final int abs__textfield_searchview_right_holo_dark = 0x7f0800c2;
    public static final int abs__textfield_searchview_right_holo_light = 0x7f0800c3;
    /**
     * Blank final assigned 0x7f0800c4 in the static block. That is one below abs_dialog_bg's
     * 0x7f0800c5 and one above the end of the abs__ run, so it fills the slot between the two
     * groups even though it is declared far from them.
     */
    public static final int abs__toast_frame;
    /**
     * default_ptr_flip and default_ptr_rotate are blank finals set to the consecutive values
     * 0x7f0800ed and 0x7f0800ee in the static block. Apart from these two, no field uses a value
     * between 0x7f0800ca and 0x7f0801c1.
     */
    public static final int default_ptr_flip;
    public static final int default_ptr_rotate;
    /**
     * Initialized directly, so it is a compile-time constant, unlike the two default_ptr_ fields
     * just above it. The jump from 0x7f0800ee to 0x7f0801c2 shows that the low halves in this
     * class are not contiguous past the abs__ run.
     */
    public static final int ic_launcher_demo = 0x7f0801c2;
    /**
     * The icon_bulb_ fields run from 0x7f0801e0 through 0x7f0801e7, eight consecutive values in
     * declaration order.
     */
    public static final int icon_bulb_bg = 0x7f0801e0;
    public static final int icon_bulb_gray = 0x7f0801e1;
    public static final int icon_bulb_light_gray = 0x7f0801e2;
    public static final int icon_bulb_light_red = 0x7f0801e3;
    public static final int icon_bulb_pause_f = 0x7f0801e4;
    public static final int icon_bulb_pause_p = 0x7f0801e5;
    public static final int icon_bulb_radius = 0x7f0801e6;
    public static final int icon_bulb_white = 0x7f0801e7;
    /**
     * icon_ring_light (0x7f0802ce) stands alone. The next value used, 0x7f080302 on
     * indicator_arrow, is 0x34 = 52 above it.
     */
    public static final int icon_ring_light = 0x7f0802ce;
    /**
     * The three indicator_ fields are blank and take 0x7f080302, 0x7f080303 and 0x7f080304 in the
     * static block. As blank finals, each must be assigned there exactly once or the class fails
     * to compile.
     */
    public static final int indicator_arrow;
    public static final int indicator_bg_bottom;
    public static final int indicator_bg_top;
    /**
     * lee_circleseekbar_thumb and left_shadow take 0x7f080310 and 0x7f080311, just before the
     * blank load_failed and load_succeed (0x7f080312, 0x7f080313). The stretch from 0x7f080310 to
     * 0x7f080314 on loading is contiguous even though it mixes initialized and blank fields.
     */
    public static final int lee_circleseekbar_thumb = 0x7f080310;
    public static final int left_shadow = 0x7f080311;
    /**
     * load_failed has no initializer, so its value comes from the static block. Code that needs a
     * constant expression, such as a case label or an annotation element, cannot use it, while
     * loading below can.
     */
    public static final int load_failed;
    public static final int load_succeed;
    public static final int loading = 0x7f080314;
    /**
     * The md_ fields are contiguous from 0x7f08031a through 0x7f080324. The notification_ fields
     * continue without a gap from 0x7f080325 up to notify_panel_notification_icon_bg at
     * 0x7f080330.
     */
    public static final int md__category_background = 0x7f08031a;
    public static final int md__list_focused_holo = 0x7f08031b;
    public static final int md__list_longpressed_holo = 0x7f08031c;
    public static final int md__list_pressed_holo_dark = 0x7f08031d;
    public static final int md__list_selector_background_transition_holo_dark = 0x7f08031e;
    public static final int md__list_selector_disabled_holo_dark = 0x7f08031f;
    public static final int md__list_selector_holo_dark = 0x7f080320;
    public static final int md_menu_arrow_bottom = 0x7f080321;
    public static final int md_menu_arrow_end = 0x7f080322;
    public static final int md_menu_arrow_start = 0x7f080323;
    public static final int md_menu_arrow_top = 0x7f080324;
    public static final int notification_action_background = 0x7f080325;
    public static final int notification_bg = 0x7f080326;
    public static final int notification_bg_low = 0x7f080327;
    public static final int notification_bg_low_normal = 0x7f080328;
    public static final int notification_bg_low_pressed = 0x7f080329;
    public static final int notification_bg_normal = 0x7f08032a;
    public static final int notification_bg_normal_pressed = 0x7f08032b;
    public static final int notification_icon_background = 0x7f08032c;
    public static final int notification_template_icon_bg = 0x7f08032d;
    public static final int notification_template_icon_low_bg = 0x7f08032e;
    public static final int notification_tile_bg = 0x7f08032f;
    public static final int notify_panel_notification_icon_bg = 0x7f080330;
    /**
     * The ptr_*_zanhao fields mix styles. The load_failed and load_succeed variants are blank
     * finals set to 0x7f080341 and 0x7f080342 in the static block, while ptr_loading_zanhao just
     * below is initialized to 0x7f080343, so together they form one ascending run.
     */
    public static final int ptr_load_failed_zanhao;
    public static final int ptr_load_succeed_zanhao;
    /**
     * From 0x7f080343 through 0x7f080347 this group is initialized inline, each value one above
     * the field before it in the file.
     */
    public static final int ptr_loading_zanhao = 0x7f080343;
    public static final int ptr_pull_icon_big = 0x7f080344;
    public static final int ptr_pull_icon_big_zanhao = 0x7f080345;
    public static final int ptr_pullup_icon_big = 0x7f080346;
    public static final int ptr_pullup_icon_big_zanhao = 0x7f080347;
    /**
     * ptr_refresh_failed_zanhao and ptr_refresh_succeed_zanhao are blank and receive 0x7f080348
     * and 0x7f080349 in the static block. They close the gap between ptr_pullup_icon_big_zanhao
     * (0x7f080347) and ptr_refreshing_zanhao (0x7f08034a).
     */
    public static final int ptr_refresh_failed_zanhao;
    public static final int ptr_refresh_succeed_zanhao;
    public static final int ptr_refreshing_zanhao = 0x7f08034a;
    /**
     * pull_icon_big and pullup_icon_big take 0x7f08034b and 0x7f08034c. The next value used,
     * 0x7f080350 on refresh_failed, leaves 0x7f08034d through 0x7f08034f unassigned in this class.
     */
    public static final int pull_icon_big = 0x7f08034b;
    public static final int pullup_icon_big = 0x7f08034c;
    /**
     * refresh_failed and refresh_succeed are blank finals given 0x7f080350 and 0x7f080351 in the
     * static block, two and one below refreshing's 0x7f080352.
     */
    public static final int refresh_failed;
    public static final int refresh_succeed;
    public static final int refreshing = 0x7f080352;
    public static final int right_shadow = 0x7f080353;
    /**
     * seek_thumb_normal and seek_thumb_pressed are blank and take 0x7f080354 and 0x7f080355, just
     * above right_shadow's 0x7f080353. select_bulb_pause then jumps to 0x7f080365.
     */
    public static final int seek_thumb_normal;
    public static final int seek_thumb_pressed;
    public static final int select_bulb_pause = 0x7f080365;
    /**
     * The three swipeback_shadow_ fields are blank finals assigned 0x7f08047e, 0x7f08047f and
     * 0x7f080480 in the static block, all below thumb_normal's 0x7f080486.
     */
    public static final int swipeback_shadow_bottom;
    public static final int swipeback_shadow_left;
    public static final int swipeback_shadow_right;
    /**
     * thumb_normal and thumb_pressed are consecutive at 0x7f080486 and 0x7f080487. They are
     * distinct from the seek_thumb_ pair at 0x7f080354 and 0x7f080355, so one pair does not stand
     * in for the other.
     */
    public static final int thumb_normal = 0x7f080486;
    public static final int thumb_pressed = 0x7f080487;
    /**
     * tooltip_frame_dark and tooltip_frame_light hold 0x7f08048b and 0x7f08048c, the highest
     * values here, so every field in the class lies between 0x7f080000 and 0x7f08048c.
     */
    public static final int tooltip_frame_dark = 0x7f08048b;
    public static final int tooltip_frame_light = 0x7f08048c;

    static {
        // Runs once, when the JVM initializes the class, before any of these fields can be read
        // from outside. Each blank final declared above must be assigned exactly once here. The
        // order of the assignments does not matter, because none of them reads another field.
        abs__toast_frame = 0x7f0800c4;
        abs_dialog_btn_press = 0x7f0800c6;
        abs_dialog_btn_selector = 0x7f0800c7;
        // These two match the default_ptr_ declarations. A second assignment to either would fail
        // to compile, since a final field may be assigned only once.
        default_ptr_flip = 0x7f0800ed;
        default_ptr_rotate = 0x7f0800ee;
        indicator_arrow = 0x7f080302;
        indicator_bg_bottom = 0x7f080303;
        indicator_bg_top = 0x7f080304;
        load_failed = 0x7f080312;
        load_succeed = 0x7f080313;
        // These four ptr_*_zanhao assignments fill 0x7f080341, 0x7f080342, 0x7f080348 and
        // 0x7f080349, the values skipped by the inline-initialized ptr_ fields. After this block
        // the ptr_ group covers 0x7f080341 to 0x7f08034a with no gaps.
        ptr_load_failed_zanhao = 0x7f080341;
        ptr_load_succeed_zanhao = 0x7f080342;
        ptr_refresh_failed_zanhao = 0x7f080348;
        ptr_refresh_succeed_zanhao = 0x7f080349;
        refresh_failed = 0x7f080350;
        refresh_succeed = 0x7f080351;
        seek_thumb_normal = 0x7f080354;
        seek_thumb_pressed = 0x7f080355;
        // The swipeback_shadow_ assignments are the last in the block. Once it completes, all 21
        // blank finals hold their values and initialization of these constants is done.
        swipeback_shadow_bottom = 0x7f08047e;
        swipeback_shadow_left = 0x7f08047f;
        swipeback_shadow_right = 0x7f080480;
    }
}
