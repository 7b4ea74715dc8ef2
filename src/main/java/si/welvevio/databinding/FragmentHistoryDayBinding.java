/*
 * Holds typed references to the eleven required views of fragment_history_day, set once and never
 * reassigned. inflate builds the view tree and passes its root to bind. bind looks up each id in
 * alphabetical order, the same order as the fields, and throws NullPointerException naming the
 * first one absent, so when several are missing only the alphabetically first is reported. Several
 * fields are project view classes (Button, UIStateView, EventListView, UserCalculationsView), so
 * the layout must declare those classes or the typed lookups fail with ClassCastException.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;
import si.welvevio.views.common.Button;
import si.welvevio.views.common.UIStateView;
import si.welvevio.views.history.EventListView;
import si.welvevio.views.history.UserCalculationsView;

/**
 * Binding for one history day: the scrolling content with the event lists, and the state view over
 * it.
 */
public final class FragmentHistoryDayBinding implements ViewBinding {
  /**
   * A FrameLayout, so its children are stacked; bind casts whatever root it receives to this type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The three EventListView fields share one class; only the id tells them apart.
   */
  @NonNull
  public final EventListView absenceListView;

  /**
   * This is si.welvevio.views.common.Button, not android.widget.Button, so its API is that class's
   * rather than the platform one.
   */
  @NonNull
  public final Button addButton;

  @NonNull
  public final EventListView adjustmentsListView;

  @NonNull
  public final TextView clockedInAlertDescriptionTextView;

  @NonNull
  public final LinearLayout clockedInAlertLayout;

  @NonNull
  public final TextView clockedInAlertTitleTextView;

  @NonNull
  public final EventListView clockingsListView;

  @NonNull
  public final ScrollView contentLayout;

  @NonNull
  public final UserCalculationsView presenceView;

  @NonNull
  public final UIStateView stateView;

  /**
   * A ComposeView shows nothing until setContent is called on it; the binding only finds it.
   */
  @NonNull
  public final ComposeView timelineComposeView;

  /**
   * The parameter order follows the fields, and all eleven are non-null because bind passes only
   * views it found.
   */
  private FragmentHistoryDayBinding(@NonNull FrameLayout rootView,
      @NonNull EventListView absenceListView, @NonNull Button addButton,
      @NonNull EventListView adjustmentsListView,
      @NonNull TextView clockedInAlertDescriptionTextView,
      @NonNull LinearLayout clockedInAlertLayout, @NonNull TextView clockedInAlertTitleTextView,
      @NonNull EventListView clockingsListView, @NonNull ScrollView contentLayout,
      @NonNull UserCalculationsView presenceView, @NonNull UIStateView stateView,
      @NonNull ComposeView timelineComposeView) {
    this.rootView = rootView;
    this.absenceListView = absenceListView;
    this.addButton = addButton;
    this.adjustmentsListView = adjustmentsListView;
    this.clockedInAlertDescriptionTextView = clockedInAlertDescriptionTextView;
    this.clockedInAlertLayout = clockedInAlertLayout;
    this.clockedInAlertTitleTextView = clockedInAlertTitleTextView;
    this.clockingsListView = clockingsListView;
    this.contentLayout = contentLayout;
    this.presenceView = presenceView;
    this.stateView = stateView;
    this.timelineComposeView = timelineComposeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryDayBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is neither attached nor given LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_history_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a failed lookup leaves root added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryDayBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    // Each break skips the final return and lands on the throw below; the block cannot end any
    // other way.
    missingId: {
      id = R.id.absenceListView;
      // findChildViewById searches below rootView by id, and the result is cast to EventListView
      // at assignment. A view of another class there throws ClassCastException, not the
      // NullPointerException below.
      EventListView absenceListView = ViewBindings.findChildViewById(rootView, id);
      if (absenceListView == null) {
        break missingId;
      }

      id = R.id.addButton;
      Button addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.adjustmentsListView;
      EventListView adjustmentsListView = ViewBindings.findChildViewById(rootView, id);
      if (adjustmentsListView == null) {
        break missingId;
      }

      id = R.id.clockedInAlertDescriptionTextView;
      TextView clockedInAlertDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (clockedInAlertDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.clockedInAlertLayout;
      LinearLayout clockedInAlertLayout = ViewBindings.findChildViewById(rootView, id);
      if (clockedInAlertLayout == null) {
        break missingId;
      }

      id = R.id.clockedInAlertTitleTextView;
      TextView clockedInAlertTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (clockedInAlertTitleTextView == null) {
        break missingId;
      }

      id = R.id.clockingsListView;
      EventListView clockingsListView = ViewBindings.findChildViewById(rootView, id);
      if (clockingsListView == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      ScrollView contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.presenceView;
      UserCalculationsView presenceView = ViewBindings.findChildViewById(rootView, id);
      if (presenceView == null) {
        break missingId;
      }

      id = R.id.stateView;
      UIStateView stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.timelineComposeView;
      ComposeView timelineComposeView = ViewBindings.findChildViewById(rootView, id);
      if (timelineComposeView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if bind was given a root that is not a FrameLayout.
      return new FragmentHistoryDayBinding((FrameLayout) rootView, absenceListView, addButton,
          adjustmentsListView, clockedInAlertDescriptionTextView, clockedInAlertLayout,
          clockedInAlertTitleTextView, clockingsListView, contentLayout, presenceView, stateView,
          timelineComposeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown with the full package:id/name resource name in its message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
