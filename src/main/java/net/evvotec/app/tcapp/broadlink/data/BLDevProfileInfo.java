package net.evvotec.app.tcapp.broadlink.data;

/**
 * A BroadLink device profile as parsed by fastjson from BLLet.Controller.queryProfileByPid. The
 * app reads none of its fields, so it declares none.
 */
public class BLDevProfileInfo {
}
