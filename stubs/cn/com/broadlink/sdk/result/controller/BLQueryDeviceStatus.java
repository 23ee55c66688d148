// Stand-in for the BroadLink SDK's per-device online status (status > 0 means online).
package cn.com.broadlink.sdk.result.controller;

public class BLQueryDeviceStatus {
    private String did;
    private int status;

    public BLQueryDeviceStatus(String did, int status) {
        this.did = did;
        this.status = status;
    }

    public String getDid() { return did; }
    public int getStatus() { return status; }
}
