/*
 * Follows the auth library's sign-in state through AuthResultController. The test class is itself
 * the listener and counts onAuthenticated calls, so each listen-and-wait step expects the count to
 * rise by one. A first listen after creating a user writes the application's authentication data
 * and the user's starting level and score. A second listen stores the level in the login
 * preferences, and signing out starts the login activity.
 */
package rfh.sa.yoviajo.utilities.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.LoginActivity;
import rfh.sa.yoviajo.model.AuthenticationData;
import rfh.sa.yoviajo.utilities.ApplicationController;

@RunWith(RobolectricTestRunner.class)
public class AuthResultControllerTest implements AuthResultController.AuthResultListener {
    /**
     * Number of onAuthenticated calls so far; it starts at zero in each test because JUnit creates
     * a new instance per test.
     */
    private int authenticated;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Override
    public void onAuthenticated() {
        authenticated++;
    }

    @Override
    public void onAuthenticationFailed() {
    }

    @Test
    public void signInStateIsFollowedIntoTheAuthenticationData() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // Creating the account also signs it in, so after idle getCurrentUser below is non-null.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("rosa@example.com", "secreto1");
        AppHost.idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        AuthResultController auth = new AuthResultController(activity, this);
        auth.listenForAuthentication();
        // Authentication is reported asynchronously; the first listen must produce exactly one
        // callback.
        AppHost.waitFor(() -> authenticated == 1);
        auth.stopListening();
        AuthenticationData data = ApplicationController.getInstance().getAuthenticationData();
        assertTrue(data.isAuthenticated());
        assertEquals(uid, data.getUserId());
        // A new user starts at this level with 50 points.
        assertEquals("Viajero Novato", AppHost.read("users/" + uid + "/level"));
        assertEquals(50L, AppHost.read("users/" + uid + "/totalScore"));

        // Listening again for the same signed-in user gives a second callback.
        auth.listenForAuthentication();
        AppHost.waitFor(() -> authenticated == 2);
        assertEquals("Viajero Novato", activity.getSharedPreferences(activity.getString(R.string.login_prefs),
                Context.MODE_PRIVATE).getString("userLevel", ""));

        // Signing out while still listening sends the user to the login screen; stopListening
        // comes after idle so the sign-out is delivered first.
        FirebaseAuth.getInstance().signOut();
        AppHost.idle();
        auth.stopListening();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }
}
