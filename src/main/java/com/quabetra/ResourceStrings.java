/*
 * Collects named int constants whose values all share the high half 0x7f0c and span 0x7f0c00b9 to
 * 0x7f0c05ec. As in the other constant classes, each field is a compile-time constant set from a
 * literal, so code that uses one holds the number itself and sees a new value only after
 * recompiling. Values do not follow declaration order, so a search by number must check every
 * field.
 */
package com.quabetra;


public final class ResourceStrings {

    /**
     * The abs__ fields here take 0x7f0c00e1 through 0x7f0c00ed, one value each, rising in name
     * order: abs__action_bar_home_description is 0x7f0c00e1 and
     * abs__shareactionprovider_share_with_application is 0x7f0c00ed.
     */
    public static final int abs__action_bar_home_description = 0x7f0c00e1;
    public static final int abs__action_bar_up_description = 0x7f0c00e2;
    public static final int abs__activitychooserview_choose_application = 0x7f0c00e6;
    public static final int abs__activity_chooser_view_see_all = 0x7f0c00e5;
    public static final int abs__searchview_description_search = 0x7f0c00e9;
    public static final int abs__searchview_description_query = 0x7f0c00e8;
    public static final int abs__searchview_description_submit = 0x7f0c00ea;
    public static final int abs__searchview_description_voice = 0x7f0c00eb;
    public static final int abs__searchview_description_clear = 0x7f0c00e7;



    /**
     * Several abc_ fields mirror an abs__ name yet hold a different value, for example 0x7f0c00b9
     * here against 0x7f0c00e1 for abs__action_bar_home_description, so the prefix alone decides
     * which number is used.
     */
    public static final int abc_action_bar_home_description = 0x7f0c00b9;
    public static final int abs__action_mode_done = 0x7f0c00e4;
    public static final int abc_shareactionprovider_share_with = 0x7f0c00dd;
    public static final int abs__action_menu_overflow_description = 0x7f0c00e3;
    public static final int abc_font_family_subhead_material = 0x7f0c00cb;
    public static final int abs__shareactionprovider_share_with_application = 0x7f0c00ed;
    public static final int status_bar_notification_info_overflow = 0x7f0c057f;
    public static final int abs__shareactionprovider_share_with = 0x7f0c00ec;
    /**
     * volume_ling carries the largest value in this class, 0x7f0c05ec.
     */
    public static final int volume_ling = 0x7f0c05ec;
    public static final int abc_action_menu_overflow_description = 0x7f0c00bb;
    public static final int abc_activity_chooser_view_see_all = 0x7f0c00bd;
    public static final int abc_searchview_description_search = 0x7f0c00da;








    /**
     * load_fail, load_mode_label, load_succeed and loading take 0x7f0c03c1 to 0x7f0c03c4 in that
     * name order, not in the order declared below.
     */
    public static final int load_mode_label = 0x7f0c03c2;
    public static final int load_fail = 0x7f0c03c1;
    public static final int load_succeed = 0x7f0c03c3;
    public static final int loading = 0x7f0c03c4;
    public static final int refresh_fail = 0x7f0c0498;
    public static final int refresh_succeed = 0x7f0c0499;
    public static final int refreshing = 0x7f0c049a;
    public static final int release_to_refresh = 0x7f0c04a0;
    public static final int pullup_to_load = 0x7f0c0465;
    /**
     * The pull_to_refresh fields and pullup_to_load together fill 0x7f0c045b through 0x7f0c0465
     * with no gaps, counting pull_to_refresh_load_label, pull_to_refresh_tap_label and
     * pull_to_refresh_update_time_label declared further down.
     */
    public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0c045c;
    public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0c045d;
    public static final int pull_to_refresh_from_bottom_release_label = 0x7f0c045e;
    public static final int pull_to_refresh = 0x7f0c045b;
    public static final int pull_to_refresh_pull_label = 0x7f0c0460;
    public static final int pull_to_refresh_refreshing_label = 0x7f0c0461;
    public static final int pull_to_refresh_release_label = 0x7f0c0462;
    public static final int release_to_load = 0x7f0c049f;

    /**
     * Together with the abc_ fields declared above, the abc_ names fill 0x7f0c00b9 through
     * 0x7f0c00df without gaps, ending with abc_toolbar_collapse_description at 0x7f0c00df.
     */
    public static final int abc_action_bar_up_description = 0x7f0c00ba;
    public static final int abc_action_mode_done = 0x7f0c00bc;
    public static final int abc_activitychooserview_choose_application = 0x7f0c00be;
    public static final int abc_capital_off = 0x7f0c00bf;
    public static final int abc_capital_on = 0x7f0c00c0;
    public static final int abc_font_family_body_1_material = 0x7f0c00c1;
    public static final int abc_font_family_body_2_material = 0x7f0c00c2;
    public static final int abc_font_family_button_material = 0x7f0c00c3;
    public static final int abc_font_family_caption_material = 0x7f0c00c4;
    public static final int abc_font_family_display_1_material = 0x7f0c00c5;
    public static final int abc_font_family_display_2_material = 0x7f0c00c6;
    public static final int abc_font_family_display_3_material = 0x7f0c00c7;
    public static final int abc_font_family_display_4_material = 0x7f0c00c8;
    public static final int abc_font_family_headline_material = 0x7f0c00c9;
    public static final int abc_font_family_menu_material = 0x7f0c00ca;
    public static final int abc_font_family_title_material = 0x7f0c00cc;
    public static final int abc_menu_alt_shortcut_label = 0x7f0c00cd;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f0c00ce;
    public static final int abc_menu_delete_shortcut_label = 0x7f0c00cf;
    public static final int abc_menu_enter_shortcut_label = 0x7f0c00d0;
    public static final int abc_menu_function_shortcut_label = 0x7f0c00d1;
    public static final int abc_menu_meta_shortcut_label = 0x7f0c00d2;
    public static final int abc_menu_shift_shortcut_label = 0x7f0c00d3;
    public static final int abc_menu_space_shortcut_label = 0x7f0c00d4;
    public static final int abc_menu_sym_shortcut_label = 0x7f0c00d5;
    public static final int abc_prepend_shortcut_label = 0x7f0c00d6;
    public static final int abc_search_hint = 0x7f0c00d7;
    public static final int abc_searchview_description_clear = 0x7f0c00d8;
    public static final int abc_searchview_description_query = 0x7f0c00d9;
    public static final int abc_searchview_description_submit = 0x7f0c00db;
    public static final int abc_searchview_description_voice = 0x7f0c00dc;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0c00de;
    public static final int abc_toolbar_collapse_description = 0x7f0c00df;
    public static final int head = 0x7f0c0382;
    public static final int md__drawerClosedIndicatorDesc = 0x7f0c03cd;
    public static final int md__drawerOpenIndicatorDesc = 0x7f0c03ce;
    public static final int pull_to_refresh_load_label = 0x7f0c045f;
    public static final int pull_to_refresh_tap_label = 0x7f0c0463;
    public static final int pull_to_refresh_update_time_label = 0x7f0c0464;
    /**
     * search_menu_title at 0x7f0c04b5 is far from abc_search_hint at 0x7f0c00d7 and the searchview
     * description fields, so nearby names give no hint of nearby values.
     */
    public static final int search_menu_title = 0x7f0c04b5;
}
