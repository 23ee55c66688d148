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
        org.robolectric.shadows.ShadowLog.stream = System.out;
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
        System.out.println("related " + count(page, R.id.relateRecyclerView) + " stb " + count(page, R.id.recyclerViewChannelNumber)
            + " title " + ((TextView) page.findViewById(R.id.programTitleValueTextView)).getText()
            + " ads " + page.getSupportFragmentManager().findFragmentById(R.id.panel_advertise));
    }
}
