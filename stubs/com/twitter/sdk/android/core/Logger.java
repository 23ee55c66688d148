// Stand-in for Twitter Kit's logger interface (com.twitter.sdk.android.core.Logger).
package com.twitter.sdk.android.core;

/**
 * Twitter Kit's Logger also declares level checks and the d, v, i, w and e methods; this stub
 * keeps only log.
 */
public interface Logger {
    void log(int priority, String tag, String msg);
}
