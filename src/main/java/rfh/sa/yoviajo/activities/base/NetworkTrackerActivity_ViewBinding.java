/*
 * Fills NetworkTrackerActivity.rootView with the view whose id is R.id.rootView when it is
 * constructed. unbind clears both that field and this object's own target reference.
 */
package rfh.sa.yoviajo.activities.base;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import rfh.sa.yoviajo.R;

public class NetworkTrackerActivity_ViewBinding<T extends NetworkTrackerActivity> implements Unbinder {
  protected T target;

  public NetworkTrackerActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.rootView = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;

    this.target = null;
  }
}
