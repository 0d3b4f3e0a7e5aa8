/*
 * Describes the RecyclerView styleable as an array of attribute IDs plus named indices into it; a
 * lookup pairs the array with an index, so index N must name the attribute at position N.
 */
package androidx.recyclerview;

public abstract class R$styleable {
  /**
   * The array is ordered by index, not by field order here: 0 is orientation, 1 clipToPadding, 2
   * descendantFocusability.
   */
  public static int RecyclerView_android_clipToPadding = 1;
  
  public static int RecyclerView_android_descendantFocusability = 2;
  
  public static int RecyclerView_android_orientation = 0;
  
  public static int RecyclerView_fastScrollEnabled = 3;
  
  public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
  
  public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
  
  public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
  
  public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
  
  public static int RecyclerView_layoutManager = 8;
  
  public static int RecyclerView_reverseLayout = 9;
  
  public static int RecyclerView_spanCount = 10;
  
  public static int RecyclerView_stackFromEnd = 11;
  
  /**
   * Twelve entries in ascending order; for example, RecyclerView_spanCount = 10 selects
   * 2130968763.
   */
  public static int[] RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968720, 2130968752, 2130968763, 2130968764 };
}
