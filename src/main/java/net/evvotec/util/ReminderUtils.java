/*
 * Every change follows one cycle: read the list from preferences, cancel or set alarms entry by
 * entry, then write the whole list back. This keeps the stored list and the pending alarms in
 * step. An alarm is identified by its intent's data URI built from the channel, program and
 * episode ids, so cancelAlarm finds exactly the alarm setAlarm made. The server refresh completes
 * later through a callback, while the program-level update changes the local list at once.
 */
package net.evvotec.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.evvotec.app.jarvis.reminder.GetReminderResponseTo;
import net.evvotec.app.tcapp.ReminderAlarmReceiver;
import net.evvotec.app.tcapp.WebAPIs.datamodel.TCReminderItem;
import net.evvotec.app.tcapp.cfsReminder.CFSReminderManager;
import net.evvotec.lib.media.util.EpisodeHolder;

/**
 * Local reminder alarms. The reminded episodes are kept in preferences, one EpisodeHolder each,
 * and every episode that has yet to start gets an AlarmManager alarm to ReminderAlarmReceiver
 * ALARM_LEAD_MS before its start, carrying the episode as JSON in EXTRA_EPISODE_HOLDER. The list
 * follows the reminders that CFSReminderManager holds: getReminderWithManager replaces it with
 * the user's reminders, and updateReminderOfProgram adds or removes one program at once.
 */
public class ReminderUtils {

    /**
     * ReminderAlarmReceiver reads the episode JSON under this key.
     */
    public static final String EXTRA_EPISODE_HOLDER = "net.evvotec.app.tcapp.EPISODE_HOLDER";
    /** The alarm rings five minutes before the episode starts. */
    public static final long ALARM_LEAD_MS = 5 * 60 * 1000L;

    /**
     * The whole list is stored as one JSON string under PREF_LIST in this preference file.
     */
    private static final String PREFS_NAME = "reminder_programs";
    private static final String PREF_LIST = "programs";
    /** ReminderAlarmReceiver reads the JSON with this date format. */
    private static final Gson sGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Mode 0 adds the program's reminder, mode 1 removes every episode of it (same channel and
     * program). An added holder without episode times gets its alarms from a fresh read of the
     * user's reminders.
     */
    public static void updateReminderOfProgram(Context context, int mode, Object unused, EpisodeHolder episode) {
        // A null context or episode changes nothing.
        if (context == null || episode == null)
            return;

        List<EpisodeHolder> list = getListReminderPrograms(context);
        // Adding a holder without episode info works differently. If the program is already
        // stored, nothing changes and no refresh runs. Otherwise the holder is stored without an
        // alarm, and the refresh below replaces it.
        boolean keepOld = (mode == 0) && !episode.hasEpisodeInfo();
        for (Iterator<EpisodeHolder> it = list.iterator(); it.hasNext(); ) {
            EpisodeHolder old = it.next();
            // Matching on channel and program alone means every stored episode of the program is
            // dropped. This happens for mode 1, any mode other than 0, and mode 0 with episode
            // info.
            if (old.idCh == episode.idCh && old.idPg == episode.idPg) {
                if (keepOld)
                    return;
                // The alarm is cancelled before the entry is dropped, so a removed reminder cannot
                // still ring.
                cancelAlarm(context, old);
                it.remove();
            }
        }
        if (mode == 0) {
            list.add(episode);
            setAlarm(context, episode);
        }
        saveList(context, list);

        // The refresh replaces the whole list, including the holder just added, with the server's
        // reminders.
        if (keepOld)
            getReminderWithManager(context);
    }

    /**
     * Cancels every local alarm and forgets the list, e.g. on logout.
     */
    public static void removeAllLocalReminderNotify(Context context) {
        if (context == null)
            return;
        // Only alarms of listed entries are reached, because the list is the record of which
        // alarms exist.
        for (EpisodeHolder episode : getListReminderPrograms(context))
            cancelAlarm(context, episode);
        saveList(context, new ArrayList<EpisodeHolder>());
    }

    /**
     * Reads the user's reminders through CFSReminderManager and sets the local alarms to match.
     * A failed read leaves the alarms as they are.
     */
    public static void getReminderWithManager(final Context context) {
        if (context == null)
            return;
        // The callback may arrive after the calling screen is gone. The application context
        // outlives it and is the one used inside.
        final Context appContext = context.getApplicationContext();
        CFSReminderManager.Companion.getInstant().getReminder(GetReminderResponseTo.ReminderUtils,
                new CFSReminderManager.CFSReminderCallback() {
                    @Override
                    public void onGetReminder(boolean result, ArrayList<TCReminderItem> reminderList) {
                        // Returning before the clear below keeps the current alarms when the read
                        // fails.
                        if (!result)
                            return;
                        // Old alarms and entries go first, so reminders dropped on the server stop
                        // ringing. This relies on reminderList being non-null whenever result is
                        // true.
                        removeAllLocalReminderNotify(appContext);
                        List<EpisodeHolder> list = new ArrayList<>();
                        for (TCReminderItem item : reminderList) {
                            EpisodeHolder episode = toEpisodeHolder(item);
                            list.add(episode);
                            setAlarm(appContext, episode);
                        }
                        saveList(appContext, list);
                    }

                    @Override
                    public void onAddReminder(boolean result) {
                    }

                    @Override
                    public void onDeleteReminder(boolean result) {
                    }
                });
    }

    /**
     * An absent or empty preference, or JSON that parses to null, gives a new empty list. Callers
     * may change the returned list and then save it.
     */
    public static List<EpisodeHolder> getListReminderPrograms(Context context) {
        String json = prefs(context).getString(PREF_LIST, "");
        List<EpisodeHolder> list = null;
        if (!json.isEmpty())
            list = sGson.fromJson(json, new TypeToken<List<EpisodeHolder>>() {}.getType());
        return list != null ? list : new ArrayList<EpisodeHolder>();
    }

    /**
     * Missing ids become 0 or "0" and missing texts become "". The catch-up period is copied only
     * when both start and stop are present.
     */
    private static EpisodeHolder toEpisodeHolder(TCReminderItem item) {
        EpisodeHolder episode = new EpisodeHolder();
        episode.idCh = item.getId_channel() != null ? item.getId_channel() : 0;
        episode.idPg = item.getId_program() != null ? item.getId_program().intValue() : 0;
        // The episode id also forms the last part of the alarm's data URI.
        episode.uuidEp = item.getId_epg() != null ? String.valueOf(item.getId_epg()) : "0";
        episode.chName = nonNull(item.getNam_channel_th());
        episode.pgName = nonNull(item.getNam_program_th());
        episode.epName = nonNull(item.getNam_epg_th());
        episode.epDesc = nonNull(item.getDesc_epg_th());
        episode.pathImage = nonNull(item.getChannel_image());
        episode.pathThumbnail = nonNull(item.getEpg_image());
        episode.vdoStreamingUrl = nonNull(item.getUrl_live());
        if (item.getEpg_start() != null && item.getEpg_stop() != null)
            episode.setCatchUpPeriod(item.getEpg_start(), item.getEpg_stop());
        return episode;
    }

    /**
     * Sets the episode's alarm when its start is still ahead; the alarm time is the start less
     * ALARM_LEAD_MS, or now if that has passed.
     */
    private static void setAlarm(Context context, EpisodeHolder episode) {
        // Worked example: an episode starting in 20 minutes rings in 15. One starting in 3 minutes
        // has start minus lead time already past, so it rings at once. Episodes already started
        // get no alarm.
        if (!episode.hasEpisodeInfo() || !episode.dtStart.after(new Date()))
            return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        long at = Math.max(System.currentTimeMillis(), episode.dtStart.getTime() - ALARM_LEAD_MS);
        // RTC_WAKEUP wakes the device at the wall-clock time. On newer platforms set() lets the
        // system batch alarms, so the time is not exact.
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, alarmIntent(context, episode));
    }

    private static void cancelAlarm(Context context, EpisodeHolder episode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(alarmIntent(context, episode));
    }

    /**
     * One pending intent per episode: the data URI names the channel, program and episode, so
     * alarms of different episodes don't replace each other.
     */
    private static PendingIntent alarmIntent(Context context, EpisodeHolder episode) {
        // Cancelling works because pending intents compare by action, data and component but not
        // extras. The request code is always 0, so the data URI alone keeps episodes apart.
        Intent intent = new Intent(context, ReminderAlarmReceiver.class);
        intent.setData(Uri.parse("reminder://" + episode.idCh + "/" + episode.idPg + "/" + episode.uuidEp));
        intent.putExtra(EXTRA_EPISODE_HOLDER, sGson.toJson(episode, EpisodeHolder.class));
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with the latest
        // episode JSON. FLAG_IMMUTABLE exists only from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    private static void saveList(Context context, List<EpisodeHolder> list) {
        // apply() writes to disk in the background, but a later read in this process already sees
        // the new list.
        prefs(context).edit().putString(PREF_LIST, sGson.toJson(list)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }
}
