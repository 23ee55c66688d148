// Stand-in for the com.obd.infrared library: the phone's own IR emitter. detect() asks Android's
// ConsumerIrManager (which Robolectric can shadow) unless a test has said whether an emitter is
// present; every signal transmitted is kept in memory for tests to read, and is handed to
// ConsumerIrManager when the phone has one.
package com.obd.infrared;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import com.obd.infrared.log.Logger;
import com.obd.infrared.transmit.TransmitInfo;
import com.obd.infrared.transmit.TransmitterType;

import java.util.ArrayList;
import java.util.List;

public class InfraRed {
    private static volatile Boolean emitterPresent;
    private static final List<TransmitInfo> transmitted = new ArrayList<TransmitInfo>();

    private final Context context;
    private final Logger logger;
    private TransmitterType transmitterType = TransmitterType.Undefined;

    public InfraRed(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    /** Sets whether the phone has an IR emitter; null asks ConsumerIrManager again. */
    public static void setEmitterPresent(Boolean present) {
        emitterPresent = present;
    }

    /** The signals sent so far, oldest first. */
    public static List<TransmitInfo> getTransmitted() {
        synchronized (transmitted) {
            return new ArrayList<TransmitInfo>(transmitted);
        }
    }

    public static void clearTransmitted() {
        synchronized (transmitted) {
            transmitted.clear();
        }
    }

    private ConsumerIrManager irManager() {
        try {
            return (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public TransmitterType detect() {
        Boolean present = emitterPresent;
        if (present == null) {
            ConsumerIrManager manager = irManager();
            try {
                present = manager != null && manager.hasIrEmitter();
            } catch (RuntimeException e) {
                present = false;
            }
        }
        // Only Actual or Undefined; the real detect() also gives HTC, LG or Obsolete from the
        // device's maker and Android version.
        return present ? TransmitterType.Actual : TransmitterType.Undefined;
    }

    public void createTransmitter(TransmitterType type) {
        transmitterType = type == null ? TransmitterType.Undefined : type;
    }

    /** Nothing to open or close for the stand-in emitter. */
    public void start() {
    }

    public void stop() {
    }

    public void transmit(TransmitInfo info) {
        if (transmitterType == TransmitterType.Undefined) {
            logger.log("No IR transmitter: signal dropped");
            return;
        }
        synchronized (transmitted) {
            transmitted.add(info);
        }
        ConsumerIrManager manager = irManager();
        try {
            if (manager != null && manager.hasIrEmitter()) {
                // Sent through ConsumerIrManager whatever type was created, where the real library
                // uses the HTC or LG vendor interface for those types.
                manager.transmit(info.frequency, info.pattern);
            }
        } catch (RuntimeException e) {
            logger.log("ConsumerIrManager: " + e);
        }
    }
}
