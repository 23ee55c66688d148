// Stand-in for the 360-degree PF SDK's navigation modes (com.garrabex.android.lib.PFNavigationMode):
// MOTION follows the device's rotation sensor, TOUCH follows drags.
package com.garrabex.android.lib;

public enum PFNavigationMode {
    MOTION, TOUCH
}
