/*
 * Lets ButterKnife bind a ScheduleWithTabs by creating a ScheduleWithTabs_ViewBinding, which fills
 * the views and serves as the returned Unbinder.
 */
package rfh.sa.yoviajo.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleWithTabs_ViewBinder implements ViewBinder<ScheduleWithTabs> {
  @Override public Unbinder bind(Finder finder, ScheduleWithTabs target, Object source) {
    return new ScheduleWithTabs_ViewBinding<>(target, finder, source);
  }
}
