// Stand-in for com.google.firebase.database.DataSnapshot: an unchanging copy of a node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), MemoryTree.get(node, MemoryTree.split(path)));
    }

    public boolean hasChild(String path) {
        return MemoryTree.get(node, MemoryTree.split(path)) != null;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return MemoryTree.exportValue(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return MemoryTree.GSON.fromJson(MemoryTree.toJson(node), valueType);
    }

    public String getKey() {
        return ref.path.isEmpty() ? null : ref.path.get(ref.path.size() - 1);
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            for (String key : MemoryTree.orderedKeys(map)) children.add(new DataSnapshot(ref.child(key), map.get(key)));
        }
        return children;
    }
}
