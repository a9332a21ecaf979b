/*
 * Tests RegisterActivity: a valid registration, field validation, a taken email, and an error
 * passed to onError. The register helper fills all three fields, taps the button and runs pending
 * work. valueAt reads database paths so the test can check what registration wrote: the user's
 * name, a score of 50 and a nickname entry. The done dialog's button must open MainActivity and
 * close the screen, while a failed registration must leave the app's auth data unauthenticated.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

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
import rfh.sa.yoviajo.model.AuthenticationData;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.auth.core.TokenAuthHandler;

/** Registering an account on RegisterActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private ActivityController<RegisterActivity> controller;
    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Every call overwrites all three fields, so each call in a test stands on its own values.
     */
    private void register(String name, String email, String password) {
        ((EditText) activity.findViewById(R.id.edtName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnRegisterNormal).performClick();
        AppHost.idle();
    }

    private static Object valueAt(String path) throws Exception {
        // Slot 0 holds the read value and slot 1 marks that an answer came, so a stored null is
        // told apart from no answer yet.
        Object[] value = new Object[2];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppHost.waitFor(() -> value[1] != null);
        return value[0];
    }

    @Test
    public void registersAndOpensTheApp() throws Exception {
        register("Diana Solano", "diana.registro@example.com", "secreto5");

        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("¡Listo para empezar!", done.getTitleView().getText().toString());
        // The app's own auth data must agree with the Firebase user that registration signed in.
        AuthenticationData data = ApplicationController.getInstance().getAuthenticationData();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(data.isAuthenticated());
        assertEquals(uid, data.getUserId());
        assertEquals("Diana Solano", data.getUserName());
        assertEquals("Diana Solano", valueAt("users/" + uid + "/displayName"));
        // The score is read through Number.longValue, so any numeric type the database returns
        // compares as 50.
        assertEquals(50L, ((Number) valueAt("users/" + uid + "/totalScore")).longValue());
        // The nickname entry may be written after the other values, so it is waited for rather
        // than read once.
        AppHost.waitFor(() -> valueAt("nicknames/" + uid + "/nickname") != null);

        // Confirming the dialog starts MainActivity and finishes this screen.
        done.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Null when the layout shows no error.
     */
    private String fieldError(int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void rejectsEmptyFieldsBadValuesAndATakenEmail() throws Exception {
        // Each call breaks one field in turn: empty email, empty password, empty name, an email
        // with no domain, then a five-character password, which is rejected as too short.
        register("Elena", "", "secreto6");
        assertEquals("Debes agregar un correo.", fieldError(R.id.tilEmail));
        register("Elena", "elena.registro@example.com", "");
        assertEquals("Debes agregar una contraseña.", fieldError(R.id.tilPassword));
        register("", "elena.registro@example.com", "secreto6");
        assertEquals("Debes agregar un nombre.", fieldError(R.id.tilName));
        register("Elena", "elena.registro", "secreto6");
        assertEquals("Correo inválido", fieldError(R.id.tilEmail));
        register("Elena", "elena.registro@example.com", "abc12");
        assertEquals("Contraseña muy corta", fieldError(R.id.tilPassword));

        // An account with the same email is made first and signed out, so the registration fails
        // because the email is taken.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("elena.registro@example.com", "otro123");
        FirebaseAuth.getInstance().signOut();
        register("Elena", "elena.registro@example.com", "secreto6");
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("El email ya se encuentra en uso", error.getContentView().getText().toString());
        // After the failed registration, the app still holds no signed-in user.
        assertFalse(ApplicationController.getInstance().getAuthenticationData().isAuthenticated());
    }

    @Test
    public void aSignInErrorLeavesTheFieldsOpenToCorrect() {
        // onError is called directly with NETWORK_ERROR; the dialog shows the connection message
        // and all three fields stay enabled for a new attempt.
        activity.onError(TokenAuthHandler.NETWORK_ERROR);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error de la conexión a internet, vuelve a intentarlo.", error.getContentView().getText().toString());
        assertTrue(activity.findViewById(R.id.edtEmail).isEnabled());
        assertTrue(activity.findViewById(R.id.edtPassword).isEnabled());
        assertTrue(activity.findViewById(R.id.edtName).isEnabled());
    }
}
