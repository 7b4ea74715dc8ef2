package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * A class used to access the layout binding for the timeline row month item.
 */
public final class ItemTimelineRowMonthBinding implements ViewBinding {
  /**
   * Always the inflated root, cast to ConstraintLayout in bind().
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A view used to display the bottom divider.
   */
  @NonNull
  public final View dividerBottom;

  /**
   * A text view used to display the text.
   */
  @NonNull
  public final TextView textView;

  /**
   * Private, so the two child fields are set only after bind() has found both.
   */
  private ItemTimelineRowMonthBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerBottom, @NonNull TextView textView) {
    this.rootView = rootView;
    this.dividerBottom = dividerBottom;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineRowMonthBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no container layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimelineRowMonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_timeline_row_month, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineRowMonthBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The divider is checked first, so it is the one reported when both views are missing.
    missingId: {
      id = R.id.dividerBottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise ClassCastException is thrown here.
      return new ItemTimelineRowMonthBinding((ConstraintLayout) rootView, dividerBottom, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
