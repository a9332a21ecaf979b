package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.ScheduleFragment;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** The schedule's report button opens the form with the schedule's name filled in and locked. */
    @Test
    public void prefillsScheduleName() throws Exception {
        ActivityController<ScheduleWithTabs> schedule = Screens.openSchedule(1001, "San José - Heredia");
        Screens.fragment(schedule.get(), ScheduleFragment.class).getView().findViewById(R.id.reportButton).performClick();
        Intent intent = Screens.next(schedule.get());
        schedule.pause().stop().destroy();

        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class, intent).setup();
        EditText name = (EditText) controller.get().findViewById(R.id.edtScheduleName);
        assertEquals("San José - Heredia", name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals("Reportar", controller.get().getSupportActionBar().getTitle());
        controller.pause().stop().destroy();
    }
}
