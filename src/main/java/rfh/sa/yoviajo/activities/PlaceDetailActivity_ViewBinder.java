/*
 * Factory that passes a PlaceDetailActivity and its view source to
 * PlaceDetailActivity_ViewBinding, which does the lookups and is returned as the Unbinder.
 */
package rfh.sa.yoviajo.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlaceDetailActivity_ViewBinder implements ViewBinder<PlaceDetailActivity> {
  @Override public Unbinder bind(Finder finder, PlaceDetailActivity target, Object source) {
    return new PlaceDetailActivity_ViewBinding<>(target, finder, source);
  }
}
