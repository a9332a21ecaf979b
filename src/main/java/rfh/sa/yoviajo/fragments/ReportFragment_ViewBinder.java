/*
 * Butter Knife binder for ReportFragment: bind passes the target, finder and source to a new
 * ReportFragment_ViewBinding, which it returns as the Unbinder.
 */
package rfh.sa.yoviajo.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ReportFragment_ViewBinder implements ViewBinder<ReportFragment> {
  @Override public Unbinder bind(Finder finder, ReportFragment target, Object source) {
    return new ReportFragment_ViewBinding<>(target, finder, source);
  }
}
