package si.welvevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.welvevio.R;

/**
 * A class used to access the layout binding for the progress bar item.
 */
public final class ItemProgressBarBinding implements ViewBinding {
  /**
   * All five fields are set only by bind(), after each child lookup has succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A constraint layout that holds the load more error layout.
   */
  @NonNull
  public final ConstraintLayout loadMoreErrorLayout;

  /**
   * A text view used to display the load more text.
   */
  @NonNull
  public final TextView loadMoreTextView;

  /**
   * A progress bar used to display progress.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * A text view of the progress bar item.
   */
  @NonNull
  public final TextView textView4;

  private ItemProgressBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout loadMoreErrorLayout, @NonNull TextView loadMoreTextView,
      @NonNull ProgressBar progressBar, @NonNull TextView textView4) {
    this.rootView = rootView;
    this.loadMoreErrorLayout = loadMoreErrorLayout;
    this.loadMoreTextView = loadMoreTextView;
    this.progressBar = progressBar;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProgressBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; attachToParent only triggers the addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProgressBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is assigned before its lookup, so the failure path always reports the view that was
    // just checked.
    missingId: {
      id = R.id.loadMoreErrorLayout;
      // This nested ConstraintLayout is a child found by id, unlike the root, which is cast
      // directly.
      ConstraintLayout loadMoreErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreErrorLayout == null) {
        break missingId;
      }

      id = R.id.loadMoreTextView;
      TextView loadMoreTextView = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The name textView4 comes from the id in the layout, and renaming either breaks the lookup.
      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // The root is cast last. A non-ConstraintLayout root with all children present throws
      // ClassCastException here.
      return new ItemProgressBarBinding((ConstraintLayout) rootView, loadMoreErrorLayout,
          loadMoreTextView, progressBar, textView4);
    }
    // For example, a missing progress bar gives "Missing required view with ID:
    // package:id/progressBar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
