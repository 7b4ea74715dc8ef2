package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * A class used to access the layout binding for the timeline detail balance item.
 */
public final class ItemTimelineDetailBalanceBinding implements ViewBinding {
  /**
   * A LinearLayout, unlike most item layouts, so getRoot() returns that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A text view used to display the daily title text.
   */
  @NonNull
  public final TextView dailyTitleTextView;

  /**
   * A text view used to display the daily value text.
   */
  @NonNull
  public final TextView dailyValueTextView;

  /**
   * A text view used to display the running title text.
   */
  @NonNull
  public final TextView runningTitleTextView;

  /**
   * A text view used to display the running value text.
   */
  @NonNull
  public final TextView runningValueTextView;

  /**
   * Private, so the only way to get an instance is through inflate() or bind().
   */
  private ItemTimelineDetailBalanceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dailyTitleTextView, @NonNull TextView dailyValueTextView,
      @NonNull TextView runningTitleTextView, @NonNull TextView runningValueTextView) {
    this.rootView = rootView;
    this.dailyTitleTextView = dailyTitleTextView;
    this.dailyValueTextView = dailyValueTextView;
    this.runningTitleTextView = runningTitleTextView;
    this.runningValueTextView = runningValueTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineDetailBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so no container layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimelineDetailBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only. attachToParent as true requires a non-null parent,
    // otherwise addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_timeline_detail_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineDetailBalanceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The four text views are checked in order: daily title, daily value, running title, running
    // value. The error names the first one absent.
    missingId: {
      id = R.id.dailyTitleTextView;
      TextView dailyTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (dailyTitleTextView == null) {
        break missingId;
      }

      id = R.id.dailyValueTextView;
      TextView dailyValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (dailyValueTextView == null) {
        break missingId;
      }

      id = R.id.runningTitleTextView;
      TextView runningTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (runningTitleTextView == null) {
        break missingId;
      }

      // All four lookups are scoped to rootView, so matching ids elsewhere in the screen do not
      // interfere.
      id = R.id.runningValueTextView;
      TextView runningValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (runningValueTextView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all children were
      // found.
      return new ItemTimelineDetailBalanceBinding((LinearLayout) rootView, dailyTitleTextView,
          dailyValueTextView, runningTitleTextView, runningValueTextView);
    }
    // For example, a missing running value reports package:id/runningValueTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
