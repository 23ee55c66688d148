/*
 * Checks what the app does with an incoming FCM message, how it registers the device token in the
 * Realtime Database and with topics, and which analytics it sends, all in Robolectric against the
 * local server. The home helper sets a UID, runs the splash and builds Home from the intent the
 * splash starts, so each test works against a fully started Home. deliver builds a RemoteMessage
 * from a Bundle holding notification JSON and card JSON and hands it straight to
 * MyFirebaseMessagingService.onMessageReceived. value reads a database path once after a short
 * idle.
 */
package net.evvotec.app.tcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import net.evvotec.app.tcapp.WebAPIs.base.FirebaseCloudServer;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.request.AddMemberInterestedRequest;
import net.evvotec.app.tcapp.WebAPIs.request.MemberInterestedRequest;
import net.evvotec.app.tcapp.model.FeedItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Push messages, the device token and its topics, and analytics events. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    private static ActivityController<HomeActivity> home(String uid) throws Exception {
        Globals.setFirebaseUID(uid);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = TestApp.awaitNextActivity(splash);
        // Home is built from the splash's own next intent, so it gets whatever extras the splash
        // passes on.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        // Gives Home's start-up requests time to finish before the test looks at it.
        TestApp.idle(1500);
        return home;
    }

    private static Object value(String path) throws InterruptedException {
        // The one-element array lets the anonymous listener hand back the value.
        final Object[] out = new Object[1];
        MyFirebaseDBUtil.INSTANCE.getDatabase().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        TestApp.idle(100);
        return out[0];
    }

    /**
     * A complete topic card as JSON, with live_ep_flag 1 and a stop time already past; tests drop
     * fields from it to make it incomplete.
     */
    private static final String FEED = "{\"card_type\":\"topic\",\"id_post\":7,\"id_channel\":1,\"id_program\":101,\"id_epg\":55,"
            + "\"like_flag\":0,\"live_ep_flag\":1,\"comments\":0,\"likes\":3,\"views\":9,\"community\":\"คนรักข่าว\","
            + "\"message\":\"m\",\"nam_epg_th\":\"ข่าวเช้า\",\"desc_epg_th\":\"d\",\"epg_start\":\"2020-01-01 06:00:00\","
            + "\"epg_stop\":\"2020-01-01 07:30:00\",\"owner_id\":1,\"owner_name\":\"o\",\"owner_img\":\"\",\"epg_image\":\"\","
            + "\"channel_image\":\"\",\"nam_channel_th\":\"ช่องข่าวหนึ่ง\",\"url_live\":\"\",\"epg_video_type\":\"live\",\"epg_video_url\":\"\"}";

    private static void deliver(String feed) throws InterruptedException {
        Bundle data = new Bundle();
        // The notification entry is itself JSON with a title and a body, and feed_epg carries the
        // card.
        data.putString("notification", "{\"title\":\"ข่าวด่วน\",\"body\":\"ดูเลย\"}");
        data.putString("feed_epg", feed);
        // Robolectric creates the service and the test calls it directly, so no FCM delivery takes
        // part.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // A short idle lets the alert and the notification that the service posts reach the main
        // thread.
        TestApp.idle(300);
    }

    @Test
    public void fcmMessageShowsTheAlertAndANotificationLeadingToTheProgramPage() throws Exception {
        HomeActivity home = home("push-message").get();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with no program: an alert with OK only, and a notification opening the app.
        deliver("{}");
        AlertDialog plain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, plain.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The pending intent's saved intents form a back stack; the last entry is the screen that
        // opens.
        Intent[] opens = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

        // A program message: the notification opens the program page, no longer live once it ended.
        deliver(FEED);
        opens = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntents();
        Intent page = opens[opens.length - 1];
        assertEquals(TopicPageActivity.class.getName(), page.getComponent().getClassName());
        // FEED sends live_ep_flag 1, but the card in the page intent must carry 0.
        assertEquals(0, new Gson().fromJson(page.getStringExtra("EXTRA_TOPIC_OBJECT"), FeedItem.class).getLive_ep_flag());

        // A program message lacking a field is dropped: no crash, and the alert and notification stay.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // assertSame checks identity, so any new dialog or replaced notification fails, even one
        // that looks the same.
        Notification shown = shadowOf(notifications).getNotification(0);
        // Removing views leaves the card one field short.
        deliver(FEED.replace(",\"views\":9", ""));
        assertSame(alert, ShadowDialog.getLatestDialog());
        assertSame(shown, shadowOf(notifications).getNotification(0));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(55, new Gson().fromJson(opened.getStringExtra("EXTRA_TOPIC_OBJECT"), FeedItem.class).getId_epg());
    }

    @Test
    public void theTokenIsRegisteredForTheMembersCommunitiesWithTheirTopics() throws Exception {
        // Before Home starts, the member picks community 3 through the web API and joins community
        // 2 through the cloud server.
        WebAppServer.INSTANCE.createService().AddMemberInterested(new AddMemberInterestedRequest("push-token", new ArrayList<>(Arrays.asList(3)))).execute();
        FirebaseCloudServer.INSTANCE.createService().joinCommunity(new MemberInterestedRequest("push-token", 2, "")).execute();
        ActivityController<HomeActivity> home = home("push-token");
        home.pause().resume();   // back on Home, with the communities loaded
        TestApp.idle(1000);

        String token = MyFirebaseInstanceIDService.getFcmDeviceToken();
        // Each registration is a node msg_token/<key>/<token> holding the string 0: under key 0,
        // under the member's UID, and under communities 2 and 3.
        assertEquals("0", value("msg_token/0/" + token));
        assertEquals("0", value("msg_token/push-token/" + token));
        assertEquals("0", value("msg_token/2/" + token));
        assertEquals("0", value("msg_token/3/" + token));   // picked as an interest
        // Community 1 was neither joined nor picked, so it has no node.
        assertNull(value("msg_token/1/" + token));
        // The subscribed topics must include a2.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("a2"));
    }

    @Test
    public void eventsReachAnalyticsFirebaseAndTheFirestoreLogWithThePublicAddress() throws Exception {
        HomeActivity home = home("push-analytics").get();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        Tracker tracker = ((MyApplication) home.getApplication()).getDefaultTracker();
        // The hits already recorded are counted first, so only those from the tab changes below
        // are measured.
        int hits = tracker.getHits().size();
        tabs.getTabAt(4).select();
        tabs.getTabAt(1).select();
        tabs.getTabAt(1).select();   // the same screen again is not sent again
        // Tab 4, then tab 1 twice, gives two hits; the first carries the screen name Remote in the
        // &cd field.
        assertEquals(hits + 2, tracker.getHits().size());
        assertEquals("Remote", tracker.getHits().get(hits).get("&cd"));

        FeedItem item = new Gson().fromJson(FEED, FeedItem.class);
        // Opening a program from the feed is recorded three ways: a tracker event, a Firebase
        // Analytics event and a Firestore log document, all named Show Program by Feed List.
        Globals.startTopicPageActivity(home, item.getNam_epg_th(), 7, item, FeedTopicFragment.SOURCE.HOME, false, 0);
        TestApp.idle(1000);
        Map<String, String> event = tracker.getHits().get(tracker.getHits().size() - 1);
        assertEquals("Show Program by Feed List", event.get("&ec"));
        List<Map.Entry<String, Bundle>> logged = FirebaseAnalytics.getInstance(home).getEvents();
        assertEquals("Show Program by Feed List", logged.get(logged.size() - 1).getKey());
        Map<String, Object> log = null;
        // Scans the log collection for this UID and action; the last match wins.
        for (DocumentSnapshot d : FirebaseFirestore.getInstance().collection("/log").get().getResult()) {
            if ("push-analytics".equals(d.getData().get("id_firebase_uid"))
                    && "Show Program by Feed List".equals(d.getData().get("event_action"))) log = d.getData();
        }
        // The log stores the public address the local server reports, and the card's EPG name.
        assertEquals("127.0.0.1", log.get("ip_address"));
        assertEquals("ข่าวเช้า", log.get("nam_epg_th"));
    }
}
