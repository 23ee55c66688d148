// Stand-in for the com.obd.infrared library's logger that writes to the Android log.
package com.obd.infrared.log;

import android.util.Log;

public class LogToAir implements Logger {
    private final String tag;

    public LogToAir(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(String message) {
        Log.d(tag, message);
    }
}
