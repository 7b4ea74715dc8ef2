/*
 * Holds two pairs of TextViews from layout_presence_status_clock, for the daily and the running
 * balance, each pair a value view and a title view. inflate creates the tree and calls bind. bind
 * can also be called on this layout's root when it already sits inside a larger tree. bind looks
 * the ids up in alphabetical order and throws NullPointerException naming the first missing one.
 */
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
 * Binding for the balance bar included in the clocking layout.
 */
public final class LayoutPresenceStatusClockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The binding sets no text; callers write the value and the title each to its own view.
   */
  @NonNull
  public final TextView dailyBalanceTextView;

  @NonNull
  public final TextView dailyBalanceTitleTextView;

  @NonNull
  public final TextView runningBalanceTextView;

  @NonNull
  public final TextView runningBalanceTitleTextView;

  /**
   * Private; bind passes the four views it found, in field order.
   */
  private LayoutPresenceStatusClockBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dailyBalanceTextView, @NonNull TextView dailyBalanceTitleTextView,
      @NonNull TextView runningBalanceTextView, @NonNull TextView runningBalanceTitleTextView) {
    this.rootView = rootView;
    this.dailyBalanceTextView = dailyBalanceTextView;
    this.dailyBalanceTitleTextView = dailyBalanceTitleTextView;
    this.runningBalanceTextView = runningBalanceTextView;
    this.runningBalanceTitleTextView = runningBalanceTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPresenceStatusClockBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is not attached and gets no parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPresenceStatusClockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.layout_presence_status_clock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a failure leaves root attached to parent.
    return bind(root);
  }

  @NonNull
  public static LayoutPresenceStatusClockBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    // Breaks skip the return and reach the throw below.
    missingId: {
      id = R.id.dailyBalanceTextView;
      // All four lookups expect a TextView; a view of another class under one of these ids throws
      // ClassCastException at assignment.
      TextView dailyBalanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (dailyBalanceTextView == null) {
        break missingId;
      }

      id = R.id.dailyBalanceTitleTextView;
      TextView dailyBalanceTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (dailyBalanceTitleTextView == null) {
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

      // Throws ClassCastException if root is not a LinearLayout.
      return new LayoutPresenceStatusClockBinding((LinearLayout) rootView, dailyBalanceTextView,
          dailyBalanceTitleTextView, runningBalanceTextView, runningBalanceTitleTextView);
    }
    // The message carries the package:id/name resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
