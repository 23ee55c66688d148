// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): the documents of a
// collection of the in-memory Firestore, in id order.
package com.google.firebase.firestore;

import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

/**
 * Lacks the size(), isEmpty() and getDocumentChanges() of the real QuerySnapshot.
 */
public class QuerySnapshot implements Iterable<DocumentSnapshot> {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    @NonNull
    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    @Override
    public Iterator<DocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
