/*
 * Binds the strip container layout, a FrameLayout holding the clipboard strip, its horizontal
 * scroll view, the emoji tab strip and the suggestion strip view. bind looks the four children up
 * by ID in a fixed order and returns a holder only if all are found. Otherwise it throws a
 * NullPointerException naming the first missing ID. It is reached from
 * MainKeyboardFrameBinding.bind.
 */
package helium314.keyboard.latin.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import helium314.keyboard.latin.R;
import helium314.keyboard.latin.suggestions.SuggestionStripView;

public final class StripContainerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout clipboardStrip;

  @NonNull
  public final HorizontalScrollView clipboardStripScrollView;

  @NonNull
  public final LinearLayout emojiTabStrip;

  @NonNull
  public final SuggestionStripView suggestionStripView;

  private StripContainerBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout clipboardStrip,
      @NonNull HorizontalScrollView clipboardStripScrollView,
      @NonNull LinearLayout emojiTabStrip,
      @NonNull SuggestionStripView suggestionStripView) {
    this.rootView = rootView;
    this.clipboardStrip = clipboardStrip;
    this.clipboardStripScrollView = clipboardStripScrollView;
    this.emojiTabStrip = emojiTabStrip;
    this.suggestionStripView = suggestionStripView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StripContainerBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    // Each ID is searched under the same root, so clipboardStrip and clipboardStripScrollView are
    // found independently and neither field is read from the other.
    missingId: {
      id = R.id.clipboard_strip;
      LinearLayout clipboardStrip = ViewBindings.findChildViewById(rootView, id);
      if (clipboardStrip == null) {
        break missingId;
      }

      id = R.id.clipboard_strip_scroll_view;
      HorizontalScrollView clipboardStripScrollView = ViewBindings.findChildViewById(rootView, id);
      if (clipboardStripScrollView == null) {
        break missingId;
      }

      id = R.id.emoji_tab_strip;
      LinearLayout emojiTabStrip = ViewBindings.findChildViewById(rootView, id);
      if (emojiTabStrip == null) {
        break missingId;
      }

      id = R.id.suggestion_strip_view;
      SuggestionStripView suggestionStripView = ViewBindings.findChildViewById(rootView, id);
      if (suggestionStripView == null) {
        break missingId;
      }

      return new StripContainerBinding((FrameLayout) rootView, clipboardStrip,
          clipboardStripScrollView, emojiTabStrip, suggestionStripView);
    }
    // getResourceName turns the integer ID into its full package:type/entry name. If the
    // suggestion strip view is the one absent, the message is "Missing required view with ID:"
    // followed by that full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
