/*
 * Binds the change-API screen: a ConstraintLayout root holding a LinearLayout of buttons, five
 * buttons (cancel, custom, development, production, release) and a URL text view. inflate builds
 * the tree and optionally attaches it to a parent, then bind looks up each of the seven required
 * child views in turn and stores them in public final fields. If any view is absent, bind stops at
 * the first missing one and throws a NullPointerException carrying that view's resource name, so
 * callers either get a fully populated binding or none.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

public final class ActivityChangeApiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button setCustomButton;

  @NonNull
  public final Button setDevelopmentButton;

  @NonNull
  public final Button setProductionButton;

  @NonNull
  public final Button setReleaseButton;

  @NonNull
  public final TextView urlTextView;

  private ActivityChangeApiBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonsLayout, @NonNull Button cancelButton,
      @NonNull Button setCustomButton, @NonNull Button setDevelopmentButton,
      @NonNull Button setProductionButton, @NonNull Button setReleaseButton,
      @NonNull TextView urlTextView) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.cancelButton = cancelButton;
    this.setCustomButton = setCustomButton;
    this.setDevelopmentButton = setDevelopmentButton;
    this.setProductionButton = setProductionButton;
    this.setReleaseButton = setReleaseButton;
    this.urlTextView = urlTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeApiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeApiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return this layout's root, which bind requires;
    // attachToParent true then adds it to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.activity_change_api, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeApiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, so if both buttonsLayout and urlTextView were missing, the error
    // would name buttonsLayout, the first id assigned before a failed lookup.
    missingId: {
      id = R.id.buttonsLayout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.setCustomButton;
      Button setCustomButton = ViewBindings.findChildViewById(rootView, id);
      if (setCustomButton == null) {
        break missingId;
      }

      id = R.id.setDevelopmentButton;
      Button setDevelopmentButton = ViewBindings.findChildViewById(rootView, id);
      if (setDevelopmentButton == null) {
        break missingId;
      }

      id = R.id.setProductionButton;
      Button setProductionButton = ViewBindings.findChildViewById(rootView, id);
      if (setProductionButton == null) {
        break missingId;
      }

      id = R.id.setReleaseButton;
      Button setReleaseButton = ViewBindings.findChildViewById(rootView, id);
      if (setReleaseButton == null) {
        break missingId;
      }

      id = R.id.urlTextView;
      TextView urlTextView = ViewBindings.findChildViewById(rootView, id);
      if (urlTextView == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned non-null; the root must be a
      // ConstraintLayout or this cast throws ClassCastException.
      return new ActivityChangeApiBinding((ConstraintLayout) rootView, buttonsLayout, cancelButton,
          setCustomButton, setDevelopmentButton, setProductionButton, setReleaseButton, urlTextView);
    }
    // id still holds the last id tried, which is the missing one, and getResourceName gives its
    // full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
