/*
 * Applies online and offline results from ProbeController to the devices in the controller's
 * probeDevices map. The stateChangeListener is notified only when a stored state actually changes.
 * Devices in state 1 are skipped entirely, so a remote check never overwrites a local-probe
 * sighting. Other known devices get their fresh-state time bumped on every report, and unknown
 * dids are ignored.
 */
package cn.com.broadlink.sdk;

import java.util.ArrayList;

final class ProbeStateUpdater implements ProbeController.ProbeListener {
    final DeviceController controller;

    ProbeStateUpdater(DeviceController controller) {
        this.controller = controller;
    }

    // States: 1 found by the local probe (left untouched here), 2 online, 3 offline
    @Override
    public final void onStateChanged(String did, int state) {
        // For example, a stored 3 and a reported 2 updates the time, sets 2 and fires onChanged,
        // while a stored 2 only updates the time. State values other than 2 and 3 are ignored.
        if (state == 2) {
            BLProbeDevice device = controller.probeDevices.get(did);
            if (device != null && device.getState() != 1) {
                device.setFreshStateTime(System.currentTimeMillis());
                if (device.getState() != 2) {
                    device.setState(2);

                    if (controller.stateChangeListener != null) {
                        controller.stateChangeListener.onChanged(did, state);
                    }
                }
            }

        } else if (state == 3) {
            BLProbeDevice device = controller.probeDevices.get(did);
            if (device != null && device.getState() != 1) {
                device.setFreshStateTime(System.currentTimeMillis());
                if (device.getState() != 3) {
                    device.setState(3);
                    if (controller.stateChangeListener != null) {
                        controller.stateChangeListener.onChanged(did, state);
                    }
                }
            }
        }
    }

    @Override
    public final void onQueryResult(ArrayList<BLProbeDevice> devices) {
        for (BLProbeDevice device : devices) {
            String did = device.getDid();
            BLProbeDevice oldDevice = controller.probeDevices.get(did);
            // Same rule as onStateChanged, but the new state comes from the batch result device
            // and is copied onto the stored object.
            if (oldDevice != null && oldDevice.getState() != 1) {
                oldDevice.setFreshStateTime(System.currentTimeMillis());
                if (oldDevice.getState() != device.getState()) {
                    oldDevice.setState(device.getState());

                    if (controller.stateChangeListener != null) {
                        controller.stateChangeListener.onChanged(did, oldDevice.getState());
                    }
                }
            }
        }
    }
}
