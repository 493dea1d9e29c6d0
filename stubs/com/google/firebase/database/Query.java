// Stand-in for Firebase Realtime Database's Query (not served here): value listeners on one path of the in-memory
// database of FirebaseDatabase. Children always come in key order.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** Called with the data now, then again each time the data under this path changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    /** Stops a listener added with addValueEventListener on this path. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    /** Called once with the data now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }

    /** Everything is local and current already. */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * Records no order, so calling orderByKey twice does not throw here, unlike Firebase.
     */
    public Query orderByKey() {
        return new Query(database, path);
    }
}
