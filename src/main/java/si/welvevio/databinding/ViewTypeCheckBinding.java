/*
 * Binds one check view: a LinearLayout root with a check mark image and a title text. The inflate
 * overloads build it from view_type_check and hand the root to bind. bind finds the image and then
 * the title by id and wraps them with the cast root. bind can also be called on an existing view.
 * Either view missing ends in a NullPointerException that names the first one not found.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * Binding for one check view: a title and a check mark.
 */
public final class ViewTypeCheckBinding implements ViewBinding {
  /**
   * This is the root returned by getRoot. The check image and the title are found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView checkImageView;

  @NonNull
  public final TextView titleTextView;

  private ViewTypeCheckBinding(@NonNull LinearLayout rootView, @NonNull ImageView checkImageView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.checkImageView = checkImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTypeCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is created without a parent, so it stays detached and gets no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTypeCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_type_check, parent, false);
    // With attachToParent true, parent has to be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is given the new root in both cases, never the parent.
    return bind(root);
  }

  @NonNull
  public static ViewTypeCheckBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    missingId: {
      id = R.id.checkImageView;
      // The image is checked before the title. If both are absent, checkImageView is the name
      // reported.
      ImageView checkImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      // Reached only when checkImageView was found.
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Casting to LinearLayout ties this binding to a LinearLayout root. Another root type fails
      // with ClassCastException.
      return new ViewTypeCheckBinding((LinearLayout) rootView, checkImageView, titleTextView);
    }
    // This line is only reached after a failed lookup. id holds the id of that lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
