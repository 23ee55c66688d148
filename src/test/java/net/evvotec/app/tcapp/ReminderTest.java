/*
 * Robolectric tests cover reminders against the local server and Firebase. Each test signs a new
 * member in with home, adds reminders through EpgService for episodes that upcoming reads from the
 * guide, then checks the reminder screen, Firestore episode counts, GetReminderEvent posts,
 * AlarmManager entries or notifications. The screen opened by open is kept in a field so close can
 * take it down and let late replies finish after every test. Rows are read through row, which
 * binds a fresh view holder, and settle waits until a reload reaches a row count. guideReads
 * collects event results only while the test is registered on EventBus.
 */
package net.evvotec.app.tcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import net.evvotec.app.jarvis.eventbus.GetReminderEvent;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.app.jarvis.network.NetworkServiceInterface;
import net.evvotec.app.jarvis.network.ServiceGenerator;
import net.evvotec.app.tcapp.WebAPIs.datamodel.TCReminderItem;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.ReminderUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Reminders: the list with delete and undo, all episodes, the periodic job, the boot receiver and the alarm. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /**
     * Set by open; close destroys it after the test, and a test that destroys it itself sets it to
     * null first.
     */
    private ActivityController<ReminderActivity> screen;

    /**
     * Closes the reminder screen, as leaving it does, and lets the reminder reads still under way
     * finish: Robolectric drops what is queued at a test's end.
     */
    @After
    public void close() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        // Two seconds of wall time in 100 ms idle steps, so work on other threads can still
        // deliver.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) TestApp.idle(100);
    }

    /** Signs a new member in and opens Home, which hands reminder requests on to Firestore. */
    private static HomeActivity home(String email) throws Exception {
        // getResult is read without waiting, so the task must already be complete; an unfinished
        // Firebase Task throws IllegalStateException. A fresh email per test gives a new member.
        Globals.setFirebaseUID(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").getResult().getUser().getUid());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestApp.idle(1000);
        return home;
    }

    /** The channel's next episodes from the guide, one for each of its programs. */
    private static List<EpgDataPojo.EpgData> upcoming(int channel) throws Exception {
        // The range runs from today to the date 2 × 86400000 ms, two days, later.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long now = System.currentTimeMillis();
        List<EpgDataPojo.EpgData> out = new ArrayList<>();
        List<Integer> programs = new ArrayList<>();
        for (EpgDataPojo.EpgData e : ServiceGenerator.createService(NetworkServiceInterface.class)
                .getEpgData(new EpgDataRequestObj(channel, day.format(new Date(now)), day.format(new Date(now + 2 * 86400000L))))
                .execute().body().getMsgDesc().getEpgData()) {
            // Start times compare as strings because the format is zero-padded and runs from year
            // down to second, so text order is time order. Only episodes starting after now count,
            // and only the first one the reply lists for each program.
            if (e.epg_start.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now))) > 0
                    && !programs.contains(e.id_program)) {
                programs.add(e.id_program);
                out.add(e);
            }
        }
        return out;
    }

    /** A reminder added as the guide and the feeds add one. */
    private static void remind(HomeActivity home, EpgDataPojo.EpgData e) throws Exception {
        EpgModel model = new EpgModel();
        model.setId_program(e.id_program);
        model.setData(e);
        new EpgService().addReminder(0, 0, model, home, "test");
        TestApp.idle(300);
    }

    private ReminderActivity open(HomeActivity home) throws Exception {
        Globals.startReminderActivity(home);
        // Globals starts the screen from Home; that started intent builds the screen, kept in the
        // field for close.
        screen = Robolectric.buildActivity(ReminderActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        TestApp.idle(1500);
        return screen.get();
    }

    private static View row(ReminderActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_reminder);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A fresh holder bound at the position gives a row without any layout pass; clicks on its
        // views run the adapter's listeners for that position. View type 0 is used for every row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Runs the looper, its clock nearly still, until the list reloaded from Firestore has the rows. */
    private static void settle(ReminderActivity screen, int rows) throws Exception {
        TestApp.idle(600);
        // At most 100 rounds of about 50 ms, roughly five seconds; the real sleep lets Firestore
        // deliver on its own threads. If the count never reaches rows the loop just ends and the
        // caller's assertion fails.
        for (int i = 0; i < 100 && count(screen) != rows; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static int count(ReminderActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycler_view_reminder)).getAdapter().getItemCount();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one; null when
     * there is none.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void listDeletesAndUndoes() throws Exception {
        HomeActivity home = home("reminder-list@example.com");
        ReminderActivity screen = open(home);   // none yet: the no-data label
        for (EpgDataPojo.EpgData e : upcoming(2)) remind(home, e);   // the open screen reloads on each
        // upcoming(2) must yield two programs for the two rows.
        settle(screen, 2);
        assertEquals(2, count(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recycler_view_reminder).getVisibility());

        String gone = ((TextView) row(screen, 0).findViewById(R.id.text_title)).getText().toString();
        // The delete icon's tag is the reminder item; its program id names the Firestore
        // collection of that program's episodes.
        String epgs = "programs/" + ((TCReminderItem) row(screen, 0).findViewById(R.id.icon_delete).getTag()).getId_program() + "/epgs";
        // The episode count before the delete, compared again after the undo.
        int episodes = FirebaseFirestore.getInstance().collection(epgs).get().getResult().getDocuments().size();
        row(screen, 0).findViewById(R.id.icon_delete).performClick();
        settle(screen, 1);
        assertEquals(1, count(screen));
        // The delete sets RESULT_UPDATE_REMINDER for the screen that opened this one.
        assertEquals(Globals.RESULT_UPDATE_REMINDER, shadowOf(screen).getResultCode());

        // The undo action sits in a snackbar outside the list, so it is found by its text in the
        // whole window.
        withText(screen.getWindow().getDecorView(), screen.getString(R.string.title_snackbar_undo)).performClick();
        settle(screen, 2);
        assertEquals(2, count(screen));
        // After the reload the restored reminder may be at either position.
        assertTrue(gone.equals(((TextView) row(screen, 0).findViewById(R.id.text_title)).getText().toString())
                || gone.equals(((TextView) row(screen, 1).findViewById(R.id.text_title)).getText().toString()));
        // The deleted episode itself came back, not an empty one beside it.
        assertEquals(episodes, FirebaseFirestore.getInstance().collection(epgs).get().getResult().getDocuments().size());
    }

    /**
     * Filled by onGetReminder while this test object is registered; read only by the guide test.
     */
    private final List<Boolean> guideReads = new ArrayList<>();

    /**
     * With no thread mode given, EventBus calls this on the posting thread for each
     * GetReminderEvent.
     */
    @Subscribe
    public void onGetReminder(GetReminderEvent event) {
        guideReads.add(event.isSuccess());
    }

    @Test
    public void guideReadingRemindersAgainGetsNoLateFailure() throws Exception {
        HomeActivity home = home("reminder-guide@example.com");
        remind(home, upcoming(1).get(0));
        EventBus.getDefault().register(this);
        try {
            new EpgService().getEpgReminder();
            TestApp.idle(1500);
            // Cleared so only the second read's events count: exactly one, and a success.
            guideReads.clear();
            new EpgService().getEpgReminder();   // again within minutes: answered from what was read
            TestApp.idle(1500);
        } finally {
            // EventBus.getDefault is process-wide, so a registration left behind would keep
            // collecting other tests' events.
            EventBus.getDefault().unregister(this);
        }
        assertEquals(Collections.singletonList(true), guideReads);
    }

    @Test
    public void allEpisodesRemindsEveryEpisodeOfTheProgram() throws Exception {
        HomeActivity home = home("reminder-all@example.com");
        EpgDataPojo.EpgData first = upcoming(3).get(0);
        remind(home, first);
        new BootCompletedReceiver().onReceive(home, new Intent(Intent.ACTION_BOOT_COMPLETED));   // the local list follows
        TestApp.idle(1000);
        String epgs = "programs/" + first.id_program + "/epgs";
        // Episode documents of the program before all episodes are asked for.
        int before = FirebaseFirestore.getInstance().collection(epgs).get().getResult().getDocuments().size();

        ReminderActivity screen = open(home);
        row(screen, 0).findViewById(R.id.checkbox_all_episode).performClick();
        // The guide's reply for a year of the channel takes its time on a busy machine.
        long asked = System.currentTimeMillis();
        // Polls up to 500 times every 100 ms, about 50 s, until more than five episodes were
        // added; with 1 before, at least 7 are needed.
        for (int i = 0; i < 500 && FirebaseFirestore.getInstance().collection(epgs).get().getResult().getDocuments().size() <= before + 5; i++)
            TestApp.idle(100);
        assertTrue(FirebaseFirestore.getInstance().collection(epgs).get().getResult().getDocuments().size() > before + 5);

        // Asked again, then the screen left before the reply: the reply finds no screen and is let go.
        long took = System.currentTimeMillis() - asked;
        row(screen, 0).findViewById(R.id.checkbox_all_episode).performClick();
        this.screen.pause().stop().destroy();
        // Null so close does not destroy the screen a second time.
        this.screen = null;
        TestApp.idle(2 * took + 2000);
    }

    @Test
    public void bootSchedulesTheJobAndTheAlarmOpensTheProgram() throws Exception {
        HomeActivity home = home("reminder-alarm@example.com");
        // Needs at least two upcoming episodes of channel 1, from different programs.
        List<EpgDataPojo.EpgData> episodes = upcoming(1);
        remind(home, episodes.get(0));
        Context app = RuntimeEnvironment.getApplication();
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.idle(1000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        remind(home, episodes.get(1));
        // Advancing the main looper's clock 61 minutes runs the job, which then schedules the
        // second reminder too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));   // the hourly job runs
        TestApp.idle(1000);
        assertEquals(2, alarms.getScheduledAlarms().size());

        Intent fired = null;
        // Picks the alarm whose intent data ends with "/" and the first episode's id_epg; fired
        // stays null if none does.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getDataString().endsWith("/" + episodes.get(0).id_epg))
                fired = shadowOf(a.operation).getSavedIntent();
        // Firing the alarm by hand posts the notification read next.
        new ReminderAlarmReceiver().onReceive(app, fired);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's intent holds a stack of activities; the last one is opened on top.
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(TopicPageActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("EXTRA_TOPIC_OBJECT").contains(episodes.get(0).nam_epg_th));
    }

    @Test
    public void remindersWhoseChannelAndProgramMakeTheSameNumberBothShow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Date start = new Date(System.currentTimeMillis() + 3600000L);
        // Channel × 10 + program: 1 × 10 + 23 = 33 and 3 × 10 + 3 = 33, so a key built that way
        // would make the two collide.
        for (int[] chPg : new int[][]{{1, 23}, {3, 3}}) {   // both 33 as channel * 10 + program
            // The fourth argument joins channel, "00" and program: "10023" for the first pair,
            // "3003" for the second.
            EpisodeHolder e = new EpisodeHolder("", chPg[0], chPg[1], chPg[0] + "00" + chPg[1], "ตอนที่ " + chPg[1], "");
            // Both start an hour from now and last 30 minutes.
            e.dtStart = start;
            e.dtStop = new Date(start.getTime() + 1800000L);
            ReminderUtils.updateReminderOfProgram(app, 0, null, e);
        }
        // Every scheduled alarm is fired by hand, each posting its notification.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            new ReminderAlarmReceiver().onReceive(app, shadowOf(a.operation).getSavedIntent());
        Set<String> opened = new HashSet<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
            opened.add(stack[stack.length - 1].getStringExtra("EXTRA_TOPIC_OBJECT"));
        }
        assertEquals(2, opened.size());   // two notifications, each opening its own episode
    }
}
