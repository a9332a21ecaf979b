/*
 * Opens MapActivity through the map button of a schedule's ScheduleFragment, keeps the intent it
 * was started with, and checks the markers and camera on its map. The schedule with a route passes
 * five points, and its markers show the terminal address and two stops. The other schedule has no
 * marker list extra, so only its address marker shows.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.ScheduleFragment;

public class MapActivityTest extends Screens {
    /**
     * Overwritten by each mapOf call and read by the test afterwards to inspect the extras the map
     * was started with.
     */
    private Intent intent;

    /** The map as the schedule's map button opens it. */
    private GoogleMap mapOf(int id, String title) throws Exception {
        ActivityController<ScheduleWithTabs> schedule = openSchedule(id, title);
        ActivityController<MapActivity> controller = follow(schedule,
                fragment(schedule.get(), ScheduleFragment.class).getView().findViewById(R.id.mapButton), MapActivity.class);
        intent = controller.get().getIntent();
        assertEquals(title, controller.get().getSupportActionBar().getTitle());
        GoogleMap map = map((MapView) controller.get().findViewById(R.id.mapView));
        // The controller is destroyed before returning; the test then asserts on the GoogleMap
        // object it already obtained.
        controller.pause().stop().destroy();
        return map;
    }

    /** The schedule's terminal, and its route's stops when it has a route. */
    @Test
    public void showsTerminalAndRoute() throws Exception {
        GoogleMap map = mapOf(1007, "San José - Cartago");
        assertEquals(5, intent.getParcelableArrayListExtra("listaPuntos").size());
        assertEquals(Arrays.asList("Calle 5, avenidas 18 y 20, Catedral", "Parada Terminal Catedral", "Parada intermedia"),
                markers(map));
        // The camera is centred on the expected coordinates to within 1e-9, at zoom 13.
        assertEquals(9.9297, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-84.0773, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(13, map.getCameraPosition().zoom, 0);

        map = mapOf(1005, "San José - Alajuela");
        // Without a "listaMarcadores" extra, the markers are exactly one entry equal to the
        // "direccion" extra.
        assertFalse(intent.hasExtra("listaMarcadores"));
        assertEquals(Collections.singletonList(intent.getStringExtra("direccion")), markers(map));
    }
}
