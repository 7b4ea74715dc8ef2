/*
 * Holds typed references to the views of the fragment_history layout, so callers need no id
 * lookups. Both inflate overloads build the tree and end in bind, which can also be called on a
 * tree inflated elsewhere. bind looks up each required id in turn and either builds the binding or
 * throws NullPointerException naming the first id not found, so a binding never holds a null view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import si.welvevio.R;

/**
 * Binding for the history pager: a date header with arrows above a ViewPager of days.
 */
public final class FragmentHistoryBinding implements ViewBinding {
  /**
   * The view bind was given, handed back by getRoot; the public fields are views beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final ImageView leftArrowImageView;

  @NonNull
  public final ImageView rightArrowImageView;

  @NonNull
  public final LinearLayout selectedDateLayout;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private, so instances come only from bind after every lookup succeeded.
   */
  private FragmentHistoryBinding(@NonNull LinearLayout rootView, @NonNull TextView dateTextView,
      @NonNull ImageView leftArrowImageView, @NonNull ImageView rightArrowImageView,
      @NonNull LinearLayout selectedDateLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.dateTextView = dateTextView;
    this.leftArrowImageView = leftArrowImageView;
    this.rightArrowImageView = rightArrowImageView;
    this.selectedDateLayout = selectedDateLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes get no LayoutParams from the inflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing, the exception leaves root already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    // Every path out of this block is a return or a break, so reaching the code after it always
    // means a lookup failed.
    missingId: {
      id = R.id.dateTextView;
      // The lookup goes by id among the views under rootView, not by position. The generic result
      // is cast to the declared type at assignment, so a view of another class throws
      // ClassCastException.
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.leftArrowImageView;
      ImageView leftArrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (leftArrowImageView == null) {
        break missingId;
      }

      id = R.id.rightArrowImageView;
      ImageView rightArrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (rightArrowImageView == null) {
        break missingId;
      }

      id = R.id.selectedDateLayout;
      LinearLayout selectedDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectedDateLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new FragmentHistoryBinding((LinearLayout) rootView, dateTextView, leftArrowImageView,
          rightArrowImageView, selectedDateLayout, viewPager);
    }
    // getResourceName gives the full name in package:id/name form, for example ending in
    // id/viewPager when the pager is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
