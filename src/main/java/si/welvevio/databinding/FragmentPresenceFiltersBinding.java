/*
 * Holds typed references to the eleven required views of fragment_presence_filters. inflate
 * creates the tree and calls bind, which walks the ids alphabetically, applyButton through
 * tagsTypeGroupView, and throws NullPointerException for the first one it cannot find. The three
 * filter groups come in pairs of a header TextView and a CheckViewGroup, and each pair is two
 * independent lookups. Only applyButton uses the project Button class; the close and reset
 * controls are a plain ImageView and TextView.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;
import si.welvevio.views.common.Button;
import si.welvevio.views.common.UIStateView;
import si.welvevio.views.common.typeGroup.CheckViewGroup;

/**
 * Binding for the presence filters sheet: header buttons, three check groups and the apply button.
 */
public final class FragmentPresenceFiltersBinding implements ViewBinding {
  /**
   * Cast from the view bind receives; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button applyButton;

  /**
   * An ImageView, not a Button class; the binding adds no click listener to it or to any other
   * view.
   */
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView departmentTextView;

  @NonNull
  public final CheckViewGroup departmentTypeGroupView;

  /**
   * A TextView rather than a Button class.
   */
  @NonNull
  public final TextView resetButton;

  /**
   * NestedScrollView from androidx.core, which can take part in nested scrolling with a parent
   * that supports it.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final UIStateView stateView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final CheckViewGroup statusTypeGroupView;

  @NonNull
  public final TextView tagsTextView;

  @NonNull
  public final CheckViewGroup tagsTypeGroupView;

  /**
   * Private; bind is the only caller and passes only views it found, in field order.
   */
  private FragmentPresenceFiltersBinding(@NonNull LinearLayout rootView,
      @NonNull Button applyButton, @NonNull ImageView closeButton,
      @NonNull TextView departmentTextView, @NonNull CheckViewGroup departmentTypeGroupView,
      @NonNull TextView resetButton, @NonNull NestedScrollView scrollView,
      @NonNull UIStateView stateView, @NonNull TextView statusTextView,
      @NonNull CheckViewGroup statusTypeGroupView, @NonNull TextView tagsTextView,
      @NonNull CheckViewGroup tagsTypeGroupView) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.closeButton = closeButton;
    this.departmentTextView = departmentTextView;
    this.departmentTypeGroupView = departmentTypeGroupView;
    this.resetButton = resetButton;
    this.scrollView = scrollView;
    this.stateView = stateView;
    this.statusTextView = statusTextView;
    this.statusTypeGroupView = statusTypeGroupView;
    this.tagsTextView = tagsTextView;
    this.tagsTypeGroupView = tagsTypeGroupView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPresenceFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no parent LayoutParams and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPresenceFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_presence_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Called after addView, so a lookup failure leaves the root added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentPresenceFiltersBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    // Every break leads to the throw after this block; the block's only normal exit is the return.
    missingId: {
      id = R.id.applyButton;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.departmentTextView;
      TextView departmentTextView = ViewBindings.findChildViewById(rootView, id);
      if (departmentTextView == null) {
        break missingId;
      }

      id = R.id.departmentTypeGroupView;
      // CheckViewGroup lookups are cast at assignment, so a different view class under this id
      // throws ClassCastException rather than reaching the missing-view path.
      CheckViewGroup departmentTypeGroupView = ViewBindings.findChildViewById(rootView, id);
      if (departmentTypeGroupView == null) {
        break missingId;
      }

      id = R.id.resetButton;
      TextView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.stateView;
      UIStateView stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.statusTypeGroupView;
      CheckViewGroup statusTypeGroupView = ViewBindings.findChildViewById(rootView, id);
      if (statusTypeGroupView == null) {
        break missingId;
      }

      id = R.id.tagsTextView;
      TextView tagsTextView = ViewBindings.findChildViewById(rootView, id);
      if (tagsTextView == null) {
        break missingId;
      }

      id = R.id.tagsTypeGroupView;
      CheckViewGroup tagsTypeGroupView = ViewBindings.findChildViewById(rootView, id);
      if (tagsTypeGroupView == null) {
        break missingId;
      }

      // The root cast is unchecked: a root that is not a LinearLayout throws ClassCastException
      // here, after all eleven lookups have succeeded.
      return new FragmentPresenceFiltersBinding((LinearLayout) rootView, applyButton, closeButton,
          departmentTextView, departmentTypeGroupView, resetButton, scrollView, stateView,
          statusTextView, statusTypeGroupView, tagsTextView, tagsTypeGroupView);
    }
    // getResourceName returns the package:id/name form, so the message carries the full id name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
