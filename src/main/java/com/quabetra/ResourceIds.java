/*
 * Gathers named int constants whose values all share the high half 0x7f09 and lie between
 * 0x7f090007 and 0x7f0903a7, so other code can refer to a number by name instead of writing it
 * out. The class has no methods and no instance state; each field is a public static final int set
 * from a literal, which Java treats as a compile-time constant. Code that reads one of these
 * fields holds the number itself, so a changed value reaches that code only after it is
 * recompiled, and the fields can serve as switch case labels.
 */
package com.quabetra;

/**
 * Declared final so it cannot be subclassed; with no constructor written, Java supplies a public
 * no-argument one, though an instance would carry no fields of its own.
 */
public final class ResourceIds {

    /**
     * Declaration order says nothing about value: edit_query is 0x7f0900ae, the next field is
     * 0x7f0901e8 and the one after drops back to 0x7f09014c, so a lookup by number has to scan
     * every field rather than assume a sorted layout.
     */
    public static final int edit_query = 0x7f0900ae;
    public static final int selected_view = 0x7f0901e8;
    public static final int loading_icon = 0x7f09014c;
    public static final int fl_inner = 0x7f0900d6;
    public static final int scrollview = 0x7f0901d4;
    public static final int gridview = 0x7f0900df;
    /**
     * The abs__ fields in this class take every value from 0x7f090009 to 0x7f090030, one per name,
     * rising in name order: abs__action_bar is 0x7f090009, abs__action_bar_container is
     * 0x7f09000a, and abs__up, last by name, is 0x7f090030.
     */
    public static final int abs__action_bar = 0x7f090009;
    public static final int abs__action_bar_title = 0x7f09000c;
    public static final int abs__action_menu_presenter = 0x7f09000f;
    public static final int abs__action_mode_close_button = 0x7f090012;
    public static final int abs__action_bar_subtitle = 0x7f09000b;
    
   /**
    * Continues the abs__ run without a break: abs__checkbox at 0x7f090014 lies between
    * abs__activity_chooser_view_content at 0x7f090013 and abs__content at 0x7f090015.
    */
   public static final int abs__checkbox = 0x7f090014;
   public static final int abs__title = 0x7f09002f;
   public static final int abs__shortcut = 0x7f09002b;
   public static final int abs__home = 0x7f090018;
   public static final int abs__submit_area = 0x7f09002d;
   public static final int abs__list_item = 0x7f09001d;
   public static final int abs__content = 0x7f090015;
   public static final int abs__action_bar_container = 0x7f09000a;
   public static final int abs__activity_chooser_view_content = 0x7f090013;
   public static final int abs__image = 0x7f09001a;
   public static final int abs__search_src_text = 0x7f090029;
   public static final int abs__progress_circular = 0x7f09001e;
   public static final int abs__default_activity_button = 0x7f090016;
   public static final int abs__action_context_bar = 0x7f09000d;
   public static final int abs__search_close_btn = 0x7f090024;
   public static final int abs__search_go_btn = 0x7f090026;
   public static final int abs__search_bar = 0x7f090022;
   public static final int abs__search_voice_btn = 0x7f09002a;
   public static final int abs__search_badge = 0x7f090021;
   public static final int abs__search_plate = 0x7f090028;
   public static final int abs__search_edit_frame = 0x7f090025;
   public static final int abs__search_mag_icon = 0x7f090027;
   public static final int abs__split_action_bar = 0x7f09002c;
   public static final int abs__textButton = 0x7f09002e;
   public static final int abs__icon = 0x7f090019;
   public static final int abs__image_expand = 0x7f09001c;
   public static final int abs__expand_activities_button = 0x7f090017;
   public static final int abs__imageButton = 0x7f09001b;
   public static final int abs__search_button = 0x7f090023;
/**
 * Names without the abs__ prefix hold their own numbers: content_container is 0x7f090084 while
 * abs__content is 0x7f090015, so swapping one name for the other compiles but points at a
 * different value.
 */
public static final int content_container = 0x7f090084;
public static final int decor_content_parent = 0x7f090089;
/**
 * The md and md__ fields together fill 0x7f090154 through 0x7f09015b with no gaps, from
 * mdActiveViewPosition up to md__translationY.
 */
public static final int md__drawer = 0x7f090158;
public static final int md__content = 0x7f090157;
public static final int md__menu = 0x7f090159;
/**
 * action_bar_container (0x7f090033) and abs__action_bar_container (0x7f09000a) differ only by
 * prefix yet hold different values.
 */
public static final int action_bar_activity_content = 0x7f090032;
public static final int action_bar_container = 0x7f090033;
public static final int action_image = 0x7f09003b;
public static final int action_text = 0x7f090041;
public static final int action_container = 0x7f090038;
public static final int topPanel = 0x7f09021e;
public static final int titleDivider = 0x7f090219;
public static final int title = 0x7f090218;
public static final int icon = 0x7f0900f4;
public static final int contentPanel = 0x7f090083;
/**
 * scrollView (0x7f0901d3) and scrollview (0x7f0901d4) are separate fields because Java names are
 * case-sensitive; their values differ by one, and picking the wrong spelling compiles without
 * error.
 */
public static final int scrollView = 0x7f0901d3;
public static final int textSpacerNoButtons = 0x7f09020c;
public static final int message = 0x7f090161;
public static final int buttonPanel = 0x7f09006a;
public static final int button1 = 0x7f090068;
public static final int button2 = 0x7f090069;
public static final int content = 0x7f090080;
public static final int chronometer = 0x7f090077;
public static final int group_divider = 0x7f0900e5;
public static final int icon_group = 0x7f0900f5;
public static final int right_side = 0x7f0901b4;
public static final int notification_main_column = 0x7f09016c;
public static final int action_divider = 0x7f09003a;
public static final int notification_background = 0x7f09016b;
public static final int right_icon = 0x7f0901b3;
public static final int text = 0x7f09020a;
public static final int text2 = 0x7f09020b;
public static final int progress_text = 0x7f090185;
public static final int submenuarrow = 0x7f0901fd;
public static final int checkbox = 0x7f090073;
public static final int expanded_menu = 0x7f0900c6;
public static final int progress_container = 0x7f090183;
public static final int progress_horizontal = 0x7f090184;
public static final int progress_circular = 0x7f090182;
/**
 * At 0x7f090398, webview is among the highest values here; only wrap_content at 0x7f0903a7 is
 * higher.
 */
public static final int webview = 0x7f090398;


    public static final int pullup_icon = 0x7f090194;
    public static final int loadstate_iv = 0x7f09014e;
    public static final int refreshing_icon = 0x7f0901a9;
    public static final int state_iv = 0x7f0901fb;
    public static final int pull_to_refresh_image = 0x7f090190;
    public static final int pull_to_refresh_text = 0x7f090193;
    public static final int pull_icon = 0x7f09018e;
    public static final int pull_to_refresh_progress = 0x7f090191;
    public static final int loadmore_view = 0x7f09014d;
    public static final int md__translationX = 0x7f09015a;
    public static final int md__translationY = 0x7f09015b;
    public static final int mdContent = 0x7f090155;
    public static final int mdActiveViewPosition = 0x7f090154;
    public static final int mdMenu = 0x7f090156;
    public static final int info = 0x7f090105;
    public static final int swipe = 0x7f090200;

    /**
     * state_tv (0x7f0901fc) sits one above state_iv (0x7f0901fb), and loadstate_tv (0x7f09014f)
     * one above loadstate_iv (0x7f09014e), matching the name order within each pair.
     */
    public static final int state_tv = 0x7f0901fc;
    public static final int loadstate_tv = 0x7f09014f;





    /**
     * Despite their upper-case names, TYPE_ROUND and TYPE_CIRCLE share the 0x7f09 high half with
     * every other field here and hold the two lowest values in the class, 0x7f090008 and
     * 0x7f090007.
     */
    public static final int TYPE_ROUND = 0x7f090008;
    public static final int TYPE_CIRCLE = 0x7f090007;

    /**
     * These complete the abs__ run: abs__action_menu_divider at 0x7f09000e and
     * abs__action_mode_bar at 0x7f090010 sit on either side of abs__action_menu_presenter at
     * 0x7f09000f, declared earlier.
     */
    public static final int abs__action_menu_divider = 0x7f09000e;
    public static final int abs__action_mode_bar = 0x7f090010;
    public static final int abs__action_mode_bar_stub = 0x7f090011;
    public static final int abs__progress_horizontal = 0x7f09001f;
    public static final int abs__radio = 0x7f090020;
    public static final int abs__up = 0x7f090030;
    /**
     * action_bar at 0x7f090031 comes directly after abs__up at 0x7f090030, and the unprefixed
     * action_ names, plus actions, fill 0x7f090031 through 0x7f090042 without gaps.
     */
    public static final int action_bar = 0x7f090031;
    public static final int action_bar_root = 0x7f090034;
    public static final int action_bar_spinner = 0x7f090035;
    public static final int action_bar_subtitle = 0x7f090036;
    public static final int action_bar_title = 0x7f090037;
    public static final int action_context_bar = 0x7f090039;
    public static final int action_menu_divider = 0x7f09003c;
    public static final int action_menu_presenter = 0x7f09003d;
    public static final int action_mode_bar = 0x7f09003e;
    public static final int action_mode_bar_stub = 0x7f09003f;
    public static final int action_mode_close_button = 0x7f090040;
    public static final int actions = 0x7f090042;
    public static final int activity_chooser_view_content = 0x7f090044;
    public static final int add = 0x7f090045;
    public static final int alertTitle = 0x7f090047;
    public static final int all = 0x7f09004a;
    public static final int anchored = 0x7f09004c;
    public static final int async = 0x7f09004e;
    public static final int blocking = 0x7f090057;
    public static final int bottom = 0x7f090059;
    public static final int clickRemove = 0x7f090078;
    public static final int collapsed = 0x7f09007e;
    public static final int custom = 0x7f090086;
    public static final int customPanel = 0x7f090087;
    public static final int default_activity_button = 0x7f09008a;
    public static final int end = 0x7f0900bb;
    public static final int expand_activities_button = 0x7f0900c4;
    public static final int expanded = 0x7f0900c5;
    public static final int flingRemove = 0x7f0900d7;
    public static final int forever = 0x7f0900d9;
    public static final int fullscreen = 0x7f0900dd;
    public static final int head_view = 0x7f0900e6;
    public static final int hidden = 0x7f0900e9;
    public static final int home = 0x7f0900f1;
    public static final int image = 0x7f0900ff;
    public static final int italic = 0x7f090108;
    public static final int lay_down = 0x7f09012a;
    public static final int layout_refresh_text = 0x7f09012d;
    public static final int left = 0x7f09012e;
    public static final int line1 = 0x7f090131;
    public static final int line3 = 0x7f090133;
    public static final int listMode = 0x7f09013b;
    public static final int list_item = 0x7f09013d;
    public static final int main = 0x7f090151;
    public static final int margin = 0x7f090153;
    public static final int multiply = 0x7f090164;
    public static final int none = 0x7f090169;
    public static final int normal = 0x7f09016a;
    public static final int notification_main_column_container = 0x7f09016d;
    public static final int onDown = 0x7f090171;
    public static final int onLongPress = 0x7f090172;
    public static final int onMove = 0x7f090173;
    public static final int parentPanel = 0x7f09017a;
    public static final int pull_out = 0x7f09018f;
    public static final int pull_to_refresh_sub_text = 0x7f090192;
    public static final int radio = 0x7f09019d;
    public static final int right = 0x7f0901b1;
    public static final int screen = 0x7f0901cf;
    public static final int scrollIndicatorDown = 0x7f0901d1;
    public static final int scrollIndicatorUp = 0x7f0901d2;
    public static final int search_badge = 0x7f0901d5;
    public static final int search_bar = 0x7f0901d6;
    public static final int search_button = 0x7f0901d7;
    public static final int search_close_btn = 0x7f0901d9;
    public static final int search_edit_frame = 0x7f0901db;
    public static final int search_go_btn = 0x7f0901dc;
    public static final int search_mag_icon = 0x7f0901df;
    public static final int search_plate = 0x7f0901e0;
    public static final int search_src_text = 0x7f0901e1;
    public static final int search_voice_btn = 0x7f0901e2;
    public static final int select_dialog_listview = 0x7f0901e7;
    public static final int shortcut = 0x7f0901ed;
    public static final int slidingmenumain = 0x7f0901f4;
    public static final int spacer = 0x7f0901f5;
    public static final int split_action_bar = 0x7f0901f6;
    public static final int src_atop = 0x7f0901f7;
    public static final int src_in = 0x7f0901f8;
    public static final int src_over = 0x7f0901f9;
    public static final int start = 0x7f0901fa;
    public static final int submit_area = 0x7f0901fe;
    public static final int tabMode = 0x7f090202;
    /**
     * The three tag_ fields take consecutive values 0x7f090207, 0x7f090208 and 0x7f090209, in the
     * same order as their names.
     */
    public static final int tag_transition_group = 0x7f090207;
    public static final int tag_unhandled_key_event_manager = 0x7f090208;
    public static final int tag_unhandled_key_listeners = 0x7f090209;
    public static final int textSpacerNoTitle = 0x7f09020d;
    public static final int time = 0x7f090211;
    public static final int titleDividerNoCustom = 0x7f09021a;
    public static final int title_template = 0x7f09021b;
    public static final int top = 0x7f09021d;
    public static final int uniform = 0x7f09025a;
    public static final int up = 0x7f09025b;
    /**
     * wrap_content holds the largest value in this class, 0x7f0903a7.
     */
    public static final int wrap_content = 0x7f0903a7;

}
