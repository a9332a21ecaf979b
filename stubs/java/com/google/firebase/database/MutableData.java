// Stand-in for Firebase Realtime Database (com.google.firebase.database.MutableData): the data a
// transaction reads and changes. Children share the transaction's tree.
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;

/**
 * Children share a one-slot array holding the root, so a child's setValue changes what all see.
 */
public class MutableData {

    private final Object[] root;
    private final List<String> path;

    MutableData(Object node) {
        this(new Object[] {node}, Collections.<String>emptyList());
    }

    private MutableData(Object[] root, List<String> path) {
        this.root = root;
        this.path = path;
    }

    Object root() {
        return root[0];
    }

    public MutableData child(String path) {
        return new MutableData(root, Tree.join(this.path, path));
    }

    public Object getValue() {
        return Tree.value(Tree.get(root[0], path));
    }

    public <T> T getValue(Class<T> type) {
        return Tree.value(Tree.get(root[0], path), type);
    }

    public void setValue(Object value) {
        root[0] = Tree.set(root[0], path, 0, Tree.node(value, System.currentTimeMillis()));
    }
}
