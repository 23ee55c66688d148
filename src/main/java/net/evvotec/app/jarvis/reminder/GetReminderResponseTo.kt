/*
 * Names who a reminder list response is for, each with an integer state.
 */
package net.evvotec.app.jarvis.reminder

enum class GetReminderResponseTo(val state: Int) {
    EpgService(0),
    ReminderScreen(1),
    ReminderUtils(2)
}
