/*
 * Hosts the cantons fragment on its own in a plain fragment activity while offline and checks that
 * it shows a no-connection snackbar with an action. It then goes online, taps the action and waits
 * for the canton rows to load. online() and rows() come from the Screens base class.
 */
package rfh.sa.yoviajo.fragments.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.activities.Screens;
import rfh.sa.yoviajo.fragments.CantonFragment;

public class BaseCategoriesListFragmentTest extends Screens {

    /** Offline, the cantons list (hosted alone) says so and offers to retry; retrying once online loads it. */
    @Test
    public void offlineOffersRetry() throws Exception {
        online(false);
        // A bare FragmentActivity, so the fragment runs without the app's main activity around it.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        CantonFragment cantons = new CantonFragment();
        Bundle arguments = new Bundle();
        // The fragment reads the province id from its arguments; province 12 yields the three
        // cantons asserted below.
        arguments.putString("idProvincia", "12");
        cantons.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so getView is non-null right afterwards.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, cantons).commitNow();
        AppHost.idle();
        View root = cantons.getView();
        // The snackbar is laid out inside the fragment's view, so both its text and its action are
        // found from root.
        TextView message = (TextView) root.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Sin conexión a internet", message.getText().toString());

        online(true);
        // With the connection back, the retry action starts the load again.
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        ListView list = cantons.getmListView();
        AppHost.waitFor(() -> !rows(list).isEmpty());
        assertEquals(Arrays.asList("Cartago", "Paraíso", "Turrialba"), rows(list));
        // Once the rows are loaded the progress bar is no longer visible.
        assertTrue(root.findViewById(rfh.sa.yoviajo.R.id.pgbMain).getVisibility() != View.VISIBLE);
        controller.pause().stop().destroy();
    }
}
