/*
 * Holds the four required views of fragment_presence_list. inflate creates the tree and hands its
 * root to bind, which finds recyclerView, searchBarView, stateView and swipeRefreshLayout in that
 * order and throws NullPointerException for the first missing one. Lookups go by id, not by
 * nesting, so each view is found wherever it sits under the root.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;
import si.welvevio.views.common.SearchBarView;
import si.welvevio.views.common.UIStateView;

/**
 * Binding for the presence list: a refreshable list under a search bar, with a state view.
 */
public final class FragmentPresenceListBinding implements ViewBinding {
  /**
   * Cast from the root given to bind; getRoot returns this instance.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchBarView searchBarView;

  @NonNull
  public final UIStateView stateView;

  /**
   * The binding only holds the refresh layout; refresh listeners and the refreshing flag are left
   * to the caller.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentPresenceListBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull SearchBarView searchBarView,
      @NonNull UIStateView stateView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.searchBarView = searchBarView;
    this.stateView = stateView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPresenceListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no LayoutParams from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPresenceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_presence_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after addView, so a throw here leaves root attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentPresenceListBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    // Breaks land on the throw below; only the return leaves the block normally.
    missingId: {
      id = R.id.recyclerView;
      // Cast to RecyclerView at assignment; another view class under this id throws
      // ClassCastException.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchBarView;
      SearchBarView searchBarView = ViewBindings.findChildViewById(rootView, id);
      if (searchBarView == null) {
        break missingId;
      }

      id = R.id.stateView;
      UIStateView stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a FrameLayout.
      return new FragmentPresenceListBinding((FrameLayout) rootView, recyclerView, searchBarView,
          stateView, swipeRefreshLayout);
    }
    // The message carries the full package:id/name resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
