/*
 * Holds one int constant per named string resource; code passes these identifiers to Android's
 * resource lookup instead of using the strings themselves.
 */
package com.flyco.tablayout;

/**
 * Only a namespace for constants: it is final, has no instance state, and every member below is a
 * public static final int whose value is fixed by its initializer.
 */
public final class R$string {
    /**
     * Each field here has a constant initializer, so Java copies its value into any class that
     * reads it when that class is compiled. Editing a value here therefore does not reach callers
     * that were compiled earlier; they keep the old number until they are rebuilt.
     */
    public static final int abc_action_bar_home_description = 0x7f110019;
    public static final int abc_action_bar_up_description = 0x7f11001a;
    public static final int abc_action_menu_overflow_description = 0x7f11001b;
    public static final int abc_action_mode_done = 0x7f11001c;
    public static final int abc_activity_chooser_view_see_all = 0x7f11001d;
    public static final int abc_activitychooserview_choose_application = 0x7f11001e;
    /**
     * The abc_capital_off and abc_capital_on pair are separate constants with different values.
     * Code that picks one of them by a flag must name the right field for each state.
     */
    public static final int abc_capital_off = 0x7f11001f;
    public static final int abc_capital_on = 0x7f110020;
    public static final int abc_menu_alt_shortcut_label = 0x7f110021;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f110022;
    public static final int abc_menu_delete_shortcut_label = 0x7f110023;
    public static final int abc_menu_enter_shortcut_label = 0x7f110024;
    public static final int abc_menu_function_shortcut_label = 0x7f110025;
    public static final int abc_menu_meta_shortcut_label = 0x7f110026;
    public static final int abc_menu_shift_shortcut_label = 0x7f110027;
    public static final int abc_menu_space_shortcut_label = 0x7f110028;
    public static final int abc_menu_sym_shortcut_label = 0x7f110029;
    public static final int abc_prepend_shortcut_label = 0x7f11002a;
    /**
     * Every value in this class is distinct, and the values rise strictly in the order the fields
     * are listed. Because of that, a comparison of two identifiers never treats two different
     * names as the same resource.
     */
    public static final int abc_search_hint = 0x7f11002b;
    public static final int abc_searchview_description_clear = 0x7f11002c;
    public static final int abc_searchview_description_query = 0x7f11002d;
    public static final int abc_searchview_description_search = 0x7f11002e;
    public static final int abc_searchview_description_submit = 0x7f11002f;
    public static final int abc_searchview_description_voice = 0x7f110030;
    public static final int abc_shareactionprovider_share_with = 0x7f110031;
    public static final int abc_shareactionprovider_share_with_application = 0x7f110032;
    public static final int abc_toolbar_collapse_description = 0x7f110033;
    /**
     * The names ending in _behavior share no prefix with their neighbours. They are still plain
     * ints like the others, and the field declarations give no type information beyond that.
     */
    public static final int appbar_scrolling_view_behavior = 0x7f110057;
    public static final int bottom_sheet_behavior = 0x7f110059;
    /**
     * Three character_counter_ names get consecutive values, from 0x7f110061 to 0x7f110063. The
     * value 0x7f110064 is not declared anywhere in this class.
     */
    public static final int character_counter_content_description = 0x7f110061;
    public static final int character_counter_overflowed_content_description = 0x7f110062;
    public static final int character_counter_pattern = 0x7f110063;
    public static final int chip_text = 0x7f110065;
    public static final int clear_text_end_icon_content_description = 0x7f110066;
    public static final int error_icon_content_description = 0x7f110072;
    public static final int exposed_dropdown_menu_content_description = 0x7f110073;
    public static final int fab_transformation_scrim_behavior = 0x7f110074;
    public static final int fab_transformation_sheet_behavior = 0x7f110075;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f110076;
    public static final int icon_content_description = 0x7f11007e;
    public static final int item_view_role_description = 0x7f110081;
    /**
     * These two slider names are adjacent in value, 0x7f110099 then 0x7f11009a, so each end of the
     * range has its own identifier.
     */
    public static final int material_slider_range_end = 0x7f110099;
    public static final int material_slider_range_start = 0x7f11009a;
    public static final int mtrl_badge_numberless_content_description = 0x7f1100a2;
    public static final int mtrl_chip_close_icon_content_description = 0x7f1100a3;
    public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1100a4;
    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1100a5;
    /**
     * The mtrl_picker_ block runs without a gap from 0x7f1100a6 to 0x7f1100c4, one value per
     * field, which makes 31 constants.
     */
    public static final int mtrl_picker_a11y_next_month = 0x7f1100a6;
    public static final int mtrl_picker_a11y_prev_month = 0x7f1100a7;
    public static final int mtrl_picker_announce_current_selection = 0x7f1100a8;
    public static final int mtrl_picker_cancel = 0x7f1100a9;
    public static final int mtrl_picker_confirm = 0x7f1100aa;
    public static final int mtrl_picker_date_header_selected = 0x7f1100ab;
    public static final int mtrl_picker_date_header_title = 0x7f1100ac;
    public static final int mtrl_picker_date_header_unselected = 0x7f1100ad;
    public static final int mtrl_picker_day_of_week_column_header = 0x7f1100ae;
    public static final int mtrl_picker_invalid_format = 0x7f1100af;
    public static final int mtrl_picker_invalid_format_example = 0x7f1100b0;
    public static final int mtrl_picker_invalid_format_use = 0x7f1100b1;
    public static final int mtrl_picker_invalid_range = 0x7f1100b2;
    public static final int mtrl_picker_navigate_to_year_description = 0x7f1100b3;
    public static final int mtrl_picker_out_of_range = 0x7f1100b4;
    public static final int mtrl_picker_range_header_only_end_selected = 0x7f1100b5;
    public static final int mtrl_picker_range_header_only_start_selected = 0x7f1100b6;
    public static final int mtrl_picker_range_header_selected = 0x7f1100b7;
    public static final int mtrl_picker_range_header_title = 0x7f1100b8;
    public static final int mtrl_picker_range_header_unselected = 0x7f1100b9;
    public static final int mtrl_picker_save = 0x7f1100ba;
    public static final int mtrl_picker_text_input_date_hint = 0x7f1100bb;
    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1100bc;
    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1100bd;
    public static final int mtrl_picker_text_input_day_abbr = 0x7f1100be;
    public static final int mtrl_picker_text_input_month_abbr = 0x7f1100bf;
    public static final int mtrl_picker_text_input_year_abbr = 0x7f1100c0;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1100c1;
    public static final int mtrl_picker_toggle_to_day_selection = 0x7f1100c2;
    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1100c3;
    public static final int mtrl_picker_toggle_to_year_selection = 0x7f1100c4;
    /**
     * The password and path_password_ names get consecutive values, from 0x7f1100ca to 0x7f1100ce.
     */
    public static final int password_toggle_content_description = 0x7f1100ca;
    public static final int path_password_eye = 0x7f1100cb;
    public static final int path_password_eye_mask_strike_through = 0x7f1100cc;
    public static final int path_password_eye_mask_visible = 0x7f1100cd;
    public static final int path_password_strike_through = 0x7f1100ce;
    public static final int search_menu_title = 0x7f1100d2;
    /**
     * This is the last and largest value in the class. No field follows it, so the listed
     * identifiers end at 0x7f1100e4.
     */
    public static final int status_bar_notification_info_overflow = 0x7f1100e4;

    /**
     * Because the constructor is private, no code outside the class can create an instance.
     * Callers read the fields through the class name, for example R$string.abc_search_hint.
     */
    private R$string() {
    }
}
