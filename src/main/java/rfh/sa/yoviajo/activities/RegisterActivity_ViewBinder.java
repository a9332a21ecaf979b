/*
 * Supplies a RegisterActivity_ViewBinding for a RegisterActivity, so binding that activity fills
 * its annotated view fields from the given source.
 */
package rfh.sa.yoviajo.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RegisterActivity_ViewBinder implements ViewBinder<RegisterActivity> {
  @Override public Unbinder bind(Finder finder, RegisterActivity target, Object source) {
    return new RegisterActivity_ViewBinding<>(target, finder, source);
  }
}
