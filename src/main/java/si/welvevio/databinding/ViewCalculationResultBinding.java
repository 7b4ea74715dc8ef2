/*
 * Wraps one calculation result row, a LinearLayout holding a description text and a value text, in
 * typed fields. Both inflate overloads create the row from view_calculation_result and pass its
 * root to bind. bind finds the two text views by id and builds the binding. bind also works on a
 * row that already exists, for example one being reused. A row lacking either view ends in a
 * NullPointerException that names the missing id.
 */
package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * Binding for one calculation result row: a description and a value.
 */
public final class ViewCalculationResultBinding implements ViewBinding {
  /**
   * This is the row's own top-level LinearLayout, returned as is by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextView valueTextView;

  private ViewCalculationResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the row gets no layout params from a container. It stays unattached until the
   * caller adds it somewhere.
   */
  @NonNull
  public static ViewCalculationResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCalculationResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_calculation_result, parent, false);
    // attachToParent is checked only after bind's inputs exist, so a null parent fails here with a
    // NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // The same root view is bound whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static ViewCalculationResultBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    missingId: {
      id = R.id.descriptionTextView;
      // The lookup order fixes which id is reported. If both views are missing, the message names
      // descriptionTextView because it is checked first.
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. bind on any other view type throws
      // ClassCastException, not the missing-view error.
      return new ViewCalculationResultBinding((LinearLayout) rootView, descriptionTextView,
          valueTextView);
    }
    // This point is reached only through a break, so id always holds a real lookup target here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
