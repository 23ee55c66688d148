/*
 * Bundles the outcome of a delete-reminder request: a success flag, the DefaultMessagePojo
 * response, and the channel, program and program name involved, plus two UI positions a receiver
 * can use to update the matching row. Only getters are public, but the fields are package-private,
 * so classes in this package can still change them.
 */
package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.request.DefaultMessagePojo;

public class DeleteReminderEvent {
    boolean isSuccess;
    DefaultMessagePojo defaultMessagePojo;
    int channelId;
    long programId;
    String programName;
    /**
     * Both indexes are stored exactly as given and never checked against any list here, so a
     * receiver must bound-check them before use.
     */
    int rowIndex, dateSelectedIndex;

    public DeleteReminderEvent(boolean isSuccess, DefaultMessagePojo defaultMessagePojo, int channelId, long programId, String programName, int rowIndex, int dateSelectedIndex) {
        this.isSuccess = isSuccess;
        this.defaultMessagePojo = defaultMessagePojo;
        this.channelId = channelId;
        this.programId = programId;
        this.rowIndex = rowIndex;
        this.dateSelectedIndex = dateSelectedIndex;
        this.programName = programName;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public DefaultMessagePojo getDefaultMessagePojo() {
        return defaultMessagePojo;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getProgramId() {
        return programId;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getDateSelectedIndex() {
        return dateSelectedIndex;
    }

    public String getProgramName() {
        return programName;
    }
}
