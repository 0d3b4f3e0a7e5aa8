/*
 * Holds the integer attribute resource ID named recyclerViewStyle for RecyclerView.
 */
package androidx.recyclerview;

public abstract class R$attr {
  public static int recyclerViewStyle = 2130968750;
}
