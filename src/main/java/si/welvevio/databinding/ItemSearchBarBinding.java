package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * A class used to access the layout binding for the search bar item.
 */
public final class ItemSearchBarBinding implements ViewBinding {
  /**
   * Always the inflated root, cast to ConstraintLayout in bind().
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * An image view used to display the cancel icon.
   */
  @NonNull
  public final ImageView cancelImageView;

  /**
   * An edit text used to allow the user to enter text.
   */
  @NonNull
  public final EditText editText;

  /**
   * An image view used to display the icon.
   */
  @NonNull
  public final ImageView iconImageView;

  private ItemSearchBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelImageView, @NonNull EditText editText,
      @NonNull ImageView iconImageView) {
    this.rootView = rootView;
    this.cancelImageView = cancelImageView;
    this.editText = editText;
    this.iconImageView = iconImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    // The search bar is inflated with no parent's layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent as true with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.item_search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order. The first null breaks out with id still naming that view.
    missingId: {
      id = R.id.cancelImageView;
      ImageView cancelImageView = ViewBindings.findChildViewById(rootView, id);
      if (cancelImageView == null) {
        break missingId;
      }

      id = R.id.editText;
      // If the view under this id is not an EditText, a ClassCastException is thrown rather than
      // the missing-view error.
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      // Reached only when all three children exist, so no field is ever null.
      return new ItemSearchBarBinding((ConstraintLayout) rootView, cancelImageView, editText,
          iconImageView);
    }
    // The resource name comes from the same Resources the view was inflated with.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
