/*
 * Starts MainActivity the way the launcher does and checks which fragment fills the container.
 * With no favourites it is the initial section, once a favourite is saved it is the favourites
 * section, and with the "favs_at_start" preference set to false it is the initial section again.
 * Every started controller is kept and torn down after the test. A second test checks that the
 * search menu item starts SearchActivity.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.FavoritesFragment;
import rfh.sa.yoviajo.fragments.InitialFragment;
import rfh.sa.yoviajo.model.Author;
import rfh.sa.yoviajo.model.Schedule;
import rfh.sa.yoviajo.utilities.services.FavoritesService;

/**
 * The main screen as the launcher starts it: the section it opens first and the search item.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller a test starts, so tearDown destroys all of them, including the three
     * launches in one test.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        started.add(controller);
        // Idling lets the start-up fragment transaction commit before section reads the container.
        AppHost.idle();
        return controller.get();
    }

    /**
     * Returns Object because callers only test the fragment with instanceof.
     */
    private static Object section(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void opensFavouritesFirstOnlyWhenThereAreSomeAndTheUserWantsThem() {
        assertTrue(section(start()) instanceof InitialFragment);

        // The saved schedule carries an id, a title containing an HTML entity, and an empty
        // Author.
        Schedule schedule = new Schedule();
        schedule.id = 1001;
        schedule.title = "San José &#8211; Heredia";
        schedule.author = new Author();
        new FavoritesService().saveToLocalDatabase(app, schedule);
        MainActivity activity = start();
        assertTrue(section(activity) instanceof FavoritesFragment);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        // When the app opens on favourites, the drawer also marks their item as checked.
        assertTrue(drawer.getMenu().findItem(R.id.navigation_item_1).isChecked());

        // commit writes synchronously, so the next start already reads false and opens the initial
        // section despite the saved favourite.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("favs_at_start", false).commit();
        assertTrue(section(start()) instanceof InitialFragment);
    }

    @Test
    public void searchItemOpensSearch() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_searchview);
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
