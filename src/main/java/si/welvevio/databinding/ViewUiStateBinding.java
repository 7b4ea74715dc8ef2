/*
 * Binds the state view, a FrameLayout holding a loading layout and an empty or error layout,
 * together with a retry text, a state indicator image, a title and a subtitle. The inflate
 * overloads build it from view_ui_state and pass the root to bind. bind runs six id lookups in a
 * fixed order and returns the binding only if all six succeed. The first lookup that returns null
 * stops the search, and that view's id is named in a NullPointerException. The binding only holds
 * the views; which layout is shown is left to its callers.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * Binding for the state view: a loading layout and an empty/error layout.
 */
public final class ViewUiStateBinding implements ViewBinding {
  /**
   * This is the FrameLayout that contains both state layouts, returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * This layout and loadingStateLayout are separate children, each found by its own id.
   */
  @NonNull
  public final LinearLayout emptyStateLayout;

  /**
   * Bound as a LinearLayout, so a loading view of another type under this id fails with
   * ClassCastException when assigned.
   */
  @NonNull
  public final LinearLayout loadingStateLayout;

  /**
   * Bound only as a TextView. Any click handling is set up by whoever uses the binding.
   */
  @NonNull
  public final TextView retryTextView;

  @NonNull
  public final ImageView stateIndicatorImageView;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final TextView titleTextView;

  private ViewUiStateBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout emptyStateLayout,
      @NonNull LinearLayout loadingStateLayout, @NonNull TextView retryTextView,
      @NonNull ImageView stateIndicatorImageView, @NonNull TextView subtitleTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.emptyStateLayout = emptyStateLayout;
    this.loadingStateLayout = loadingStateLayout;
    this.retryTextView = retryTextView;
    this.stateIndicatorImageView = stateIndicatorImageView;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUiStateBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the state view detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewUiStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_ui_state, parent, false);
    // A true flag with a null parent fails here, at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind always receives the FrameLayout root, whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static ViewUiStateBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    missingId: {
      id = R.id.emptyStateLayout;
      // findChildViewById is generic, so its result is assigned to the LinearLayout type of this
      // variable. A view of another type under this id throws ClassCastException rather than
      // returning null.
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.loadingStateLayout;
      LinearLayout loadingStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingStateLayout == null) {
        break missingId;
      }

      // Worked case: if only retryTextView is missing, the first two lookups pass, id becomes
      // retryTextView here, the break follows, and the last three views are never looked up.
      id = R.id.retryTextView;
      TextView retryTextView = ViewBindings.findChildViewById(rootView, id);
      if (retryTextView == null) {
        break missingId;
      }

      id = R.id.stateIndicatorImageView;
      ImageView stateIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (stateIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root cast happens only after all six lookups succeed. A non-FrameLayout root with all
      // six children fails here.
      return new ViewUiStateBinding((FrameLayout) rootView, emptyStateLayout, loadingStateLayout,
          retryTextView, stateIndicatorImageView, subtitleTextView, titleTextView);
    }
    // id holds whichever of the six lookups failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
