/*
 * Saves, lists and deletes favorite schedules in the local SQLite store. For a signed-in user the
 * service also mirrors them under users/<uid>/yoviajodata/favs and scores them under nicknames.
 * The service and context are shared fields, and AppHost.reset before each test clears the state.
 * schedule() builds a minimal Schedule that has a value in each field the store keeps.
 */
package rfh.sa.yoviajo.utilities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.controller.UserOptionsController;
import rfh.sa.yoviajo.model.Author;
import rfh.sa.yoviajo.model.ListElement;
import rfh.sa.yoviajo.model.Schedule;

@RunWith(RobolectricTestRunner.class)
public class FavoritesServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FavoritesService service = new FavoritesService();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static Schedule schedule(int id, String title) {
        Schedule schedule = new Schedule();
        schedule.id = id;
        schedule.title = title;
        // HTML content, an author and a rate give the stored row values to read back.
        schedule.content = "<p>Cada hora</p>";
        schedule.author = new Author();
        schedule.author.name = "Lumaca";
        schedule.rate = "650";
        return schedule;
    }

    @Test
    public void savesListsAndDeletesFavoritesInSqlite() {
        // The titles hold the &#8211; entity; the listing shows it as a plain " - ".
        service.saveToDatabase(context, schedule(1007, "San José &#8211; Cartago"));
        service.saveToDatabase(context, schedule(1008, "Cartago &#8211; San José"));

        List<ListElement> favorites = service.getFavoritesListFromLocal(context);
        assertEquals(2, favorites.size());
        // The first favorite saved, 1007, comes first in the listing.
        assertEquals("San José - Cartago", favorites.get(0).title);
        // Reading the full schedule back by id keeps its rate.
        assertEquals("650", service.getScheduleFromLocalDatabase(context, 1007).rate);

        service.deleteFavorite(context, 1007);
        favorites = service.getFavoritesListFromLocal(context);
        assertEquals(1, favorites.size());
        assertEquals(1008, favorites.get(0).id);
        // After the delete, 1007 no longer exists locally and only 1008 is listed.
        assertFalse(service.checkIfExists(context, 1007));
    }

    @Test
    public void firstFavoriteOfSignedInUserScoresOnceWhereLeaderboardReads() throws Exception {
        // Signed in, so saves also go to the remote store and count toward the score.
        AppHost.signIn("user-fav", "Ana Lopez");
        service.saveToDatabase(context, schedule(1007, "San José &#8211; Cartago"));
        AppHost.idle();
        service.saveToDatabase(context, schedule(1008, "Cartago &#8211; San José"));
        AppHost.idle();

        // Two saves leave a total of 100 under nicknames.
        assertEquals(100L, AppHost.read("nicknames/user-fav/totalScore"));
        // Both favorites are mirrored remotely.
        assertEquals(2, ((java.util.Map<?, ?>) AppHost.read("users/user-fav/yoviajodata/favs")).size());
        final boolean[] hasFavorites = new boolean[1];
        // UserOptionsController finds the mirrored favorites for the signed-in user.
        new UserOptionsController(context).checkIfFavorites(new CheckForUserOptionsListener() {
            @Override
            public void userHasNickname(boolean hasNickname) {
            }

            @Override
            public void userHasFavorites(boolean has) {
                hasFavorites[0] = has;
            }
        });
        AppHost.idle();
        assertTrue(hasFavorites[0]);

        service.deleteFavorite(context, 1007);
        AppHost.idle();
        // Deleting locally also removes the remote copy, so the mirrored count goes from 2 to 1.
        assertEquals(1, ((java.util.Map<?, ?>) AppHost.read("users/user-fav/yoviajodata/favs")).size());
    }
}
