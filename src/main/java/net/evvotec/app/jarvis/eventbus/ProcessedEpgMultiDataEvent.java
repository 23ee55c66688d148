/*
 * Carries the result of building multi-channel EPG data: a success flag, the position of the
 * channel it concerns and, from the four-argument constructor, the EpgStruct and ChannelItemInfo
 * lists.
 */
package net.evvotec.app.jarvis.eventbus;

import java.util.List;

import net.evvotec.app.jarvis.models.multiChannelTimeView.ChannelItemInfo;
import net.evvotec.app.jarvis.models.multiChannelTimeView.EpgStruct;

public class ProcessedEpgMultiDataEvent {
    boolean isSuccess;
    int channelIndex;
    List<EpgStruct> epgStructList;
    List<ChannelItemInfo> channelItemInfoList;

    public ProcessedEpgMultiDataEvent(boolean isSuccess, List<EpgStruct> epgStructList, List<ChannelItemInfo> channelItemInfoList, int channelIndex) {
        this.isSuccess = isSuccess;
        this.epgStructList = epgStructList;
        this.channelItemInfoList = channelItemInfoList;
        this.channelIndex = channelIndex;
    }

    /**
     * This form leaves both lists null, so receivers must check isSuccess or test for null before
     * reading them; channelIndex is still set so the affected channel can be found.
     */
    public ProcessedEpgMultiDataEvent(boolean isSuccess, int channelIndex) {
        this.isSuccess = isSuccess;
        this.channelIndex = channelIndex;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public List<EpgStruct> getEpgStructList() {
        return epgStructList;
    }

    public List<ChannelItemInfo> getChannelItemInfoList() {
        return channelItemInfoList;
    }

    public int getChannelIndex() {
        return channelIndex;
    }
}
