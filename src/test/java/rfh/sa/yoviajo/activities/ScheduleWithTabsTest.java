/*
 * Tests ScheduleWithTabs and its ScheduleFragment with data loaded from Firebase for several
 * schedule ids, using the openSchedule, fragment, text, next, map and online helpers inherited
 * from Screens. They cover the header split into stops, the content, price and company, a view
 * destroyed before data arrives, a schedule with no map data, sharing and favourites for a
 * signed-in user, and the swap button. Each test builds and destroys its own controller.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.ScheduleFragment;
import rfh.sa.yoviajo.model.Schedule;
import rfh.sa.yoviajo.utilities.services.FavoritesService;

public class ScheduleWithTabsTest extends Screens {
    /**
     * User id signed in by sharesAndAddsToFavourites; the score, share-count and favourite paths
     * below are built from it.
     */
    private static final String UID = "fdeeTFJGvVvQe1sKhBN88hXJsi6B";

    /** The schedule's header, content and price from Firebase horarios/1007, and its company. */
    @Test
    public void showsScheduleAndCompany() throws Exception {
        ActivityController<ScheduleWithTabs> controller = openSchedule(1007, "San José - Cartago");
        ScheduleWithTabs activity = controller.get();
        View schedule = fragment(activity, ScheduleFragment.class).getView();
        // The company card turning visible is the sign that the schedule has finished loading.
        AppHost.waitFor(() -> schedule.findViewById(R.id.cardCompany).getVisibility() == View.VISIBLE);

        // The title is split at the dash and each part keeps the space next to it: "San José -
        // Cartago" becomes "San José " and " Cartago".
        assertEquals("San José ", ((TextView) activity.findViewById(R.id.title1)).getText().toString());
        assertEquals(" Cartago", ((TextView) activity.findViewById(R.id.title2)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swap).getVisibility());
        assertTrue(text(schedule, R.id.txtScheduleContent).startsWith("Salidas desde Terminal Catedral"));
        assertEquals("Precio: ₡650 |  $1.25", text(schedule, R.id.price));
        assertEquals("Lumaca", text(schedule, R.id.companyName));
        controller.pause().stop().destroy();
    }

    /** The schedule's view made again and destroyed at once, before Firebase answers: nothing is put on it, its map
     *  is released and the activity's state saves; attached again, it loads. */
    @Test
    public void viewDestroyedWhileLoading() throws Exception {
        ActivityController<ScheduleWithTabs> controller = openSchedule(1007, "San José - Cartago");
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        ScheduleFragment schedule = fragment(controller.get(), ScheduleFragment.class);
        // Detach and attach rebuild the fragment's view; the MapView is taken from that new view,
        // which is then detached at once, before Firebase answers.
        fragments.beginTransaction().detach(schedule).commitNow();
        fragments.beginTransaction().attach(schedule).commitNow();
        MapView mapView = (MapView) schedule.getView().findViewById(R.id.mapView);
        fragments.beginTransaction().detach(schedule).commitNow();
        // Lets pending callbacks run, so any late answer would reach the destroyed view before the
        // map check.
        AppHost.idle();
        assertNull(map(mapView));
        // Saving state after the view is gone must succeed before the activity resumes.
        controller.pause().stop().saveInstanceState(new Bundle()).start().resume();

        // Attaching again builds a fresh view, which must load the schedule normally.
        fragments.beginTransaction().attach(schedule).commitNow();
        View view = schedule.getView();
        AppHost.waitFor(() -> view.findViewById(R.id.cardCompany).getVisibility() == View.VISIBLE);
        assertTrue(text(view, R.id.txtScheduleContent).startsWith("Salidas desde Terminal Catedral"));
        controller.pause().stop().destroy();
    }

    /** A schedule stored without map coordinates shows its content and no map. */
    @Test
    public void scheduleWithoutCoordinatesShowsNoMap() throws Exception {
        // Deleting the mapa child before opening leaves the schedule with no coordinates, so the
        // terminal card stays gone.
        FirebaseDatabase.getInstance().getReference().child("horarios/1003/mapa").removeValue();
        // A null title opens the screen with the id only.
        ActivityController<ScheduleWithTabs> controller = openSchedule(1003, null);
        View schedule = fragment(controller.get(), ScheduleFragment.class).getView();
        AppHost.idle();
        assertTrue(text(schedule, R.id.txtScheduleContent).startsWith("Salidas desde Terminal del Carmen"));
        assertEquals(View.GONE, schedule.findViewById(R.id.cardTerminal).getVisibility());
        controller.pause().stop().destroy();
    }

    /** Share opens the chooser and scores a point for a signed-in user only; the favourite lands in SQLite and in the user's Firebase favs. */
    @Test
    public void sharesAndAddsToFavourites() throws Exception {
        ActivityController<ScheduleWithTabs> controller = openSchedule(1007, "San José - Cartago");
        ScheduleWithTabs activity = controller.get();
        // Shared with no user signed in; next takes that chooser intent so the later call gets the
        // second share's intent, and the score waits below come only after sign-in.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.share, 0);
        next(activity);

        AppHost.signIn(UID, "mochilero");
        activity.getToolbar().getMenu().performIdentifierAction(R.id.share, 0);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("San José - Cartago", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://schedules.example/chronos/horarios/san-jose-cartago/", share.getStringExtra(Intent.EXTRA_TEXT));
        // The wait expects a score of 76 after the share, and the share count under gamification
        // must be 1.
        AppHost.waitFor(() -> Long.valueOf(76).equals(AppHost.read("nicknames/" + UID + "/totalScore")));
        assertEquals(1L, AppHost.read("gamification/" + UID + "/share"));
        // Nothing may be written at a score path that lacks the user id.
        assertEquals(null, AppHost.read("nicknames/totalScore"));

        // The favourite must show a toast, land in SQLite as checked through FavoritesService, and
        // raise the score from 76 to 176.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.favorite, 0);
        assertEquals("Horario guardado en favoritos", ShadowToast.getTextOfLatestToast());
        assertTrue(new FavoritesService().checkIfExists(activity, 1007));
        AppHost.waitFor(() -> Long.valueOf(176).equals(AppHost.read("nicknames/" + UID + "/totalScore")));
        Map<?, ?> favs = (Map<?, ?>) AppHost.read("users/" + UID + "/yoviajodata/favs");
        // Favourites sit under generated keys, so only the first value is checked, as a map
        // holding id 1007.
        assertEquals(Collections.singletonMap("id", 1007L), favs.values().iterator().next());
        controller.pause().stop().destroy();
    }

    /** The swap button opens the reverse schedule, as a complementary screen (id only). */
    @Test
    public void swapOpensReverseSchedule() throws Exception {
        ActivityController<ScheduleWithTabs> controller = openSchedule(1007, "San José - Cartago");
        controller.get().findViewById(R.id.swap).performClick();
        // The reverse of 1007 is 1008, opened with no title extra.
        Intent reverse = next(controller.get());
        assertEquals(ScheduleWithTabs.class.getName(), reverse.getComponent().getClassName());
        assertEquals(1008, reverse.getIntExtra("idHorario", 0));
        assertFalse(reverse.hasExtra("tituloHorario"));
        controller.pause().stop().destroy();
    }

    /** The header shows one, two or three stops; a complementary screen hides the swap button. */
    @Test
    public void headerSplitsTitleIntoStops() throws Exception {
        // 1023 has three stops; opened with no title, the swap button is INVISIBLE, keeping its
        // space in the header.
        ActivityController<ScheduleWithTabs> controller = openSchedule(1023, null);
        View header = controller.get().findViewById(R.id.headerView);
        assertEquals("San José ", text(header, R.id.title1));
        assertEquals(" San Ramón ", text(header, R.id.title2));
        assertEquals(" Puntarenas", text(header, R.id.title3));
        assertEquals(View.VISIBLE, header.findViewById(R.id.title3).getVisibility());
        assertEquals(View.INVISIBLE, header.findViewById(R.id.swap).getVisibility());
        // The header's minimum height is 146 dp turned into pixels with the screen density and
        // rounded.
        assertEquals(Math.round(146 * header.getResources().getDisplayMetrics().density), header.getMinimumHeight());
        controller.pause().stop().destroy();

        // Set off before the second screen, whose schedule is then handed in directly through
        // setSchedule.
        online(false);
        controller = Robolectric.buildActivity(ScheduleWithTabs.class, new Intent(RuntimeEnvironment.getApplication(),
                ScheduleWithTabs.class).putExtra("idHorario", 1035).putExtra("tituloHorario", "Circunvalación")).setup();
        Schedule oneStop = new Schedule();
        oneStop.title = "Circunvalación";
        controller.get().setSchedule(oneStop);
        header = controller.get().findViewById(R.id.headerView);
        assertEquals("Circunvalación", text(header, R.id.title1));
        // With one stop the second title is hidden and the first circle shows.
        assertEquals(View.INVISIBLE, header.findViewById(R.id.title2).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.circle1).getVisibility());
        controller.pause().stop().destroy();
    }
}
