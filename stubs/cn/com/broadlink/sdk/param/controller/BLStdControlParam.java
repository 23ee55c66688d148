// Stand-in for the BroadLink SDK's standard control command (act, params, vals).
package cn.com.broadlink.sdk.param.controller;

import java.util.ArrayList;
import java.util.List;

import cn.com.broadlink.sdk.data.controller.BLStdData;

public class BLStdControlParam {
    private String act;
    private ArrayList<String> params = new ArrayList<String>();
    private ArrayList<List<? extends BLStdData.Value>> vals = new ArrayList<List<? extends BLStdData.Value>>();

    public String getAct() { return act; }
    public void setAct(String act) { this.act = act; }
    public ArrayList<String> getParams() { return params; }
    public ArrayList<List<? extends BLStdData.Value>> getVals() { return vals; }
}
