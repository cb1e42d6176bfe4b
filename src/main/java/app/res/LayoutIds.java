/*
 * Holds integer ids for layout resources as public static final int fields, with no methods. As in
 * the other id classes, a field either carries a compile-time constant on its declaration, which
 * is copied into readers, or is assigned once in the static block at class initialization. Values
 * rise in listed order and no two are equal.
 */
package app.res;

/**
 * Layout resource ids.
 */
public final class LayoutIds {

  /**
   * This field is blank and gets 2131427328 in the static block, which is the lowest value here;
   * abc_action_bar_up_container follows at 2131427329.
   */
  public static final int abc_action_bar_title_item;
  public static final int abc_action_bar_up_container = 2131427329;
  public static final int abc_action_menu_item_layout;
  public static final int abc_action_menu_layout;
  public static final int abc_action_mode_bar = 2131427332;
  public static final int abc_action_mode_close_item_material;
  public static final int abc_activity_chooser_view = 2131427334;
  public static final int abc_activity_chooser_view_list_item = 2131427335;
  public static final int abc_alert_dialog_button_bar_material = 2131427336;
  public static final int abc_alert_dialog_material = 2131427337;
  public static final int abc_alert_dialog_title_material = 2131427338;
  public static final int abc_cascading_menu_item_layout;
  public static final int abc_dialog_title_material;
  public static final int abc_expanded_menu_layout;
  public static final int abc_list_menu_item_checkbox;
  public static final int abc_list_menu_item_icon;
  public static final int abc_list_menu_item_layout;
  public static final int abc_list_menu_item_radio;
  public static final int abc_popup_menu_header_item_layout;
  public static final int abc_popup_menu_item_layout;
  /**
   * This inline 2131427348 sits between the blank abc_popup_menu_item_layout at 2131427347 and
   * abc_screen_simple at 2131427349, so editing either kind of field can break the run.
   */
  public static final int abc_screen_content_include = 2131427348;
  public static final int abc_screen_simple;
  public static final int abc_screen_simple_overlay_action_mode;
  public static final int abc_screen_toolbar;
  public static final int abc_search_dropdown_item_icons_2line;
  public static final int abc_search_view;
  public static final int abc_select_dialog_material = 2131427354;
  public static final int abc_tooltip;
  /**
   * Values jump after abc_tooltip at 2131427355, first to 2131427379 here and then to 2131427469.
   */
  public static final int custom_dialog = 2131427379;
  public static final int notification_action = 2131427469;
  public static final int notification_action_tombstone = 2131427470;
  public static final int notification_template_custom_big = 2131427478;
  public static final int notification_template_icon_group = 2131427479;
  public static final int notification_template_part_chronometer = 2131427483;
  public static final int notification_template_part_time = 2131427484;
  public static final int select_dialog_item_material = 2131427486;
  public static final int select_dialog_multichoice_material = 2131427487;
  public static final int select_dialog_singlechoice_material = 2131427488;
  /**
   * This is the only blank field without the abc_ prefix. The static block gives it 2131427489,
   * one above select_dialog_singlechoice_material, making it the highest value in this class.
   */
  public static final int support_simple_spinner_dropdown_item;

  static {
    abc_action_bar_title_item = 2131427328;
    abc_action_menu_item_layout = 2131427330;
    abc_action_menu_layout = 2131427331;
    abc_action_mode_close_item_material = 2131427333;
    abc_cascading_menu_item_layout = 2131427339;
    abc_dialog_title_material = 2131427340;
    abc_expanded_menu_layout = 2131427341;
    abc_list_menu_item_checkbox = 2131427342;
    abc_list_menu_item_icon = 2131427343;
    abc_list_menu_item_layout = 2131427344;
    abc_list_menu_item_radio = 2131427345;
    abc_popup_menu_header_item_layout = 2131427346;
    abc_popup_menu_item_layout = 2131427347;
    abc_screen_simple = 2131427349;
    abc_screen_simple_overlay_action_mode = 2131427350;
    abc_screen_toolbar = 2131427351;
    abc_search_dropdown_item_icons_2line = 2131427352;
    abc_search_view = 2131427353;
    abc_tooltip = 2131427355;
    support_simple_spinner_dropdown_item = 2131427489;
  }
}
