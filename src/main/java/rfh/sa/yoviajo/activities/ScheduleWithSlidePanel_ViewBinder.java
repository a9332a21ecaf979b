/*
 * Supplies a ScheduleWithSlidePanel_ViewBinding for a ScheduleWithSlidePanel, so binding that
 * activity fills its annotated view fields from the given source.
 */
package rfh.sa.yoviajo.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleWithSlidePanel_ViewBinder implements ViewBinder<ScheduleWithSlidePanel> {
  @Override public Unbinder bind(Finder finder, ScheduleWithSlidePanel target, Object source) {
    return new ScheduleWithSlidePanel_ViewBinding<>(target, finder, source);
  }
}
