/*
 * Assigns each @BindView field of a ScheduleWithTabs from the views in source, and clears those
 * fields again on unbind. The constructor looks up all eleven ids through the Finder, checking
 * each view's type. findRequiredViewAsType throws when a view is missing or has the wrong type, so
 * the layout must contain every id. The fields are package-private so this class, in the same
 * package, can write them directly.
 */
package rfh.sa.yoviajo.activities;

import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import rfh.sa.yoviajo.R;

public class ScheduleWithTabs_ViewBinding<T extends ScheduleWithTabs> implements Unbinder {
  /**
   * Kept so unbind can reach the fields; it becomes null once the bindings are cleared.
   */
  protected T target;

  public ScheduleWithTabs_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.swap = finder.findRequiredViewAsType(source, R.id.swap, "field 'swap'", ImageButton.class);
    target.title1 = finder.findRequiredViewAsType(source, R.id.title1, "field 'title1'", TextView.class);
    target.title2 = finder.findRequiredViewAsType(source, R.id.title2, "field 'title2'", TextView.class);
    target.title3 = finder.findRequiredViewAsType(source, R.id.title3, "field 'title3'", TextView.class);
    target.circle1 = finder.findRequiredViewAsType(source, R.id.circle1, "field 'circle1'", ImageView.class);
    target.circle2 = finder.findRequiredViewAsType(source, R.id.circle2, "field 'circle2'", ImageView.class);
    target.circle3 = finder.findRequiredViewAsType(source, R.id.circle3, "field 'circle3'", ImageView.class);
    target.pager = finder.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.timeline1 = finder.findRequiredViewAsType(source, R.id.timeline1, "field 'timeline1'", ImageView.class);
    target.timeline2 = finder.findRequiredViewAsType(source, R.id.timeline2, "field 'timeline2'", ImageView.class);
    target.busImage = finder.findRequiredViewAsType(source, R.id.busImage, "field 'busImage'", ImageView.class);
  }

  /**
   * Nulls every bound field so the views can be released; because target is cleared last, a second
   * call throws IllegalStateException.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swap = null;
    target.title1 = null;
    target.title2 = null;
    target.title3 = null;
    target.circle1 = null;
    target.circle2 = null;
    target.circle3 = null;
    target.pager = null;
    target.timeline1 = null;
    target.timeline2 = null;
    target.busImage = null;

    this.target = null;
  }
}
