// Stand-in for the Firebase SDK and backend (no Firebase artifact is served). The in-memory
// database replaces this placeholder with the clock's time when it is written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
