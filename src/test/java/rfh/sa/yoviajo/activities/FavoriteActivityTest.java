/*
 * Tests FavoriteActivity on schedule 1001, which setup saves as a favourite by pressing the
 * favourite menu item on ScheduleWithTabs. One test rewrites the stored copy and checks that,
 * offline, the screen shows that copy and refuses actions, and that online a menu refresh replaces
 * it with the server's data and the button opens the full schedule. The other test toggles the
 * delete item twice. The controller field is set by open and destroyed at the end of each test,
 * and connectivity is switched with online before a screen is opened or an action is taken.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.utilities.helpers.ManejadorBD;
import rfh.sa.yoviajo.utilities.services.FavoritesService;

public class FavoriteActivityTest extends Screens {
    /**
     * Set by open and destroyed at the end of each test; it stays null if a test never calls open.
     */
    private ActivityController<FavoriteActivity> controller;

    @Before
    public void saveFavourite() throws Exception {
        // Saving goes through the schedule screen's menu, as a user does it, so each test starts
        // with the favourite row already in the local database.
        ActivityController<ScheduleWithTabs> schedule = openSchedule(1001, "San José - Heredia");
        schedule.get().getToolbar().getMenu().performIdentifierAction(R.id.favorite, 0);
        schedule.pause().stop().destroy();
    }

    /** The favourite as the favourites list opens it. */
    private FavoriteActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class)
                .putExtra("idHorario", 1001).putExtra("tituloHorario", "San José - Heredia");
        controller = Robolectric.buildActivity(FavoriteActivity.class, intent).setup();
        // Idling lets the activity's load of the saved copy finish before the activity is
        // returned.
        AppHost.idle();
        return controller.get();
    }

    private static String content(FavoriteActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtScheduleContent)).getText().toString();
    }

    /** A pull to refresh as the swipe hands it on: the spinner turns, then the screen refreshes. */
    private static SwipeRefreshLayout pull(FavoriteActivity activity) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.favRefreshLayout);
        // Setting the spinner on, then calling onRefresh, mirrors what the swipe layout does on a
        // pull; the tests then check whether the activity turned the spinner off.
        swipe.setRefreshing(true);
        activity.onRefresh();
        AppHost.idle();
        return swipe;
    }

    /** Offline it shows the saved copy and refuses a pull; online the menu refreshes it from the server and the button opens the full schedule. */
    @Test
    public void opensOfflineAndRefreshesOnline() throws Exception {
        // The UPDATE has no WHERE, so every row in horarios gets this content and rate; this makes
        // the offline view distinguishable from the server's data.
        new ManejadorBD(RuntimeEnvironment.getApplication(), "horario", null, 1).getWritableDatabase()
                .execSQL("UPDATE horarios SET contenido = ?, tarifa = ?", new Object[]{"<p>Horario anterior</p>", "500"});
        online(false);
        FavoriteActivity activity = open();
        assertEquals("San José - Heredia", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        // The stored rate is shown as "Precio: " followed by its value.
        assertTrue(content(activity).contains("Precio: 500"));
        assertTrue(content(activity).contains("Horario anterior"));
        activity.findViewById(R.id.float_button_view_complete).performClick();
        AppHost.idle();
        // Offline, the full-schedule button shows a no-connection dialog instead of starting an
        // activity.
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .startsWith("No tiene conexión a internet."));
        // Offline, a pull is refused: the spinner is turned off and a no-connection toast is
        // shown.
        assertFalse(pull(activity).isRefreshing());
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());

        online(true);
        // Online, the refresh goes through the menu item, and the test waits for the server's
        // content. Rate 565 is then checked both on screen and in the local database, which shows
        // the refresh also writes back.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_actualizar_fav, 0);
        AppHost.waitFor(() -> content(activity).contains("Salidas desde Terminal Merced"));
        assertEquals("Horario actualizado", ShadowToast.getTextOfLatestToast());
        assertTrue(content(activity).contains("Precio: 565"));
        assertEquals("565", new FavoritesService().getScheduleFromLocalDatabase(activity, 1001).rate);

        // Online, the same button starts ScheduleWithTabs with the favourite's id and title.
        activity.findViewById(R.id.float_button_view_complete).performClick();
        Intent full = next(activity);
        assertEquals(ScheduleWithTabs.class.getName(), full.getComponent().getClassName());
        assertEquals(1001, full.getIntExtra("idHorario", 0));
        assertEquals("San José - Heredia", full.getStringExtra("tituloHorario"));
        controller.pause().stop().destroy();
    }

    /** The menu deletes the favourite (no refresh then, and a pull stops its spinner) and adds it again. */
    @Test
    public void deletesAndAddsAgain() throws Exception {
        FavoriteActivity activity = open();
        Menu menu = activity.getToolbar().getMenu();
        FavoritesService favorites = new FavoritesService();

        // The delete item toggles: the first press deletes the favourite and renames the item to
        // add it again, and the second press adds it back and restores the title.
        menu.performIdentifierAction(R.id.action_delete_fav, 0);
        assertEquals("Horario eliminado de favoritos", ShadowToast.getTextOfLatestToast());
        assertFalse(favorites.checkIfExists(activity, 1001));
        assertEquals("Agregar de nuevo a favoritos", menu.findItem(R.id.action_delete_fav).getTitle().toString());
        // Once the favourite is deleted, a menu refresh is refused with a toast, and a pull only
        // stops the spinner.
        menu.performIdentifierAction(R.id.action_actualizar_fav, 0);
        assertEquals("No se puede actualizar un horario eliminado", ShadowToast.getTextOfLatestToast());
        assertFalse(pull(activity).isRefreshing());

        menu.performIdentifierAction(R.id.action_delete_fav, 0);
        assertEquals("Horario agregado a favoritos", ShadowToast.getTextOfLatestToast());
        assertTrue(favorites.checkIfExists(activity, 1001));
        assertEquals("Eliminar de favoritos", menu.findItem(R.id.action_delete_fav).getTitle().toString());
        controller.pause().stop().destroy();
    }
}
