package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.ScheduleFragment;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static Intent mapButton(int id, String title) throws Exception {
        ActivityController<ScheduleWithTabs> schedule = Screens.openSchedule(id, title);
        Screens.fragment(schedule.get(), ScheduleFragment.class).getView().findViewById(R.id.mapButton).performClick();
        Intent intent = Screens.next(schedule.get());
        schedule.pause().stop().destroy();
        return intent;
    }

    private static GoogleMap open(Intent intent) {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("titulo"), activity.getSupportActionBar().getTitle());
        return Screens.map((MapView) activity.findViewById(R.id.mapView));
    }

    /** The schedule's map button: its terminal, and its route's stops when it has a route. */
    @Test
    public void showsTerminalAndRoute() throws Exception {
        Intent intent = mapButton(1007, "San José - Cartago");
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9.9297, intent.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(-84.0773, intent.getDoubleExtra("lng", 0), 1e-9);
        assertEquals(5, intent.getParcelableArrayListExtra("listaPuntos").size());
        GoogleMap map = open(intent);
        assertEquals(Arrays.asList("Calle 5, avenidas 18 y 20, Catedral", "Parada Terminal Catedral", "Parada intermedia"),
                Screens.markers(map));
        assertEquals(9.9297, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(13, map.getCameraPosition().zoom, 0);

        intent = mapButton(1005, "San José - Alajuela");
        assertFalse(intent.hasExtra("listaMarcadores"));
        assertEquals(Collections.singletonList(intent.getStringExtra("direccion")), Screens.markers(open(intent)));
    }
}
