// Stand-in for Twitter Kit's core (com.twitter.sdk.android.core.TwitterCore): the session manager
// and one API client per session.
package com.twitter.sdk.android.core;

import java.util.HashMap;
import java.util.Map;

public class TwitterCore {
    private static TwitterCore sInstance;

    private final SessionManager<TwitterSession> mSessionManager = new SessionManager<>();
    /**
     * Sessions are matched by identity because this stub's TwitterSession defines no equals or
     * hashCode; Twitter Kit's sessions match by user id and token.
     */
    private final Map<TwitterSession, TwitterApiClient> mClients = new HashMap<>();
    private final TwitterAuthConfig mAuthConfig;

    private TwitterCore(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }

    public static synchronized TwitterCore getInstance() {
        if (sInstance == null) sInstance = new TwitterCore(Twitter.getConfig().authConfig);
        return sInstance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return mSessionManager;
    }

    public synchronized TwitterApiClient getApiClient(TwitterSession session) {
        TwitterApiClient client = mClients.get(session);
        if (client == null) {
            client = new TwitterApiClient(session);
            mClients.put(session, client);
        }
        return client;
    }
}
