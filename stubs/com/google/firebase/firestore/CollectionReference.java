// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): a collection of the
// in-memory Firestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInData;

import java.util.UUID;

public class CollectionReference {
    final FirebaseFirestore firestore;
    final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** A document with a new random id. */
    public DocumentReference document() {
        // Ids here are 20 lowercase hexadecimal characters taken from a random UUID, whereas
        // Firestore's own ids mix upper- and lowercase letters and digits.
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + StandInData.normalize(documentPath));
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference doc = document();
        firestore.write(doc, data);
        return Tasks.forResult(doc);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(firestore.read(this));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(path, true, listener);
    }
}
