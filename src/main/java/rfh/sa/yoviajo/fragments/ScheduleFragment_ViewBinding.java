/*
 * Binds ScheduleFragment's view fields with ButterKnife. The constructor looks up each required
 * view in source through the Finder, stores it on the target, and hooks three buttons to the
 * fragment's single onClick handler. unbind reverses this by nulling the target's fields and
 * detaching the click listeners, and it may run only once per binding. The three view-numbered
 * fields keep the button views so unbind can still reach them after the target's fields are
 * cleared.
 */
package rfh.sa.yoviajo.fragments;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.google.android.gms.maps.MapView;

import rfh.sa.yoviajo.R;

/**
 * Holds the target until unbind; a null target marks the binding as already cleared.
 */
public class ScheduleFragment_ViewBinding<T extends ScheduleFragment> implements Unbinder {
  protected T target;

  private View view2131689815;

  private View view2131689818;

  private View view2131689638;

  /**
   * Every lookup uses the required variant, so a view that is absent from source or has another
   * type ends binding with an exception instead of leaving a null field; each string names the
   * field for that message.
   */
  public ScheduleFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.txtScheduleContent = finder.findRequiredViewAsType(source, R.id.txtScheduleContent, "field 'txtScheduleContent'", TextView.class);
    target.companyName = finder.findRequiredViewAsType(source, R.id.companyName, "field 'companyName'", TextView.class);
    target.companyDescription = finder.findRequiredViewAsType(source, R.id.companyDescription, "field 'companyDescription'", TextView.class);
    // The button is fetched as a plain View first so that one reference can be cast for the field,
    // kept for unbind and given the listener.
    view = finder.findRequiredView(source, R.id.companyButton, "field 'companyButton' and method 'onClick'");
    target.companyButton = finder.castView(view, R.id.companyButton, "field 'companyButton'", Button.class);
    view2131689815 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
    // double tap does not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three buttons call the same target.onClick, which must tell them apart by the view
        // it receives.
        target.onClick(p0);
      }
    });
    target.cardCompany = finder.findRequiredViewAsType(source, R.id.cardCompany, "field 'cardCompany'", CardView.class);
    target.price = finder.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    view = finder.findRequiredView(source, R.id.reportButton, "field 'reportButton' and method 'onClick'");
    target.reportButton = finder.castView(view, R.id.reportButton, "field 'reportButton'", Button.class);
    view2131689818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cardContent = finder.findRequiredViewAsType(source, R.id.cardContent, "field 'cardContent'", CardView.class);
    target.mapView = finder.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    view = finder.findRequiredView(source, R.id.mapButton, "field 'mapButton' and method 'onClick'");
    target.mapButton = finder.castView(view, R.id.mapButton, "field 'mapButton'", Button.class);
    view2131689638 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cardTerminal = finder.findRequiredViewAsType(source, R.id.cardTerminal, "field 'cardTerminal'", CardView.class);
    target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", NestedScrollView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtScheduleContent = null;
    target.companyName = null;
    target.companyDescription = null;
    target.companyButton = null;
    target.cardCompany = null;
    target.price = null;
    target.reportButton = null;
    target.cardContent = null;
    target.mapView = null;
    target.mapButton = null;
    target.cardTerminal = null;
    target.container = null;
    target.progressBar = null;

    // Detaching drops the anonymous listeners that capture target, so the button views no longer
    // hold on to the fragment.
    view2131689815.setOnClickListener(null);
    view2131689815 = null;
    view2131689818.setOnClickListener(null);
    view2131689818 = null;
    view2131689638.setOnClickListener(null);
    view2131689638 = null;

    this.target = null;
  }
}
