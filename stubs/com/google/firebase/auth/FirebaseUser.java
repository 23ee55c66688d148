// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): a signed-in user of
// the sign-in stand-in.
package com.google.firebase.auth;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.Objects;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String providerId;
    String password;
    private Uri photoUri;

    FirebaseUser(String uid, String email, String providerId) {
        this.uid = uid;
        this.email = email;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /**
     * This always returns null, and updateProfile keeps only the photo. The SDK returns the
     * display name set on the profile.
     */
    @Nullable
    public String getDisplayName() {
        return null;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        photoUri = request.photoUri;
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        password = newPassword;
        return Tasks.forResult(null);
    }

    /** Succeeds for this account's email and password, or for a credential of the provider it signed in with. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        boolean ok = credential.getProvider().equals("password")
                ? password != null && password.equals(credential.secret) && Objects.equals(email, credential.id)
                : credential.getProvider().equals(providerId);
        return ok ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(new FirebaseException("The credential is invalid for this user."));
    }
}
