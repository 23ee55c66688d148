// Stand-in for the BroadLink SDK's result of Wi-Fi easy config.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLDeviceConfigResult extends BLBaseResult {
    private String devaddr;
    private String did;
    private String mac;

    public String getDevaddr() { return devaddr; }
    public void setDevaddr(String devaddr) { this.devaddr = devaddr; }
    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
}
