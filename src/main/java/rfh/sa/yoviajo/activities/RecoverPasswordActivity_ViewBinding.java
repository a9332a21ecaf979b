/*
 * Finds the email field, progress bar and recover button by id in the source and assigns them to
 * the activity, after the parent binding has bound its views. unbind lets the parent release
 * first, then nulls these three fields. A missing id or wrong view type fails at bind time, naming
 * the field.
 */
package rfh.sa.yoviajo.activities;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.internal.Finder;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.NetworkTrackerActivity_ViewBinding;

public class RecoverPasswordActivity_ViewBinding<T extends RecoverPasswordActivity> extends NetworkTrackerActivity_ViewBinding<T> {
  public RecoverPasswordActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.edtEmail = finder.findRequiredViewAsType(source, R.id.edtResetPass, "field 'edtEmail'", EditText.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.btnRecover = finder.findRequiredViewAsType(source, R.id.btnRecover, "field 'btnRecover'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;

    super.unbind();

    target.edtEmail = null;
    target.progressBar = null;
    target.btnRecover = null;
  }
}
