// Stand-in for Twitter Kit's session store (com.twitter.sdk.android.core.SessionManager): holds
// the active session in memory.
package com.twitter.sdk.android.core;

/**
 * Twitter Kit's SessionManager is an interface backed by persisted storage that also keeps
 * sessions by id; this class does neither.
 */
public class SessionManager<T> {
    private T mActive;

    public synchronized T getActiveSession() {
        return mActive;
    }

    public synchronized void setActiveSession(T session) {
        mActive = session;
    }

    public synchronized void clearActiveSession() {
        mActive = null;
    }
}
