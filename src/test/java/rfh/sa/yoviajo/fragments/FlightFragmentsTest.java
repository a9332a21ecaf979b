/*
 * Tests the arrivals and departures flight boards by adding each fragment directly to a bare
 * FragmentActivity that is built fresh for every test. Each test calls open, which commits the
 * fragment and waits for a full eight-row list with the spinner idle. It then reads a row with row
 * or the size with count, and finishes with swipeDown, which drives pull-to-refresh through raw
 * touch events. The failure test uses reflection to replace each board's feed address after the
 * first load. It then swipes and checks for the no-connection toast.
 */
package rfh.sa.yoviajo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;

/** The airport's boards; no screen hosts them, so each opens in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class FlightFragmentsTest {
    /**
     * Set up in setUp and destroyed in tearDown, so no test shares an activity or its fragments
     * with another.
     */
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so whatever it resets is in place when the first
        // board starts loading.
        AppHost.reset();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Walks the activity through pause, stop and destroy in that order, which also takes down
        // every fragment added to it.
        host.pause().stop().destroy();
    }

    @Test
    public void arrivalsBoardFillsAndRefreshesOnSwipe() throws Exception {
        View board = open(new FlightArrivalsFragment());
        String first = row(board, 0);
        // Row 0 must carry the flight code, the airline, the city and the Procedencia label; the
        // row text is the assertion message, so a failure shows what was read.
        assertTrue(first, first.contains("AV 634") && first.contains("Avianca") && first.contains("Bogotá")
                && first.contains("Procedencia"));
        swipeDown(board);
        // The count is still eight after the refresh, so the swipe reloads the board instead of
        // appending to it.
        assertEquals(8, count(board));
    }

    @Test
    public void departuresBoardFillsAndRefreshesOnSwipe() throws Exception {
        View board = open(new FlightDeparturesFragment());
        // Position 7 is the last of the eight rows that open waits for.
        String last = row(board, 7);
        assertTrue(last, last.contains("NR 322") && last.contains("Liberia") && last.contains("Destino")
                && last.contains("20:00"));
        swipeDown(board);
        assertEquals(8, count(board));
    }

    /** A feed that fails shows its toast and stops the spinner, on either board. */
    @Test
    public void aFailedRefreshStopsTheSpinner() throws Exception {
        // Both boards open in the same activity, one after the other. getDeclaredField looks only
        // at the concrete class, so each board class must declare its own mUrl.
        for (Fragment fragment : new Fragment[] {new FlightArrivalsFragment(), new FlightDeparturesFragment()}) {
            View board = open(fragment);
            Field url = fragment.getClass().getDeclaredField("mUrl");
            url.setAccessible(true);
            // The address is changed after open has seen the first load complete, so only the
            // reload started by the swipe uses it.
            url.set(fragment, "http://schedules.example/aeris/consultar/NoHay.php");
            swipeDown(board);
            // swipeDown has already waited for the spinner to stop, so the latest toast is the one
            // from this board's failed reload.
            assertEquals(host.get().getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        }
    }

    private View open(Fragment fragment) throws Exception {
        // commitNow adds the fragment synchronously, so getView is available on the next line;
        // android.R.id.content is the activity's root content frame.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final View board = fragment.getView();
        // The board's root view is itself the SwipeRefreshLayout. The condition holds only once
        // the adapter reports eight items and no refresh is running.
        AppHost.waitFor(() -> count(board) == 8 && !((SwipeRefreshLayout) board).isRefreshing());
        return board;
    }

    /** Drags the board down past the refresh distance; the spinner stops when the new board has come. */
    private void swipeDown(View board) throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) board;
        // Every event shares one timestamp; only the y coordinate changes between them.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves from y=30 to y=610 in 20-pixel steps, 30 moves in all, making a 600-pixel drag
        // from the press at y=10.
        for (int y = 30; y <= 610; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
        // Refreshing must have started on release; if the drag fell short of the trigger distance,
        // this fails before any reload.
        assertTrue(swipe.isRefreshing());
        // The spinner's animation ends in the frame that calls its view's onAnimationEnd, which hands
        // the refresh to the listener; Robolectric's animation runner leaves that call out.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is whichever of the first two children is not the RecyclerView, so the order
        // of those two children is not assumed.
        View spinner = swipe.getChildAt(0) instanceof RecyclerView ? swipe.getChildAt(1) : swipe.getChildAt(0);
        animationEnd.invoke(spinner);
        AppHost.waitFor(() -> !swipe.isRefreshing());
    }

    private static int count(View board) {
        RecyclerView list = (RecyclerView) board.findViewById(R.id.cardList);
        // An adapter that has not been set yet counts as zero rows, so the wait in open can test
        // this before the first load without a null failure.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String row(View board, int position) {
        RecyclerView list = (RecyclerView) board.findViewById(R.id.cardList);
        // Measures the list at exactly 1080 wide with an unspecified height, then lays it out
        // 20000 tall, so rows up to position 7 get laid out and a view holder can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 20000);
        return AppHost.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
