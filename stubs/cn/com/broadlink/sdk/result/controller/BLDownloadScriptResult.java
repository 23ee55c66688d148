// Stand-in for the BroadLink SDK's result of a device script download.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLDownloadScriptResult extends BLBaseResult {
    private String savePath;

    public String getSavePath() { return savePath; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
}
