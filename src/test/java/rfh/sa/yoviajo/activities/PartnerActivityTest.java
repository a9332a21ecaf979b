package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.ScheduleFragment;

@RunWith(RobolectricTestRunner.class)
public class PartnerActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** The partner screen as a schedule's company button opens it. */
    private static ActivityController<PartnerActivity> openPartnerOf(int schedule, String title) throws Exception {
        ActivityController<ScheduleWithTabs> controller = Screens.openSchedule(schedule, title);
        View view = Screens.fragment(controller.get(), ScheduleFragment.class).getView();
        AppHost.waitFor(() -> view.findViewById(R.id.cardCompany).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.companyButton).performClick();
        Intent intent = Screens.next(controller.get());
        controller.pause().stop().destroy();
        assertEquals(PartnerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PartnerActivity.class, intent).setup();
    }

    private static String text(PartnerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lumaca's data, terminals on the map and schedules (Firebase titlelist); a schedule opens. */
    @Test
    public void showsPartnerAndOpensItsSchedule() throws Exception {
        ActivityController<PartnerActivity> controller = openPartnerOf(1007, "San José - Cartago");
        PartnerActivity activity = controller.get();
        assertEquals("Lumaca", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsingToolbar)).getTitle());
        assertEquals("2537-2320", text(activity, R.id.phone));
        assertEquals("info@lumaca.example", text(activity, R.id.email));
        assertEquals("http://lumaca.example", text(activity, R.id.web));
        assertEquals("Calle 5, avenidas 18 y 20, Catedral", text(activity, R.id.address));
        assertTrue(text(activity, R.id.news).startsWith("Lumaca presta servicio"));
        assertEquals("Wifi, GPS, rampa para sillas de ruedas", text(activity, R.id.about));
        GoogleMap map = Screens.map((MapView) activity.findViewById(R.id.mapView));
        assertEquals(Arrays.asList("Terminal Catedral", "Terminal Cartago"), Screens.markers(map));
        assertEquals(12, map.getCameraPosition().zoom, 0);

        RecyclerView schedules = (RecyclerView) activity.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> schedules.getChildCount() == 2);
        assertEquals("Cartago - San José", ((TextView) schedules.getChildAt(1)).getText().toString());
        schedules.getChildAt(1).performClick();
        Intent schedule = Screens.next(activity);
        assertEquals(ScheduleWithTabs.class.getName(), schedule.getComponent().getClassName());
        assertEquals(1008, schedule.getIntExtra("idHorario", 0));
        controller.pause().stop().destroy();
    }

    /** A partner without news (Tuasa) shows no news card. */
    @Test
    public void hidesNewsWhenThereAreNone() throws Exception {
        ActivityController<PartnerActivity> controller = openPartnerOf(1005, "San José - Alajuela");
        assertEquals(View.GONE, controller.get().findViewById(R.id.cardNews).getVisibility());
        assertEquals("2442-6900", text(controller.get(), R.id.phone));
        controller.pause().stop().destroy();
    }

    /** The map button shows the terminals on the full map. */
    @Test
    public void mapButtonOpensPartnerMap() throws Exception {
        ActivityController<PartnerActivity> partner = openPartnerOf(1007, "San José - Cartago");
        partner.get().findViewById(R.id.mapButton).performClick();
        Intent intent = Screens.next(partner.get());
        partner.pause().stop().destroy();

        ActivityController<MapPartnerActivity> controller = Robolectric.buildActivity(MapPartnerActivity.class, intent).setup();
        assertEquals("Lumaca", controller.get().getSupportActionBar().getTitle());
        GoogleMap map = Screens.map((MapView) controller.get().findViewById(R.id.mapView));
        assertEquals(Arrays.asList("Terminal Catedral", "Terminal Cartago"), Screens.markers(map));
        assertEquals(9.897, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-83.999, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(12, map.getCameraPosition().zoom, 0);
        controller.pause().stop().destroy();
    }

    /** The suggestions button loads the partner's form in the web view. */
    @Test
    public void suggestionsButtonOpensForm() throws Exception {
        ActivityController<PartnerActivity> partner = openPartnerOf(1007, "San José - Cartago");
        partner.get().findViewById(R.id.sendSuggestions).performClick();
        Intent intent = Screens.next(partner.get());
        partner.pause().stop().destroy();

        ActivityController<PartnerSuggestionsActivity> controller =
                Robolectric.buildActivity(PartnerSuggestionsActivity.class, intent).setup();
        assertEquals("Lumaca", controller.get().getSupportActionBar().getTitle());
        WebView web = (WebView) controller.get().findViewById(R.id.webView);
        assertEquals("http://schedules.example/chronos/partner/lumaca/sugerencias/", shadowOf(web).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }
}
