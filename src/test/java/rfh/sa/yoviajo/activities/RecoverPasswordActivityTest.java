/*
 * Tests the password reset screen through the recover helper, which types an address, taps the
 * button, runs pending work and returns the latest dialog. The success case first creates an
 * account for the address and signs out, then expects a done dialog whose button closes the
 * screen. The failure case checks that an empty address shows a snackbar and no dialog, and that
 * an unknown address shows an error dialog.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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

/** Asking for a password reset mail on RecoverPasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordActivityTest {
    private ActivityController<RecoverPasswordActivity> controller;
    private RecoverPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        controller = Robolectric.buildActivity(RecoverPasswordActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Returns null when no dialog has been shown, which rejectsAnUnknownOrEmptyAddress relies on.
     */
    private MaterialDialog recover(String email) {
        ((EditText) activity.findViewById(R.id.edtResetPass)).setText(email);
        activity.findViewById(R.id.btnRecover).performClick();
        // Lets the click's work and the auth callback run before the dialog is read.
        AppHost.idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sendsTheResetMailAndCloses() {
        // Creating the account makes the address known to the reset; signing out leaves no user
        // signed in during it.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("fabio.clave@example.com", "secreto7");
        FirebaseAuth.getInstance().signOut();
        MaterialDialog done = recover("fabio.clave@example.com");
        assertEquals("¡Listo!", done.getTitleView().getText().toString());
        done.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the dismissal run, so the activity is finishing when checked.
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectsAnUnknownOrEmptyAddress() {
        recover("");
        // An empty address stops before any dialog, and the message goes to the snackbar instead.
        assertNull(ShadowDialog.getLatestDialog());
        TextView snackbar = (TextView) activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.invalid_email), snackbar.getText().toString());
        // A well-formed but unknown address reaches the reset call and fails with a dialog.
        assertEquals("Correo inválido", recover("nadie.clave@example.com").getContentView().getText().toString());
    }
}
