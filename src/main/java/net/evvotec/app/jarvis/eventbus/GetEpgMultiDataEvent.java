/*
 * Carries a success flag and a parsed EpgDataPojo for the multi-channel view, optionally tagged
 * with the position of the channel it belongs to.
 */
package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.EpgDataPojo;

public class GetEpgMultiDataEvent {

    boolean isSuccess;
    EpgDataPojo epgDataPojo;
    int channelIndex;

    /**
     * This form leaves channelIndex at 0, so a receiver cannot tell it apart from data for the
     * first channel.
     */
    public GetEpgMultiDataEvent(boolean isSuccess, EpgDataPojo epgDataPojo) {
        this.isSuccess = isSuccess;
        this.epgDataPojo = epgDataPojo;
    }

    public GetEpgMultiDataEvent(boolean isSuccess, EpgDataPojo epgDataPojo, int channelIndex) {
        this.isSuccess = isSuccess;
        this.epgDataPojo = epgDataPojo;
        this.channelIndex = channelIndex;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public EpgDataPojo getEpgDataPojo() {
        return epgDataPojo;
    }

    public int getChannelIndex() {
        return channelIndex;
    }
}
