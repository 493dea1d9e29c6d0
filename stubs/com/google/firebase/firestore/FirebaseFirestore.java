// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here). It keeps documents in
// memory, by path ("planos/<id>/dias/007"); reads complete with snapshots of what was written. Nothing leaves the device.
package com.google.firebase.firestore;

import com.google.firebase.standin.ProcessState;
import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final ProcessState<FirebaseFirestore> INSTANCE = new ProcessState<>(FirebaseFirestore::new);

    final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    /**
     * Needs no FirebaseApp here; Firestore's getInstance throws without one.
     */
    public static FirebaseFirestore getInstance() {
        return INSTANCE.get();
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
