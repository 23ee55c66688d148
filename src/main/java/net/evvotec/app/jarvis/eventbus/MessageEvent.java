/*
 * Pairs a success flag with a DefaultMessagePojo; with no getters, only classes in this package
 * can read either field.
 */
package net.evvotec.app.jarvis.eventbus;

import net.evvotec.app.jarvis.models.request.DefaultMessagePojo;

public class MessageEvent {
    boolean isSuccess;
    DefaultMessagePojo defaultMessagePojo;

    public MessageEvent(boolean isSuccess, DefaultMessagePojo defaultMessagePojo) {
        this.isSuccess = isSuccess;
        this.defaultMessagePojo = defaultMessagePojo;
    }
}
