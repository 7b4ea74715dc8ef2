/*
 * Gives typed access to the views of an alert dialog layout: a title, a message, a text field
 * inside a TextInputLayout, a progress bar, a state indicator image, and positive and negative
 * text-view buttons. Instances come only from bind, reached directly or through inflate. bind
 * either fills all eight fields or throws NullPointerException naming the first missing view ID.
 * Every view is required, so a layout variant that drops one of them, such as the progress bar,
 * cannot be bound with this class even if the dialog never shows it.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import si.welvevio.R;

public final class DialogAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * editText and inputLayout are looked up independently; bind does not check that the EditText
   * sits inside the TextInputLayout, only that both IDs exist below the root.
   */
  @NonNull
  public final EditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final TextView negativeButton;

  @NonNull
  public final TextView positiveButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView stateIndicatorImageView;

  @NonNull
  public final TextView titleTextView;

  private DialogAlertBinding(@NonNull ConstraintLayout rootView, @NonNull EditText editText,
      @NonNull TextInputLayout inputLayout, @NonNull TextView messageTextView,
      @NonNull TextView negativeButton, @NonNull TextView positiveButton,
      @NonNull ProgressBar progressBar, @NonNull ImageView stateIndicatorImageView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.editText = editText;
    this.inputLayout = inputLayout;
    this.messageTextView = messageTextView;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.progressBar = progressBar;
    this.stateIndicatorImageView = stateIndicatorImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view equal to the dialog's root, which
    // bind casts to ConstraintLayout. The parent only supplies layout params here.
    View root = inflater.inflate(R.layout.dialog_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlertBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The single id variable is overwritten before each lookup, so after a break it still holds
    // the ID that produced null. For instance, a layout that lacks progressBar but contains the
    // five views checked before it leaves id equal to R.id.progressBar.
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      TextView negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      TextView positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.stateIndicatorImageView;
      ImageView stateIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (stateIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new DialogAlertBinding((ConstraintLayout) rootView, editText, inputLayout,
          messageTextView, negativeButton, positiveButton, progressBar, stateIndicatorImageView,
          titleTextView);
    }
    // Only the first missing ID is named. If both progressBar and titleTextView were absent, the
    // message would mention only progressBar, because the lookups stop at the first break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
