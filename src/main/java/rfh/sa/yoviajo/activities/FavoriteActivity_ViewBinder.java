/*
 * ButterKnife binder for FavoriteActivity: bind returns a new FavoriteActivity_ViewBinding, which
 * serves as the Unbinder for the target's views.
 */
package rfh.sa.yoviajo.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FavoriteActivity_ViewBinder implements ViewBinder<FavoriteActivity> {
  @Override public Unbinder bind(Finder finder, FavoriteActivity target, Object source) {
    return new FavoriteActivity_ViewBinding<>(target, finder, source);
  }
}
