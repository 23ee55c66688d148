package net.evvotec.app.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import net.evvotec.app.jarvis.eventbus.GetChannelEvent;
import net.evvotec.app.jarvis.eventbus.GetEpgMultiDataEvent;
import net.evvotec.app.jarvis.eventbus.GetReminderEvent;
import net.evvotec.app.jarvis.models.ChannelModel;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.RecommendPojo;
import net.evvotec.app.jarvis.models.multiChannelTimeView.EpgStruct;
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj;
import net.evvotec.app.jarvis.network.NetworkServiceInterface;
import net.evvotec.app.jarvis.network.ServiceGenerator;
import net.evvotec.app.jarvis.views.adapters.ChannelRecyclerAdapter;
import net.evvotec.app.jarvis.views.adapters.DateSelectorRecyclerAdapter;
import net.evvotec.app.jarvis.views.adapters.TVGuideSingleProgramRecyclerAdapter;
import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.HomeActivity;
import net.evvotec.app.tcapp.TestApp;
import net.evvotec.app.tcapp.WebAPIs.base.FirebaseCloudServer;
import net.evvotec.app.tcapp.WebAPIs.request.MemberInterestedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The TV guide as Home shows it on a phone (tab 3, the single view) and the channel grid that its
 * "time view" opens, against the local server and the Firestore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TVGuideTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.server();
    }

    private static TVGuideSingleViewFragment openGuide(HomeActivity home) throws Exception {
        ((ViewPager) home.findViewById(net.evvotec.app.tcapp.R.id.view_pager)).setCurrentItem(Globals.TAB_PAGE_INDEX_EPG);
        TestApp.idle(2500);
        return home.getEpgSingleViewFragment();
    }

    private static TVGuideSingleProgramRecyclerAdapter programs(TVGuideSingleViewFragment guide) {
        return (TVGuideSingleProgramRecyclerAdapter) guide.recyclerView_program.getAdapter();
    }

    private static TVGuideSingleProgramRecyclerAdapter.EpgProgramViewHolder row(TVGuideSingleViewFragment guide, int position) {
        return (TVGuideSingleProgramRecyclerAdapter.EpgProgramViewHolder) guide.recyclerView_program.findViewHolderForAdapterPosition(position);
    }

    private static View child(View view, int... path) {
        for (int i : path) view = ((ViewGroup) view).getChildAt(i);
        return view;
    }

    @Test
    public void singleViewShowsTodayWithItsOnAirRowAndAnotherDay() throws Exception {
        TVGuideSingleViewFragment guide = openGuide(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertEquals(3, guide.recyclerView_channel.getAdapter().getItemCount());
        Integer onAir = programs(guide).getCurrentProgramIndex();
        assertNotNull(onAir);
        EpgModel now = programs(guide).get(onAir);
        String time = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString();
        assertTrue(now.getEpg_start().compareTo(time) <= 0 && time.compareTo(now.getEpg_stop()) < 0);
        assertEquals(View.VISIBLE, row(guide, onAir).label_live.getVisibility());

        DateSelectorRecyclerAdapter dates = (DateSelectorRecyclerAdapter) guide.recyclerView_dateSelector.getAdapter();
        guide.recyclerView_dateSelector.scrollToPosition(8);
        TestApp.idle(300);
        guide.recyclerView_dateSelector.findViewHolderForAdapterPosition(8).itemView.performClick();
        TestApp.idle(1500);
        DateSelectorModel tomorrow = dates.get(8);
        assertEquals(8, dates.getDateSelectedIndex());
        assertTrue(programs(guide).getItemCount() > 0);
        for (EpgModel p : programs(guide).getAllData()) {
            assertTrue(p.getEpg_stop().compareTo(tomorrow.startDate) > 0 && p.getEpg_start().compareTo(tomorrow.stopDate) < 0);
        }
        assertNull(programs(guide).getCurrentProgramIndex());

        // A channel without a logo, bound to a cell that showed another channel's logo.
        ChannelRecyclerAdapter channels = (ChannelRecyclerAdapter) guide.recyclerView_channel.getAdapter();
        ChannelRecyclerAdapter.ChannelViewHolder cell = (ChannelRecyclerAdapter.ChannelViewHolder) guide.recyclerView_channel.findViewHolderForAdapterPosition(0);
        Drawable logo = cell.imgv_channel.getDrawable();
        assertNotNull(logo);
        channels.resetWithData(Collections.singletonList(new ChannelModel(4, "ช่องสี่", "")));
        channels.bindViewHolder(cell, 0);
        assertNotSame(logo, cell.imgv_channel.getDrawable());
    }

    @Test
    public void onAirCellRecycledForARecommendedProgrammeDropsItsLiveLabel() throws Exception {
        TVGuideSingleViewActivity guide = Robolectric.buildActivity(TVGuideSingleViewActivity.class).setup().get();
        TestApp.idle(2500);
        TVGuideSingleProgramRecyclerAdapter programs = (TVGuideSingleProgramRecyclerAdapter) guide.recyclerView_program.getAdapter();
        int onAir = programs.getCurrentProgramIndex();
        TVGuideSingleProgramRecyclerAdapter.EpgProgramViewHolder cell =
                (TVGuideSingleProgramRecyclerAdapter.EpgProgramViewHolder) guide.recyclerView_program.findViewHolderForAdapterPosition(onAir);
        assertEquals(View.VISIBLE, cell.label_live.getVisibility());
        int recommended = 0;
        while (recommended == onAir || !programs.get(recommended).getFlag_recommend()) recommended++;
        programs.bindViewHolder(cell, recommended);
        assertEquals(View.VISIBLE, cell.tv_recommend.getVisibility());
        assertEquals(View.GONE, cell.label_live.getVisibility());
    }

    @Test
    public void memberSetsAndRemovesAReminderFromTheGuide() throws Exception {
        Globals.setFirebaseUID("guide-member");
        TVGuideSingleViewFragment guide = openGuide(Robolectric.buildActivity(HomeActivity.class).setup().get());
        int position = programs(guide).getCurrentProgramIndex();
        EpgModel program = programs(guide).get(position);
        DocumentReference reminderDoc = FirebaseFirestore.getInstance()
                .collection("/users_reminder/guide-member/reminders").document(String.valueOf(program.getId_program()));

        row(guide, position).itemView.findViewById(R.id.btn_reminder).performClick();
        TestApp.idle(1500);
        assertTrue(program.getFlag_reminder());
        assertTrue(row(guide, position).imgv_reminder.isSelected());
        assertTrue(reminderDoc.get().getResult().exists());

        row(guide, position).itemView.findViewById(R.id.btn_reminder).performClick();
        TestApp.idle(1500);
        assertFalse(program.getFlag_reminder());
        assertFalse(row(guide, position).imgv_reminder.isSelected());
        assertFalse(reminderDoc.get().getResult().exists());
    }

    @Test
    public void guestsBellAsksForALogin() throws Exception {
        TVGuideSingleViewFragment guide = openGuide(Robolectric.buildActivity(HomeActivity.class).setup().get());
        int position = programs(guide).getCurrentProgramIndex();

        row(guide, position).itemView.findViewById(R.id.btn_reminder).performClick();
        TestApp.idle(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please log in first", shadowOf(dialog).getMessage().toString());
        assertFalse(programs(guide).get(position).getFlag_reminder());
    }

    @Test
    public void guestsGuideKeepsItsChannelsWhenTheChannelsAnswerBeforeTheReminders() throws Exception {
        TVGuideSingleViewFragment guide = openGuide(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // A guest waits for no reminders: the channel list, answering first, builds the guide
        // at once, and the reminders' answer after it must not build it again.
        guide.countInitialCall = 0;
        EventBus.getDefault().post(new GetChannelEvent(true, ServiceGenerator.createService(NetworkServiceInterface.class).getEpgChannel().execute().body()));
        EventBus.getDefault().post(new GetReminderEvent(false, null));
        TestApp.idle(1500);
        assertEquals(3, guide.recyclerView_channel.getAdapter().getItemCount());
    }

    @Test
    public void gridLoadsEachChannelAndAPickedChannelReturnsToHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TVGuideSingleViewFragment guide = openGuide(home);
        guide.btnTimeView.performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TVGuideMultiViewActivity.class.getName(), request.getComponent().getClassName());

        TVGuideMultiViewActivity grid = Robolectric.buildActivity(TVGuideMultiViewActivity.class, request).setup().get();
        TestApp.idle(2500);
        View gridView = grid.multiChannelTimeFragment.getView();
        eachChannelLoadsAndACellOpensItsPage(home, gridView);

        child(gridView, 1, 0, 0, 2).performClick();
        assertTrue(grid.isFinishing());
        assertEquals(TVGuideMultiViewActivity.RESULT_CODE_SELECT_CHANNEL, shadowOf(grid).getResultCode());
        shadowOf(home).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        TestApp.idle(1500);
        ChannelRecyclerAdapter channels = (ChannelRecyclerAdapter) guide.recyclerView_channel.getAdapter();
        assertEquals(3, channels.getSelectedChannelId());
        assertEquals(3, programs(guide).get(0).getData().id_channel);
    }

    @Test
    public void gridLeftWhileLoadingADateLoadsItOnReturnAndKeepsIt() throws Exception {
        ActivityController<TVGuideMultiViewActivity> screen = Robolectric.buildActivity(TVGuideMultiViewActivity.class).setup();
        TVGuideMultiViewActivity grid = screen.get();
        TestApp.idle(2500);
        leftWhileTomorrowLoads(screen, grid.recyclerView_dateSelector, grid.epgDataForChannel, grid.channelList.get(0).getId());
    }

    @Test
    public void recommendationsFollowTheMembersCommunities() throws Exception {
        FirebaseCloudServer.INSTANCE.createService().joinCommunity(new MemberInterestedRequest("guide-sport", 4, "")).execute();
        NetworkServiceInterface epg = ServiceGenerator.createService(NetworkServiceInterface.class);
        Set<Integer> member = new HashSet<>(), guest = new HashSet<>();
        for (RecommendPojo.MsgDesc r : epg.getEpgRecommend("guide-sport").execute().body().getMsgDesc()) member.add(r.getIdProgram());
        for (RecommendPojo.MsgDesc r : epg.getEpgRecommend("").execute().body().getMsgDesc()) guest.add(r.getIdProgram());
        assertFalse(member.isEmpty());
        assertTrue(member.toString(), Arrays.asList(301, 302).containsAll(member));   // the sport programmes only
        assertFalse(Arrays.asList(301, 302).containsAll(guest));
    }

    @Test
    @Config(qualifiers = "xlarge-mdpi")
    public void tabletGridLoadsEachChannelAndOpensAProgramme() throws Exception {
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        ViewPager pager = home.findViewById(net.evvotec.app.tcapp.R.id.view_pager);
        pager.setCurrentItem(Globals.TAB_PAGE_INDEX_EPG);
        TestApp.idle(2500);
        TVGuideMultiViewFragment guide = (TVGuideMultiViewFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(Globals.TAB_PAGE_INDEX_EPG);
        eachChannelLoadsAndACellOpensItsPage(home, guide.multiChannelTimeFragment.getView());

        leftWhileTomorrowLoads(screen, guide.recyclerView_dateSelector, guide.epgDataForChannel, guide.channelList.get(0).getId());
    }

    /**
     * A grid left before tomorrow's programmes answer loads them on return, and its first row keeps
     * them when the reply for today that was still in flight arrives.
     */
    private static void leftWhileTomorrowLoads(ActivityController<?> screen, RecyclerView dates,
                                               Map<Integer, List<EpgStruct>> rows, int channelId) throws Exception {
        dates.scrollToPosition(8);
        TestApp.idle(300);
        dates.findViewHolderForAdapterPosition(8).itemView.performClick();
        screen.pause().stop();
        TestApp.idle(1500);
        screen.restart().resume();
        TestApp.idle(2500);
        assertEquals(3, rows.size());
        List<EpgStruct> tomorrow = rows.get(0);
        DateSelectorModel today = ((DateSelectorRecyclerAdapter) dates.getAdapter()).get(7);
        EventBus.getDefault().post(new GetEpgMultiDataEvent(true, ServiceGenerator.createService(NetworkServiceInterface.class)
                .getEpgData(new EpgDataRequestObj(channelId, today.startDate, today.stopDate)).execute().body(), 0));
        TestApp.idle(500);
        assertSame(tomorrow, rows.get(0));
    }

    /** The grid has a row of programmes for each channel; a cell opens its page from Home. */
    private static void eachChannelLoadsAndACellOpensItsPage(HomeActivity home, View grid) {
        ViewGroup rows = (ViewGroup) child(grid, 1, 1, 0, 0, 0);
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(((ViewGroup) rows.getChildAt(i)).getChildCount() > 0);
        }
        TextView cell = (TextView) child(rows, 1, 0);
        cell.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(net.evvotec.app.tcapp.TopicPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(cell.getText().toString(), page.getStringExtra("EXTRA_TOPIC_TITLE"));
    }
}
