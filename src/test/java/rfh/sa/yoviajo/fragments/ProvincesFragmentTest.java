/*
 * Opens the province list from drawer item 3 of MainActivity and checks three things: its rows,
 * that rebuilding the fragment's view does not repeat them, and that a row opens ProvinceActivity.
 * The rebuild detaches and reattaches the same fragment found by its tag. The instance and its
 * fields therefore survive while only its view is made again.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.MainActivity;
import rfh.sa.yoviajo.activities.ProvinceActivity;

/**
 * Drawer item 3: the seven provinces; one opens its schedules and cantons.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvincesFragmentTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void listsProvincesAndOpensOne() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_3, 0);
        AppHost.idle();
        ListView list = (ListView) activity.findViewById(R.id.normalListView);
        // Each of the seven names is followed by a newline, in alphabetical order.
        assertEquals("Alajuela\nCartago\nGuanacaste\nHeredia\nLimón\nPuntarenas\nSan José\n", AppHost.texts(list));

        // The view made again for the same fragment (detached and attached) lists each province once.
        Fragment provinces = activity.getSupportFragmentManager().findFragmentByTag("frag_lista_provincias");
        activity.getSupportFragmentManager().beginTransaction().detach(provinces).commitNow();
        // Both transactions use commitNow, so the new view exists before the list is looked up
        // again.
        activity.getSupportFragmentManager().beginTransaction().attach(provinces).commitNow();
        AppHost.idle();
        list = (ListView) activity.findViewById(R.id.normalListView);
        assertEquals("Alajuela\nCartago\nGuanacaste\nHeredia\nLimón\nPuntarenas\nSan José\n", AppHost.texts(list));

        // Position 6 is San José, whose extra carries province id 1, so the id does not follow the
        // row position.
        shadowOf(list).performItemClick(6);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProvinceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("idProvincia", 0));
        assertEquals("San José", opened.getStringExtra("tituloProvincia"));
    }
}
