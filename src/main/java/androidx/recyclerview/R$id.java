/*
 * Holds one integer id resource ID, item_touch_helper_previous_elevation, for RecyclerView.
 */
package androidx.recyclerview;

public abstract class R$id {
  public static int item_touch_helper_previous_elevation = 2131361918;
}
