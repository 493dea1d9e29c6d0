// Stand-in for Cloud Firestore's DocumentReference (not served here); see FirebaseFirestore. The app only reads;
// set() is how a document is written (tests seed data with it).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.Values;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    /** Completes with the document as it is now (a missing document gives a snapshot without data). */
    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            return Tasks.forResult(new DocumentSnapshot(firestore.documents.get(path)));
        }
    }

    /** Replaces the document with data: a Map or a model object (by field name). */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        synchronized (firestore) {
            // Null fields are dropped here, where Firestore keeps them as null, and null data
            // leaves no document, where Firestore throws.
            firestore.documents.put(path, (Map<String, Object>) Values.toPlain(data));
        }
        return Tasks.forResult(null);
    }
}
