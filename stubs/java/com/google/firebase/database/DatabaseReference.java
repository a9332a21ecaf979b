// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseReference): a
// location in the in-memory tree. Writes apply at once; returned tasks complete successfully.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, Tree.join(this.path, path));
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new 20-character key; keys sort as strings in creation order. */
    public DatabaseReference push() {
        return child(pushKey());
    }

    private static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = lastRandom.length - 1;
            while (i > 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            lastRandom[i]++;
        } else {
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }

    /** Null or an empty map deletes; ServerValue.TIMESTAMP becomes the time in ms. */
    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        setValue(value);
        if (listener != null) {
            FirebaseDatabase.post(() -> listener.onComplete(null, this));
        }
    }

    /** Priorities are not kept: queries order by key or by a child's value only. */
    public Task<Void> setValue(Object value, Object priority) {
        return setValue(value);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        setValue(value, listener);
    }

    /** Keys may be paths ("a/b"); all of them are written at once. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(Tree.join(path, e.getKey()), e.getValue());
        }
        db.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Runs doTransaction once on the current data and commits what it returns. */
    public void runTransaction(final Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        try {
            Transaction.Result result = handler.doTransaction(new MutableData(db.read(path)));
            committed = result.committed;
            if (committed) {
                db.write(Collections.singletonMap(path, result.node));
            }
        } catch (RuntimeException e) {
            error = DatabaseError.fromException(e);
        }
        final DatabaseError err = error;
        final boolean done = committed;
        final DataSnapshot snapshot = new DataSnapshot(this, db.read(path), null);
        FirebaseDatabase.post(() -> handler.onComplete(err, done, snapshot));
    }
}
