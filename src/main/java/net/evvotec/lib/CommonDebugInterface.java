package net.evvotec.lib;

/**
 * Implemented by a host that shows debug information from the players (debug builds only).
 */
public interface CommonDebugInterface {
    void showDebugInfo(String info);
}
