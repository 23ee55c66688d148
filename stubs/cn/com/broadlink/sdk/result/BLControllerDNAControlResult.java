// Stand-in for the BroadLink SDK's raw device reply (status, msg and the device's JSON data).
package cn.com.broadlink.sdk.result;

import org.json.JSONObject;

public class BLControllerDNAControlResult extends BLBaseResult {
    private JSONObject data;

    public JSONObject getData() { return data; }
    public void setData(JSONObject data) { this.data = data; }
}
