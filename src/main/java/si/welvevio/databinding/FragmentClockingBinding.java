/*
 * Binds the views of the clocking layout, including a nested binding for an included
 * presence-status layout. inflate builds R.layout.fragment_clocking and passes the root to bind.
 * bind resolves the children by id in a fixed order, wraps the included view in
 * LayoutPresenceStatusClockBinding, and takes rootLayout from the root itself. The first child
 * bind cannot find stops it with an exception naming that id. The presence view is bound before
 * the lookups that follow it, so a failure inside the nested bind surfaces before any later view
 * is checked.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;
import si.welvevio.views.common.UIStateView;
import si.welvevio.views.home.ClockButtonsGridView;
import si.welvevio.views.home.GeoFenceIndicatorView;

public final class FragmentClockingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ClockButtonsGridView clockButtonsGridView;

  @NonNull
  public final ImageView clockingStatusImageView;

  @NonNull
  public final ConstraintLayout clockingStatusLayout;

  @NonNull
  public final TextView clockingStatusTextView;

  @NonNull
  public final LinearLayout geoFenceErrorLayout;

  @NonNull
  public final TextView geoFenceErrorTextView;

  @NonNull
  public final GeoFenceIndicatorView geoFenceIndicator;

  @NonNull
  public final LinearLayout geoFenceLayout;

  @NonNull
  public final LinearLayout greetingLayout;

  @NonNull
  public final TextView greetingTextView;

  @NonNull
  public final LinearLayout historyButton;

  @NonNull
  public final ImageView indicatorView;

  /**
   * Holds a binding, not a View; the included layout's views are reached through that object's own
   * fields.
   */
  @NonNull
  public final LayoutPresenceStatusClockBinding presenceView;

  /**
   * The same object as rootView. bind fills it by casting the root, not by searching for an id.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final CoordinatorLayout snackContainer;

  @NonNull
  public final UIStateView stateView;

  @NonNull
  public final TextView statusDefinitionTextView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final LinearLayout statusTimestampLayout;

  @NonNull
  public final TextView statusTimestampTextView;

  /**
   * Private; only bind calls it, after every lookup and the nested bind have succeeded.
   */
  private FragmentClockingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ClockButtonsGridView clockButtonsGridView,
      @NonNull ImageView clockingStatusImageView,
      @NonNull ConstraintLayout clockingStatusLayout, @NonNull TextView clockingStatusTextView,
      @NonNull LinearLayout geoFenceErrorLayout, @NonNull TextView geoFenceErrorTextView,
      @NonNull GeoFenceIndicatorView geoFenceIndicator, @NonNull LinearLayout geoFenceLayout,
      @NonNull LinearLayout greetingLayout, @NonNull TextView greetingTextView,
      @NonNull LinearLayout historyButton, @NonNull ImageView indicatorView,
      @NonNull LayoutPresenceStatusClockBinding presenceView,
      @NonNull ConstraintLayout rootLayout, @NonNull CoordinatorLayout snackContainer,
      @NonNull UIStateView stateView, @NonNull TextView statusDefinitionTextView,
      @NonNull TextView statusTextView, @NonNull LinearLayout statusTimestampLayout,
      @NonNull TextView statusTimestampTextView) {
    this.rootView = rootView;
    this.clockButtonsGridView = clockButtonsGridView;
    this.clockingStatusImageView = clockingStatusImageView;
    this.clockingStatusLayout = clockingStatusLayout;
    this.clockingStatusTextView = clockingStatusTextView;
    this.geoFenceErrorLayout = geoFenceErrorLayout;
    this.geoFenceErrorTextView = geoFenceErrorTextView;
    this.geoFenceIndicator = geoFenceIndicator;
    this.geoFenceLayout = geoFenceLayout;
    this.greetingLayout = greetingLayout;
    this.greetingTextView = greetingTextView;
    this.historyButton = historyButton;
    this.indicatorView = indicatorView;
    this.presenceView = presenceView;
    this.rootLayout = rootLayout;
    this.snackContainer = snackContainer;
    this.stateView = stateView;
    this.statusDefinitionTextView = statusDefinitionTextView;
    this.statusTextView = statusTextView;
    this.statusTimestampLayout = statusTimestampLayout;
    this.statusTimestampTextView = statusTimestampTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClockingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClockingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root is what comes back. The parent only supplies
    // layout params here.
    View root = inflater.inflate(R.layout.fragment_clocking, parent, false);
    // Attaches by hand; parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Follows the same labeled-block pattern as the other bindings, with two differences: the
   * included layout is bound through its own bind, and the root fills rootLayout without a lookup.
   */
  @NonNull
  public static FragmentClockingBinding bind(@NonNull View rootView) {
    // Set before each lookup; after a break it names the first missing view.
    int id;
    missingId: {
      id = R.id.clockButtonsGridView;
      ClockButtonsGridView clockButtonsGridView = ViewBindings.findChildViewById(rootView, id);
      if (clockButtonsGridView == null) {
        break missingId;
      }

      id = R.id.clockingStatusImageView;
      ImageView clockingStatusImageView = ViewBindings.findChildViewById(rootView, id);
      if (clockingStatusImageView == null) {
        break missingId;
      }

      id = R.id.clockingStatusLayout;
      ConstraintLayout clockingStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (clockingStatusLayout == null) {
        break missingId;
      }

      id = R.id.clockingStatusTextView;
      TextView clockingStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (clockingStatusTextView == null) {
        break missingId;
      }

      id = R.id.geoFenceErrorLayout;
      LinearLayout geoFenceErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (geoFenceErrorLayout == null) {
        break missingId;
      }

      id = R.id.geoFenceErrorTextView;
      TextView geoFenceErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (geoFenceErrorTextView == null) {
        break missingId;
      }

      id = R.id.geoFenceIndicator;
      GeoFenceIndicatorView geoFenceIndicator = ViewBindings.findChildViewById(rootView, id);
      if (geoFenceIndicator == null) {
        break missingId;
      }

      id = R.id.geoFenceLayout;
      LinearLayout geoFenceLayout = ViewBindings.findChildViewById(rootView, id);
      if (geoFenceLayout == null) {
        break missingId;
      }

      id = R.id.greetingLayout;
      LinearLayout greetingLayout = ViewBindings.findChildViewById(rootView, id);
      if (greetingLayout == null) {
        break missingId;
      }

      id = R.id.greetingTextView;
      TextView greetingTextView = ViewBindings.findChildViewById(rootView, id);
      if (greetingTextView == null) {
        break missingId;
      }

      id = R.id.historyButton;
      LinearLayout historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.indicatorView;
      ImageView indicatorView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.presenceView;
      // The included layout is found as a plain View, because only its root is needed to build the
      // nested binding.
      View presenceView = ViewBindings.findChildViewById(rootView, id);
      if (presenceView == null) {
        break missingId;
      }
      // The nested bind does its own lookups and may throw its own missing-view error. Such a
      // failure propagates straight out of this method instead of reaching the error path below.
      LayoutPresenceStatusClockBinding binding_presenceView = LayoutPresenceStatusClockBinding.bind(presenceView);

      // No id lookup happens here, so id keeps its previous value, R.id.presenceView, until the
      // next assignment.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.snackContainer;
      CoordinatorLayout snackContainer = ViewBindings.findChildViewById(rootView, id);
      if (snackContainer == null) {
        break missingId;
      }

      id = R.id.stateView;
      UIStateView stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.statusDefinitionTextView;
      TextView statusDefinitionTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusDefinitionTextView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.statusTimestampLayout;
      LinearLayout statusTimestampLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusTimestampLayout == null) {
        break missingId;
      }

      id = R.id.statusTimestampTextView;
      TextView statusTimestampTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTimestampTextView == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. rootView is cast again for the private
      // root field, and that cast already held when rootLayout was filled.
      return new FragmentClockingBinding((ConstraintLayout) rootView, clockButtonsGridView,
          clockingStatusImageView, clockingStatusLayout, clockingStatusTextView, geoFenceErrorLayout,
          geoFenceErrorTextView, geoFenceIndicator, geoFenceLayout, greetingLayout, greetingTextView,
          historyButton, indicatorView, binding_presenceView, rootLayout, snackContainer, stateView,
          statusDefinitionTextView, statusTextView, statusTimestampLayout, statusTimestampTextView);
    }
    // Turns the failed numeric id into its resource name for the exception message.
    // getResourceName itself throws if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
