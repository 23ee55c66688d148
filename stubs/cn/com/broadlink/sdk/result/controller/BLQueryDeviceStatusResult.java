// Stand-in for the BroadLink SDK's result of a batch online-status query.
package cn.com.broadlink.sdk.result.controller;

import java.util.ArrayList;
import java.util.List;

import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLQueryDeviceStatusResult extends BLBaseResult {
    private List<BLQueryDeviceStatus> queryDeviceMap = new ArrayList<BLQueryDeviceStatus>();

    public List<BLQueryDeviceStatus> getQueryDeviceMap() { return queryDeviceMap; }
}
