/*
 * Opens schedule 1001 through the openSchedule helper inherited from Screens, then uses follow to
 * tap the ScheduleFragment's report button and get a controller for the ReportActivity it starts.
 * The test checks that the schedule name arrives filled in and disabled, that the action bar title
 * is set, and that the home item closes the form.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.ScheduleFragment;

public class ReportActivityTest extends Screens {

    /** The schedule's report button opens the form with the schedule's name filled in and locked; back closes it. */
    @Test
    public void prefillsScheduleName() throws Exception {
        ActivityController<ScheduleWithTabs> schedule = openSchedule(1001, "San José - Heredia");
        ActivityController<ReportActivity> controller = follow(schedule,
                fragment(schedule.get(), ScheduleFragment.class).getView().findViewById(R.id.reportButton), ReportActivity.class);
        EditText name = (EditText) controller.get().findViewById(R.id.edtScheduleName);
        assertEquals("San José - Heredia", name.getText().toString());
        // Disabled so the filled-in name cannot be edited.
        assertFalse(name.isEnabled());
        assertEquals("Reportar", controller.get().getSupportActionBar().getTitle());
        // android.R.id.home is the action bar's up item; clicking it must finish the form.
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
