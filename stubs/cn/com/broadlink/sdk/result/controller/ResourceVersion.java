// Stand-in for the BroadLink SDK's script version entry.
package cn.com.broadlink.sdk.result.controller;

public class ResourceVersion {
    private String pid;
    private String version;

    public ResourceVersion(String pid, String version) {
        this.pid = pid;
        this.version = version;
    }

    public String getPid() { return pid; }
    public String getVersion() { return version; }
}
