// Stand-in for Twitter Kit's entry point (com.twitter.sdk.android.core.Twitter): a sign-in service,
// not rebuilt. initialize() keeps the configuration for TwitterCore.
package com.twitter.sdk.android.core;

public final class Twitter {
    private static TwitterConfig sConfig;

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        // Each call replaces the kept configuration, whereas Twitter Kit keeps its first
        // initialisation and ignores later calls.
        sConfig = config;
        if (config.logger != null && config.debug) config.logger.log(android.util.Log.DEBUG, "Twitter", "initialized");
    }

    static TwitterConfig getConfig() {
        if (sConfig == null) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return sConfig;
    }
}
