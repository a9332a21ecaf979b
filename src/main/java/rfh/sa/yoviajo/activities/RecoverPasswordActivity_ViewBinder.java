/*
 * Factory that passes a RecoverPasswordActivity and its view source to
 * RecoverPasswordActivity_ViewBinding, which performs the lookups and serves as the returned
 * Unbinder.
 */
package rfh.sa.yoviajo.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecoverPasswordActivity_ViewBinder implements ViewBinder<RecoverPasswordActivity> {
  @Override public Unbinder bind(Finder finder, RecoverPasswordActivity target, Object source) {
    return new RecoverPasswordActivity_ViewBinding<>(target, finder, source);
  }
}
