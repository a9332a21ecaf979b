// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): one
// in-memory database per process. When first created it starts from the JSON file named by the
// system property firebase.database.seed, if set. Writes change the tree at once; every listener
// callback is posted to the main thread.
package com.google.firebase.database;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(seed(System.getProperty("firebase.database.seed")));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        // Only the path of the URL is used, so a URL naming any host works here; the real method
        // throws a DatabaseException when the URL does not point at this database.
        String path = Uri.parse(url).getPath();
        return new DatabaseReference(this, Tree.split(path == null ? "" : path));
    }

    private static Object seed(String file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        try (Scanner in = new Scanner(new File(file), "UTF-8")) {
            Object json = new JSONTokener(in.useDelimiter("\\A").next()).nextValue();
            return Tree.node(fromJson(json), System.currentTimeMillis());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the Firebase seed " + file, e);
        }
    }

    private static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    synchronized Object read(List<String> path) {
        return Tree.get(root, path);
    }

    /** Sets every path to its value (as the app gave it), then tells the listeners. */
    synchronized void write(Map<List<String>, Object> values) {
        // Times stamped during this write come from the device clock, while real Firebase resolves
        // ServerValue.TIMESTAMP with the server's time.
        long now = System.currentTimeMillis();
        Object next = root;
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            next = Tree.set(next, e.getKey(), 0, Tree.node(e.getValue(), now));
        }
        root = next;
        for (Registration r : new ArrayList<>(registrations)) {
            r.update();
        }
    }

    /** One of value and child is null. A single-event listener is delivered once and not kept. */
    synchronized void listen(Query query, ValueEventListener value, ChildEventListener child,
                             boolean once) {
        Registration r = new Registration(query, value, child);
        if (!once) {
            registrations.add(r);
        }
        r.start();
    }

    /** A query without order or bounds drops the listener from every query at its location. */
    synchronized void unlisten(Query query, ValueEventListener value, ChildEventListener child) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            boolean sameQuery = r.query.spec().equals(query.spec())
                    || query.isPlain() && r.query.path.equals(query.path);
            if (r.value == value && r.child == child && sameQuery) {
                r.active = false;
                it.remove();
            }
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        boolean active = true;
        DataSnapshot last;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }

        /**
         * There are no security rules or connection here, so onCancelled is never called, unlike
         * Firebase, which cancels a listener whose read permission is denied.
         */
        void start() {
            last = query.snapshot();
            final DataSnapshot now = last;
            if (value != null) {
                deliver(() -> value.onDataChange(now));
                return;
            }
            String previous = null;
            for (final String key : now.keys()) {
                final String p = previous;
                deliver(() -> child.onChildAdded(now.child(key), p));
                previous = key;
            }
        }

        /** Compares what the query sees now with what it saw before, and posts the changes. */
        void update() {
            final DataSnapshot before = last;
            final DataSnapshot now = query.snapshot();
            last = now;
            if (value != null) {
                if (!Objects.equals(before.node, now.node)) {
                    deliver(() -> value.onDataChange(now));
                }
                return;
            }
            Map<String, Object> old = Tree.children(before.node);
            Map<String, Object> cur = Tree.children(now.node);
            for (final String key : before.keys()) {
                if (!cur.containsKey(key)) {
                    deliver(() -> child.onChildRemoved(before.child(key)));
                }
            }
            String previous = null;
            for (final String key : now.keys()) {
                final String p = previous;
                if (!old.containsKey(key)) {
                    deliver(() -> child.onChildAdded(now.child(key), p));
                }
                previous = key;
            }
            previous = null;
            for (final String key : now.keys()) {
                final String p = previous;
                if (old.containsKey(key) && !old.get(key).equals(cur.get(key))) {
                    deliver(() -> child.onChildChanged(now.child(key), p));
                }
                previous = key;
            }
        }

        private void deliver(final Runnable event) {
            post(() -> {
                if (active) {
                    event.run();
                }
            });
        }
    }
}
