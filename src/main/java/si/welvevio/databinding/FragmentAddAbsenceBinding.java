/*
 * Gives typed, direct access to the views of the add-absence layout, so callers use fields instead
 * of looking views up by id. An instance comes either from inflate, which builds
 * R.layout.fragment_add_absence and passes the result to bind, or from bind called on a view tree
 * that is already inflated. bind looks up each required child by id in a fixed order and throws on
 * the first one it cannot find. Because of that, a constructed instance never holds a null view.
 * Every field is final and is set once by the private constructor.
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

public final class FragmentAddAbsenceBinding implements ViewBinding {
  /**
   * This is the exact view handed to bind, cast to ConstraintLayout, not a child found by id. It
   * is private and reached only through getRoot.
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
  public final TextView definitionTitleTextView;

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
   * Looked up like any other view, but nothing is composed into it here. It shows no content until
   * a caller sets some.
   */
  @NonNull
  public final ComposeView periodUnavailableWarningComposeView;

  @NonNull
  public final ConstraintLayout startTimeLayout;

  @NonNull
  public final TextView startTimeTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  /**
   * Private, so the only way to build an instance is through bind, after every lookup has returned
   * a non-null view. The arguments follow the same order as the lookups in bind.
   */
  private FragmentAddAbsenceBinding(@NonNull ConstraintLayout rootView, @NonNull Button addButton,
      @NonNull SwitchMaterial allDayAbsenceSwitch, @NonNull EditText commentEditText,
      @NonNull ScrollView contentView, @NonNull ConstraintLayout datePickerLayout,
      @NonNull TextView definitionTitleTextView, @NonNull ConstraintLayout endTimeLayout,
      @NonNull TextView endTimeTextView, @NonNull TextView fromDateTextView,
      @NonNull ConstraintLayout partialAbsenceLayout, @NonNull ConstraintLayout periodOptionsLayout,
      @NonNull TextView periodOptionsTextView, @NonNull TextView periodOptionsTitleTextView,
      @NonNull ComposeView periodUnavailableWarningComposeView,
      @NonNull ConstraintLayout startTimeLayout, @NonNull TextView startTimeTextView,
      @NonNull MaterialToolbar toolbar, @NonNull View toolbarDivider) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.allDayAbsenceSwitch = allDayAbsenceSwitch;
    this.commentEditText = commentEditText;
    this.contentView = contentView;
    this.datePickerLayout = datePickerLayout;
    this.definitionTitleTextView = definitionTitleTextView;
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
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
  }

  /**
   * Satisfies ViewBinding by returning the top of the tree that every public field lives under.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The root therefore gets no layout params from a
   * container until someone adds it to one.
   */
  @NonNull
  public static FragmentAddAbsenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddAbsenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent. Passing the parent still lets the root's layout params be generated from that
    // container.
    View root = inflater.inflate(R.layout.fragment_add_absence, parent, false);
    // Attaching is done by hand after inflation. The parent is dereferenced with no check, so it
    // must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not the root was attached, it goes through the same lookup path in bind.
    return bind(root);
  }

  /**
   * Looks up each required view below rootView by id. The labeled block missingId lets any failed
   * lookup jump past the constructor straight to the error path.
   */
  @NonNull
  public static FragmentAddAbsenceBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it still holds the id that failed. For
    // example, if only the toolbar is absent, the block exits with id equal to R.id.toolbar.
    int id;
    missingId: {
      id = R.id.addButton;
      // findChildViewById returns null when no view with this id exists below rootView. The result
      // type is fixed by this assignment, so a view with the right id but a different class fails
      // with a ClassCastException instead of the missing-view error.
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

      id = R.id.definitionTitleTextView;
      TextView definitionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (definitionTitleTextView == null) {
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

      // Reached only when all eighteen lookups succeed. The cast assumes the layout root is a
      // ConstraintLayout; a root of any other type fails here with a ClassCastException.
      return new FragmentAddAbsenceBinding((ConstraintLayout) rootView, addButton,
          allDayAbsenceSwitch, commentEditText, contentView, datePickerLayout,
          definitionTitleTextView, endTimeLayout, endTimeTextView, fromDateTextView,
          partialAbsenceLayout, periodOptionsLayout, periodOptionsTextView,
          periodOptionsTitleTextView, periodUnavailableWarningComposeView, startTimeLayout,
          startTimeTextView, toolbar, toolbarDivider);
    }
    // getResourceName turns the numeric id into a readable package:type/name string for the
    // message. It throws Resources.NotFoundException if the id is unknown to rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
