package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * A class used to access the layout binding for the presence item.
 */
public final class ItemPresenceBinding implements ViewBinding {
  /**
   * Every public field is non-null once built, because bind() checks each view before calling the
   * private constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A linear layout that holds the clock info layout.
   */
  @NonNull
  public final LinearLayout clockInfoLayout;

  /**
   * A text view used to display the clock location text.
   */
  @NonNull
  public final TextView clockLocationTextView;

  /**
   * A text view used to display the clock timestamp text.
   */
  @NonNull
  public final TextView clockTimestampTextView;

  /**
   * An image view used to display the location icon.
   */
  @NonNull
  public final ImageView locationIconImageView;

  /**
   * A text view used to display the name text.
   */
  @NonNull
  public final TextView nameTextView;

  /**
   * An image view used to display the presence icon.
   */
  @NonNull
  public final ImageView presenceIconImageView;

  /**
   * A compose view used to display the profile image.
   */
  @NonNull
  public final ComposeView profileImageView;

  /**
   * An image view used to display the status indicator icon.
   */
  @NonNull
  public final ImageView statusIndicatorImageView;

  /**
   * A text view used to display the status text.
   */
  @NonNull
  public final TextView statusTextView;

  /**
   * Private, so instances come only from inflate() or bind(), which rejects any missing view.
   */
  private ItemPresenceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout clockInfoLayout, @NonNull TextView clockLocationTextView,
      @NonNull TextView clockTimestampTextView, @NonNull ImageView locationIconImageView,
      @NonNull TextView nameTextView, @NonNull ImageView presenceIconImageView,
      @NonNull ComposeView profileImageView, @NonNull ImageView statusIndicatorImageView,
      @NonNull TextView statusTextView) {
    this.rootView = rootView;
    this.clockInfoLayout = clockInfoLayout;
    this.clockLocationTextView = clockLocationTextView;
    this.clockTimestampTextView = clockTimestampTextView;
    this.locationIconImageView = locationIconImageView;
    this.nameTextView = nameTextView;
    this.presenceIconImageView = presenceIconImageView;
    this.profileImageView = profileImageView;
    this.statusIndicatorImageView = statusIndicatorImageView;
    this.statusTextView = statusTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPresenceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params, and the row is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent only supplies layout params here. Adding happens below, so attachToParent set to
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_presence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresenceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Views are checked in this fixed order, and id always holds the current one. The error
    // therefore names the first missing view, even if later ones are missing too.
    missingId: {
      id = R.id.clockInfoLayout;
      LinearLayout clockInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (clockInfoLayout == null) {
        break missingId;
      }

      id = R.id.clockLocationTextView;
      TextView clockLocationTextView = ViewBindings.findChildViewById(rootView, id);
      if (clockLocationTextView == null) {
        break missingId;
      }

      id = R.id.clockTimestampTextView;
      TextView clockTimestampTextView = ViewBindings.findChildViewById(rootView, id);
      if (clockTimestampTextView == null) {
        break missingId;
      }

      id = R.id.locationIconImageView;
      ImageView locationIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (locationIconImageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.presenceIconImageView;
      ImageView presenceIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (presenceIconImageView == null) {
        break missingId;
      }

      id = R.id.profileImageView;
      // The lookup returns whatever type the variable declares. If the layout puts a view of
      // another class under this id, a ClassCastException is thrown instead of the missing-view
      // error.
      ComposeView profileImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileImageView == null) {
        break missingId;
      }

      id = R.id.statusIndicatorImageView;
      ImageView statusIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. It is cast only after all nine children are found, so
      // a missing child is reported before a wrong root type.
      return new ItemPresenceBinding((ConstraintLayout) rootView, clockInfoLayout,
          clockLocationTextView, clockTimestampTextView, locationIconImageView, nameTextView,
          presenceIconImageView, profileImageView, statusIndicatorImageView, statusTextView);
    }
    // The resource name reads like package:id/statusTextView, giving a message that points
    // straight at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
