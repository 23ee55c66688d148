// Stand-in for the com.obd.infrared library's kinds of phone IR emitter (Undefined: none).
package com.obd.infrared.transmit;

public enum TransmitterType {
    Actual, HTC, LG, LG_WithOutDevice, LG_Actual, Undefined, Obsolete
}
