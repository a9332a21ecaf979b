// Stand-in for Firebase Realtime Database: the in-memory JSON tree behind the stand-in classes.
// A node is null (absent), Boolean, Long, Double, String or a TreeMap of children in key order.
// Nodes are never changed once stored: a write copies the maps along its path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Tree {

    /** Firebase key order: keys that are 32-bit integers first, numerically, then the rest. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private Tree() {
    }

    static Integer intKey(String key) {
        int n = key.length();
        if (n == 0 || n > 11) {
            return null;
        }
        for (int i = 0; i < n; i++) {
            char c = key.charAt(i);
            if ((c < '0' || c > '9') && !(i == 0 && c == '-' && n > 1)) {
                return null;
            }
        }
        try {
            int v = Integer.parseInt(key);
            return String.valueOf(v).equals(key) ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                out.add(part);
            }
        }
        return out;
    }

    static List<String> join(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        out.addAll(split(path));
        return Collections.unmodifiableList(out);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a new tree with {@code value} (already a node) at {@code path}. */
    static Object set(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (node instanceof Map) {
            map.putAll(children(node));
        }
        String key = path.get(depth);
        Object child = set(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /** Turns a value given by the app into a node. */
    static Object node(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            boolean integral = d == Math.rint(d) && Math.abs(d) < 9.2e18;
            return integral ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) {
                return now;
            }
            TreeMap<String, Object> map = new TreeMap<>(KEYS);
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object child = node(e.getValue(), now);
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Collection) {
            Map<String, Object> map = new HashMap<>();
            for (Object item : (Collection<?>) value) {
                map.put(String.valueOf(map.size()), item);
            }
            return node(map, now);
        }
        // Firebase also writes bean objects through their getters and public fields, but this stub
        // throws for every type not handled above.
        throw new DatabaseException("Unsupported value type: " + value.getClass().getName());
    }

    /** Turns a node into what getValue() hands out: List for array-like maps, else HashMap. */
    static Object value(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = children(node);
        int max = -1;
        for (String key : map.keySet()) {
            Integer i = intKey(key);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : map.entrySet()) {
                list.set(Integer.parseInt(e.getKey()), value(e.getValue()));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), value(e.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T value(Object node, Class<T> type) {
        Object v = value(node);
        if (v == null) {
            return null;
        }
        boolean number = type == Integer.class || type == Long.class || type == Double.class;
        if (v instanceof Number && number) {
            Number n = (Number) v;
            if (type == Double.class) {
                return (T) Double.valueOf(n.doubleValue());
            }
            double d = n.doubleValue();
            if (type == Integer.class && (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE)) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
            }
            return (T) (type == Long.class ? (Object) n.longValue() : (Object) n.intValue());
        }
        // Firebase also builds bean classes from map values, but here any type not handled above
        // must already be an instance, or this throws.
        if (!type.isInstance(v)) {
            throw new DatabaseException("Failed to convert value of type " + v.getClass().getName()
                    + " to " + type.getSimpleName());
        }
        return (T) v;
    }

    /** Order of values for orderByChild: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (ra == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }
}
