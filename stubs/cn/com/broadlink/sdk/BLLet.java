// Stand-in for the BroadLink SDK's entry class (native in the real SDK). BLLet.init starts the
// SDK's own probe thread; BLLet.Controller reaches the in-memory devices of StandInDevices through
// DeviceController. Scripts are local files written by downloadScript. No licence is read.
package cn.com.broadlink.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;
import cn.com.broadlink.sdk.param.controller.BLConfigParam;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.result.BLBaseResult;
import cn.com.broadlink.sdk.result.BLControllerDNAControlResult;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLDownloadScriptResult;
import cn.com.broadlink.sdk.result.controller.BLProfileStringResult;
import cn.com.broadlink.sdk.result.controller.BLQueryResoureVersionResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;
import cn.com.broadlink.sdk.result.controller.ResourceVersion;

public final class BLLet {
    static final int ERROR_NOT_INIT = -1;
    static final int ERROR_DEVICE_NOT_ADDED = -3103;
    static final String SCRIPT_VERSION = "1";

    private static volatile Context context;
    private static volatile DeviceController controller;
    private static volatile BLDeviceScanListener scanListener;

    private BLLet() {
    }

    public static synchronized void init(Context ctx, BLConfigParam param) {
        context = ctx.getApplicationContext();
        if (controller != null) {
            return;
        }
        controller = new DeviceController();
        Controller.setOnDeviceScanListener(scanListener);
        new ProbeThread(controller).start();
    }

    public static synchronized void finish() {
        if (controller != null) {
            controller.stopProbing();
            controller.probeController.executor.shutdown();
            controller = null;
        }
    }

    public static final class DebugLog {
        private static volatile boolean log = true;

        public static void on() {
            log = true;
        }

        public static void off() {
            log = false;
        }

        public static boolean islog() {
            return log;
        }
    }

    public static final class Controller {

        public static void setOnDeviceScanListener(final BLDeviceScanListener listener) {
            scanListener = listener;
            DeviceController c = controller;
            if (c == null) {
                return;
            }
            c.deviceUpdateListener = listener == null ? null : new DeviceController.DeviceUpdateListener() {
                @Override
                public boolean shouldAdd(BLProbeDevice device) {
                    return listener.shouldAdd(toDNADevice(device));
                }

                @Override
                public void onDeviceUpdate(BLProbeDevice device, boolean isNew) {
                    listener.onDeviceUpdate(toDNADevice(device), isNew);
                }
            };
        }

        /** Probes the LAN again now, then every scan interval. */
        public static void startProbe() {
            DeviceController c = controller;
            if (c != null) {
                new ProbeThread(c).start();
            }
        }

        public static void stopProbe() {
            DeviceController c = controller;
            if (c != null) {
                c.stopProbing();
            }
        }

        public static void addDevice(BLDNADevice device) {
            DeviceController c = controller;
            if (c == null || device == null) {
                return;
            }
            BLProbeDevice p = new BLProbeDevice();
            p.setDid(device.getDid());
            p.setMac(device.getMac());
            p.setPid(device.getPid());
            p.setName(device.getName());
            p.setType(device.getType());
            p.setLock(device.isLock());
            p.setPassword(device.getPassword());
            p.setLanaddr(device.getLanaddr());
            p.setId(device.getId());
            p.setKey(device.getKey());
            p.setExtend(device.getExtend());
            c.addDevice(p);
        }

        public static void removeDevice(String did) {
            DeviceController c = controller;
            if (c != null) {
                c.removeDevice(did);
            }
        }

        public static BLStdControlResult dnaControl(String did, String subDid, BLStdControlParam param) {
            BLStdControlResult result = new BLStdControlResult();
            DeviceController c = controller;
            if (c == null) {
                return fail(result, ERROR_NOT_INIT, "SDK not initialized");
            }
            if (!c.isAdded(did)) {
                return fail(result, ERROR_DEVICE_NOT_ADDED, "device not added into the SDK");
            }
            try {
                JSONArray vals = new JSONArray();
                for (List<? extends BLStdData.Value> list : param.getVals()) {
                    JSONArray row = new JSONArray();
                    for (BLStdData.Value value : list) {
                        row.put(new JSONObject().put("val", value.getVal()).put("idx", value.getIdx()));
                    }
                    vals.put(row);
                }
                JSONObject cmd = new JSONObject().put("act", param.getAct())
                        .put("params", new JSONArray(param.getParams())).put("vals", vals);
                BLControllerDNAControlResult reply = c.sendDnaControl(did, subDid, cmd.toString(), "dev_ctrl", null);
                result.setStatus(reply.getStatus());
                result.setMsg(reply.getMsg());
                JSONObject data = reply.getData();
                if (data != null) {
                    JSONArray params = data.optJSONArray("params");
                    for (int i = 0; params != null && i < params.length(); i++) {
                        result.getData().getParams().add(params.getString(i));
                    }
                    JSONArray rows = data.optJSONArray("vals");
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        ArrayList<BLStdData.Value> list = new ArrayList<BLStdData.Value>();
                        JSONArray row = rows.getJSONArray(i);
                        for (int j = 0; j < row.length(); j++) {
                            BLStdData.Value<Object> value = new BLStdData.Value<Object>();
                            value.setVal(row.getJSONObject(j).opt("val"));
                            value.setIdx(row.getJSONObject(j).optInt("idx", 1));
                            list.add(value);
                        }
                        result.getData().getVals().add(list);
                    }
                }
            } catch (JSONException e) {
                return fail(result, -1, e.getMessage());
            }
            return result;
        }

        /** 2 when the device answers as online, 3 when not, 0 before init. */
        public static int queryDeviceRemoteState(String did) {
            DeviceController c = controller;
            if (c == null) {
                return 0;
            }
            BLControllerDNAControlResult reply = c.sendDnaControl(did, null, null, "dev_online", null);
            return reply.getStatus() == 0 && reply.getData() != null && reply.getData().optBoolean("online") ? 2 : 3;
        }

        public static String queryScriptPath(String pid) {
            Context ctx = context;
            if (ctx == null || pid == null) {
                return "";
            }
            File dir = new File(new File(ctx.getFilesDir(), SdkConstants.ModuleConstants.MODULE_LET),
                    SdkConstants.ModuleConstants.MODULE_SCRIPT);
            return new File(dir, pid + ".script").getPath();
        }

        /** Writes the device script for pid: its version and the profile of the interfaces the IR devices serve. */
        public static BLDownloadScriptResult downloadScript(String pid) {
            BLDownloadScriptResult result = new BLDownloadScriptResult();
            String path = queryScriptPath(pid);
            if (path.isEmpty()) {
                return fail(result, ERROR_NOT_INIT, "SDK not initialized or no pid");
            }
            try {
                // The script is built locally from fixed IR interfaces and nothing is fetched,
                // unlike the SDK, which downloads device scripts from its cloud service.
                JSONObject intfs = new JSONObject()
                        .put("irda", new JSONArray().put(new JSONObject().put("idx", 1)))
                        .put("irdastudy", new JSONArray().put(new JSONObject().put("idx", 1)));
                JSONObject script = new JSONObject().put("pid", pid).put("version", SCRIPT_VERSION)
                        .put("profile", new JSONObject().put("pid", pid).put("intfs", intfs));
                File file = new File(path);
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(script.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                result.setSavePath(path);
            } catch (JSONException | IOException e) {
                return fail(result, -1, e.getMessage());
            }
            return result;
        }

        public static BLQueryResoureVersionResult queryScriptVersion(String pid) {
            BLQueryResoureVersionResult result = new BLQueryResoureVersionResult();
            if (queryScriptPath(pid).isEmpty()) {
                return fail(result, ERROR_NOT_INIT, "SDK not initialized or no pid");
            }
            // The version is always the fixed SCRIPT_VERSION; no server is asked, as the SDK would
            // ask.
            result.getVersions().add(new ResourceVersion(pid, SCRIPT_VERSION));
            return result;
        }

        /** Reads the profile from the downloaded script of pid. */
        public static BLProfileStringResult queryProfileByPid(String pid) {
            BLProfileStringResult result = new BLProfileStringResult();
            File file = new File(queryScriptPath(pid));
            if (!file.exists()) {
                return fail(result, -1, "script not downloaded");
            }
            try {
                RandomAccessFile in = new RandomAccessFile(file, "r");
                byte[] bytes = new byte[(int) in.length()];
                try {
                    in.readFully(bytes);
                } finally {
                    in.close();
                }
                result.setProfile(new JSONObject(new String(bytes, "UTF-8")).getJSONObject("profile").toString());
            } catch (JSONException | IOException e) {
                return fail(result, -1, e.getMessage());
            }
            return result;
        }

        private static volatile boolean configCancelled;

        /** Waits up to 60 s for a device in easy-config mode, then hands it the Wi-Fi settings. */
        public static BLDeviceConfigResult deviceConfig(BLDeviceConfigParam param) {
            BLDeviceConfigResult result = new BLDeviceConfigResult();
            configCancelled = false;
            for (int waited = 0; waited < 60000 && !configCancelled; waited += 500) {
                StandInDevices.Device device = StandInDevices.awaitingConfig();
                if (device != null) {
                    // Only the SSID is handed to the in-memory device. The password and other
                    // fields of param are ignored, whereas the SDK's easy config sends the Wi-Fi
                    // credentials to the device.
                    device.ssid = param.getSsid();
                    device.newconfig = true;
                    device.awaitingConfig = false;
                    result.setDid(device.did);
                    result.setMac(device.mac);
                    result.setDevaddr(device.lanaddr);
                    return result;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return fail(result, -1, configCancelled ? "easy config cancelled" : "no device in easy-config mode");
        }

        public static void deviceConfigCancel() {
            configCancelled = true;
        }

        private static BLDNADevice toDNADevice(BLProbeDevice p) {
            BLDNADevice d = new BLDNADevice();
            d.setDid(p.getDid());
            d.setMac(p.getMac());
            d.setPid(p.getPid());
            d.setName(p.getName());
            d.setType(p.getType());
            d.setLock(p.isLock());
            d.setPassword(p.getPassword());
            d.setLanaddr(p.getLanaddr());
            d.setId(p.getId());
            d.setKey(p.getKey());
            d.setExtend(p.getExtend());
            return d;
        }

        private static <T extends BLBaseResult> T fail(T result, int status, String msg) {
            result.setStatus(status);
            result.setMsg(msg);
            return result;
        }
    }
}
