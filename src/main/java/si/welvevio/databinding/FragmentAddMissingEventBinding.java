/*
 * Binds the views of the add-missing-event layout to final fields, so they can be used without id
 * lookups. inflate builds R.layout.fragment_add_missing_event and hands its root to bind. bind
 * checks eleven children in order and stops at the first one that is absent. It then throws with
 * that child's resource name, so only a fully resolved binding is ever constructed.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import si.welvevio.R;
import si.welvevio.views.common.Button;

public final class FragmentAddMissingEventBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final EditText commentEditText;

  @NonNull
  public final ScrollView contentView;

  @NonNull
  public final ConstraintLayout dateLayout;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView definitionTitleTextView;

  /**
   * Only the container is bound; none of its children have a field here.
   */
  @NonNull
  public final LinearLayout recentEventsLayout;

  @NonNull
  public final ConstraintLayout timeLayout;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  /**
   * Reached only from bind, once every argument has been found non-null.
   */
  private FragmentAddMissingEventBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button addButton, @NonNull EditText commentEditText, @NonNull ScrollView contentView,
      @NonNull ConstraintLayout dateLayout, @NonNull TextView dateTextView,
      @NonNull TextView definitionTitleTextView, @NonNull LinearLayout recentEventsLayout,
      @NonNull ConstraintLayout timeLayout, @NonNull TextView timeTextView,
      @NonNull MaterialToolbar toolbar, @NonNull View toolbarDivider) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.commentEditText = commentEditText;
    this.contentView = contentView;
    this.dateLayout = dateLayout;
    this.dateTextView = dateTextView;
    this.definitionTitleTextView = definitionTitleTextView;
    this.recentEventsLayout = recentEventsLayout;
    this.timeLayout = timeLayout;
    this.timeTextView = timeTextView;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddMissingEventBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddMissingEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root. The parent, if any, only
    // supplies layout params at this point.
    View root = inflater.inflate(R.layout.fragment_add_missing_event, parent, false);
    // Adds the root manually. parent must not be null when attachToParent is true, because it is
    // used unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup records its id first, then breaks out of the labeled block on null, so the error
   * path can name the first view that was not found.
   */
  @NonNull
  public static FragmentAddMissingEventBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addButton;
      Button addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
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

      id = R.id.dateLayout;
      ConstraintLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.definitionTitleTextView;
      TextView definitionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (definitionTitleTextView == null) {
        break missingId;
      }

      id = R.id.recentEventsLayout;
      LinearLayout recentEventsLayout = ViewBindings.findChildViewById(rootView, id);
      if (recentEventsLayout == null) {
        break missingId;
      }

      id = R.id.timeLayout;
      ConstraintLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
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

      // The cast requires the layout root to be a ConstraintLayout; any other root type makes this
      // line throw a ClassCastException.
      return new FragmentAddMissingEventBinding((ConstraintLayout) rootView, addButton,
          commentEditText, contentView, dateLayout, dateTextView, definitionTitleTextView,
          recentEventsLayout, timeLayout, timeTextView, toolbar, toolbarDivider);
    }
    // Converts the id held when the block exited into its resource name. For example, if
    // dateLayout is missing, the message ends in the entry name dateLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
