// Stand-in for the BroadLink SDK's internal device controller (native in the real SDK). It drives
// the SDK's own ProbeThread/ProbeTask/ProbeController/ProbeStateUpdater and carries their probe,
// pairing, control and status JSON to the in-memory devices of StandInDevices instead of the LAN.
package cn.com.broadlink.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.broadlink.sdk.result.BLControllerDNAControlResult;
import cn.com.broadlink.sdk.result.controller.BLPairResult;
import cn.com.broadlink.sdk.result.controller.BLQueryDeviceStatus;
import cn.com.broadlink.sdk.result.controller.BLQueryDeviceStatusResult;

final class DeviceController {
    final Map<String, BLProbeDevice> probeDevices = new HashMap<String, BLProbeDevice>();
    final Set<String> blackList = new HashSet<String>();
    final Set<String> pidList = new HashSet<String>();
    int scanTime = 3000;
    int scanInterval = 3000;
    final ProbeApi probeApi = new ProbeApi();
    final ProbeController probeController = new ProbeController(this, new ProbeStateUpdater(this));
    StateChangeListener stateChangeListener;
    DeviceUpdateListener deviceUpdateListener;
    private Timer probeTimer;

    interface StateChangeListener {
        void onChanged(String did, int state);
    }

    interface DeviceUpdateListener {
        boolean shouldAdd(BLProbeDevice device);

        void onDeviceUpdate(BLProbeDevice device, boolean isNew);
    }

    static final class ProbeApi {
        String deviceProbe(String param) {
            try {
                return StandInDevices.probe(param);
            } catch (JSONException e) {
                return "{\"status\":-1,\"msg\":\"bad probe request\"}";
            }
        }
    }

    /** (Re)starts the repeating LAN probe and the online-state query of devices not found locally. */
    synchronized void startProbing() {
        stopProbing();
        probeTimer = new Timer("BLLetProbe", true);
        probeTimer.schedule(new ProbeTask(this), 0, scanInterval);
        probeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ArrayList<BLProbeDevice> notLocal = new ArrayList<BLProbeDevice>();
                synchronized (probeDevices) {
                    for (BLProbeDevice device : probeDevices.values()) {
                        if (device.getState() != 1) {
                            notLocal.add(device);
                        }
                    }
                }
                if (!notLocal.isEmpty()) {
                    probeController.queryDevicesState(notLocal);
                }
            }
        }, scanInterval, scanInterval);
    }

    synchronized void stopProbing() {
        if (probeTimer != null) {
            probeTimer.cancel();
            probeTimer = null;
        }
    }

    /** Adds a device into the SDK (the probe whitelist) and asks for its state. */
    void addDevice(BLProbeDevice device) {
        synchronized (probeDevices) {
            BLProbeDevice old = probeDevices.get(device.getDid());
            if (old != null && old.getState() == 1) {
                device.setState(1);
            }
            probeDevices.put(device.getDid(), device);
        }
        if (device.getState() != 1) {
            ArrayList<BLProbeDevice> list = new ArrayList<BLProbeDevice>();
            list.add(device);
            probeController.submitNewDevices(list);
        }
    }

    void removeDevice(String did) {
        synchronized (probeDevices) {
            probeDevices.remove(did);
        }
    }

    boolean isAdded(String did) {
        synchronized (probeDevices) {
            return did != null && probeDevices.containsKey(did);
        }
    }

    BLPairResult pairDevice(BLProbeDevice device, Object extra) {
        BLPairResult result = new BLPairResult();
        try {
            JSONObject reply = new JSONObject(StandInDevices.pair(device.getDid()));
            result.setStatus(reply.optInt("status"));
            result.setMsg(reply.optString("msg", null));
            result.setId(reply.optInt("id"));
            result.setKey(reply.optString("key", null));
        } catch (JSONException e) {
            result.setStatus(-1);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    BLControllerDNAControlResult sendDnaControl(String did, String subDid, String data, String command, String extra) {
        BLControllerDNAControlResult result = new BLControllerDNAControlResult();
        try {
            JSONObject reply = new JSONObject(StandInDevices.control(did, command, data));
            result.setStatus(reply.optInt("status"));
            result.setMsg(reply.optString("msg", null));
            result.setData(reply.optJSONObject("data"));
        } catch (JSONException e) {
            result.setStatus(-1);
            result.setMsg(e.getMessage());
        }
        return result;
    }

    BLQueryDeviceStatusResult queryDevicesStatus(ArrayList<BLProbeDevice> devices) {
        BLQueryDeviceStatusResult result = new BLQueryDeviceStatusResult();
        for (BLProbeDevice device : devices) {
            StandInDevices.Device standIn = StandInDevices.get(device.getDid());
            int status = standIn != null && standIn.online ? 1 : 0;
            result.getQueryDeviceMap().add(new BLQueryDeviceStatus(device.getDid(), status));
        }
        return result;
    }
}
