// Stand-in for Firebase Realtime Database (com.google.firebase.database.DataSnapshot): an
// unchanging view of a location's data (or of a query's children, iterated in query order).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {

    private final DatabaseReference ref;
    final Object node;
    private final List<String> order;   // the query's order of the children, or null: key order

    DataSnapshot(DatabaseReference ref, Object node, List<String> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    List<String> keys() {
        return order != null ? order : new ArrayList<>(Tree.children(node).keySet());
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    /** Null, Boolean, Long, Double, String, List (array-like children) or Map. */
    public Object getValue() {
        return Tree.value(node);
    }

    /** Numbers convert between Long, Integer and Double; other mismatches throw. */
    public <T> T getValue(Class<T> type) {
        return Tree.value(node, type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        return (T) Tree.value(node);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Tree.get(node, Tree.split(path)), null);
    }

    public boolean hasChild(String path) {
        return Tree.get(node, Tree.split(path)) != null;
    }

    public long getChildrenCount() {
        return Tree.children(node).size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : keys()) {
            children.add(child(key));
        }
        return children;
    }
}
