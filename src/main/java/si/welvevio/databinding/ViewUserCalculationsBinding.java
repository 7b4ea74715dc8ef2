/*
 * Inflates the view_user_calculations layout and gathers twenty of its descendant views into final
 * fields, so callers reach each one directly instead of searching the tree. Either inflate method
 * builds the view tree and hands it to bind. bind looks up every required id beneath the root in a
 * fixed order and calls the private constructor only after all of them are found. If any lookup
 * comes back null it throws, so a binding never exists with a missing view. getRoot returns the
 * outer LinearLayout that callers attach or show.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;
import si.welvevio.views.history.UserCalculationTableEntryView;
import si.welvevio.views.timelines.ScheduleView;

/**
 * Holds only view references; every field is final, so a binding stays tied to the one inflated
 * tree it was built from.
 */
public final class ViewUserCalculationsBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, kept private and exposed through getRoot; bind casts whatever
   * view it receives to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UserCalculationTableEntryView bottomLeftCalculationView;

  @NonNull
  public final UserCalculationTableEntryView bottomRightCalculationView;

  @NonNull
  public final LinearLayout calculationsLayout;

  @NonNull
  public final LinearLayout calculationsTableBottomRowLayout;

  @NonNull
  public final LinearLayout calculationsTableTopRowLayout;

  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final LinearLayout countersLayout;

  @NonNull
  public final FrameLayout ctaImageView;

  @NonNull
  public final TextView dailyBalanceTextView;

  @NonNull
  public final TextView dailyBalanceTitleTextView;

  @NonNull
  public final View headerDivider;

  @NonNull
  public final TextView runningBalanceTextView;

  @NonNull
  public final TextView runningBalanceTitleTextView;

  @NonNull
  public final LinearLayout timePolicyLayout;

  @NonNull
  public final TextView timePolicyTitleTextView;

  @NonNull
  public final ScheduleView timePolicyView;

  @NonNull
  public final ImageView toggleStateImageView;

  @NonNull
  public final UserCalculationTableEntryView upperLeftCalculationView;

  @NonNull
  public final UserCalculationTableEntryView upperRightCalculationView;

  @NonNull
  public final LinearLayout violationsLayout;

  private ViewUserCalculationsBinding(@NonNull LinearLayout rootView,
      @NonNull UserCalculationTableEntryView bottomLeftCalculationView,
      @NonNull UserCalculationTableEntryView bottomRightCalculationView,
      @NonNull LinearLayout calculationsLayout,
      @NonNull LinearLayout calculationsTableBottomRowLayout,
      @NonNull LinearLayout calculationsTableTopRowLayout,
      @NonNull Guideline centerGuideline,
      @NonNull LinearLayout countersLayout,
      @NonNull FrameLayout ctaImageView,
      @NonNull TextView dailyBalanceTextView,
      @NonNull TextView dailyBalanceTitleTextView,
      @NonNull View headerDivider,
      @NonNull TextView runningBalanceTextView,
      @NonNull TextView runningBalanceTitleTextView,
      @NonNull LinearLayout timePolicyLayout,
      @NonNull TextView timePolicyTitleTextView,
      @NonNull ScheduleView timePolicyView,
      @NonNull ImageView toggleStateImageView,
      @NonNull UserCalculationTableEntryView upperLeftCalculationView,
      @NonNull UserCalculationTableEntryView upperRightCalculationView,
      @NonNull LinearLayout violationsLayout) {
    this.rootView = rootView;
    this.bottomLeftCalculationView = bottomLeftCalculationView;
    this.bottomRightCalculationView = bottomRightCalculationView;
    this.calculationsLayout = calculationsLayout;
    this.calculationsTableBottomRowLayout = calculationsTableBottomRowLayout;
    this.calculationsTableTopRowLayout = calculationsTableTopRowLayout;
    this.centerGuideline = centerGuideline;
    this.countersLayout = countersLayout;
    this.ctaImageView = ctaImageView;
    this.dailyBalanceTextView = dailyBalanceTextView;
    this.dailyBalanceTitleTextView = dailyBalanceTitleTextView;
    this.headerDivider = headerDivider;
    this.runningBalanceTextView = runningBalanceTextView;
    this.runningBalanceTitleTextView = runningBalanceTitleTextView;
    this.timePolicyLayout = timePolicyLayout;
    this.timePolicyTitleTextView = timePolicyTitleTextView;
    this.timePolicyView = timePolicyView;
    this.toggleStateImageView = toggleStateImageView;
    this.upperLeftCalculationView = upperLeftCalculationView;
    this.upperRightCalculationView = upperRightCalculationView;
    this.violationsLayout = violationsLayout;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers can use layout methods without
   * casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no container to build params
   * from, and the view is not attached anywhere; the caller must add getRoot to a hierarchy
   * itself.
   */
  @NonNull
  public static ViewUserCalculationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given it supplies layout params for the root during inflation; attachToParent
   * then decides whether the root is also added to it.
   */
  @NonNull
  public static ViewUserCalculationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, because LayoutInflater returns the parent rather than the
    // inflated view when it attaches itself; inflating detached keeps root pointing at the
    // layout's own top view, which bind needs.
    View root = inflater.inflate(R.layout.view_user_calculations, parent, false);
    // Adding by hand after inflation attaches the inflated root, carrying the layout params it got
    // from parent during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing id surfaces here as an exception, after the root may already have been added to
    // parent.
    return bind(root);
  }

  /**
   * Stops at the first missing id in the order of the checks below and reports only that one; for
   * example, if both timePolicyView and violationsLayout are absent, the timePolicyView check
   * breaks out first and only its name appears in the message.
   */
  @NonNull
  public static ViewUserCalculationsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported after the block.
    int id;
    // The labeled block lets each failed check jump past the constructor call to the error path
    // below; the block can only be left by a break or by the return at its end.
    missingId: {
      id = R.id.bottomLeftCalculationView;
      // findChildViewById searches the root's descendants rather than the root itself, and its
      // result type is inferred from this variable, so a view of another class under this id fails
      // with ClassCastException instead of returning null.
      UserCalculationTableEntryView bottomLeftCalculationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeftCalculationView == null) {
        break missingId;
      }

      id = R.id.bottomRightCalculationView;
      UserCalculationTableEntryView bottomRightCalculationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomRightCalculationView == null) {
        break missingId;
      }

      id = R.id.calculationsLayout;
      LinearLayout calculationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (calculationsLayout == null) {
        break missingId;
      }

      id = R.id.calculationsTableBottomRowLayout;
      LinearLayout calculationsTableBottomRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (calculationsTableBottomRowLayout == null) {
        break missingId;
      }

      id = R.id.calculationsTableTopRowLayout;
      LinearLayout calculationsTableTopRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (calculationsTableTopRowLayout == null) {
        break missingId;
      }

      id = R.id.centerGuideline;
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      id = R.id.countersLayout;
      LinearLayout countersLayout = ViewBindings.findChildViewById(rootView, id);
      if (countersLayout == null) {
        break missingId;
      }

      id = R.id.ctaImageView;
      FrameLayout ctaImageView = ViewBindings.findChildViewById(rootView, id);
      if (ctaImageView == null) {
        break missingId;
      }

      id = R.id.dailyBalanceTextView;
      TextView dailyBalanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (dailyBalanceTextView == null) {
        break missingId;
      }

      id = R.id.dailyBalanceTitleTextView;
      TextView dailyBalanceTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (dailyBalanceTitleTextView == null) {
        break missingId;
      }

      // Typed as plain View, so any class of view under this id passes the lookup.
      id = R.id.headerDivider;
      View headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.runningBalanceTextView;
      TextView runningBalanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (runningBalanceTextView == null) {
        break missingId;
      }

      id = R.id.runningBalanceTitleTextView;
      TextView runningBalanceTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (runningBalanceTitleTextView == null) {
        break missingId;
      }

      id = R.id.timePolicyLayout;
      LinearLayout timePolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (timePolicyLayout == null) {
        break missingId;
      }

      id = R.id.timePolicyTitleTextView;
      TextView timePolicyTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (timePolicyTitleTextView == null) {
        break missingId;
      }

      id = R.id.timePolicyView;
      ScheduleView timePolicyView = ViewBindings.findChildViewById(rootView, id);
      if (timePolicyView == null) {
        break missingId;
      }

      id = R.id.toggleStateImageView;
      ImageView toggleStateImageView = ViewBindings.findChildViewById(rootView, id);
      if (toggleStateImageView == null) {
        break missingId;
      }

      id = R.id.upperLeftCalculationView;
      UserCalculationTableEntryView upperLeftCalculationView = ViewBindings.findChildViewById(rootView, id);
      if (upperLeftCalculationView == null) {
        break missingId;
      }

      id = R.id.upperRightCalculationView;
      UserCalculationTableEntryView upperRightCalculationView = ViewBindings.findChildViewById(rootView, id);
      if (upperRightCalculationView == null) {
        break missingId;
      }

      id = R.id.violationsLayout;
      LinearLayout violationsLayout = ViewBindings.findChildViewById(rootView, id);
      if (violationsLayout == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only here, after all twenty lookups, so a root of another
      // class fails with ClassCastException at this point rather than up front.
      return new ViewUserCalculationsBinding((LinearLayout) rootView, bottomLeftCalculationView,
          bottomRightCalculationView, calculationsLayout, calculationsTableBottomRowLayout,
          calculationsTableTopRowLayout, centerGuideline, countersLayout, ctaImageView,
          dailyBalanceTextView, dailyBalanceTitleTextView, headerDivider, runningBalanceTextView,
          runningBalanceTitleTextView, timePolicyLayout, timePolicyTitleTextView, timePolicyView,
          toggleStateImageView, upperLeftCalculationView, upperRightCalculationView, violationsLayout);
    }
    // Turns the int id into its full resource name in the form package:type/entry, such as
    // si.welvevio:id/timePolicyView, so the message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so the id here is always the one whose lookup just returned
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
