// Stand-in for the BroadLink SDK's device record (cn.com.broadlink.sdk.data.controller.BLDNADevice):
// a plain POJO that the app stores as Gson JSON and hands back to BLLet.Controller.
package cn.com.broadlink.sdk.data.controller;

public class BLDNADevice {
    private String did;
    private String mac;
    private String pid;
    private String name;
    private int type;
    private boolean lock;
    private int password;
    private int id;
    private String key;
    private String lanaddr;
    private String extend;

    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isLock() { return lock; }
    public void setLock(boolean lock) { this.lock = lock; }
    public int getPassword() { return password; }
    public void setPassword(int password) { this.password = password; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getLanaddr() { return lanaddr; }
    public void setLanaddr(String lanaddr) { this.lanaddr = lanaddr; }
    public String getExtend() { return extend; }
    public void setExtend(String extend) { this.extend = extend; }
}
