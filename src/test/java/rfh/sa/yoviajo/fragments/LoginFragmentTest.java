/*
 * Checks the sign-in screen's failure dialogs, its skip prompt and its two links on a
 * LoginActivity built fresh for every test. Every failure path ends in errorShown, which idles,
 * takes the latest MaterialDialog and checks it is titled Error. It also checks the user is still
 * signed out and the login button is enabled, then dismisses the dialog and returns its message.
 * Password cases go through signInWith, which fills both fields and presses login. Provider cases
 * go through providerAnswers, which presses a provider button and sends a chosen result back to
 * the screen it started.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.LoginActivity;
import rfh.sa.yoviajo.activities.RecoverPasswordActivity;
import rfh.sa.yoviajo.activities.RegisterActivity;
import rfh.sa.yoviajo.utilities.ApplicationController;

/** The login form's failures, its skip prompt and its links, on LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // Built in setUp because every test uses the same screen; AppHost.idle runs before the
        // first test step.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        AppHost.idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private String errorShown() {
        AppHost.idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", dialog.getTitleView().getText().toString());
        // After any failure, the app's authentication data must still report that no user is
        // authenticated.
        assertFalse(ApplicationController.getInstance().getAuthenticationData().isAuthenticated());
        assertTrue(activity.findViewById(R.id.btn_login_normal).isEnabled());
        // Dismissed before returning, so the next failure's dialog is the only one showing.
        dialog.dismiss();
        return dialog.getContentView().getText().toString();
    }

    private String signInWith(String email, String password) {
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btn_login_normal).performClick();
        return errorShown();
    }

    @Test
    public void passwordSignInFailuresShowTheirMessages() throws Exception {
        // The account is created and then signed out, so the wrong-password case has a real user
        // and the unknown-address case does not.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("carla.login@example.com", "secreto3");
        FirebaseAuth.getInstance().signOut();
        // An address without @ is rejected with its own message. A password of three spaces counts
        // as missing.
        assertEquals("Correo inválido", signInWith("carla.login", "secreto3"));
        assertEquals("Ingresar contraseña", signInWith("carla.login@example.com", "   "));
        // A well-formed unknown address and a wrong password for the known address each produce
        // their own message.
        assertEquals("Correo electrónico inválido.", signInWith("nadie.login@example.com", "secreto3"));
        assertEquals("Contraseña inválida", signInWith("carla.login@example.com", "secreto4"));
    }

    /** Starts the provider's sign-in screen and hands back its result. */
    private String providerAnswers(int button, int resultCode, Intent data) {
        activity.findViewById(button).performClick();
        // The provider button starts a screen for a result, and its intent is kept so the result
        // can be matched to it.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // When no data is given, the started intent itself goes back as the result data.
        shadowOf(activity).receiveResult(screen, resultCode, data == null ? screen : data);
        return errorShown();
    }

    @Test
    public void providerFailuresShowTheirMessages() {
        // A cancelled result reads Cancelado for both providers.
        assertEquals("Cancelado", providerAnswers(R.id.btn_login_facebook, Activity.RESULT_CANCELED, null));
        assertEquals("Cancelado", providerAnswers(R.id.btn_login_google, Activity.RESULT_CANCELED, null));
        // An OK result carrying an empty intent gives the provider error message.
        assertEquals("Error del proveedor.", providerAnswers(R.id.btn_login_google, Activity.RESULT_OK, new Intent()));
        // An OK result whose Facebook access-token extra is not a real token is rejected as
        // invalid credentials.
        Intent badToken = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "no-es-un-token");
        assertEquals("Credenciales inválidos", providerAnswers(R.id.btn_login_facebook, Activity.RESULT_OK, badToken));
    }

    @Test
    public void skippingAsksThenLeaves() {
        activity.findViewById(R.id.btn_omit).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saltar este paso?", dialog.getTitleView().getText().toString());
        // Pressing the negative action in the skip prompt finishes the activity.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenRegistrationAndPasswordReset() {
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.txt_forgot_password).performClick();
        assertEquals(RecoverPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedSignInClosesTheProgressDialog() {
        // The Google button shows the Iniciando progress dialog, which is kept so the test can
        // check that it closes.
        activity.findViewById(R.id.btn_login_google).performClick();
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Iniciando", progress.getTitleView().getText().toString());
        ((LoginFragment) activity.getSupportFragmentManager().findFragmentByTag("login_fragment")).onAuthenticationFailed();
        // A failure reported this way shows the network_error string.
        assertEquals(activity.getString(R.string.network_error), errorShown());
        assertFalse(progress.isShowing());
    }
}
