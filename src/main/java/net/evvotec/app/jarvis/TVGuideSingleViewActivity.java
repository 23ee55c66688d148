/*
 * Shows the program guide for one channel at a time: a horizontal strip of channels, a horizontal
 * strip of fifteen days and a vertical list of that channel's programs for the chosen day. Loading
 * begins in onStart with three requests (channels, recommendations, reminders) that answer through
 * EventBus subscribers. When the third answer arrives, the strips are filled and the program list
 * is requested. Program data is turned into models on a background subscriber and handed back on
 * the main thread through a second event. A shared counter keeps one loading spinner up while any
 * request it counts is open, and a timer re-marks the program that is on air now.
 */
package net.evvotec.app.jarvis;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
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

public class TVGuideSingleViewActivity extends AppCompatActivity implements
        ChannelRecyclerAdapter.RecyclerChannelListClickListener,
        DateSelectorRecyclerAdapter.RecyclerDateSelectorClickListener,
        TVGuideSingleProgramRecyclerAdapter.RecyclerProgramClickListener {

    ////////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////////
    public static final String ARG_BACK_CHANNELID = "back_channelid";
    /**
     * Together with ARG_BACK_CHANNELID, these are the keys onActivityResult reads from the result
     * intent of the multi-channel view to learn which channel and day were picked there.
     */
    public static final String ARG_BACK_DAYOFMONTH = "back_dayofmonth";

    /**
     * Bundle keys for onSaveInstanceState and the restore path; each key written in
     * onSaveInstanceState is read back in createRecyclerAdapterFromSavedState, initialAll or
     * restoreState.
     */
    private static final String KEY_SAVE_CHANNELLIST = "key_save_channelList";
    private static final String KEY_SAVE_DATELIST = "key_save_dateList";
    private static final String KEY_SAVE_PROGRAMLIST = "key_save_programList";
    private static final String KEY_SAVE_CHANNEL_SELECTEDINDEX = "key_save_channelSelectedIndex";
    private static final String KEY_SAVE_DATE_SELECTEDINDEX = "key_save_dateSelectedIndex";
    private static final String KEY_SAVE_RECOMMENDSET = "key_save_recommendSet";
    private static final String KEY_SAVE_REMINDERSET = "key_save_reminderSet";
    /**
     * Stores whether a program list request was still open when the state was saved, so the
     * restored screen asks for it again on its next onStart.
     */
    private static final String KEY_SAVE_RELOAD_PROGRAMLIST = "key_save_reloadProgramList";


    ////////////////////////////////////////////////////////////////////////////////
    // Local Variables
    ////////////////////////////////////////////////////////////////////////////////
    private boolean bStartTypeSwaplView = false;
    /**
     * Counts answers to the three initial requests; 3 means the batch has finished. It also gates
     * onStart: below 3, the whole initial load runs again.
     */
    int countInitialCall = 0;
    boolean successGetChannel = false;
    boolean successGetRecommend = false;
    boolean successGetReminder = false;
    /**
     * Program ids marked as recommended, filled by onGetRecommend and read in onGetEpgData when
     * each program model gets its flag.
     */
    HashSet<Long> recommendSet = new HashSet<>();
    /**
     * Program ids that have a reminder. It is kept in step with adapter rows by the add and delete
     * reminder handlers, so lists loaded later get the same flags.
     */
    HashSet<Long> reminderSet = new HashSet<>();
    /**
     * Taken from the launch intent and used once the channel list arrives to preselect a channel;
     * recyclerProgramClicked overwrites it with the channel selected at that moment.
     */
    int channelId = 0;
    /**
     * Sent with the recommendation request; "0" is kept when the intent has no member id.
     */
    String memberUid = "0";
    /**
     * Number of requests the spinner is waiting for; showLoadingIndicator adds one and
     * hideLoadingIndicator takes one away.
     */
    int indicatorLoadCount = 0;
    /**
     * Set in onStop when a program list answer would be lost while unregistered; onStart consumes
     * it and requests the list again.
     */
    boolean reloadProgramListOnStart = false;

    ////////////////////////////////////////////////////////////////////////////////
    // Views
    ////////////////////////////////////////////////////////////////////////////////
    RecyclerView recyclerView_channel;
    RecyclerView recyclerView_program;
    RecyclerView recyclerView_dateSelector;
    TextView tv_timeView;
    ProgressBar indicator_loading_gray;

    ////////////////////////////////////////////////////////////////////////////////
    // Adapters and Listeners
    ////////////////////////////////////////////////////////////////////////////////
    private static EpgItemClickedListener mEpgItemClickedListener;
    /**
     * The three adapters are built in initialAll, either empty or from saved state. Code that
     * reads them before onStart or a state restore has run would find them unset.
     */
    private ChannelRecyclerAdapter adapterChannel;
    private TVGuideSingleProgramRecyclerAdapter adapterProgram;
    private DateSelectorRecyclerAdapter adapterDateSelector;


    ////////////////////////////////////////////////////////////////////////////////
    // Data
    ////////////////////////////////////////////////////////////////////////////////
    List<ChannelModel> channelList;


    ////////////////////////////////////////////////////////////////////////////////
    // Timer
    ////////////////////////////////////////////////////////////////////////////////
    SimpleTimer refreshTimer = new SimpleTimer() {
        @Override
        public void onTimer() {
            Logger.d("OnTimer Fire...!");
            // Recomputes the on-air program without scrolling, so the highlight follows the clock
            // while the screen stays open.
            setCurrentProgram(false);
        }
    };


    ////////////////////////////////////////////////////////////////////////////////
    // Override Lifecycle
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adapters are not built here unless saved state exists; on a fresh launch, onStart builds
        // them through initialAll(null) because countInitialCall is still 0.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvguide_single_view);

        //Access viewes
        recyclerView_channel = (RecyclerView) findViewById(R.id.recyclerView_channel);
        recyclerView_program = (RecyclerView) findViewById(R.id.recyclerView_program);
        recyclerView_dateSelector = (RecyclerView) findViewById(R.id.recyclerView_dateSelector);
        tv_timeView = (TextView) findViewById(R.id.tv_timeView);
        indicator_loading_gray = (ProgressBar) findViewById(R.id.indicator_loading_gray);

        //assign click listener
        findViewById(R.id.barBtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBack();
            }
        });

        findViewById(R.id.barBtn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
            }
        });

        findViewById(R.id.btn_timeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTimeVew();
            }
        });

        findViewById(R.id.rlayout_nowProgram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNowProgram();
            }
        });

        // Get Intent Bundle
        Bundle bundle = this.getIntent().getExtras();
        // All extras are optional. A missing channel id gives 0, which setInitialChannelIdSelected
        // treats as "keep the default selection".
        if (bundle != null) {
            channelId = bundle.getInt("EXTRA_CHANNEL_ID", 0);
            memberUid = bundle.getString("EXTRA_MEMBER_UID", "0");
            String typeSWAP = bundle.getString("EXTRA_TYPE_SWAP_VIEW", "");
            // The multi view sends this marker when it opens this screen; clickTimeVew then
            // finishes to return to it instead of opening another multi view.
            if (typeSWAP.equals("EXTRA_TYPE_SWAP_VIEW")) {
                bStartTypeSwaplView = true;
            }

        }

        // Restore State
        if (savedInstanceState != null) {
            // Restoring here, before onStart, lets initialAll set countInitialCall to 3 for a
            // non-empty saved channel list, so onStart does not fetch everything again.
            initialAll(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        // Registration must come before any request is sent, since answers arrive only while this
        // activity is registered.
        super.onStart();
        EventBus.getDefault().register(this);

        // An unfinished initial batch starts over from scratch. With a finished batch, only the
        // program list is fetched again, and only when onStop or saved state left the reload flag
        // set.
        if (countInitialCall < 3) {
            initialAll(null);
        } else if (reloadProgramListOnStart) {
            reloadProgramListOnStart = false;
            getEpgProgramList();
        }

        // Started on every onStart and stopped in onStop, so the on-air refresh runs only while
        // the screen is visible.
        refreshTimer.startDelayed(60000, 5000);
    }

    @Override
    protected void onStop() {
        // Unregistering first means no answer can arrive during the cleanup below.
        EventBus.getDefault().unregister(this);
        refreshTimer.stop();

        // Answers to an unfinished initial batch are lost once unregistered. Clearing the counters
        // makes the next onStart send all three requests again instead of waiting for answers that
        // never come.
        if (countInitialCall < 3) {
            resetCallApiState();
            hideLoadingIndicator();
        }

        // Responses still pending are not delivered while unregistered, so their loading count is
        // dropped here and the program list is requested again on the next onStart.
        if (indicatorLoadCount > 0) {
            reloadProgramListOnStart = countInitialCall >= 3;
            indicatorLoadCount = 0;
            indicator_loading_gray.setVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This request code opens the multi view. The menu result is passed up the chain
        // so the menu button closes every guide screen.
        if (requestCode == TVGuideMultiViewActivity.REQUEST_CODE_MULTI_CHANNEL_VIEW) {
            // A picked channel comes back as a channel id and a day-of-month string, which
            // handleSendBackSelectedChannel maps to indices in this screen's own lists.
            if (resultCode == TVGuideMultiViewActivity.RESULT_CODE_SELECT_CHANNEL && data != null) {
                int channelId = data.getIntExtra(ARG_BACK_CHANNELID, 0);
                String dayOfMonthSelected = data.getStringExtra(ARG_BACK_DAYOFMONTH);

                Logger.d("onActivityResult:: channelId: " + channelId + "| dayOfMonthSelected: " + dayOfMonthSelected);

                handleSendBackSelectedChannel(channelId, dayOfMonthSelected);
            } else if (resultCode == TVGuideMultiViewActivity.RESULT_CODE_GOTO_MENU) {
                setResult(TVGuideMultiViewActivity.RESULT_CODE_GOTO_MENU);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the full contents of all three lists and both selections, so a recreated activity
        // can redraw without a network round trip.
        outState.putParcelable(KEY_SAVE_DATELIST, Parcels.wrap(adapterDateSelector.getAllData()));
        outState.putInt(KEY_SAVE_DATE_SELECTEDINDEX, adapterDateSelector.getDateSelectedIndex());
        outState.putParcelable(KEY_SAVE_CHANNELLIST, Parcels.wrap(adapterChannel.getAllData()));
        outState.putInt(KEY_SAVE_CHANNEL_SELECTEDINDEX, adapterChannel.getChannelSelectedIndex());
        outState.putParcelable(KEY_SAVE_PROGRAMLIST, Parcels.wrap(adapterProgram.getAllData()));
        outState.putSerializable(KEY_SAVE_RECOMMENDSET, recommendSet);
        outState.putSerializable(KEY_SAVE_REMINDERSET, reminderSet);
        // Before Android P this runs before onStop, while a pending program list is still counted.
        outState.putBoolean(KEY_SAVE_RELOAD_PROGRAMLIST, reloadProgramListOnStart || indicatorLoadCount > 0);
    }

    /**
     * Changes only the id used by later recommendation requests; lists that are already loaded are
     * not refreshed.
     */
    public void setMemberUid(String memberUid){
        this.memberUid = memberUid;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Setup UI
    ////////////////////////////////////////////////////////////////////////////////
    public void initialAll(Bundle savedInstanceState) {
        // Called from onCreate with saved state, and from onStart with null whenever the initial
        // batch is unfinished. Each call builds new adapters and attaches them to the three lists.
        setUpUI();

        boolean restoredFromState = false;
        if (savedInstanceState != null) {
            if (createRecyclerAdapterFromSavedState(savedInstanceState)) {
                restoredFromState = true;
            }
        }

        if (!restoredFromState) {
            createRecyclerAdapter();
        }

        setUpChannelRecyclerView();
        setUpDateSelectorRecyclerView();
        setUpProgramRecyclerView();

        if (restoredFromState) {
            // A channel list saved before the initial batch answered is empty; onStart then fetches it.
            if (adapterChannel.getItemCount() > 0) {
                // A restored non-empty channel list counts as a finished initial batch. For
                // example, a channel list of 30 sets the counter to 3, so onStart skips the three
                // requests and at most fetches the program list again.
                countInitialCall = 3;
                reloadProgramListOnStart = savedInstanceState.getBoolean(KEY_SAVE_RELOAD_PROGRAMLIST);
            }
            restoreState(savedInstanceState);
        } else {
            // With no usable saved state, the empty adapters are filled later by
            // onSuccessCallInitialData, once all three initial answers are in.
            getInitialData();
        }
    }

    /**
     * Setup UI here
     */
    public void setUpUI() {
        // Adds an underline to the existing paint flags of the time label while keeping its other
        // flags.
        tv_timeView.setPaintFlags(tv_timeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Starts all three lists empty; the activity listens for clicks on each of them.
     */
    private void createRecyclerAdapter() {
        adapterChannel = new ChannelRecyclerAdapter(this, new ArrayList<ChannelModel>());
        adapterChannel.setItemListener(this);
        adapterDateSelector = new DateSelectorRecyclerAdapter(this, new ArrayList<DateSelectorModel>());
        adapterDateSelector.setItemListener(this);
        adapterProgram = new TVGuideSingleProgramRecyclerAdapter(this, new ArrayList<EpgModel>());
        adapterProgram.setItemListener(this);
    }

    /**
     * Returns false, so the caller falls back to empty adapters, if any of the three saved lists
     * cannot be read from the bundle.
     */
    private boolean createRecyclerAdapterFromSavedState(Bundle savedInstanceState) {
        List<ChannelModel> channelList = Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_CHANNELLIST));
        List<DateSelectorModel> dateSelectorList = Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_DATELIST));
        List<EpgModel> programList = Parcels.unwrap(savedInstanceState.getParcelable(KEY_SAVE_PROGRAMLIST));

        if (dateSelectorList == null || channelList == null || programList == null) {
            return false;
        }

        adapterChannel = new ChannelRecyclerAdapter(this, channelList);
        adapterChannel.setItemListener(this);

        adapterDateSelector = new DateSelectorRecyclerAdapter(this, dateSelectorList);
        adapterDateSelector.setItemListener(this);

        adapterProgram = new TVGuideSingleProgramRecyclerAdapter(this, programList);
        adapterProgram.setItemListener(this);

        return true;
    }

    private void setUpChannelRecyclerView() {
        // Horizontal channel strip. CenterLinearLayoutManager and the spacing decoration shape how
        // items are laid out and scrolled.
        recyclerView_channel.setAdapter(adapterChannel);
        CenterLinearLayoutManager linearLayoutManager = new CenterLinearLayoutManager(this, CenterLinearLayoutManager.HORIZONTAL, false);
        recyclerView_channel.setLayoutManager(linearLayoutManager);
        HorizontalSpaceItemDecoration horizontalSpaceItemDecoration = new HorizontalSpaceItemDecoration(this, 2);
        recyclerView_channel.addItemDecoration(horizontalSpaceItemDecoration);
    }

    private void setUpDateSelectorRecyclerView() {
        recyclerView_dateSelector.setAdapter(adapterDateSelector);
        CenterLinearLayoutManager linearLayoutManager = new CenterLinearLayoutManager(this, CenterLinearLayoutManager.HORIZONTAL, false);
        recyclerView_dateSelector.setLayoutManager(linearLayoutManager);
    }

    private void setUpProgramRecyclerView() {
        recyclerView_program.setAdapter(adapterProgram);
        CenterLinearLayoutManager linearLayoutManager = new CenterLinearLayoutManager(this, CenterLinearLayoutManager.VERTICAL, false);
        recyclerView_program.setLayoutManager(linearLayoutManager);
        // Vertical program list with a 1-unit gray divider; refreshEpgProgram adds dpToPx(1) to
        // the cell height when it centers a row.
        LineDividerPaintDecoration lineDividerPaintDecoration = new LineDividerPaintDecoration(this, ContextCompat.getColor(this, R.color.gray_primary), 1, 0, 0);
        recyclerView_program.addItemDecoration(lineDividerPaintDecoration);
    }

    private void restoreState(Bundle savedInstanceState) {
        // The sets are replaced by the saved copies, so their flags match the program rows
        // restored with them.
        recommendSet = (HashSet<Long>) savedInstanceState.getSerializable(KEY_SAVE_RECOMMENDSET);
        reminderSet = (HashSet<Long>) savedInstanceState.getSerializable(KEY_SAVE_REMINDERSET);

        int tempDateSelectedIndex = savedInstanceState.getInt(KEY_SAVE_DATE_SELECTEDINDEX);
        int tempChannelSelectedIndex = savedInstanceState.getInt(KEY_SAVE_CHANNEL_SELECTEDINDEX);

        // Set view for date selector and channel list
        adapterDateSelector.setDateSelectedIndex(tempDateSelectedIndex);
        adapterChannel.setChannelSelectedIndex(tempChannelSelectedIndex);

        scrollToCurrentChannelWithOutAnimate();
        scrollToCurrentDateWithOutAnimate();
        // Run after the selections are restored, so the on-air program is worked out again for the
        // current time, not the time of saving.
        setCurrentProgram(false);
    }



    ////////////////////////////////////////////////////////////////////////////////
    // Event Listener
    ////////////////////////////////////////////////////////////////////////////////
    public void clickBack() {
        // Ends this screen without a result, so the caller's onActivityResult gets neither of the
        // multi view's result codes.
        finish();
    }

    public void clickMenu() {
        // Sets the same result code that onActivityResult passes up, so each guide screen in the
        // stack finishes in turn until the menu is reached.
        setResult(TVGuideMultiViewActivity.RESULT_CODE_GOTO_MENU);
        finish();
    }

    public void clickTimeVew() {
        // When opened from the multi view, finishing simply returns to it, so the two views take
        // turns instead of stacking new copies.
        if (bStartTypeSwaplView) {
            finish();
        } else {
            TVGuideMultiViewActivity.setOnEpgItemClickedListener(mEpgItemClickedListener);

            Intent intent = new Intent(this, TVGuideMultiViewActivity.class);
            intent.putExtra("EXTRA_TYPE_SWAP_VIEW", "EXTRA_TYPE_SWAP_VIEW");
            startActivityForResult(intent, TVGuideMultiViewActivity.REQUEST_CODE_MULTI_CHANNEL_VIEW);
        }
    }

    public void clickNowProgram() {
        // A null index means today is not in the date strip, so there is nothing to jump to.
        final Integer currentDateIndex = adapterDateSelector.calculateCurrentDateIndex();
        if (currentDateIndex == null) {
            return;
        }

        // Case one: today is already selected, so the loaded list is current and only needs
        // scrolling. Case two: another day is selected, so the date is changed and the list
        // reloaded; refreshEpgProgram then scrolls to the on-air program.
        if (adapterDateSelector.getDateSelectedIndex() == currentDateIndex) {
            recyclerView_channel.smoothScrollToPosition(adapterChannel.getChannelSelectedIndex());
            recyclerView_dateSelector.smoothScrollToPosition(adapterDateSelector.getDateSelectedIndex());
            final Integer currentProgramIndex = adapterProgram.getCurrentProgramIndex();
            if (currentProgramIndex == null) {
                return;
            } else {
                // The two nested posts queue the program scroll behind work already posted to the
                // channel and date strips, so the strips start scrolling first.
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

            return;
        } else {
            // The date switch and the reload are each pushed one step later on the message queue,
            // so the channel scroll starts before them.
            recyclerView_channel.smoothScrollToPosition(adapterChannel.getChannelSelectedIndex());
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


    ////////////////////////////////////////////////////////////////////////////////
    // Logic functions
    ////////////////////////////////////////////////////////////////////////////////
    private void getInitialData() {
        // Each new batch starts from a zero count; otherwise answers from an earlier batch would
        // push the counter past 3.
        resetCallApiState();

        EpgService epgService = new EpgService();
        showLoadingIndicator();
        // All three requests go out at once and may answer in any order. One spinner count covers
        // the whole batch and is released in onSuccessCallInitialData.
        epgService.getEpgChannel();

        epgService.getEpgRecommend(memberUid);
        epgService.getEpgReminder();
    }

    private void onSuccessCallInitialData() {
        // Channels and recommendations are required. Missing reminders only produce a notice, and
        // the guide still loads without reminder flags.
        if (successGetChannel && successGetRecommend) {
            Logger.d("Success getting initial data.");
            List<DateSelectorModel> dateList = createDateList();

            hideLoadingIndicator();

            // successGetReminder is also true when the call itself succeeded but returned a
            // non-zero msgCode, so the notice appears only when the call fails.
            if (!successGetReminder) {
                new MaterialDialog.Builder(TVGuideSingleViewActivity.this)
                        .content("Failed to retrieve reminder data")
                        .positiveText(R.string.dialog_positive_default)
                        .show();
            }

            // Attach to adapter
            adapterChannel.resetWithData(channelList);
            // Set Init channel id
            setInitialChannelIdSelected(channelId, channelList);
            scrollToCurrentChannelWithOutAnimate();

            // Update view for date selector and channel list
            adapterDateSelector.setDateSelectedIndex(7);
            adapterDateSelector.resetWithData(dateList);
            recyclerView_dateSelector.smoothScrollToPosition(7);

            // Initial program list
            getEpgProgramList();

        } else {
            Logger.d("Failed to get initial data.");
            hideLoadingIndicator();
            new MaterialDialog.Builder(TVGuideSingleViewActivity.this)
                    .content("Failed to retrieve EPG data")
                    .positiveText(R.string.dialog_positive_default)
                    .show();
        }

        // channelList only carries the parsed channels from onGetEpgChannel to this method. It is
        // cleared after every batch whether or not it was used.
        channelList = null;
    }

    private void setInitialChannelIdSelected(int channelId, List<ChannelModel> channelList) {
        // Zero or a negative id leaves the adapter's default selection. Otherwise the first
        // channel whose id matches is selected, and an unknown id changes nothing.
        if (channelId <= 0) {
            return;
        }
        // Linear search: with channelId 12 and channels [5, 12, 20], index 1 is selected.
        for (int i = 0; i < channelList.size(); i++) {
            ChannelModel channelModel = channelList.get(i);
            if (channelId == channelModel.getId()) {
                adapterChannel.setChannelSelectedIndex(i);
                break;
            }
        }
    }

    private void getEpgProgramList() {
        EpgService epgService = new EpgService();
        // Both the channel and the day are read from the adapters' current selection, so callers
        // only have to change a selection and then call this.
        int channelId = adapterChannel.getSelectedChannelId();
        DateSelectorModel dateSelectorModel = adapterDateSelector.getSelectedDateModel();

        // A non-positive id means no channel is selected, so no request is sent and the spinner
        // count is unchanged.
        if (channelId <= 0) {
            return;
        }

        showLoadingIndicator();
        if (dateSelectorModel != null) {
            // The range covers one day: startDate is the chosen day and stopDate the next, both
            // yyyy-MM-dd from createDateList. The answer arrives in onGetEpgData.
            epgService.getEpgData(channelId, dateSelectorModel.startDate, dateSelectorModel.stopDate);
        }
    }

    private void setCurrentProgram(boolean isSmoothScroll) {
        // A null result means no program is on air in the loaded list; it is stored as is, and the
        // full rebind clears any old highlight.
        Integer programIndex = adapterProgram.calculateCurrentProgramIndex(isSmoothScroll);
        adapterProgram.setCurrentProgramIndex(programIndex);
        adapterProgram.notifyDataSetChanged();
    }

    private void refreshEpgProgram(List<EpgModel> epgModelList) {
        // Clearing the index before loading the new rows keeps an index from the old list off the
        // new one, even if the two lists differ in length.
        adapterProgram.setCurrentProgramIndex(null);
        adapterProgram.resetWithData(epgModelList);
        setCurrentProgram(true);

        // The index is read after setCurrentProgram has recomputed it for the new rows; null means
        // nothing in this list is on air, so no scroll happens.
        final Integer currentIndex = adapterProgram.getCurrentProgramIndex();
        if (currentIndex != null) {
            recyclerView_program.post(new Runnable() {
                @Override
                public void run() {
                    // Scroll to now program in the middle
                    int offset = 0;
                    // Row height plus the 1-unit divider. With a list 1200 px high and rows of 150
                    // px, offset = 600 − 75 = 525, so the on-air row sits centered. Rows taller
                    // than the list give a negative offset, clamped to 0.
                    int programCellHeight = (int) (getResources().getDimension(R.dimen.recyclerView_tvguideProgram_height) + LayoutUtils.dpToPx(1));
                    offset = (int) (recyclerView_program.getHeight() / 2.0 - (programCellHeight / 2.0));
                    if (offset < 0) {
                        offset = 0;
                    }
                    ((LinearLayoutManager) recyclerView_program.getLayoutManager()).scrollToPositionWithOffset(currentIndex, offset);
                }
            });
        }

    }

    private void changeNewDateSelectedTo(int newDateTo) {
        // Animated variant; handleSendBackSelectedChannel uses the jump variant below.
        setDateSelectStateToPosition(newDateTo);
        recyclerView_dateSelector.smoothScrollToPosition(newDateTo);
    }

    private void setDateSelectStateToPosition(int newDateTo) {
        // A visible old row is recolored at once. An off-screen one is marked changed, and its
        // rebind, after the index update below, draws it unselected.
        int oldDateSelectIndex = adapterDateSelector.getDateSelectedIndex();
        RecyclerView.ViewHolder vhOld = recyclerView_dateSelector.findViewHolderForAdapterPosition(oldDateSelectIndex);
        if (vhOld != null) {
            vhOld.itemView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable_secondary));
        } else {
            adapterDateSelector.notifyItemChanged(adapterDateSelector.getDateSelectedIndex());
        }
        adapterDateSelector.setDateSelectedIndex(newDateTo);

        DateSelectorModel dateSelectorModel = adapterDateSelector.get(newDateTo);
        RecyclerView.ViewHolder vhNew = recyclerView_dateSelector.findViewHolderForAdapterPosition(newDateTo);
        if (vhNew != null && dateSelectorModel != null) {
            // The new row takes the color of its weekday. When it is off screen or has no model,
            // notifyItemChanged leaves the color to the adapter's rebind.
            vhNew.itemView.setBackgroundColor(ColorUtils.epgColorOfDay(this, dateSelectorModel.dayOfWeekNumber));
        } else {
            adapterDateSelector.notifyItemChanged(newDateTo);
        }
    }

    private void changeNewDateSelectedToWithOutAnimate(int newDateTo) {
        // Changes the selection and jumps the strip to it without animation.
        setDateSelectStateToPosition(newDateTo);
        scrollToCurrentDateWithOutAnimate();
    }

    private void scrollToCurrentDateWithOutAnimate() {
        recyclerView_dateSelector.post(new Runnable() {
            @Override
            public void run() {
                int offset = 0;
                // Centers the selected date the same way refreshEpgProgram centers a program row:
                // half the strip width minus half a cell, clamped at 0. Posting waits until the
                // strip has a measured width.
                int dateCellWidth = (int) getResources().getDimension(R.dimen.recyclerCell_date_width);
                offset = (int) (recyclerView_dateSelector.getWidth() / 2.0 - (dateCellWidth / 2.0));
                if (offset < 0) {
                    offset = 0;
                }
                ((LinearLayoutManager) recyclerView_dateSelector.getLayoutManager()).scrollToPositionWithOffset(adapterDateSelector.getDateSelectedIndex(), offset);
            }
        });
    }

    private void changeNewChannelSelectedTo(int newIndexTo) {
        // Same pattern as the date strip: repaint visible rows directly, and let rebinding fix
        // rows that are off screen.
        int oldIndexSelected = adapterChannel.getChannelSelectedIndex();
        ChannelRecyclerAdapter.ChannelViewHolder vhOld = (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(oldIndexSelected);
        if (vhOld != null) {
            vhOld.imgv_channel.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable_primary));
        } else {
            adapterChannel.notifyItemChanged(adapterChannel.getChannelSelectedIndex());
        }

        adapterChannel.setChannelSelectedIndex(newIndexTo);
        ChannelRecyclerAdapter.ChannelViewHolder vhNew = (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(newIndexTo);
        if (vhNew != null) {
            vhNew.imgv_channel.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        } else {
            adapterChannel.notifyItemChanged(newIndexTo);
        }
        scrollToCurrentChannelWithOutAnimate();
    }

    private void scrollToCurrentChannelWithOutAnimate() {
        recyclerView_channel.post(new Runnable() {
            @Override
            public void run() {
                int offset = 0;
                // The extra dpToPx(2) is counted as part of each channel cell, so the centering
                // offset of half the strip minus half a cell lines up with the drawn spacing.
                int channelCellWidth = (int) (getResources().getDimension(R.dimen.recyclerCell_channel_width) + LayoutUtils.dpToPx(2));
                offset = (int) (recyclerView_channel.getWidth() / 2.0 - (channelCellWidth / 2.0));
                if (offset < 0) {
                    offset = 0;
                }
                ((LinearLayoutManager) recyclerView_channel.getLayoutManager()).scrollToPositionWithOffset(adapterChannel.getChannelSelectedIndex(), offset);
            }
        });
    }

    private void handleSendBackSelectedChannel(int channelId, String dayOfMonthSelected) {
        // Either lookup can be null when the returned channel or day is not in this screen's
        // lists; that part of the selection then stays as it is.
        Integer newChannelIndex = adapterChannel.findChannelIndexFromChannelId(channelId);
        Integer newDateIndex = adapterDateSelector.findDateIndexFromDayOfMonth(dayOfMonthSelected);
        boolean shouldRefreshEpgList = false;

        // The Integer is unboxed for the comparison, so an equal index counts as "unchanged" and
        // only re-centers the strip.
        if (newChannelIndex != null && newChannelIndex != adapterChannel.getChannelSelectedIndex()) {
            changeNewChannelSelectedTo(newChannelIndex);
            shouldRefreshEpgList = true;
        } else {
            scrollToCurrentChannelWithOutAnimate();
        }

        if (newDateIndex != null && newDateIndex != adapterDateSelector.getDateSelectedIndex()) {
            changeNewDateSelectedToWithOutAnimate(newDateIndex);
            shouldRefreshEpgList = true;
        } else {
            scrollToCurrentDateWithOutAnimate();
        }

        // Whether the channel, the day or both changed, only one program list request is sent.
        if (shouldRefreshEpgList) {
            getEpgProgramList();
        }
    }

    private List<DateSelectorModel> createDateList() {
        List<DateSelectorModel> dateList = new ArrayList<DateSelectorModel>();

        // tempCal, a copy of the app calendar, supplies the formatter's calendar and serves as
        // scratch for each next day. currentCal walks through the days.
        Calendar currentCal = DateUtils.getAppCalendar();
        Calendar tempCal = (Calendar) currentCal.clone();
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.setCalendar(tempCal);
        // Starting seven days back and looping 15 times gives today −7 through today +7, so today
        // lands at index 7, the index onSuccessCallInitialData selects.
        currentCal.add(Calendar.DATE, -7);

        String dayOfWeek;
        String dayOfMonth;
        String month;
        int dayOfWeekNumber;
        String startDate;
        String stopDate;
        String fullDate;
        Date d;

        // Inclusive bound: i runs 0..14, which is 15 entries.
        for (int i = 0; i <= 14; i++) {
            d = currentCal.getTime();

            dateFormat.applyPattern("EE");
            dayOfWeek = dateFormat.format(d);
            dateFormat.applyPattern("dd");
            dayOfMonth = dateFormat.format(d);
            dateFormat.applyPattern("MMM");
            month = dateFormat.format(d);

            dayOfWeekNumber = currentCal.get(Calendar.DAY_OF_WEEK);
            dateFormat.applyPattern("yyyy-MM-dd");
            startDate = dateFormat.format(d);
            // stopDate is the day after startDate. For the entry at index 7, startDate is today
            // and stopDate tomorrow, both yyyy-MM-dd.
            tempCal.setTime(currentCal.getTime());
            tempCal.add(Calendar.DATE, 1);
            stopDate = dateFormat.format(tempCal.getTime());

            // currentCal moves forward only after this entry's dates are taken, so d still refers
            // to this entry's day for fullDate below.
            currentCal.add(Calendar.DATE, 1);
            dateFormat.applyPattern("yyyy-MM-dd");
            fullDate = dateFormat.format(d);

            dateList.add(new DateSelectorModel(dayOfWeek, dayOfWeekNumber, dayOfMonth, month, startDate, stopDate, fullDate));
        }

        return dateList;
    }

    private void resetCallApiState() {
        // Clears the counter and all three success flags, so a new batch is judged only on its own
        // answers.
        countInitialCall = 0;
        successGetChannel = false;
        successGetRecommend = false;
        successGetReminder = false;
    }

    private void showLoadingIndicator() {
        // Only the first open request shows the spinner; later ones just raise the count.
        if (indicatorLoadCount == 0) {
            indicator_loading_gray.setVisibility(View.VISIBLE);
        }
        indicatorLoadCount++;
    }

    private void hideLoadingIndicator() {
        // The count never goes below 0. Example: two open requests make the count 2; the first
        // answer leaves 1 and the spinner stays; the second leaves 0 and hides it.
        if (indicatorLoadCount > 0) {
            indicatorLoadCount--;
        }
        if (indicatorLoadCount == 0) {
            // Handlers may call this off the main thread, so the view change is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator_loading_gray.setVisibility(View.GONE);
                }
            });
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    // EventBus Callback
    ////////////////////////////////////////////////////////////////////////////////
    @Subscribe
    public void onGetEpgChannel(GetChannelEvent event) {
        // Subscribers without a thread mode run on the thread that posts the event; each of the
        // three initial handlers raises countInitialCall and checks for 3.
        if (event.isSuccess()) {
            Logger.d("Success calling get channel");
            // Counted as soon as the call succeeds, even when msgCode then reports an error.
            countInitialCall++;
            if (event.getEpgChannelPojo().getMsgCode() != 0) {
                Logger.d("msgCode != 0, Empty channel list");
                hideLoadingIndicator();
                new MaterialDialog.Builder(TVGuideSingleViewActivity.this)
                        .content("Failed to retrieve EPG data")
                        .positiveText(R.string.dialog_positive_default)
                        .show();
                return;
            }

            // Only the id, Thai name and image URL of each channel are kept. The list waits in
            // channelList until onSuccessCallInitialData hands it to the adapter.
            channelList = new ArrayList<ChannelModel>();
            for (EpgChannelPojo.MsgDesc model : event.getEpgChannelPojo().getMsgDesc()) {
                ChannelModel channelModel = new ChannelModel(model.getIdChannel(), model.getNamChannelTh(), model.getUrlImage());
                channelList.add(channelModel);
            }
            successGetChannel = true;
        } else {
            Logger.e("Failed to get channel list");
            Logger.d("msgCode != 0, Empty channel list");
            hideLoadingIndicator();
            new MaterialDialog.Builder(TVGuideSingleViewActivity.this)
                    .content("Failed to retrieve EPG data")
                    .positiveText(R.string.dialog_positive_default)
                    .show();
        }

        if (countInitialCall == 3) {
            onSuccessCallInitialData();
        }
    }

    @Subscribe
    public void onGetRecommend(GetRecommendEvent event) {
        // Success requires both a successful call and msgCode 0; the call is counted toward the
        // batch in every case.
        if (event.isSuccess()) {
            Logger.d("Success calling get recommend");
            if (event.getRecommendPojo().getMsgCode() != 0) {
                Logger.d("msgCode != 0, Empty recommend list");
            } else {
                recommendSet.clear();
                for (RecommendPojo.MsgDesc model : event.getRecommendPojo().getMsgDesc()) {
                    // Ids are widened to long so they match the Long values in the set that
                    // onGetEpgData checks.
                    recommendSet.add((long) model.getIdProgram());
                }
                successGetRecommend = true;
            }
        } else {
            Logger.w("Failed to get recommend list");
        }

        countInitialCall++;
        if (countInitialCall == 3) {
            onSuccessCallInitialData();
        }
    }

    @Subscribe
    public void onGetReminder(GetReminderEvent event) {
        // Unlike recommendations, reminder success only requires the call itself to succeed; a
        // non-zero msgCode keeps the old set and still counts as success.
        if (event.isSuccess()) {
            Logger.d("Success calling get reminder");
            if (event.getReminderPojo().getMsgCode() != 0) {
                Logger.d("msgCode != 0, Empty reminder list");
            } else {
                reminderSet.clear();
                for (EpgModel model : event.getReminderPojo().getEpgModels()) {
                    reminderSet.add(model.getId_program());
                }
            }
            // This flag decides only whether onSuccessCallInitialData shows the reminder notice.
            successGetReminder = true;
        } else {
            Logger.w("Failed to get reminder list");
        }

        countInitialCall++;
        if (countInitialCall == 3) {
            onSuccessCallInitialData();
        }
    }

    /**
     * ASYNC mode runs this on a background thread, so it builds models without touching views.
     * Every outcome posts a ProcessedEpgDataEvent, so the spinner count is always released on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGetEpgData(GetEpgDataEvent event) {
        if (event.isSuccess()) {
            Logger.d("Success calling get EpgData");
            if (event.getEpgDataPojo().getMsgCode() != 0) {
                Logger.d("msgCode != 0, Empty EpgData.");
                EventBus.getDefault().post(new ProcessedEpgDataEvent(false, null));
                return;
            }

            Logger.d("onGetEpgData CALL ... !");

            // Each program is looked up in both id sets, so its recommended and reminder flags
            // reflect the sets at the moment this answer is processed.
            List<EpgDataPojo.EpgData> epgDataList = event.getEpgDataPojo().getMsgDesc().getEpgData();
            List<EpgModel> epgModelList = new ArrayList<EpgModel>();
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            SimpleDateFormat timeFormat = new SimpleDateFormat();
            Calendar tempCal = DateUtils.getAppCalendar();
            dateFormat.setCalendar(tempCal);
            timeFormat.setCalendar(tempCal);
            dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
            timeFormat.applyPattern("HH:mm");

            for (EpgDataPojo.EpgData model : epgDataList) {
                long idProgram = model.getIdProgram();
                Boolean bIsRecommended = recommendSet.contains(idProgram);
                Boolean bIsReminder = reminderSet.contains(idProgram);
                EpgModel epgModel = new EpgModel(model.getIdProgram(), model.getNamEpgTh(), model.getEpgStart(),
                        model.getEpgStop(), bIsRecommended, bIsReminder);
                epgModel.setData(model);

                epgModelList.add(epgModel);
            }

            // The finished list goes back through the bus, and onProcessedEpgData applies it on
            // the main thread.
            EventBus.getDefault().post(new ProcessedEpgDataEvent(true, epgModelList));
        } else {
            EventBus.getDefault().post(new ProcessedEpgDataEvent(false, null));
        }
    }

    /**
     * MAIN mode runs this on the UI thread, as the adapter updates require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessedEpgData(ProcessedEpgDataEvent event) {
        if (event.isSuccess()) {
            refreshEpgProgram(event.getEpgModelList());
        } else {
            // A failed or empty answer clears the list instead of leaving the previous channel's
            // or day's programs on screen.
            adapterProgram.removeAllData();
        }

        // Releases the count taken by getEpgProgramList on success and on failure alike.
        hideLoadingIndicator();
    }

    @Subscribe
    public void onAddReminder(AddReminderEvent event) {
        // Releases the count taken in recyclerReminderClicked before checking the answer.
        hideLoadingIndicator();
        if (event.isSuccess()) {
            Logger.d("Success calling add reminder");
            if (event.getDefaultMessagePojo().getMsgCode() != 0) {
                Logger.d("msgCode != 0, Failed to add reminder.\nFailed message: " + event.getDefaultMessagePojo().getMsgDesc());
                return;
            }
            reminderSet.add(event.getProgramId());
            adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), true);
        } else {
            Logger.d("Failed to call AddReminder.");
            // A failed call leaves the program without a reminder in both the set and the row. A
            // non-zero msgCode above returns with both unchanged.
            reminderSet.remove(event.getProgramId());
            adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), false);
        }

    }

    @Subscribe
    public void onDeleteReminder(DeleteReminderEvent event) {
        // Mirror of onAddReminder: on success the reminder is removed, and a failed call keeps the
        // program marked as reminded.
        hideLoadingIndicator();
        if (event.isSuccess()) {
            Logger.d("Success calling delete reminder");
            if (event.getDefaultMessagePojo().getMsgCode() != 0) {
                Logger.d("msgCode != 0, Failed to delete reminder.\nFailed message: " + event.getDefaultMessagePojo().getMsgDesc());
                return;
            }
            reminderSet.remove(event.getProgramId());
            adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), false);
        } else {
            Logger.d("Failed to call DeleteReminder.");
            reminderSet.add(event.getProgramId());
            adapterProgram.changeReminderStateOfProgramId(event.getProgramId(), true);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Adapter Listener
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void recyclerChannelListClicked(View view, int position, ChannelModel model) {
        // Unlike changeNewChannelSelectedTo, only the old row falls back to notifyItemChanged; the
        // new row is recolored only when it is visible.
        ChannelRecyclerAdapter.ChannelViewHolder vhOld = (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(adapterChannel.getChannelSelectedIndex());
        if (vhOld != null) {
            vhOld.imgv_channel.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable_primary));
        } else {
            adapterChannel.notifyItemChanged(adapterChannel.getChannelSelectedIndex());
        }

        ChannelRecyclerAdapter.ChannelViewHolder vhNew = (ChannelRecyclerAdapter.ChannelViewHolder) recyclerView_channel.findViewHolderForAdapterPosition(position);
        if (vhNew != null) {
            vhNew.imgv_channel.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        // The index is set before the request because getEpgProgramList reads the channel from the
        // adapter's selection.
        adapterChannel.setChannelSelectedIndex(position);
        recyclerView_channel.smoothScrollToPosition(position);

        // Every tap reloads, even on the channel already selected.
        getEpgProgramList();
    }

    @Override
    public void recyclerDateSelectorClicked(View view, int position, DateSelectorModel model) {
        // Shares the repaint logic with the other date changes; the request then uses the new
        // day's range.
        setDateSelectStateToPosition(position);
        recyclerView_dateSelector.smoothScrollToPosition(position);

        getEpgProgramList();
    }

    @Override
    public void recyclerProgramClicked(View view, int position, EpgModel model) {
        // With no listener registered, program taps are ignored.
        if (mEpgItemClickedListener == null) {
            return;
        }
        // Updating the field means a later initial reload reselects the channel whose program was
        // tapped.
        channelId = adapterChannel.getSelectedChannelId();
        mEpgItemClickedListener.onEpgItemClicked("" + channelId, "0", model, true, position);

    }

    @Override
    public void recyclerReminderClicked(int position, EpgModel model) {
        // One spinner count per toggle, released by onAddReminder or onDeleteReminder.
        EpgService epgService = new EpgService();
        showLoadingIndicator();

        Logger.d("Reminder status = " + model.getFlag_reminder());

        // The row's current flag picks the action: a reminded program gets a delete request, any
        // other an add request. Both get the row position and the selected date index.
        if (model.getFlag_reminder()) {
            epgService.deleteReminder(position, adapterDateSelector.getDateSelectedIndex(), model, TVGuideSingleViewActivity.this);
        } else {
            epgService.addReminder(position, adapterDateSelector.getDateSelectedIndex(), model, TVGuideSingleViewActivity.this, "tvguide");
        }
    }

    /**
     * The listener is held in a static field, so every instance of this screen shares it, and
     * clickTimeVew passes it on to the multi view.
     */
    public static void setOnEpgItemClickedListener(EpgItemClickedListener listener) {
        mEpgItemClickedListener = listener;
    }


}
