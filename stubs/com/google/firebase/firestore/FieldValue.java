// Stand-in for the Firebase SDK and backend (no Firebase artifact is served). The in-memory
// Firestore stores this placeholder as the clock's time (a Date) when it is written.
package com.google.firebase.firestore;

import android.support.annotation.NonNull;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    @NonNull
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
