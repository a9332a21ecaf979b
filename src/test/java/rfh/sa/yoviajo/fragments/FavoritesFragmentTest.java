/*
 * Robolectric tests of the favourites list opened from MainActivity's drawer, with schedules saved
 * straight into the local database through FavoritesService. Local state is read back through the
 * same service. Remote state is read once from the user's favs node in Firebase. Both are sorted
 * so that order does not matter. Sign-in is simulated by writing uid and authenticated into the
 * login preferences before the screen opens. The signed-in tests then change the remote node and
 * wait for the list to follow.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.MainActivity;
import rfh.sa.yoviajo.model.Author;
import rfh.sa.yoviajo.model.ListElement;
import rfh.sa.yoviajo.model.Schedule;
import rfh.sa.yoviajo.utilities.services.FavoritesService;

/**
 * Drawer item 1: the favourites kept in SQLite, deleted by long press, and kept in step with the
 * signed-in user's favourites in Firebase.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    private static final String UID = "U8JZpDE0iGXlD6gNCFbaEPFjbD0k";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        // Every test must call openFavourites, or controller is still null here.
        controller.pause().stop().destroy();
    }

    private void saveFavourite(int id, String title) {
        Schedule schedule = new Schedule();
        schedule.id = id;
        schedule.title = title;
        // Only the id, the title and an empty author are filled in; the other schedule fields keep
        // their defaults.
        schedule.author = new Author();
        new FavoritesService().saveToLocalDatabase(app, schedule);
    }

    private void openFavourites() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView drawer = (NavigationView) controller.get().findViewById(R.id.navigation_view);
        // Runs the drawer item as a menu action, then idles so the fragment's list view exists
        // before it is looked up.
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_1, 0);
        AppHost.idle();
        list = (ListView) controller.get().findViewById(R.id.list_favorites);
    }

    /** Long-presses the row and picks "delete" in its context menu. */
    private void deleteRow(int position) {
        // position is a child index among the laid-out rows, not an adapter position.
        list.getChildAt(position).performLongClick();
        AppHost.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        AppHost.idle();
    }

    private List<Integer> localIds() {
        List<Integer> ids = new ArrayList<>();
        for (ListElement element : new FavoritesService().getFavoritesListFromLocal(app)) {
            ids.add(element.id);
        }
        Collections.sort(ids);
        return ids;
    }

    private DatabaseReference remoteFavourites() {
        return FirebaseDatabase.getInstance().getReference().child("users").child(UID).child("yoviajodata").child("favs");
    }

    private List<Integer> remoteIds() throws Exception {
        final List<Integer> ids = new ArrayList<>();
        // The flag is set only in onDataChange, so a cancelled read never satisfies the wait
        // below.
        final boolean[] read = {false};
        remoteFavourites().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot favourite : snapshot.getChildren()) {
                    ids.add(favourite.child("id").getValue(Integer.class));
                }
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppHost.waitFor(() -> read[0]);
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void listsFavouritesAndDeletesOneByLongPress() throws Exception {
        // Titles are saved with an HTML numeric entity for the dash, and the list is expected to
        // show a plain hyphen.
        saveFavourite(1001, "San José &#8211; Heredia");
        saveFavourite(1002, "Heredia &#8211; San José");
        openFavourites();
        // texts gives each row's text followed by a newline, in list order.
        assertEquals("San José - Heredia\nHeredia - San José\n", AppHost.texts(list));

        deleteRow(0);
        assertEquals("Heredia - San José\n", AppHost.texts(list));
        assertEquals(Collections.singletonList(1002), localIds());

        deleteRow(0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.txtNoFav).getVisibility());
    }

    @Test
    public void signedInFavouritesFollowFirebase() throws Exception {
        // commit writes synchronously, so the screen sees the signed-in user as soon as it opens.
        app.getSharedPreferences(app.getString(R.string.login_prefs), Context.MODE_PRIVATE).edit()
                .putString("uid", UID).putBoolean("authenticated", true).commit();
        saveFavourite(1001, "San José &#8211; Heredia");
        openFavourites();
        // An empty remote list gets the local favourites.
        assertEquals(Collections.singletonList(1001), remoteIds());

        // One added on another device is downloaded from the server and saved here.
        remoteFavourites().push().child("id").setValue(1035);
        // Only an id is pushed, so the wait passes once the full schedule has been fetched and
        // listed. Its title is then read from the local database.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Liberia - Nicoya", new FavoritesService().getScheduleFromLocalDatabase(app, 1035).title);

        // Deleting here deletes it there too.
        deleteRow(0);
        // Row 0 was 1001, so after the deletion only 1035 is left in both stores.
        assertEquals(Collections.singletonList(1035), remoteIds());
        assertEquals(Collections.singletonList(1035), localIds());

        // One deleted on another device goes from here.
        remoteFavourites().removeValue();
        // Removing the whole remote node empties both the list and the local store.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(localIds().isEmpty());
    }

    /** A remote favourite the server no longer has is not saved here, and the progress bar stops. */
    @Test
    public void missingRemoteScheduleStopsProgressBar() throws Exception {
        app.getSharedPreferences(app.getString(R.string.login_prefs), Context.MODE_PRIVATE).edit()
                .putString("uid", UID).putBoolean("authenticated", true).commit();
        openFavourites();
        SmoothProgressDrawable bar = (SmoothProgressDrawable) ((ProgressBar) controller.get()
                .findViewById(R.id.progressbar_toolbar)).getIndeterminateDrawable();
        remoteFavourites().push().child("id").setValue(9999);
        AppHost.idle();
        // Just after the push, the bar is running, which shows that a fetch has started. The wait
        // then needs it to finish or stop, and no schedule is saved.
        assertTrue(bar.isRunning() && !bar.isFinishing());
        AppHost.waitFor(() -> bar.isFinishing() || !bar.isRunning());
        assertTrue(localIds().isEmpty());
    }
}
