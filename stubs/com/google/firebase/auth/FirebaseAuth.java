// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): a plain sign-in
// stand-in. Email/password accounts are held in memory; a Google, Facebook or Twitter credential
// signs in as a stand-in user of that provider.
package com.google.firebase.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * There is no password-length or email-format check, and a taken email gives a plain
     * FirebaseException. The SDK raises FirebaseAuthWeakPasswordException,
     * FirebaseAuthInvalidCredentialsException or FirebaseAuthUserCollisionException.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, "password");
        user.password = password;
        accounts.put(email, user);
        return signIn(user);
    }

    /**
     * Failures are a plain FirebaseException here. The SDK raises FirebaseAuthInvalidUserException
     * or FirebaseAuthInvalidCredentialsException.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null || !user.password.equals(password)) return Tasks.forException(new FirebaseException("The email or password is invalid."));
        return signIn(user);
    }

    /** An email credential signs in as its account; a provider credential as that provider's stand-in user. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.getProvider().equals("password")) return signInWithEmailAndPassword(credential.id, credential.secret);
        String uid = UUID.nameUUIDFromBytes((credential.getProvider() + ":" + credential.id).getBytes()).toString().replace("-", "");
        return signIn(new FirebaseUser(uid, null, credential.getProvider()));
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier."));
        return Tasks.forResult(null);
    }

    /**
     * Tasks here are already complete when returned, while the SDK's finish later, once the
     * backend replies.
     */
    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override public FirebaseUser getUser() { return user; }
        });
    }

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }
}
