// Stand-in for the Firebase SDK and backend (no Firebase artifact is served). The in-memory
// Firestore never fails a listener, so listeners always get null.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Takes only a message; the real class also takes a Code, which getCode() returns.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
