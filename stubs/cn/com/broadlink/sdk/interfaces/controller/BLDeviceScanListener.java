// Stand-in for the BroadLink SDK's scan listener: told of each device the LAN probe finds.
// shouldAdd returning true adds a new device into the SDK (the probe whitelist) by itself.
package cn.com.broadlink.sdk.interfaces.controller;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

public interface BLDeviceScanListener {
    boolean shouldAdd(BLDNADevice device);

    void onDeviceUpdate(BLDNADevice device, boolean isNew);
}
