/*
 * Resolves the main keyboard frame layout into one object holding its LinearLayout root, the
 * keyboard view and its wrapper, the one-handed mode buttons, the float and resize handles, two
 * ViewStub placeholders and a nested strip container binding. There is no inflate method, so an
 * instance comes only from bind on an existing view, as InputViewBinding does for its
 * main_keyboard_frame child. bind looks up twelve child IDs in a fixed order and either returns a
 * complete holder or throws, so no partly filled binding ever exists.
 */
package helium314.keyboard.latin.databinding;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import helium314.keyboard.keyboard.MainKeyboardView;
import helium314.keyboard.latin.KeyboardWrapperView;
import helium314.keyboard.latin.R;

public final class MainKeyboardFrameBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backgroundGatheringIndicator;

  @NonNull
  public final ImageButton btnResizeOneHandedMode;

  @NonNull
  public final ImageButton btnStopOneHandedMode;

  @NonNull
  public final ImageButton btnSwitchOneHandedMode;

  /**
   * This is still the ViewStub itself. Once the stub is inflated, Android replaces it in the
   * hierarchy, so this field keeps pointing at the detached stub. The inflated clipboard view has
   * to be taken from the value inflate returns or looked up again.
   */
  @NonNull
  public final ViewStub clipboardHistory;

  @NonNull
  public final ImageView dragHandle;

  /**
   * Like clipboardHistory, this is a placeholder, and the inflated emoji view is not reachable
   * through this field.
   */
  @NonNull
  public final ViewStub emojiPalettes;

  @NonNull
  public final LinearLayout floatHandleContainer;

  @NonNull
  public final MainKeyboardView keyboardView;

  @NonNull
  public final KeyboardWrapperView keyboardViewWrapper;

  @NonNull
  public final ImageView resizeHandle;

  @NonNull
  public final StripContainerBinding stripContainer;

  private MainKeyboardFrameBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backgroundGatheringIndicator,
      @NonNull ImageButton btnResizeOneHandedMode, @NonNull ImageButton btnStopOneHandedMode,
      @NonNull ImageButton btnSwitchOneHandedMode, @NonNull ViewStub clipboardHistory,
      @NonNull ImageView dragHandle, @NonNull ViewStub emojiPalettes,
      @NonNull LinearLayout floatHandleContainer, @NonNull MainKeyboardView keyboardView,
      @NonNull KeyboardWrapperView keyboardViewWrapper, @NonNull ImageView resizeHandle,
      @NonNull StripContainerBinding stripContainer) {
    this.rootView = rootView;
    this.backgroundGatheringIndicator = backgroundGatheringIndicator;
    this.btnResizeOneHandedMode = btnResizeOneHandedMode;
    this.btnStopOneHandedMode = btnStopOneHandedMode;
    this.btnSwitchOneHandedMode = btnSwitchOneHandedMode;
    this.clipboardHistory = clipboardHistory;
    this.dragHandle = dragHandle;
    this.emojiPalettes = emojiPalettes;
    this.floatHandleContainer = floatHandleContainer;
    this.keyboardView = keyboardView;
    this.keyboardViewWrapper = keyboardViewWrapper;
    this.resizeHandle = resizeHandle;
    this.stripContainer = stripContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainKeyboardFrameBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    // Lookups run in the order the fields are declared, so when several views are missing only the
    // first in this sequence is named. For example, with both drag_handle and resize_handle
    // absent, the message reports drag_handle, because its check breaks out before resize_handle
    // is searched.
    missingId: {
      id = R.id.backgroundGatheringIndicator;
      ImageView backgroundGatheringIndicator = ViewBindings.findChildViewById(rootView, id);
      if (backgroundGatheringIndicator == null) {
        break missingId;
      }

      id = R.id.btn_resize_one_handed_mode;
      ImageButton btnResizeOneHandedMode = ViewBindings.findChildViewById(rootView, id);
      if (btnResizeOneHandedMode == null) {
        break missingId;
      }

      id = R.id.btn_stop_one_handed_mode;
      ImageButton btnStopOneHandedMode = ViewBindings.findChildViewById(rootView, id);
      if (btnStopOneHandedMode == null) {
        break missingId;
      }

      id = R.id.btn_switch_one_handed_mode;
      ImageButton btnSwitchOneHandedMode = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchOneHandedMode == null) {
        break missingId;
      }

      id = R.id.clipboard_history;
      ViewStub clipboardHistory = ViewBindings.findChildViewById(rootView, id);
      if (clipboardHistory == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.emoji_palettes;
      ViewStub emojiPalettes = ViewBindings.findChildViewById(rootView, id);
      if (emojiPalettes == null) {
        break missingId;
      }

      id = R.id.float_handle_container;
      LinearLayout floatHandleContainer = ViewBindings.findChildViewById(rootView, id);
      if (floatHandleContainer == null) {
        break missingId;
      }

      id = R.id.keyboard_view;
      MainKeyboardView keyboardView = ViewBindings.findChildViewById(rootView, id);
      if (keyboardView == null) {
        break missingId;
      }

      id = R.id.keyboard_view_wrapper;
      KeyboardWrapperView keyboardViewWrapper = ViewBindings.findChildViewById(rootView, id);
      if (keyboardViewWrapper == null) {
        break missingId;
      }

      id = R.id.resize_handle;
      ImageView resizeHandle = ViewBindings.findChildViewById(rootView, id);
      if (resizeHandle == null) {
        break missingId;
      }

      id = R.id.strip_container;
      View stripContainer = ViewBindings.findChildViewById(rootView, id);
      if (stripContainer == null) {
        break missingId;
      }
      // The strip container is bound through its own class, which does four more lookups and may
      // throw for one of its own IDs before this holder is built.
      StripContainerBinding binding_stripContainer = StripContainerBinding.bind(stripContainer);

      // Each earlier assignment already casts to its local variable's type, so a view of the wrong
      // class fails at its own lookup line with a ClassCastException rather than here. Only the
      // root is cast at this point.
      return new MainKeyboardFrameBinding((LinearLayout) rootView, backgroundGatheringIndicator,
          btnResizeOneHandedMode, btnStopOneHandedMode, btnSwitchOneHandedMode, clipboardHistory,
          dragHandle, emojiPalettes, floatHandleContainer, keyboardView, keyboardViewWrapper,
          resizeHandle, binding_stripContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
