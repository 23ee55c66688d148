/*
 * Shows a programme guide for many channels at once: a horizontal strip of fifteen dates above a
 * child grid fragment that draws one row per channel. Loading starts with a channel-list request
 * whose reply, a GetChannelEvent, builds channelList, fills the date strip with the middle entry
 * selected and then requests every channel's programmes for that date. Each programme reply is
 * turned into grid items on a background thread, stored in epgDataForChannel under its channel row
 * index and posted again so the main thread can redraw that one row. The grid asks this class for
 * its row count and logos and reports taps back, which are passed on to listeners held in static
 * fields.
 */
package net.evvotec.app.jarvis;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

public class TVGuideMultiViewFragment extends Fragment
        implements View.OnClickListener,
        MultiChannelTimeFragment.MultiChannelTimeDataSource,
        MultiChannelTimeFragment.MultiChannelTimeDelegate,
        DateSelectorRecyclerAdapter.RecyclerDateSelectorClickListener {


    private static final String TAG = "TVGuideMultiView";
    /**
     * Both listeners are static, so setting one through any instance replaces it for every
     * instance, and it stays set after the fragment is destroyed.
     */
    private static EpgItemClickedListener mEpgItemClickedListener;
    private static TVGuideMultiViewListener mTVGuideListener;
    RecyclerView recyclerView_dateSelector;
    DateSelectorRecyclerAdapter adapterDateSelector;
    View viewNowProgram;
    MultiChannelTimeFragment multiChannelTimeFragment;
    List<ChannelModel> channelList;
    /**
     * Null until the first download; after that it is keyed by channel row index and cleared on
     * each new download. It is a ConcurrentHashMap because the ASYNC subscriber writes to it from
     * background threads.
     */
    Map<Integer, List<EpgStruct>> epgDataForChannel = null;
    /**
     * Set by newInstance and overwritten in tapChannelItemAtRow with the id of the tapped row's
     * channel.
     */
    int channelId = 0;
    String memberUid = "0";
    String dayOfMonth = "0";
    ProgressBar indicator_loading_gray;
    /**
     * Counts the requests that the spinner is waiting on; only getInitialData adds to it, and the
     * spinner is visible while it is above zero.
     */
    int indicatorLoadCount = 0;
    /**
     * Set in onStop and consumed in onStart; at most one of the two flags leads to a reload, with
     * the channel list taking priority.
     */
    boolean reloadInitialData = false;
    boolean reloadChannelDataOnStart = false;

    public TVGuideMultiViewFragment() {
        // Required empty public constructor
    }

    public static TVGuideMultiViewFragment newInstance() {
        TVGuideMultiViewFragment fragment = new TVGuideMultiViewFragment();
        return fragment;
    }

    public static TVGuideMultiViewFragment newInstance(int channelId) {
        TVGuideMultiViewFragment fragment = newInstance();
        fragment.channelId = channelId;
        return fragment;
    }

    /**
     * Builds the instance directly instead of through newInstance(), with the same result as
     * newInstance(channelId) plus dayOfMonth.
     */
    public static TVGuideMultiViewFragment newInstance(int channelId, String dayOfMonth) {
        TVGuideMultiViewFragment fragment = new TVGuideMultiViewFragment();
        fragment.channelId = channelId;
        fragment.dayOfMonth = dayOfMonth;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("TVGuideMultiViewFragment create.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tvguide_multi_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() only returns the inflated layout after
        // onCreateView has returned.
        indicator_loading_gray = (ProgressBar) getView().findViewById(R.id.indicator_loading_gray);
        // MULTIPLY tints the spinner's drawable with the dark gray colour instead of replacing its
        // pixels.
        indicator_loading_gray.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray_dark), PorterDuff.Mode.MULTIPLY);

        recyclerView_dateSelector = (RecyclerView) getView().findViewById(R.id.recyclerView_dateSelector);

        viewNowProgram = getView().findViewById(R.id.rlayout_nowProgram);
        viewNowProgram.setOnClickListener(this);

        // The grid child fragment and the date adapter must exist before getInitialData, because
        // the channel reply calls reloadMenuItem on the grid and reads and updates the adapter.
        initialAll();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart/onStop, so events posted while the fragment is stopped
        // are not delivered; what was still loading is requested again here.
        EventBus.getDefault().register(this);
        // A pending channel-list request means nothing below it was fetched, so the load starts
        // again from the channel list. Otherwise, only the rows still missing trigger a download
        // of all channels for the selected date.
        if (reloadInitialData) {
            reloadInitialData = false;
            getInitialData();
        } else if (reloadChannelDataOnStart) {
            reloadChannelDataOnStart = false;
            downloadAllChannelData();
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        // Responses still pending are not delivered while unregistered, so the channel list, or
        // the rows still without programmes, are requested again on the next onStart.
        if (indicatorLoadCount > 0) {
            reloadInitialData = true;
            indicatorLoadCount = 0;
            indicator_loading_gray.setVisibility(View.GONE);
        } else if (epgDataForChannel != null && epgDataForChannel.size() < channelList.size()) {
            reloadChannelDataOnStart = true;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("TVGuideMultiViewActivity destroy.");
    }

    @Override
    public void onClick(View v) {
        // The click is matched by the view object itself, so only the now-programme panel triggers
        // an action.
        if (v.equals(viewNowProgram)) {
            clickNowProgram();
        }
    }

    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    public void initialAll() {
        setUpUI();
        createRecyclerAdapter();
        setUpDateSelectorRecyclerView();
        getInitialData();
    }

    private void setUpUI() {
        setMultiChannelTimeView();
    }


    /**
     * The grid is added into R.id.container. Because this fragment is both its data source and its
     * delegate, the grid's row count, logos and taps all come back to the methods below.
     */
    private void setMultiChannelTimeView() {
        MultiChannelTimeOption option = createMultiChannelTimeOption();
        multiChannelTimeFragment = MultiChannelTimeFragment.newInstance(option);
        multiChannelTimeFragment.setDataSource(this);
        multiChannelTimeFragment.setDelegate(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.container, multiChannelTimeFragment);
        transaction.commit();
    }


    /* Date Selector */

    public void createRecyclerAdapter() {
        // The adapter is created only once and keeps its dates when the view is rebuilt;
        // setUpDateSelectorRecyclerView binds it to the current RecyclerView.
        if (adapterDateSelector == null) {
            adapterDateSelector = new DateSelectorRecyclerAdapter(getContext(), new ArrayList<DateSelectorModel>());
            adapterDateSelector.setItemListener(this);
        }
    }

    public void setUpDateSelectorRecyclerView() {
        recyclerView_dateSelector.setAdapter(adapterDateSelector);
        // Lays the dates out horizontally and not reversed, so index 0 is the oldest date on the
        // left.
        CenterLinearLayoutManager centerLayoutManager = new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView_dateSelector.setLayoutManager(centerLayoutManager);
    }

    /* TVGuideView */

    public MultiChannelTimeOption createMultiChannelTimeOption() {
        MultiChannelTimeOption option = new MultiChannelTimeOption();
        // Matches the "yyyy-MM-dd HH:mm:ss" text of the programme start and stop times handed to
        // the grid in ChannelItemInfo.
        option.setInputDateFormat("yyyy-MM-dd HH:mm:ss");
        // Two row colours are given: white and an opaque gray.
        option.setRowColorArray(new ArrayList<Integer>() {{
            add(Color.WHITE);
            add(Color.argb(255, 196, 196, 196));
        }});
        new ArrayList<Integer>() {{
            add(Color.argb(255, 211, 211, 211));
            add(Color.argb(255, 211, 211, 211));
        }};
        // getDimension returns pixels for the current screen as a float, which is truncated to int
        // here.
        int fontSizeLarge = (int) (getResources().getDimension(R.dimen.font_large));
        int fontSizeDefault = (int) (getResources().getDimension(R.dimen.font_normal));
        int hourWidth = (int) (getResources().getDimension(R.dimen.multiview_item_hourWidth));
        int menuItemWidth = (int) (getResources().getDimension(R.dimen.multiview_item_menuItemWidth));
        int menuItemHeight = (int) (getResources().getDimension(R.dimen.multiview_item_menuItemHeight));
        int menuItemXMargin = (int) (getResources().getDimension(R.dimen.multiview_item_menuItemXMargin));
        int menuItemYMargin = (int) (getResources().getDimension(R.dimen.multiview_item_menuItemYMargin));

        option.setTimeMenuFont("fonts/DBHeavent-Light.ttf");
        option.setTimeMenuFontSize(fontSizeLarge);
        option.setContentTextFont("fonts/DBHeavent-Light.ttf");
        option.setContentTextFontSize(fontSizeDefault);
        option.setHourWidth(hourWidth);

        option.setMenuItemWidth(menuItemWidth);
        option.setMenuItemHeight(menuItemHeight);
        option.setMenuItemXMargin(menuItemXMargin);
        option.setMenuItemYMargin(menuItemYMargin);

        return option;
    }

    public void clickNowProgram() {
        // Nothing happens if the strip has no entry for the current day, or if no programme
        // download has started yet.
        Integer indexDateNow = adapterDateSelector.calculateCurrentDateIndex();

        if (indexDateNow != null && epgDataForChannel != null) {
            // If today is already selected, the data is already loaded, so the grid and the strip
            // are only scrolled. Otherwise today is selected, the time indicator is turned on and
            // every row is cleared and fetched again.
            if (adapterDateSelector.getDateSelectedIndex() == indexDateNow.intValue()) {
                multiChannelTimeFragment.scrollContentToCurrentTime();
                recyclerView_dateSelector.smoothScrollToPosition(adapterDateSelector.getDateSelectedIndex());
            } else {
                changeNewDateSelectedTo(indexDateNow);
                multiChannelTimeFragment.setCurrentTimeIndicator(true);
                multiChannelTimeFragment.clearAllContent();

                downloadAllChannelData(); // Auto update data via 'onProcessedEpgData'
                // Scrolls before any row is filled, since programmes arrive later, one row at a
                // time, through onProcessedEpgData.
                multiChannelTimeFragment.scrollContentToCurrentTime();
            }
        }
    }

    /* Get data from Server */

    private void getInitialData() {
        EpgService service = new EpgService();
        // The loading counter is decremented in onGetEpgChannel whether the reply succeeded or
        // not.
        showLoadingIndicator();
        service.getEpgChannel();
    }

    private void onSuccessCallInitialData() {
        Logger.d("Success getting initial data.");

        List<DateSelectorModel> dateList = createDateList();

        // createDateList starts seven days before the app calendar's day, so index 7 is that day
        // itself. The index is set before resetWithData, so the selection is already in place when
        // the new list is applied.
        adapterDateSelector.setDateSelectedIndex(7);
        adapterDateSelector.resetWithData(dateList);
        recyclerView_dateSelector.smoothScrollToPosition(7);

        // createDateList always returns fifteen entries, so this holds; the check keeps the
        // listener from getting an out-of-range entry.
        if (dateList.size() > 7) {
            DateSelectorModel model = dateList.get(7);
            if (mTVGuideListener != null) {
                mTVGuideListener.onMultiViewSelectedDate(model);
            }
        }

        multiChannelTimeFragment.reloadMenuItem();
        multiChannelTimeFragment.scrollContentToCurrentTime();
        downloadAllChannelData();
    }

    private void downloadAllChannelData() {
        // Reusing and clearing the map drops rows of the previously selected date. One request is
        // then sent per channel, and each reply fills one key in whatever order the replies
        // return.
        if (epgDataForChannel == null) {
            epgDataForChannel = new ConcurrentHashMap<>();
        } else {
            epgDataForChannel.clear();
        }
        for (int i = 0; i < channelList.size(); i++) {
            getEpgProgramListAtChannelIndex(i, adapterDateSelector.getDateSelectedIndex());
        }
    }

    private void getEpgProgramListAtChannelIndex(int channelIndex, int indexDate) {
        ChannelModel channelModel = channelList.get(channelIndex);
        DateSelectorModel dateModel = adapterDateSelector.get(indexDate);
        EpgService service = new EpgService();
        // If the adapter has no entry at that index, no request is made and that row stays empty.
        if (dateModel != null) {
            service.getEpgData(channelModel.getId(), dateModel.startDate, dateModel.stopDate, channelIndex);
        }
    }

    private void setDateSelectStateToPosition(int newDatePosition) {
        // The old index must be read before setDateSelectedIndex changes it. A holder that is on
        // screen is recoloured at once; one that is off screen is marked changed so it redraws
        // when it is bound.
        RecyclerView.ViewHolder holderOld = recyclerView_dateSelector.findViewHolderForAdapterPosition(adapterDateSelector.getDateSelectedIndex());
        if (holderOld != null) {
            holderOld.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_disable_secondary));
        } else {
            adapterDateSelector.notifyItemChanged(adapterDateSelector.getDateSelectedIndex());
        }
        adapterDateSelector.setDateSelectedIndex(newDatePosition);
        DateSelectorModel model = adapterDateSelector.get(newDatePosition);
        RecyclerView.ViewHolder holderNew = recyclerView_dateSelector.findViewHolderForAdapterPosition(newDatePosition);
        if (holderNew != null && model != null) {
            // The selected date is coloured by its day-of-week number from the model, not by its
            // position in the list.
            holderNew.itemView.setBackgroundColor(ColorUtils.epgColorOfDay(getContext(), model.dayOfWeekNumber));
        } else {
            adapterDateSelector.notifyItemChanged(newDatePosition);
        }
    }

    private void changeNewDateSelectedTo(final int newDatePosition) {
        setDateSelectStateToPosition(newDatePosition);
        // Posting delays the scroll until the current message has finished, after the item changes
        // above have been queued.
        recyclerView_dateSelector.post(new Runnable() {
            @Override
            public void run() {
                recyclerView_dateSelector.smoothScrollToPosition(newDatePosition);
            }
        });
    }

    private List<DateSelectorModel> createDateList() {
        List<DateSelectorModel> list = new ArrayList<>();

        Calendar calendar = DateUtils.getAppCalendar();
        Calendar stopCalendar = (Calendar) calendar.clone();
        SimpleDateFormat sdfDateFormat = new SimpleDateFormat();
        // SimpleDateFormat.format sets the time of the calendar it holds, which is stopCalendar;
        // that is why stopCalendar is always reset with setTime before it is moved forward a day.
        sdfDateFormat.setCalendar(stopCalendar);

        // If the app calendar is on day D, entries run from D−7 at index 0 to D+7 at index 14. The
        // entry for D gets startDate D and stopDate D+1, both as yyyy-MM-dd.
        calendar.add(Calendar.DAY_OF_MONTH, -7);

        for (int i = 0; i <= 14; i++) {

            Date date = calendar.getTime();

            sdfDateFormat.applyPattern("EE");
            String dayOfWeekName = sdfDateFormat.format(date);

            sdfDateFormat.applyPattern("dd");
            String dayOfMonth = sdfDateFormat.format(date);

            sdfDateFormat.applyPattern("MMM");
            String monthName = sdfDateFormat.format(date);

            // The day number comes from the calendar, with Sunday as 1 and Saturday as 7.
            int dayOfWeekNumber = calendar.get(Calendar.DAY_OF_WEEK);

            /* Start date time */
            sdfDateFormat.applyPattern("yyyy-MM-dd");
            String startDate = sdfDateFormat.format(date);

            /* Stop date time */
            stopCalendar.setTime(calendar.getTime());
            stopCalendar.add(Calendar.DAY_OF_MONTH, 1);
            Date dateStop = stopCalendar.getTime();
            String stopDate = sdfDateFormat.format(dateStop);

            // The calendar moves to the next day only after this day's stop date is computed. date
            // still holds this day, so dateName equals startDate.
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            sdfDateFormat.applyPattern("yyyy-MM-dd");
            String dateName = sdfDateFormat.format(date);

            list.add(new DateSelectorModel(dayOfWeekName, dayOfWeekNumber, dayOfMonth, monthName, startDate, stopDate, dateName));
        }
        return list;
    }

    private void showLoadingIndicator() {
        // The spinner is shown only when the count goes from 0 to 1; further calls just add to the
        // count.
        if (indicatorLoadCount == 0) {
            indicator_loading_gray.setVisibility(View.VISIBLE);
        }
        indicatorLoadCount++;
    }

    private void hideLoadingIndicator() {
        // The count never goes below zero, even if replies outnumber requests.
        if (indicatorLoadCount > 0) {
            indicatorLoadCount--;
        }
        // Hiding is posted to the UI thread because this can run on the thread that posted the
        // event. It is skipped once the fragment has no activity.
        if (indicatorLoadCount == 0 && getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    indicator_loading_gray.setVisibility(View.GONE);
                }
            });
    }

    /* Subscriber thread */

    @Subscribe
    public void onGetEpgChannel(GetChannelEvent event) {
        // Default thread mode: this runs on the thread that posted the GetChannelEvent. The
        // spinner is released before any result is checked, so a failed reply also hides it.
        hideLoadingIndicator();
        if (event.isSuccess()) {
            Logger.d("Success calling get channel");
            // A msgCode of 0 marks success. In any other case channelList is left unchanged and no
            // programmes are requested.
            if (event.getEpgChannelPojo().getMsgCode() == 0) {
                channelList = new ArrayList<ChannelModel>();

                for (EpgChannelPojo.MsgDesc data : event.getEpgChannelPojo().getMsgDesc()) {
                    ChannelModel model = new ChannelModel(data.getIdChannel(), data.getNamChannelTh(), data.getUrlImage());
                    channelList.add(model);
                }
                onSuccessCallInitialData();

            } else {
                Logger.d("msgCode != 0, Failed to get channel.");
            }
        } else {
            Logger.d("Failed to get channel");
        }
    }


    /**
     * ASYNC mode runs this on a background thread, so each reply is parsed off the UI thread. The
     * grid is only touched through the ProcessedEpgMultiDataEvent posted at the end.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onGetEpgMultiData(GetEpgMultiDataEvent event) {
        boolean bSuccess = false;
        // A failed request leaves bSuccess false and posts a failure event for its row. A reply
        // with msgCode other than 0 returns without posting anything.
        if (event.isSuccess()) {
            if (event.getEpgDataPojo().getMsgCode() == 0) {
                bSuccess = true;
            } else {
                Logger.d("msgCode != 0, Failed to get EpgData.");
                return;
            }
        }

        if (bSuccess) {
            List<EpgDataPojo.EpgData> data = event.getEpgDataPojo().getMsgDesc().getEpgData();
            List<EpgStruct> listData = new ArrayList<>();
            SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar date = DateUtils.getAppCalendar();
            sdfDateFormat.setCalendar(date);
            List<ChannelItemInfo> itemList = new ArrayList<>();
            // A reply still in flight from before a date change holds programmes wholly outside
            // the date now selected; it is dropped rather than stored and shown on that date's row.
            DateSelectorModel dateModel = adapterDateSelector.get(adapterDateSelector.getDateSelectedIndex());

            for (EpgDataPojo.EpgData model : data) {
                // Start and stop times are compared as "yyyy-MM-dd HH:mm:ss" strings, whose
                // fixed-width fields sort in time order. For example, a programme stopping at
                // 23:00:00 on the day before startDate falls below startDate + " 00:00:00". One
                // such programme ends the method, so nothing is stored or posted for that row.
                if (model.getEpgStop().compareTo(dateModel.startDate + " 00:00:00") < 0
                        || model.getEpgStart().compareTo(dateModel.stopDate + " 00:00:00") > 0) {
                    return;
                }
                EpgStruct epgStruct = new EpgStruct(model.getIdProgram(), model.getNamEpgTh(),
                        model.getEpgStart(), model.getEpgStop());
                // The raw server model is kept so tapChannelItemAtRow can hand it on in an
                // EpgModel.
                epgStruct.data = model;
                listData.add(epgStruct);
                ChannelItemInfo temp = new ChannelItemInfo(epgStruct.programName, epgStruct.startDate, epgStruct.stopDate);
                itemList.add(temp);
            }
            int channelIndex = event.getChannelIndex();
            // Written from the background threads while the main thread may read or clear it.
            epgDataForChannel.put(channelIndex, listData);
            // Hands the parsed items to the MAIN subscriber below, which is the only one that
            // redraws the grid.
            EventBus.getDefault().post(new ProcessedEpgMultiDataEvent(true, listData, itemList, channelIndex));
        } else {
            int channelIndex = event.getChannelIndex();
            EventBus.getDefault().post(new ProcessedEpgMultiDataEvent(false, channelIndex));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessedEpgData(ProcessedEpgMultiDataEvent event) {
        // Success redraws the row with the parsed items. Failure empties the row only if a list is
        // already stored for it; a row never stored stays as clearAllContent left it.
        if (event.isSuccess()) {

            int channelIndex = event.getChannelIndex();
            multiChannelTimeFragment.reloadContentAtIndex(channelIndex, event.getChannelItemInfoList());

        } else {
            int channelIndex = event.getChannelIndex();
            if (epgDataForChannel.containsKey(channelIndex)) {
                epgDataForChannel.get(channelIndex).clear();
                multiChannelTimeFragment.reloadContentAtIndex(channelIndex, new ArrayList<ChannelItemInfo>());
            }
        }

    }

    @Override
    public void recyclerDateSelectorClicked(View view, int position, DateSelectorModel model) {
        // Tapping the date that is already selected does nothing, so no data is fetched again.
        if (position == adapterDateSelector.getDateSelectedIndex()) {
            return;
        }

        setDateSelectStateToPosition(position);
        recyclerView_dateSelector.smoothScrollToPosition(position);
        adapterDateSelector.setDateSelectedIndex(position);

        // The current-time indicator is shown only when the tapped date is today's entry.
        Integer indexDateNow = adapterDateSelector.calculateCurrentDateIndex();
        if (indexDateNow == null || indexDateNow.intValue() != position) {
            multiChannelTimeFragment.setCurrentTimeIndicator(false);
        } else {
            multiChannelTimeFragment.setCurrentTimeIndicator(true);
        }

        multiChannelTimeFragment.clearAllContent();
        downloadAllChannelData();
        if (mTVGuideListener != null) {
            mTVGuideListener.onMultiViewSelectedDate(model);
        }
    }


    @Override
    public int numberOfChannel() {
        // Before the channel list arrives, this reports zero, so the grid draws no rows.
        if (channelList != null) {
            return channelList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void menuImageViewForChannelIndex(int row, ImageView imageView) {
        try {
            ChannelModel model = channelList.get(row);
            // Any failure, such as a row outside channelList or layout params that are not
            // FrameLayout params, is logged and the image is left unchanged.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            // The request size is the largest of the view's width, its height and the default cell
            // width. For example, 80×60 params with a default of 96 give a 96×96 request.
            // onlyScaleDown keeps smaller images from being enlarged.
            int size = Math.max(layoutParams.width, layoutParams.height);
            int defaultSize = (int) getResources().getDimension(R.dimen.recyclerCell_channel_width);
            size = Math.max(size, defaultSize);
            Picasso.with(getContext()).load(model.getImageUrl()).resize(size, size).transform(new BorderedRound2Transform(LayoutUtils.dpToPx(3), LayoutUtils.dpToPx(10), ContextCompat.getColor(getContext(), R.color.gray_border_primary))).centerInside().onlyScaleDown().error(R.drawable.no_image).into(imageView);
        } catch (Exception ex) {
            Log.e(TAG, "menuImageViewForChannelIndex " + ex.getMessage());
        }
    }

    @Override
    public void tapMenuAtChannelIndex(int row) {
        // Finds the programme airing now in the tapped row and handles it as a tap on that
        // programme. Nothing happens if no data has loaded yet.
        if (epgDataForChannel == null) {
            return;
        }
        // Now is taken from the device clock and compared with times parsed in the device's
        // default time zone.
        long millisecondsNow = new Date().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        List<EpgStruct> itemList = epgDataForChannel.get(row);
        if (itemList == null) {
            return;
        }

        for (int i = 0; i < itemList.size(); i++) {
            try {
                long startDateMills = formatter.parse(itemList.get(i).startDate).getTime();
                long stopDateMills = formatter.parse(itemList.get(i).stopDate).getTime();
                // Both ends are inclusive and the first match wins, so at a shared boundary the
                // earlier programme is chosen. Entries whose times fail to parse are skipped.
                if (startDateMills <= millisecondsNow && millisecondsNow <= stopDateMills) {
                    tapChannelItemAtRow(row, i);
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void tapChannelItemAtRow(int row, int itemIndex) {
        // channelId is updated even when no programme list is stored for the row.
        channelId = channelList.get(row).getId();
        if (epgDataForChannel.containsKey(row)) {
            List<EpgStruct> itemList = epgDataForChannel.get(row);
            int programId = itemList.get(itemIndex).programId;
            Logger.d("row: " + row + " | itemIndex: " + itemIndex + "\nchannelId = " + channelId
                    + "\n" + "programId = " + programId);

            if (mEpgItemClickedListener == null)
                return;

            EpgModel epg = new EpgModel();
            epg.setId_program(itemList.get(itemIndex).programId);
            epg.setEpg_start(itemList.get(itemIndex).startDate);
            epg.setEpg_stop(itemList.get(itemIndex).stopDate);
            epg.setData(itemList.get(itemIndex).data);

            // The channel id is passed as a string together with the item's index within its row.
            mEpgItemClickedListener.onEpgItemClicked("" + channelId, "0", epg, false, itemIndex);
        }
    }

    /* Setter */

    public void setOnEpgItemClickedListener(EpgItemClickedListener listener) {
        // Stored statically, so it applies to every instance (see the field).
        TVGuideMultiViewFragment.mEpgItemClickedListener = listener;
    }

    public void setTVGuideListener(TVGuideMultiViewListener listener) {
        TVGuideMultiViewFragment.mTVGuideListener = listener;
    }


    /**
     * onMultiViewSelectedDate is called when the initial date is chosen and on each date tap, with
     * that date's model.
     */
    public interface TVGuideMultiViewListener {
        void onMultiViewSelectedDate(DateSelectorModel model);

        void onMultiViewSelectChannel(int channelId, String channelName);
    }
}
