/*
 * Pairs a success flag with the parsed EpgChannelPojo channel list, which is stored as passed,
 * possibly null, and read back through getters.
 */
package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.EpgChannelPojo;

public class GetChannelEvent {

    boolean isSuccess;
    EpgChannelPojo epgChannelPojo;

    public GetChannelEvent(boolean isSuccess, EpgChannelPojo epgChannelPojo) {
        this.isSuccess = isSuccess;
        this.epgChannelPojo = epgChannelPojo;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public EpgChannelPojo getEpgChannelPojo() {
        return epgChannelPojo;
    }
}
