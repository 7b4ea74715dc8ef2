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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * A class used to access the layout binding for the timeline row day item.
 */
public final class ItemTimelineRowDayBinding implements ViewBinding {
  /**
   * The same view object as rootLayout, since bind() passes the cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * An image view used to display the arrow icon.
   */
  @NonNull
  public final ImageView arrowImageView;

  /**
   * A linear layout that holds the date layout.
   */
  @NonNull
  public final LinearLayout dateLayout;

  /**
   * A text view used to display the day text.
   */
  @NonNull
  public final TextView dayTextView;

  /**
   * A view used to display the divider.
   */
  @NonNull
  public final View divider;

  /**
   * A frame layout of the row.
   */
  @NonNull
  public final FrameLayout frameLayout;

  /**
   * A constraint layout which holds the root layout.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * A text view used to display the week day text.
   */
  @NonNull
  public final TextView weekdayTextView;

  /**
   * Private, so every instance is built by bind() with all seven child views present.
   */
  private ItemTimelineRowDayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowImageView, @NonNull LinearLayout dateLayout,
      @NonNull TextView dayTextView, @NonNull View divider, @NonNull FrameLayout frameLayout,
      @NonNull ConstraintLayout rootLayout, @NonNull TextView weekdayTextView) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.dateLayout = dateLayout;
    this.dayTextView = dayTextView;
    this.divider = divider;
    this.frameLayout = frameLayout;
    this.rootLayout = rootLayout;
    this.weekdayTextView = weekdayTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineRowDayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent: no container layout params, no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimelineRowDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent as true with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.item_timeline_row_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineRowDayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run in field order. The id of the first missing view is what the exception reports.
    missingId: {
      id = R.id.arrowImageView;
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.dateLayout;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.dayTextView;
      TextView dayTextView = ViewBindings.findChildViewById(rootView, id);
      if (dayTextView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // Not looked up, since the lookups search below rootView. The cast happens before the
      // weekday lookup, so a wrong root type throws ClassCastException even when weekdayTextView
      // is also missing.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.weekdayTextView;
      TextView weekdayTextView = ViewBindings.findChildViewById(rootView, id);
      if (weekdayTextView == null) {
        break missingId;
      }

      // The root is cast again here, so rootView and rootLayout always refer to the same object.
      return new ItemTimelineRowDayBinding((ConstraintLayout) rootView, arrowImageView, dateLayout,
          dayTextView, divider, frameLayout, rootLayout, weekdayTextView);
    }
    // For example, a missing weekday view reports package:id/weekdayTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
