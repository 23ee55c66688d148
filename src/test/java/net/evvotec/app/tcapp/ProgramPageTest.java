/*
 * Robolectric tests drive the program page, TopicPageActivity, the way a home feed card opens it,
 * against the local server that TestApp.server starts once for the class. Each test sets a
 * Firebase UID in Globals and builds the page from the intent that topicIntent captures. It then
 * clicks views, turns the social pager, rotates or recreates the activity, and waits with
 * TestApp.idle before checking the player, adapters, fragments and Realtime Database values. Rows
 * exist only after layOut gives a list a size, count reports an adapter's size or -1, and dbValue
 * reads a path once. The cast test forces a static Globals flag by reflection and puts it back in
 * a finally block.
 */
package net.evvotec.app.tcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import net.evvotec.app.tcapp.Chromecast.YoutubeItem;
import net.evvotec.app.tcapp.WebAPIs.base.FirebaseCloudServer;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Advertise;
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel;
import net.evvotec.app.tcapp.WebAPIs.request.GetFeedRequest;
import net.evvotec.app.tcapp.WebAPIs.request.SetAdsClickRequest;
import net.evvotec.app.tcapp.WebAPIs.request.SetDefaultEquipmentRequest;
import net.evvotec.app.tcapp.model.CommentItem;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.lib.media.MediaPlayerCommonFragment;
import net.evvotec.widget.TCChoiceItem;
import net.evvotec.widget.TCListDialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The program page (TopicPageActivity), opened as a feed card opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProgramPageTest {

    /**
     * Runs once before any test of the class; every test reads its feed, comments and adverts from
     * this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** The intent that Globals.startTopicPageActivity builds for the first card of the home feed that is (not) live, of any channel or the given one. */
    static Intent topicIntent(boolean live) throws Exception {
        // Channel 0 means any channel: the two-argument overload skips the channel check for it.
        return topicIntent(live, 0);
    }

    /**
     * Fetches the home feed synchronously and keeps the first card of type "topic" whose live
     * state and channel match. A card counts as live only when its live flag is non-null and equal
     * to 1, so a null flag reads as not live. When no card matches, item stays null and the call
     * on it below throws, so the test fails there.
     */
    static Intent topicIntent(boolean live, int channel) throws Exception {
        FeedItem item = null;
        for (FeedModel m : WebAppServer.INSTANCE.createService().getFeedHome(new GetFeedRequest(null, null, "", 0)).execute().body().getData())
            if ("topic".equals(m.getCard_type()) && (m.getLive_ep_flag() != null && m.getLive_ep_flag() == 1) == live
                    && (channel == 0 || m.getId_channel() == channel)) { item = new FeedItem(m); break; }
        // A bare activity is the launcher: its shadow records the intent that Globals starts, and
        // getNextStartedActivity hands that intent back without running the page.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.startTopicPageActivity(from, item.getNam_epg_th(), item.getId_post(), item, FeedTopicFragment.SOURCE.HOME, false, 0);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Lays a list out 1080 pixels wide, so its first rows are there to click. */
    private static void layOut(View list, int height) {
        // RecyclerView creates rows only in a layout pass; measuring and laying out by hand makes
        // sure one has run at this size, so getChildAt(0) has a row to click. A taller height
        // binds more rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    private static int count(Activity page, int recyclerId) {
        RecyclerView list = page.findViewById(recyclerId);
        // Returns -1 when the view is not in the page or has no adapter yet, so a later count
        // check fails instead of throwing.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void livePagePlaysCommentsAndShowsTabs() throws Exception {
        Globals.setFirebaseUID("program-page-uid");
        // The reply is ignored; only the value stored for this UID on the server matters before
        // the page is built.
        WebAppServer.INSTANCE.createService().SetDefaultEquipment(new SetDefaultEquipmentRequest("program-page-uid", 11, null)).execute();
        Intent intent = topicIntent(true);
        // The page's extra carries the card as JSON; decoding it gives the URL and title the
        // assertions expect.
        FeedItem item = new Gson().fromJson(intent.getStringExtra(Globals.EXTRA_TOPIC_OBJECT), FeedItem.class);
        TopicPageActivity page = Robolectric.buildActivity(TopicPageActivity.class, intent).setup().get();
        TestApp.idle(3000);
        MediaPlayerCommonFragment player = (MediaPlayerCommonFragment) page.findMediaPlayerFragment();
        assertTrue(player.isPlaying());
        // A live card plays its url_live with the query "?timeshift" appended.
        assertEquals(item.getUrl_live() + "?timeshift", page.getCurrentVideoUrl());

        // A message of only whitespace is refused: the call returns false and adds no row.
        assertFalse(page.sendCommentMessage(" \n", CommentItem.COMMENT_TYPE_TEXT));
        // Counted after the refused send, so the expected growth of one comes from "hello" alone.
        int shown = page.getCommentAdapter().getItemCount();
        assertTrue(page.sendCommentMessage("hello", CommentItem.COMMENT_TYPE_TEXT));
        TestApp.idle(1000);
        assertEquals(shown + 1, page.getCommentAdapter().getItemCount());

        ViewPager pager = page.findViewById(R.id.view_pager_social);
        // Tab 1 of the social pager holds the related list; it needs more than one row so the
        // first can be clicked.
        pager.setCurrentItem(1);
        TestApp.idle(1500);
        assertTrue(count(page, R.id.relateRecyclerView) > 1);
        RecyclerView related = page.findViewById(R.id.relateRecyclerView);
        layOut(related, 1920);
        // Clicking the first related row swaps the live stream for a recording: the URL becomes
        // /stream/vod/<digits>/playlist.m3u8 and the same player keeps playing.
        related.getChildAt(0).performClick();
        TestApp.idle(1000);
        assertTrue(page.getCurrentVideoUrl().matches(".*/stream/vod/\\d+/playlist.m3u8"));
        assertTrue(player.isPlaying());
        pager.setCurrentItem(2);
        TestApp.idle(1500);
        assertEquals(1, count(page, R.id.recyclerViewChannelNumber));
        String programme = ((TextView) page.findViewById(R.id.programTitleValueTextView)).getText().toString();
        // The title shown must be longer than one character and a prefix of the card's EPG name,
        // so a shortened title still passes.
        assertTrue(programme.length() > 1 && item.getNam_epg_th().startsWith(programme));
        Fragment adFrame = page.getSupportFragmentManager().findFragmentById(R.id.panel_advertise);
        // The advert panel is a fragment placed in panel_advertise, not a view of the page itself.
        assertTrue(adFrame instanceof ProgramAdvertiseFragment);
        RecyclerView ads = adFrame.getView().findViewById(R.id.recycler_view_advertise);
        // Laying out 600 pixels binds at least the first advert row, which starts its picture
        // loading.
        layOut(ads, 600);
        TestApp.idle(500);
        // The advert's picture loaded, so the app reported its impression before this one.
        Advertise ad = (Advertise) ads.getChildAt(0).findViewById(R.id.advertise_image).getTag(R.string.tag_id_advertise_item);
        // Recording one more impression returns the running count under "data". The reply is an
        // untyped map, in which Gson reads JSON numbers as Double, hence the cast. A count above 1
        // means the page reported one before this call.
        assertTrue((Double) ((Map<?, ?>) FirebaseCloudServer.INSTANCE.createService()
                .setAdsProgramImpression(new SetAdsClickRequest("test", "test", "test", ad.getAdvertiseId(), 0)).execute().body()).get("data") > 1);
    }

    @Test
    public void castMenuAndYouTubeRecording() throws Exception {
        // A device with Google Play services, so Cast, and with it YouTube, is offered: what
        // Globals finds once a run. (A shadow of GoogleApiAvailability would start a second
        // Robolectric sandbox, apart from the one the local server writes to.)
        Field castAvailable = Globals.class.getDeclaredField("bChromeCastAvailable");
        // The field is private and static, so it is opened by reflection and set on a null target;
        // the finally block sets it back to null so later tests in the same runtime do not inherit
        // it.
        castAvailable.setAccessible(true);
        castAvailable.set(null, true);
        try {
            Globals.setFirebaseUID("program-youtube-uid");
            // Channel 3 keeps its recordings on YouTube.
            ActivityController<TopicPageActivity> controller = Robolectric.buildActivity(TopicPageActivity.class, topicIntent(true, 3)).setup();
            TopicPageActivity page = controller.get();
            TestApp.idle(2000);
            // The media route item appears because the forced flag says Cast is available.
            assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.media_route_menu_item).isVisible());

            ViewPager pager = page.findViewById(R.id.view_pager_social);
            pager.setCurrentItem(1);
            TestApp.idle(1500);
            RecyclerView related = page.findViewById(R.id.relateRecyclerView);
            layOut(related, 1920);
            related.getChildAt(0).performClick();
            TestApp.idle(1500);
            assertTrue(page.getCurrentVideoUrl().startsWith("https://www.youtube.com/watch?v="));
            MediaPlayerCommonFragment player = (MediaPlayerCommonFragment) page.findMediaPlayerFragment();
            // The common player fragment switches its child player to the YouTube type for that
            // URL.
            assertEquals(MediaPlayerCommonFragment.PLAYER_TYPE_YOUTUBE, player.getChildPlayerType());
            assertTrue(player.isPlaying());
            // The MP4 that a cast device would be given.
            Field mp4s = TopicPageActivity.class.getDeclaredField("youtubeVideoList");
            mp4s.setAccessible(true);
            List<YoutubeItem> formats = (List<YoutubeItem>) mp4s.get(page);
            assertEquals(1, formats.size());
            assertEquals("360", formats.get(0).getVq());

            // The quality menu that casting it opens, when the page is turned: rebuilt without its
            // choices and its callback, it closes.
            ArrayList<TCChoiceItem> choices = new ArrayList<>();
            // The label is the quality plus "p", here "360p", and the value is the format's URL.
            choices.add(new TCChoiceItem(formats.get(0).getVq() + "p", formats.get(0).getUrl()));
            // Shown under the tag "quality" so it can be looked up after the rebuild; both
            // callbacks do nothing.
            new TCListDialogFragment().newInstance(choices, new TCListDialogFragment.TCListDialogCallback() {
                @Override public void onSelectItem(TCChoiceItem item) { }
                @Override public void onDialogClose(DialogInterface dialog) { }
            }).show(page.getSupportFragmentManager(), "quality");
            TestApp.idle(500);
            // recreate tears the page down and builds a new instance, as a configuration change
            // does; controller.get then returns that new instance.
            controller.recreate();
            TestApp.idle(1000);
            assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("quality"));
        } finally {
            castAvailable.set(null, null);
        }
    }

    @Test
    @Config(qualifiers = "xlarge-mdpi")
    public void tabletCommentsTabShowsCommentsAgainAfterAnotherTab() throws Exception {
        Globals.setFirebaseUID("program-tablet-uid");
        Intent intent = topicIntent(true);
        // id_epg names the comment path, comment_out/<id_epg>/..., where the seeded comment goes.
        long epg = new Gson().fromJson(intent.getStringExtra(Globals.EXTRA_TOPIC_OBJECT), FeedItem.class).getId_epg();
        // A comment whose sender had no photo: the null was not stored, so it has no "dp".
        Map<String, Object> comment = new HashMap<>();
        comment.put(CommentItem.FIREBASE_DSP_NAME, "Somchai");
        comment.put(CommentItem.FIREBASE_MESSAGE, "no photo here");
        comment.put(CommentItem.FIREBASE_MESSAGE_TYPE, 0);
        comment.put(CommentItem.FIREBASE_TIMESTAMP, System.currentTimeMillis());
        // Written under the fixed key "tablet-comment" before the page exists, so it is among the
        // comments the page first reads.
        MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("comment_out/" + epg + "/tablet-comment").setValue(comment);
        TopicPageActivity page = Robolectric.buildActivity(TopicPageActivity.class, intent).setup().get();
        TestApp.idle(2000);

        // Left for the information tab and chosen again, the comments tab reads its comments again.
        ViewPager pager = page.findViewById(R.id.view_pager_social);
        pager.setCurrentItem(1);
        TestApp.idle(500);
        pager.setCurrentItem(0);
        TestApp.idle(1000);
        // The comment list is looked up in the view of the pager adapter's first fragment.
        RecyclerView comments = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recycler_view_comment);
        layOut(comments, 1920);
        assertTrue(comments.getChildCount() > 0);
        // Its text is shown though a key before the text is missing.
        boolean shown = false;
        for (int i = 0; i < comments.getChildCount(); i++) {
            TextView text = comments.getChildAt(i).findViewById(R.id.text_comment_message);
            // Any one row is enough; endsWith leaves room for other text before the message in the
            // same view.
            shown |= text.isShown() && text.getText().toString().endsWith("no photo here");
        }
        assertTrue(shown);
    }

    /** A value of the Realtime Database, read as the app reads it. */
    private static Object dbValue(String path) throws Exception {
        // A one-element array lets the anonymous listener hand back the value. "unread" stays when
        // the listener has not run within the idle time or the read is cancelled; an empty path
        // gives null instead.
        final Object[] value = {"unread"};
        MyFirebaseDBUtil.INSTANCE.getDatabase().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            // getValue gives a Map for a node with children and a String, Long, Double or Boolean
            // for a leaf; callers cast as needed.
            @Override public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        TestApp.idle(200);
        return value[0];
    }

    @Test
    public void likeShareAndFullscreenOnRotation() throws Exception {
        Globals.setFirebaseUID("program-like-uid");
        Intent intent = topicIntent(true);
        long epg = new Gson().fromJson(intent.getStringExtra(Globals.EXTRA_TOPIC_OBJECT), FeedItem.class).getId_epg();
        ActivityController<TopicPageActivity> controller = Robolectric.buildActivity(TopicPageActivity.class, intent).setup();
        TopicPageActivity page = controller.get();
        TestApp.idle(2000);
        // A like writes the member's UID as the value at like/<id_epg>/<uid>.
        page.findViewById(R.id.icon_like).performClick();
        TestApp.idle(1000);
        assertEquals("program-like-uid", dbValue("like/" + epg + "/program-like-uid"));

        // Storage permission is granted ahead so sharing does not stop at a permission request.
        shadowOf(page.getApplication()).grantPermissions(Globals.storagePermission);
        page.findViewById(R.id.panel_topic_social).findViewById(R.id.icon_share).performClick();
        TestApp.idle(1500);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
        // Only the first key under shared_epg/<uid> is checked: it starts with the id_epg and an
        // underscore, e.g. "42_" for id_epg 42.
        assertTrue(((Map<?, ?>) dbValue("shared_epg/program-like-uid")).keySet().iterator().next().toString().startsWith(epg + "_"));

        // Adding "+land" turns the device to landscape; configurationChange passes the new
        // configuration to the page.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        TestApp.idle(500);
        // The same object means the page handled the change itself instead of being recreated, and
        // went to full screen.
        assertTrue(controller.get() == page && page.isPlayerFullScreen());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fullscreen_ui).getVisibility());
        assertTrue(page.findViewById(R.id.icon_cast) instanceof MediaRouteButton);
        RuntimeEnvironment.setQualifiers("+port");
        // Back in portrait the full-screen controls are hidden again.
        controller.configurationChange();
        TestApp.idle(500);
        assertEquals(View.GONE, page.findViewById(R.id.fullscreen_ui).getVisibility());
    }

    @Test
    public void reminderWithHomeBelow() throws Exception {
        Globals.setFirebaseUID("program-reminder-uid");
        // With the instruction marked as shown, the splash's next started intent builds Home, so
        // Home lies below the program page.
        Globals.setAlreadyShowInstruction(true);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(HomeActivity.class, TestApp.awaitNextActivity(splash)).setup();
        TestApp.idle(1000);
        TopicPageActivity page = Robolectric.buildActivity(TopicPageActivity.class, topicIntent(false)).setup().get();
        TestApp.idle(1500);
        ImageView alarm = page.findViewById(R.id.panel_topic_social).findViewById(R.id.icon_reminder);
        alarm.performClick();
        TestApp.idle(1500);
        // The alarm icon now shows the drawable created from icon_alarm_clock_on.
        assertEquals(R.drawable.icon_alarm_clock_on, shadowOf(alarm.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stickerAndPhotoComments() throws Exception {
        Globals.setFirebaseUID("program-photo-uid");
        // Camera permission is granted first so the camera icon starts the picker at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Globals.cameraPermission);
        Intent intent = topicIntent(false);
        long epg = new Gson().fromJson(intent.getStringExtra(Globals.EXTRA_TOPIC_OBJECT), FeedItem.class).getId_epg();
        TopicPageActivity page = Robolectric.buildActivity(TopicPageActivity.class, intent).setup().get();
        TestApp.idle(2000);

        // The first sticker of the sticker fragment is chosen and sent as a comment.
        page.findViewById(R.id.icon_sticker).performClick();
        TestApp.idle(500);
        RecyclerView stickers = page.findViewById(R.id.stickerFragment).findViewById(R.id.recyclerView);
        stickers.getChildAt(0).performClick();
        page.findViewById(R.id.icon_send).performClick();
        TestApp.idle(500);

        page.findViewById(R.id.icon_camera).performClick();
        // The picker was started for a result; replying to its intent with RESULT_OK and an 8×8
        // bitmap under "data" runs the page's result handling.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(View.VISIBLE, page.findViewById(R.id.chat_image).getVisibility());
        // The preview is hidden before a layout pass: Robolectric can't decode it on this JDK
        // without java.io opened to it. The picked file itself stays with the comments tab.
        page.findViewById(R.id.chat_image).setVisibility(View.GONE);
        page.findViewById(R.id.icon_send).performClick();
        TestApp.idle(1000);
        // All comments of the episode, read back from comment_out/<id_epg>; the test takes the
        // last two values as the sticker and then the picture.
        List<Object> posted = new ArrayList<>(((Map<?, ?>) dbValue("comment_out/" + epg)).values());
        Map<?, ?> sticker = (Map<?, ?>) posted.get(posted.size() - 2), picture = (Map<?, ?>) posted.get(posted.size() - 1);
        // mt is the message type: 1 for the sticker, whose message names a .png, and 2 for the
        // picture, whose message holds a users/<uid>/img_chat_ path.
        assertEquals(1L, sticker.get("mt"));
        assertTrue(sticker.get("ms").toString().endsWith(".png"));
        assertEquals(2L, picture.get("mt"));
        assertTrue(picture.get("ms").toString().contains("users/program-photo-uid/img_chat_"));
    }
}
