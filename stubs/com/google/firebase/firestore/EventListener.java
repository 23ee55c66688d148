// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
