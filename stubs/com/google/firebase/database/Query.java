// Stand-in for com.google.firebase.database.Query: a path of the in-memory tree with the filters the app uses.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;
    final String orderChild;
    final boolean hasEqual;
    final Object equalValue;
    final int limitFirst;

    Query(List<String> path, String orderChild, boolean hasEqual, Object equalValue, int limitFirst) {
        this.path = path;
        this.orderChild = orderChild;
        this.hasEqual = hasEqual;
        this.equalValue = equalValue;
        this.limitFirst = limitFirst;
    }

    /**
     * Firebase rejects a second orderBy call with an IllegalArgumentException; this stub just
     * replaces the ordering child.
     */
    public Query orderByChild(String path) {
        return new Query(this.path, path, hasEqual, equalValue, limitFirst);
    }

    public Query equalTo(String value) {
        return new Query(path, orderChild, true, value, limitFirst);
    }

    /**
     * Firebase throws IllegalArgumentException for a limit below 1 or when a limit is already set;
     * this stub keeps the last value given, and 0 or a negative number applies no limit.
     */
    public Query limitToFirst(int limit) {
        return new Query(path, orderChild, hasEqual, equalValue, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MemoryTree.attach(new MemoryTree.Registration(this, listener, null), true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        MemoryTree.attach(new MemoryTree.Registration(this, listener, null), false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        MemoryTree.attach(new MemoryTree.Registration(this, null, listener), true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        MemoryTree.detach(this, listener);
    }

    DatabaseReference getRefInternal() {
        return new DatabaseReference(path);
    }

    String spec() {
        return path + "|" + orderChild + "|" + hasEqual + "|" + equalValue + "|" + limitFirst;
    }

    // The data this query shows: the node itself, or its children filtered and ordered.
    Object view(Object root) {
        Object node = MemoryTree.get(root, path);
        if (orderChild == null && !hasEqual && limitFirst == 0) return node;
        if (!(node instanceof Map)) return null;
        Map<?, ?> map = (Map<?, ?>) node;
        List<String> keys = new ArrayList<>(MemoryTree.orderedKeys(map));
        if (orderChild != null) keys.sort((a, b) -> {
            int c = MemoryTree.compareValues(sortValue(map, a), sortValue(map, b));
            return c != 0 ? c : MemoryTree.compareKeys(a, b);
        });
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            if (hasEqual && !equalValue.equals(sortValue(map, key))) continue;
            if (limitFirst > 0 && out.size() >= limitFirst) break;
            out.put(key, map.get(key));
        }
        return out.isEmpty() ? null : out;
    }

    private Object sortValue(Map<?, ?> map, String key) {
        if (orderChild == null) return key;
        return MemoryTree.get(map.get(key), MemoryTree.split(orderChild));
    }
}
