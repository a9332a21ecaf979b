/*
 * Fills SearchActivity's bound view fields from a view source and routes clicks on the search and
 * swap buttons to its onClick; unbind undoes each of these steps.
 */
package rfh.sa.yoviajo.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import rfh.sa.yoviajo.R;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the search button so unbind can remove its listener.
   */
  private View view2131689927;

  /**
   * Holds the swap button for the same reason.
   */
  private View view2131689916;

  public SearchActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The required lookups throw when a view is missing or has another type, naming the field in
    // the message.
    target.edtInitialPlace = finder.findRequiredViewAsType(source, R.id.edtInitialPlace, "field 'edtInitialPlace'", EditText.class);
    target.edtFinalPlace = finder.findRequiredViewAsType(source, R.id.edtFinalPlace, "field 'edtFinalPlace'", EditText.class);
    view = finder.findRequiredView(source, R.id.searchPlace, "field 'searchPlace' and method 'onClick'");
    target.searchPlace = finder.castView(view, R.id.searchPlace, "field 'searchPlace'", Button.class);
    view2131689927 = view;
    // DebouncingOnClickListener drops further clicks that come before the next frame, so a quick
    // double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.swap, "field 'swap' and method 'onClick'");
    target.swap = finder.castView(view, R.id.swap, "field 'swap'", ImageButton.class);
    view2131689916 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edtInitialPlace = null;
    target.edtFinalPlace = null;
    target.searchPlace = null;
    target.swap = null;

    view2131689927.setOnClickListener(null);
    view2131689927 = null;
    view2131689916.setOnClickListener(null);
    view2131689916 = null;

    this.target = null;
  }
}
