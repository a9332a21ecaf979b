/*
 * Lets a user request a password-reset email. The recover button's handler checks the typed
 * address against the platform email pattern and the base class's connectivity flag, then asks
 * Firebase Auth to send the email. On success it shows a non-cancelable dialog, and dismissing
 * that dialog finishes the activity; on failure an error dialog reports an invalid address. Only
 * one dialog is tracked in currentDialog, and a new error dialog first dismisses any one still
 * showing.
 */
package rfh.sa.yoviajo.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.base.NetworkTrackerActivity;
import rfh.sa.yoviajo.utilities.ApplicationController;

public class RecoverPasswordActivity extends NetworkTrackerActivity implements View.OnClickListener {

    @BindView(R.id.edtResetPass) EditText edtEmail;
    @BindView(R.id.btnRecover) Button btnRecover;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    /**
     * Last dialog shown, kept so showErrorDialog can dismiss it before opening another.
     */
    private MaterialDialog currentDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Recuperar Contraseña");
    }

    @Override
    public void changeViewStatus(boolean enabled) {
        // Connectivity hook: the recover button is disabled while offline.
        btnRecover.setEnabled(enabled);
    }

    @Override
    public void retry() {

    }

    private void resetPassword() {
        String email = edtEmail.getText().toString();

        // validateEmail shows its own message on failure, so nothing more happens here.
        if(validateEmail(email)) {

            // isConnectedToInternet comes from the base class; an offline attempt stops here with
            // a dialog, before the progress bar appears.
            if(!isConnectedToInternet) {
                showErrorDialog("Necesita una conexión a internet para realizar el cambio de contraseña");
                return;
            }

            progressBar.setVisibility(View.VISIBLE);

            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // The progress bar is hidden for both outcomes before choosing which dialog to
                    // show.
                    progressBar.setVisibility(View.INVISIBLE);

                    if(task.isSuccessful()) {
                        currentDialog = new MaterialDialog.Builder(RecoverPasswordActivity.this)
                                .title("¡Listo!")
                                .content("Te hemos enviado un correo electrónico con las instrucciones para recuperar tu contraseña.")
                                .cancelable(false)
                                .positiveText("Ok")
                                .autoDismiss(true)
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Dismissing with Ok ends the screen; cancelable(false)
                                        // keeps back presses and outside taps from dismissing it
                                        // another way.
                                        finish();
                                    }
                                })
                                .build();

                        currentDialog.show();

                    } else {
                        // Every unsuccessful task, not only a rejected address, ends in this same
                        // message.
                        showErrorDialog("Correo inválido");
                    }
                }
            });
        }
    }

    /**
     * Returns true only for a non-empty string matching Patterns.EMAIL_ADDRESS; for example, ""
     * and "name@" both return false after showing R.string.invalid_email through the base class's
     * showNoConnectionMessage.
     */
    private boolean validateEmail(String email) {
        boolean isValidEmail = false;

        if(!email.isEmpty()) {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            Matcher matcher = pattern.matcher(email);

            if(matcher.matches())
                isValidEmail = true;
            else
                showNoConnectionMessage(R.string.invalid_email);
        } else
            showNoConnectionMessage(R.string.invalid_email);

        return isValidEmail;
    }

    private void showErrorDialog(String message) {
        // Any exception while dismissing or showing is caught and only logged, so a late callback
        // cannot crash the screen.
        try {
            if(currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }

            currentDialog = new MaterialDialog.Builder(this)
                    .title("Error")
                    .content(message)
                    .positiveText("Ok")
                    .autoDismiss(true)
                    .build();

            currentDialog.show();
        } catch(Exception ex) {
            Log.i("ex", "Can not show the dialog");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_recover_password;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRecover:
                resetPassword();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends one screen-view hit under this screen name.
        Tracker tracker = ApplicationController.getInstance().getDefaultTracker();
        tracker.setScreenName("Recover Password Activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
