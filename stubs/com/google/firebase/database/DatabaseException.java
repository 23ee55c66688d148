// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
