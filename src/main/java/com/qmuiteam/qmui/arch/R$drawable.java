/*
 * Holds a fixed table of named int constants and nothing else: there are no methods, no mutable
 * state and no instances. Most fields get their value as a literal on the declaration. The four
 * shadow fields at the end are blank finals assigned in static initializer blocks, which changes
 * how Java treats them where they are used. Reading a literal-initialized field does not
 * initialize the class, because its value is a compile-time constant. Reading a shadow field
 * initializes the class, running the static blocks in textual order before the value is returned.
 */
package com.qmuiteam.qmui.arch;

public final class R$drawable {
  /**
   * A final static field whose initializer is an int literal is a constant variable. Java
   * substitutes its value directly into any class that names it. Changing a number here therefore
   * has no effect on such classes until they are rebuilt against this one.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

  /**
   * Down the list of literal-initialized fields, each value is strictly greater than the one above
   * it. No two of these fields share a value, so a reverse map from value to name built from them
   * has no collisions.
   */
  public static final int abc_action_bar_item_background_material = 2131230728;

  public static final int abc_btn_borderless_material = 2131230729;

  public static final int abc_btn_check_material = 2131230730;

  public static final int abc_btn_check_material_anim = 2131230731;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;

  public static final int abc_btn_colored_material = 2131230734;

  public static final int abc_btn_default_mtrl_shape = 2131230735;

  public static final int abc_btn_radio_material = 2131230736;

  public static final int abc_btn_radio_material_anim = 2131230737;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;

  public static final int abc_cab_background_internal_bg = 2131230742;

  public static final int abc_cab_background_top_material = 2131230743;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230744;

  public static final int abc_control_background_material = 2131230745;

  public static final int abc_dialog_material_background = 2131230746;

  public static final int abc_edit_text_material = 2131230747;

  public static final int abc_ic_ab_back_material = 2131230748;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;

  public static final int abc_ic_clear_material = 2131230750;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;

  public static final int abc_ic_go_search_api_material = 2131230752;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;

  public static final int abc_ic_menu_overflow_material = 2131230755;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;

  public static final int abc_ic_search_api_material = 2131230759;

  public static final int abc_ic_voice_search_api_material = 2131230760;

  public static final int abc_item_background_holo_dark = 2131230761;

  public static final int abc_item_background_holo_light = 2131230762;

  public static final int abc_list_divider_material = 2131230763;

  public static final int abc_list_divider_mtrl_alpha = 2131230764;

  public static final int abc_list_focused_holo = 2131230765;

  public static final int abc_list_longpressed_holo = 2131230766;

  public static final int abc_list_pressed_holo_dark = 2131230767;

  public static final int abc_list_pressed_holo_light = 2131230768;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230769;

  public static final int abc_list_selector_background_transition_holo_light = 2131230770;

  public static final int abc_list_selector_disabled_holo_dark = 2131230771;

  public static final int abc_list_selector_disabled_holo_light = 2131230772;

  public static final int abc_list_selector_holo_dark = 2131230773;

  public static final int abc_list_selector_holo_light = 2131230774;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230775;

  public static final int abc_popup_background_mtrl_mult = 2131230776;

  public static final int abc_ratingbar_indicator_material = 2131230777;

  public static final int abc_ratingbar_material = 2131230778;

  public static final int abc_ratingbar_small_material = 2131230779;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230780;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230783;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230784;

  public static final int abc_seekbar_thumb_material = 2131230785;

  public static final int abc_seekbar_tick_mark_material = 2131230786;

  public static final int abc_seekbar_track_material = 2131230787;

  public static final int abc_spinner_mtrl_am_alpha = 2131230788;

  public static final int abc_spinner_textfield_background_material = 2131230789;

  /**
   * Values are not always consecutive: abc_spinner_textfield_background_material is 2131230789 and
   * this field is 2131230792. Code must look each field up by name and never derive one from
   * another by adding an offset.
   */
  public static final int abc_switch_thumb_material = 2131230792;

  public static final int abc_switch_track_mtrl_alpha = 2131230793;

  public static final int abc_tab_indicator_material = 2131230794;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230795;

  public static final int abc_text_cursor_material = 2131230796;

  /**
   * Another gap: abc_text_cursor_material is 2131230796 and this field is 2131230800.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230800;

  public static final int abc_textfield_default_mtrl_alpha = 2131230801;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;

  public static final int abc_textfield_search_material = 2131230804;

  public static final int abc_vector_test = 2131230805;

  public static final int avd_hide_password = 2131230806;

  public static final int avd_show_password = 2131230807;

  /**
   * The step here is larger: avd_show_password is 2131230807, then this field jumps to 2131230847.
   * The ascending order holds even though the spacing varies.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230847;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230848;

  public static final int btn_checkbox_unchecked_mtrl = 2131230849;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230850;

  public static final int btn_radio_off_mtrl = 2131230856;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230857;

  public static final int btn_radio_on_mtrl = 2131230858;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230859;

  public static final int design_fab_background = 2131230873;

  public static final int design_ic_visibility = 2131230874;

  public static final int design_ic_visibility_off = 2131230875;

  public static final int design_password_eye = 2131230876;

  public static final int design_snackbar_background = 2131230877;

  public static final int ic_mtrl_checked_circle = 2131230927;

  public static final int ic_mtrl_chip_checked_black = 2131230928;

  public static final int ic_mtrl_chip_checked_circle = 2131230929;

  public static final int ic_mtrl_chip_close_circle = 2131230930;

  public static final int mtrl_dialog_background = 2131231011;

  public static final int mtrl_dropdown_arrow = 2131231012;

  public static final int mtrl_ic_arrow_drop_down = 2131231013;

  public static final int mtrl_ic_arrow_drop_up = 2131231014;

  public static final int mtrl_ic_cancel = 2131231015;

  public static final int mtrl_ic_error = 2131231016;

  public static final int mtrl_popupmenu_background = 2131231018;

  public static final int mtrl_popupmenu_background_dark = 2131231019;

  public static final int mtrl_tabs_default_indicator = 2131231020;

  public static final int navigation_empty_icon = 2131231027;

  public static final int notification_action_background = 2131231028;

  public static final int notification_bg = 2131231029;

  public static final int notification_bg_low = 2131231030;

  public static final int notification_bg_low_normal = 2131231031;

  public static final int notification_bg_low_pressed = 2131231032;

  public static final int notification_bg_normal = 2131231033;

  public static final int notification_bg_normal_pressed = 2131231034;

  public static final int notification_icon_background = 2131231035;

  public static final int notification_template_icon_bg = 2131231036;

  public static final int notification_template_icon_low_bg = 2131231037;

  public static final int notification_tile_bg = 2131231038;

  public static final int notify_panel_notification_icon_bg = 2131231039;

  /**
   * This field is 2131231041, skipping 2131231040 after notify_panel_notification_icon_bg at
   * 2131231039. From here through qmui_tips_point each value is exactly one above the previous: 33
   * fields covering 2131231041 to 2131231073.
   */
  public static final int qmui_divider = 2131231041;

  public static final int qmui_divider_bottom_bitmap = 2131231042;

  public static final int qmui_divider_top_bitmap = 2131231043;

  public static final int qmui_icon_checkbox_checked = 2131231044;

  public static final int qmui_icon_checkbox_normal = 2131231045;

  public static final int qmui_icon_checkmark = 2131231046;

  public static final int qmui_icon_chevron = 2131231047;

  public static final int qmui_icon_notify_done = 2131231048;

  public static final int qmui_icon_notify_error = 2131231049;

  public static final int qmui_icon_notify_info = 2131231050;

  public static final int qmui_icon_popup_close = 2131231051;

  public static final int qmui_icon_popup_close_with_bg = 2131231052;

  public static final int qmui_icon_pull_down = 2131231053;

  public static final int qmui_icon_quick_action_more_arrow_left = 2131231054;

  public static final int qmui_icon_quick_action_more_arrow_right = 2131231055;

  public static final int qmui_icon_scroll_bar = 2131231056;

  public static final int qmui_icon_switch_checked = 2131231057;

  public static final int qmui_icon_switch_normal = 2131231058;

  public static final int qmui_icon_tip_new = 2131231059;

  public static final int qmui_icon_topbar_back = 2131231060;

  public static final int qmui_popup_arrow_down = 2131231061;

  public static final int qmui_popup_bg = 2131231062;

  public static final int qmui_s_checkbox = 2131231063;

  public static final int qmui_s_icon_switch = 2131231064;

  public static final int qmui_s_list_item_bg_1 = 2131231065;

  public static final int qmui_s_list_item_bg_2 = 2131231066;

  public static final int qmui_s_switch_thumb = 2131231067;

  public static final int qmui_s_switch_track = 2131231068;

  public static final int qmui_switch_thumb = 2131231069;

  public static final int qmui_switch_thumb_checked = 2131231070;

  public static final int qmui_switch_track = 2131231071;

  public static final int qmui_switch_track_checked = 2131231072;

  public static final int qmui_tips_point = 2131231073;

  /**
   * The value jumps from 2131231073 to 2131231147 here. The shadow fields declared further down
   * take 2131231080 to 2131231083, inside that gap, so source order and numeric order differ at
   * the end of the class.
   */
  public static final int test_custom_background = 2131231147;

  public static final int tooltip_frame_dark = 2131231149;

  public static final int tooltip_frame_light = 2131231150;

  /**
   * Declared final with no initializer, so it is a blank final rather than a constant variable.
   * The static block below must assign it exactly once, or the class does not compile. Classes
   * that read it fetch the field at run time and see a changed value without being rebuilt.
   * Because it is not a constant expression, it cannot be used as a switch case label.
   */
  public static final int shadow_bottom;
  static {
    // Runs during class initialization, in textual order with the other three static blocks. A
    // read of shadow_bottom from another class first completes that initialization, so such a
    // reader does not see the default 0.
    shadow_bottom= 2131231080;
  }
  /**
   * Follows the same blank-final pattern as shadow_bottom, with value 2131231081, one above
   * shadow_bottom's 2131231080.
   */
  public static final int shadow_left;
  static {
    shadow_left= 2131231081;
  }
  /**
   * Assigned 2131231082, continuing the one-step run of the shadow fields in declaration order.
   */
  public static final int shadow_right;
  static {
    shadow_right= 2131231082;
  }
  /**
   * shadow_top closes the run at 2131231083. None of the four shadow values equals any
   * literal-initialized field, since they fall strictly between 2131231073 and 2131231147.
   */
  public static final int shadow_top;
  static {
    shadow_top= 2131231083;
  }
  /**
   * The empty private constructor, together with the final class, means no instance or subclass
   * can be created outside this class. All use goes through the static fields.
   */
  private R$drawable(){
  }
}
