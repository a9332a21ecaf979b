/*
 * Robolectric tests of the search screen, each started from the launcher's toolbar search item so
 * it gets the intent a user would. Tests type origin and destination, tap search, then wait for
 * either the results list or a message in the root view. The search helper lays out the
 * RecyclerView so its rows have view holders to read. One test replaces the screen's url field by
 * reflection to provoke a lost connection, then restores it.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private ActivityController<SearchActivity> controller;
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // Opened as the user opens it: the search item in the launcher's toolbar.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking through the shadow runs MainActivity's menu handling. The intent it started is
        // used unchanged to build SearchActivity, after MainActivity is destroyed.
        shadowOf(main.get()).clickMenuItem(R.id.action_searchview);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        search = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void searchShowsMatchingSchedulesAndOpensOne() throws Exception {
        List<String> titles = search("San José", "Heredia");
        // Both directions must be listed, and the loop then requires every row to name both
        // places, so an unrelated match fails.
        assertTrue(titles.toString(), titles.contains("San José - Heredia") && titles.contains("Heredia - San José"));
        for (String title : titles) {
            assertTrue(title, title.contains("Heredia") && title.contains("San José"));
        }
        RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerview);
        // The index comes from titles, which search read in adapter order, so it matches the
        // position clicked.
        list.findViewHolderForAdapterPosition(titles.indexOf("San José - Heredia")).itemView.performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ScheduleWithTabs.class.getName(), opened.getComponent().getClassName());
        // A default of -1 is used, which cannot equal the expected id if the extra is missing.
        assertEquals(1001, opened.getIntExtra("idHorario", -1));
    }

    @Test
    public void swappedSearchWithoutHitsFallsBackToTheDestination() throws Exception {
        // The spaces around Cartago are gone after the swap, as the check on the final field
        // shows.
        type(R.id.edtInitialPlace, " Cartago ");
        type(R.id.edtFinalPlace, "Zapote");
        search.findViewById(R.id.swap).performClick();
        AppHost.idle(); // ButterKnife takes one click per frame
        assertEquals("Zapote", text(R.id.edtInitialPlace));
        assertEquals("Cartago", text(R.id.edtFinalPlace));
        // No schedule joins Zapote and Cartago: the titles that reach Cartago after their origin.
        List<String> titles = search(null, null);
        // Sorting makes the check independent of the order in which rows arrive.
        assertEquals("[San José - Cartago, San José - Cartago - Turrialba, Turrialba - Cartago, "
                + "Turrialba - Cartago - San José]", sorted(titles));
    }

    @Test
    public void searchWithoutResultsOffersAReport() throws Exception {
        type(R.id.edtInitialPlace, "Marte");
        type(R.id.edtFinalPlace, "Júpiter");
        search.findViewById(R.id.searchPlace).performClick();
        final View root = search.findViewById(R.id.rootView);
        // The message is looked for among the root view's texts, and its snackbar action is found
        // under the same root.
        AppHost.waitFor(() -> AppHost.texts(root).contains("No se encontraron resultados"));
        root.findViewById(R.id.snackbar_action).performClick();
        assertEquals(ReportActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A search the server refuses (a blank origin), one that loses the connection and one whose
     * destination fallback is refused (a blank destination) each say so and let the next one run.
     */
    @Test
    public void failedSearchesLetTheNextOneRun() throws Exception {
        final View root = search.findViewById(R.id.rootView);
        type(R.id.edtInitialPlace, " ");
        search.findViewById(R.id.searchPlace).performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Ha ocurrido un error"));

        Field url = SearchActivity.class.getDeclaredField("url");
        url.setAccessible(true);
        // The original url is kept so it can be put back, letting the later searches reach the
        // server again.
        Object served = url.get(search);
        url.set(search, "https://schedules.example/chronos/nohay/?search=");
        type(R.id.edtInitialPlace, "Heredia");
        search.findViewById(R.id.searchPlace).performClick();
        // The expected message is read from the app's string resource, not written out here.
        AppHost.waitFor(() -> AppHost.texts(root).contains(search.getString(R.string.no_connection)));
        url.set(search, served);

        type(R.id.edtInitialPlace, "Marte");
        type(R.id.edtFinalPlace, " ");
        search.findViewById(R.id.searchPlace).performClick();
        AppHost.waitFor(() -> AppHost.texts(root).contains("No se encontraron resultados"));

        // A last search that succeeds shows that the earlier failures left the screen able to run
        // another.
        assertTrue(search("San José", "Heredia").contains("San José - Heredia"));
    }

    private List<String> search(String origin, String destination) throws Exception {
        if (origin != null) {
            type(R.id.edtInitialPlace, origin);
            type(R.id.edtFinalPlace, destination);
        }
        search.findViewById(R.id.searchPlace).performClick();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerview);
        // This needs an adapter with at least one row, so a search that returns nothing would
        // never satisfy this wait.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Measuring and laying out at 1080 by 10000 gives view holders to the rows that fit.
        // Without it, findViewHolderForAdapterPosition returns null for rows that are not laid
        // out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // trim strips the surrounding whitespace so rows compare as bare titles.
            titles.add(AppHost.texts(list.findViewHolderForAdapterPosition(i).itemView).trim());
        }
        return titles;
    }

    /**
     * Sorts a copy, so the caller's list keeps adapter order.
     */
    private static String sorted(List<String> titles) {
        List<String> copy = new ArrayList<>(titles);
        java.util.Collections.sort(copy);
        return copy.toString();
    }

    private void type(int id, String text) {
        ((EditText) search.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((EditText) search.findViewById(id)).getText().toString();
    }
}
