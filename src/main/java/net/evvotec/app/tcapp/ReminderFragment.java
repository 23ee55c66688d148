/*
 * Shows the user's program reminders in a grid and lets them open, remove, undo a removal or add
 * all episodes of a program. GetReminderProgram loads reminders through CFSReminderManager, keeps
 * the first item per program, fills in each item's on-air text and swaps between the list and a
 * no-data label. Removals change both the local list in ReminderUtils and the server through
 * EpgService; most server and screen changes reload the list after a 500 ms delay. EventBus
 * callbacks arrive only between onStart and onStop, when the fragment is registered.
 */
package net.evvotec.app.tcapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.app.jarvis.network.NetworkServiceInterface;
import net.evvotec.app.jarvis.network.ServiceGenerator;
import net.evvotec.app.jarvis.reminder.GetReminderResponseTo;
import net.evvotec.app.tcapp.WebAPIs.datamodel.TCReminderItem;
import net.evvotec.app.tcapp.adapter.ReminderAdapter;
import net.evvotec.app.tcapp.cfsReminder.CFSReminderManager;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.ReminderUtils;
import net.evvotec.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reminder fragment
 */
public class ReminderFragment extends Fragment implements ReminderAdapter.OnReminderItemClickListener {
    private static final String TAG = "Reminder";

    /**
     * This one list is handed to the adapter and then cleared and refilled in place, so the
     * adapter and the fragment see the same rows.
     */
    private List<TCReminderItem> epgModels;

    private ReminderAdapter mAdapter;

    private AQuery aq;

    /**
     * Host callback for the working bar; it is null before attach and after detach, so every use
     * is guarded.
     */
    private CommonAppInterface mListener;

    private RecyclerView mRecyclerView;

    private GridLayoutManager mGridLayoutManager;

    public static ReminderFragment newInstance() {
        ReminderFragment fragment = new ReminderFragment();
        return fragment;
    }

    /**
     * The list exists from construction, so the adapter built in onCreateView never gets null.
     */
    public ReminderFragment() {
        epgModels = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (CommonAppInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CommonAppInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter and layout manager are made here but only attached to the RecyclerView in
        // onActivityCreated, once the view exists.
        View view = inflater.inflate(R.layout.fragment_reminder, container, false);

        mAdapter = new ReminderAdapter(getActivity(), epgModels);
        mAdapter.setOnItemClickListener(this);

        mGridLayoutManager = new GridLayoutManager(getContext(), 1);

        aq = new AQuery(view);
        aq.id(R.id.lblNoData).typeface(MyApplication.FONT_MAIN_REGULAR);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getView() == null) {
            return;
        }

        aq = new AQuery(getView());

        // The span count starts at 1 and is set in onStart from the screen size.
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_reminder);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        // Show Reminder list on grid view
        GetReminderProgram();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register for event bus
        EventBus.getDefault().register(this);

        // Runs on each start, so the grid also matches an orientation change made while the screen
        // was stopped.
        updateGridLayoutColumn(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister from event bus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateGridLayoutColumn(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_TOPIC_PAGE matches the one used in onReminderItemClick. The delay gives the topic
        // screen's reminder changes time to settle before the list is reloaded.
        if (requestCode == Globals.REQUEST_TOPIC_PAGE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshReminderList();
                }
            }, 500L);
        }
    }

    /**
     * Public entry point to reload the list from the source.
     */
    public void refreshReminderList() {
        GetReminderProgram();
    }

    /**
     * อัพเดทจำนวน column บนกริดบนมุมมอง Reminder
     * - จอเล็ก 1 column
     * - จอ xlarge-size
     *   -- แนวนอน 3 columns
     *   -- แนวตั้ง 2 columns
     *   -- smallest-screen < 800dp (like Nexus7) ให้หักลบ 1 column ดูกำลังเหมาะสมกว่า
     *
     * @param newConfig
     */
    private void updateGridLayoutColumn(Configuration newConfig) {
        // mGridLayoutManager is null until onCreateView has run, so an early call does nothing.
        if (getActivity() == null || getResources() == null || mGridLayoutManager == null)
            return;

        // For example, a large tablet in landscape gets 3 columns; if its smallest width is 600
        // dp, that drops to 2, and portrait drops from 2 to 1.
        int col = 1;

        if (Utils.isTabletLarge(getActivity())) {
            col = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
            // The width check reads the current resources, not newConfig; smallest width does not
            // change on rotation.
            if (getResources().getConfiguration().smallestScreenWidthDp < 800) --col;
        }

        mGridLayoutManager.setSpanCount(col);
        // Setting the adapter again makes the grid lay itself out again with the new span count.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Removes the entry from the local list, then asks the server to delete it. Every delete path
     * in this class calls updateReminderOfProgram with 1, and every restore path calls it with 0.
     */
    private void doRemoveReminder(@NonNull EpisodeHolder epHolder) {
        ReminderUtils.updateReminderOfProgram(getActivity(), 1, null, epHolder);

        DelReminderProgram(convertToEpgData(epHolder));
    }

    /**
     * Shows the working bar until the manager calls back; only onGetReminder does anything here.
     */
    public void GetReminderProgram() {
        if (mListener != null)
            mListener.showWorkingBar();

        CFSReminderManager.Companion.getInstant().getReminder(GetReminderResponseTo.ReminderScreen, new CFSReminderManager.CFSReminderCallback() {
            @Override public void onAddReminder(boolean isSuccess) {

            }

            @Override
            public void onGetReminder(boolean isSuccess, @NotNull ArrayList<TCReminderItem> tcRemindersList) {
                if (mListener != null)
                    mListener.hideWorkingBar();

                // On failure the old rows stay in the adapter but are hidden behind the no-data
                // label.
                if (isSuccess) {
                    epgModels.clear();

                    Date now = new Date();

                    ArrayList<TCReminderItem> tcFilteredRemindersList = new ArrayList<>();
                    // Duplicate check by program id: with items A (program 5), B (program 5) and C
                    // (program 7), only A and C stay. Items with a null program id never match, so
                    // all of them stay.
                    for(TCReminderItem remItem : tcRemindersList) {
                        boolean alreadyExist = false;
                        for(TCReminderItem filtItem : tcFilteredRemindersList) {
                            if(remItem.getId_program() != null && filtItem.getId_program() != null) {
                                if (remItem.getId_program().compareTo(filtItem.getId_program()) == 0) {
                                    alreadyExist = true;
                                }
                            }
                        }

                        if(alreadyExist) {
                            continue;
                        }

                        // A missing or empty start time leaves epgStart null, and the item gets
                        // the unknown-start text.
                        Date epgStart = null;
                        if(!TextUtils.isEmpty(remItem.getEpg_start()))
                            epgStart = Utils.parseStdDateTime(remItem.getEpg_start());
                        if(epgStart != null && epgStart.after(now)) {
                            // ถ้ารายการยังไม่ได้ออกอากาศ
                            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
                            remItem.setOnair_desc(df.format(epgStart));
                        } else {
                            // ถ้ารายการกำลังออกอากาศ หรือ จบไปแล้ว
                            String message = "";
                            try {
                                // getString throws when the fragment is no longer attached; the
                                // description then stays empty rather than ending the loop.
                                message = getString(R.string.unknow_next_epg_start);
                            } catch (Exception e) {
                          // locale not supported..
                            }
                            remItem.setOnair_desc(message);
                        }

                        tcFilteredRemindersList.add(remItem);
                    }

                    epgModels.addAll(tcFilteredRemindersList);

                    // The adapter gets the same list object it already holds, after that list was
                    // refilled.
                    mAdapter.setData(epgModels);

                    if(epgModels.size() > 0) {
                        hideNoDataLabel();
                    } else {
                        showNoDataLabel();
                    }
                } else {
                    showNoDataLabel();
                }
            }

            @Override
            public void onDeleteReminder(boolean isSuccess) {

            }
        });
    }

    /**
     * Depends on aq, which onCreateView sets, so the label can only be toggled once the view
     * exists.
     */
    private void showNoDataLabel() {
        aq.id(R.id.lblNoData).visible();
        aq.id(R.id.recycler_view_reminder).gone();
    }

    private void hideNoDataLabel() {
        aq.id(R.id.lblNoData).gone();
        aq.id(R.id.recycler_view_reminder).visible();
    }

    /**
     * Wraps the episode in an EpgModel and asks EpgService to add it on the server, with this
     * screen's name as the source.
     */
    public void AddReminderProgram(EpgDataPojo.EpgData epgData){

        EpgModel model = new EpgModel();
        model.setId_program(epgData.id_program);

        model.setEpg_start(epgData.epg_start);
        model.setEpg_stop(epgData.epg_stop);
        model.setData(epgData);

        EpgService epg = new EpgService();

        // This result tells the host activity the reminder set changed; getActivity() must be
        // non-null here.
        epg.addReminder(0, 0, model, getContext(), this.getResources().getString(R.string.screen_reminder));
        getActivity().setResult(Globals.RESULT_UPDATE_REMINDER);
    }

    /**
     * Deletes on the server, then removes the local entry using a holder that has only channel,
     * program and episode name; those are the only fields it sets.
     */
    public void DelReminderProgram(EpgDataPojo.EpgData epgData){

        EpgModel model = new EpgModel();
        model.setId_program(epgData.id_program);

        model.setEpg_start(epgData.epg_start);
        model.setEpg_stop(epgData.epg_stop);
        model.setData(epgData);

        EpgService epg = new EpgService();

        epg.deleteReminder(0, 0, model, getContext());

        // Remove from local prefs using a minimal episode holder
        EpisodeHolder epHolder = new EpisodeHolder();
        epHolder.idCh = epgData.id_channel;
        epHolder.idPg = epgData.id_program;
        epHolder.epName = epgData.nam_epg_th;

        ReminderUtils.updateReminderOfProgram(getActivity(), 1, null, epHolder);

        getActivity().setResult(Globals.RESULT_UPDATE_REMINDER);
    }

    /**
     * Only a successful add reloads the list, 500 ms later.
     */
    @Subscribe
    public void onAddReminder(AddReminderEvent event) {
        if (event.isSuccess()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshReminderList();
                }
            }, 500L);
        }
    }

    /**
     * Rebuilds a small holder from the event; the program id is narrowed to int to match
     * EpisodeHolder.idPg.
     */
    @Subscribe
    public void onDeleteReminder(DeleteReminderEvent event) {

        EpisodeHolder epHolder = new EpisodeHolder();
        epHolder.idPg = (int) event.getProgramId();
        epHolder.idCh = event.getChannelId();
        epHolder.epName = event.getProgramName();

        if(event.isSuccess()) {
            updateLocalReminderWhenDeleteItem(epHolder);
        } else {
            // Fail to remove from server, removed from prefs by accident/manually
            ReminderUtils.updateReminderOfProgram(getActivity(), 0, null, epHolder);

            Utils.showNotifyToast(getContext(), R.string.msg_process_failed_try_again);
        }
    }

    /**
     * Runs after a server delete succeeds: removes the local entry, reloads after 500 ms, and when
     * undo is on, offers a snackbar to undo.
     */
    private void updateLocalReminderWhenDeleteItem(@NonNull EpisodeHolder epHolder) {
        ReminderUtils.updateReminderOfProgram(getActivity(), 1, null, epHolder);

        // Update grid
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshReminderList();
            }
        }, 500L);

        // With undo turned off the work ends here, after the reload has been scheduled.
        if (Globals.ENABLE_FEATURE_UNDO_REMINDER == false) {
            return;
        }

        // The list still holds the deleted row until the refresh above runs; undo re-adds that
        // whole item, or, when it is not there, one rebuilt from the minimal holder.
        EpgDataPojo.EpgData deleted = convertToEpgData(epHolder);
        // The loop does not stop at a match, so when several rows share channel and program, the
        // last one is used.
        for (TCReminderItem item : epgModels) {
            if (item.getId_channel() != null && item.getId_program() != null
                    && item.getId_channel() == epHolder.idCh && item.getId_program() == epHolder.idPg)
                deleted = CFSReminderManager.Companion.getInstant().reminderItemToEpgData(item);
        }
        final EpgDataPojo.EpgData restored = deleted;

        // The undo snackbar stays for LENGTH_LONG and names the removed episode.
        Utils.getSnackbar(getActivity(),
                "ลบการแจ้งเตือน " + epHolder.epName + " เรียบร้อยแล้ว",
                R.string.title_snackbar_undo,
                Snackbar.LENGTH_LONG,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo restores the local entry first, then re-adds the deleted item on the
                        // server.
                        ReminderUtils.updateReminderOfProgram(getActivity(), 0, null, epHolder);

                        // Re-adding on the server leads, through AddReminderEvent, to a reload of
                        // the list.
                        AddReminderProgram(restored);
                    }
                }).show();
    }

    /**
     * Turns the tapped row into a FeedItem marked as a reminder and not live, logs an analytics
     * event, and opens the topic page for a result. Any error, such as a position no longer in the
     * list, is logged rather than thrown.
     */
    @Override
    public void onReminderItemClick(View view, int position) {

        try {
            FeedItem feed = CFSReminderManager.Companion.getInstant().reminderItemToFeedItem(epgModels.get(position));
            feed.setFlag_reminder(true);
            feed.setLive_ep_flag(0);

            if (getActivity() != null) {
                TCAnalytic.Companion.getInstant(getActivity())
                        .sendEvents(
                                getResources().getString(R.string.screen_reminder),
                                getResources().getString(R.string.show_program_by_reminder_view_list),
                                getResources().getString(R.string.show_program_by_reminder_view_list),
                                "", feed.getNam_channel_th(), feed.getNam_epg_th(), feed.getNam_epg_th(),
                                feed.getCommunity(), position);
            }

            Intent intent = new Intent(getActivity(), TopicPageActivity.class);
            intent.putExtra("EXTRA_TOPIC_TITLE", feed.getNam_epg_th());
            intent.putExtra("EXTRA_TOPIC_POST_ID", feed.getId_post());

            Gson gson = new Gson();
            String json = gson.toJson(feed, FeedItem.class);
            intent.putExtra("EXTRA_TOPIC_OBJECT", json);
            intent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false);
            intent.putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name());

            // The result comes back in onActivityResult, which reloads the list.
            startActivityForResult(intent, Globals.REQUEST_TOPIC_PAGE);

        } catch (Exception ex) {
            Utils.logError(TAG, ex);
        }

    }

    /**
     * Takes the row's item from the view tag, not from the position, and looks for it by channel
     * and program in the local reminder list. A match is removed through doRemoveReminder with the
     * stored holder.
     */
    @Override
    public void onAlarmClockClick(View view, int position) {

        TCReminderItem epgItem = (TCReminderItem) view.getTag();

        List<EpisodeHolder> stringArrayList = ReminderUtils.getListReminderPrograms(getContext());

        boolean found = false;
        for(EpisodeHolder remPg : stringArrayList) {
            if(epgItem.getId_channel() != null && epgItem.getId_program() != null) {
                if (epgItem.getId_channel() == remPg.idCh && epgItem.getId_program() == remPg.idPg) {
                    doRemoveReminder(remPg);
                    found = true;
                    break;
                }
            }
        }

        // Only this branch schedules a reload here; the found branch relies on the delete event.
        if(found == false) {
            // case if user removes item multiple times if listview is not refreshed yet.
            DelReminderProgram(CFSReminderManager.Companion.getInstant().reminderItemToEpgData(epgItem));

            // Update grid
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshReminderList();
                }
            }, 500L);
        }
    }

    /**
     * Adds every episode of the tapped program, but only when the program is in the local reminder
     * list; with no match nothing happens.
     */
    @Override
    public void onAllEpisodeClick(View view, int position, boolean isAll) {
        TCReminderItem epgItem = (TCReminderItem) view.getTag();

        List<EpisodeHolder> stringArrayList = ReminderUtils.getListReminderPrograms(getContext());

        for(EpisodeHolder remPg : stringArrayList) {

            if (epgItem.getId_channel() == remPg.idCh && epgItem.getId_program() == remPg.idPg) {
                addAllEpisode(remPg);
                break;
            }
        }
    }

    /**
     * Asks for the channel's EPG from the held episode's start date to the same day one year
     * later, both written as yyyy-MM-dd, and adds a reminder for each matching episode.
     */
    private void addAllEpisode(EpisodeHolder epgItem) {

        Date now = epgItem.dtStart;
        Date tonow = new Date(now.getTime());
        tonow.setYear(tonow.getYear() + 1);// one year after the start date

        String strDateStart = Globals.getStringFormatFromDate(now, "yyyy-MM-dd");
        String strDateEnd =  Globals.getStringFormatFromDate(tonow, "yyyy-MM-dd");

        ServiceGenerator.createService(NetworkServiceInterface.class)
                .getEpgData(new EpgDataRequestObj(epgItem.idCh, strDateStart, strDateEnd))
                .enqueue(new Callback<EpgDataPojo>() {
                    @Override
                    public void onResponse(@NonNull Call<EpgDataPojo> call, @NonNull Response<EpgDataPojo> response) {
                        // The screen may have been left while the request was under way.
                        if (getActivity() == null)
                            return;

                        if(response.isSuccessful() && response.body() != null) {

                            // A successful response without a message body ends quietly; nothing
                            // is added.
                            if (response.body().getMsgDesc() == null) {
                                return;
                            }

                            List<EpgDataPojo.EpgData> epgData = response.body().getMsgDesc().getEpgData();

                            for(EpgDataPojo.EpgData data : epgData) {
                                // Each episode of the held program on the same channel triggers a
                                // separate server add.
                                if(data.id_program == epgItem.idPg && data.id_channel == epgItem.idCh) {
                                    // add event to server
                                    AddReminderProgram(data);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<EpgDataPojo> call, @NonNull Throwable t) {
                        // A network failure is only logged; no message reaches the user and no
                        // reminders are added.
                        Logger.d("error calling POST on /get_epgdata \nthrowable: " + t.getLocalizedMessage());
                    }
                });

    }

    /**
     * Builds server-side episode data from a holder. A uuidEp that is not numeric gives id_epg 0
     * and a warning. Missing start or stop becomes an empty string; otherwise Date.toString is
     * used.
     */
    private EpgDataPojo.EpgData convertToEpgData(@NonNull EpisodeHolder epHolder) {
        EpgDataPojo.EpgData epgData = new EpgDataPojo().getEpgData();

        try {
            epgData.id_epg = Long.parseLong(epHolder.uuidEp);
        } catch (Exception e) {
            epgData.id_epg = 0;
            Log.w(TAG, "convertToEpgData: Failed to parseLong(uuidEp)!!");
        }
        epgData.card_type = "topic";
        epgData.json_data = "";
        epgData.epg_image = epHolder.pathThumbnail;
        epgData.nam_epg_th = epHolder.epName;
        epgData.desc_epg_th = epHolder.epDesc;

        epgData.epg_start = (epHolder.dtStart != null) ? epHolder.dtStart.toString() : "";
        epgData.epg_stop = (epHolder.dtStop != null) ? epHolder.dtStop.toString() : "";
        epgData.epg_video_type = "";
        epgData.epg_video_url = "";
        epgData.url_live = epHolder.vdoStreamingUrl;
        // The live and on-demand flags come from the holder's own checks, and every counter and
        // owner field is zeroed or emptied.
        epgData.live_ep_flag = epHolder.isLiveContent() ? 1 : 0;
        epgData.ondemand = epHolder.isEpisodeCatchUp() ? 1 : 0;
        epgData.timeshift = 0;
        epgData.comment_off = 0;
        epgData.channel_pin = 0;
        epgData.like_flag = 0;

        epgData.id_program = epHolder.idPg;
        epgData.id_channel = epHolder.idCh;
        epgData.channel_image = epHolder.pathImage;
        epgData.nam_channel_th = epHolder.chName;
        epgData.likes = 0;
        epgData.comments = 0;
        epgData.views = 0;

        epgData.owner_id = 0;
        epgData.owner_name = "";
        epgData.owner_img = "";
        epgData.message = "";
        epgData.community = "";
        epgData.onair_desc = "";

        return epgData;
    }
}
