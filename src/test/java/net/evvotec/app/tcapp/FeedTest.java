/*
 * Drives Home's first three tabs under Robolectric against the shared test server. It checks the
 * feed's cards, paging and refresh, a topic card's like, reminder, remote and share buttons, the
 * communities grid with join and leave, and the live tab's channel bars and sub-tabs. Every test
 * starts through home(), which signs in its own member id and goes through the splash, so likes,
 * joins and reminders made in one test do not show up in another. Rows are reached through
 * holder(), because a row only has a view holder once it is scrolled into layout. Some checks skip
 * the UI and ask the server directly, to show that a tap reached it and did not only change local
 * state.
 */
package net.evvotec.app.tcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import com.google.firebase.database.FirebaseDatabase;

import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Advertise;
import net.evvotec.app.tcapp.WebAPIs.request.GetFeedPostTopicRequest;
import net.evvotec.app.tcapp.WebAPIs.request.SetAdsClickRequest;
import net.evvotec.app.tcapp.adapter.FeedMultiTypeAdapter;
import net.evvotec.app.tcapp.model.CommunityItem;
import net.evvotec.app.tcapp.model.FeedItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** The home feed, the communities and the live tab, reached through Home's tabs. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The server is started once for the class, before any activity is built, because the splash
     * and every tab are checked against its replies.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    /** Home as the splash opens it for a signed-in member, with a tab picked. */
    private static HomeActivity home(String uid, int tab) throws InterruptedException {
        // Marking the first-run instruction as already shown keeps that dialog from covering Home
        // while the tab is used; HomeTest checks that it appears when this is not set.
        Globals.setAlreadyShowInstruction(true);
        // Setting the UID before the splash runs makes the whole flow run as this member.
        Globals.setFirebaseUID(uid);
        // setup() drives the splash through create, start and resume, and awaitNextActivity
        // returns the intent the splash launches, so Home gets exactly the extras the splash puts.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestApp.awaitNextActivity(splash)).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The long idle gives the selected tab time to load its first page before any assertion
        // reads its list.
        TestApp.idle(3000);
        return home;
    }

    /**
     * Returns the fragment that Home's pager adapter holds at position i: 0 is the feed, 1 the
     * communities and 2 the live tab, as HomeTest asserts. Callers read getView() from it, which
     * is null until the fragment's view has been created.
     */
    private static Fragment tab(HomeActivity home, int i) {
        return ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter()).getItem(i);
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition only finds rows that are laid out,
     * and the idle lets that layout pass run. The result is null if the position is not on the
     * list.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        TestApp.idle(300);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Scans the adapter in order and returns the first position with the given view type, or -1
     * when no row has it, so callers that need the row assert that it exists first.
     */
    private static int positionOf(RecyclerView list, int viewType) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) == viewType) return i;
        return -1;
    }

    /**
     * Asks the server directly for the post by its id and the current UID, and returns the like
     * flag of the first record in the reply. A test can then tell that a like reached the server
     * and was not only set on the bound item.
     */
    private static int serverLikeFlag(FeedItem item) throws Exception {
        return WebAppServer.INSTANCE.createService().getFeedPostTopic(new GetFeedPostTopicRequest(item.getId_post(), Globals.getFirebaseUID()))
                .execute().body().getData().get(0).getLike_flag();
    }

    /** Reports one more click of the advert and returns the server's count. */
    private static double adClicks(Advertise ad) throws Exception {
        // The reply body is read as a generic map and its data entry is cast to Double, so callers
        // compare the count as a double with zero tolerance. Each call adds a click of its own,
        // which the caller allows for.
        return (Double) ((Map<?, ?>) WebAppServer.INSTANCE.createService()
                .setAdsClick(new SetAdsClickRequest("test", "test", "test", ad.getAdvertiseId(), 0)).execute().body()).get("data");
    }

    @Test
    public void homeFeedShowsEveryCardPagesAndRefreshes() throws Exception {
        HomeActivity home = home("feed-member-1", 0);
        RecyclerView list = tab(home, 0).getView().findViewById(R.id.recycler_view_topic);
        // The first page holds 10 items; paging later raises this to 20.
        assertEquals(10, list.getAdapter().getItemCount());
        // Each listed view type must appear at least once on the first page, and the assertion
        // message names the type that is missing.
        for (int type : new int[]{1, 3, 4, 6, 8}) assertTrue("card type " + type, positionOf(list, type) >= 0);

        // The type-8 card is checked only for its fixed title text.
        View inMobi = holder(list, positionOf(list, 8)).itemView;
        assertEquals("Advertisement", ((TextView) inMobi.findViewById(R.id.text_title)).getText().toString());
        // Type 4 is the advert card, which holds its own horizontal list of adverts with a
        // separate adapter.
        FeedMultiTypeAdapter.AdvertiseViewHolder ads = (FeedMultiTypeAdapter.AdvertiseViewHolder) holder(list, positionOf(list, 4));
        assertTrue(ads.adapterAdvertise.getItemCount() > 0);
        // A further idle lets the inner advert list lay out its children before its first child is
        // read.
        TestApp.idle(300);
        View adImage = ads.recyclerViewAdvertise.getChildAt(0).findViewById(R.id.advertise_image);
        // The advert bound to the image is kept as a view tag, which gives the id that the server
        // counts clicks for.
        Advertise ad = (Advertise) adImage.getTag(R.string.tag_id_advertise_item);
        // Baseline count, which already includes the one click this call adds.
        double clicks = adClicks(ad);
        adImage.performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        TestApp.idle(300);
        // Worked example: if the first call returned 5, the app's click makes the count 6 and this
        // second call makes it 7, which is 5 + 2.
        assertEquals(clicks + 2, adClicks(ad), 0);   // the app's click was counted before this one

        // A community card opens the community page with the item it shows.
        RecyclerView communities = holder(list, positionOf(list, 3)).itemView.findViewById(R.id.recycler_view_suggest_community);
        // Lets the inner community list lay out before its first child is tapped.
        TestApp.idle(300);
        communities.getChildAt(0).findViewById(R.id.container).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunityPageActivity.class.getName(), page.getComponent().getClassName());
        // The item travels as a Serializable extra, and its program type id must equal the
        // separate int extra, so both describe the same community.
        CommunityItem item = (CommunityItem) page.getSerializableExtra("CommunityItem");
        assertEquals(page.getIntExtra("EXTRA_PROGRAM_TYPE_ID", 0), item.program_type_id);

        // Scrolling far past the end brings the last row into view; after the idle a second page
        // of 10 is expected to be appended, 10 + 10 = 20.
        list.scrollBy(0, 100000);
        TestApp.idle(1500);
        assertEquals(20, list.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = tab(home, 0).getView().findViewById(R.id.swipe_container);
        // SwipeRefreshLayout has no getter for its refresh listener, so the private field is read
        // by reflection and the listener is called directly, the same call a pull gesture ends in.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestApp.idle(1500);
        // A refresh drops the paged items and keeps only a fresh first page, so the count is back
        // to 10.
        assertEquals(10, list.getAdapter().getItemCount());

        // Paged on again, a second pull-to-refresh starts over too.
        list.scrollBy(0, 100000);
        TestApp.idle(1500);
        // Paging still works after the refresh, so 10 becomes 20 again.
        assertEquals(20, list.getAdapter().getItemCount());
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestApp.idle(1500);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void cardLikeTogglesAndShareRemindRemoteAct() throws Exception {
        // A fresh member, so the first card starts unliked with no likes, and one tap is expected
        // to make both values 1.
        HomeActivity home = home("feed-member-2", 0);
        RecyclerView list = tab(home, 0).getView().findViewById(R.id.recycler_view_topic);
        // Casting position 0 to a topic holder requires the feed's first row to be a topic card.
        FeedMultiTypeAdapter.TopicViewHolder card = (FeedMultiTypeAdapter.TopicViewHolder) holder(list, 0);
        // The FeedItem bound to the card is kept as a tag on its container, so the assertions look
        // at the same object the taps change.
        FeedItem item = (FeedItem) card.container.getTag(R.string.tag_id_feed_topic_item);

        card.imgLike.performClick();
        // Each tap is followed by an idle long enough for the like request to return before the
        // item and the server are compared.
        TestApp.idle(800);
        assertEquals(1, item.getLike_flag());
        assertEquals(1, item.getLikes());
        assertEquals(1, serverLikeFlag(item));
        // A second tap undoes the like, both on the item and on the server.
        card.imgLike.performClick();
        TestApp.idle(800);
        assertEquals(0, item.getLike_flag());
        assertEquals(0, serverLikeFlag(item));

        // A guest is asked to sign in, and nothing is sent.
        Globals.setFirebaseUID("");
        card.imgLike.performClick();
        TestApp.idle(300);
        // The sign-in prompt is the latest dialog; it is dismissed so that later dialog lookups
        // find the next one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The UID is put back before the check, so the steps that follow run as the member again;
        // the flag stays 0 because the guest's tap changed nothing.
        Globals.setFirebaseUID("feed-member-2");
        assertEquals(0, item.getLike_flag());

        // Comments by others are counted live from the database.
        FirebaseDatabase.getInstance().getReference("comment_in/" + item.getId_epg() + "/feed-c1").setValue("สวัสดี");
        // One child written under this program's comment_in path, keyed by id_epg and not by the
        // post id, is expected to show on the card as a count of 1.
        TestApp.idle(300);
        assertEquals("1 ความคิดเห็น", card.textCommentCount.getText().toString());

        // Tapping the reminder icon turns on the item's reminder flag once the server has replied.
        card.itemView.findViewById(R.id.icon_reminder).performClick();
        TestApp.idle(1500);
        assertTrue(item.getFlag_reminder());

        // On air, with no set-top box chosen: the member is asked to set one.
        card.imgRemote.performClick();
        TestApp.idle(300);
        // With no box set, the remote button opens a dialog; it is dismissed so it is not the
        // latest dialog for anything that follows.
        Dialog remote = ShadowDialog.getLatestDialog();
        assertTrue(remote.isShowing());
        remote.dismiss();

        // Storage permission is granted first, so the share goes on to the system chooser intent
        // instead of stopping to ask for permission.
        shadowOf(home.getApplication()).grantPermissions(Globals.storagePermission);
        card.imgShare.performClick();
        TestApp.idle(1500);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void communityListPageJoinAndLeave() throws Exception {
        // Tab 1 is the communities grid, which is expected to list four communities.
        HomeActivity home = home("feed-member-3", 1);
        RecyclerView grid = tab(home, 1).getView().findViewById(R.id.recycler_view_community);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Tapping the first community only starts the community page; the captured intent is then
        // used to build that page as a real activity.
        grid.getChildAt(0).findViewById(R.id.container).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();

        CommunityPageActivity page = Robolectric.buildActivity(CommunityPageActivity.class, intent).setup().get();
        TestApp.idle(1500);
        assertEquals("คนรักข่าว", ((TextView) page.findViewById(R.id.text_app_bar_title)).getText().toString());
        // The page's feed is a fragment tagged "community", and it must have loaded at least one
        // topic.
        RecyclerView feed = page.getSupportFragmentManager().findFragmentByTag("community").getView().findViewById(R.id.recycler_view_topic);
        assertTrue(feed.getAdapter().getItemCount() > 0);

        // Your communities, none yet for a new member, are hidden until one is joined.
        ActivityController<YourCommunityActivity> yours = Robolectric.buildActivity(YourCommunityActivity.class).setup();
        // Built before the join, this screen finds no communities for this new member.
        TestApp.idle(800);
        // The container fragment's view is kept, so the same view can be checked again after the
        // join.
        View joined = yours.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(View.GONE, joined.getVisibility());

        TextView join = page.findViewById(R.id.text_button_join);
        join.performClick();
        TestApp.idle(800);
        assertEquals(page.getString(R.string.title_community_leave_english), join.getText().toString());
        // Worked example: a member_count of 12 in the passed item means the text must start with
        // "13 "; the trailing space keeps "130" from matching.
        int members = ((CommunityItem) intent.getSerializableExtra("CommunityItem")).member_count;
        assertTrue(((TextView) page.findViewById(R.id.text_member_count)).getText().toString().startsWith((members + 1) + " "));

        yours.pause().resume();   // back on your communities
        // After the pause and resume, the screen is visible again and lists the joined community
        // as its only row.
        TestApp.idle(800);
        assertEquals(View.VISIBLE, joined.getVisibility());
        assertEquals(1, ((RecyclerView) joined.findViewById(R.id.recycler_view_community)).getAdapter().getItemCount());

        // Tapping the same button, which now reads leave, opens an AlertDialog whose positive
        // button confirms the leave.
        join.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(800);
        // After the leave, the button text is back to join.
        assertEquals(page.getString(R.string.title_community_join_english), join.getText().toString());
    }

    @Test
    public void liveTabShowsChannelBarsAndSubTabsFromTheDatabase() throws Exception {
        HomeActivity home = home("feed-member-4", 2);
        View live = tab(home, 2).getView();
        RecyclerView channels = live.findViewById(R.id.recyclerView_channellive);
        // Three live channel bars and one sponsor bar are expected.
        assertEquals(3, channels.getAdapter().getItemCount());
        RecyclerView sponsors = live.findViewById(R.id.recyclerView_channelsponsor);
        assertEquals(1, sponsors.getAdapter().getItemCount());

        // The live tab has its own TabLayout and ViewPager with the same ids as Home's, so they
        // are looked up inside the tab's view to avoid finding Home's instead.
        TabLayout subTabs = live.findViewById(R.id.tab_layout);
        assertEquals(2, subTabs.getTabCount());
        assertEquals("ข่าว", subTabs.getTabAt(0).getText().toString());
        ViewPager pager = live.findViewById(R.id.view_pager);
        FeedTopicFragment news = (FeedTopicFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        FeedTopicFragment sport = (FeedTopicFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // Each sub-tab's FeedTopicFragment is set to one program type: 1 for the first and 4 for
        // the second.
        assertEquals(1, news.mProgramTypeId);
        assertEquals(4, sport.mProgramTypeId);

        // Tapping a channel's image starts the topic page.
        channels.getChildAt(0).findViewById(R.id.channelImageView).performClick();
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertNotNull(topic);
        assertEquals(TopicPageActivity.class.getName(), topic.getComponent().getClassName());
    }
}
