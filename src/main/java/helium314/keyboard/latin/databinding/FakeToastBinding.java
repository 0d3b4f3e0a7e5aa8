/*
 * Wraps a view that is itself a TextView: bind rejects null with a NullPointerException and then
 * casts the view, so any other view type fails with a ClassCastException.
 */
package helium314.keyboard.latin.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class FakeToastBinding {
  @NonNull
  private final TextView rootView;

  private FakeToastBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FakeToastBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FakeToastBinding((TextView) rootView);
  }
}
