/*
 * Binds the location-reminders screen: a ConstraintLayout root with a SwitchCompat for geo
 * notifications, a MaterialToolbar and a divider View. Both inflate overloads end in bind, which
 * resolves the three children by id in declaration order and either returns a binding holding all
 * of them or throws a NullPointerException naming the first one it could not find.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import si.welvevio.R;

public final class ActivityLocationRemindersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat geoNotificationsSwitch;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  private ActivityLocationRemindersBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat geoNotificationsSwitch, @NonNull MaterialToolbar toolbar,
      @NonNull View toolbarDivider) {
    this.rootView = rootView;
    this.geoNotificationsSwitch = geoNotificationsSwitch;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocationRemindersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocationRemindersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false makes inflate return the layout's own root for bind; when
    // attachToParent is true the view is added to parent afterwards, which must not be null.
    View root = inflater.inflate(R.layout.activity_location_reminders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocationRemindersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Example: if the toolbar is missing, id is R.id.toolbar when the break happens, so the
    // message names the toolbar even if the divider is also missing.
    missingId: {
      id = R.id.geoNotificationsSwitch;
      SwitchCompat geoNotificationsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (geoNotificationsSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarDivider;
      View toolbarDivider = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDivider == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException.
      return new ActivityLocationRemindersBinding((ConstraintLayout) rootView,
          geoNotificationsSwitch, toolbar, toolbarDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
