/*
 * Binds the three EditText fields and the save button of a small dialog layout, going from inflate
 * to bind the same way as the other bindings. Each ID is looked up in order, and the first one not
 * found ends in a NullPointerException carrying its resource name. Unlike the other layouts here,
 * the root is a LinearLayout, and saveButton is the standard android.widget.Button.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

public final class DialogChangeApiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText apiEditText;

  @NonNull
  public final EditText forgotPassEditText;

  @NonNull
  public final EditText identityEditText;

  @NonNull
  public final Button saveButton;

  private DialogChangeApiBinding(@NonNull LinearLayout rootView, @NonNull EditText apiEditText,
      @NonNull EditText forgotPassEditText, @NonNull EditText identityEditText,
      @NonNull Button saveButton) {
    this.rootView = rootView;
    this.apiEditText = apiEditText;
    this.forgotPassEditText = forgotPassEditText;
    this.identityEditText = identityEditText;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeApiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeApiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root, which bind casts to
    // LinearLayout. A parent only sets that root's layout params, and a null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.dialog_change_api, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeApiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The four lookups run in the order apiEditText, forgotPassEditText, identityEditText,
    // saveButton. If identityEditText is absent, id equals R.id.identityEditText at the break and
    // saveButton is never looked up.
    missingId: {
      id = R.id.apiEditText;
      EditText apiEditText = ViewBindings.findChildViewById(rootView, id);
      if (apiEditText == null) {
        break missingId;
      }

      id = R.id.forgotPassEditText;
      EditText forgotPassEditText = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassEditText == null) {
        break missingId;
      }

      id = R.id.identityEditText;
      EditText identityEditText = ViewBindings.findChildViewById(rootView, id);
      if (identityEditText == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all four views were found, so a root of another
      // class shows up as ClassCastException, not as a missing ID.
      return new DialogChangeApiBinding((LinearLayout) rootView, apiEditText, forgotPassEditText,
          identityEditText, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
