// Stand-in for Firebase Realtime Database's DataSnapshot (not served here): the data at one path of the in-memory
// database as it was when the snapshot was taken.
package com.google.firebase.database;

import com.google.firebase.standin.Values;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    /** The last segment of the path; null at the root. */
    public String getKey() {
        return key;
    }

    /** The children in key order; none for a value or no data. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /**
     * The data as valueType: null when there is none; String, Boolean, a number class, Map or List as stored; any
     * other class is made with its no-argument constructor and filled by key through setX setters, else fields.
     */
    public <T> T getValue(Class<T> valueType) {
        return Values.convert(Values.fromTree(node), valueType);
    }
}
