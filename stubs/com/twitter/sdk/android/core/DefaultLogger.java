// Stand-in for Twitter Kit's logger (com.twitter.sdk.android.core.DefaultLogger): logs at or above its level.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final int mLevel;

    public DefaultLogger(int level) {
        mLevel = level;
    }

    @Override
    public void log(int priority, String tag, String msg) {
        if (priority >= mLevel) Log.println(priority, tag, msg);
    }
}
