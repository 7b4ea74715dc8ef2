/*
 * Wraps the inflated item_timeline_detail_schedule layout in a binding with typed references to
 * its ConstraintLayout root, two FrameLayouts, two plain Views and a TextView. inflate creates the
 * view tree and hands it to bind, which resolves all five children in a fixed order before it
 * constructs the instance. The first child that is not found stops the lookups, and its resource
 * name is reported in a NullPointerException, so a returned binding never holds a null field.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * A class used to access the layout binding for the timeline detail schedule item.
 */
public final class ItemTimelineDetailScheduleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A frame layout used to display the radial background.
   */
  @NonNull
  public final FrameLayout radialBackgroundLayout;

  /**
   * A frame layout used to display the rectangular background.
   */
  @NonNull
  public final FrameLayout rectangularBackgroundLayout;

  /**
   * A view used to display the rectangular background.
   */
  @NonNull
  public final View rectangularBackgroundView;

  /**
   * A view used to display the rectangular offset background.
   */
  @NonNull
  public final View rectangularOffsetBackgroundView;

  /**
   * A text view of the schedule item.
   */
  @NonNull
  public final TextView textView;

  private ItemTimelineDetailScheduleBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout radialBackgroundLayout,
      @NonNull FrameLayout rectangularBackgroundLayout,
      @NonNull View rectangularBackgroundView,
      @NonNull View rectangularOffsetBackgroundView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.radialBackgroundLayout = radialBackgroundLayout;
    this.rectangularBackgroundLayout = rectangularBackgroundLayout;
    this.rectangularBackgroundView = rectangularBackgroundView;
    this.rectangularOffsetBackgroundView = rectangularOffsetBackgroundView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineDetailScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimelineDetailScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; the parent is used only for layout
    // params. When attachToParent is true, the view is added afterwards, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_timeline_detail_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineDetailScheduleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup break out while id still holds the resource that
    // was not found. For example, if rectangularBackgroundView is absent, id equals
    // R.id.rectangularBackgroundView when control reaches the throw below.
    missingId: {
      id = R.id.radialBackgroundLayout;
      FrameLayout radialBackgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (radialBackgroundLayout == null) {
        break missingId;
      }

      id = R.id.rectangularBackgroundLayout;
      FrameLayout rectangularBackgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (rectangularBackgroundLayout == null) {
        break missingId;
      }

      // This child is typed only as View, so a view of any class with this id satisfies the
      // lookup.
      id = R.id.rectangularBackgroundView;
      View rectangularBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (rectangularBackgroundView == null) {
        break missingId;
      }

      id = R.id.rectangularOffsetBackgroundView;
      View rectangularOffsetBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (rectangularOffsetBackgroundView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast without a check; a layout whose root is not a ConstraintLayout throws
      // ClassCastException here.
      return new ItemTimelineDetailScheduleBinding((ConstraintLayout) rootView,
          radialBackgroundLayout, rectangularBackgroundLayout, rectangularBackgroundView,
          rectangularOffsetBackgroundView, textView);
    }
    // Turns the numeric id into its full resource name so the exception message shows which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
