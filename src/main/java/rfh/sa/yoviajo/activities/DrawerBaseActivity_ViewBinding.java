/*
 * Fills DrawerBaseActivity's three view fields from the source when constructed; unbind nulls them
 * again, once only.
 */
package rfh.sa.yoviajo.activities;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import rfh.sa.yoviajo.R;

public class DrawerBaseActivity_ViewBinding<T extends DrawerBaseActivity> implements Unbinder {
  protected T target;

  public DrawerBaseActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // A missing id or a view of another type fails here, naming the quoted field.
    target.navigationView = finder.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    target.drawerLayout = finder.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressbar_toolbar, "field 'progressBar'", SmoothProgressBar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navigationView = null;
    target.drawerLayout = null;
    target.progressBar = null;

    // Clearing the reference is what the check above detects.
    this.target = null;
  }
}
