// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase.auth;

public class EmailAuthProvider {
    /**
     * Empty email or password values are not rejected here, unlike in the SDK.
     */
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential("password", email, password);
    }
}
