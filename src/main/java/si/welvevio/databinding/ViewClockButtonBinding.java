/*
 * Holds typed references to the clock button content: a FrameLayout root, an image on the right
 * and a text view. The inflate overloads create it from view_clock_button and pass the root to
 * bind. bind casts the root to FrameLayout, exposes it a second time as frameLayout, and then
 * looks up the image and text by id. Only those two lookups can fail. A failure throws a
 * NullPointerException naming the first missing id.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * Binding for the clock button content; the root FrameLayout is also bound as frameLayout.
 */
public final class ViewClockButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This field holds the same object as rootView. Changing its properties changes the binding's
   * root.
   */
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView rightImageView;

  @NonNull
  public final TextView textView;

  private ViewClockButtonBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameLayout,
      @NonNull ImageView rightImageView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.rightImageView = rightImageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewClockButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload is the same as inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewClockButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_clock_button, parent, false);
    if (attachToParent) {
      // addView runs after inflation, so the view joins parent with the layout params it was just
      // inflated with.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewClockButtonBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    missingId: {
      // The root itself stands in for frameLayout without a child lookup.
      FrameLayout frameLayout = (FrameLayout) rootView;

      // rightImageView is checked before textView. If both are missing, the message names
      // rightImageView.
      id = R.id.rightImageView;
      ImageView rightImageView = ViewBindings.findChildViewById(rootView, id);
      if (rightImageView == null) {
        break missingId;
      }

      // The id textView is also used by other layouts. This lookup searches only this root's
      // subtree, so it cannot pick up a view from elsewhere.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root and frameLayout receive the same cast view. If rootView is not a FrameLayout, the
      // cast inside the block throws before any lookup runs.
      return new ViewClockButtonBinding((FrameLayout) rootView, frameLayout, rightImageView,
          textView);
    }
    // This is reached only by a break, after one of the two image or text lookups returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
