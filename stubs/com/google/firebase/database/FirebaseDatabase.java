// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served here). It does the
// database's work in memory: one tree for the app's one database, whatever placeholder URL names it, written through
// DatabaseReference, read through value listeners that are fed snapshots of what was written, on the main looper.
// Nothing leaves the device.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.standin.ProcessState;
import com.google.firebase.standin.Values;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final ProcessState<FirebaseDatabase> INSTANCE = new ProcessState<>(FirebaseDatabase::new);
    private static final Object NOT_DELIVERED = new Object();

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE.get();
    }

    public static FirebaseDatabase getInstance(String url) {
        return getInstance();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Values.segments(path));
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Writes each path's value (a database tree, null to remove), then lets the continuous listeners see it. */
    synchronized void write(Map<List<String>, Object> changes) {
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            root = replace(root, change.getKey(), 0, change.getValue());
        }
        for (Listener listener : listeners) mainThread.post(listener::deliverIfChanged);
    }

    /** A copy of node with the value at path[i..] replaced; the old tree stays as it was for earlier snapshots. */
    private static Object replace(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(Values.KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), e.getValue());
        }
        Object child = replace(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean continuous) {
        Listener entry = new Listener(path, listener);
        if (continuous) {
            listeners.add(entry);
            mainThread.post(entry::deliverIfChanged);
        } else {
            mainThread.post(entry::deliver);
        }
    }

    synchronized void unlisten(List<String> path, ValueEventListener listener) {
        listeners.removeIf(entry -> entry.listener == listener && entry.path.equals(path));
    }

    private synchronized boolean listening(Listener entry) {
        return listeners.contains(entry);
    }

    private final class Listener {
        final List<String> path;
        final ValueEventListener listener;
        Object delivered = NOT_DELIVERED;

        Listener(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }

        void deliverIfChanged() {
            if (!listening(this)) return;
            if (delivered == NOT_DELIVERED || !Objects.equals(delivered, read(path))) deliver();
        }

        void deliver() {
            delivered = read(path);
            listener.onDataChange(new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), delivered));
        }
    }
}
