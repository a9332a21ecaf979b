/*
 * Shared helpers for Robolectric screen tests, which subclasses inherit along with a per-test
 * reset of AppHost. Screens are chained by tapping a button, reading the started intent through
 * next, and building the target with that intent, so extras reach it only as they survive
 * parcelling. Lists, map markers and fragments are turned into plain values for assertions. Most
 * readers idle or wait first, because the screens fill their views asynchronously.
 */
package rfh.sa.yoviajo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rfh.sa.yoviajo.AppHost;
import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.fragments.ScheduleFragment;
import rfh.sa.yoviajo.model.ListElement;

/** Base of the screen tests: the host reset before each, screens started, lists, maps, network. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    @Before
    public void resetHost() throws Exception {
        AppHost.reset();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view under root has that id.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The intent the activity started last, after a trip through a Parcel as Android sends it. */
    public static Intent next(Activity activity) {
        // Idles first so work queued by a click has started the activity before the shadow is
        // asked. getNextStartedActivity consumes that intent, so a second call sees the one after
        // it.
        AppHost.idle();
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was just written.
        parcel.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are unparcelled lazily, so the test class loader is set before any caller reads
        // app Parcelable extras.
        sent.setExtrasClassLoader(Screens.class.getClassLoader());
        return sent;
    }

    /** Taps the button, closes its screen and opens the screen it started, with the intent it sent. */
    public static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, View button, Class<T> to) {
        button.performClick();
        Intent intent = next((Activity) from.get());
        // The source is destroyed before the target is built, as when leaving it. The class check
        // then fails early if the button started some other screen.
        from.pause().stop().destroy();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup();
    }

    public static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The titles the list shows, footers left out. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter count includes footers, so subtracting them leaves only ListElement rows.
        // For example, 3 items and 1 footer give a count of 4, and the loop reads items 0 to 2. A
        // null adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(((ListElement) list.getAdapter().getItem(i)).title);
        }
        return rows;
    }

    public static GoogleMap map(MapView view) {
        final GoogleMap[] map = new GoogleMap[1];
        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals. Idling lets the map deliver it; if it has not, null is
        // returned.
        view.getMapAsync(m -> map[0] = m);
        AppHost.idle();
        return map[0];
    }

    /** The titles of the markers on the map (the Maps stand-in keeps them in its "markers"). */
    @SuppressWarnings("unchecked")
    public static List<String> markers(GoogleMap map) throws Exception {
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Marker marker : (List<Marker>) field.get(map)) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** A schedule as a list opens it (title null: as the swap opens it), once its content shows. */
    public static ActivityController<ScheduleWithTabs> openSchedule(int id, String title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleWithTabs.class).putExtra("idHorario", id);
        // Only a non-null title becomes an extra, so the screen sees it absent rather than null.
        if (title != null) {
            intent.putExtra("tituloHorario", title);
        }
        ActivityController<ScheduleWithTabs> controller = Robolectric.buildActivity(ScheduleWithTabs.class, intent).setup();
        TextView content = (TextView) fragment(controller.get(), ScheduleFragment.class).getView()
                .findViewById(R.id.txtScheduleContent);
        // Callers get a screen whose schedule text has loaded.
        AppHost.waitFor(() -> content.length() > 0);
        return controller;
    }

    public static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
