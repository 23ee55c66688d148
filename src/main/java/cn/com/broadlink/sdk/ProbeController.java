/*
 * Checks whether probed devices are online on a fixed pool of ten worker threads and passes
 * results to a ProbeListener. submitNewDevices queues one single-device check per did.
 * queryingDids stops a did already being checked from being queued again until that check finishes
 * and removes it. queryDevicesState queues one batch query to the DeviceController, writes state 2
 * or 3 into the passed devices and hands the answered ones to the listener. Both paths report only
 * when the controller returns status 0.
 */
package cn.com.broadlink.sdk;

import cn.com.broadlink.sdk.result.BLControllerDNAControlResult;
import cn.com.broadlink.sdk.result.controller.BLQueryDeviceStatus;
import cn.com.broadlink.sdk.result.controller.BLQueryDeviceStatusResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

final class ProbeController {
    DeviceController controller;
    ProbeListener listener;
    ExecutorService executor;
    //存放当前正在查询的device的did
    HashSet<String> queryingDids;

    public ProbeController(DeviceController controller, ProbeListener listener) {
        this.controller = controller;
        this.listener = listener;
        // At most ten queries run at once; further tasks wait in the pool's queue.
        this.executor = Executors.newFixedThreadPool(10);
        this.queryingDids = new HashSet<String>();
    }

    void submitNewDevices(ArrayList<BLProbeDevice> devices) {
        for (BLProbeDevice device : devices) {
            // The check and the add happen under one lock, so two threads submitting the same did
            // queue it only once.
            synchronized (queryingDids) {
                if (!queryingDids.contains(device.getDid())) {
                    queryingDids.add(device.getDid());
                    executor.execute(new SingleStateQuery(device));
                }
            }
        }
    }

    void queryDevicesState(ArrayList<BLProbeDevice> devices) {
        executor.execute(new BatchStateQuery(devices));
    }

    public interface ProbeListener {

        void onStateChanged(String did, int state);

        void onQueryResult(ArrayList<BLProbeDevice> devices);

    }

    final class SingleStateQuery implements Runnable {
        private BLProbeDevice device;

        public SingleStateQuery(BLProbeDevice device) {
            super();
            this.device = device;
        }

        @Override
        public final void run() {
            SdkUtils.logDebug("Controller queryState start");
            // Sends the "dev_online" command for this did through the controller and blocks the
            // worker until it returns.
            BLControllerDNAControlResult queryResult = controller.sendDnaControl(device.getDid(), null, null,
                    "dev_online",
                    null);
            SdkUtils.logDebug("Controller queryState end");
            if (queryResult.getStatus() == 0) {
                JSONObject data = queryResult.getData();
                if (data != null) {
                    // 2: online, 3: offline
                    int state = data.optBoolean("online") ? 2 : 3;
                    // optBoolean gives false when "online" is missing, so such a device is
                    // reported as 3.
                    listener.onStateChanged(device.getDid(), state);
                }
            }

            //设备查询完成，从正在查询的集合中删除
            synchronized (queryingDids) {
                // Removal runs whether or not the query succeeded, so the did can be queued again
                // on the next submit.
                queryingDids.remove(device.getDid());
            }
        }
    }

    final class BatchStateQuery implements Runnable {
        /**
         * The constructor replaces this empty list with the caller's own list, so states set in
         * run change the caller's device objects.
         */
        private ArrayList<BLProbeDevice> devices = new ArrayList<BLProbeDevice>();

        //仅仅是为了方便查询,实际在setState时需要修改probeDevices中对应device的状态
        private HashMap<String, BLProbeDevice> devicesByDid = new HashMap<String, BLProbeDevice>();

        public BatchStateQuery(ArrayList<BLProbeDevice> devices) {
            super();
            this.devices = devices;
            // Builds a did-to-device index; a later device with the same did replaces an earlier
            // one.
            synchronized (devicesByDid) {
                for (BLProbeDevice device : devices) {
                    devicesByDid.put(device.getDid(), device);
                }
            }
        }

        @Override
        public final void run() {
            SdkUtils.logDebug("Controller query devices state start");
            // Blocks the worker thread for the whole batch call.
            BLQueryDeviceStatusResult queryResult = controller.queryDevicesStatus(devices);//设备状态
            SdkUtils.logDebug("Controller query devices state end");
            if (queryResult.getStatus() == 0) {
                ArrayList<BLProbeDevice> resultDevices = new ArrayList<BLProbeDevice>();
                List<BLQueryDeviceStatus> queryDeviceMap = queryResult.getQueryDeviceMap();
                if (queryDeviceMap != null) {
                    for (BLQueryDeviceStatus info : queryDeviceMap) {
                        // 2: online, 3: offline
                        int status = info.getStatus() > 0 ? 2 : 3;
                        String did = info.getDid();

                        // The object found is the same one held in the caller's list, so setState
                        // below changes it in place before it is collected.
                        BLProbeDevice device = devicesByDid.get(did);
                        device.setState(status);
                        resultDevices.add(device);
                    }
                }
                // Called on every status-0 reply; if no device came back, the list is empty.
                listener.onQueryResult(resultDevices);
            }
        }
    }

}
