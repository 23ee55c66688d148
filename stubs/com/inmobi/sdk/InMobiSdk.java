// Stand-in for the InMobi SDK's entry point (com.inmobi.sdk.InMobiSdk): an ad service, not rebuilt.
// It only remembers that the app initialised it, so that native ads can answer their loads.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    private static String sAccountId;
    private static LogLevel sLogLevel = LogLevel.NONE;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        sAccountId = accountId;
    }

    public static void setLogLevel(LogLevel level) {
        // Stored but never read, so nothing is logged at any level.
        sLogLevel = level;
    }

    /** True once init() was given an account id. */
    public static boolean isInitialized() {
        return sAccountId != null && !sAccountId.isEmpty();
    }
}
