// Stand-in for the Cast framework's session manager (com.google.android.gms.cast.framework.SessionManager).
// No cast device can be found here, so no session ever starts: getCurrentCastSession() is null and
// ending the session has nothing to end. Listeners are kept as the real manager keeps them.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> mListeners = new ArrayList<>();
    private CastSession mCurrent;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return mCurrent;
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = mCurrent;
        if (session == null) return;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(mListeners)) l.onSessionEnding(session);
        mCurrent = null;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(mListeners)) l.onSessionEnded(session, 0);
    }

    /**
     * The class argument is ignored, so the listener hears every session. In the SDK it limits the
     * listener to sessions of that type.
     */
    public <T extends CastSession> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        if (listener == null) throw new NullPointerException("SessionManagerListener can't be null");
        @SuppressWarnings("unchecked")
        SessionManagerListener<CastSession> l = (SessionManagerListener<CastSession>) listener;
        if (!mListeners.contains(l)) mListeners.add(l);
    }

    public <T extends CastSession> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        mListeners.remove(listener);
    }
}
