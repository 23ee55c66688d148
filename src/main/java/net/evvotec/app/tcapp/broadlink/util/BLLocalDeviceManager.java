package net.evvotec.app.tcapp.broadlink.util;

import android.os.Handler;
import android.os.Looper;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the BroadLink devices that the SDK's LAN probe finds, and the devices added into the SDK
 * (the ones IR codes may be sent to). Probe results arrive on the SDK's thread and are applied on
 * the main thread, where the listener is told of them.
 */
public class BLLocalDeviceManager {
    private static BLLocalDeviceManager instance;

    // The setup screen keeps this very list in its adapter, so it is updated in place.
    private final List<BLDNADevice> mLocalDevices = new ArrayList<>();
    private final List<BLDNADevice> mDevicesAddInSDK = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private DeviceListener mDeviceListener;

    public interface DeviceListener {
        void deviceChange();
    }

    public static synchronized BLLocalDeviceManager getInstance() {
        if (instance == null) {
            instance = new BLLocalDeviceManager();
        }
        return instance;
    }

    private BLLocalDeviceManager() {
        BLLet.Controller.setOnDeviceScanListener(new BLDeviceScanListener() {
            @Override
            public boolean shouldAdd(BLDNADevice device) {
                // A device goes into the SDK only when the user picks it as the default.
                return false;
            }

            @Override
            public void onDeviceUpdate(final BLDNADevice device, boolean isNew) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        replaceByDid(mLocalDevices, device);
                        if (mDeviceListener != null) {
                            mDeviceListener.deviceChange();
                        }
                    }
                });
            }
        });
    }

    private static void replaceByDid(List<BLDNADevice> list, BLDNADevice device) {
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getDid().equals(device.getDid())) {
                    list.set(i, device);
                    return;
                }
            }
            list.add(device);
        }
    }

    public List<BLDNADevice> getLocalDevices() {
        return mLocalDevices;
    }

    /** A copy, so callers may remove devices while they walk through it. */
    public List<BLDNADevice> getDevicesAddInSDK() {
        synchronized (mDevicesAddInSDK) {
            return new ArrayList<>(mDevicesAddInSDK);
        }
    }

    public void addDeviceIntoSDK(BLDNADevice device) {
        BLLet.Controller.addDevice(device);
        replaceByDid(mDevicesAddInSDK, device);
    }

    public void removeDeviceFromSDK(String did) {
        BLLet.Controller.removeDevice(did);
        synchronized (mDevicesAddInSDK) {
            for (int i = mDevicesAddInSDK.size() - 1; i >= 0; i--) {
                if (mDevicesAddInSDK.get(i).getDid().equals(did)) {
                    mDevicesAddInSDK.remove(i);
                }
            }
        }
    }

    public void probeDeviceList() {
        BLLet.Controller.startProbe();
    }

    public void setDeviceListener(DeviceListener listener) {
        mDeviceListener = listener;
    }
}
