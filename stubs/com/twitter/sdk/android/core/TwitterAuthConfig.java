// Stand-in for Twitter Kit's consumer key pair (com.twitter.sdk.android.core.TwitterAuthConfig).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String mConsumerKey;
    private final String mConsumerSecret;

    /**
     * Null keys are accepted and there are no getters here, whereas Twitter Kit throws
     * IllegalArgumentException for a null key or secret.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }
}
