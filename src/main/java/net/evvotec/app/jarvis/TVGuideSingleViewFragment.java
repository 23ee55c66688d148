/*
 * Shows one channel's TV guide as three linked lists: a horizontal strip of channels, a horizontal
 * strip of fifteen days centred on today, and a vertical list of the selected channel's programs
 * for the selected day. EpgService requests are answered through EventBus events. The channel and
 * reminder responses are counted in countInitialCall until onSuccessCallInitialData fills the
 * strips. Each program fetch goes from getEpgProgramList to onGetEpgData on a background thread,
 * then to onProcessedEpgData on the main thread. The recommend and reminder id sets flag each
 * program as it is built, and indicatorLoadCount keeps the spinner up while counted work is
 * pending.
 */
package net.evvotec.app.jarvis;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.eventbus.GetChannelEvent;
import net.evvotec.app.jarvis.eventbus.GetEpgDataEvent;
import net.evvotec.app.jarvis.eventbus.GetRecommendEvent;
import net.evvotec.app.jarvis.eventbus.GetReminderEvent;
import net.evvotec.app.jarvis.eventbus.ProcessedEpgDataEvent;
import net.evvotec.app.jarvis.interfaces.EpgItemClickedListener;
import net.evvotec.app.jarvis.managers.CenterLinearLayoutManager;
import net.evvotec.app.jarvis.models.ChannelModel;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.models.EpgChannelPojo;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.RecommendPojo;
import net.evvotec.app.jarvis.models.ReminderPojo;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.app.jarvis.utils.ColorUtils;
import net.evvotec.app.jarvis.utils.DateUtils;
import net.evvotec.app.jarvis.utils.HorizontalSpaceItemDecoration;
import net.evvotec.app.jarvis.utils.LayoutUtils;
import net.evvotec.app.jarvis.utils.LineDividerPaintDecoration;
import net.evvotec.app.jarvis.utils.SimpleTimer;
import net.evvotec.app.jarvis.views.adapters.ChannelRecyclerAdapter;
import net.evvotec.app.jarvis.views.adapters.DateSelectorRecyclerAdapter;
import net.evvotec.app.jarvis.views.adapters.TVGuideSingleProgramRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

public class TVGuideSingleViewFragment extends Fragment implements View.OnClickListener, ChannelRecyclerAdapter.RecyclerChannelListClickListener, DateSelectorRecyclerAdapter.RecyclerDateSelectorClickListener, TVGuideSingleProgramRecyclerAdapter.RecyclerProgramClickListener {

    private static final String TAG = "TVGuideSingleView";
    private static final String ARG_SHOW_TIMEVIEW_ICON = "ARG_SHOW_TIMEVIEW_ICON";
    private static final String ARG_MEMBER_UID = "ARG_MEMBER_UID";
    /**
     * Read from the arguments in onCreate; when false, the button and underlined text that ask the
     * host for the multi-channel view are hidden.
     */
    private boolean bShowTimeViewIcon;

    ProgressBar indicator_loading_gray;
    View btnTimeView;
    TextView textTimeView;
    View viewNowProgram;

    /**
     * Bundle keys for the state written in onSaveInstanceState; the three list keys must all
     * unwrap to non-null for createRecyclerAdapterFromSavedState to reuse them instead of
     * reloading from the network.
     */
    private static final String KEY_SAVE_DATE_SELECTEDINDEX="key_save_dateSelectedIndex";
    private static final String KEY_SAVE_DATELIST="key_save_dateList";
    private static final String KEY_SAVE_CHANNEL_SELECTEDINDEX="key_save_channelSelectedIndex";
    private static final String KEY_SAVE_CHANNELLIST="key_save_channelList";
    private static final String KEY_SAVE_PROGRAMLIST="key_save_programList";
    private static final String KEY_SAVE_RECOMMENDSET="key_save_recommendSet";
    private static final String KEY_SAVE_REMINDERSET="key_save_reminderSet";

    RecyclerView recyclerView_channel;
    RecyclerView recyclerView_program;
    RecyclerView recyclerView_dateSelector;
    /**
     * Hand-off buffer filled by onGetEpgChannel and consumed by onSuccessCallInitialData, which
     * sets it back to null on both its success and failure paths.
     */
    List<ChannelModel> channelList;
    /**
     * Static, so a listener set through any instance is shared by every instance of this fragment
     * and stays referenced after the fragment is gone; every call site checks it for null first.
     */
    private static TVGuideSingleViewListener mTVGuideListener;
    private ChannelRecyclerAdapter adapterChannel;
    private TVGuideSingleProgramRecyclerAdapter adapterProgram;
    private DateSelectorRecyclerAdapter adapterDateSelector;

    /**
     * Static like mTVGuideListener; recyclerProgramClicked does nothing while it is null.
     */
    private static EpgItemClickedListener mEpgItemClickedListener;

    /**
     * onSuccessCallInitialData runs when countInitialCall equals completeInitialCall.
     * getInitialData sends two counted requests, channels and reminders, and onGetRecommend also
     * adds to the count. After the first setup the counter sits at 2, so later reminder responses
     * push it past 2 without rerunning the setup.
     */
    int countInitialCall = 0;
    boolean successGetChannel = false;
    boolean successGetRecommend = false;
    boolean successGetReminder = false;
    static final int completeInitialCall = 2;

    /**
     * Program ids looked up in onGetEpgData to flag each EpgModel as recommended or reminded; both
     * sets are saved in onSaveInstanceState and cast back in restoreState.
     */
    HashSet<Long> recommendSet = new HashSet<>();
    HashSet<Long> reminderSet = new HashSet<>();
    public String memberUid = "";

    /**
     * Set by newInstance directly rather than through the arguments, so a fragment re-created by
     * the system starts with 0, which makes setInitialChannelIdSelected skip its search. Clicks,
     * recyclerProgramClicked and selectChannelAndDayOfMonth update it afterwards.
     */
    int channelId = 0;
    String dayOfMonth = "0";
    /**
     * Number of spinner holds currently taken; see showLoadingIndicator and hideLoadingIndicator.
     */
    int indicatorLoadCount = 0;
    /**
     * Set in onStop when loading was interrupted; onStart then repeats either the whole initial
     * load or only the program request, the initial load taking priority.
     */
    boolean reloadInitialData = false;
    boolean reloadProgramListOnStart = false;

    /**
     * Each fire recomputes the on-air program without a refresh, so the highlight moves on as time
     * passes. The timer is started in onStart and stopped in onStop.
     */
    SimpleTimer refreshTimer = new SimpleTimer() {
        @Override
        public void onTimer() {
            Logger.d("OnTimer Fire...!");
            setCurrentProgram(false);
        }
    };

    /**
     * Callbacks to the host: the request for the multi-channel view, the channel and date chosen,
     * a reminder tap made without a member id, and reminders the server accepted adding or
     * deleting.
     */
    public interface TVGuideSingleViewListener {
        void onGotoMultiChannelView();
        void onSelectedChannel(ChannelModel channelModel);
        void onSelectedDate(DateSelectorModel dateSelectorModel);
        void onRequireMember();
        void onAddReminder(int channelId, long programId, String programName);
        void onDelReminder(int channelId, long programId, String programName);
    }

    /**
     * The time-view flag and member id go into the arguments; the default channel id goes straight
     * into the field and is matched against the loaded channels in setInitialChannelIdSelected.
     */
    public static TVGuideSingleViewFragment newInstance(boolean bShowTimerViewIcon, String memberUid, int defaultChannelId) {
        TVGuideSingleViewFragment fragment = new TVGuideSingleViewFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_TIMEVIEW_ICON, bShowTimerViewIcon);
        args.putString(ARG_MEMBER_UID, memberUid);
        fragment.setArguments(args);
        fragment.channelId = defaultChannelId;
        return fragment;
    }

    public TVGuideSingleViewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean falls back to true, so the time-view controls show unless the argument is
            // explicitly false.
            bShowTimeViewIcon = getArguments().getBoolean(ARG_SHOW_TIMEVIEW_ICON, true);
            memberUid = getArguments().getString(ARG_MEMBER_UID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tvguide_single_view, container, false);
    }

    /**
     * Looks up the views and wires clicks, then registers with EventBus before initialAll, because
     * initialAll may send requests whose responses arrive only as events to registered
     * subscribers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        indicator_loading_gray = (ProgressBar) getView().findViewById(R.id.indicator_loading_gray);
        // MULTIPLY tints the spinner's indeterminate drawable with the dark gray colour.
        indicator_loading_gray.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray_dark), PorterDuff.Mode.MULTIPLY);

        recyclerView_channel = (RecyclerView) getView().findViewById(R.id.recyclerView_channel);
        recyclerView_program = (RecyclerView) getView().findViewById(R.id.recyclerView_program);
        recyclerView_dateSelector = (RecyclerView) getView().findViewById(R.id.recyclerView_dateSelector);

        btnTimeView = getView().findViewById(R.id.btn_timeView);
        textTimeView = (TextView) getView().findViewById(R.id.tv_timeView);
        viewNowProgram = getView().findViewById(R.id.rlayout_nowProgram);

        btnTimeView.setOnClickListener(this);
        textTimeView.setOnClickListener(this);
        viewNowProgram.setOnClickListener(this);


        // GONE rather than INVISIBLE, so the hidden controls take no layout space.
        if (!bShowTimeViewIcon) {
            btnTimeView.setVisibility(View.GONE);
            textTimeView.setVisibility(View.GONE);
        }

        EventBus.getDefault().register(this);
        initialAll(savedInstanceState);
    }

    /**
     * Re-registers after onStop's unregister. The isRegistered check matters on the first start,
     * which follows onActivityCreated's registration, since EventBus throws when a subscriber
     * registers twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A repeated initial load already fetches the program list once it completes, so at most
        // one of the two reloads is done.
        if (reloadInitialData) {
            reloadInitialData = false;
            getInitialData();
        } else if (reloadProgramListOnStart) {
            reloadProgramListOnStart = false;
            getEpgProgramList();
        }
        refreshTimer.startDelayed(60 * 1000, 5 * 1000);
    }

    /**
     * Stops event delivery and the timer, then winds back loading that was interrupted.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        refreshTimer.stop();

        // The initial load was still running: reload it on the next start only if no channels were
        // shown yet, and clear the counters so the new getInitialData starts from zero.
        if (countInitialCall < completeInitialCall) {
            reloadInitialData = adapterChannel.getItemCount() == 0;
            resetCallApiState();
            hideLoadingIndicator();
        }

        // Responses still pending are not delivered while unregistered, so their loading count is
        // dropped here and the program list is requested again on the next onStart.
        if (indicatorLoadCount > 0) {
            // countInitialCall was just reset to 0 when the initial load was unfinished, so the
            // program list is refetched only after a completed initial load.
            reloadProgramListOnStart = countInitialCall >= completeInitialCall;
            indicatorLoadCount = 0;
            indicator_loading_gray.setVisibility(View.GONE);
        }
        super.onStop();
    }

    /**
     * Saves the three adapters' lists with Parceler plus both selection indexes and both id sets;
     * initialAll and restoreState read them back by the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_SAVE_DATELIST, Parcels.wrap(adapterDateSelector.getAllData()));
        outState.putInt(KEY_SAVE_DATE_SELECTEDINDEX, adapterDateSelector.getDateSelectedIndex());
        outState.putParcelable(KEY_SAVE_CHANNELLIST, Parcels.wrap(adapterChannel.getAllData()));
        outState.putInt(KEY_SAVE_CHANNEL_SELECTEDINDEX, adapterChannel.getChannelSelectedIndex());
        outState.putParcelable(KEY_SAVE_PROGRAMLIST, Parcels.wrap(adapterProgram.getAllData()));
        outState.putSerializable(KEY_SAVE_RECOMMENDSET, recommendSet);
        outState.putSerializable(KEY_SAVE_REMINDERSET, reminderSet);
    }

    /**
     * Dispatches by view identity; the time button and its text trigger the same action.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(btnTimeView) || v.equals(textTimeView)) {
            clickTimeView();
        }
        if (v.equals(viewNowProgram)) {
            clickNowProgram();
        }
    }

    public int getChannelId() {
        return channelId;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    /**
     * Adapters must exist before the three setUp methods attach them to their lists. Saved lists
     * are reused only when all three are present; otherwise empty adapters are built and the data
     * is loaded from the network, and selections are restored only together with saved lists.
     */
    public void initialAll(Bundle savedInstanceState) {
        setUpUI();

        boolean bCreateComplete = false;

        if (savedInstanceState!=null) {
            bCreateComplete = createRecyclerAdapterFromSavedState(savedInstanceState);
        }
        if (!bCreateComplete) {
            createRecyclerAdapter();
        }

        setUpChannelRecyclerView();
        setUpDateSelectorRecyclerView();
        setUpProgramRecyclerView();

        if (bCreateComplete) {
            restoreState(savedInstanceState);
        } else {
            getInitialData();
        }
    }

    public void setUpUI() {
        // Underline timeView
        textTimeView.setPaintFlags(textTimeView.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
    }

    private void createRecyclerAdapter() {
        // Initial Adapter
        adapterChannel = new ChannelRecyclerAdapter(getContext(), new ArrayList<ChannelModel>());
        adapterChannel.setItemListener(this);
        adapterDateSelector = new DateSelectorRecyclerAdapter(getContext(), new ArrayList<DateSelectorModel>());
        adapterDateSelector.setItemListener(this);
        adapterProgram = new TVGuideSingleProgramRecyclerAdapter(getContext(), new ArrayList<EpgModel>());
        adapterProgram.setItemListener(this);
    }

    /**
     * Returns false without touching the adapters when any list is missing, leaving initialAll to
     * build empty ones.
     */
    private boolean createRecyclerAdapterFromSavedState(Bundle savedInstanceState) {
        List<ChannelModel> channelListSaveToBundle = Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_CHANNELLIST));
        List<DateSelectorModel> dateSelectorListSaveToBundle = Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_DATELIST));
        List<EpgModel> programListSaveToBundle = Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_PROGRAMLIST));

        if (dateSelectorListSaveToBundle==null || channelListSaveToBundle==null ||programListSaveToBundle==null) {
            return false;
        }

        adapterChannel = new ChannelRecyclerAdapter(getContext(), channelListSaveToBundle);
        adapterChannel.setItemListener(this);
        adapterDateSelector = new DateSelectorRecyclerAdapter(getContext(), dateSelectorListSaveToBundle);
        adapterDateSelector.setItemListener(this);
        adapterProgram = new TVGuideSingleProgramRecyclerAdapter(getContext(), programListSaveToBundle);
        adapterProgram.setItemListener(this);
        return true;
    }

    private void setUpChannelRecyclerView() {
        recyclerView_channel.setAdapter(adapterChannel);
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView_channel.setLayoutManager(layoutManager);
        HorizontalSpaceItemDecoration spaceItemDecoration = new HorizontalSpaceItemDecoration(getContext(), 2);
        recyclerView_channel.addItemDecoration(spaceItemDecoration);
    }

    private void setUpDateSelectorRecyclerView() {
        recyclerView_dateSelector.setAdapter(adapterDateSelector);
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView_dateSelector.setLayoutManager(layoutManager);
    }

    private void setUpProgramRecyclerView() {
        recyclerView_program.setAdapter(adapterProgram);
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView_program.setLayoutManager(layoutManager);
        LineDividerPaintDecoration itemDivider = new LineDividerPaintDecoration(getContext(), ContextCompat.getColor(getContext(), R.color.gray_primary), 1, 0, 0);
        recyclerView_program.addItemDecoration(itemDivider);
    }

    /**
     * Runs after the adapters were rebuilt from saved lists: the id sets come back from
     * Serializable, the saved selections are reapplied, both strips are centred on them, and the
     * on-air highlight is recalculated without a refresh.
     */
    private void restoreState(Bundle savedInstanceState) {
        recommendSet = (HashSet) savedInstanceState.getSerializable(KEY_SAVE_RECOMMENDSET);
        reminderSet = (HashSet) savedInstanceState.getSerializable(KEY_SAVE_REMINDERSET);

        int dateSelectedIndex = savedInstanceState.getInt(KEY_SAVE_DATE_SELECTEDINDEX);
        int channelSelectedIndex = savedInstanceState.getInt(KEY_SAVE_CHANNEL_SELECTEDINDEX);
        adapterDateSelector.setDateSelectedIndex(dateSelectedIndex);
        adapterChannel.setChannelSelectedIndex(channelSelectedIndex);

        scrollToCurrentChannelWithOutAnimate();
        scrollToCurrentDateWithOutAnimate();

        // set program currentIndex;
        setCurrentProgram(false);
    }

    /* **************Main Process*******************/



    private void clickTimeView() {
        // Ignored when no host listener is set.
        if (mTVGuideListener != null) {
            mTVGuideListener.onGotoMultiChannelView();
        }
    }

    /**
     * Jumps to what is on now. calculateCurrentDateIndex returns null when today is not in the
     * date list, and the tap is then ignored. If today is already selected, the strips scroll back
     * to their selections and the program list scrolls to the on-air row; otherwise the date
     * switches to today and its programs are fetched, and refreshEpgProgram then positions the
     * list on the on-air row.
     */
    private void clickNowProgram() {
        Integer currentDateIndex = adapterDateSelector.calculateCurrentDateIndex();
        if (currentDateIndex==null) {
            return;
        }

        if (adapterDateSelector.getDateSelectedIndex() == currentDateIndex) {
            recyclerView_channel.smoothScrollToPosition(adapterChannel.getChannelSelectedIndex());
            recyclerView_dateSelector.smoothScrollToPosition(adapterDateSelector.getDateSelectedIndex());
            final Integer currentProgramIndex = adapterProgram.getCurrentProgramIndex();
            if (currentProgramIndex!=null) {
                // Each post waits for the main-thread messages queued before it, so the program
                // scroll runs two queue passes after the strip scrolls were started.
                recyclerView_channel.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView_dateSelector.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView_program.smoothScrollToPosition(currentProgramIndex);
                            }
                        });
                    }
                });
            }
        } else {
            recyclerView_channel.smoothScrollToPosition(adapterChannel.getChannelSelectedIndex());

            // CHANGE DATE !!!
            recyclerView_channel.post(new Runnable() {
                @Override
                public void run() {
                    changeNewDateSelectedTo(currentDateIndex);

                    recyclerView_channel.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView_dateSelector.post(new Runnable() {
                                @Override
                                public void run() {
                                    getEpgProgramList();
                                }
                            });
                        }
                    });
                }
            });
        }

    }

    /**
     * Applies a channel and day chosen elsewhere; the values are stored for the getters, then
     * matched against the loaded lists by handleSendBackSelectedChannel.
     */
    public void selectChannelAndDayOfMonth(int channelId, String dayOfMonth) {
        this.channelId = channelId;
        this.dayOfMonth = dayOfMonth;
        Logger.d("onActivityResult:: channelId: " + channelId + "| dayOfMonthSelected: " + dayOfMonth);
        handleSendBackSelectedChannel(channelId, dayOfMonth);
    }

    /**
     * Counters are cleared first so that the channel and reminder responses can reach
     * completeInitialCall. One spinner hold is taken for both requests.
     */
    public void getInitialData() {
        resetCallApiState();
        EpgService service = new EpgService();

        showLoadingIndicator();

        service.getEpgChannel();
        service.getEpgReminder();
    }

    public boolean isSuccessGetChannel() {
        return successGetChannel;
    }

    /**
     * Runs once the initial responses are in. Only the channel response is required: a failed
     * reminder call still lets the guide load, just without reminder flags. Index 7 is today in
     * createDateList's fifteen days, so the date strip starts on today before the program list for
     * the selected channel is fetched.
     */
    private void onSuccessCallInitialData() {
        if (successGetChannel) {
            Logger.d("Success getting initial data.");
            List<DateSelectorModel> dateList = createDateList();

            hideLoadingIndicator();

            boolean bSuccessCallInitialData = false;
            if (successGetReminder) {
                bSuccessCallInitialData = true;
            }

            adapterChannel.resetWithData(channelList);
            setInitialChannelIdSelected(channelId, channelList);
            scrollToCurrentChannelWithOutAnimate();

            adapterDateSelector.setDateSelectedIndex(7);
            adapterDateSelector.resetWithData(dateList);
            recyclerView_dateSelector.smoothScrollToPosition(7);
            // createDateList always returns fifteen entries, so this passes and the host hears of
            // today's date.
            if (dateList.size()>7) {
                DateSelectorModel currentDateModel = dateList.get(7);
                if (mTVGuideListener!=null) {
                    mTVGuideListener.onSelectedDate(currentDateModel);
                }
            }

            getEpgProgramList();


        } else {
            Logger.d("Failed to get initial data.");
            hideLoadingIndicator();
        }

        this.channelList = null;
    }

    /**
     * Reports the first channel to the host up front; then, for a positive id, selects the
     * matching channel and reports it again only when it is not at index 0, which was already
     * reported. Example: ids [5, 9, 12] and initChannelId 9 select index 1 and report channel 9
     * after channel 5. An id of 0 or one matching nothing leaves the adapter's selection as it
     * was.
     */
    private void setInitialChannelIdSelected(int initChannelId, List<ChannelModel> _channelList) {
        if (_channelList.size()>0) {
            ChannelModel channelModel = _channelList.get(0);
            if (mTVGuideListener!=null) {
                mTVGuideListener.onSelectedChannel(channelModel);
            }
        }

        if (initChannelId<=0) {
            return;
        }
        for (int i = 0; i < _channelList.size(); i++) {
            if (initChannelId==_channelList.get(i).getId()) {
                adapterChannel.setChannelSelectedIndex(i);
                if (mTVGuideListener!=null && i>0) {
                    mTVGuideListener.onSelectedChannel(_channelList.get(i));
                }
                break;
            }
        }
    }

    /**
     * Reads the channel and date selected in the adapters, not the channelId field. When the
     * selected channel id is not positive, as before any channels are loaded, nothing is requested
     * and no spinner hold is taken. The response returns through onGetEpgData.
     */
    private void getEpgProgramList() {
        EpgService service = new EpgService();
        int channelId = adapterChannel.getSelectedChannelId();
        DateSelectorModel dateSelector = adapterDateSelector.getSelectedDateModel();
        if (channelId>0) {
            showLoadingIndicator();
            if (dateSelector != null) {
                service.getEpgData(channelId, dateSelector.startDate, dateSelector.stopDate);
            }
        }
    }

    /**
     * Recomputes the on-air row and rebinds every row so the highlight moves. The timer and
     * restoreState pass false; refreshEpgProgram passes true after loading a fresh list.
     */
    private void setCurrentProgram(boolean bRefresh) {
        Integer currentIndex = adapterProgram.calculateCurrentProgramIndex(bRefresh);
        adapterProgram.setCurrentProgramIndex(currentIndex);
        adapterProgram.notifyDataSetChanged();

    }

    /**
     * Clears the old on-air index before loading the new rows so it cannot point into them, then,
     * after layout, scrolls the on-air row to the vertical centre. Example: a 900 px list and a
     * 150 px row give an offset of 450 - 75 = 375; the max with 0 keeps the offset from going
     * negative when the list is shorter than a row.
     */
    private void refreshEpgProgram(List<EpgModel> epgModelList) {
        adapterProgram.setCurrentProgramIndex(null);
        adapterProgram.resetWithData(epgModelList);
        setCurrentProgram(true);
        final Integer currentIndex = adapterProgram.getCurrentProgramIndex();
        if (currentIndex!=null) {
            recyclerView_program.post(new Runnable() {
                @Override
                public void run() {
                    // Posted work can run after the fragment has left its activity, when
                    // getResources would throw, so it returns early.
                    if (getActivity()==null || getActivity().isFinishing()) {
                        return;
                    }
                    int targetHeight = (int) (getResources().getDimension(R.dimen.recyclerView_tvguideProgram_height) + LayoutUtils.dpToPx(1));
                    int offset = Math.max((int) ((recyclerView_program.getHeight() / 2.0) - (targetHeight / 2.0)), 0);
                    ((LinearLayoutManager) recyclerView_program.getLayoutManager()).scrollToPositionWithOffset(currentIndex, offset);
                }
            });
        }
    }

    /**
     * Animated form, used by clickNowProgram.
     */
    private void changeNewDateSelectedTo(int dateSelected) {
        setDateSelectStateToPosition(dateSelected);
        recyclerView_dateSelector.smoothScrollToPosition(dateSelected);
    }

    /**
     * Moves the date highlight. The old index is read before setDateSelectedIndex overwrites it. A
     * visible cell is recoloured directly, gray when deselected and its weekday colour when
     * selected; a cell without a bound view is marked changed so it rebinds with the new state.
     */
    private void setDateSelectStateToPosition(int dateSelected){
        RecyclerView.ViewHolder vHReplace = recyclerView_dateSelector.findViewHolderForAdapterPosition(adapterDateSelector.getDateSelectedIndex());
        if (vHReplace!=null) {
            vHReplace.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_disable_secondary));
        } else {
            adapterDateSelector.notifyItemChanged(adapterDateSelector.getDateSelectedIndex());
        }
        adapterDateSelector.setDateSelectedIndex(dateSelected);
        DateSelectorModel dateSelector = adapterDateSelector.get(dateSelected);
        RecyclerView.ViewHolder vH = recyclerView_dateSelector.findViewHolderForAdapterPosition(dateSelected);
        if (vH!=null && dateSelector!=null) {
            vH.itemView.setBackgroundColor(ColorUtils.epgColorOfDay(getContext(), dateSelector.dayOfWeekNumber));
        } else {
            adapterDateSelector.notifyItemChanged(dateSelected);
        }
    }

    /**
     * Jump form, used when a selection is applied from outside.
     */
    private void changeNewDateSelectedToWithOutAnimate(int dateSelected) {
        setDateSelectStateToPosition(dateSelected);
        scrollToCurrentDateWithOutAnimate();
    }

    /**
     * Posted so the strip's width is known; centres the selected date. Example: a 1080 px strip
     * and 120 px cells give an offset of 540 - 60 = 480.
     */
    private void scrollToCurrentDateWithOutAnimate() {
        recyclerView_dateSelector.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity()==null || getActivity().isFinishing()) {
                    return;
                }
                int targetWidth = (int) (getResources().getDimension(R.dimen.recyclerCell_date_width));
                int offset = Math.max((int) (recyclerView_dateSelector.getWidth() / 2.0 - targetWidth/ 2.0), 0);
                ((LinearLayoutManager) recyclerView_dateSelector.getLayoutManager()).scrollToPositionWithOffset(adapterDateSelector.getDateSelectedIndex(), offset);
            }
        });

    }

    /**
     * Moves the channel highlight the way setDateSelectStateToPosition moves the date one, using
     * the logo's background: gray for the old channel, white for the new one. The strip then
     * recentres.
     */
    private void changeNewChannelSelectedTo(int channelSelected) {
        ChannelRecyclerAdapter.ChannelViewHolder vHReplace = (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(adapterChannel.getChannelSelectedIndex());
        if (vHReplace!=null) {
            vHReplace.imgv_channel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_disable_primary));
        } else {
            adapterChannel.notifyItemChanged(adapterChannel.getChannelSelectedIndex());
        }

        adapterChannel.setChannelSelectedIndex(channelSelected);

        ChannelRecyclerAdapter.ChannelViewHolder vH = (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(channelSelected);
        if (vH!=null) {
            vH.imgv_channel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            adapterChannel.notifyItemChanged(channelSelected);
        }

        scrollToCurrentChannelWithOutAnimate();
    }

    /**
     * Centres the selected channel once laid out, using the cell width plus two dp. Example: a
     * 1000 px strip and a 200 px target give an offset of 500 - 100 = 400.
     */
    private void scrollToCurrentChannelWithOutAnimate() {
        recyclerView_channel.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity()==null || getActivity().isFinishing()) {
                    return;
                }
                int targetWidth = (int) (getResources().getDimension(R.dimen.recyclerCell_channel_width) + LayoutUtils.dpToPx(2));
                int offset = Math.max((int) (recyclerView_channel.getWidth() / 2.0 - targetWidth/ 2.0), 0);
                ((LinearLayoutManager) recyclerView_channel.getLayoutManager()).scrollToPositionWithOffset(adapterChannel.getChannelSelectedIndex(), offset);
            }
        });
    }

    /**
     * A value not found in the lists (null index) or equal to the current selection only recentres
     * that strip. Programs are fetched once, after both selections are updated so the request uses
     * the new pair, and only when at least one of them changed.
     */
    private void handleSendBackSelectedChannel(int channelId, String dayOfMonth){
        boolean bNeedCallProgramApi = false;

        Integer newChannelSelectedIndex = adapterChannel.findChannelIndexFromChannelId(channelId);
        Integer newDateSelectedIndex = adapterDateSelector.findDateIndexFromDayOfMonth(dayOfMonth);

        if (newChannelSelectedIndex !=null && newChannelSelectedIndex!=adapterChannel.getChannelSelectedIndex()) {
            changeNewChannelSelectedTo(newChannelSelectedIndex);
            bNeedCallProgramApi = true;
        } else {
            scrollToCurrentChannelWithOutAnimate();
        }

        if (newDateSelectedIndex !=null && newDateSelectedIndex!=adapterDateSelector.getDateSelectedIndex()) {
            changeNewDateSelectedToWithOutAnimate(newDateSelectedIndex);
            bNeedCallProgramApi = true;
        } else {
            scrollToCurrentDateWithOutAnimate();
        }

        if (bNeedCallProgramApi) {
            getEpgProgramList();
        }
    }

    /**
     * Builds fifteen entries from seven days before today to seven days after, so index 7 is
     * today; text is formatted with a copy of the app calendar and so in its time zone. startDate
     * is the entry's day and stopDate the next day, both yyyy-MM-dd, the range later sent to
     * getEpgData; fullDate equals startDate. Example: if today is the 10th, entries run from the
     * 3rd to the 17th, and the 10th has stopDate on the 11th.
     */
    private List<DateSelectorModel> createDateList() {
        List<DateSelectorModel> dateList = new ArrayList<>();
        Calendar calendar = DateUtils.getAppCalendar();
        Calendar otherCalendar = (Calendar)calendar.clone();
        SimpleDateFormat fmt = new SimpleDateFormat();
        fmt.setCalendar(otherCalendar);

        // From 7 days before today to 7 days after today
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        for (int i=0; i<=14; i++) {
            Date dateObj = calendar.getTime();
            fmt.applyPattern("EE");
            String dayOfWeekName = fmt.format(dateObj);
            fmt.applyPattern("dd");
            String dayOfMonth = fmt.format(dateObj);
            fmt.applyPattern("MMM");
            String monthOfYear = fmt.format(dateObj);
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; it picks the colour
            // of the selected date cell.
            int dayOfWeekNumber = calendar.get(Calendar.DAY_OF_WEEK);
            fmt.applyPattern("yyyy-MM-dd");
            String startDate = fmt.format(dateObj);
            // otherCalendar is scratch for the next day; calendar itself advances only after both
            // range strings are built.
            otherCalendar.setTime(calendar.getTime());
            otherCalendar.add(Calendar.DAY_OF_MONTH, 1);
            String stopDate = fmt.format(otherCalendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            fmt.applyPattern("yyyy-MM-dd");
            String fullDate = fmt.format(dateObj);
            dateList.add(new DateSelectorModel(dayOfWeekName, dayOfWeekNumber, dayOfMonth, monthOfYear, startDate, stopDate, fullDate));
        }

        return dateList;
    }

    /**
     * Leaves indicatorLoadCount untouched; the spinner is handled separately.
     */
    private void resetCallApiState() {
        countInitialCall = 0;
        successGetChannel = false;
        successGetRecommend = false;
        successGetReminder = false;
    }

    /**
     * The spinner appears on the step from 0 to 1 hold. A failure to set its visibility is
     * swallowed, and the count still rises.
     */
    private void showLoadingIndicator() {
        if (indicatorLoadCount==0) {
            try {
                indicator_loading_gray.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }
        indicatorLoadCount++;
    }

    /**
     * The count never drops below zero, so extra releases are absorbed. The view change is sent to
     * the UI thread because onGetEpgData calls this from a background thread; with no activity
     * attached, the view is left as it is.
     */
    private void hideLoadingIndicator() {
        if (indicatorLoadCount>0) {
            indicatorLoadCount--;
        }
        if (indicatorLoadCount==0 && getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator_loading_gray.setVisibility(View.GONE);
                }
            });

        }
    }

    /* **************Listener*******************/

    @Subscribe
    public void onGetEpgChannel(GetChannelEvent event) {
        // On success the channels are buffered in channelList and counted; a failure is not
        // counted. Then, if both responses are in, setup runs. If reminders are still empty and a
        // member id is set, reminders are requested again and setup waits for that response.
        // Otherwise setup runs now with the count forced to completeInitialCall, and a reminder
        // response arriving later pushes the count past it without rerunning setup.
        if (event.isSuccess()) {
            Logger.d("Success calling get channel");
            hideLoadingIndicator();
            countInitialCall++;
            // Create ChannelModel from channel response
            channelList = new ArrayList<>();
            for(EpgChannelPojo.MsgDesc msgDesc : event.getEpgChannelPojo().getMsgDesc()) {
                ChannelModel channelModel = new ChannelModel(msgDesc.getIdChannel(), msgDesc.getNamChannelTh(), msgDesc.getUrlImage());
                channelList.add(channelModel);
            }

            successGetChannel = true;
        } else {
            Logger.e("Failed to get channel list");
            Logger.d("msgCode != 0, Empty channel list");
            hideLoadingIndicator();
        }

        if (countInitialCall ==completeInitialCall) {
            onSuccessCallInitialData();
        } else if (reminderSet.isEmpty() && !memberUid.isEmpty()) {
            EpgService service = new EpgService();
            service.getEpgReminder();
        } else {
            countInitialCall = completeInitialCall;
            onSuccessCallInitialData();
        }
    }

    /**
     * A response with msgCode 0 replaces recommendSet; any response, failed or not, counts toward
     * completeInitialCall.
     */
    @Subscribe
    public void onGetRecommend(GetRecommendEvent event) {
        if (event.isSuccess()) {
            Logger.d("Success calling get recommend");
            if (event.getRecommendPojo().getMsgCode() != 0) {
                Logger.d("msgCode != 0, Empty recommend list");
            } else {
                recommendSet.clear();
                for(RecommendPojo.MsgDesc msgDesc : event.getRecommendPojo().getMsgDesc()) {
                    recommendSet.add((long) msgDesc.getIdProgram());
                }
                successGetRecommend = true;
            }
        } else {
            Logger.w("Failed to get recommend list");
        }

        countInitialCall++;

        if (countInitialCall ==completeInitialCall) {
            onSuccessCallInitialData();
        }
    }

    /**
     * A successful response replaces reminderSet, which stays empty when the model list is null; a
     * failure keeps the previous set. Either outcome counts toward completeInitialCall.
     */
    @Subscribe
    public void onGetReminder(GetReminderEvent event) {
        if (event.isSuccess()) {
            Logger.d("Success calling get reminder");
            reminderSet.clear();
            ReminderPojo reminderPojo = event.getReminderPojo();
            if (reminderPojo.getEpgModels()!=null) {
                for (EpgModel epgModel : reminderPojo.getEpgModels()) {
                    reminderSet.add(epgModel.getId_program());
                }
            }
            successGetReminder = true;
        } else {
            Logger.w("Failed to get reminder list");
        }

        countInitialCall++;

        if (countInitialCall== completeInitialCall) {
            onSuccessCallInitialData();
        }
    }

    /**
     * Runs on a background thread so building the models stays off the UI thread. The result is
     * posted as a ProcessedEpgDataEvent, which onProcessedEpgData receives on the main thread.
     * Each program is flagged recommended or reminded by looking its id up in the two sets. A
     * msgCode other than 0, or a failed call, posts an unsuccessful event, which clears the rows.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGetEpgData(GetEpgDataEvent event) {
        if (event.isSuccess()) {
            Logger.d("Success calling get EpgData");
            if (event.getEpgDataPojo().getMsgCode() != 0) {
                Logger.d("msgCode != 0, Empty EpgData.");
                EventBus.getDefault().post(new ProcessedEpgDataEvent(false, null));
                hideLoadingIndicator();
            } else {
                Logger.d("onGetEpgData CALL ... !");
                List<EpgDataPojo.EpgData> msgDesc = event.getEpgDataPojo().getMsgDesc().getEpgData();
                List<EpgModel> epgModelList = new ArrayList<>();

                SimpleDateFormat srcDf = new SimpleDateFormat();
                SimpleDateFormat targetDf = new SimpleDateFormat();
                Calendar appCalendar = DateUtils.getAppCalendar();
                srcDf.setCalendar(appCalendar);
                targetDf.setCalendar(appCalendar);
                srcDf.applyPattern("yyyy-MM-dd HH:mm:ss");
                targetDf.applyPattern("HH:mm");
                for(EpgDataPojo.EpgData epgData : msgDesc) {
                    long idProgram = epgData.getIdProgram();
                    Boolean bRecommend = false;
                    Boolean bReminder = false;
                    if (recommendSet.contains(idProgram)) {
                        bRecommend = true;
                    }
                    if (reminderSet.contains(idProgram)) {
                        bReminder = true;
                    }

                    EpgModel epgModel = new EpgModel(epgData.getIdProgram(), epgData.getNamEpgTh(), epgData.getEpgStart(), epgData.getEpgStop(), bRecommend, bReminder);
                    epgModel.setData(epgData);
                    epgModelList.add(epgModel);

                }
                EventBus.getDefault().post(new ProcessedEpgDataEvent(true, epgModelList));
            }
        }
        else {
            EventBus.getDefault().post(new ProcessedEpgDataEvent(false, null));
        }
    }

    /**
     * Main-thread end of each program fetch: replaces or clears the rows, then releases the
     * spinner hold taken in getEpgProgramList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessedEpgData(ProcessedEpgDataEvent event) {
        if (event.isSuccess()) {
            refreshEpgProgram(event.getEpgModelList());
        } else {
            adapterProgram.removeAllData();
        }

        hideLoadingIndicator();
    }

    /**
     * Result of an add started in recyclerReminderClicked, whose spinner hold is released first.
     * With msgCode 0 the program joins reminderSet, its row is flagged and the host is told; a
     * nonzero msgCode changes nothing; a failed call clears the flag in the set and on the row.
     */
    @Subscribe
    public void onAddReminder(AddReminderEvent event) {
        hideLoadingIndicator();
        if (event.isSuccess()) {
            Logger.d("Success calling add reminder");
            if (event.getDefaultMessagePojo().getMsgCode()!=0) {
                Logger.d("msgCode != 0, Failed to add reminder.\nFailed message: "+event.getDefaultMessagePojo().getMsgDesc());
            } else {
                reminderSet.add(event.getProgramId());
                adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), true);
                if (mTVGuideListener != null) {
                    int channelId = 0;
                    long programId = 0;
                    try {
                        // If reading the ids throws NumberFormatException, the host receives zeros
                        // for them.
                        channelId = event.getChannelId();
                        programId = event.getProgramId();
                    } catch (NumberFormatException e) {
                    }
                    mTVGuideListener.onAddReminder(channelId, programId, event.getProgramName());
                }
            }
        } else {
            Logger.d("Failed to call AddReminder.");
            reminderSet.remove(event.getProgramId());
            adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), false);
        }
    }

    /**
     * Mirror of onAddReminder: msgCode 0 removes the id and clears the row flag, and a failed call
     * puts the reminder flag back on the set and the row.
     */
    @Subscribe
    public void onDeleteReminder(DeleteReminderEvent event) {
        hideLoadingIndicator();
        if (event.isSuccess()) {
            Logger.d("Success calling delete reminder");
            if (event.getDefaultMessagePojo().getMsgCode()!=0) {
                Logger.d("msgCode != 0, Failed to delete reminder.\nFailed message: "+event.getDefaultMessagePojo().getMsgDesc());
            } else {
                reminderSet.remove(event.getProgramId());
                adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), false);
                if (mTVGuideListener != null) {
                    int channelId = 0;
                    long programId = 0;
                    try {
                        channelId = event.getChannelId();
                        programId = event.getProgramId();
                    } catch (NumberFormatException e) {
                    }
                    mTVGuideListener.onDelReminder(channelId, programId, event.getProgramName());
                }
            }
        } else {
            Logger.d("Failed to call DeleteReminder.");
            reminderSet.add(event.getProgramId());
            adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), true);
        }
    }

    /* **************Custom Listener*******************/

    @Override
    public void recyclerChannelListClicked(View v, int position, ChannelModel channelModel) {
        // The previous logo turns gray, or is rebound when off-screen, and the tapped one turns
        // white. The selection is stored before getEpgProgramList, which reads it from the
        // adapter.
        RecyclerView.ViewHolder vHReplace = recyclerView_channel.findViewHolderForAdapterPosition(adapterChannel.getChannelSelectedIndex());
        if (vHReplace!=null) {
            ((ChannelRecyclerAdapter.ChannelViewHolder)vHReplace).imgv_channel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_disable_primary));
        } else {
            adapterChannel.notifyItemChanged(adapterChannel.getChannelSelectedIndex());
        }
        RecyclerView.ViewHolder vH = recyclerView_channel.findViewHolderForAdapterPosition(position);
        if (vH!=null) {
            ((ChannelRecyclerAdapter.ChannelViewHolder)vH).imgv_channel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        adapterChannel.setChannelSelectedIndex(position);
        recyclerView_channel.smoothScrollToPosition(position);
        this.channelId = channelModel.getId();
        getEpgProgramList();

        if (mTVGuideListener!=null) {
            mTVGuideListener.onSelectedChannel(channelModel);
        }
    }

    /**
     * The highlight is updated before getEpgProgramList, which reads the selected date from the
     * adapter; the day-of-month text is kept for getDayOfMonth.
     */
    @Override
    public void recyclerDateSelectorClicked(View v, int position, DateSelectorModel dateModel) {
        setDateSelectStateToPosition(position);
        recyclerView_dateSelector.smoothScrollToPosition(position);

        getEpgProgramList();

        this.dayOfMonth = dateModel.dayOfMonth;

        if (mTVGuideListener != null) {
            mTVGuideListener.onSelectedDate(dateModel);
        }
    }

    /**
     * Passes the selected channel id as text and first syncs the channelId field to the adapter's
     * selection.
     */
    @Override
    public void recyclerProgramClicked(View v, int position, EpgModel epgModel) {
        if (mEpgItemClickedListener==null) {
            return;
        }

        channelId = adapterChannel.getSelectedChannelId();
        mEpgItemClickedListener.onEpgItemClicked(channelId+"", "0", epgModel , true, position);
    }

    /**
     * Toggles a reminder on the server. Without a member id, the host is asked for one and nothing
     * is sent. The current flag picks delete or add, and the result returns through
     * onDeleteReminder or onAddReminder, which release the spinner hold taken here.
     */
    @Override
    public void recyclerReminderClicked(int position, EpgModel epgModel) {
        if (memberUid.length() == 0) {
            if (mTVGuideListener!=null) {
                mTVGuideListener.onRequireMember();
            }
            return;
        }

        EpgService epgService = new EpgService();
        showLoadingIndicator();
        Logger.d("Reminder status = " + epgModel.getFlag_reminder());
        if (epgModel.getFlag_reminder() ) {
            epgService.deleteReminder(position, adapterDateSelector.getDateSelectedIndex(), epgModel, getContext());
        } else {
            epgService.addReminder(position, adapterDateSelector.getDateSelectedIndex(), epgModel, getContext(), "tvguide_multiview");
        }
    }

    /* **************Set Listener*******************/
    public void setOnEpgItemClickedListener(EpgItemClickedListener epgItemClickedListener) {
        // Stored in the static field, so it applies to every instance.
        TVGuideSingleViewFragment.mEpgItemClickedListener = epgItemClickedListener;
    }

    public void setTVGuideListener(TVGuideSingleViewListener tvGuideListener) {
        TVGuideSingleViewFragment.mTVGuideListener = tvGuideListener;
    }

    /* ************** Interface *******************/

    public void reloadReminderList(String memberUid) {
        // Stores the new member id even before the view exists, so the next load uses it, then
        // refetches reminders and the current day's programs together. Program rows are flagged
        // from whichever reminderSet is current when onGetEpgData processes them. Once setup is
        // done, the reminder response only pushes countInitialCall past completeInitialCall.
        this.memberUid = memberUid;
        if (getView()==null) {
            return;
        }

        EpgService epgService = new EpgService();
        epgService.getEpgReminder();

        int channelId = adapterChannel.getSelectedChannelId();
        DateSelectorModel dateSelector = adapterDateSelector.getSelectedDateModel();
        showLoadingIndicator();
        if (dateSelector!=null) {
            epgService.getEpgData(channelId, dateSelector.startDate, dateSelector.stopDate);
        }
    }
}
