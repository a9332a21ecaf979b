/*
 * Opens the nearby-terminals map from drawer item 2 and checks which terminals the list dialog
 * names as the radius and the user's location change. listed presses the show-list button and
 * finds the RecyclerView anywhere in the dialog's window with findList. It returns the row texts
 * as a sorted set, or the dialog's message when there is no list. The found list is kept in
 * shownList so the test can click a row afterwards. chooseRadius dismisses the open dialog before
 * changing the spinner, so each listed call reads a new dialog.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.MainActivity;
import rfh.sa.yoviajo.activities.ScheduleWithTabs;

/**
 * Drawer item 2: the terminals (GeoFire on the Database stand-in) within the chosen radius of
 * the user's location, listed in a dialog that opens their schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class NearMapFragmentTest {
    private ActivityController<MainActivity> controller;
    /**
     * Set by the latest listed call; it is null when that dialog showed a message instead of a
     * list.
     */
    private RecyclerView shownList;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Presses "show list" and returns the names in the dialog, or its message when none. */
    private Set<String> listed() {
        controller.get().findViewById(R.id.btnShowList).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is nested inside the dialog's layout, so the search starts from the window's
        // decor view.
        shownList = findList(dialog.getWindow().getDecorView());
        // A TreeSet makes the comparison independent of row order.
        Set<String> names = new TreeSet<>();
        if (shownList == null) {
            // md_content is the message view of the dialog shown when no terminal is in range.
            names.add(((TextView) dialog.findViewById(R.id.md_content)).getText().toString());
        } else {
            for (int i = 0; i < shownList.getChildCount(); i++) {
                // Only children currently laid out are read, so a longer list would be cut to its
                // visible rows.
                names.add(AppHost.texts(shownList.getChildAt(i)).trim());
            }
        }
        return names;
    }

    private static RecyclerView findList(View view) {
        // Searches depth-first and returns the first RecyclerView it meets, or null if the tree
        // holds none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void chooseRadius(int position) {
        // The dialog from the previous listed call is still open, so it is closed before the
        // spinner changes.
        ShadowDialog.getLatestDialog().dismiss();
        ((Spinner) controller.get().findViewById(R.id.spinnerRadius)).setSelection(position);
        AppHost.idle();
    }

    @Test
    public void showsTerminalsWithinRadiusOfTheUser() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView drawer = (NavigationView) controller.get().findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_2, 0);
        AppHost.idle();
        // No location yet: 2 km around the fallback centre in Escazú/Pavas.
        assertEquals(set("Parada San Rafael de Escazú", "Terminal Pavas"), listed());
        chooseRadius(2);
        assertEquals(set("Parada San Rafael de Escazú", "Terminal Escazú", "Terminal Pavas"), listed());
        chooseRadius(0);
        // With nothing in range, the dialog shows its message, and listed returns that message
        // alone.
        assertEquals(set("No hay terminales cerca de su ubicación"), listed());

        // The user's location downtown moves the centre: 1 km around La Merced.
        ShadowDialog.getLatestDialog().dismiss();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.9352);
        here.setLongitude(-84.0866);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The shadow location manager delivers this fix as a GPS location, and the idle that
        // follows lets the map react before listing.
        shadowOf(locations).simulateLocation(here);
        AppHost.idle();
        // Only one terminal lies within the radius around the new centre.
        assertEquals(set("Terminal Merced"), listed());

        // Clicking that row must open ScheduleWithTabs with the terminal's schedule id, 1001, and
        // its name.
        shownList.getChildAt(0).performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ScheduleWithTabs.class.getName(), opened.getComponent().getClassName());
        assertEquals(1001, opened.getIntExtra("idHorario", 0));
        assertEquals("Terminal Merced", opened.getStringExtra("tituloHorario"));
    }

    private static Set<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }
}
