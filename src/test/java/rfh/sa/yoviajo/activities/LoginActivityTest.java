/*
 * Signs in on LoginActivity with email and password, with a profile already stored, and with two
 * providers. For the providers, the sign-in screen is answered by handing its own intent back as
 * the result. Each test starts from a reset host and a freshly set-up activity. signedInAs waits
 * for the ready dialog, then checks that the ApplicationController's authentication data matches
 * the FirebaseAuth current user. The login preferences are read back to check what the sign-in
 * stored.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.AuthenticationData;
import rfh.sa.yoviajo.utilities.ApplicationController;

/** Signing in on LoginActivity with each provider, as the user does it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Built fresh in setUp and torn down in tearDown, so no test sees another's activity.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        // Idling after setup lets start-up work finish before the test types into the form.
        AppHost.idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Returns null before any dialog is shown, which is why signedInAs checks for null before
     * reading the title.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private AuthenticationData signedInAs() throws Exception {
        // Sign-in counts as finished when a dialog titled "!Listo para empezar!" appears; the
        // stored user id must then equal the FirebaseAuth user's uid.
        AppHost.waitFor(() -> dialog() != null && "!Listo para empezar!".equals(dialog().getTitleView().getText().toString()));
        AuthenticationData data = ApplicationController.getInstance().getAuthenticationData();
        assertTrue(data.isAuthenticated());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), data.getUserId());
        return data;
    }

    private static String email() {
        ApplicationController app = ApplicationController.getInstance();
        // Mode 0 is Context.MODE_PRIVATE; the result is an empty string when no email was stored.
        return app.getSharedPreferences(app.getString(R.string.login_prefs), 0).getString("userEmail", "");
    }

    @Test
    public void signsInWithEmailAndPassword() throws Exception {
        // The account is created and then signed out, so the sign-in goes through the form rather
        // than reusing the session that creation opened.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana.login@example.com", "secreto1");
        FirebaseAuth.getInstance().signOut();
        AppHost.idle();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText("ana.login@example.com");
        ((EditText) activity.findViewById(R.id.edtPassword)).setText("secreto1");
        activity.findViewById(R.id.btn_login_normal).performClick();

        signedInAs();
        assertEquals("ana.login@example.com", email());
        // Pressing the ready dialog's positive button finishes LoginActivity.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }

    /** A user whose profile is already stored gets it back, not a new one. */
    @Test
    public void signInReadsTheStoredProfile() throws Exception {
        // The new user's uid keys the profile written under users/<uid>, which sign-in must read
        // back instead of creating a new one.
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("beto.login@example.com", "secreto2")
                .getResult().getUser().getUid();
        FirebaseAuth.getInstance().signOut();
        Map<String, Object> profile = new HashMap<>();
        profile.put("displayName", "Beto Mora");
        profile.put("level", "Viajero frecuente");
        // The score is stored as a number but read from the preferences as the string "120", so
        // sign-in converts it to text.
        profile.put("totalScore", 120);
        profile.put("nickname", "Beto_Mora7");
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(profile);
        ((EditText) activity.findViewById(R.id.edtEmail)).setText("beto.login@example.com");
        ((EditText) activity.findViewById(R.id.edtPassword)).setText("secreto2");
        activity.findViewById(R.id.btn_login_normal).performClick();

        assertEquals("Beto Mora", signedInAs().getUserName());
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.login_prefs), 0);
        assertEquals("120", prefs.getString("userScore", ""));
        assertEquals("Beto_Mora7", prefs.getString("nickname", ""));
    }

    /** The sign-in screens hold a test account's token: handing their intent back signs in. */
    private void confirmSignInScreen() {
        // The intent the provider button started for a result is returned as its own result data
        // with RESULT_OK, as if the user had completed that screen.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, screen);
    }

    @Test
    public void signsInWithFacebook() throws Exception {
        activity.findViewById(R.id.btn_login_facebook).performClick();
        confirmSignInScreen();
        AuthenticationData data = signedInAs();
        assertEquals("Usuario Facebook", data.getUserName());
        assertEquals("usuario.facebook@example.com", email());
    }

    @Test
    public void signsInWithGoogle() throws Exception {
        activity.findViewById(R.id.btn_login_google).performClick();
        confirmSignInScreen();
        AuthenticationData data = signedInAs();
        assertEquals("Usuario Google", data.getUserName());
        assertEquals("usuario.google@example.com", email());
    }
}
