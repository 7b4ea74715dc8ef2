/*
 * Binds one recent event row: a LinearLayout root holding a time text and an event name text. The
 * inflate overloads create the row from view_recent_event, optionally add it to a parent, and pass
 * the root to bind. bind finds both texts by id and returns the binding. bind can also rebind a
 * row that already exists. A row missing either text makes bind throw a NullPointerException that
 * names the first missing id.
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
 * Binding for one recent event row: a time and an event name.
 */
public final class ViewRecentEventBinding implements ViewBinding {
  /**
   * This is the row root, returned by getRoot. It holds eventNameTextView and timeTextView
   * somewhere beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView eventNameTextView;

  @NonNull
  public final TextView timeTextView;

  private ViewRecentEventBinding(@NonNull LinearLayout rootView,
      @NonNull TextView eventNameTextView, @NonNull TextView timeTextView) {
    this.rootView = rootView;
    this.eventNameTextView = eventNameTextView;
    this.timeTextView = timeTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRecentEventBinding inflate(@NonNull LayoutInflater inflater) {
    // The row is created without a parent. Layout params from the layout's root are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRecentEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_recent_event, parent, false);
    // Attachment happens here, not inside inflate, so bind always receives the row root rather
    // than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRecentEventBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    missingId: {
      id = R.id.eventNameTextView;
      // The event name is checked first. If both texts are missing, the error names
      // eventNameTextView.
      TextView eventNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (eventNameTextView == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      // timeTextView is looked up only after eventNameTextView was found.
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout. Any other root throws ClassCastException
      // instead of the missing-view error.
      return new ViewRecentEventBinding((LinearLayout) rootView, eventNameTextView, timeTextView);
    }
    // The resource name turns the numeric id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
