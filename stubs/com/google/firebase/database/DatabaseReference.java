// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path of the in-memory database of
// FirebaseDatabase, and the writes on it. Each write is done when the call returns; its Task is already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.Values;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Values.segments(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** Replaces the data here: a String, Boolean, number, Map, List or model object (by field name); null removes it. */
    public Task<Void> setValue(Object value) {
        database.write(Collections.singletonMap(path, Values.toTree(Values.toPlain(value))));
        return Tasks.forResult(null);
    }

    /** Sets each key's value, a key being a child name or a path such as "a/b" or "/a/b/"; other children stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            changes.put(child(e.getKey()).path, Values.toTree(Values.toPlain(e.getValue())));
        }
        database.write(changes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
