/*
 * Checks the profile screen, drawer item 6, both for a signed-in user whose sign-in data is
 * written straight into the login preferences and for a signed-out user. openProfile builds
 * MainActivity and selects the drawer item. imageShown reports the drawable resource the profile
 * image was created from. The first test waits for the stored image to replace the default avatar
 * and checks the shown texts. It then turns off name and image in the default preferences, pauses
 * and resumes, and checks the change shows.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.LoginActivity;
import rfh.sa.yoviajo.activities.MainActivity;

/**
 * Drawer item 6: the signed-in user as sign-in stored them, name and image as the preferences
 * allow; a signed-out user is offered sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * The application context, used for both the login preferences file and the default
     * preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void openProfile() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_6, 0);
        AppHost.idle();
    }

    private int imageShown() {
        ImageView image = (ImageView) activity.findViewById(R.id.imgProfile);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheSignedInUserAsThePreferencesAllow() throws Exception {
        // The image address points at a drawable bundled with the app, and commit writes
        // synchronously, so everything is stored before the activity reads it.
        app.getSharedPreferences(app.getString(R.string.login_prefs), Context.MODE_PRIVATE).edit()
                .putString("uid", "LsxPFkThf4VucSmEHgaKwVJ7faC9").putBoolean("authenticated", true)
                .putString("userName", "Ana Vargas").putString("userEmail", "ana@correo.example")
                .putString("nickname", "ana_heredia").putString("userLevel", "Viajero Novato")
                .putString("userScore", "640")
                .putString("userImageUrl", "android.resource://rfh.sa.yoviajo/" + R.drawable.ic_bus_stop_marker)
                .commit();
        openProfile();
        // Picasso hands the loaded image over after a delay on the emulated clock.
        AppHost.waitFor(() -> {
            // Each check moves the main looper's clock 100 ms forward before testing whether the
            // avatar has been replaced.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return imageShown() != R.drawable.ic_avatar;
        });
        // Name, nickname, email, level and score appear in this order, each on its own line, with
        // puntos after the score.
        assertEquals("Ana Vargas\nana_heredia\nana@correo.example\nViajero Novato\n640 puntos\n",
                AppHost.texts(activity.findViewById(R.id.container)));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("show_username", false).putBoolean("show_image_profile", false).commit();
        // The same activity is paused and resumed without being recreated; the screen must apply
        // the changed preferences on resume.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.txtUserName).getVisibility());
        // With the image turned off, the default avatar shows even though an image address is
        // stored.
        assertEquals(R.drawable.ic_avatar, imageShown());
    }

    @Test
    public void signedOutUserIsOfferedSignIn() {
        openProfile();
        // With nothing in the login preferences, the profile data block is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.profileData).getVisibility());
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
