// Stand-in for the BroadLink SDK's result of a standard control command sent with dnaControl.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLStdControlResult extends BLBaseResult {
    private BLStdData data = new BLStdData();

    public BLStdData getData() { return data; }
    public void setData(BLStdData data) { this.data = data; }
}
