/*
 * Hosts the reward feeds as tabs, with one RewardFeedFragment page per reward type in a view pager
 * tied to a tab layout. ReloadRewardTypeList rebuilds mRewardTypeList, which RewardTypeCallback
 * can also fill from a server reply, and updateRewardTypeTabViewPager turns that list into pages.
 * Reloads are rate-limited: each accepted reload blocks the next for ten minutes, and onResume
 * lifts the block. Page selection and tab reselection are passed on to the matching feed page, so
 * it can load when empty or scroll to the top.
 */
package net.evvotec.app.tcapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterface;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.RewardType;
import net.evvotec.app.tcapp.adapter.ContentTabPagerAdapter;
import net.evvotec.app.tcapp.adapter.RewardAdapter;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RewardMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RewardMainFragment extends TabFragment implements  ViewPager.OnPageChangeListener  {
    private final static String TAG = "RewardMainFragment";
    /**
     * 10 × 60 × 1000 = 600000 ms, the ten-minute wait between reloads of the type list.
     */
    private static final int DURATION_REFRESH_REWARD_MSECS = 10*60*1000;

    /**
     * Package-private so RewardTypeCallback can reach it, as it also does mTabLayout and
     * mRewardTypeList.
     */
    CommonAppInterface mListener;
    private RewardAdapter.OnRewardClickListener mRewardListener;

    /**
     * Set to false by each accepted reload, and back to true by the timer or by onResume.
     */
    private boolean bAllowRefreshReward = true;
    /**
     * Guards updateRewardTypeTabViewPager against running again while it rebuilds the pages.
     */
    private boolean bRefreshing = false;

    TabLayout                       mTabLayout;
    private ViewPager               mViewPager;
    private ContentTabPagerAdapter mTabPagerAdapter;
    List<RewardType> mRewardTypeList = new ArrayList<RewardType>();

    private static ServiceInterface service = WebAppServer.INSTANCE.createService();

    public static RewardMainFragment newInstance() {
        RewardMainFragment fragment = new RewardMainFragment();
        return fragment;
    }

    public RewardMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (CommonAppInterface) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CommonAppInterface");
        }

        try {
            mRewardListener = (RewardAdapter.OnRewardClickListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnRewardClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mRewardListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reward_main, container, false);

        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // Runs after mTabLayout and mViewPager are found, because the rebuild uses both.
        ReloadRewardTypeList();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifts the ten-minute block, so the next call to ReloadRewardTypeList runs in full.
        bAllowRefreshReward = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onReSelected() {
        if (mTabPagerAdapter == null) {
            return;
        }
        if (mTabLayout == null) {
            return;
        }
        // Passes the reselection to the page shown under the selected tab.
        Fragment fragment = mTabPagerAdapter.getItem(mTabLayout.getSelectedTabPosition());
        if (fragment instanceof TabFragment) {
            ((TabFragment)fragment).onReSelected();
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread.
     */
    void delayNextReloadRewardTypeList()
    {
        bAllowRefreshReward = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bAllowRefreshReward = true;
            }
        }, DURATION_REFRESH_REWARD_MSECS);
    }

    public void ReloadRewardTypeList()
    {
        // While blocked, pages are built from the list kept from last time, and only if no pager
        // adapter exists yet.
        if (!bAllowRefreshReward) {
            if (mTabPagerAdapter == null) {
                updateRewardTypeTabViewPager();
            }
            return;
        }

        delayNextReloadRewardTypeList();

        mTabLayout.setVisibility(View.GONE);

        // The feed page made for this entry posts type id 0.
        RewardType reward_type_all = new RewardType(0, "ทั้งหมด", "ALL", "");
        // The list is cleared before the "all" entry is added, so repeated reloads do not
        // duplicate tabs.
        mRewardTypeList.clear();
        mRewardTypeList.add(reward_type_all);

        updateRewardTypeTabViewPager();
    }

    final void  updateRewardTypeTabViewPager()
    {
        if (getActivity() == null) {
            return;
        }

        if (bRefreshing) {
            return;
        }

        // Set before the pages change and cleared after they are added, so any nested call during
        // the rebuild returns early.
        bRefreshing = true;
        // The adapter is created only on first build; later calls reuse it and just clear
        // its pages. Tabs and listener are linked to the current views on every call.
        if (mTabPagerAdapter == null) {
            mTabPagerAdapter = new ContentTabPagerAdapter(getChildFragmentManager(), true);
            mViewPager.setAdapter(mTabPagerAdapter);
        }
        else {
            // Reuses the existing adapter and drops its old pages before the new ones are added.
            mTabPagerAdapter.clear();
        }
        mTabLayout.setupWithViewPager(mViewPager);
        // Removing first keeps this fragment registered as a page listener only once across
        // repeated rebuilds.
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);

        for (RewardType rewardType : mRewardTypeList) {
            // Each type becomes a feed page that uses the type's Thai name both as its title
            // argument and as its tab label.
            RewardFeedFragment fragment = RewardFeedFragment.newInstance(rewardType.getReward_type_id(), rewardType.getReward_type_name_th());
            fragment.setOnRewardClickListener(mRewardListener);
            mTabPagerAdapter.addFragment(fragment, rewardType.getReward_type_name_th());
        }

        bRefreshing = false;
        // Setting the adapter again after the pages are added makes the pager and tabs pick up the
        // new page set.
        mViewPager.setAdapter(mTabPagerAdapter);

        // Applied after setupWithViewPager has created the tab views, so the new tabs get the
        // font.
        MyApplication.applyViewGroupFont(mTabLayout, MyApplication.FONT_FAMILY_MAIN);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            if (mTabPagerAdapter == null) {
                return;
            }

            // A newly selected feed page loads its rewards if its list is still empty.
            Fragment fragment = mTabPagerAdapter.getItem(position);
            if (fragment instanceof RewardFeedFragment) {
                ((RewardFeedFragment) fragment).checkReloadDataIfFeedEmpty();
                return;
            }
        }
        catch (Exception e) {
            Utils.logError(TAG, e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
