/*
 * Holds one programme's id, name, and start and stop strings for the time view. The constructor
 * leaves data null, so callers must assign the EpgData field directly when they need it.
 */
package net.evvotec.app.jarvis.models.multiChannelTimeView;

import net.evvotec.app.jarvis.models.EpgDataPojo;

public class EpgStruct {
    public int programId;
    public String programName;
    public String startDate;
    public String stopDate;
    public EpgDataPojo.EpgData data;

    public EpgStruct(int programId, String programName, String startDate, String stopDate) {
        this.programId = programId;
        this.programName = programName;
        this.startDate = startDate;
        this.stopDate = stopDate;
    }
}
