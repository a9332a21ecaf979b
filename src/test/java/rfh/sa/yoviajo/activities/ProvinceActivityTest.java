/*
 * Tests ProvinceActivity opened for province id 1, using the fragment, rows and next helpers it
 * inherits from Screens. The first test checks the canton list, then pages the schedules list from
 * 20 rows to 30 by selecting the last loaded row, and follows a canton tap to CantonActivity. The
 * second test destroys and rebuilds the schedules fragment's view before paging, and expects
 * paging to still work on the new view.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.fragments.CantonFragment;
import rfh.sa.yoviajo.fragments.ProvinceSchedulesFragment;

public class ProvinceActivityTest extends Screens {

    /** San José, as the provinces list opens it: its cantons, and its 30 schedules in two pages. */
    @Test
    public void showsCantonsAndPagesSchedules() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvinceActivity.class)
                .putExtra("idProvincia", 1).putExtra("tituloProvincia", "San José");
        ActivityController<ProvinceActivity> controller = Robolectric.buildActivity(ProvinceActivity.class, intent).setup();
        ProvinceActivity activity = controller.get();

        ListView cantons = fragment(activity, CantonFragment.class).getmListView();
        // The canton rows arrive later, so the test waits for the first rows before comparing the
        // list.
        AppHost.waitFor(() -> !rows(cantons).isEmpty());
        assertEquals(Arrays.asList("San José", "Desamparados", "Goicoechea", "Escazú", "Pérez Zeledón"), rows(cantons));

        ListView schedules = fragment(activity, ProvinceSchedulesFragment.class).getmListView();
        // The first page holds 20 rows; selecting index 19, the last loaded row, asks for the next
        // page, which brings the list to all 30.
        AppHost.waitFor(() -> rows(schedules).size() == 20);
        schedules.setSelection(19);
        AppHost.waitFor(() -> rows(schedules).size() == 30);

        // Position 1 is the second canton; its intent must carry id 22 and the same title.
        cantons.performItemClick(null, 1, 1);
        Intent canton = next(activity);
        assertEquals(CantonActivity.class.getName(), canton.getComponent().getClassName());
        assertEquals(22, canton.getIntExtra("idCanton", 0));
        assertEquals("Desamparados", canton.getStringExtra("tituloCanton"));
        controller.pause().stop().destroy();
    }

    /** The schedules list's view made again (detached and attached) keeps its first page once; the second still pages in. */
    @Test
    public void keepsSchedulesWhenViewIsMadeAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvinceActivity.class)
                .putExtra("idProvincia", 1).putExtra("tituloProvincia", "San José");
        ActivityController<ProvinceActivity> controller = Robolectric.buildActivity(ProvinceActivity.class, intent).setup();
        ProvinceSchedulesFragment fragment = fragment(controller.get(), ProvinceSchedulesFragment.class);
        AppHost.waitFor(() -> rows(fragment.getmListView()).size() == 20);
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Detach then attach destroys and rebuilds the fragment's view while the fragment instance
        // stays; commitNow runs each step at once, so the new view exists on the next line.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();

        // Read again after the reattach, because the earlier list view belonged to the destroyed
        // view.
        ListView schedules = fragment.getmListView();
        schedules.setSelection(19);
        // The wait expects exactly 30 rows, so the first page is loaded only once on the rebuilt
        // view and the second page still comes in.
        AppHost.waitFor(() -> rows(schedules).size() == 30);
        controller.pause().stop().destroy();
    }
}
