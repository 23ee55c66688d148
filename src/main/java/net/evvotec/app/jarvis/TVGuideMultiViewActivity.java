/*
 * Shows a multi-channel TV guide grid: it asks EpgService for the channel list, builds a 15-day
 * date selector centred on today, then requests every channel's programmes for the selected date.
 * Replies arrive as EventBus events. The channel reply fills channelList and starts the
 * per-channel downloads. Each programme reply is converted on a background thread into EpgStruct
 * lists kept in epgDataForChannel by row index, then handed to the main thread to redraw that row
 * in MultiChannelTimeFragment. channelList must be filled before any download or row lookup, since
 * row indices are positions in it. Taps on a channel header open the single-channel view or return
 * a result, and taps on a programme go to a static listener.
 */
package net.evvotec.app.jarvis;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.evvotec.app.jarvis.eventbus.GetChannelEvent;
import net.evvotec.app.jarvis.eventbus.GetEpgMultiDataEvent;
import net.evvotec.app.jarvis.eventbus.ProcessedEpgMultiDataEvent;
import net.evvotec.app.jarvis.fragments.MultiChannelTimeFragment;
import net.evvotec.app.jarvis.interfaces.EpgItemClickedListener;
import net.evvotec.app.jarvis.managers.CenterLinearLayoutManager;
import net.evvotec.app.jarvis.models.ChannelModel;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.models.EpgChannelPojo;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.multiChannelTimeView.ChannelItemInfo;
import net.evvotec.app.jarvis.models.multiChannelTimeView.EpgStruct;
import net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.app.jarvis.utils.BorderedRound2Transform;
import net.evvotec.app.jarvis.utils.ColorUtils;
import net.evvotec.app.jarvis.utils.DateUtils;
import net.evvotec.app.jarvis.utils.LayoutUtils;
import net.evvotec.app.jarvis.views.adapters.DateSelectorRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MultiChannelTimeFragment reads the channel count and header images through the data-source
 * methods and reports header and programme taps through the delegate methods.
 * DateSelectorRecyclerAdapter reports date-cell clicks through recyclerDateSelectorClicked.
 */
public class TVGuideMultiViewActivity extends AppCompatActivity
        implements MultiChannelTimeFragment.MultiChannelTimeDataSource,
        MultiChannelTimeFragment.MultiChannelTimeDelegate,
        DateSelectorRecyclerAdapter.RecyclerDateSelectorClickListener {

    public static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    /**
     * Used as both key and value: swap mode is on only when this extra's value equals the key
     * string itself, which is what tapMenuAtChannelIndex puts into the single-view intent.
     */
    public static final String EXTRA_TYPE_SWAP_VIEW = "EXTRA_TYPE_SWAP_VIEW";
    public static final String EXTRA_MEMBER_UID = "EXTRA_MEMBER_UID";
    public static final String EXTRA_PROGRAM_ID = "EXTRA_PROGRAM_ID";

    /**
     * Sent with the single-view launch, so onActivityResult can tell its results apart.
     */
    public static final int REQUEST_CODE_SINGLE_CHANNEL_VIEW = 1000;
    public static final int REQUEST_CODE_MULTI_CHANNEL_VIEW = 1001;
    /**
     * Returned by clickMenu and forwarded from the single view in onActivityResult, so one menu
     * tap closes every guide screen in the chain.
     */
    public static final int RESULT_CODE_GOTO_MENU = 2000;
    /**
     * Returned in swap mode by tapMenuAtChannelIndex, together with the "back_channelid" and
     * "back_dayofmonth" extras.
     */
    public static final int RESULT_CODE_SELECT_CHANNEL = 2001;

    // Variables
    private boolean bStartTypeSwaplView = false;
    /**
     * Row index to programme list for the selected date. It is null until the first download and
     * is cleared on every date change. A ConcurrentHashMap is used because rows are put from the
     * ASYNC subscriber thread.
     */
    Map<Integer, List<EpgStruct>> epgDataForChannel = null;
    /**
     * Read from the launch extras, then overwritten with the tapped row's channel id in
     * tapChannelItemAtRow.
     */
    int channelId = 0;
    /**
     * Stays "0" unless setMemberUid is called, and is passed on to the single view.
     */
    String memberUid = "0";
    /**
     * Number of shown-indicator requests still pending. Only getInitialData increments it, so
     * per-channel downloads never show the spinner.
     */
    int indicatorLoadCount = 0;
    /**
     * Set in onStop and consumed in onStart; the channel list is re-requested from scratch.
     */
    boolean reloadInitialData = false;
    /**
     * Set in onStop and consumed in onStart; all channel rows are downloaded again for the
     * selected date.
     */
    boolean reloadChannelDataOnStart = false;

    // Objects
    private DateSelectorRecyclerAdapter adapterDateSelector;
    /**
     * Null until the channel reply arrives. Its order defines the row indices and the channelIndex
     * values carried by every programme request.
     */
    List<ChannelModel> channelList;
    /**
     * Static, so one listener is shared by every instance. While it is null, programme taps are
     * only logged.
     */
    private static EpgItemClickedListener mEpgItemClickedListener;

    // UI Outlets
    MultiChannelTimeFragment multiChannelTimeFragment;
    RecyclerView recyclerView_dateSelector;
    ProgressBar indicator_loading_gray;

    // ---------------------------------------------------------------------------------------------
    //  Activity Lifecycle
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvguide_multi_view);
        Logger.d("TVGuideMultiViewActivity create.");

        // Only the date selector and spinner are kept as fields; the bar buttons and now-program
        // row just get click handlers.
        recyclerView_dateSelector = (RecyclerView) findViewById(R.id.recyclerView_dateSelector);
        indicator_loading_gray = (ProgressBar)findViewById(R.id.indicator_loading_gray);

        findViewById(R.id.barBtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
        findViewById(R.id.barBtn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu();
            }
        });
        findViewById(R.id.rlayout_nowProgram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNowProgram();
            }
        });

        // Without extras, channelId stays 0 and swap mode stays off.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.channelId = extras.getInt(EXTRA_CHANNEL_ID, 0);
            // The empty-string default means a missing extra simply leaves swap mode off.
            if(extras.getString(EXTRA_TYPE_SWAP_VIEW,"").equals(EXTRA_TYPE_SWAP_VIEW)) {
                this.bStartTypeSwaplView = true;
            }
        }

        // Runs once per creation and sends the channel request. Replies before onStart are not
        // delivered because registration happens only there.
        initialAll();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started, so responses that arrive after onStop are
        // dropped and never touch the views; what was still loading is requested again here.
        EventBus.getDefault().register(this);
        if (reloadInitialData) {
            reloadInitialData = false;
            // A fresh channel request. Its success rebuilds the date list at today and downloads
            // every row again.
            getInitialData();
        } else if (reloadChannelDataOnStart) {
            reloadChannelDataOnStart = false;
            // downloadAllChannelData clears the map and requests every channel for the date still
            // selected.
            downloadAllChannelData();
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);

        // Responses still pending are not delivered while unregistered, so the channel list, or
        // the rows still without programmes, are requested again on the next onStart.
        if (indicatorLoadCount > 0) {
            reloadInitialData = true;
            // Replies that arrive while unregistered never decrement the count, so it is zeroed to
            // match the single request getInitialData makes on restart.
            indicatorLoadCount = 0;
            indicator_loading_gray.setVisibility(View.GONE);
        } else if (epgDataForChannel != null && epgDataForChannel.size() < channelList.size()) {
            reloadChannelDataOnStart = true;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("TVGuideMultiViewActivity destroy.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the single view's menu request is acted on. Any other result leaves this screen
        // open.
        if ( (requestCode == REQUEST_CODE_SINGLE_CHANNEL_VIEW) && (resultCode == RESULT_CODE_GOTO_MENU) ) {
            setResult(RESULT_CODE_GOTO_MENU);
            finish();
        }
    }

    public void setMemberUid(String sMemberUid){
        memberUid = sMemberUid;
    }

    /**
     * Fragment and adapter must exist before getInitialData, because the reply handlers call both.
     */
    public void initialAll(){
        setUpUI();
        createRecyclerAdapter();
        setUpDateSelectorRecyclerView();
        getInitialData();
    }

    private void setUpUI(){
        setMultiChannelTimeView();
    }

    private void setMultiChannelTimeView(){
        // After recreation the fragment manager may already hold the fragment in the container. It
        // is rebound to this instance instead of adding a second one.
        multiChannelTimeFragment = (MultiChannelTimeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (multiChannelTimeFragment != null) {
            multiChannelTimeFragment.setDataSource(this);
            multiChannelTimeFragment.setDelegate(this);
            return;
        }
        MultiChannelTimeOption option = createMultiChannelTimeOption();
        multiChannelTimeFragment = MultiChannelTimeFragment.newInstance(option);
        multiChannelTimeFragment.setDataSource(this);
        multiChannelTimeFragment.setDelegate(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, multiChannelTimeFragment);
        fragmentTransaction.commit();
    }

    public void createRecyclerAdapter(){
        // Created once with an empty list, which onSuccessCallInitialData later fills with the 15
        // dates.
        if(adapterDateSelector == null){
            adapterDateSelector = new DateSelectorRecyclerAdapter(TVGuideMultiViewActivity.this, new ArrayList<DateSelectorModel>());
            adapterDateSelector.setItemListener(TVGuideMultiViewActivity.this);
        }
    }

    public void setUpDateSelectorRecyclerView(){

        recyclerView_dateSelector.setAdapter(adapterDateSelector);
        // Horizontal strip of date cells; smoothScrollToPosition calls on it bring the selected
        // cell into view.
        CenterLinearLayoutManager centerLinearLayoutManager = new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_dateSelector.setLayoutManager(centerLinearLayoutManager);

    }

    public MultiChannelTimeOption createMultiChannelTimeOption(){
        MultiChannelTimeOption option = new MultiChannelTimeOption();
        // Matches the "yyyy-MM-dd HH:mm:ss" strings in the programme data that onGetEpgMultiData
        // passes as start and stop dates.
        option.setInputDateFormat("yyyy-MM-dd HH:mm:ss");
        // Two row colours: white and a grey of 196 on each channel.
        option.setRowColorArray(new ArrayList<Integer>(){{
            add(Color.WHITE);
            add(Color.argb(255,196,196,196));
        }});
        new ArrayList<Integer>(){{
            add(Color.argb(255, 211, 211, 211));
            add(Color.argb(255, 211, 211, 211));
        }};
        // getDimension returns pixels as a float. The cast truncates, so 20.7px becomes 20.
        int timeMenuFontSize    = (int)getResources().getDimension(R.dimen.font_large);
        int contentTextFontSize = (int)getResources().getDimension(R.dimen.font_normal);
        int hourWidth = (int)getResources().getDimension(R.dimen.multiview_item_hourWidth);
        int menuItemWidth = (int)getResources().getDimension(R.dimen.multiview_item_menuItemWidth);
        int menuItemHeight = (int)getResources().getDimension(R.dimen.multiview_item_menuItemHeight);
        int menuItemXMargin = (int)getResources().getDimension(R.dimen.multiview_item_menuItemXMargin);
        int menuItemYMargin = (int)getResources().getDimension(R.dimen.multiview_item_menuItemYMargin);
        option.setTimeMenuFont("fonts/DBHeavent-Light.ttf");
        option.setTimeMenuFontSize(timeMenuFontSize);
        option.setContentTextFont("fonts/DBHeavent-Light.ttf");
        option.setContentTextFontSize(contentTextFontSize);
        option.setHourWidth(hourWidth);
        option.setMenuItemWidth(menuItemWidth);
        option.setMenuItemHeight(menuItemHeight);
        option.setMenuItemXMargin(menuItemXMargin);
        option.setMenuItemYMargin(menuItemYMargin);
        return option;
    }

    // ---------------------------------------------------------------------------------------------
    //  Button Actions
    // ---------------------------------------------------------------------------------------------
    public void clickBack() {
        finish();
    }
    public void clickMenu() {
        setResult(RESULT_CODE_GOTO_MENU);
        finish();
    }
    public void clickNowProgram() {
        // Null means the adapter cannot place today in its list, and a null map means no download
        // has started yet; both make the tap do nothing.
        Integer indexNow = adapterDateSelector.calculateCurrentDateIndex();
        if(indexNow == null || epgDataForChannel == null) return;

        // click on the cell of today (current day)
        if(adapterDateSelector.getDateSelectedIndex() == indexNow){
            multiChannelTimeFragment.scrollContentToCurrentTime();
            recyclerView_dateSelector.smoothScrollToPosition(adapterDateSelector.getDateSelectedIndex());
        }
        else {
            // The new index is stored here before downloadAllChannelData reads it, so the rows are
            // requested for today and not the old date.
            changeNewDateSelectedTo(indexNow);
            multiChannelTimeFragment.setCurrentTimeIndicator(true);
            // Cleared before the download so rows from the old date are not shown while the new
            // replies come in.
            multiChannelTimeFragment.clearAllContent();
            downloadAllChannelData();
            multiChannelTimeFragment.scrollContentToCurrentTime();
        }
    }

    // ---------------------------------------------------------------------------------------------
    //  Methods
    // ---------------------------------------------------------------------------------------------

    private void getInitialData(){
        // The reply comes back as a GetChannelEvent to onGetEpgChannel, which decrements the count
        // raised here.
        EpgService epgService = new EpgService();
        showLoadingIndicator();
        epgService.getEpgChannel();
    }

    /** If you want to use this method,
     *  You must ... get All of your need data before call this method.
     *  Example :  This method must be called after getting 'channel data'
     * */
    private void onSuccessCallInitialData(){
        /** Init date selector for current. */
        Logger.d("Success getting initial data.");
        // 15 entries from seven days before today to seven after, so index 7 is today.
        List<DateSelectorModel> dataList = createDateList();
        adapterDateSelector.setDateSelectedIndex(7);
        adapterDateSelector.resetWithData(dataList);
        recyclerView_dateSelector.smoothScrollToPosition(7);
        // channelList is filled at this point, so numberOfChannel no longer returns 0 when the
        // fragment reads its menu again.
        multiChannelTimeFragment.reloadMenuItem();
        multiChannelTimeFragment.scrollContentToCurrentTime();
        downloadAllChannelData();
    }

    /**
     * Sends one request per channel, each tagged with its row index. With three channels that is
     * getEpgData for indices 0, 1 and 2. Clearing first keeps taps from reaching the previous
     * date's lists until the new rows arrive.
     */
    private void downloadAllChannelData(){
        if(epgDataForChannel == null){
            epgDataForChannel = new ConcurrentHashMap<>();
        }
        else{
            epgDataForChannel.clear();
        }

        for(int channelIndex = 0 ; channelIndex < channelList.size() ; channelIndex++) {
            getEpgProgramListAtChannelIndex(channelIndex, adapterDateSelector.getDateSelectedIndex());
        }
    }

    private void getEpgProgramListAtChannelIndex(int channelIndex, int dateIndexSelected){
        ChannelModel channel = channelList.get(channelIndex);
        // A null selector sends no request, so that row stays empty.
        DateSelectorModel dateSelector = adapterDateSelector.get(dateIndexSelected);
        EpgService epgService = new EpgService();
        if(dateSelector != null){
            epgService.getEpgData(channel.getId(), dateSelector.startDate, dateSelector.stopDate, channelIndex);
        }
    }

    /** Moves the highlight from the currently selected date cell to newPosition and selects it. */
    private void setDateSelectStateToPosition(int newPosition){
        RecyclerView.ViewHolder oldVH = recyclerView_dateSelector.findViewHolderForAdapterPosition(adapterDateSelector.getDateSelectedIndex());
        if(oldVH != null){
            // A visible old cell is recoloured directly with the unselected grey.
            oldVH.itemView.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable_secondary));
        }
        else{
            // A cell that is not on screen gets a rebind, which RecyclerView runs on a later
            // layout pass, after the new index below is stored.
            adapterDateSelector.notifyItemChanged(adapterDateSelector.getDateSelectedIndex());
        }
        adapterDateSelector.setDateSelectedIndex(newPosition);
        DateSelectorModel newDateSelector = adapterDateSelector.get(newPosition);
        RecyclerView.ViewHolder newVH = recyclerView_dateSelector.findViewHolderForAdapterPosition(newPosition);
        if(newVH != null && newDateSelector != null) {
            // The selected colour depends on the day of the week, from 1 (Sunday) to 7 (Saturday).
            newVH.itemView.setBackgroundColor(ColorUtils.epgColorOfDay(this, newDateSelector.dayOfWeekNumber));
        }
        else{
            adapterDateSelector.notifyItemChanged(newPosition);
        }
    }

    private void changeNewDateSelectedTo(int newDateIndex){
        setDateSelectStateToPosition(newDateIndex); // For highlight of date selected ui.
        final int dateIndex = newDateIndex;
        // Posted so the scroll runs after the rebinds queued by setDateSelectStateToPosition.
        recyclerView_dateSelector.post(new Runnable() {
            @Override
            public void run() {
                recyclerView_dateSelector.smoothScrollToPosition(dateIndex);
            }
        });
    }

    /**
     * For today D, entry 0 is D−7, entry 7 is D and entry 14 is D+7. Each entry's start is its day
     * as yyyy-MM-dd and its stop is the next day, so every request covers one full day.
     */
    private List<DateSelectorModel> createDateList(){
        List<DateSelectorModel> listDate = new ArrayList<>();

        Calendar calendar = DateUtils.getAppCalendar();
        Calendar calendarTemp = (Calendar)calendar.clone();
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Formatting uses a clone of the app calendar, so the strings follow that calendar and not
        // the device default. The loop's own calendar is left untouched.
        sdf.setCalendar(calendarTemp);

        // list runs from 7 days before today to 7 days after
        calendar.add(Calendar.DATE, -7);

        // Inclusive bound: i runs 0 to 14, giving 15 entries.
        for (int i = 0; i <= 14 ; i++) {
            Date date = calendar.getTime();
            sdf.applyPattern("EE");
            String weekDay = sdf.format(date); // Mon Tue
            sdf.applyPattern("dd");
            String day = sdf.format(date); // 13 14 15
            sdf.applyPattern("MMM");
            String month = sdf.format(date); // Jan , Feb
            int dayOfWeekNumber = calendar.get(Calendar.DAY_OF_WEEK); // 1(Sunday) ... 7(Saturday)
            sdf.applyPattern("yyyy-MM-dd");

            String start = sdf.format(date);
            // The next day is worked out on the clone, so the loop calendar is advanced only once
            // per pass, at the add below.
            calendarTemp.setTime(calendar.getTime());
            calendarTemp.add(Calendar.DAY_OF_MONTH, 1);
            String stop = sdf.format(calendarTemp.getTime());

            // date still holds this pass's day, so the format below gives the same day and not the
            // next.
            calendar.add(Calendar.DATE, 1);
            sdf.applyPattern("yyyy-MM-dd");
            // Holds the same string as start.
            String epgRequestDate = sdf.format(date);

            listDate.add(new DateSelectorModel(weekDay, dayOfWeekNumber, day, month, start, stop, epgRequestDate));
        }

        return listDate;
    }

    private void showLoadingIndicator(){
        // Only the first pending request shows the spinner; later ones just raise the count.
        if(indicatorLoadCount == 0){
            indicator_loading_gray.setVisibility(View.VISIBLE);
        }
        indicatorLoadCount += 1;
    }

    private void hideLoadingIndicator(){
        // Never goes below zero, even if replies outnumber requests.
        if(indicatorLoadCount > 0){
            indicatorLoadCount -= 1;
        }

        if(indicatorLoadCount == 0){
            // Default-mode subscribers run on the thread that posted the event, so the view change
            // is sent to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator_loading_gray.setVisibility(View.GONE);
                }
            });
        }
    }

    // Subscribe to events.
    // ---------------------------------------------------------------------------------------------

    @Subscribe
    public void onGetEpgChannel(GetChannelEvent event){
        // Decremented first so the spinner hides on success and on both failure branches.
        hideLoadingIndicator();
        if (event.isSuccess()) {
            Logger.d("Success calling get channel");
            // Only msgCode 0 is treated as success; any other value shows the error dialog.
            if (event.getEpgChannelPojo().getMsgCode() == 0) {
                // A new list replaces the old one, so a reload after onStart does not duplicate
                // rows.
                channelList = new ArrayList<>();

                for (EpgChannelPojo.MsgDesc msgDesc : event.getEpgChannelPojo().getMsgDesc()) {
                    ChannelModel channel = new ChannelModel(msgDesc.getIdChannel(), msgDesc.getNamChannelTh(), msgDesc.getUrlImage());
                    channelList.add(channel);
                }

                onSuccessCallInitialData();
            }
            else{
                Logger.d("msgCode != 0, Failed to get channel.");
                new MaterialDialog.Builder(this)
                        .content("Failed to retrieve EPG data")
                        .positiveText(R.string.dialog_positive_default)
                        .show();
            }
        }
        else{
            Logger.d("Failed to get channel");
            new MaterialDialog.Builder(this)
                    .content("Failed to retrieve EPG data")
                    .positiveText(R.string.dialog_positive_default)
                    .show();
        }
    }

    /**
     * ASYNC runs this on an EventBus background thread, so the conversion stays off the main
     * thread. The result is handed back through ProcessedEpgMultiDataEvent.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGetEpgMultiData(GetEpgMultiDataEvent event){
        // There are three outcomes. A transport failure posts a failure event. A non-zero msgCode
        // returns with no event, so the row keeps whatever it showed. Success converts the data
        // and posts it.
        boolean success = false;
        if (event.isSuccess()) {
            success = event.getEpgDataPojo().getMsgCode() == 0;
            if (!success) {
                Logger.d("msgCode != 0, Failed to get EpgData.");
                return;
            }
        }

        if(success){
            List<EpgDataPojo.EpgData> epgDataList = event.getEpgDataPojo().getMsgDesc().getEpgData() ;
            List<EpgStruct> contentList = new ArrayList<>(); //content
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setCalendar(DateUtils.getAppCalendar());
            List<ChannelItemInfo> channelItemInfoList  = new ArrayList<>();
            // A reply still in flight from before a date change holds programmes wholly outside
            // the date now selected; it is dropped rather than stored and drawn on that date's row.
            DateSelectorModel dateSelected = adapterDateSelector.get(adapterDateSelector.getDateSelectedIndex());
            for (EpgDataPojo.EpgData epgData : epgDataList){
                // String comparison works as time order because both sides use the zero-padded
                // "yyyy-MM-dd HH:mm:ss" form. With day D selected, a programme from D−1 22:00 to
                // D−1 23:30 ends before "D 00:00:00" and drops the whole reply. A programme from
                // D−1 23:00 to D 01:00 is kept.
                if (epgData.getEpgStop().compareTo(dateSelected.startDate + " 00:00:00") < 0
                        || epgData.getEpgStart().compareTo(dateSelected.stopDate + " 00:00:00") > 0) return;
                EpgStruct eachContentItem = new EpgStruct(epgData.getIdProgram(), epgData.getNamEpgTh(), epgData.getEpgStart(), epgData.getEpgStop());
                // The raw record goes with the struct so tapChannelItemAtRow can hand it to the
                // listener.
                eachContentItem.data = epgData;

                contentList.add(eachContentItem);
                // Same order as contentList, so a tapped item index from the fragment selects the
                // matching EpgStruct.
                channelItemInfoList.add(new ChannelItemInfo(eachContentItem.programName, eachContentItem.startDate, eachContentItem.stopDate));
            }
            int channelIndex = event.getChannelIndex();
            // epgDataForChannel is written from this async thread and read on the main thread in
            // tapChannelItemAtRow and onProcessedEpgData, so a row may be looked up before its data
            // is put.
            epgDataForChannel.put(channelIndex, contentList);
            // Posted after the put, so by the time the main thread draws the row its list is
            // already in the map for taps.
            EventBus.getDefault().post(new ProcessedEpgMultiDataEvent(true, contentList, channelItemInfoList, channelIndex));
        }
        else{
            int channelIndex = event.getChannelIndex();
            EventBus.getDefault().post(new ProcessedEpgMultiDataEvent(false, channelIndex));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessedEpgData(ProcessedEpgMultiDataEvent event){
        if(event.isSuccess() == false) {
            int channelIndex = event.getChannelIndex();
            // A row with no entry has nothing drawn for this date, so there is nothing to blank.
            if (epgDataForChannel.containsKey(channelIndex)) {
                epgDataForChannel.get(channelIndex).clear();
                // The stored list is emptied and the row is drawn empty, so taps find no stale
                // item.
                multiChannelTimeFragment.reloadContentAtIndex(channelIndex, new ArrayList<ChannelItemInfo>());
            }
            return;
        }
        int channelIndex = event.getChannelIndex();
        multiChannelTimeFragment.reloadContentAtIndex(channelIndex, event.getChannelItemInfoList());
    }

    // implement RecyclerDateSelectorClickListener
    // ---------------------------------------------------------------------------------------------
    @Override
    public void recyclerDateSelectorClicked(View view, int position, DateSelectorModel dateSelectorModel) {
        // Tapping the date already selected does nothing, so no downloads repeat.
        if (position == adapterDateSelector.getDateSelectedIndex())
            return;

        /**
         * Date Selector
         */
        setDateSelectStateToPosition(position);
        recyclerView_dateSelector.smoothScrollToPosition(position);
        adapterDateSelector.setDateSelectedIndex(position);
        Integer dateIndexNow = adapterDateSelector.calculateCurrentDateIndex();
        // The current-time marker is shown only when the chosen cell is today.
        if(dateIndexNow != null && dateIndexNow == position){
            /** 'position' is the date today. */
            multiChannelTimeFragment.setCurrentTimeIndicator(true);
        }
        else{
            multiChannelTimeFragment.setCurrentTimeIndicator(false);
        }
        // Cleared before downloadAllChannelData so the old date's rows vanish while the new
        // replies load.
        multiChannelTimeFragment.clearAllContent();
        downloadAllChannelData();
    }

    // implement MultiChannelTimeFragment.MultiChannelTimeDataSource
    // ---------------------------------------------------------------------------------------------
    @Override
    public int numberOfChannel(){
        // Returns 0 before the channel reply arrives, so the fragment draws no rows.
        if(channelList != null){
            return channelList.size();
        }
        else{
            return 0;
        }
    }

    @Override
    public void menuImageViewForChannelIndex(int channelIndex, ImageView imageView){
        ChannelModel channel = channelList.get(channelIndex);
        // The cast needs FrameLayout parameters on the image view, so the fragment must place it
        // in a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)imageView.getLayoutParams();
        // Layout sizes can be negative flags such as MATCH_PARENT, so the cell dimension sets the
        // floor. With an 80 by 60 px layout and a 100 px dimension, the target is 100 by 100 px.
        int pxOfLargestSize = Math.max(lp.width, lp.height);
        pxOfLargestSize = Math.max( pxOfLargestSize, (int) getResources().getDimension(R.dimen.recyclerCell_channel_width));
        final int borderColor = ContextCompat.getColor(this, R.color.gray_border_primary);
        // 3dp border and 10dp corners, converted to pixels.
        int borderWidth = LayoutUtils.dpToPx(3);
        final int cornerRadius = LayoutUtils.dpToPx(10);
        // The logo is fitted into the square without being enlarged, given a rounded border, and
        // replaced by no_image if loading fails.
        Picasso.with(this).load(channel.getImageUrl())
                .resize(pxOfLargestSize, pxOfLargestSize)
                .transform(new BorderedRound2Transform(borderWidth, cornerRadius, borderColor))
                .centerInside()
                .onlyScaleDown()
                .error(R.drawable.no_image)
                .into(imageView);
    }

    @Override
    public void tapMenuAtChannelIndex(int channelIndex){
        ChannelModel channel = channelList.get(channelIndex);
        int channelId = channel.getId();

        // Stays empty if no date is selected or if reading the selection throws, since the catch
        // ignores the exception.
        String dayOfMonthSelected = "";
        try {
            DateSelectorModel selectorModel = adapterDateSelector.get(adapterDateSelector.getDateSelectedIndex());
            if (selectorModel != null) {
                dayOfMonthSelected = selectorModel.dayOfMonth;
            }
        }
        catch(Exception e){

        }

        Logger.d("Channel index = " + channelIndex +
                "\nchannelId = " + channelId +
                "\ndayOfMonthSelected = " + dayOfMonthSelected);

        // In swap mode this screen was opened for a choice, so it returns the channel and day and
        // closes. Otherwise it opens the single view for that channel.
        if (bStartTypeSwaplView) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("back_channelid", channelId);
            returnIntent.putExtra("back_dayofmonth", dayOfMonthSelected);
            setResult(RESULT_CODE_SELECT_CHANNEL, returnIntent);
            finish();
        } else {
            Intent intent = new Intent(TVGuideMultiViewActivity.this, TVGuideSingleViewActivity.class);
            intent.putExtra(TVGuideMultiViewActivity.EXTRA_CHANNEL_ID, channelId);
            intent.putExtra(TVGuideMultiViewActivity.EXTRA_MEMBER_UID, memberUid);
            // Puts the single view in its swap mode, and the request code lets its menu result be
            // forwarded up by onActivityResult.
            intent.putExtra(TVGuideMultiViewActivity.EXTRA_TYPE_SWAP_VIEW, TVGuideMultiViewActivity.EXTRA_TYPE_SWAP_VIEW);
            startActivityForResult(intent, REQUEST_CODE_SINGLE_CHANNEL_VIEW);
        }
    }

    // implement MultiChannelTimeFragment.MultiChannelTimeDelegate
    // ---------------------------------------------------------------------------------------------
    @Override
    public void tapChannelItemAtRow(int rowIndex, int itemIndex) {
        ChannelModel channel = channelList.get(rowIndex);
        // Overwrites the field, so later reads of channelId see the last tapped row's channel.
        channelId = channel.getId();
        // A row with no entry yet, or one cleared by a date change, ignores the tap.
        if(epgDataForChannel.containsKey(rowIndex)){
            List<EpgStruct> epgStructList = epgDataForChannel.get(rowIndex);
            // itemIndex comes from the fragment and indexes this list in reply order.
            EpgStruct epgStruct = epgStructList.get(itemIndex);
            int programId = epgStruct.programId;
            Logger.d("row: " + rowIndex + " | itemIndex: " + itemIndex +
                    "\nchannelId = " + channelId +
                    "\nprogramId = " + programId);

            // The tap is logged above even when no listener is set.
            if (mEpgItemClickedListener == null) return;
            EpgModel epgModel = new EpgModel();
            epgModel.setId_program(epgStructList.get(itemIndex).programId);
            epgModel.setEpg_start(epgStructList.get(itemIndex).startDate);
            epgModel.setEpg_stop(epgStructList.get(itemIndex).stopDate);
            epgModel.setData(epgStructList.get(itemIndex).data);
            mEpgItemClickedListener.onEpgItemClicked(channelId + "", "0", epgModel, false, itemIndex);
        }
    }

    // Setter
    public static void setOnEpgItemClickedListener(EpgItemClickedListener epgItemClickedListener) {
        mEpgItemClickedListener = epgItemClickedListener;
    }
}
