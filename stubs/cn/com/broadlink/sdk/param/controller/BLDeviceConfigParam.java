// Stand-in for the BroadLink SDK's Wi-Fi easy-config parameters.
package cn.com.broadlink.sdk.param.controller;

public class BLDeviceConfigParam {
    private String ssid;
    private String password;
    private String gatewayaddr;
    private int version;

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getGatewayaddr() { return gatewayaddr; }
    public void setGatewayaddr(String gatewayaddr) { this.gatewayaddr = gatewayaddr; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
}
