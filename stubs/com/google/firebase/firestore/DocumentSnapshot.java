// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): a document of the
// in-memory Firestore as it was when read.
package com.google.firebase.firestore;

import android.support.annotation.Nullable;

import com.google.firebase.StandInData;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    /** A copy of the fields, or null when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) StandInData.copyOut(data);
    }

    @Nullable
    public <T> T toObject(Class<T> valueType) {
        return StandInData.toObject(data, valueType);
    }
}
