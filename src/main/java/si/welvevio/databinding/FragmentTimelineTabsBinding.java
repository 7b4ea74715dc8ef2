/*
 * Holds the two required views of fragment_timeline_tabs. inflate creates the tree and calls bind,
 * which finds tabLayout and then viewPager and throws NullPointerException naming the first
 * missing one. The binding links nothing, so attaching the tabs to the pager is left to the
 * caller.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import si.welvevio.R;

/**
 * Binding for the timeline tabs: a TabLayout above a ViewPager2.
 */
public final class FragmentTimelineTabsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * A ViewPager2, while FragmentHistoryBinding's field with the same id is a ViewPager. The class
   * comes from each layout, and a mismatch throws ClassCastException in bind.
   */
  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private; built only by bind with views it found.
   */
  private FragmentTimelineTabsBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimelineTabsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is not attached and gets no parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimelineTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_timeline_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after addView, so a throw here leaves root attached.
    return bind(root);
  }

  @NonNull
  public static FragmentTimelineTabsBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    // Breaks skip the return and reach the throw below.
    missingId: {
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Throws ClassCastException if root is not a LinearLayout.
      return new FragmentTimelineTabsBinding((LinearLayout) rootView, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
