/*
 * Drives CantonActivity for two cantons, passing the canton id and title as intent extras. For the
 * first canton it waits until both the district list and the schedule list have rows, checks their
 * order, and checks that tapping a district starts DistrictActivity with that district's id and
 * title. For the second, a canton without schedules, it waits until the schedule fragment's
 * progress view is GONE. Each test tears its controller down through pause, stop and destroy.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.CantonSchedulesFragment;
import rfh.sa.yoviajo.fragments.DistrictsFragment;

public class CantonActivityTest extends Screens {

    /** Desamparados, as the cantons list opens it: its districts and its schedules, newest first. */
    @Test
    public void showsDistrictsAndSchedules() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CantonActivity.class)
                .putExtra("idCanton", 22).putExtra("tituloCanton", "Desamparados");
        ActivityController<CantonActivity> controller = Robolectric.buildActivity(CantonActivity.class, intent).setup();
        CantonActivity activity = controller.get();

        ListView districts = fragment(activity, DistrictsFragment.class).getmListView();
        ListView schedules = fragment(activity, CantonSchedulesFragment.class).getmListView();
        // Both lists fill asynchronously, so the wait covers both; waiting on one alone could
        // assert against the other while it is still empty.
        AppHost.waitFor(() -> !rows(districts).isEmpty() && !rows(schedules).isEmpty());
        assertEquals(Arrays.asList("Desamparados", "San Rafael Arriba"), rows(districts));
        assertEquals(Arrays.asList("Zapote - San Rafael Arriba", "Desamparados - San José",
                "San José - Desamparados", "San Rafael Arriba - Zapote"), rows(schedules));

        // Position 1 and id 1 tap the second row, San Rafael Arriba, whose district id 107 must
        // then appear in the started intent.
        districts.performItemClick(null, 1, 1);
        Intent district = next(activity);
        assertEquals(DistrictActivity.class.getName(), district.getComponent().getClassName());
        assertEquals(107, district.getIntExtra("idDistrito", 0));
        assertEquals("San Rafael Arriba", district.getStringExtra("tituloDistrito"));
        // Tearing down through the lifecycle releases the activity before the next test runs.
        controller.pause().stop().destroy();
    }

    /** San Ramón has no schedules: the empty first page ends the load. */
    @Test
    public void cantonWithoutSchedulesStopsTheSpinner() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CantonActivity.class)
                .putExtra("idCanton", 32).putExtra("tituloCanton", "San Ramón");
        ActivityController<CantonActivity> controller = Robolectric.buildActivity(CantonActivity.class, intent).setup();
        View spinner = fragment(controller.get(), CantonSchedulesFragment.class).getView().findViewById(R.id.pgbMain);
        // The hidden progress view is the only signal checked, so this test relies on the empty
        // first page ending the load.
        AppHost.waitFor(() -> spinner.getVisibility() == View.GONE);
        controller.pause().stop().destroy();
    }
}
