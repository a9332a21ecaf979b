/*
 * Robolectric tests for the path from the nearby-places grid to the place detail screen. setUp
 * resets AppHost and then starts ImportantPlacesActivity with two places in its intent. The open
 * helper taps a grid row, takes the intent that tap starts, builds PlaceDetailActivity from it and
 * waits for loading to end. It also keeps that controller in the detail field so tearDown can
 * close it. The tests check the title, the description text, the map marker and camera, the call
 * flow with the permission granted or refused, and the page button.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.ImportantPlace;
import rfh.sa.yoviajo.utilities.adapters.GridAdapter;

/** The places near a destination (ImportantPlacesActivity) and the detail screen a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailActivityTest {
    /**
     * Application context, used only to build the intent for the places screen.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<ImportantPlacesActivity> places;
    /**
     * Null until open runs; tearDown destroys it only when non-null, so a test that closes the
     * detail screen itself must set it back to null.
     */
    private ActivityController<PlaceDetailActivity> detail;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so state left by an earlier test does not reach the
        // screens built here.
        AppHost.reset();
        // The places as the complementary screen hands them over (id, title, picture).
        ArrayList<ImportantPlace> list = new ArrayList<>();
        String[] titles = {"Teatro Nacional", "Mercado Central"};
        for (int i = 0; i < titles.length; i++) {
            ImportantPlace place = new ImportantPlace();
            // Ids run 2001 and 2002, and list index equals grid position, so position 1 is the
            // second title.
            place.id = 2001 + i;
            place.title = titles[i];
            place.mPicture = "https://places.example/wp-content/uploads/lugares/" + i + ".jpg";
            list.add(place);
        }
        // setup() drives create, start and resume, so the grid is laid out and its view holders
        // exist when a test looks them up.
        places = Robolectric.buildActivity(ImportantPlacesActivity.class,
                new Intent(app, ImportantPlacesActivity.class).putParcelableArrayListExtra("places_list", list)).setup();
    }

    @After
    public void tearDown() {
        // The places screen is always built in setUp, so it is always torn down.
        places.pause().stop().destroy();
        if (detail != null) {
            detail.pause().stop().destroy();
        }
    }

    @Test
    public void placesGridOpensTheTappedPlace() throws Exception {
        RecyclerView grid = (RecyclerView) places.get().findViewById(R.id.grid_view);
        // The expected string puts a newline after each title, in list order.
        assertEquals("Teatro Nacional\nMercado Central\n", AppHost.texts(grid));
        PlaceDetailActivity screen = open(1);
        assertEquals("Mercado Central", screen.getToolbar().getTitle());
        // Only a fragment of the description is checked, anywhere under the root view.
        assertTrue(AppHost.texts(screen.findViewById(R.id.rootView)).contains("reúne sodas, especias"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.map_view).getVisibility());
        // For this place the map shows and the page button is hidden; facebookButtonOpensThePage
        // covers the place at position 0, which has the page but no call button.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_face_site).getVisibility());
    }

    /** A row moved up by a removal, and not rebound, opens its own place. */
    @Test
    public void gridOpensTheTappedPlaceAfterARemoval() throws Exception {
        RecyclerView grid = (RecyclerView) places.get().findViewById(R.id.grid_view);
        ((GridAdapter) grid.getAdapter()).removeItem(0);
        AppHost.idle();
        assertEquals("Mercado Central", open(0).getToolbar().getTitle());
    }

    /** The map marks the place and centres on it, and is released when the screen closes. */
    @Test
    public void mapShowsThePlaceUntilTheScreenCloses() throws Exception {
        MapView view = (MapView) open(1).findViewById(R.id.map_view);
        // Screens.map gives the view's map here and null once the detail screen is destroyed,
        // which the last assert relies on.
        GoogleMap map = Screens.map(view);
        assertEquals(Collections.singletonList("Mercado Central"), Screens.markers(map));
        // Camera target coordinates must match to within 1e-9 degrees.
        assertEquals(9.9349, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-84.0817, map.getCameraPosition().target.longitude, 1e-9);
        // Closed here to check the map is released; detail is cleared so tearDown does not destroy
        // it a second time.
        detail.pause().stop().destroy();
        detail = null;
        assertNull(Screens.map(view));
    }

    @Test
    public void grantedCallAsksThenCalls() throws Exception {
        // With CALL_PHONE already granted, the click goes straight to the confirmation dialog
        // instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PlaceDetailActivity screen = open(1);
        screen.findViewById(R.id.btn_call).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Desea llamar a 2222-1111", dialog.getContentView().getText().toString());
        // Confirming starts ACTION_CALL with the same number the dialog showed, as a tel: URI.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:2222-1111", call.getDataString());
    }

    @Test
    public void refusedCallOffersTheSettings() throws Exception {
        // No permission is granted here, so the click asks for CALL_PHONE.
        PlaceDetailActivity screen = open(1);
        screen.findViewById(R.id.btn_call).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The refusal is fed back by hand with the request's own code and permissions, since
        // nothing answers the request in this test.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permiso necesario", dialog.getTitleView().getText().toString());
        // The dialog's positive button opens this app's details page in the system settings.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:rfh.sa.yoviajo", settings.getDataString());
    }

    @Test
    public void facebookButtonOpensThePage() throws Exception {
        // The place at position 0 has no phone, so its call button is gone.
        PlaceDetailActivity screen = open(0);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_call).getVisibility());
        screen.findViewById(R.id.btn_face_site).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/example.page", page.getDataString());
    }

    /** Taps the place in the grid and opens the detail screen it starts, once it has loaded. */
    private PlaceDetailActivity open(int position) throws Exception {
        RecyclerView grid = (RecyclerView) places.get().findViewById(R.id.grid_view);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be visible; with two rows both are.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The shadow records the started intent without running it, so the detail screen is built
        // from that intent by hand.
        Intent intent = shadowOf(places.get()).getNextStartedActivity();
        detail = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup();
        final View progress = detail.get().findViewById(R.id.progressBar);
        // The hidden progress bar is taken as the sign that the place's data has loaded.
        AppHost.waitFor(() -> progress.getVisibility() == View.GONE);
        return detail.get();
    }
}
