/*
 * Runs the live screen: two channel bars placed in fixed containers above a TabLayout and
 * ViewPager that hold one FeedTopicFragment page per CommunityItem in mCommunityList. The tab list
 * comes from a Realtime Database listener on "epgprogram_type_live/data", or from the deprecated
 * REST path in ReloadCommunityList. Both sources replace mCommunityList and then call
 * updateLiveTabViewPager, which rebuilds the pages and reselects the remembered program type by
 * its id. The database listener is attached in onCreateView and detached in onDestroyView. The
 * channel bars are reloaded 2 s after the view is created and again on each onResumeFragment.
 */
package net.evvotec.app.tcapp;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.evvotec.app.tcapp.LiveChannelBar.LiveChannelBarFragment;
import net.evvotec.app.tcapp.LiveChannelBar.SponsorChannelBarFragment;
import net.evvotec.app.tcapp.Remote.TCRemote;
import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterface;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType;
import net.evvotec.app.tcapp.WebAPIs.request.GetProgramTypeRequest;
import net.evvotec.app.tcapp.WebAPIs.response.GetProgramTypeResponse;
import net.evvotec.app.tcapp.adapter.ContentTabPagerAdapter;
import net.evvotec.app.tcapp.model.CommunityItem;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for live content / channel list
 *
 * Includes:
 * 1. Live channel bar
 * 2. Sponsor channel bar
 * 3. Sub Tabs
 */
public class LiveTabFragment extends TabFragment
        implements FragmentLifecycle, ViewPager.OnPageChangeListener, TCRemote.TCRemoteStatusListener,
        SponsorChannelBarFragment.SponsorChannelReloadCallBack {

    public static LiveTabFragment newInstance() {
        return new LiveTabFragment();
    }

    private static final String TAG = "LiveTabFragment";


    /**
     * Static, so it is created once when the class loads and shared by every instance; only
     * ReloadCommunityList uses it.
     */
    private static ServiceInterface service = WebAppServer.INSTANCE.createService();
    private LiveChannelBarFragment mLiveChannelBarFragment;
    private SponsorChannelBarFragment mSponsorChannelBarFragment;

    /**
     * Length of the 60,000 ms window in which ReloadCommunityList sends no new request after it
     * has sent one.
     */
    private static final int DURATION_REFRESH_LIVE_MSECS = 60 * 1000;
    /**
     * Gate for ReloadCommunityList. delayNextReloadCommunityList clears it, and its timer or
     * onResume sets it again.
     */
    private boolean bAllowRefreshLive = true;
    /**
     * Re-entry guard for updateLiveTabViewPager. It is set only while the adapter is being cleared
     * and refilled.
     */
    private boolean bRefreshing = false;

    private static final int PROGRAM_TYPE_UNKNOWN = -1;
    /**
     * -1 means no program type is remembered. The lookup in updateLiveTabViewPager then falls back
     * to tab 0 unless some item's id is also -1.
     */
    private int mCurrentSelectedProgramTypeId = PROGRAM_TYPE_UNKNOWN;
    private int mCurrentSelectedTabIdx = 0;

    private TCAnalytic mTCAnalytic;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ContentTabPagerAdapter mTabPagerAdapter;
    /**
     * Starts as true in the constructor and is cleared only after the first-page analytics event
     * has been sent.
     */
    private Boolean isFirstUpdateLiveTabViewPager;

    /**
     * Shared by both loaders. Each update clears it and refills it in place, and tab positions
     * match its indexes.
     */
    private List<CommunityItem> mCommunityList = new ArrayList<CommunityItem>();

    /**
     * The reference and the listener are both kept so that onDestroyView can detach exactly this
     * listener.
     */
    private DatabaseReference mDatabaseEpgProgramLive;
    private ValueEventListener mEpgProgramLiveListener;

    public LiveTabFragment() {
        super();
        isFirstUpdateLiveTabViewPager = true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset so that refreshChannelAndCommunity skips reloading until onCreateView has created
        // new bars.
        mLiveChannelBarFragment = null;
        mSponsorChannelBarFragment = null;

        mTCAnalytic = TCAnalytic.Companion.getInstant(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_tab, container, false);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);

        mLiveChannelBarFragment = LiveChannelBarFragment.Companion.newInstance();
        // commitAllowingStateLoss lets the replace go through even when it runs after the host
        // state has been saved.
        getFragmentManager().beginTransaction()
                .replace(R.id.live_channel_bar, mLiveChannelBarFragment)
                .commitAllowingStateLoss();

        mSponsorChannelBarFragment = SponsorChannelBarFragment.Companion.newInstance();
        // This fragment is passed as the SponsorChannelReloadCallBack before the bar is attached,
        // so OnUpdateListSize can resize the sponsor container once the list size is known.
        mSponsorChannelBarFragment.reloadSponsorChannelist(this);
        getFragmentManager().beginTransaction()
                .replace(R.id.sponsor_channel_bar, mSponsorChannelBarFragment)
                .commitAllowingStateLoss();

        // Setup timer to reload Community
        Handler handler = new Handler();
        // Posted to the main-thread Handler, so one reload of both bars runs 2,000 ms after the
        // view is inflated.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshChannelAndCommunity();
            }
        }, 2 * 1000);

        observeEPGProgramTypeLive();

        return view;
    }

    void observeEPGProgramTypeLive(){
        // The listener stays attached until the view is destroyed. Every data change replaces
        // mCommunityList and rebuilds the tabs.
        DatabaseReference databaseEpgProgramLive = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("epgprogram_type_live/data");
        mDatabaseEpgProgramLive = databaseEpgProgramLive;

        // addValueEventListener returns the listener it was given, and that is what is stored for
        // removal later.
        mEpgProgramLiveListener = databaseEpgProgramLive.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Before the list is replaced, the program_type_id of the selected tab is saved so
                // the rebuild can find it again by id. Example: tabs [A(5), B(9)] with B selected;
                // new data [C(3), B(9), A(5)] reselects index 1.
                if( mTabLayout!=null && ! mCommunityList.isEmpty()) {
                    int idx = mTabLayout.getSelectedTabPosition();
                    if( idx>=0 && idx<mCommunityList.size()) {
                        mCurrentSelectedProgramTypeId = mCommunityList.get(idx).program_type_id;
                    }
                }

                // Clear ArrayList
                mCommunityList.clear();

                // Each child must be a map that CommunityItem can read. A child that fails the
                // cast or the constructor is logged and left out, so the tabs contain only
                // children that parsed.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    try {
                        HashMap map = (HashMap) postSnapshot.getValue();
                        CommunityItem model = new CommunityItem(map);
                        mCommunityList.add(model);

                    } catch (Exception ex) {
                        Log.e("LiveTabFragment", ex.getMessage());
                    }
                }

                // Runs even when there are no children, which leaves the pager with no pages.
                updateLiveTabViewPager();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mark to allow refresh live channel list
        bAllowRefreshLive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops later data changes from rebuilding tabs on a destroyed view.
        // Nulling both fields makes a second call harmless.
        if (mDatabaseEpgProgramLive != null && mEpgProgramLiveListener != null) {
            mDatabaseEpgProgramLive.removeEventListener(mEpgProgramLiveListener);
        }
        mDatabaseEpgProgramLive = null;
        mEpgProgramLiveListener = null;
        super.onDestroyView();
    }


    @Override
    public void onResumeFragment() {
        // Skipped while detached, because the bars need an activity to reload.
        if( getActivity()==null) return;
        refreshChannelAndCommunity();
    }

    @Override
    public void onReSelected() {
        // Does nothing until the pager has been built. Otherwise it scrolls the live bar to its
        // start and passes the reselect to the current inner page when that page is a TabFragment.
        if (mTabPagerAdapter == null || mTabLayout == null) {
            return;
        }

        if (mLiveChannelBarFragment != null) {
            mLiveChannelBarFragment.scrollToFirst();
        }
        Fragment tab = mTabPagerAdapter.getItem(mTabLayout.getSelectedTabPosition());
        if (tab instanceof TabFragment) {
            ((TabFragment)tab).onReSelected();
        }
    }


    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onTCRemoteStatusChanged() {
        if (mTabPagerAdapter == null || mViewPager == null) {
            return;
        }
        try {
            // Forwards the status change only to the page currently shown. A page that does not
            // implement the listener throws ClassCastException, and that exception is swallowed.
            TCRemote.TCRemoteStatusListener fragment = (TCRemote.TCRemoteStatusListener) mTabPagerAdapter.getItem(mViewPager.getCurrentItem());
            fragment.onTCRemoteStatusChanged();
        } catch (Exception ex) { }
    }

    public void refreshChannelAndCommunity(){
         if(mLiveChannelBarFragment != null) {
                mLiveChannelBarFragment.ReloadLiveChannelist();
         }
         if(mSponsorChannelBarFragment != null) {
             // The sponsor bar receives this fragment again as its callback, so the container
             // width is recomputed after each reload.
             mSponsorChannelBarFragment.reloadSponsorChannelist(this);
         }
    }

    @Deprecated
    void delayNextReloadCommunityList() {
        // Closes the gate for DURATION_REFRESH_LIVE_MSECS. The delayed runnable re-opens it unless
        // onResume has already done so.
        bAllowRefreshLive = false;
        // Setup timer to reset flag bAllowRefreshLive
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bAllowRefreshLive = true;
            }
        }, DURATION_REFRESH_LIVE_MSECS);
    }

    @Deprecated
    public void ReloadCommunityList() {

        // While the gate is closed, no request is sent. The pager is built from the current list
        // only if it does not exist yet.
        if( ! bAllowRefreshLive) {
            if( mTabPagerAdapter==null){
                updateLiveTabViewPager();
            }
            return;
        }

        // Mark to prevent too often reload live list
        delayNextReloadCommunityList();

        Callback<GetProgramTypeResponse> getProgramTypeLiveCallBack =  new Callback<GetProgramTypeResponse>() {
            @Override
            public void onResponse( Call<GetProgramTypeResponse> call, Response<GetProgramTypeResponse> response ) {
                // A failed HTTP status or a null body leaves the tabs unchanged and does not clear
                // the warning.
                if (response.isSuccessful() && response.body() != null ) {

                    if( getActivity() instanceof CommonAppInterface ) {
                        ((CommonAppInterface)getActivity()).hideWarning();
                    }

                    try {
                        // A non-zero msgCode or an empty list keeps the current tabs. A null
                        // msgCode throws when unboxed, and the catch below logs it.
                        Integer msgCode = response.body().getMsgCode();
                        if (msgCode.intValue() != 0)
                            return;

                        List<ProgramType> programTypes = response.body().getMsgDesc();
                        if (programTypes == null || programTypes.size() == 0)
                            return;

                        // Saves the selected program type before the list is cleared, as the
                        // database path does, so the rebuild can reselect it.
                        if( mTabLayout!=null && ! mCommunityList.isEmpty()) {
                            int idx = mTabLayout.getSelectedTabPosition();
                            if( idx>=0) {
                                mCurrentSelectedProgramTypeId = mCommunityList.get(idx).program_type_id;
                            }
                        }

                        // Clear ArrayList
                        mCommunityList.clear();

                        for (ProgramType programType : programTypes) {
                            // Entries without an id are skipped; the tab name comes from
                            // getProgram_type_name_th.
                            if( programType.getProgram_type_id() == null) {
                                continue;
                            }

                            CommunityItem model = new CommunityItem();

                            model.program_type_id = programType.getProgram_type_id();
                            model.community_name = programType.getProgram_type_name_th();
                            mCommunityList.add(model);
                        }

                        updateLiveTabViewPager();
                    } catch (Exception ex) {
                        Utils.logError(TAG, ex);
                    }
                    return;
                }
            }

            @Override
            public void onFailure( Call<GetProgramTypeResponse> call, Throwable t ) {
                t.printStackTrace();
            }
        };

        // Request live program types
        GetProgramTypeRequest request = new GetProgramTypeRequest("0");
        // Only the Call is built here; AppDataModel.getProgramTypeLive receives it together with
        // the callback above.
        Call<GetProgramTypeResponse> call = service.GetProgramTypeLive(request);

        AppDataModel.Companion
                .getInstance()
                .getProgramTypeLive(request, call, getProgramTypeLiveCallBack);
    }


    private void updateLiveTabViewPager() {

        // A detached fragment has no child fragment manager or resources to rebuild with.
        if ( getActivity() == null ) return;

        if( bRefreshing) return;
        bRefreshing = true;

        // The first call creates the adapter on the child fragment manager and wires the tab
        // layout and page listener once. Later calls only clear the adapter and refill it.
        if (mTabPagerAdapter == null) {
            mTabPagerAdapter = new ContentTabPagerAdapter(getChildFragmentManager(), true);

            mViewPager.setAdapter(mTabPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);

              // Add on page change listener
            mViewPager.addOnPageChangeListener(this);
        } else {
            mTabPagerAdapter.clear();
        }

        for (CommunityItem community : mCommunityList) {
            // Each page is a FeedTopicFragment in LIVE mode for one program type, and
            // community_name serves as both its argument and its tab title.
            FeedTopicFragment frag = FeedTopicFragment.newInstance(community.program_type_id, community.community_name, FeedTopicFragment.SOURCE.LIVE);
            mTabPagerAdapter.addFragment(frag, community.community_name);
        }

        bRefreshing = false;

        // Setting the adapter again makes the ViewPager pick up the new set of pages.
        mViewPager.setAdapter(mTabPagerAdapter);

        // Apply the app font to the inner tabs
        MyApplication.applyViewGroupFont(mTabLayout, MyApplication.FONT_FAMILY_MAIN );

        // Looks up the remembered id among the new items. Example: id 9 with items [3, 9, 5] gives
        // index 1; a missing id keeps tab 0.
        mCurrentSelectedTabIdx = 0;     // Default to tab zero
        for(int i=0, n=mCommunityList.size(); i<n; i++) {
            if( mCommunityList.get(i).program_type_id == mCurrentSelectedProgramTypeId) {
                mCurrentSelectedTabIdx = i;
                break;
            }
        }

        // false jumps to the tab without a scroll animation.
        mViewPager.setCurrentItem(mCurrentSelectedTabIdx, false);

        // Only the first successful rebuild sends this event, and it reports page 0's title. An
        // empty title returns early and any exception is swallowed; both keep the flag set, so the
        // next rebuild tries again.
        if ( isFirstUpdateLiveTabViewPager ) {
            try {
                String action = getResources().getString(R.string.page_action_select_program_catergory);
                String label = mTabPagerAdapter.getPageTitle(0).toString();
                if ( label.isEmpty() ) return;
                mTCAnalytic.sendEvents(getResources().getString(R.string.screen_live), action,"PageSelected",label,"", "","","",0);
                isFirstUpdateLiveTabViewPager = false;
            } catch (Exception ex) { }

        }
    }

    /**
     * implement ViewPager.OnPageChangeListener
     */

    @Override
    public void onPageSelected(int position) {

        try {

            // Asks a FeedTopicFragment to load its data if its feed is still empty. An error here
            // is logged and the analytics event below is skipped.
            if (mTabPagerAdapter == null) return;

            // Load data on first display
            Fragment fragment = mTabPagerAdapter.getItem(position);
            if (fragment instanceof FeedTopicFragment) {
                FeedTopicFragment f = (FeedTopicFragment) fragment;
                f.checkReloadDataIfFeedEmpty();
            }
        }catch (Exception e) { Utils.logError(TAG, e); return; }

        try {
            String action = getResources().getString(R.string.page_action_select_program_catergory);
            String label = mTabPagerAdapter.getPageTitle(position).toString();
            // Sends one analytics event per page selection, labelled with that page's title.
            mTCAnalytic.sendEvents(getResources().getString(R.string.screen_live),action,"PageSelected",label,"", "","","",0);
        } catch (Exception ex) { }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset runs from 0 to 1, so the ad video stops once a swipe moves past 20% of
        // the page width.
        if (positionOffset > 0.2f) {
            Globals.stopCurrentAdsVideo();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void OnUpdateListSize(int size) {
        try {
            // The container is looked up in the activity view. Its width is floor(height × size ×
            // 0.8); for example, a height of 100 and a size of 3 give a width of 240. Any failure,
            // such as having no activity, is ignored.
            FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.sponsor_channel_bar);
            ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
            double current = 0.8;
            params.width = (int) Math.floor(params.height * size * current);
            frameLayout.setLayoutParams(params);
            frameLayout.requestLayout();
        }catch (Exception e) { }
    }
}
