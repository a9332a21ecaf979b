/*
 * Opens the preferences screen from drawer item 7 and checks its three checkboxes and its link
 * buttons. openPreferences destroys any earlier activity before building a new one, so the second
 * call in savesTheOptions shows the boxes as reloaded from storage, not as they were left on
 * screen. opened clicks a button and returns the started activity's class name. For the web links,
 * whose intents have no component, it returns the intent's data URI instead.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.LoginActivity;
import rfh.sa.yoviajo.activities.MainActivity;
import rfh.sa.yoviajo.activities.WalkthroughActivity;

/**
 * Drawer item 7: the three options saved in the default preferences and shown again, and the
 * buttons that open the walkthrough, sign-in and the web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {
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

    private void openPreferences() {
        // Null on the first call. tearDown then destroys only the last activity built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_7, 0);
        AppHost.idle();
    }

    private CheckBox box(int id) {
        return (CheckBox) activity.findViewById(id);
    }

    private String opened(int button) {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void savesTheOptions() {
        openPreferences();
        // One click on each box leaves all three stored as false.
        box(R.id.checkBoxPrefsFavoritos).performClick();
        box(R.id.checkBoxUsername).performClick();
        box(R.id.checkBoxImage).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The reads default to true, so false proves that a value was actually written under each
        // key.
        assertFalse(prefs.getBoolean("favs_at_start", true));
        assertFalse(prefs.getBoolean("show_username", true));
        assertFalse(prefs.getBoolean("show_image_profile", true));

        // A new activity must read the stored values back into the boxes.
        openPreferences();
        assertFalse(box(R.id.checkBoxPrefsFavoritos).isChecked());
        assertFalse(box(R.id.checkBoxUsername).isChecked());
        assertFalse(box(R.id.checkBoxImage).isChecked());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        openPreferences();
        // The walkthrough and sign-in buttons start activities by class; the last three open web
        // addresses.
        assertEquals(WalkthroughActivity.class.getName(), opened(R.id.mostrarInfo));
        assertEquals(LoginActivity.class.getName(), opened(R.id.btnLogin));
        assertEquals("http://bus-schedules.example/chronos/mas-informacion/condiciones", opened(R.id.btnConditions));
        assertEquals("http://bus-schedules.example/chronos/mas-informacion/privacidad", opened(R.id.btnPrivacy));
        assertEquals("http://bus-schedules.example/chronos/acerca-de", opened(R.id.btnAbout));
    }
}
