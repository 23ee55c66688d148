/*
 * Runs one local network probe per timer tick and merges what it finds into the controller's
 * probeDevices map. The JSON request holds the scan time, the scan interval, a white list of known
 * top-level dids, the black list and the pid list. It is sent through probeApi.deviceProbe, and
 * each entry in the reply's list is parsed. An unseen device is paired and added to the map only
 * if deviceUpdateListener.shouldAdd approves it. A known device gets its changed fields copied
 * over, is set to state 1, and is paired again when it reports newconfig.
 */
package cn.com.broadlink.sdk;

import android.text.TextUtils;

import cn.com.broadlink.sdk.result.controller.BLPairResult;

import java.util.HashMap;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProbeTask extends TimerTask {
    final DeviceController controller;

    ProbeTask(DeviceController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void run() {
        JSONObject probeParam = new JSONObject();
        try {
            probeParam.put("scantime", controller.scanTime);
            probeParam.put("scaninterval", controller.scanInterval);

            JSONArray white = new JSONArray();
            // The map is copied under the lock so the loop below can walk it without blocking
            // other threads that change probeDevices.
            HashMap<String, BLProbeDevice> duplicate = new HashMap<String, BLProbeDevice>(controller.probeDevices.size());

            synchronized (controller.probeDevices) {
                duplicate.putAll(controller.probeDevices);
            }

            for (String s : duplicate.keySet()) {
                BLProbeDevice device = duplicate.get(s);
                String did = device.getDid();
                // Only devices with a did and an empty pDid go into the white list, so devices
                // with a parent did are left out.
                if (!TextUtils.isEmpty(did)) {
                    if (TextUtils.isEmpty(device.getpDid())) {
                        white.put(did);
                    }
                }
            }

            JSONArray black;
            // Each set becomes a JSON array while locked, so a concurrent change cannot alter it
            // mid-copy.
            synchronized (controller.blackList) {
                Set<String> blackSet = controller.blackList;
                black = new JSONArray(blackSet);
            }

            JSONArray pids;
            synchronized (controller.pidList) {
                Set<String> pidSet = controller.pidList;
                pids = new JSONArray(pidSet);
            }


            probeParam.put("white", white);
            probeParam.put("black", black);
            probeParam.put("pids", pids);

            String param = probeParam.toString();

            SdkUtils.logVerbose("Controller probe param: " + param);
            // Blocking call; the whole reply comes back as one JSON string.
            String probeResult = controller.probeApi.deviceProbe(param);
            SdkUtils.logVerbose("Controller probe result: " + probeResult);

            JSONObject probeResultJson = new JSONObject(probeResult);
            int status = probeResultJson.optInt("status");
            // Any nonzero status leaves the map untouched for this tick.
            if (status == 0) {
                JSONArray list = probeResultJson.optJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject deviceJson = list.optJSONObject(i);

                    BLProbeDevice device = new BLProbeDevice();
                    // The opt defaults turn missing strings into null, missing numbers into 0 and
                    // missing booleans into false.
                    device.setDid(deviceJson.optString("did", null));
                    device.setMac(deviceJson.optString("mac", null));
                    device.setPid(deviceJson.optString("pid", null));
                    device.setName(deviceJson.optString("name", null));
                    device.setType(deviceJson.optInt("type"));
                    device.setLock(deviceJson.optBoolean("lock"));
                    device.setNewconfig(deviceJson.optBoolean("newconfig"));
                    device.setPassword(deviceJson.optInt("password"));
                    device.setLanaddr(deviceJson.optString("lanaddr", null));
                    // 1: found by the local probe
                    device.setState(1);

                    // The fresh-state time is the moment this entry was parsed.
                    device.setFreshStateTime(System.currentTimeMillis());

                    //设置protocal版本类型
                    JSONObject jsonObject = deviceJson.optJSONObject("extend");
                    // A device without "extend" still gets an object, so extend always carries
                    // protocol 1 and is stored both as a string and as the parsed object.
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    jsonObject.put("protocol", 1);
                    device.setExtend(jsonObject.toString());
                    device.extendObject = jsonObject;

                    //判断是否为既有设备
                    BLProbeDevice oldDevice = controller.probeDevices.get(device.getDid());
                    // This lookup is made without the lock, so the map is checked again at insert
                    // time.
                    boolean isNewDevice = (oldDevice == null);
                    if (isNewDevice) {
                        //新设备
                        BLPairResult pairResult = controller.pairDevice(device, null);
                        // If pairing fails the device is dropped for this tick; it is still absent
                        // from the map, so the next tick treats it as new again.
                        if (pairResult.succeed()) {
                            device.setId(pairResult.getId());
                            device.setKey(pairResult.getKey());

                            boolean containsNew = false;
                            if (controller.deviceUpdateListener != null) {
                                // Without a deviceUpdateListener, containsNew stays false, so the
                                // new device is not added to the map.
                                containsNew = controller.deviceUpdateListener.shouldAdd(device.copy());
                                // onDeviceUpdate is called with true whether or not shouldAdd
                                // accepted the device, and always with copies.
                                controller.deviceUpdateListener.onDeviceUpdate(device.copy(), true);
                            }
                            //若用户回调返回true，则将设备加入到已登录设备集合中
                            if (containsNew) {
                                synchronized (controller.probeDevices) {
                                    // Checked again under the lock; if another thread added the
                                    // same did in the meantime, the existing entry is kept.
                                    if (controller.probeDevices.get(device.getDid()) == null) {
                                        controller.probeDevices.put(device.getDid(), device);
                                    }
                                }
                            }
                        }
                    } else {
                        //既有设备
                        if (!device.getName().equals(oldDevice.getName())) {
                            // Only name, type, lock, lanaddr and extend are compared and copied;
                            // the stored mac, pid, password and extendObject are not touched here.
                            oldDevice.setName(device.getName());
                        }
                        if (device.getType() != oldDevice.getType()) {
                            oldDevice.setType(device.getType());
                        }
                        if (device.isLock() != oldDevice.isLock()) {
                            oldDevice.setLock(device.isLock());
                        }
                        if (!device.getLanaddr().equals(oldDevice.getLanaddr())) {
                            oldDevice.setLanaddr(device.getLanaddr());
                        }
                        if (!device.getExtend().equals(oldDevice.getExtend())) {
                            oldDevice.setExtend(device.getExtend());
                        }

                        oldDevice.setFreshStateTime(device.getFreshStateTime());

                        device.setState(1);
                        // The listener hears state 1 only on a transition; for example, a stored 3
                        // becomes 1 and fires once.
                        if (oldDevice.getState() != 1) {
                            oldDevice.setState(1);
                            if (controller.stateChangeListener != null) {
                                controller.stateChangeListener.onChanged(oldDevice.getDid(), 1);
                            }
                        }
                        oldDevice.setNewconfig(device.isNewconfig());

                        //Newconfig设备重新获取ID、KEY
                        boolean notifyUpdate = true;
                        if (device.isNewconfig()) {
                            BLPairResult pairResult = controller.pairDevice(device, null);
                            if (pairResult.succeed()) {
                                oldDevice.setId(pairResult.getId());
                                oldDevice.setKey(pairResult.getKey());
                            } else {
                                SdkUtils.logDebug("pair exit device failed: " + pairResult.getMsg());
                                // A failed re-pair keeps the stored id and key and suppresses
                                // onDeviceUpdate for this device.
                                notifyUpdate = false;
                            }
                        }

                        if (notifyUpdate) {
                            if (controller.deviceUpdateListener != null) {
                                controller.deviceUpdateListener.onDeviceUpdate(oldDevice.copy(), false);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops processing for the rest of this tick; devices already handled
            // keep their changes.
            SdkUtils.logException(e);
        }
    }
}
