// Stand-in for com.google.firebase.database.DatabaseReference: a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null, false, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(MemoryTree.split(pathString));
        return new DatabaseReference(p);
    }

    public DatabaseReference push() {
        return child(MemoryTree.pushId());
    }

    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> writes = new HashMap<>();
        writes.put(path, value);
        return write(writes);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(child(e.getKey()).path, e.getValue());
        return write(writes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private static Task<Void> write(Map<List<String>, Object> writes) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        for (List<String> p : writes.keySet()) {
            if (MemoryTree.refused(p)) {
                source.setException(new DatabaseException("Firebase Database error: Permission denied"));
                return source.getTask();
            }
        }
        MemoryTree.write(writes);
        source.setResult(null);
        return source.getTask();
    }
}
