/*
 * Holds typed references to the clipboard suggestion layout: a LinearLayout root with a close
 * ImageView, an image ImageView and a TextView. Callers either go through inflate, which hands the
 * new root to bind, or call bind on a view that is already inflated. bind resolves each child by
 * ID and builds the holder, so every field is set once and never changes.
 */
package helium314.keyboard.latin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import helium314.keyboard.latin.R;

public final class ClipboardSuggestionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView clipboardSuggestionClose;

  @NonNull
  public final ImageView clipboardSuggestionImage;

  @NonNull
  public final TextView clipboardSuggestionText;

  private ClipboardSuggestionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView clipboardSuggestionClose, @NonNull ImageView clipboardSuggestionImage,
      @NonNull TextView clipboardSuggestionText) {
    this.rootView = rootView;
    this.clipboardSuggestionClose = clipboardSuggestionClose;
    this.clipboardSuggestionImage = clipboardSuggestionImage;
    this.clipboardSuggestionText = clipboardSuggestionText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClipboardSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so it only supplies layout parameters.
    // Attaching is done by addView below, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.clipboard_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClipboardSuggestionBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    // Any failed lookup breaks out of this labelled block with id still holding the ID that was
    // not found. For example, if the image view is absent, id is R.id.clipboard_suggestion_image
    // and the exception names that resource.
    missingId: {
      id = R.id.clipboard_suggestion_close;
      ImageView clipboardSuggestionClose = ViewBindings.findChildViewById(rootView, id);
      if (clipboardSuggestionClose == null) {
        break missingId;
      }

      id = R.id.clipboard_suggestion_image;
      ImageView clipboardSuggestionImage = ViewBindings.findChildViewById(rootView, id);
      if (clipboardSuggestionImage == null) {
        break missingId;
      }

      id = R.id.clipboard_suggestion_text;
      TextView clipboardSuggestionText = ViewBindings.findChildViewById(rootView, id);
      if (clipboardSuggestionText == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a LinearLayout fails here
      // with a ClassCastException.
      return new ClipboardSuggestionBinding((LinearLayout) rootView, clipboardSuggestionClose,
          clipboardSuggestionImage, clipboardSuggestionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
