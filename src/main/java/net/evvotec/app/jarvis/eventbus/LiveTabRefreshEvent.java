/*
 * Carries no data; the event type alone signals a refresh.
 */
package net.evvotec.app.jarvis.eventbus;

public class LiveTabRefreshEvent {

    public LiveTabRefreshEvent() {
    }
}
