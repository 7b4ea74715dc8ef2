/*
 * Holds the two required views of fragment_timeline. inflate creates the tree and calls bind,
 * which finds recyclerView and then uiStateView, throwing NullPointerException for the first
 * missing one.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;
import si.welvevio.views.common.UIStateView;

/**
 * Binding for one timeline page: a list of rows and a state view over it.
 */
public final class FragmentTimelineBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The id here is uiStateView, unlike stateView in the other bindings, so the layout must use
   * that exact id.
   */
  @NonNull
  public final UIStateView uiStateView;

  /**
   * Private; only bind builds it, after both lookups succeed.
   */
  private FragmentTimelineBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull UIStateView uiStateView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.uiStateView = uiStateView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is not attached and gets no parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a throw leaves root attached.
    return bind(root);
  }

  @NonNull
  public static FragmentTimelineBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    missingId: {
      // R.id.recyclerView is the same constant other layouts use, but the search is limited to
      // views under this rootView, so it finds this layout's list.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.uiStateView;
      UIStateView uiStateView = ViewBindings.findChildViewById(rootView, id);
      if (uiStateView == null) {
        break missingId;
      }

      // Throws ClassCastException if root is not a FrameLayout.
      return new FragmentTimelineBinding((FrameLayout) rootView, recyclerView, uiStateView);
    }
    // The message carries the full package:id/name resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
