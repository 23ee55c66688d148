// Stand-in for the com.obd.infrared library's adapter that puts a pattern in the unit the
// emitter type takes: carrier cycles for the Obsolete (old Samsung) emitter, else microseconds.
package com.obd.infrared.patterns;

import com.obd.infrared.log.Logger;
import com.obd.infrared.transmit.TransmitInfo;
import com.obd.infrared.transmit.TransmitterType;

public class PatternAdapter {
    private final Logger logger;
    private final TransmitterType transmitterType;

    public PatternAdapter(Logger logger, TransmitterType transmitterType) {
        this.logger = logger;
        this.transmitterType = transmitterType;
    }

    public TransmitInfo createTransmitInfo(PatternConverter converter) {
        int[] pattern = transmitterType == TransmitterType.Obsolete ? converter.toCycles() : converter.toIntervals();
        if (logger != null) {
            logger.log("IR pattern of " + pattern.length + " entries at " + converter.frequency + " Hz for " + transmitterType);
        }
        return new TransmitInfo(converter.frequency, pattern);
    }
}
