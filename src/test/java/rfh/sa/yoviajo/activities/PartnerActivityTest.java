/*
 * Reaches PartnerActivity through a schedule's company button once its company card is visible. It
 * checks the partner's details, its terminal markers and camera, the schedule list that opens
 * ScheduleWithTabs, and the screens its map and suggestions buttons start. The suggestions test
 * also talks to the form's server directly through fetch. A GET must return the form, a full POST
 * must answer with thanks and add exactly one file under target/stubs-suggestions, and a POST with
 * an empty suggestion must be refused and add none.
 */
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

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.ScheduleFragment;

public class PartnerActivityTest extends Screens {

    /** The partner screen as a schedule's company button opens it. */
    private static ActivityController<PartnerActivity> openPartnerOf(int schedule, String title) throws Exception {
        ActivityController<ScheduleWithTabs> controller = openSchedule(schedule, title);
        View view = fragment(controller.get(), ScheduleFragment.class).getView();
        // The button is followed only once the company card is visible, because the partner data
        // that fills the card arrives asynchronously.
        AppHost.waitFor(() -> view.findViewById(R.id.cardCompany).getVisibility() == View.VISIBLE);
        return follow(controller, view.findViewById(R.id.companyButton), PartnerActivity.class);
    }

    /** Lumaca's data, terminals on the map and schedules (Firebase titlelist); a schedule opens. */
    @Test
    public void showsPartnerAndOpensItsSchedule() throws Exception {
        ActivityController<PartnerActivity> controller = openPartnerOf(1007, "San José - Cartago");
        PartnerActivity activity = controller.get();
        View page = activity.getWindow().getDecorView();
        // The partner's name is shown as the collapsing toolbar's title.
        assertEquals("Lumaca", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsingToolbar)).getTitle());
        assertEquals("2537-2320", text(page, R.id.phone));
        assertEquals("http://lumaca.example", text(page, R.id.web));
        assertTrue(text(page, R.id.news).startsWith("Lumaca presta servicio"));
        assertEquals("Wifi, GPS, rampa para sillas de ruedas", text(page, R.id.about));
        GoogleMap map = map((MapView) activity.findViewById(R.id.mapView));
        assertEquals(Arrays.asList("Terminal Catedral", "Terminal Cartago"), markers(map));
        assertEquals(12, map.getCameraPosition().zoom, 0);

        RecyclerView schedules = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Two schedule rows are expected; the second, Cartago - San José, must open schedule 1008.
        AppHost.waitFor(() -> schedules.getChildCount() == 2);
        assertEquals("Cartago - San José", ((TextView) schedules.getChildAt(1)).getText().toString());
        schedules.getChildAt(1).performClick();
        Intent schedule = next(activity);
        assertEquals(ScheduleWithTabs.class.getName(), schedule.getComponent().getClassName());
        assertEquals(1008, schedule.getIntExtra("idHorario", 0));
        controller.pause().stop().destroy();
    }

    /** A partner without news (Tuasa) shows no news card. */
    @Test
    public void hidesNewsWhenThereAreNone() throws Exception {
        ActivityController<PartnerActivity> controller = openPartnerOf(1005, "San José - Alajuela");
        // Without news the news card is GONE, while the partner's other details, such as the
        // phone, still show.
        assertEquals(View.GONE, controller.get().findViewById(R.id.cardNews).getVisibility());
        assertEquals("2442-6900", text(controller.get().getWindow().getDecorView(), R.id.phone));
        controller.pause().stop().destroy();
    }

    /** The map button shows the terminals on the full map. */
    @Test
    public void mapButtonOpensPartnerMap() throws Exception {
        ActivityController<PartnerActivity> partner = openPartnerOf(1007, "San José - Cartago");
        ActivityController<MapPartnerActivity> controller =
                follow(partner, partner.get().findViewById(R.id.mapButton), MapPartnerActivity.class);
        assertEquals("Lumaca", controller.get().getSupportActionBar().getTitle());
        GoogleMap map = map((MapView) controller.get().findViewById(R.id.mapView));
        assertEquals(Arrays.asList("Terminal Catedral", "Terminal Cartago"), markers(map));
        // The full map is centred at longitude -83.999 at zoom 12, and shows the same two
        // terminals as the partner screen.
        assertEquals(-83.999, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(12, map.getCameraPosition().zoom, 0);
        controller.pause().stop().destroy();
    }

    /**
     * The suggestions button loads the partner's form in the web view; the page it loads takes a
     * suggestion, and refuses one with an empty field.
     */
    @Test
    public void suggestionsButtonOpensForm() throws Exception {
        ActivityController<PartnerActivity> partner = openPartnerOf(1007, "San José - Cartago");
        ActivityController<PartnerSuggestionsActivity> controller =
                follow(partner, partner.get().findViewById(R.id.sendSuggestions), PartnerSuggestionsActivity.class);
        assertEquals("Lumaca", controller.get().getSupportActionBar().getTitle());
        WebView web = (WebView) controller.get().findViewById(R.id.webView);
        // The URL the web view last loaded is the form; the test fetches that same URL itself
        // after the activity is destroyed.
        String form = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://schedules.example/chronos/partner/lumaca/sugerencias/", form);
        controller.pause().stop().destroy();

        assertTrue(fetch(form, null).contains("name=\"sugerencia\""));
        File dir = new File("target/stubs-suggestions");
        // mkdirs ensures list() does not return null on a first run; counting before the post
        // keeps the test valid when files remain from earlier runs.
        dir.mkdirs();
        int before = dir.list().length;
        // The body is URL-encoded: %40 is @, %C3%A1 is á in UTF-8, and + is a space, and the
        // stored file must show them decoded.
        assertTrue(fetch(form, "nombre=Ana&correo=ana%40correo.example&sugerencia=M%C3%A1s+buses").contains("Gracias"));
        assertEquals(before + 1, dir.list().length);
        File[] files = dir.listFiles();
        // Sorting newest first by last-modified time makes files[0] the file this post just wrote.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        assertEquals("Socio: Lumaca\nnombre: Ana\ncorreo: ana@correo.example\nsugerencia: Más buses\n",
                new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        // A post with an empty suggestion is answered with the missing-field message, and the file
        // count stays at before + 1.
        assertTrue(fetch(form, "nombre=Ana&correo=ana%40correo.example&sugerencia=").contains("falta sugerencia"));
        assertEquals(before + 1, dir.list().length);
    }

    /** The page at the URL as a web view fetches it, or posts the form to it when a body is given. */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Writing to the output stream turns HttpURLConnection's default GET into a POST; without
        // a body the page is fetched with GET.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For status 400 and above the error stream is read, so the text of a refusal page is
        // returned instead of an IOException being thrown.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The "\A" delimiter makes next() return the whole body as one token; an empty body throws
        // NoSuchElementException.
        try (Scanner page = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return page.next();
        }
    }
}
