// Stand-in for Cloud Firestore's DocumentSnapshot (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.firebase.standin.Values;
import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    /** The document's fields (a copy), or null when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) Values.toPlain(data);
    }

    /** The document as valueType, filled field by field (see DataSnapshot.getValue); null when it does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return Values.convert(getData(), valueType);
    }
}
