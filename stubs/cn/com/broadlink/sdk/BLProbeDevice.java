// Stand-in for the BroadLink SDK's internal record of a probed device, as ProbeTask and
// ProbeController fill and read it. State: 1 local, 2 online (remote), 3 offline.
package cn.com.broadlink.sdk;

import org.json.JSONObject;

final class BLProbeDevice {
    private String did;
    private String pDid;
    private String mac;
    private String pid;
    private String name;
    private int type;
    private boolean lock;
    private boolean newconfig;
    private int password;
    private String lanaddr;
    private int state;
    private long freshStateTime;
    private String extend;
    private int id;
    private String key;
    JSONObject extendObject;

    String getDid() { return did; }
    void setDid(String did) { this.did = did; }
    String getpDid() { return pDid; }
    String getMac() { return mac; }
    void setMac(String mac) { this.mac = mac; }
    String getPid() { return pid; }
    void setPid(String pid) { this.pid = pid; }
    String getName() { return name; }
    void setName(String name) { this.name = name; }
    int getType() { return type; }
    void setType(int type) { this.type = type; }
    boolean isLock() { return lock; }
    void setLock(boolean lock) { this.lock = lock; }
    boolean isNewconfig() { return newconfig; }
    void setNewconfig(boolean newconfig) { this.newconfig = newconfig; }
    int getPassword() { return password; }
    void setPassword(int password) { this.password = password; }
    String getLanaddr() { return lanaddr; }
    void setLanaddr(String lanaddr) { this.lanaddr = lanaddr; }
    int getState() { return state; }
    void setState(int state) { this.state = state; }
    long getFreshStateTime() { return freshStateTime; }
    void setFreshStateTime(long freshStateTime) { this.freshStateTime = freshStateTime; }
    String getExtend() { return extend; }
    void setExtend(String extend) { this.extend = extend; }
    int getId() { return id; }
    void setId(int id) { this.id = id; }
    String getKey() { return key; }
    void setKey(String key) { this.key = key; }

    BLProbeDevice copy() {
        BLProbeDevice c = new BLProbeDevice();
        c.did = did; c.pDid = pDid; c.mac = mac; c.pid = pid; c.name = name; c.type = type;
        c.lock = lock; c.newconfig = newconfig; c.password = password; c.lanaddr = lanaddr;
        c.state = state; c.freshStateTime = freshStateTime; c.extend = extend; c.id = id; c.key = key;
        c.extendObject = extendObject;
        return c;
    }
}
