/*
 * Holds integer ids for string resources, one public static final int per name. Values fixed on
 * the declaration are compile-time constants inlined into readers, while blank fields are read at
 * run time after the static block assigns them. The values climb in listed order.
 */
package app.res;

/**
 * String resource ids.
 */
public final class StringIds {

  public static final int abc_action_bar_home_description = 2131689473;
  public static final int abc_action_bar_up_description;
  public static final int abc_action_menu_overflow_description = 2131689475;
  public static final int abc_action_mode_done = 2131689476;
  public static final int abc_activity_chooser_view_see_all = 2131689477;
  public static final int abc_activitychooserview_choose_application = 2131689478;
  public static final int abc_capital_off = 2131689479;
  public static final int abc_capital_on = 2131689480;
  /**
   * The ten fields from here to abc_prepend_shortcut_label are all blank. The static block sets
   * them to 2131689481 through 2131689490, between abc_capital_on at 2131689480 and
   * abc_search_hint at 2131689491.
   */
  public static final int abc_menu_alt_shortcut_label;
  public static final int abc_menu_ctrl_shortcut_label;
  public static final int abc_menu_delete_shortcut_label;
  public static final int abc_menu_enter_shortcut_label;
  public static final int abc_menu_function_shortcut_label;
  public static final int abc_menu_meta_shortcut_label;
  public static final int abc_menu_shift_shortcut_label;
  public static final int abc_menu_space_shortcut_label;
  public static final int abc_menu_sym_shortcut_label;
  public static final int abc_prepend_shortcut_label;
  public static final int abc_search_hint = 2131689491;
  public static final int abc_searchview_description_clear = 2131689492;
  public static final int abc_searchview_description_query = 2131689493;
  public static final int abc_searchview_description_search;
  public static final int abc_searchview_description_submit = 2131689495;
  public static final int abc_searchview_description_voice = 2131689496;
  public static final int abc_shareactionprovider_share_with = 2131689497;
  public static final int abc_shareactionprovider_share_with_application = 2131689498;
  public static final int abc_toolbar_collapse_description = 2131689499;
  /**
   * The last two fields leave the consecutive run: 2131689789 and 2131689867 follow 2131689499.
   */
  public static final int search_menu_title = 2131689789;
  public static final int status_bar_notification_info_overflow = 2131689867;

  static {
    // There is one assignment per blank field, in declaration order;
    // abc_searchview_description_search later takes 2131689494, which fills the slot between its
    // neighbors' 2131689493 and 2131689495.
    abc_action_bar_up_description = 2131689474;
    abc_menu_alt_shortcut_label = 2131689481;
    abc_menu_ctrl_shortcut_label = 2131689482;
    abc_menu_delete_shortcut_label = 2131689483;
    abc_menu_enter_shortcut_label = 2131689484;
    abc_menu_function_shortcut_label = 2131689485;
    abc_menu_meta_shortcut_label = 2131689486;
    abc_menu_shift_shortcut_label = 2131689487;
    abc_menu_space_shortcut_label = 2131689488;
    abc_menu_sym_shortcut_label = 2131689489;
    abc_prepend_shortcut_label = 2131689490;
    abc_searchview_description_search = 2131689494;
  }
}
