// Stand-in for the com.obd.infrared library's pattern units: microsecond intervals or carrier cycles.
package com.obd.infrared.patterns;

public enum PatternType {
    Intervals, Cycles
}
