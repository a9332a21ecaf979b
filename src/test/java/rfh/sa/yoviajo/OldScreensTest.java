/*
 * Robolectric tests that host each fragment screen either in a bare FragmentActivity or in the
 * activity it casts to, give it the argument Bundle it reads, then drive lists, menus and the
 * report form against the stub servers. Assertions look at started intents, toasts, dialogs, web
 * view data and mail files. The host field records whichever activity controller a test used so
 * closeHost can tear it down afterwards; a second activity built inside a test is destroyed by
 * that test. Every wait goes through AppHost.waitFor so network answers land before the checks.
 */
package rfh.sa.yoviajo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import rfh.sa.yoviajo.activities.CantonActivity;
import rfh.sa.yoviajo.activities.ComplementaryActivity;
import rfh.sa.yoviajo.activities.DistrictActivity;
import rfh.sa.yoviajo.activities.FavoriteActivity;
import rfh.sa.yoviajo.activities.MainActivity;
import rfh.sa.yoviajo.activities.MapActivity;
import rfh.sa.yoviajo.activities.ProvinceActivity;
import rfh.sa.yoviajo.activities.ReportActivity;
import rfh.sa.yoviajo.activities.ScheduleWithTabs;
import rfh.sa.yoviajo.activities.Screens;
import rfh.sa.yoviajo.activities.SearchActivity;
import rfh.sa.yoviajo.fragments.FavoritesFragment;
import rfh.sa.yoviajo.fragments.InitialFragment;
import rfh.sa.yoviajo.objetos.ElementoLista;
import rfh.sa.yoviajo.utilities.services.FavoritesService;

/**
 * The older version's screens, each fragment hosted as its old host did: in a plain activity, or
 * in the current twin of the host it casts to, with the arguments its old caller sent.
 */
public class OldScreensTest extends Screens {
    /**
     * Set by each test, through open or directly, so closeHost and the tap and action helpers all
     * reach the activity hosting the current screen.
     */
    private ActivityController<? extends FragmentActivity> host;

    @After
    public void closeHost() {
        // Runs the host's remaining lifecycle so its fragments are destroyed before the next test
        // starts.
        host.pause().stop().destroy();
    }

    /**
     * For screens that don't need a particular activity type; a bare FragmentActivity is enough
     * for them.
     */
    private <F extends Fragment> F open(F fragment, Bundle arguments) {
        return open(Robolectric.buildActivity(FragmentActivity.class).setup(), fragment, arguments);
    }

    private <F extends Fragment> F open(ActivityController<? extends FragmentActivity> activity, F fragment,
                                        Bundle arguments) {
        // Recording the controller here is what later lets tap, action and closeHost find the
        // hosting activity.
        host = activity;
        fragment.setArguments(arguments);
        // commitNow attaches the fragment under the content view synchronously, so its view exists
        // when open returns; idling then runs what its lifecycle posted to the main looper.
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppHost.idle();
        return fragment;
    }

    /** Keys and values in turn; an Integer value is put as an int, any other as a String. */
    private static Bundle arguments(Object... pairs) {
        // Pairs are read two at a time, so the count must be even; for example
        // arguments("idHorario", 1001, "tituloHorario", "X") puts an int and a String.
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Integer) {
                bundle.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                bundle.putString((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return bundle;
    }

    /**
     * Reads the titulo of each adapter item; a list with no adapter yet gives an empty list
     * instead of throwing, which lets waitFor poll before the first load.
     */
    private static List<String> titles(ListFragment list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getListAdapter() != null && i < list.getListAdapter().getCount(); i++) {
            titles.add(((ElementoLista) list.getListAdapter().getItem(i)).titulo);
        }
        return titles;
    }

    /** Waits for the list's first page, scrolls to its end and waits for the next page. */
    private static void page(ListFragment list, int first, int all) throws Exception {
        // The fragment is its own scroll listener, so the call goes straight to it; with first 20
        // it reports rows 17 to 19 visible out of 21 items, the one extra being the loading row
        // below the schedules.
        AppHost.waitFor(() -> titles(list).size() == first);
        ((android.widget.AbsListView.OnScrollListener) list).onScroll(list.getListView(), first - 3, 3, first + 1);
        AppHost.waitFor(() -> titles(list).size() == all);
    }

    /** Taps the row and returns the intent the list started. */
    private Intent tap(ListFragment list, int row, Class<?> screen) {
        // A null view and id 0 still route the position through the list's item-click handling,
        // which is all the screens use here.
        list.getListView().performItemClick(null, row, 0);
        Intent intent = next(host.get());
        // Compared by class name, so a wrong target fails here before callers read its extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Activates the row as a screen reader's double tap does, on a list tall enough to show every row. */
    private static void activate(ListView list, int row) {
        // The accessibility manager is switched on so the action is handled as it is with a screen
        // reader running.
        shadowOf((AccessibilityManager) list.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        // Measured 1080 wide and laid out 20000 tall so every row, the loading row included, gets
        // a child view; an unlaid list has no children to index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 20000);
        // getChildAt counts only visible children, hence the offset by the first visible position;
        // at the top that is 0, so row 20 is child 20.
        list.getChildAt(row - list.getFirstVisiblePosition()).performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
    }

    /** The page the web view was given to show, once it has been given one. */
    private static String shown(View root, int webView) throws Exception {
        // Only loadDataWithBaseURL is watched, so a page shown any other way would never satisfy
        // the wait and it would time out.
        WebView web = (WebView) root.findViewById(webView);
        AppHost.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private Intent action(Fragment fragment, int item) {
        // RoboMenuItem carries just the item id, which is all the fragment's handler gets; the
        // intent it started is then read from the host.
        fragment.onOptionsItemSelected(new RoboMenuItem(item));
        return next(host.get());
    }

    @Test
    public void recentSchedulesPageAndOpenOne() throws Exception {
        FragInicio recent = open(new FragInicio(), null);
        page(recent, 20, 36);
        Intent schedule = tap(recent, 0, ScheduleWithTabs.class);
        // The intent's title must equal the tapped row's title, so the schedule screen receives
        // the row's text.
        assertEquals(titles(recent).get(0), schedule.getStringExtra("tituloHorario"));
    }

    /** Past the last page the site answers an empty page, which ends paging. */
    @Test
    public void recentSchedulesEndAtAnEmptyPage() throws Exception {
        FragInicio recent = open(new FragInicio(), null);
        page(recent, 20, 36);
        // The window now ends at row 36 of 37 items, asking past the last page; the empty answer
        // must remove the footer and leave the count at 36.
        recent.onScroll(recent.getListView(), 33, 3, 37);
        AppHost.waitFor(() -> recent.getListView().getFooterViewsCount() == 0);
        assertEquals(36, titles(recent).size());
    }

    @Test
    public void searchFindsPagesAndOpensASchedule() throws Exception {
        // Hosted in SearchActivity, whose relative name the tapped intent must then carry as
        // ParentClassName.
        FragBusqueda search = open(Robolectric.buildActivity(SearchActivity.class).setup(), new FragBusqueda(), null);
        search.realizarBusqueda("San José");
        // The term pages like any list: 20 rows, then 28 after the scroll.
        page(search, 20, 28);
        assertEquals("Puntarenas - San Ramón - San José", titles(search).get(0));
        Intent schedule = tap(search, 0, ScheduleWithTabs.class);
        assertEquals("Puntarenas - San Ramón - San José", schedule.getStringExtra("tituloHorario"));
        assertEquals("activities.SearchActivity", schedule.getStringExtra("ParentClassName"));

        // A second term in the same fragment must clear the 28 earlier rows as well as show the
        // message.
        search.realizarBusqueda("Zarcero");
        TextView message = (TextView) search.getView().findViewById(R.id.txtMensaje);
        AppHost.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No se encontraron horarios", message.getText().toString());
        assertEquals(0, titles(search).size());
    }

    /** A blank term gets an answer without results' fields: the search ends there. */
    @Test
    public void searchForABlankTermStopsTheSpinner() throws Exception {
        FragBusqueda search = open(Robolectric.buildActivity(SearchActivity.class).setup(), new FragBusqueda(), null);
        // The toolbar's bar draws a SmoothProgressDrawable; it counts as stopped once finishing or
        // no longer running.
        SmoothProgressDrawable spinner = (SmoothProgressDrawable) ((ProgressBar) host.get()
                .findViewById(R.id.progressbar_toolbar)).getIndeterminateDrawable();
        Callable<Boolean> stopped = () -> spinner.isFinishing() || !spinner.isRunning();
        // The opening state must settle first, so the check right after the call sees a fresh
        // start.
        AppHost.waitFor(stopped);
        search.realizarBusqueda(" ");
        // Straight after the call the spinner must be running again, before any answer; the second
        // wait then needs that answer to stop it.
        assertFalse(stopped.call());
        AppHost.waitFor(stopped);
    }

    @Test
    public void provincesOpenTheirProvince() throws Exception {
        FragListaProvincias provinces = open(new FragListaProvincias(), null);
        // Sorted alphabetically, so row 6 is San José, whose id extra is 1.
        assertEquals(Arrays.asList("Alajuela", "Cartago", "Guanacaste", "Heredia", "Limón", "Puntarenas", "San José"),
                titles(provinces));
        Intent province = tap(provinces, 6, ProvinceActivity.class);
        assertEquals(1, province.getIntExtra("idProvincia", 0));
        assertEquals("San José", province.getStringExtra("tituloProvincia"));
    }

    @Test
    public void cantonsOfAProvinceOpenTheirCanton() throws Exception {
        // The province id goes as the String "1", not an int.
        FragListaCantones cantons = open(new FragListaCantones(), arguments("idProvincia", "1"));
        AppHost.waitFor(() -> titles(cantons).size() == 5);
        assertEquals(Arrays.asList("San José", "Desamparados", "Goicoechea", "Escazú", "Pérez Zeledón"), titles(cantons));
        // Row 3 carries id 24, so ids follow the server's data, not the row order.
        Intent canton = tap(cantons, 3, CantonActivity.class);
        assertEquals(24, canton.getIntExtra("idCanton", 0));
        assertEquals("Escazú", canton.getStringExtra("tituloCanton"));
    }

    @Test
    public void districtsOfACantonOpenTheirDistrict() throws Exception {
        // Like the province id, the canton id goes as a String.
        FragListaDistritos districts = open(new FragListaDistritos(), arguments("idCanton", "21"));
        AppHost.waitFor(() -> titles(districts).size() == 6);
        assertEquals("Merced", titles(districts).get(1));
        Intent district = tap(districts, 1, DistrictActivity.class);
        assertEquals(102, district.getIntExtra("idDistrito", 0));
        assertEquals("Merced", district.getStringExtra("tituloDistrito"));
    }

    @Test
    public void provinceSchedulesPage() throws Exception {
        // Paged as the recent list, 20 then 30, and the tapped schedule names ProvinceActivity as
        // its parent.
        FragHorariosProvincia schedules = open(new FragHorariosProvincia(), arguments("idProvincia", "1"));
        page(schedules, 20, 30);
        Intent schedule = tap(schedules, 0, ScheduleWithTabs.class);
        assertEquals("activities.ProvinceActivity", schedule.getStringExtra("ParentClassName"));
        assertEquals(titles(schedules).get(0), schedule.getStringExtra("tituloHorario"));
    }

    /** Opened offline, the empty list asks for no page; retrying once online pages as usual. */
    @Test
    public void provinceSchedulesOpenedOfflineLoadOnRetry() throws Exception {
        online(false);
        FragHorariosProvincia schedules = open(new FragHorariosProvincia(), arguments("idProvincia", "1"));
        ViewGroup root = (ViewGroup) schedules.getView();
        // The retry text is taken as the root's last child, by position rather than by id.
        TextView retry = (TextView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("Sin conexión a internet. Toca para reintentar", retry.getText().toString());
        online(true);
        // Tapped once online, it must start the first page as if the screen had opened online: 20
        // rows, then 30.
        retry.performClick();
        page(schedules, 20, 30);
    }

    @Test
    public void cantonSchedulesPage() throws Exception {
        FragHorariosCanton schedules = open(new FragHorariosCanton(), arguments("idCanton", "21"));
        page(schedules, 20, 30);
        // Row 29 is the last row of the second page, so a row added by paging opens too.
        Intent schedule = tap(schedules, 29, ScheduleWithTabs.class);
        assertEquals("activities.CantonActivity", schedule.getStringExtra("ParentClassName"));
    }

    /** The loading row below the schedules is no schedule: tapping it opens nothing. */
    @Test
    public void cantonSchedulesLoadingRowOpensNothing() throws Exception {
        FragHorariosCanton schedules = open(new FragHorariosCanton(), arguments("idCanton", "21"));
        AppHost.waitFor(() -> titles(schedules).size() == 20);
        // Row 20 lies one past the 20 schedules, which is the loading row; null from
        // getNextStartedActivity shows no screen was started.
        activate(schedules.getListView(), 20);
        assertNull(shadowOf(host.get()).getNextStartedActivity());
    }

    /** A canton without schedules ends its load on an empty list. */
    @Test
    public void cantonWithoutSchedulesStopsTheSpinner() throws Exception {
        // Canton 32 has no schedules; the load counts as ended once pgbInicio is GONE.
        FragHorariosCanton schedules = open(new FragHorariosCanton(), arguments("idCanton", "32"));
        View spinner = schedules.getView().findViewById(R.id.pgbInicio);
        AppHost.waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void districtSchedulesList() throws Exception {
        // Unlike the province and canton ids, the district id goes as an int.
        FragHorariosDistrito schedules = open(new FragHorariosDistrito(), arguments("idDistrito", 102));
        AppHost.waitFor(() -> titles(schedules).size() == 10);
        Intent schedule = tap(schedules, 9, ScheduleWithTabs.class);
        assertEquals("activities.DistrictActivity", schedule.getStringExtra("ParentClassName"));
    }

    /** The schedule from the recent list, with each of its menu actions. */
    @Test
    public void scheduleShowsAndActsFromItsMenu() throws Exception {
        // The id goes as an int and the title as a String, per the arguments helper.
        FragHorario schedule = open(new FragHorario(), arguments("idHorario", 1001, "tituloHorario", "San José - Heredia"));
        String page = shown(schedule.getView(), R.id.webEvento);
        // The page is passed as the assertion message so a failure prints what was shown.
        assertTrue(page, page.contains("San José &#8211; Heredia") && page.contains("Precio:</strong> ₡565"));

        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.action_agregar));
        assertEquals("Horario guardado en favoritos", ShadowToast.getTextOfLatestToast());
        // Saving is checked twice: by its toast and by FavoritesService finding id 1001
        // afterwards.
        assertTrue(new FavoritesService().checkIfExists(host.get(), 1001));

        Intent map = action(schedule, R.id.action_ver_mapa);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map screen is built from the captured intent and destroyed here, because host still
        // holds the schedule's activity.
        ActivityController<MapActivity> mapScreen = Robolectric.buildActivity(MapActivity.class, map).setup();
        assertFalse(markers(map((MapView) mapScreen.get().findViewById(R.id.mapView))).isEmpty());
        mapScreen.pause().stop().destroy();

        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.action_noticias));
        // Idling lets the dialog show before the latest one is read.
        AppHost.idle();
        TextView news = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(news.getText().toString().startsWith("Desde marzo"));

        Intent report = action(schedule, R.id.action_reportar);
        assertEquals(ActividadReporteNoPrincipal.class.getName(), report.getComponent().getClassName());
        assertEquals("San José - Heredia", report.getStringExtra("tituloHorario"));
        assertEquals("activities.ScheduleWithTabs", report.getStringExtra("ParentClassName"));
        Intent complementary = action(schedule, R.id.action_complementario);
        assertEquals(ComplementaryActivity.class.getName(), complementary.getComponent().getClassName());
        // The complementary action must pass 1002, a different schedule from the 1001 on screen.
        assertEquals(1002, complementary.getIntExtra("idHorario", 0));
    }

    /** The schedule from a province, canton, district or search list. */
    @Test
    public void scheduleFromAListShowsItsRouteOnTheMap() throws Exception {
        FragHorarioNoPrincipal schedule = open(new FragHorarioNoPrincipal(),
                arguments("idHorario", 1007, "tituloHorario", "San José - Cartago"));
        // This screen's map intent, unlike the recent one's, must carry a non-empty listaPuntos
        // list of points.
        assertTrue(shown(schedule.getView(), R.id.webEvento).contains("San José &#8211; Cartago"));
        Intent map = action(schedule, R.id.action_ver_mapa);
        assertEquals("activities.ScheduleWithTabs", map.getStringExtra("ParentClassName"));
        assertFalse(map.getParcelableArrayListExtra("listaPuntos").isEmpty());
        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.action_noticias));
        AppHost.idle();
        TextView news = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No hay noticias de este horario", news.getText().toString());
    }

    /** A schedule the server no longer has: the spinner stops and the retry message shows. */
    @Test
    public void aScheduleTheServerLacksOffersARetry() throws Exception {
        // Id 999 is one the server has no schedule for.
        Fragment schedule = open(new FragHorarioNoPrincipal(), arguments("idHorario", 999, "tituloHorario", "Borrado"));
        AppHost.waitFor(() -> AppHost.texts(schedule.getView()).contains("Toca para reintentar"));
        // The spinner must be GONE once the retry text shows, so the failed load ends its loading
        // state.
        assertEquals(View.GONE, schedule.getView().findViewById(R.id.pgbEvento).getVisibility());
    }

    @Test
    public void complementaryScheduleShowsAndReports() throws Exception {
        // The title argument differs from the schedule's own; the asserts show the host's title is
        // the loaded schedule's route.
        Fragment schedule = open(new FragComplementario(), arguments("idHorario", 1002, "tituloHorario", "complementario"));
        assertTrue(shown(schedule.getView(), R.id.webEvento).contains("Heredia &#8211; San José"));
        assertEquals("Heredia - San José", host.get().getTitle().toString());
        Intent report = action(schedule, R.id.action_reportar);
        assertEquals(ActividadReporteNoPrincipal.class.getName(), report.getComponent().getClassName());
        assertEquals("Heredia - San José", report.getStringExtra("tituloHorario"));
    }

    @Test
    public void scheduleFromALinkShowsAndSaves() throws Exception {
        // Only an address is given; the saved id, 1001, is not among the arguments.
        Fragment schedule = open(new FragHorariosDesdeIntent(),
                arguments("urlHorario", "http://schedules.example/chronos/horarios/san-jose-heredia/"));
        assertTrue(shown(schedule.getView(), R.id.webEvento).contains("<strong>San José – Heredia</strong>"));
        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.action_agregar));
        assertTrue(new FavoritesService().checkIfExists(host.get(), 1001));
    }

    /**
     * Saves schedule 1001, waiting for its page first, then closes that host so the caller's open
     * records a fresh one.
     */
    private void saveFavourite() throws Exception {
        FragHorario schedule = open(new FragHorario(), arguments("idHorario", 1001, "tituloHorario", "San José - Heredia"));
        shown(schedule.getView(), R.id.webEvento);
        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.action_agregar));
        host.pause().stop().destroy();
    }

    @Test
    public void favouritesListOpensAndDeletes() throws Exception {
        saveFavourite();
        FragFavoritas favourites = open(new FragFavoritas(), null);
        assertEquals(Arrays.asList("San José - Heredia"), titles(favourites));
        assertEquals(1001, tap(favourites, 0, FavoriteActivity.class).getIntExtra("idHorario", 0));
        // Deletion reads the row from the menu info: position 0 in an AdapterContextMenuInfo
        // without a view.
        favourites.onContextItemSelected(new RoboMenuItem(R.id.cnt_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertEquals("Favorito eliminado", ShadowToast.getTextOfLatestToast());
        // The deleted row must leave the list at once, with no reload.
        assertEquals(0, titles(favourites).size());
        assertFalse(new FavoritesService().checkIfExists(host.get(), 1001));
    }

    /** A favourite in the favourite screen: shown offline, refreshed from the server, deleted. */
    @Test
    public void favouriteRefreshesAndDeletes() throws Exception {
        saveFavourite();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class)
                .putExtra("idHorario", 1001).putExtra("tituloHorario", "San José - Heredia");
        // The activity gets id and title from its intent, the fragment the id from its own
        // arguments.
        Fragment favourite = open(Robolectric.buildActivity(FavoriteActivity.class, intent).setup(), new FragFavorito(),
                arguments("idHorario", 1001));
        assertTrue(shown(favourite.getView(), R.id.webFavorito).contains("Salidas desde Terminal Merced"));
        favourite.onOptionsItemSelected(new RoboMenuItem(R.id.action_actualizar_fav));
        // The refresh answers from the server, so its toast is waited for; the delete after it
        // shows its toast at once.
        AppHost.waitFor(() -> "Horario actualizado".equals(ShadowToast.getTextOfLatestToast()));
        favourite.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_fav));
        assertEquals("Favorito eliminado", ShadowToast.getTextOfLatestToast());
        assertFalse(new FavoritesService().checkIfExists(host.get(), 1001));
    }

    /** The home card opens the flight boards: arrivals and departures, as tabs. */
    @Test
    public void flightBoardsFillBothTabs() throws Exception {
        // Set directly, with no open, since this activity builds its own tab fragments.
        host = Robolectric.buildActivity(ActividadVuelos.class).setup();
        ViewPager pager = (ViewPager) host.get().findViewById(R.id.pager);
        assertEquals("Llegadas", pager.getAdapter().getPageTitle(0).toString());
        List<RecyclerView> boards = new ArrayList<>();
        AppHost.waitFor(() -> {
            // Rebuilt on every poll because the pager's fragments may not be attached at first;
            // both boards must reach 8 items.
            boards.clear();
            for (Fragment board : host.get().getSupportFragmentManager().getFragments()) {
                boards.add((RecyclerView) board.getView().findViewById(R.id.cardList));
            }
            return boards.size() == 2 && boards.get(0).getAdapter().getItemCount() == 8
                    && boards.get(1).getAdapter().getItemCount() == 8;
        });
        RecyclerView departures = boards.get(1);
        // Laid out tall so the adapter binds rows; a RecyclerView without layout has no children.
        departures.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        departures.layout(0, 0, 1080, 20000);
        assertTrue(AppHost.texts(departures.getChildAt(0)).contains("Destino"));
    }

    @Test
    public void homeCardsOpenTheirSections() throws Exception {
        // MainActivity is the host because two cards swap fragments in its container.
        FragMenu menu = open(Robolectric.buildActivity(MainActivity.class).setup(), new FragMenu(), null);
        View cards = menu.getView();
        cards.findViewById(R.id.card_view_favoritas).performClick();
        AppHost.idle();
        assertTrue(host.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoritesFragment);
        cards.findViewById(R.id.card_view_recientes).performClick();
        AppHost.idle();
        // Each of these two cards replaces the fragment in the container rather than starting an
        // activity.
        assertTrue(host.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof InitialFragment);
        int[] cardIds = {R.id.card_view_busqueda, R.id.card_view_vuelos, R.id.card_view_reporte};
        Class<?>[] screens = {SearchActivity.class, ActividadVuelos.class, ReportActivity.class};
        // Cards and expected screens are paired by index; each click must start its own screen.
        for (int i = 0; i < cardIds.length; i++) {
            cards.findViewById(cardIds[i]).performClick();
            assertEquals(screens[i].getName(), next(host.get()).getComponent().getClassName());
        }
    }

    /** The gallery as a picked image's address resolves: its file's path, none for one on a drive. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {uri.getPath().startsWith("/drive/") ? null
                    : new File("target/report-images", uri.getLastPathSegment()).getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every address is typed as a PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The report form as a schedule's report action opens it: mailed with a picked image. */
    @Test
    public void reportFormMailsTheReport() throws Exception {
        // Copies a real PNG from the app's drawables into the folder Gallery resolves paths to.
        File image = new File("target/report-images/parada.png");
        image.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/ic_bus_stop_marker.png").toPath(), image.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Registered under the authority the picked addresses use, so the form's queries reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActividadReporteNoPrincipal.class)
                .putExtra("ParentClassName", "activities.ScheduleWithTabs").putExtra("tituloHorario", "San José - Heredia");
        ActivityController<ActividadReporteNoPrincipal> controller =
                Robolectric.buildActivity(ActividadReporteNoPrincipal.class, intent).setup();
        host = controller;
        Activity report = controller.get();
        EditText scheduleName = (EditText) report.findViewById(R.id.editNombreHorario);
        assertEquals("San José - Heredia", scheduleName.getText().toString());
        // Opened from a schedule, the name field is filled from the intent's title and cannot be
        // edited.
        assertFalse(scheduleName.isEnabled());
        ((CheckBox) report.findViewById(R.id.checkHorario)).setChecked(true);
        ((EditText) report.findViewById(R.id.editMensaje)).setText("El bus de las 6 no pasó");
        ((EditText) report.findViewById(R.id.editNombre)).setText("Ana");
        ((EditText) report.findViewById(R.id.editTelefono)).setText("8888-0000");
        TextView attached = (TextView) report.findViewById(R.id.tv_attach_id);
        // The label's text before any attachment, kept for the drive case.
        String nothing = attached.getText().toString();
        // The drive pick comes first: Gallery gives it no path, so the label keeps its first text;
        // the images pick then resolves and the label shows parada.png.
        for (String picked : new String[] {"drive/parada.png", "images/parada.png"}) {
            shadowOf(report).clickMenuItem(R.id.action_adjuntar);
            // receiveResult answers the picker intent the menu click started, with OK and the
            // content address, as a picker would.
            shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://gallery.example/" + picked)));
            assertEquals(picked.startsWith("drive") ? nothing : "parada.png", attached.getText().toString());
        }

        // Sent messages show up here as files; made first so list() has a folder to read instead
        // of returning null.
        File mail = new File("target/stubs-mail");
        mail.mkdirs();
        // The picked file gone, the send fails: the form stays to send again.
        File moved = new File("target/report-images/parada.moved");
        // Moved, not deleted, so the same file can be put back for the second send.
        Files.move(image.toPath(), moved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        report.findViewById(R.id.btnEnviar).performClick();
        AppHost.waitFor(() -> "No se pudo enviar el reporte, intenta de nuevo".equals(ShadowToast.getTextOfLatestToast()));
        Files.move(moved.toPath(), image.toPath());
        // Names present before the second send, so only the new message is parsed below.
        List<String> before = Arrays.asList(mail.list());
        report.findViewById(R.id.btnEnviar).performClick();
        // Both must hold: a new message file and the success toast.
        AppHost.waitFor(() -> mail.list().length > before.size()
                && "¡Gracias! Tu reporte fue enviado".equals(ShadowToast.getTextOfLatestToast()));
        for (String name : mail.list()) {
            if (!before.contains(name)) {
                try (InputStream in = new FileInputStream(new File(mail, name))) {
                    // A null session is enough to parse a stored message; part 0 is the text and
                    // part 1 the attachment.
                    MimeMessage sent = new MimeMessage(null, in);
                    assertEquals("San José - Heredia", sent.getSubject());
                    Multipart parts = (Multipart) sent.getContent();
                    // Line endings are normalised because the stored text uses CRLF; the first
                    // line is the reason set by the checked checkHorario box.
                    assertEquals("Motivo: Horario incorrecto. \nEl bus de las 6 no pasó\nReporte realizado por: Ana\n"
                            + "Telefono: 8888-0000\n", parts.getBodyPart(0).getContent().toString().replace("\r\n", "\n"));
                    assertTrue(parts.getBodyPart(1).getFileName().endsWith("parada.png"));
                }
            }
        }
        // Sent, the form goes up to the screen that opened it.
        assertEquals(ScheduleWithTabs.class.getName(),
                controller.get().getSupportParentActivityIntent().getComponent().getClassName());
    }
}
