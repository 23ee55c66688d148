// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
