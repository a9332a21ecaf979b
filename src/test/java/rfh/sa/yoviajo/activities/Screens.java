package rfh.sa.yoviajo.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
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

/** What the screen tests share: the next screen started, lists, fragments and maps. */
public final class Screens {
    private Screens() {
    }

    /** The intent the activity started last, after a trip through a Parcel as Android sends it. */
    public static Intent next(Activity activity) {
        AppHost.idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        sent.setExtrasClassLoader(Screens.class.getClassLoader());
        return sent;
    }

    /** The fragment of this class the activity holds. */
    public static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The rows the list shows, footers left out. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                rows.add(((ListElement) list.getAdapter().getItem(i)).title);
            }
        }
        return rows;
    }

    /** The map shown by the view, once it is ready. */
    public static GoogleMap map(MapView view) {
        final GoogleMap[] map = new GoogleMap[1];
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

    /** A schedule screen as a list opens it (title null: as the swap opens it), once its content shows. */
    public static ActivityController<ScheduleWithTabs> openSchedule(int id, String title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleWithTabs.class).putExtra("idHorario", id);
        if (title != null) {
            intent.putExtra("tituloHorario", title);
        }
        ActivityController<ScheduleWithTabs> controller = Robolectric.buildActivity(ScheduleWithTabs.class, intent).setup();
        TextView content = (TextView) fragment(controller.get(), ScheduleFragment.class).getView()
                .findViewById(R.id.txtScheduleContent);
        AppHost.waitFor(() -> content.length() > 0);
        return controller;
    }

    /** Signs the user in the way sign-in leaves it: the login preferences. */
    public static void signIn(String uid, String name) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.login_prefs), Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putBoolean("authenticated", true).putString("userName", name)
                .putString("userEmail", name + "@correo.example").putString("userImageUrl", "").commit();
    }

    /** The value at a path of the Database stand-in. */
    public static Object value(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppHost.idle();
        return value[0];
    }

    /** Turns the device's network on or off. */
    public static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
