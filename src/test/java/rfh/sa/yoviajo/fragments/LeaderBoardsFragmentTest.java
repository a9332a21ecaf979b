/*
 * Opens the leaderboard from drawer item 5 of MainActivity and checks the ranked rows and their
 * level icons as Firebase scores are written. score builds the reference to one user's totalScore
 * under nicknames. Each write is followed by AppHost.idle and a fresh lookup of the list view
 * before reading. row and level both render a row through the adapter's getView with no recycled
 * view, so they read what the adapter would show now rather than what is on screen.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.MainActivity;

/**
 * Drawer item 5: the ten best scores of Firebase "nicknames", highest first, with the level
 * icon of each score's band, following changes.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderBoardsFragmentTest {
    private ActivityController<MainActivity> controller;
    /**
     * Looked up again after each change and read by rowView, so it must be assigned before row or
     * level is called.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static DatabaseReference score(String uid) {
        return FirebaseDatabase.getInstance().getReference().child("nicknames").child(uid).child("totalScore");
    }

    private View rowView(int position) {
        // Passing null as the convert view makes the adapter build a fresh row on every call.
        return list.getAdapter().getView(position, null, list);
    }

    private String row(int position) {
        // Newlines become spaces, so a row reads as rank, nickname and score, such as rank 1 with
        // 3500.
        return AppHost.texts(rowView(position)).replace('\n', ' ').trim();
    }

    private int level(int position) {
        ImageView icon = (ImageView) rowView(position).findViewById(R.id.levelUserImage);
        // The icon is identified by the drawable resource id its drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheBestScoresWithTheirLevels() throws Exception {
        // Written before the activity starts, so this score is present for the first load.
        score("whTp3Fs2QhX6KWxOiixgVoOnzyw2").setValue(3500);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        // Acts as a tap on the drawer's item 5 entry.
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_5, 0);
        AppHost.idle();
        list = (ListView) activity.findViewById(R.id.leaderboardsList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Ten rows is the cap, so a new score that ranks must push the lowest one out.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("1 don_beto 3500", row(0));
        assertEquals("2 viajera_tica 1250", row(1));
        assertEquals("3 pura_vida_bus 980", row(2));
        // 3500, 1250 and 980 fall into three bands: extremo, aventurero and novato.
        assertEquals(R.drawable.ic_level_extremo, level(0));
        assertEquals(R.drawable.ic_level_aventurero, level(1));
        assertEquals(R.drawable.ic_level_novato, level(2));

        // A new score takes its place at once.
        score("fdeeTFJGvVvQe1sKhBN88hXJsi6B").setValue(2000);
        AppHost.idle();
        list = (ListView) activity.findViewById(R.id.leaderboardsList);
        // 2000 enters at rank 2 and shifts the rest down one, so rank 10 now shows 275.
        assertEquals("2 mochilero 2000", row(1));
        assertEquals("10 dani_cartago 275", row(9));

        // Of two scores of 7000 or more, the first place's is interestelar, the other espacial.
        score("fdeeTFJGvVvQe1sKhBN88hXJsi6B").setValue(9000);
        // 9000 now outranks 7500, so the first write's user moves to first place.
        score("whTp3Fs2QhX6KWxOiixgVoOnzyw2").setValue(7500);
        AppHost.idle();
        list = (ListView) activity.findViewById(R.id.leaderboardsList);
        assertEquals(R.drawable.ic_level_interestelar, level(0));
        assertEquals(R.drawable.ic_level_espacial, level(1));
    }
}
