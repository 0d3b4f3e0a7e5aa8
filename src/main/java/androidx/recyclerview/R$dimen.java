/*
 * Maps fast-scroll and item-touch-helper dimension names to integer dimension resource IDs.
 */
package androidx.recyclerview;

public abstract class R$dimen {
  /**
   * The six IDs are consecutive, one apart, in declaration order.
   */
  public static int fastscroll_default_thickness = 2131165231;
  
  public static int fastscroll_margin = 2131165232;
  
  public static int fastscroll_minimum_range = 2131165233;
  
  public static int item_touch_helper_max_drag_scroll_per_frame = 2131165234;
  
  public static int item_touch_helper_swipe_escape_max_velocity = 2131165235;
  
  public static int item_touch_helper_swipe_escape_velocity = 2131165236;
}
