/*
 * Binds the title, message, content container and two text-view buttons of one dialog layout to
 * final fields, and builds instances only through bind. The inflate methods inflate the layout and
 * hand its root to bind. bind checks each ID in order and throws NullPointerException naming the
 * first one absent, so a returned instance never has a null field.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

public final class DialogAbsenceOverlappingHolidaysBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView messageTextView;

  /**
   * Both action controls are plain TextView objects; nothing in this class attaches click handling
   * to them, so the caller sets it.
   */
  @NonNull
  public final TextView overrideButton;

  @NonNull
  public final TextView skipButton;

  @NonNull
  public final TextView titleTextView;

  private DialogAbsenceOverlappingHolidaysBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull TextView messageTextView,
      @NonNull TextView overrideButton, @NonNull TextView skipButton,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.messageTextView = messageTextView;
    this.overrideButton = overrideButton;
    this.skipButton = skipButton;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAbsenceOverlappingHolidaysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAbsenceOverlappingHolidaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout's own root, not the
    // parent. Attaching to the parent, if requested, happens separately, and a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_absence_overlapping_holidays, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAbsenceOverlappingHolidaysBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and the first null breaks out with id still set to that view's
    // ID, so the message below names it. For example, if the first three views are found but
    // skipButton is not, the message carries skipButton's resource name.
    missingId: {
      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.overrideButton;
      TextView overrideButton = ViewBindings.findChildViewById(rootView, id);
      if (overrideButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only when all five views were found; the cast throws ClassCastException if the
      // inflated root is not a ConstraintLayout.
      return new DialogAbsenceOverlappingHolidaysBinding((ConstraintLayout) rootView, contentLayout,
          messageTextView, overrideButton, skipButton, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
