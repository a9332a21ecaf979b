/*
 * Fills RegisterActivity's annotated view fields by looking each resource id up in the source and
 * checking that it has the declared type, after the parent binding has filled
 * NetworkTrackerActivity's fields. unbind reverses this by calling the parent first and then
 * setting each field here back to null.
 */
package rfh.sa.yoviajo.activities;

import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.Finder;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.NetworkTrackerActivity_ViewBinding;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> extends NetworkTrackerActivity_ViewBinding<T> {
  public RegisterActivity_ViewBinding(T target, Finder finder, Object source) {
    // The parent's fields are bound first, so a failed lookup there stops binding before any field
    // here is set.
    super(target, finder, source);

    // Each lookup is required: a missing id or a view of a different type fails the whole bind,
    // and the quoted field name appears in the failure message.
    target.btnLogin = finder.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
    target.btnRegister = finder.findRequiredViewAsType(source, R.id.btnRegisterNormal, "field 'btnRegister'", Button.class);
    target.edtName = finder.findRequiredViewAsType(source, R.id.edtName, "field 'edtName'", EditText.class);
    target.edtEmail = finder.findRequiredViewAsType(source, R.id.edtEmail, "field 'edtEmail'", EditText.class);
    target.edtPassword = finder.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    target.tilName = finder.findRequiredViewAsType(source, R.id.tilName, "field 'tilName'", TextInputLayout.class);
    target.tilEmail = finder.findRequiredViewAsType(source, R.id.tilEmail, "field 'tilEmail'", TextInputLayout.class);
    target.tilPassword = finder.findRequiredViewAsType(source, R.id.tilPassword, "field 'tilPassword'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    T target = (T) this.target;
    super.unbind();

    // Clearing these fields drops the activity's references to its views once binding ends.
    target.btnLogin = null;
    target.btnRegister = null;
    target.edtName = null;
    target.edtEmail = null;
    target.edtPassword = null;
    target.tilName = null;
    target.tilEmail = null;
    target.tilPassword = null;
  }
}
