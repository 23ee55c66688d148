// Stand-in for the BroadLink SDK's result of a script version query (the class name is spelled as the app imports it).
package cn.com.broadlink.sdk.result.controller;

import java.util.ArrayList;
import java.util.List;

import cn.com.broadlink.sdk.result.BLBaseResult;

public class BLQueryResoureVersionResult extends BLBaseResult {
    private List<ResourceVersion> versions = new ArrayList<ResourceVersion>();

    public List<ResourceVersion> getVersions() { return versions; }
}
