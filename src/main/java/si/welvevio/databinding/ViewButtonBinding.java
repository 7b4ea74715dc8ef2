/*
 * Inflates the view_button layout into a caller's parent and holds typed references to its state
 * indicator image and its text view. inflate adds the layout's views straight into that parent,
 * then hands the parent to bind, which finds both views by id beneath it and wraps them. bind can
 * also be called alone on a parent that already holds these views. If either view is absent, bind
 * throws a NullPointerException that names the missing id, so a binding never holds a null view.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * Binding for the merge layout of the custom Button; its root is the parent it was inflated into.
 */
public final class ViewButtonBinding implements ViewBinding {
  /**
   * This is the view the children were found under. For this layout it is the caller's parent, not
   * a view created here.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView stateIndicatorImageView;

  @NonNull
  public final TextView textView;

  private ViewButtonBinding(@NonNull View rootView, @NonNull ImageView stateIndicatorImageView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.stateIndicatorImageView = stateIndicatorImageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A <merge> layout has no root of its own: its views are added straight to parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // inflate here has no attach flag, so the layout's children are added to parent directly. No
    // separate root view is returned to bind.
    inflater.inflate(R.layout.view_button, parent);
    // getRoot on the result returns the same parent that was passed in.
    return bind(parent);
  }

  @NonNull
  public static ViewButtonBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    // A failed lookup breaks out of this labelled block. That skips the return and falls through
    // to the error path below it.
    missingId: {
      id = R.id.stateIndicatorImageView;
      // findChildViewById searches the children of rootView and their descendants, and gives null
      // when none has the id.
      ImageView stateIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (stateIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new ViewButtonBinding(rootView, stateIndicatorImageView, textView);
    }
    // getResourceName turns the numeric id into its resource name for the message. The message
    // then names the view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
