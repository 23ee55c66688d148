/*
 * The two values of ChromeCastSessionManager.connectionState, set by updateCastSession.
 */
package net.evvotec.app.tcapp.Chromecast;

/**
 * Whether a cast session is running.
 */
public enum ChromeCastConnectionState {
    Connected,
    Disconnected
}
