package rfh.sa.yoviajo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the tests and the start command share: the stub servers, the stand-ins back at their seed
 * data, and waiting while the main looper, Volley and the stand-ins deliver.
 */
public final class AppHost {
    private static final long TIMEOUT = 15000;

    private AppHost() {
    }

    /** Starts the stub servers, signs out and puts the seed data back into the database. */
    public static void reset() throws Exception {
        StubServer.start();
        FirebaseAuth.getInstance().signOut();
        String seed = new String(Files.readAllBytes(new File(System.getProperty("firebase.database.seed")).toPath()),
                StandardCharsets.UTF_8);
        FirebaseDatabase.getInstance().getReference().setValue(toValue(new JSONObject(seed)));
        idle();
    }

    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toValue(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json;
    }

    /** Writes the login preferences as sign-in does for this user. */
    public static void signIn(String uid, String name) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.login_prefs), Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putBoolean("authenticated", true).putString("userName", name)
                .putString("userEmail", uid + "@example.com").putString("userImageUrl", "").apply();
    }

    /** The value at a path of the Database stand-in, read through its API. */
    public static Object read(String path) throws Exception {
        final Object[] value = new Object[1];
        final boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return value[0];
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while background requests complete. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the visible TextViews under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
