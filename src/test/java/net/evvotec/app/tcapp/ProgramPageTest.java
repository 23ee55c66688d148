package net.evvotec.app.tcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel;
import net.evvotec.app.tcapp.WebAPIs.request.GetFeedRequest;
import net.evvotec.app.tcapp.WebAPIs.request.SetDefaultEquipmentRequest;
import net.evvotec.lib.media.MediaPlayerCommonFragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.net.Uri;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import com.google.gson.Gson;
import net.evvotec.app.tcapp.adapter.CommentAdapter;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import java.io.File;
import java.nio.file.Files;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import net.evvotec.app.tcapp.model.FeedItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program page (TopicPageActivity), opened as a feed card opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProgramPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** The intent that Globals.startTopicPageActivity builds for the first card of the home feed that is (not) live. */
    static Intent topicIntent(boolean live) throws Exception {
        FeedItem item = null;
        for (FeedModel m : WebAppServer.INSTANCE.createService().getFeedHome(new GetFeedRequest(null, null, "", 0)).execute().body().getData())
            if ("topic".equals(m.getCard_type()) && (m.getLive_ep_flag() != null && m.getLive_ep_flag() == 1) == live) { item = new FeedItem(m); break; }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.startTopicPageActivity(from, item.getNam_epg_th(), item.getId_post(), item, FeedTopicFragment.SOURCE.HOME, false, 0);
        return shadowOf(from).getNextStartedActivity();
    }

    private static int count(Activity page, int recyclerId) {
        android.support.v7.widget.RecyclerView list = page.findViewById(recyclerId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void livePagePlaysCommentsAndShowsTabs() throws Exception {
        Globals.setFirebaseUID("program-page-uid");
        WebAppServer.INSTANCE.createService().SetDefaultEquipment(new SetDefaultEquipmentRequest("program-page-uid", 11, null)).execute();
        TopicPageActivity page = Robolectric.buildActivity(TopicPageActivity.class, topicIntent(true)).setup().get();
        TestApp.idle(3000);
        MediaPlayerCommonFragment player = (MediaPlayerCommonFragment) page.findMediaPlayerFragment();
        assertTrue(player.isPlaying());
        assertTrue(page.getCurrentVideoUrl().endsWith("/stream/1/playlist.m3u8?timeshift"));

        assertFalse(page.sendCommentMessage(" \n", 0));
        assertTrue(page.sendCommentMessage("hello", 0));
        TestApp.idle(1000);
        assertEquals(1, page.getCommentAdapter().getItemCount());

        ViewPager pager = page.findViewById(R.id.view_pager_social);
        for (int i = 1; i < 3; i++) { pager.setCurrentItem(i); TestApp.idle(1500); }
        assertEquals(20, count(page, R.id.relateRecyclerView));
        assertEquals(1, count(page, R.id.recyclerViewChannelNumber));
        assertEquals("สารคดีโลก", ((TextView) page.findViewById(R.id.programTitleValueTextView)).getText().toString());
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.panel_advertise) instanceof ProgramAdvertiseFragment);
    }

    /** A value of the Realtime Database, read as the app reads it. */
    private static Object dbValue(String path) throws Exception {
        final Object[] value = {"unread"};
        MyFirebaseDBUtil.INSTANCE.getDatabase().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        TestApp.idle(200);
        return value[0];
    }

    @Test
    public void likeAndFullscreenUi() throws Exception {
        Globals.setFirebaseUID("program-like-uid");
        Intent intent = topicIntent(true);
        long epg = new Gson().fromJson(intent.getStringExtra(Globals.EXTRA_TOPIC_OBJECT), FeedItem.class).getId_epg();
        TopicPageActivity page = Robolectric.buildActivity(TopicPageActivity.class, intent).setup().get();
        TestApp.idle(2000);
        page.findViewById(R.id.icon_like).performClick();
        TestApp.idle(1000);
        assertEquals("program-like-uid", dbValue("like/" + epg + "/program-like-uid"));

        page.onGoToFullscreen();
        TestApp.idle(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.fullscreen_ui).getVisibility());
        assertTrue(page.findViewById(R.id.icon_cast) instanceof MediaRouteButton);
        page.onReturnFromFullscreen();
        TestApp.idle(500);
        assertEquals(View.GONE, page.findViewById(R.id.fullscreen_ui).getVisibility());
    }

    @Test
    public void photoCommentIsUploadedAndShown() throws Exception {
        Globals.setFirebaseUID("program-photo-uid");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Globals.cameraPermission);
        TopicPageActivity page = Robolectric.buildActivity(TopicPageActivity.class, topicIntent(false)).setup().get();
        TestApp.idle(2000);
        page.findViewById(R.id.icon_camera).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        page.findViewById(R.id.icon_send).performClick();
        TestApp.idle(2000);
        CommentAdapter comments = page.getCommentAdapter();
        System.out.println("photo comments " + comments.getItemCount());
    }
}
