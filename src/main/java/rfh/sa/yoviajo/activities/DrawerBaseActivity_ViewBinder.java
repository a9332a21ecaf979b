/*
 * ButterKnife entry point that builds a DrawerBaseActivity_ViewBinding, which fills the activity's
 * bound views and returns the Unbinder that clears them.
 */
package rfh.sa.yoviajo.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DrawerBaseActivity_ViewBinder implements ViewBinder<DrawerBaseActivity> {
  @Override public Unbinder bind(Finder finder, DrawerBaseActivity target, Object source) {
    return new DrawerBaseActivity_ViewBinding<>(target, finder, source);
  }
}
