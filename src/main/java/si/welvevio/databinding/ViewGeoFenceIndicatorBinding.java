/*
 * Binds the geofence indicator row: a LinearLayout root with a selection indicator image, a state
 * indicator image and a text view. The inflate overloads build the row from
 * view_geo_fence_indicator and pass its root to bind. bind casts the root once, reuses it as
 * locationLayout, then finds the three children by id in a fixed order. The first child not found
 * stops the search and is named in the NullPointerException thrown at the end. Callers receive
 * either a binding with every field set or that exception.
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
 * Binding for the geofence indicator; the root LinearLayout is also bound as locationLayout.
 */
public final class ViewGeoFenceIndicatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is the root view itself. It is not a separate child, so it can never be reported
   * missing.
   */
  @NonNull
  public final LinearLayout locationLayout;

  /**
   * Holds the selection indicator. The state indicator is a different view with its own id and
   * field.
   */
  @NonNull
  public final ImageView selectionIndicatorImageView;

  /**
   * stateIndicatorImageView uses the same id name as the button binding's field. Each binding
   * resolves it only within its own root.
   */
  @NonNull
  public final ImageView stateIndicatorImageView;

  @NonNull
  public final TextView textView;

  private ViewGeoFenceIndicatorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout locationLayout, @NonNull ImageView selectionIndicatorImageView,
      @NonNull ImageView stateIndicatorImageView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.locationLayout = locationLayout;
    this.selectionIndicatorImageView = selectionIndicatorImageView;
    this.stateIndicatorImageView = stateIndicatorImageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGeoFenceIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the row is created detached and the caller adds it where
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGeoFenceIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_geo_fence_indicator, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView, before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGeoFenceIndicatorBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    missingId: {
      // The root itself stands in for locationLayout without a child lookup.
      LinearLayout locationLayout = (LinearLayout) rootView;

      // The search stops at the first failure. For example, if selectionIndicatorImageView and
      // textView are both absent, id is left at selectionIndicatorImageView, and textView is never
      // looked up.
      id = R.id.selectionIndicatorImageView;
      ImageView selectionIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectionIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.stateIndicatorImageView;
      ImageView stateIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (stateIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // locationLayout and the root are the same LinearLayout, cast twice. A non-LinearLayout root
      // has already failed at the first cast above.
      return new ViewGeoFenceIndicatorBinding((LinearLayout) rootView, locationLayout,
          selectionIndicatorImageView, stateIndicatorImageView, textView);
    }
    // id here always refers to the lookup that just returned null, set on the line before that
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
