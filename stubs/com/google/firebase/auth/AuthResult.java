// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
