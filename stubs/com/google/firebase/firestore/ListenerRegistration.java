// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
