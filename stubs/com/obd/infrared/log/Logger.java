// Stand-in for the com.obd.infrared library's logger interface.
package com.obd.infrared.log;

public interface Logger {
    void log(String message);
}
