// Stand-in for the BroadLink SDK's init settings (key/value strings given to BLLet.init).
package cn.com.broadlink.sdk.param.controller;

import java.util.HashMap;

public class BLConfigParam extends HashMap<String, String> {
}
