// Stand-in for BroadLink Wi-Fi IR devices on the LAN: the devices live in memory on this machine.
// The SDK stand-in (DeviceController) sends them the probe, pairing and control JSON that the
// real native SDK would put on the wire; each device answers from its own state, keeps every IR
// code it is sent, and answers a learn request ("irdastudy" then get "irda") with the last one.
// One RM Mini is present from the start; tests may clear the list and add their own devices.
package cn.com.broadlink.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInDevices {
    private static final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    private static int nextId = 1;

    static {
        add("34ea34b43b5a", "RM Mini", 10039);
    }

    private StandInDevices() {
    }

    /** Adds a device with the given MAC (12 hex digits), name and BroadLink type code. */
    public static Device add(String mac, String name, int type) {
        Device device = new Device(mac, name, type);
        devices.put(device.did, device);
        return device;
    }

    public static Device get(String did) {
        return did == null ? null : devices.get(did);
    }

    static Device awaitingConfig() {
        for (Device device : devices.values()) {
            if (device.awaitingConfig) {
                return device;
            }
        }
        return null;
    }

    public static void clear() {
        devices.clear();
    }

    public static final class Device {
        public final String did;
        public final String mac;
        public final String pid;
        public final int type;
        public String name;
        public String lanaddr = "127.0.0.1";
        public volatile boolean online = true;
        /** Set when the device is waiting for Wi-Fi easy config; cleared by BLLet.Controller.deviceConfig. */
        public volatile boolean awaitingConfig;
        public String ssid;
        volatile boolean newconfig;
        String key;
        int id;
        private boolean learning;
        private final List<String> codes = Collections.synchronizedList(new ArrayList<String>());

        Device(String mac, String name, int type) {
            this.mac = mac.toLowerCase(Locale.US);
            this.did = "00000000000000000000" + this.mac;
            this.pid = String.format(Locale.US, "000000000000000000000000%02x%02x0000", type & 0xff, (type >> 8) & 0xff);
            this.name = name;
            this.type = type;
        }

        /** Every IR code this device was told to send, oldest first. */
        public List<String> getReceivedCodes() {
            synchronized (codes) {
                return new ArrayList<String>(codes);
            }
        }

        JSONObject toProbeJson() throws JSONException {
            String macColons = mac.replaceAll("(..)(?!$)", "$1:");
            return new JSONObject().put("did", did).put("mac", macColons).put("pid", pid).put("name", name)
                    .put("type", type).put("lock", false).put("newconfig", newconfig).put("password", 0)
                    .put("lanaddr", lanaddr).put("extend", new JSONObject());
        }

        synchronized String control(String command, String data) throws JSONException {
            JSONObject reply = new JSONObject().put("status", 0);
            if ("dev_online".equals(command)) {
                return reply.put("data", new JSONObject().put("online", online)).toString();
            }
            if (!online) {
                return reply.put("status", -1).put("msg", "device offline").toString();
            }
            JSONObject cmd = new JSONObject(data);
            String act = cmd.optString("act");
            JSONArray params = cmd.optJSONArray("params");
            String param = params == null ? "" : params.optString(0);
            if ("set".equals(act) && "irda".equals(param)) {
                String code = cmd.getJSONArray("vals").getJSONArray(0).getJSONObject(0).getString("val");
                codes.add(code);
                return reply.put("data", cmd).toString();
            }
            if ("set".equals(act) && "irdastudy".equals(param)) {
                learning = true;
                return reply.put("data", new JSONObject().put("params", params).put("vals", new JSONArray())).toString();
            }
            if ("get".equals(act) && "irda".equals(param)) {
                if (!learning || codes.isEmpty()) {
                    return reply.put("status", -1).put("msg", "no IR code learned").toString();
                }
                learning = false;
                JSONObject value = new JSONObject().put("val", codes.get(codes.size() - 1)).put("idx", 1);
                JSONArray vals = new JSONArray().put(new JSONArray().put(value));
                return reply.put("data", new JSONObject().put("params", params).put("vals", vals)).toString();
            }
            return reply.put("status", -1).put("msg", "unsupported command").toString();
        }
    }

    /** Answers the probe request of ProbeTask with the reachable devices that match it. */
    static String probe(String request) throws JSONException {
        JSONObject req = new JSONObject(request);
        JSONArray black = req.optJSONArray("black");
        JSONArray pids = req.optJSONArray("pids");
        JSONArray list = new JSONArray();
        for (Device device : devices.values()) {
            if (!device.online || device.awaitingConfig || contains(black, device.did)
                    || (pids != null && pids.length() > 0 && !contains(pids, device.pid))) {
                continue;
            }
            list.put(device.toProbeJson());
        }
        return new JSONObject().put("status", 0).put("list", list).toString();
    }

    /** Pairs with a device: it keeps its key and id unless it was configured anew since. */
    static String pair(String did) throws JSONException {
        Device device = get(did);
        if (device == null || !device.online) {
            return new JSONObject().put("status", -1).put("msg", "device not reachable").toString();
        }
        synchronized (device) {
            if (device.key == null || device.newconfig) {
                byte[] key = new byte[16];
                new Random().nextBytes(key);
                device.key = SdkUtils.toHex(key);
                synchronized (StandInDevices.class) {
                    device.id = nextId++;
                }
                device.newconfig = false;
            }
            return new JSONObject().put("status", 0).put("id", device.id).put("key", device.key).toString();
        }
    }

    /** Sends a command to a device; an unknown device answers nothing, as on a LAN. */
    static String control(String did, String command, String data) throws JSONException {
        Device device = get(did);
        if (device == null) {
            if ("dev_online".equals(command)) {
                return new JSONObject().put("status", 0).put("data", new JSONObject().put("online", false)).toString();
            }
            return new JSONObject().put("status", -1).put("msg", "device not reachable").toString();
        }
        return device.control(command, data);
    }

    private static boolean contains(JSONArray array, String value) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
