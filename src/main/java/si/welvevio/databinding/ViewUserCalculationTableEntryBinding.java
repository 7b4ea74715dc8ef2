/*
 * Binds one calculation table cell: a LinearLayout root with a caption text, an indicator image
 * and a value text. The inflate overloads create the cell from view_user_calculation_table_entry,
 * optionally attach it, and pass its root to bind. bind looks up the caption, then the indicator,
 * then the value by id, and builds the binding only when all three exist. The first view missing
 * is named in a NullPointerException, so callers receive either a complete binding or that
 * exception.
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

import si.welvevio.R;

/**
 * Binding for one calculation table cell: a colour indicator, a value and a caption.
 */
public final class ViewUserCalculationTableEntryBinding implements ViewBinding {
  /**
   * This is the cell root, returned by getRoot. The three children are found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The caption text is separate from valueTextView. Each has its own id and field.
   */
  @NonNull
  public final TextView captionTextView;

  /**
   * The indicator is bound as an ImageView. A view of another type under this id fails with
   * ClassCastException.
   */
  @NonNull
  public final ImageView indicatorImageView;

  @NonNull
  public final TextView valueTextView;

  private ViewUserCalculationTableEntryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView captionTextView, @NonNull ImageView indicatorImageView,
      @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.captionTextView = captionTextView;
    this.indicatorImageView = indicatorImageView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUserCalculationTableEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the cell detached. The caller adds it to a table or row itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewUserCalculationTableEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.view_user_calculation_table_entry, parent, false);
    // The cell is added after inflation, so parent has to be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // The cell root, not the parent, is what bind searches.
    return bind(root);
  }

  @NonNull
  public static ViewUserCalculationTableEntryBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it names the first view found missing.
    int id;
    missingId: {
      id = R.id.captionTextView;
      // The caption comes first. If caption and value are both missing, the message names
      // captionTextView.
      TextView captionTextView = ViewBindings.findChildViewById(rootView, id);
      if (captionTextView == null) {
        break missingId;
      }

      id = R.id.indicatorImageView;
      // Reached only after the caption was found. A failure here leaves id at indicatorImageView.
      ImageView indicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorImageView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      // The last lookup. Once it passes, every field is non-null.
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. Any other type throws ClassCastException instead of
      // the missing-view message.
      return new ViewUserCalculationTableEntryBinding((LinearLayout) rootView, captionTextView,
          indicatorImageView, valueTextView);
    }
    // id always holds the lookup that returned null, because each id is assigned just before its
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
