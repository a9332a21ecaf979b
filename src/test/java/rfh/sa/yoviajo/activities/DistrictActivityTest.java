/*
 * Opens DistrictActivity with a district id and title, checks the action bar title built from that
 * title, waits for the schedule list to fill, and checks that tapping the second row starts
 * ScheduleWithTabs with that schedule's id and title.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.fragments.DistrictSchedulesFragment;

public class DistrictActivityTest extends Screens {

    /** San Rafael Arriba, as the districts list opens it: its schedules; a tap opens one. */
    @Test
    public void showsSchedulesAndOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DistrictActivity.class)
                .putExtra("idDistrito", 107).putExtra("tituloDistrito", "San Rafael Arriba");
        ActivityController<DistrictActivity> controller = Robolectric.buildActivity(DistrictActivity.class, intent).setup();
        DistrictActivity activity = controller.get();
        // The title is "Horarios de " followed by the tituloDistrito extra.
        assertEquals("Horarios de San Rafael Arriba", activity.getSupportActionBar().getTitle());

        ListView schedules = fragment(activity, DistrictSchedulesFragment.class).getmListView();
        AppHost.waitFor(() -> !rows(schedules).isEmpty());
        assertEquals(Arrays.asList("Zapote - San Rafael Arriba", "San Rafael Arriba - Zapote"), rows(schedules));

        // Position 1 is the second row, San Rafael Arriba - Zapote, which must carry schedule id
        // 1028.
        schedules.performItemClick(null, 1, 1);
        Intent schedule = next(activity);
        assertEquals(ScheduleWithTabs.class.getName(), schedule.getComponent().getClassName());
        assertEquals(1028, schedule.getIntExtra("idHorario", 0));
        assertEquals("San Rafael Arriba - Zapote", schedule.getStringExtra("tituloHorario"));
        controller.pause().stop().destroy();
    }
}
