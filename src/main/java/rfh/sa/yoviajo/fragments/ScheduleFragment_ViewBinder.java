/*
 * Supplies ButterKnife with the binder for ScheduleFragment; bind only creates a
 * ScheduleFragment_ViewBinding, whose constructor does every lookup and listener setup.
 */
package rfh.sa.yoviajo.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleFragment_ViewBinder implements ViewBinder<ScheduleFragment> {
  @Override public Unbinder bind(Finder finder, ScheduleFragment target, Object source) {
    return new ScheduleFragment_ViewBinding<>(target, finder, source);
  }
}
