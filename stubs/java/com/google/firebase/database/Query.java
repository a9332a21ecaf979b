// Stand-in for Firebase Realtime Database (com.google.firebase.database.Query): a location with
// an optional order (by key or by a child's value), inclusive bounds and a last-n limit.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    private static final String BY_KEY = "$key";

    final FirebaseDatabase db;
    final List<String> path;
    private String orderBy;   // a child path, BY_KEY, or null (key order)
    private String start;
    private String end;
    private int limitLast;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query with(String orderBy, String start, String end, int limitLast) {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.limitLast = limitLast;
        return q;
    }

    /**
     * Calling an order method again silently replaces the order, and a second startAt, endAt or
     * limitToLast replaces the first; the real Query throws IllegalArgumentException for a
     * repeated order call and for bounds or limits set twice.
     */
    public Query orderByChild(String path) {
        return with(path, start, end, limitLast);
    }

    public Query orderByKey() {
        return with(BY_KEY, start, end, limitLast);
    }

    public Query startAt(String value) {
        return with(orderBy, value, end, limitLast);
    }

    public Query endAt(String value) {
        return with(orderBy, start, value, limitLast);
    }

    /**
     * A limit of zero or less means no limit here, while the real method throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToLast(int limit) {
        return with(orderBy, start, end, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener, null);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, null, listener);
    }

    boolean isPlain() {
        return orderBy == null && start == null && end == null && limitLast == 0;
    }

    String spec() {
        return path + "|" + orderBy + "|" + start + "|" + end + "|" + limitLast;
    }

    /** What the query sees now: the selected children, listed in query order. */
    DataSnapshot snapshot() {
        Object node = db.read(path);
        DatabaseReference ref = new DatabaseReference(db, path);
        if (isPlain()) {
            return new DataSnapshot(ref, node, null);
        }
        final Map<String, Object> children = Tree.children(node);
        final List<String> by =
                orderBy == null || orderBy.equals(BY_KEY) ? null : Tree.split(orderBy);
        List<String> keys = new ArrayList<>(children.keySet());
        if (by != null) {
            // The sort is stable, so equal values stay in key order.
            Collections.sort(keys, (a, b) -> Tree.compareValues(
                    Tree.get(children.get(a), by), Tree.get(children.get(b), by)));
        }
        List<String> order = new ArrayList<>();
        for (String key : keys) {
            Object child = children.get(key);
            if (compare(key, child, start, by) >= 0 && compare(key, child, end, by) <= 0) {
                order.add(key);
            }
        }
        if (limitLast > 0 && order.size() > limitLast) {
            order = new ArrayList<>(order.subList(order.size() - limitLast, order.size()));
        }
        TreeMap<String, Object> picked = new TreeMap<>(Tree.KEYS);
        for (String key : order) {
            picked.put(key, children.get(key));
        }
        return new DataSnapshot(ref, picked.isEmpty() ? null : picked, order);
    }

    /** Where a child stands against a bound (0 when there is none), by key or by value. */
    private static int compare(String key, Object child, String bound, List<String> by) {
        if (bound == null) {
            return 0;
        }
        return by == null ? Tree.KEYS.compare(key, bound)
                : Tree.compareValues(Tree.get(child, by), bound);
    }
}
