/*
 * Holds typed references to twenty child views of the new absence request screen layout, so a
 * caller can reach them without repeated lookups. A caller gets an instance from either inflate
 * method, both of which end in bind, or calls bind directly on a view tree it already inflated.
 * The private constructor leaves bind as the only way to build one. bind resolves each required ID
 * in a fixed order and either returns a fully populated binding or throws on the first ID it
 * cannot find, so every public field is non-null once an instance exists. The references are final
 * and never reassigned, so a view tree that is replaced needs a new binding.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import si.welvevio.R;
import si.welvevio.views.common.Button;
import si.welvevio.views.common.UIStateView;
import si.welvevio.views.common.typeGroup.CheckViewGroup;

public final class ActivityNewAbsenceRequestBinding implements ViewBinding {
  /**
   * The exact view that bind received, kept private and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final SwitchMaterial allDayAbsenceSwitch;

  @NonNull
  public final EditText commentEditText;

  @NonNull
  public final ScrollView contentView;

  @NonNull
  public final ConstraintLayout datePickerLayout;

  @NonNull
  public final ConstraintLayout endTimeLayout;

  @NonNull
  public final TextView endTimeTextView;

  @NonNull
  public final TextView fromDateTextView;

  @NonNull
  public final ConstraintLayout partialAbsenceLayout;

  @NonNull
  public final ConstraintLayout periodOptionsLayout;

  @NonNull
  public final TextView periodOptionsTextView;

  @NonNull
  public final TextView periodOptionsTitleTextView;

  /**
   * The two ComposeView fields only hold references to Compose hosts inside this view layout;
   * nothing in this class sets their content.
   */
  @NonNull
  public final ComposeView periodUnavailableWarningComposeView;

  @NonNull
  public final ConstraintLayout startTimeLayout;

  @NonNull
  public final TextView startTimeTextView;

  @NonNull
  public final UIStateView stateView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  @NonNull
  public final ComposeView typeComposeView;

  @NonNull
  public final CheckViewGroup typeGroupView;

  private ActivityNewAbsenceRequestBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button addButton, @NonNull SwitchMaterial allDayAbsenceSwitch,
      @NonNull EditText commentEditText, @NonNull ScrollView contentView,
      @NonNull ConstraintLayout datePickerLayout, @NonNull ConstraintLayout endTimeLayout,
      @NonNull TextView endTimeTextView, @NonNull TextView fromDateTextView,
      @NonNull ConstraintLayout partialAbsenceLayout,
      @NonNull ConstraintLayout periodOptionsLayout, @NonNull TextView periodOptionsTextView,
      @NonNull TextView periodOptionsTitleTextView,
      @NonNull ComposeView periodUnavailableWarningComposeView,
      @NonNull ConstraintLayout startTimeLayout, @NonNull TextView startTimeTextView,
      @NonNull UIStateView stateView, @NonNull MaterialToolbar toolbar,
      @NonNull View toolbarDivider, @NonNull ComposeView typeComposeView,
      @NonNull CheckViewGroup typeGroupView) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.allDayAbsenceSwitch = allDayAbsenceSwitch;
    this.commentEditText = commentEditText;
    this.contentView = contentView;
    this.datePickerLayout = datePickerLayout;
    this.endTimeLayout = endTimeLayout;
    this.endTimeTextView = endTimeTextView;
    this.fromDateTextView = fromDateTextView;
    this.partialAbsenceLayout = partialAbsenceLayout;
    this.periodOptionsLayout = periodOptionsLayout;
    this.periodOptionsTextView = periodOptionsTextView;
    this.periodOptionsTitleTextView = periodOptionsTitleTextView;
    this.periodUnavailableWarningComposeView = periodUnavailableWarningComposeView;
    this.startTimeLayout = startTimeLayout;
    this.startTimeTextView = startTimeTextView;
    this.stateView = stateView;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
    this.typeComposeView = typeComposeView;
    this.typeGroupView = typeGroupView;
  }

  /**
   * Returns the same object passed to bind, narrowed to ConstraintLayout by the cast in bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout_ attributes on the XML root are not resolved against
   * any container; use the three-argument form when the future parent is known.
   */
  @NonNull
  public static ActivityNewAbsenceRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so it can build matching layout params, and attachToRoot
   * is always false. Attaching by hand afterwards keeps root equal to the layout's own top view,
   * which bind needs; with attachToRoot true the inflater would return the parent instead. Passing
   * attachToParent true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static ActivityNewAbsenceRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_new_absence_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view with ViewBindings.findChildViewById, which searches rootView's
   * descendants but not rootView itself, in the order the fields are declared. The shared id
   * variable always holds the ID being checked, so when a lookup returns null the break leaves the
   * labeled block with id still naming the missing view.
   */
  @NonNull
  public static ActivityNewAbsenceRequestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any break lands after this block and skips the return, so only a complete set of lookups
    // reaches the constructor. Example: if addButton and allDayAbsenceSwitch are found but
    // commentEditText is not, id equals R.id.commentEditText at the break, and the thrown message
    // ends in that ID's resource name, of the form package:id/commentEditText.
    missingId: {
      id = R.id.addButton;
      // The lookup result is cast to the declared type on assignment. A view with this ID but a
      // different class throws ClassCastException and never reaches the missing-ID path. Button
      // here is si.welvevio.views.common.Button, not android.widget.Button.
      Button addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.allDayAbsenceSwitch;
      SwitchMaterial allDayAbsenceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allDayAbsenceSwitch == null) {
        break missingId;
      }

      id = R.id.commentEditText;
      EditText commentEditText = ViewBindings.findChildViewById(rootView, id);
      if (commentEditText == null) {
        break missingId;
      }

      id = R.id.contentView;
      ScrollView contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.datePickerLayout;
      ConstraintLayout datePickerLayout = ViewBindings.findChildViewById(rootView, id);
      if (datePickerLayout == null) {
        break missingId;
      }

      id = R.id.endTimeLayout;
      ConstraintLayout endTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (endTimeLayout == null) {
        break missingId;
      }

      id = R.id.endTimeTextView;
      TextView endTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (endTimeTextView == null) {
        break missingId;
      }

      id = R.id.fromDateTextView;
      TextView fromDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (fromDateTextView == null) {
        break missingId;
      }

      id = R.id.partialAbsenceLayout;
      ConstraintLayout partialAbsenceLayout = ViewBindings.findChildViewById(rootView, id);
      if (partialAbsenceLayout == null) {
        break missingId;
      }

      id = R.id.periodOptionsLayout;
      ConstraintLayout periodOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (periodOptionsLayout == null) {
        break missingId;
      }

      id = R.id.periodOptionsTextView;
      TextView periodOptionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (periodOptionsTextView == null) {
        break missingId;
      }

      id = R.id.periodOptionsTitleTextView;
      TextView periodOptionsTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (periodOptionsTitleTextView == null) {
        break missingId;
      }

      id = R.id.periodUnavailableWarningComposeView;
      ComposeView periodUnavailableWarningComposeView = ViewBindings.findChildViewById(rootView, id);
      if (periodUnavailableWarningComposeView == null) {
        break missingId;
      }

      id = R.id.startTimeLayout;
      ConstraintLayout startTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (startTimeLayout == null) {
        break missingId;
      }

      id = R.id.startTimeTextView;
      TextView startTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (startTimeTextView == null) {
        break missingId;
      }

      id = R.id.stateView;
      UIStateView stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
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

      id = R.id.typeComposeView;
      ComposeView typeComposeView = ViewBindings.findChildViewById(rootView, id);
      if (typeComposeView == null) {
        break missingId;
      }

      id = R.id.typeGroupView;
      CheckViewGroup typeGroupView = ViewBindings.findChildViewById(rootView, id);
      if (typeGroupView == null) {
        break missingId;
      }

      // The cast of rootView runs only here, after all twenty lookups, so a root of another class
      // surfaces as ClassCastException rather than as a missing view.
      return new ActivityNewAbsenceRequestBinding((ConstraintLayout) rootView, addButton,
          allDayAbsenceSwitch, commentEditText, contentView, datePickerLayout, endTimeLayout,
          endTimeTextView, fromDateTextView, partialAbsenceLayout, periodOptionsLayout,
          periodOptionsTextView, periodOptionsTitleTextView, periodUnavailableWarningComposeView,
          startTimeLayout, startTimeTextView, stateView, toolbar, toolbarDivider, typeComposeView,
          typeGroupView);
    }
    // getResourceName turns the integer ID into its package:type/name form to give a readable
    // message. Only the first missing view is reported, even if later IDs are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind and of every field
    // intact.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
