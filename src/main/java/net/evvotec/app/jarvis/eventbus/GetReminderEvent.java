/*
 * Pairs a success flag with a parsed ReminderPojo, stored as passed and read back only through the
 * two getters.
 */
package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.ReminderPojo;

public class GetReminderEvent {

    boolean isSuccess;
    ReminderPojo reminderPojo;

    public GetReminderEvent(boolean isSuccess, ReminderPojo reminderPojo) {
        this.isSuccess = isSuccess;
        this.reminderPojo = reminderPojo;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ReminderPojo getReminderPojo() {
        return reminderPojo;
    }
}
