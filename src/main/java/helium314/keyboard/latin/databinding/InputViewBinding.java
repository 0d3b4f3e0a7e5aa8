/*
 * Binds the input view layout, whose root is an InputView, and exposes two nested bindings rather
 * than raw views. bind finds the fake toast and the main keyboard frame by ID and passes each to
 * its own binding's bind method. Building this object therefore also resolves the whole keyboard
 * frame and the strip container beneath it.
 */
package helium314.keyboard.latin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import helium314.keyboard.latin.InputView;
import helium314.keyboard.latin.R;

public final class InputViewBinding {
  @NonNull
  private final InputView rootView;

  @NonNull
  public final FakeToastBinding fakeToast;

  @NonNull
  public final MainKeyboardFrameBinding mainKeyboardFrame;

  private InputViewBinding(@NonNull InputView rootView, @NonNull FakeToastBinding fakeToast,
      @NonNull MainKeyboardFrameBinding mainKeyboardFrame) {
    this.rootView = rootView;
    this.fakeToast = fakeToast;
    this.mainKeyboardFrame = mainKeyboardFrame;
  }

  @NonNull
  public InputView getRoot() {
    return rootView;
  }

  @NonNull
  public static InputViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.input_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputViewBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    // Only the two direct IDs are reported from here. A view missing deeper inside the frame makes
    // MainKeyboardFrameBinding.bind or StripContainerBinding.bind throw its own exception naming
    // that ID.
    missingId: {
      id = R.id.fakeToast;
      View fakeToast = ViewBindings.findChildViewById(rootView, id);
      if (fakeToast == null) {
        break missingId;
      }
      FakeToastBinding binding_fakeToast = FakeToastBinding.bind(fakeToast);

      id = R.id.main_keyboard_frame;
      View mainKeyboardFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainKeyboardFrame == null) {
        break missingId;
      }
      MainKeyboardFrameBinding binding_mainKeyboardFrame = MainKeyboardFrameBinding.bind(mainKeyboardFrame);

      return new InputViewBinding((InputView) rootView, binding_fakeToast, binding_mainKeyboardFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
