// Stand-in for the com.obd.infrared library's signal to send: carrier frequency (Hz) and the
// on/off pattern in the unit the emitter takes (microseconds, or carrier cycles for Obsolete).
package com.obd.infrared.transmit;

public class TransmitInfo {
    public final int frequency;
    public final int[] pattern;

    public TransmitInfo(int frequency, int[] pattern) {
        this.frequency = frequency;
        this.pattern = pattern;
    }
}
