/*
 * Creates a PartnerActivity_ViewBinding for the target, which does the view lookups and returns it
 * as the Unbinder.
 */
package rfh.sa.yoviajo.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PartnerActivity_ViewBinder implements ViewBinder<PartnerActivity> {
  @Override public Unbinder bind(Finder finder, PartnerActivity target, Object source) {
    return new PartnerActivity_ViewBinding<>(target, finder, source);
  }
}
