// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
