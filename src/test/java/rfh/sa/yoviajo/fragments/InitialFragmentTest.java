/*
 * Drives the first list on MainActivity through paging, duplicate checks, opening a row and retry.
 * rows subtracts footer views, so counts cover data rows only. scrollToEnd selects the last
 * adapter position, which is the loading footer while it shows. The retry test switches
 * Screens.online between a detach and an attach of the recent-schedules fragment, so its view is
 * rebuilt online. It then presses the snackbar action and checks the page was replaced, not
 * extended.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.MainActivity;
import rfh.sa.yoviajo.activities.Screens;
import rfh.sa.yoviajo.activities.ScheduleWithTabs;
import rfh.sa.yoviajo.model.ListElement;

/**
 * Drawer item 0, opened at start when there are no favourites: the recent schedules from
 * Firebase "titlelist", newest first, 20 at a time, paged in as the list is scrolled to its end
 * (BaseListFragment's Firebase paging).
 */
@RunWith(RobolectricTestRunner.class)
public class InitialFragmentTest {
    /**
     * Built inside each test rather than in setUp, because the retry test must go offline before
     * the activity starts; tearDown expects it to be assigned.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static int rows(ListView list) {
        // The adapter count includes footers, so 21 items with the loading footer showing means 20
        // data rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last position scrolls the list to its end, and AppHost.idle follows so the
        // scroll's effects run before the caller checks.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.idle();
    }

    @Test
    public void listsRecentSchedulesPagesInOlderOnesAndOpensOne() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.mainListView);
        // Waits only until something appears; the exact count is asserted next.
        AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(20, rows(list));
        assertEquals(1, list.getFooterViewsCount());
        assertEquals("Nicoya - Liberia", ((ListElement) list.getItemAtPosition(0)).title);

        scrollToEnd(list);
        // A second page has arrived once more than 20 data rows show.
        AppHost.waitFor(() -> rows(list) > 20);
        // All 36 once each, the oldest last; with nothing older the "loading" footer goes.
        scrollToEnd(list);
        // 36 rows is the first page of 20 plus 16 more; the footer count of 0 shows no further
        // page is expected.
        assertEquals(36, rows(list));
        assertEquals(0, list.getFooterViewsCount());
        Set<Integer> ids = new HashSet<>();
        // Collecting ids into a set checks that no row was added twice across the page boundary.
        for (int i = 0; i < rows(list); i++) {
            ids.add(((ListElement) list.getItemAtPosition(i)).id);
        }
        assertEquals(36, ids.size());
        assertEquals("San José - Heredia", ((ListElement) list.getItemAtPosition(35)).title);

        // Row 0 must open ScheduleWithTabs with its id, 1036, and its title passed as extras.
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleWithTabs.class.getName(), opened.getComponent().getClassName());
        assertEquals(1036, opened.getIntExtra("idHorario", 0));
        assertEquals("Nicoya - Liberia", opened.getStringExtra("tituloHorario"));
    }

    /** Opened offline, its view made again online loads the rows; the "retry" still offered then replaces them, newest first. */
    @Test
    public void retryWithRowsReplacesThem() throws Exception {
        // Set before the activity is built, so the first load of the recent list runs offline and
        // leaves the retry snackbar up.
        Screens.online(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Fragment recent = activity.getSupportFragmentManager().findFragmentByTag("frag_recientes");
        // Detaching and reattaching the fragment found by its tag rebuilds its view on the same
        // instance. Going online in between makes the rebuilt view's load succeed.
        activity.getSupportFragmentManager().beginTransaction().detach(recent).commitNow();
        Screens.online(true);
        activity.getSupportFragmentManager().beginTransaction().attach(recent).commitNow();
        ListView list = (ListView) activity.findViewById(R.id.mainListView);
        AppHost.waitFor(() -> rows(list) == 20);
        // Pressing retry while 20 rows already show must reload the page, not add a second copy.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        AppHost.idle();
        // Still 20 rows with the footer, newest at position 0 and the twentieth title at 19, so
        // the rows were replaced in order.
        assertEquals(20, rows(list));
        assertEquals(1, list.getFooterViewsCount());
        assertEquals("Nicoya - Liberia", ((ListElement) list.getItemAtPosition(0)).title);
        assertEquals("San José - Guadalupe", ((ListElement) list.getItemAtPosition(19)).title);
    }
}
