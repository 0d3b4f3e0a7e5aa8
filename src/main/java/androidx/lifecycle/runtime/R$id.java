/*
 * Holds one integer resource ID, view_tree_lifecycle_owner, in the id namespace.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
  public static int view_tree_lifecycle_owner = 2131361969;
}
