/*
 * Carries a success flag and a list of EpgModel items; the list reference is stored and returned
 * as given, so changes through either side are shared.
 */
package net.evvotec.app.jarvis.eventbus;

import java.util.List;

import net.evvotec.app.jarvis.models.EpgModel;

public class ProcessedEpgDataEvent {
    boolean isSuccess;
    List<EpgModel> epgModelList;

    public ProcessedEpgDataEvent(boolean isSuccess, List<EpgModel> epgModelList) {
        this.isSuccess = isSuccess;
        this.epgModelList = epgModelList;
    }

    public List<EpgModel> getEpgModelList() {
        return epgModelList;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

}
