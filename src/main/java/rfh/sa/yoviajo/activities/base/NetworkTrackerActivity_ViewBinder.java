/*
 * Creates a NetworkTrackerActivity_ViewBinding for the given target and view source. That object
 * fills the target's fields and is returned as the Unbinder.
 */
package rfh.sa.yoviajo.activities.base;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NetworkTrackerActivity_ViewBinder
  implements ViewBinder<NetworkTrackerActivity> {
  @Override
  public Unbinder bind(Finder finder, NetworkTrackerActivity target, Object source) {
    return new NetworkTrackerActivity_ViewBinding<>(target, finder, source);
  }
}
