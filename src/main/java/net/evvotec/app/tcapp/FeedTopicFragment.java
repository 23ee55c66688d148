/*
 * Shows a paged feed of topic cards for one program type and, on large tablets, a side list of
 * recommended communities. onResume and other reload triggers call ReloadFeedTopicList, which gets
 * a request from callFromReloadFeedTopicList with the current rank offset, turns each returned
 * FeedModel into a FeedItem through getFeedItem, and appends it to mFeedTopicList, the same list
 * the adapter draws. After each page, updateEpgReminderData asks EpgService for the user's
 * reminders; the answer comes back through EventBus to onGetReminder, which sets each card's
 * reminder flag. Card taps arrive through the adapter listener callbacks and open the topic page,
 * send likes, shares, reminders and analytics events. bRefreshing and rank are shared by swipe
 * refresh, pagination and the callbacks, and EventBus events only arrive between onStart and
 * onStop.
 */
package net.evvotec.app.tcapp;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.eventbus.GetReminderEvent;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.ReminderPojo;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.app.tcapp.Remote.TCRemote;
import net.evvotec.app.tcapp.WebAPIs.base.FirebaseCloudServer;
import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterface;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel;
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType;
import net.evvotec.app.tcapp.WebAPIs.request.GetFeedRequest;
import net.evvotec.app.tcapp.WebAPIs.request.GetProgramTypeRequest;
import net.evvotec.app.tcapp.WebAPIs.response.GetFeedResponse;
import net.evvotec.app.tcapp.WebAPIs.response.GetProgramTypeResponse;
import net.evvotec.app.tcapp.adapter.CommunityAdapter;
import net.evvotec.app.tcapp.adapter.FeedMultiTypeAdapter;
import net.evvotec.app.tcapp.cfsReminder.CFSReminderManager;
import net.evvotec.app.tcapp.model.CommunityItem;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.app.tcapp.model.InMobiFeedItem;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.PaginationOnScrollListener;
import net.evvotec.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedTopicFragment extends TabFragment implements
        View.OnClickListener, FeedMultiTypeAdapter.OnTopicItemClickListener, CommunityAdapter.OnCommunityItemClickListener,
        FragmentLifecycle, TCRemote.TCRemoteStatusListener {
    private static final String TAG = "FeedTopicFragment";

    /**
     * Which screen hosts this feed. It picks the feed endpoint, the no-data text and the analytics
     * screen name. SEEMORE is only sent as the topic source when the see-more button opens a
     * topic. The enum name, not id, is what travels in the arguments and intent extras.
     */
    public enum SOURCE { HOME(0), COMMUNITY(1), LIVE(2), SEEMORE(3);
        SOURCE(int id) {this.id = id;}
        int id;
    };
    /**
     * Static, so it is shared by every instance. onActivityResult sets it and the next from-start
     * or LIVE reload reads it to decide whether to jump to the top.
     */
    private static boolean bShowTopicPageWithShortDuration = false;

    /**
     * Static view pool that onCreateView gives to every feed list on low-memory devices, so
     * instances reuse each other's card views.
     */
    private static RecyclerView.RecycledViewPool mFeedRecycledViewPool = new RecyclerView.RecycledViewPool();

    private static final String ARG_PROGRAM_TYPE_ID = "ARG_PROGRAM_TYPE_ID";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_SOURCE = "ARG_SOURCE";

    private SwipeRefreshLayout mSwipeContainer;
    private RecyclerView mRecyclerViewFeedTopic;
    private FeedMultiTypeAdapter mAdapterFeedTopic;
    private PaginationOnScrollListener onScrollListener;

    private LinearLayoutManager largeTabletLayoutManager;
    private LinearLayoutManager normalLayoutManager;
    private LinearLayoutManager communityLayoutManager;

    private RecyclerView mRecyclerViewCommunity;
    private CommunityAdapter mCommunityAdapter;

    /**
     * True while a from-start reload is in flight. The response, the failure, onResume and a 10
     * second timer in ReloadFeedTopicList clear it. Swipe refresh is refused while it is set.
     */
    private boolean bRefreshing = false;
    /**
     * Offset of the next page on the server. It is 0 for the first page and is set to the list
     * size after each page. For example, after two pages of 20 cards it is 40, and the next
     * request asks for cards after those 40.
     */
    private int rank = 0;

    private String mTitle;
    /**
     * Created in onCreate and handed by reference to the adapter in onCreateView. Every change
     * here must be followed by a notify call on the adapter for the rows to update.
     */
    private List<FeedItem> mFeedTopicList;
    private List<CommunityItem> mCommunityList = new ArrayList<>();

    /**
     * One Retrofit service shared by all instances, used for the home, community and live feed
     * calls and the recommend call.
     */
    private static ServiceInterface service = WebAppServer.INSTANCE.createService();

    private AQuery aq;
    /**
     * Program ids, as strings, that the user has reminders for. onGetReminder rebuilds it from
     * scratch on each successful answer.
     */
    private HashSet<String> reminderSet = new HashSet<>();

    private SOURCE source = SOURCE.HOME;

    /**
     * InMobi placement used for every native ad request made in getFeedItem.
     */
    public interface PlacementId {
        long YOUR_PLACEMENT_ID_HERE = 1522692306758L;
    }

    private int[] mAdPositions = {1};
    /**
     * Native ads still alive. getFeedItem destroys all of them before making a new one, so it
     * holds at most one ad at a time.
     */
    private List<InMobiNative> mStrands = new ArrayList<>();

    /**
     * Program type sent with every feed request. It is read from the arguments in onCreate.
     */
    public int mProgramTypeId;

    public FeedTopicFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a fragment with an empty title. The title is later written into every card's
     * community field and used as the adapter tag.
     */
    public static FeedTopicFragment newInstance(int programTypeId, SOURCE source) {
        FeedTopicFragment fragment = new FeedTopicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PROGRAM_TYPE_ID, programTypeId);
        args.putString(ARG_SOURCE, source.name());
        args.putString(ARG_TITLE, "");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory but with a title. The source is stored by its enum name so that
     * onCreate can map it back with valueOf.
     */
    public static FeedTopicFragment newInstance(int programTypeId, String title, SOURCE source) {
        FeedTopicFragment fragment = new FeedTopicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PROGRAM_TYPE_ID, programTypeId);
        args.putString(ARG_SOURCE, source.name());
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the program type stays 0, the title null and the source HOME.
        if (getArguments() != null) {
            mProgramTypeId = getArguments().getInt(ARG_PROGRAM_TYPE_ID);
            mTitle = getArguments().getString(ARG_TITLE);

            // A missing or empty source name falls back to HOME. Any other name must match an enum
            // constant, or valueOf throws IllegalArgumentException.
            String s = getArguments().getString(ARG_SOURCE, "");
            source = (TextUtils.isEmpty(s))? SOURCE.HOME : SOURCE.valueOf(s);
        }

        // A new list on each onCreate. It outlives view recreation, so a restored view gets the
        // cards already loaded.
        mFeedTopicList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_feed_topic, container, false);

        // aq wraps the inflated view and is used later for the no-data label and the community
        // panel.
        aq = new AQuery(v);
        // The community side list exists only on large tablets. On other devices mCommunityAdapter
        // stays null.
        if(Utils.isTabletLarge(getActivity())){
            communityLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            mCommunityAdapter = new CommunityAdapter(getContext(), mCommunityList);
            mCommunityAdapter.setOnItemClickListener(this);
            mRecyclerViewCommunity = (RecyclerView) v.findViewById(R.id.recycler_view_community);
            // The layout in use may lack the community list view, so the adapter is only attached
            // when the view is found.
            if (mRecyclerViewCommunity != null) {
                mRecyclerViewCommunity.setAdapter(mCommunityAdapter);
                mRecyclerViewCommunity.setLayoutManager(communityLayoutManager);
            }
        }

        normalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        largeTabletLayoutManager = new LinearLayoutManager(getContext());
        mAdapterFeedTopic = new FeedMultiTypeAdapter(this);
        mAdapterFeedTopic.setOnItemClickListener(this);
        mAdapterFeedTopic.setData(mFeedTopicList);
        // The adapter receives the enum name, for example "LIVE".
        mAdapterFeedTopic.setScreen(source.toString());
        mAdapterFeedTopic.setTag(mTitle);

        mRecyclerViewFeedTopic = (RecyclerView) v.findViewById(R.id.recycler_view_topic);
        mRecyclerViewFeedTopic.setHasFixedSize(false);
        mRecyclerViewFeedTopic.setAdapter(mAdapterFeedTopic);
        // The pagination callback asks for the next page without resetting rank. LIVE is left out
        // because its reloads always restart at rank 0 and replace the whole list.
        onScrollListener = new PaginationOnScrollListener(2, new PaginationOnScrollListener.PaginationListener() {
            @Override
            public void doPagination() {
                if (source!=SOURCE.LIVE) {
                    ReloadFeedTopicList(false);
                }
            }
        });
        mRecyclerViewFeedTopic.addOnScrollListener(onScrollListener);

        // share one view pool across feeds on low-memory devices
        int memClass = Utils.getVmMemorySizeClass(getActivity());
        // Any device with a memory class of 64 or less shares the pool. Tablets also share it up
        // to 256. For example, a 128 tablet shares it but a 128 phone does not.
        if(memClass <= 64){
            mRecyclerViewFeedTopic.setRecycledViewPool(mFeedRecycledViewPool);
        }
        else if( (Utils.isTablet(getActivity())) && (memClass <= 256) ){
            mRecyclerViewFeedTopic.setRecycledViewPool(mFeedRecycledViewPool);
        }

        // The adapter gets the parent list, on top of the data list handed over earlier.
        mAdapterFeedTopic.setParentFeedRecyclerview(mRecyclerViewFeedTopic);

        // Large tablets use the default-constructed manager, and every other device uses the
        // explicit vertical one.
        if(Utils.isTabletLarge(getActivity())) {
            mRecyclerViewFeedTopic.setLayoutManager(largeTabletLayoutManager);
        }
        else {
            mRecyclerViewFeedTopic.setLayoutManager(normalLayoutManager);
        }

        // Sets the community panel's visibility for the current screen once the views and aq
        // exist.
        updateFeedTopicByScreenSize(getResources().getConfiguration());

        // Lookup the swipe container view
        mSwipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        // Setup refresh listener which triggers new data loading
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a from-start reload is pending only stops the spinner. This also
                // covers the 10 seconds before the timer clears a stuck flag.
                if(bRefreshing){
                    mSwipeContainer.setRefreshing(false);
                    return;
                }

                // true resets rank to 0 and makes the response replace the list instead of
                // appending to it.
                ReloadFeedTopicList(true);

                // The spinner is stopped right after the request is sent. Progress is then shown
                // by the host activity's working bar, if it has one.
                mSwipeContainer.setRefreshing(false);
            }
        });
        // Configure the refreshing colors
        mSwipeContainer.setColorSchemeResources(R.color.black,
                R.color.color_green,
                R.color.color_orange,
                R.color.color_red);


        aq.id(R.id.lblNoData).typeface(MyApplication.FONT_MAIN_REGULAR);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears a flag left set by a reload that never finished. Otherwise the reload below could
        // be refused.
        bRefreshing = false;

        // With false, a new fragment starts at rank 0. A list that already holds cards asks for
        // the page after them and appends it, except for LIVE, which always restarts.
        ReloadFeedTopicList(false);

        if (Utils.isTabletLarge(getActivity())) {
            ReloadRecommendCommunityList();
        }
    }

    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop. Reminder events posted while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregisters before the super call and stops any ad video, so nothing keeps playing after
        // the fragment is hidden.
        EventBus.getDefault().unregister(this);
        Globals.stopCurrentAdsVideo();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Recycles the rows still shown, so the adapter removes their database listeners.
        mRecyclerViewFeedTopic.setAdapter(null);
        // Detached before the super call so that the rows are still attached when the adapter
        // recycles them.
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the community panel is updated. The layout managers chosen in onCreateView stay as
        // they are.
        updateFeedTopicByScreenSize(newConfig);
    }

    /**
     * RESULT_CODE_SHORT_DURATION from the topic page asks the next feed reload not to scroll to the
     * top.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code from the topic page clears the flag, so the next reload scrolls to
        // the top again.
        if(requestCode == Globals.REQUEST_TOPIC_PAGE){
            bShowTopicPageWithShortDuration = (resultCode == Globals.RESULT_CODE_SHORT_DURATION);
        }
    }

    /**
     * REQUEST_CODE_ASK_PERM_SHARE is the storage request from onTopicShareClick. If it is denied and Android
     * will no longer show a rationale, the user is pointed to the app settings instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Globals.REQUEST_CODE_ASK_PERM_SHARE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission granted, nothing more to do here

                } else {

                    // permission denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // ask user to open app setting
                            Globals.showSnackbarForAppSetting(getActivity(), R.string.title_request_permission_share);
                        }
                    }
                }
                // Returns here so the share code never reaches the super call.
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Reads the clicked view's id and does nothing else.
        v.getId();
    }

    @Override
    public void onResumeFragment() {
        // Called from outside the usual lifecycle, so it does nothing while the fragment is
        // detached.
        if(getActivity()==null)
            return;

        checkReloadDataIfFeedEmpty();
    }

    @Override
    public void onPauseFragment() {
        // Stops ad video when the user leaves this tab.
        Globals.stopCurrentAdsVideo();
    }

    @Override
    public void onReSelected() {
        // A second tap on the current tab scrolls to the top and also reloads, but only if the
        // feed is still empty.
        scrollFeedToTop();
        checkReloadDataIfFeedEmpty();
    }

    @Override
    public void onTCRemoteStatusChanged() {

        // The status can change before onCreateView has built the adapter.
        if(mAdapterFeedTopic == null)
            return;

        // Redraws every card so that remote-related controls follow the new remote status.
        mAdapterFeedTopic.notifyDataSetChanged();
    }

    public String getTitle() {
        return mTitle;
    }

    public void scrollFeedToTop() {
        if (mRecyclerViewFeedTopic != null) {
            // Smooth scroll, so a long list can take a moment to reach the first card.
            mRecyclerViewFeedTopic.smoothScrollToPosition(0);
        }
    }

    public void showConfirmLogin() {
        // Only the positive button leads to the login screen.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoLogin();
            }
        };
        String message = getString(R.string.msg_please_login);

        Utils.showConfirmDialog(getActivity(), R.drawable.icon_menu_profile2, R.string.dialog_title_login,
                message, dialogClickListener);
    }

    private void gotoLogin(){
        Globals.startLoginActivity(getActivity());
    }

    private void showNoDataLabel(){
        // LIVE shows its own empty-feed text. Every other source shares one text.
        int titleId = (source == SOURCE.LIVE)? R.string.title_no_feed_data_live :R.string.title_no_feed_data;

        aq.id(R.id.lblNoData).text(titleId);
        aq.id(R.id.lblNoData).visible();
    }

    private void hideNoDataLabel(){
        aq.id(R.id.lblNoData).gone();
    }

    @Override
    public void onCommunityItemClick(View itemView, int position) {
        // The row's plain tag must hold an Integer program type id. A null tag throws when it is
        // unboxed, and any other type throws ClassCastException.
        int program_type_id = (int) itemView.getTag();
        String communityLabel = getString(R.string.title_activity_community);
        int memberCount = 0;
        // Without a CommunityItem on the row, the page opens with the generic community title and
        // a member count of 0, and the item extra is null.
        CommunityItem item = (CommunityItem)itemView.getTag(R.string.tag_id_community_item);
        if(item != null) {
            communityLabel = item.community_name;
            memberCount = item.member_count;
        }

        Intent intent = new Intent(getActivity(), CommunityPageActivity.class);
        intent.putExtra("EXTRA_PROGRAM_TYPE_ID", program_type_id);
        intent.putExtra("CommunityItem", item);
        intent.putExtra("EXTRA_COMMUNITY_NAME", communityLabel);
        intent.putExtra("EXTRA_COMMUNITY_MEMBER_COUNT", memberCount);

        startActivity(intent);
    }

    @Override
    public void onTopicItemClick(View itemView, int position) {
        FeedItem item = (FeedItem)itemView.getTag(R.string.tag_id_feed_topic_item);
        startFeedTopicActivity(item, false,false, position);
    }

    @Override
    public void onTopicAddCommentClick(View itemView, int position) {
        FeedItem item = (FeedItem)itemView.getTag(R.string.tag_id_feed_topic_item);
        startFeedTopicActivity(item, true, false, position);
    }

    @Override
    public void onTopicLikeClick(View itemView, int position) {
        // check login
        if( Globals.getFirebaseUID().length() == 0 ){
            showConfirmLogin();
            return;
        }

        FeedItem item = (FeedItem)itemView.getTag(R.string.tag_id_feed_topic_item);
        // Sends the card's current like flag. This method does not change the local item.
        TCSetLike.Companion.getInstant().send(
                item.getId_channel(),
                item.getId_program(),
                item.getId_epg(),
                item.getLike_flag());
        if (getActivity() != null) {
            String screen_name = getResources().getString(R.string.screen_home);
            // SEEMORE matches no case and keeps the home screen name set above.
            switch (source) {
                case HOME:
                    screen_name = getResources().getString(R.string.screen_home);
                    break;
                case COMMUNITY:
                    screen_name = getResources().getString(R.string.screen_community);
                    break;
                case LIVE:
                    screen_name = getResources().getString(R.string.screen_live);
                    break;
            }

            TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(getActivity());
            String action = getResources().getString(R.string.like_action_add);
            // The analytics value is the flag after the toggle. For example, a current flag of 0
            // gives 1 and an "add" action, and a current flag of 1 gives 0 and a "remove" action.
            int like_flag = 1 - item.getLike_flag();
            if (like_flag == 0) {
                action = getResources().getString(R.string.like_action_remove);
            }
            // Positions are 0-based in the adapter, so position 0 is reported as 1.
            tcAnalytic.sendEvents(screen_name, action, action, ""+like_flag, item.getNam_channel_th(), item.getNam_epg_th(), item.getNam_epg_th(), item.getCommunity(), position + 1);
        }

    }

    /**
     * The share is sent only once storage permission is held. Otherwise the permission is
     * requested with the share code and the click ends there, so the user has to tap share again.
     */
    @Override
    public void onTopicShareClick(View itemView, int position, Bitmap img) {
        // check login
        if( Globals.getFirebaseUID().length() == 0 ){
            showConfirmLogin();
            return;
        }

        FeedItem item = (FeedItem)itemView.getTag(R.string.tag_id_feed_topic_item);
        // Not logged in and a missing item both stop the share before analytics.
        if(item == null)
            return;

        if (getActivity() != null) {
            String screen_name = getResources().getString(R.string.screen_home);
            switch (source) {
                case HOME:
                    screen_name = getResources().getString(R.string.screen_home);
                    break;
                case COMMUNITY:
                    screen_name = getResources().getString(R.string.screen_community);
                    break;
                case LIVE:
                    screen_name = getResources().getString(R.string.screen_live);
                    break;
            }

            TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(getActivity());
            String action = getResources().getString(R.string.share_action);
            // Reads the same tag again, which gives the same item as above.
            FeedItem feedItem = (FeedItem) itemView.getTag(R.string.tag_id_feed_topic_item);
            tcAnalytic.sendEvents(screen_name, action, action, "", feedItem.getNam_channel_th(), feedItem.getNam_epg_th(), feedItem.getNam_epg_th(), feedItem.getCommunity(), position + 1);
        }

        // check runtime permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Globals.isPermissionsGranted(getActivity(), Globals.storagePermission)) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {

                // A rationale dialog comes first when Android says one should be shown. The
                // permission is requested only after the user confirms it.
                Globals.showMessageOKCancel(getActivity(), R.string.msg_request_permission_explain, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(Globals.storagePermission, Globals.REQUEST_CODE_ASK_PERM_SHARE);
                    }
                });

            } else {
                // first time
                requestPermissions(Globals.storagePermission, Globals.REQUEST_CODE_ASK_PERM_SHARE);
            }
            // The click ends here, and the answer comes to onRequestPermissionsResult.
            return;
        }

        // Only reached once storage permission is held. The bitmap from the card is passed on with
        // the episode name, description and EPG id.
        TCShare.Companion.getInstant().shareFeed(getActivity(), item.getNam_epg_th(), item.getDesc_epg_th(), item.getId_epg(), img);
    }

    @Override
    public void onTopicRemoteControllerClick(View itemView, int position) {
        // Uses TextUtils.isEmpty, so a null uid also counts as logged out.
        if (TextUtils.isEmpty(Globals.getFirebaseUID())) {
            showConfirmLogin();
            return;
        }

        FeedItem item = (FeedItem)itemView.getTag(R.string.tag_id_feed_topic_item);

        // Each case passes the same card fields and differs only in the screen name. A SEEMORE
        // source matches no case, so nothing happens.
        switch (source) {
            case HOME:
                Globals.doRemoteClickForChannel(getActivity(),
                        item.getNam_channel_th(),
                        item.getNam_epg_th(),
                        item.getNam_epg_th(),
                        item.getCommunity(),
                        getResources().getString(R.string.screen_home));
                break;
            case COMMUNITY:
                Globals.doRemoteClickForChannel(getActivity(),
                        item.getNam_channel_th(),
                        item.getNam_epg_th(),
                        item.getNam_epg_th(),
                        item.getCommunity(),
                        getResources().getString(R.string.screen_community));
                break;
            case LIVE:
                Globals.doRemoteClickForChannel(getActivity(),
                        item.getNam_channel_th(),
                        item.getNam_epg_th(),
                        item.getNam_epg_th(),
                        item.getCommunity(),
                        getResources().getString(R.string.screen_live));
                break;
        }
    }

    @Override
    public void onTopicReminderClick(ImageView btnReminder, int position) {
        if (TextUtils.isEmpty(Globals.getFirebaseUID())) {

            showConfirmLogin();

            return;
        }
        EpgService epgService = new EpgService();
        // The item is taken by position from the data list, not from a view tag, so position must
        // be the adapter index into mFeedTopicList.
        FeedItem item = mFeedTopicList.get(position);

        // The card's current flag decides between delete and add. The result comes back as an
        // EventBus event to onAddReminder or onDeleteReminder, which update the flag.
        if (item.getFlag_reminder()) {
            epgService.deleteReminder(0,
                    0,
                    CFSReminderManager.Companion.getInstant().feedItemToEpgModel(item),
                    getContext());
        } else {
            // The card is converted into the EpgModel form that the reminder service expects.
            EpgModel epgModel = CFSReminderManager.Companion.getInstant().feedItemToEpgModel(item);

            switch (source) {
                case HOME:
                    epgService.addReminder(0,
                            0,
                            epgModel,
                            getContext(),
                            getResources().getString(R.string.screen_home));
                    break;
                // The community feed reports the community-room screen name, not the community one
                // used for likes and shares.
                case COMMUNITY:
                    epgService.addReminder(0,
                            0,
                            epgModel,
                            getContext(),
                            getResources().getString(R.string.screen_community_room));
                    break;
                // A SEEMORE source adds no reminder, because no case matches it.
                case LIVE:
                    epgService.addReminder(0,
                            0,
                            epgModel,
                            getContext(),
                            getResources().getString(R.string.screen_live));
                    break;
            }
        }
    }

    @Override
    public void onSeeMoreButtonClick(View itemView, int position) {
        FeedItem item = (FeedItem)itemView.getTag(R.string.tag_id_feed_topic_item);
        // The see-more flag makes the topic page receive SEEMORE as its source.
        startFeedTopicActivity(item, false,true, position);
    }

    @Override
    public void onEpisodeDescClick(View itemView, int position) {
        FeedItem item = (FeedItem)itemView.getTag(R.string.tag_id_feed_topic_item);
        startFeedTopicActivity(item, false,false, position);
    }

    @Override
    public void onChannelNumberClick() {
        // every click, check firebase login
        if(Globals.getFirebaseUID().isEmpty()){
            showConfirmLogin();
            return;
        }

        Activity act = getActivity();
        TCRemote tcRemote = TCRemote.Companion.getInstant(act);

        // With a ready remote profile the tap does nothing more. Without one, the user is offered
        // the profile setup screen or Later.
        if(!tcRemote.isReadyProfile()){
            final AlertDialog.Builder builder = new AlertDialog.Builder(act)
                    .setMessage(R.string.ErrorNoRemoteControl)
                    .setPositiveButton(R.string.btn_set_profile, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Globals.startAudienceInfoActivity(act);
                        }
                    })
                    .setNegativeButton(R.string.Dlg_LATER, null);
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Subscribe
    public void onAddReminder(AddReminderEvent response) {
        // A successful add turns the flag on. A failed add turns it off again.
        updateReminderStatusOfProgram(response.getProgramId(), response.isSuccess());
    }

    @Subscribe
    public void onDeleteReminder(DeleteReminderEvent response) {
        // The flag is inverted here: a successful delete clears it, and a failed delete leaves it
        // set.
        updateReminderStatusOfProgram(response.getProgramId(), !response.isSuccess());
    }

    @Subscribe
    public void onGetReminder(GetReminderEvent response) {
        if (response.isSuccess()) {
            Logger.d("Success calling get reminder");
            // The set is cleared only on success, so a failed answer keeps the previous reminders.
            reminderSet.clear();
            ReminderPojo reminderPojo = response.getReminderPojo();

            String programId;
            // A null reminder list leaves the set empty, which turns every card's flag off below.
            if (reminderPojo.getEpgModels() != null) {
                for (EpgModel epgModel : reminderPojo.getEpgModels()) {
                    programId = String.valueOf(epgModel.getId_program());
                    reminderSet.add(programId);
                }
            }

            // Every card is set both ways, so reminders removed elsewhere also disappear from the
            // feed.
            for (FeedItem feedItem : mFeedTopicList) {
                String id = String.valueOf(feedItem.getId_program());
                if (reminderSet.contains(id)) {
                    feedItem.setFlag_reminder(true);
                } else {
                    feedItem.setFlag_reminder(false);
                }
            }
            mAdapterFeedTopic.notifyDataSetChanged();
        } else {
            Logger.w("Failed to get reminder list");
        }
    }

    public void updateEpgReminderData() {
        // Asynchronous. The answer arrives later as a GetReminderEvent.
        new EpgService().getEpgReminder();
    }

    /**
     * Every card with the program id is changed, since the same program can appear more than once.
     * The adapter is only notified when at least one card matched.
     */
    private void updateReminderStatusOfProgram(long programId, boolean isRemind) {
        int updatedItems = 0;
        for (FeedItem item : mFeedTopicList) {
            if (item.getId_program() == programId) {
                item.setFlag_reminder(isRemind);
                ++updatedItems;
            }
        }
        if (updatedItems > 0) {
            mAdapterFeedTopic.notifyDataSetChanged();
        }
    }

    private void updateFeedTopicByScreenSize(Configuration config){
        // The layout manager is created in onCreateView, so a call before the view exists does
        // nothing. The panel is shown only on a large tablet in landscape. It is hidden on large
        // tablets in portrait and on all other devices.
        if ((getActivity()!=null) && (largeTabletLayoutManager != null)) {
            if(Utils.isTabletLarge(getActivity())) {
                if(Utils.isPortrait(getActivity())) {
                    aq.id(R.id.recommend_community_panel).gone();
                }
                else{
                    aq.id(R.id.recommend_community_panel).visible();
                }
            }
            else{
                aq.id(R.id.recommend_community_panel).gone();
            }
        }
    }

    /**
     * Opens the topic page. The whole item is passed as JSON, and the result comes back in
     * onActivityResult under REQUEST_TOPIC_PAGE. item is dereferenced below even though it is checked for
     * null first.
     */
    private void startFeedTopicActivity(FeedItem item, boolean keyboard, boolean isSeeMoreClick, int position){
        String topicTitle = getString(R.string.title_activity_topic);
        // The card's message becomes the page title. Without a card, a generic title is used.
        if(item!=null){
            topicTitle = item.getMessage();
        }

        // send analytics if call from feed main
        if (getActivity() != null) {

            String screen_name = getResources().getString(R.string.screen_home);
            // Same mapping as in the like and share handlers. SEEMORE keeps the home name.
            switch (source) {
                case HOME:
                    screen_name = getResources().getString(R.string.screen_home);
                    break;
                case COMMUNITY:
                    screen_name = getResources().getString(R.string.screen_community);
                    break;
                case LIVE:
                    screen_name = getResources().getString(R.string.screen_live);
                    break;
            }

            TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(getActivity());
	        String label = getResources().getString(R.string.show_program_by_feed_list);
            // The analytics position is 1-based, for example card 0 is reported as 1.
            tcAnalytic.sendEvents(screen_name, label, label, "", item.getNam_channel_th(), item.getNam_epg_th(), item.getNam_epg_th(), item.getCommunity(), position + 1);
        }

        Intent intent = new Intent(getActivity(), TopicPageActivity.class);
        intent.putExtra("EXTRA_TOPIC_TITLE", topicTitle);

        // The post id is also sent on its own, next to the full item.
        intent.putExtra("EXTRA_TOPIC_POST_ID", item.getId_post());

        Gson gson = new Gson();
        // The whole card goes as Gson JSON, so the topic page can rebuild it without loading it
        // again.
        String strFeed = gson.toJson(item, FeedItem.class);
        intent.putExtra("EXTRA_TOPIC_OBJECT", strFeed);

        intent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", keyboard);
        // The see-more button overrides the real source with SEEMORE. Otherwise the enum name is
        // sent.
        intent.putExtra("EXTRA_TOPIC_SOURCE", isSeeMoreClick ? SOURCE.SEEMORE.toString() : source.name());

        // The flag is cleared before opening, so only a short-duration result from this visit can set it
        // again.
        bShowTopicPageWithShortDuration = false;

        // The result comes back under REQUEST_TOPIC_PAGE, where a short-duration code sets the
        // flag again.
        startActivityForResult(intent, Globals.REQUEST_TOPIC_PAGE);
    }

    /**
     * position is the item's index within the current response. The ad listener later uses it to
     * find the card in mFeedTopicList and refresh it.
     */
    FeedItem getFeedItem(FeedModel feed, int position){
        // only InMobi cards become native ad items, everything else maps directly
        if (!feed.getCard_type().equalsIgnoreCase("inmobi")) {
            return getFeedItem(feed);
        }

        // clear old ad strands
        for(InMobiNative ad : mStrands){
            ad.destroy();
        }
        mStrands.clear();

        // load() is asynchronous. The card is returned before the ad exists, and StrandAdListener
        // marks it loaded or failed later.
        InMobiNative nativeAd = new InMobiNative(getActivity(), PlacementId.YOUR_PLACEMENT_ID_HERE, new StrandAdListener(position));
        FeedItem fItem = new InMobiFeedItem(nativeAd);
        nativeAd.load();
        mStrands.add(nativeAd);
        Log.d(TAG, "create InMobiNative");
        return fItem;
    }

    /**
     * Null numeric fields become 0 and strings are copied as they are. If a getter throws, the
     * error is logged and the partly filled item is still returned.
     */
    FeedItem getFeedItem(FeedModel gFeedItem){
        FeedItem item = new FeedItem();
        try {

            item.setId_post((gFeedItem.getId_post()==null)?0:gFeedItem.getId_post());
            item.setId_channel((gFeedItem.getId_channel()==null)?0:gFeedItem.getId_channel());
            item.setId_program((gFeedItem.getId_program()==null)?0:gFeedItem.getId_program());
            item.setId_epg((gFeedItem.getId_epg()==null)?0:gFeedItem.getId_epg());
            item.setCard_type(gFeedItem.getCard_type());
            item.setJson_data(gFeedItem.getJson_data()); // important for json data
            item.setLike_flag((gFeedItem.getLike_flag()==null)?0:gFeedItem.getLike_flag());
            item.setLive_ep_flag((gFeedItem.getLive_ep_flag()==null)?0:gFeedItem.getLive_ep_flag());
            item.setComments((gFeedItem.getComments()==null)?0:gFeedItem.getComments());
            item.setLikes((gFeedItem.getLikes()==null)?0:gFeedItem.getLikes());
            item.setViews((gFeedItem.getViews()==null)?0:gFeedItem.getViews());
            item.setMessage(gFeedItem.getMessage());
            item.setNam_epg_th(gFeedItem.getNam_epg_th());
            item.setDesc_epg_th(gFeedItem.getDesc_epg_th());
            item.setEpg_start(gFeedItem.getEpg_start());
            item.setEpg_stop(gFeedItem.getEpg_stop());
            item.setCommunity(gFeedItem.getCommunity());
            item.setOwner_name(gFeedItem.getOwner_name());
            item.setOwner_img(gFeedItem.getOwner_img());
            item.setEpg_image(gFeedItem.getEpg_image());
            item.setChannel_image(gFeedItem.getChannel_image());
            item.setNam_channel_th(gFeedItem.getNam_channel_th());
            item.setUrl_live(gFeedItem.getUrl_live());
            item.setEpg_video_type(gFeedItem.getEpg_video_type());
            item.setEpg_video_url(gFeedItem.getEpg_video_url());

            item.setOndemand((gFeedItem.getOndemand()==null)?0:gFeedItem.getOndemand());
            item.setTimeshift((gFeedItem.getTimeshift()==null)?0:gFeedItem.getTimeshift());
            item.setComment_off((gFeedItem.getComment_off()==null)?0:gFeedItem.getComment_off());
            item.setChannel_pin((gFeedItem.getChannel_pin()==null)?0:gFeedItem.getChannel_pin());
        }
        catch (Exception e){
            Utils.logError(TAG, e);
        }

        return item;
    }

    retrofit2.Call<GetFeedResponse> callFromReloadFeedTopicList(){
        // The request carries the uid, program type, device UUID and the current rank as the page
        // offset.
        GetFeedRequest getFeedReq = new GetFeedRequest(Globals.getFirebaseUID(), mProgramTypeId, Globals.getUUID(), rank);

        retrofit2.Call<GetFeedResponse> call;
        // COMMUNITY and LIVE go to their own endpoints with the UUID. HOME, SEEMORE and a null
        // source use the home endpoint with the UUID blanked.
        if(source!=null) {
            if (source.equals(SOURCE.COMMUNITY))
                call = service.getFeedCommunity(getFeedReq);
            else if (source.equals(SOURCE.LIVE))
                call = service.getFeedLive(getFeedReq);
            else {
                getFeedReq.setUuid("");
                call = service.getFeedHome(getFeedReq);
            }
        }
        else {
            getFeedReq.setUuid("");
            call = service.getFeedHome(getFeedReq);
        }

        return call;
    }

    /**
     * Reloads only when the feed holds no cards, so switching tabs does not reload a feed that is
     * already shown.
     */
    public void checkReloadDataIfFeedEmpty() {
        if (this.getActivity() == null) {
            return;
        }

        if (mFeedTopicList != null && mFeedTopicList.isEmpty()) {
            // Cleared so that a stale refresh flag cannot block this reload.
            bRefreshing = false;
            ReloadFeedTopicList(false);

            if (Utils.isTabletLarge(getActivity())) {
                ReloadRecommendCommunityList();
            }
        }
    }

    /**
     * bReloadFromStart resets rank, replaces the list and marks bRefreshing. False appends the
     * next page for every source except LIVE, which always starts over. LIVE skips the refresh
     * guard completely.
     */
    private void ReloadFeedTopicList(boolean bReloadFromStart){
        if( !source.equals(SOURCE.LIVE) ) {
            // Each call made while refreshing schedules its own 10 second timer that clears the
            // flag, so a request that never answers cannot block refresh for good.
            if (bRefreshing) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        bRefreshing = false;
                    }
                }, 10000);
            }

            // Only from-start reloads are refused while refreshing. Pagination calls still go
            // through.
            if (bRefreshing && bReloadFromStart) {
                Log.d(TAG, "reject reload");
                return; // reject if pull refresh multi click
            }
        }

        // Hosts that implement CommonAppInterface show a working bar, which the callbacks hide
        // again.
        if(getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).hideWarning();
            ((CommonAppInterface) getActivity()).showWorkingBar();
        }

        if(bReloadFromStart) {
            bRefreshing = true;
        }
        // LIVE always restarts at 0, so every LIVE answer replaces the list instead of adding to
        // it.
        if(bReloadFromStart || (source==SOURCE.LIVE)) {
            rank = 0;
        }

        // The call is built for every source. LIVE hands it to AppDataModel instead of enqueuing
        // it directly.
        Call<GetFeedResponse> call = callFromReloadFeedTopicList();

        retrofit2.Callback<GetFeedResponse> callBack = new retrofit2.Callback<GetFeedResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GetFeedResponse>call, retrofit2.Response<GetFeedResponse> response){
                if(getActivity() instanceof CommonAppInterface) ((CommonAppInterface)getActivity()).hideWorkingBar();

                // A finishing activity drops the answer and only clears the refresh flag.
                if( getActivity() != null && getActivity().isFinishing() ){
                    bRefreshing = false;
                    return;
                }

                // Lets the scroll listener ask for another page. It is reset before the body is
                // checked, so errors also free it.
                onScrollListener.resetLoading();

                if(response.isSuccessful() && response.body()!= null) {

                    try {
                        Integer status = response.body().getCode();
                        // A non-zero server code drops the page without changing the list or rank.
                        if( status != 0){
                            bRefreshing = false;
                            return;
                        }

                        List<FeedModel> feedList = response.body().getData();
                        // An empty first page clears the list and shows the no-data label. A
                        // non-null empty later page only hides the label and leaves the list and
                        // rank unchanged.
                        if(rank ==0 && (feedList == null || feedList.size() == 0)){
                            bRefreshing = false;

                            mFeedTopicList.clear();
                            mAdapterFeedTopic.notifyDataSetChanged();

                            showNoDataLabel();
                            return;
                        }

                        hideNoDataLabel();
                        // Only a from-start or LIVE answer clears the old cards before the new
                        // ones are added.
                        if(bReloadFromStart || (source==SOURCE.LIVE) ) {
                            mFeedTopicList.clear();

                            // After returning from the topic page with a short-duration result, the jump to
                            // the top is skipped once. This keeps the user's scroll position. The
                            // flag is cleared 2 seconds later.
                            if(bShowTopicPageWithShortDuration == false)
	                            scrollFeedToTop();

                            // The flag is cleared 2 seconds later even when it was false, so it
                            // applies to a single reload.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bShowTopicPageWithShortDuration = false;
                                }
                            }, 2000);

                        }

                        // Counts from 0 within this response and is passed to getFeedItem as the
                        // ad card position.
                        int ad_index = 0;

                        for (FeedModel feed : feedList) {
                            FeedItem fItem = getFeedItem(feed, ad_index);
                            // Every card's community field is overwritten with the fragment title,
                            // so analytics report the title, not the server value.
                            fItem.setCommunity(mTitle);
                            mFeedTopicList.add(fItem);
                            ad_index += 1;
                        }

                        mAdapterFeedTopic.notifyDataSetChanged();

                        // LIVE scrolls to the top again 900 ms after the list is filled, unless
                        // the topic page asked for a short-duration return.
                        if( source==SOURCE.LIVE ) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(bShowTopicPageWithShortDuration == false)
                                        scrollFeedToTop();
                                }
                            }, 900);
                        }

                        // Reminder flags from the server default are replaced once onGetReminder
                        // answers.
                        updateEpgReminderData();

                        // The next page starts after the cards now held. For example, 20 cards
                        // already plus 10 new gives rank 30. Ad cards count too.
                        rank = mFeedTopicList.size();
                        bRefreshing = false;

                        if(getActivity() instanceof CommonAppInterface) ((CommonAppInterface)getActivity()).hideWarning();

                        // An empty list also hides the community panel.
                        if(mFeedTopicList.size()==0){
                            aq.id(R.id.recommend_community_panel).gone();
                        }

                    }
                    catch (Exception e){
                        Utils.logError(TAG, e);
                    }
                }
                else {
                    // An HTTP error or an empty body only clears the refresh flag and leaves the
                    // list as it is.
                    bRefreshing = false;
                }
            }
            @Override
            public void onFailure(retrofit2.Call<GetFeedResponse>call, Throwable t) {
                if(getActivity() instanceof CommonAppInterface) ((CommonAppInterface)getActivity()).hideWorkingBar();

                // Clears the refresh flag and frees pagination, so the user can try again.
                bRefreshing = false;
                onScrollListener.resetLoading();

                // Only a from-start or LIVE failure empties the feed and shows the no-data label.
                // A failed page request leaves the current cards.
                if(bReloadFromStart || (source==SOURCE.LIVE) ) {
                    showNoDataLabel();

                    mFeedTopicList.clear();
                    mAdapterFeedTopic.notifyDataSetChanged();
                }
            }
        };


        // LIVE goes through AppDataModel with a new request built from the same values and the
        // prepared call. Exceptions from that path are only logged.
        if(source.equals(SOURCE.LIVE)) {
            try {
                GetFeedRequest getFeedReq = new GetFeedRequest(Globals.getFirebaseUID(), mProgramTypeId, Globals.getUUID(), rank);
                AppDataModel.Companion.getInstance().getFeedLive(getFeedReq, call, callBack);
            }
            catch (Exception e){
                Log.e(TAG, e.getMessage());
            }
        }
        else
            call.enqueue(callBack);
    }


    /**
     * Plain community list, the one that does not use recommend.
     */
    public void ReloadCommunityList(){
        ReloadCommunityList(false);
    }

    /**
     * Recommend list. It falls back to the plain list when no user is logged in.
     */
    public void ReloadRecommendCommunityList(){
        ReloadCommunityList(true);
    }

    private void ReloadCommunityList(boolean bLoadRecommend){
        String uid= Globals.getFirebaseUID();
        // Recommendations need a logged-in uid. Without one, the plain list is requested.
        if(TextUtils.isEmpty(uid))
            bLoadRecommend = false;

        Callback<GetProgramTypeResponse> callback = new Callback<GetProgramTypeResponse>() {

            @Override
            public void onResponse(Call<GetProgramTypeResponse>call, Response<GetProgramTypeResponse> response) {
                if(getActivity() instanceof CommonAppInterface) ((CommonAppInterface)getActivity()).hideWorkingBar();
                if(response.isSuccessful() && response.body()!= null) {
                    if(getActivity() instanceof CommonAppInterface) ((CommonAppInterface)getActivity()).hideWarning();
                    try {
                        Integer status = response.body().getMsgCode();
                        // A non-zero message code, a null list or an empty list leaves the current
                        // communities shown.
                        if( status != 0){
                            return;
                        }

                        List<ProgramType> programList = response.body().getMsgDesc();

                        if(programList==null || programList.size()==0 ){
                            return;
                        }

                        // The list is cleared only once a non-empty answer is known.
                        // mCommunityList is the same instance the adapter holds.
                        mCommunityList.clear();

                        for (ProgramType programType : programList) {
                            // Entries without a program type id are skipped, since the community
                            // click reads that id from the row tag.
                            if(programType.getProgram_type_id() == null)
                                continue;
                            CommunityItem item = new CommunityItem(programType);
                            mCommunityList.add(item);
                        }

                        mCommunityAdapter.setData(mCommunityList);
                    }
                    catch (Exception e){
                        Utils.logError(TAG, e);
                    }

                }
                else {

                    // On devices without the community panel, the adapter is null and the answer
                    // is ignored.
                    if(mCommunityList == null || mCommunityAdapter == null)
                        return;

                    mCommunityList.clear();
                    mCommunityAdapter.setData(mCommunityList);

                    Log.w(TAG, "web service still not deploy get recommend community list!!");
                    // After clearing the shown list, a non-successful answer asks for the plain
                    // community list through the Firebase path.
                    ReloadCommunityList();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GetProgramTypeResponse>call, Throwable t){
                if(getActivity() instanceof CommonAppInterface) ((CommonAppInterface)getActivity()).hideWorkingBar();
                t.printStackTrace();
            }
        };

        GetProgramTypeRequest req = new GetProgramTypeRequest(uid);

        // Recommend uses the shared web service. The plain list uses a Firebase Cloud service call
        // routed through AppDataModel.
        if (bLoadRecommend) {
            service.GetProgramTypeRecommend(req).enqueue(callback);
            Log.d(TAG, "GetProgramTypeRecommend " + req);
        } else {
            Log.d(TAG, "GetProgramType " + uid);

            // call by new firebase interface
            Call<GetProgramTypeResponse> apiCall = FirebaseCloudServer.INSTANCE.createService().getCommunity(req);
            AppDataModel.Companion.getInstance().getProgramType(req, apiCall, callback);
        }

        // The working bar is shown after the request is sent, and both callbacks hide it.
        if(getActivity() instanceof CommonAppInterface)
            ((CommonAppInterface)getActivity()).showWorkingBar();
    }

    /**
     * Gets load results for one native ad and finds its card by the position saved when the ad was
     * made.
     */
    private final class StrandAdListener implements InMobiNative.NativeAdListener {
        private int mPosition;

        public StrandAdListener(int mPosition) {
            this.mPosition = mPosition;
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
            Log.d(TAG, "inmobi onAdLoadSucceeded " + mPosition);
            try {
                ((InMobiFeedItem) mFeedTopicList.get(mPosition)).setMLoadSucceeded(true);
                mAdapterFeedTopic.notifyItemChanged(mPosition);
            } catch (Exception ex) {
                Log.e(TAG, "inmobi onAdLoadSucceeded " + ex.getMessage());
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            Log.d(TAG, "inmobi onAdLoadFailed " + mPosition + " (" + inMobiAdRequestStatus.getMessage() + ")");
            try {
                ((InMobiFeedItem) mFeedTopicList.get(mPosition)).setMLoadSucceeded(false);
                // A failed load marks the card as not loaded and redraws only that row, so the
                // adapter can draw it without an ad.
                mAdapterFeedTopic.notifyItemChanged(mPosition);
            } catch (Exception ex) {
                Log.e(TAG, "inmobi onAdLoadFailed " + ex.getMessage());
            }
        }

        @Override
        public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
        }

        @Override
        public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            // A click is only logged. Any navigation is handled by the InMobi SDK.
            Log.d(TAG, "Inmobi Click recorded for ad at position:" + mPosition);
        }

        @Override
        public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
            Log.d(TAG, "Inmobi impressed position:" + mPosition + " = " + inMobiNative.getAdTitle());
        }

        @Override
        public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {
        }

        @Override
        public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
        }
    }
}
