/*
 * Lists the rewards of one reward type in a swipe-to-refresh staggered grid that serves as one
 * page of a tab pager. The type id and tab title come from the arguments. The id is posted to the
 * reward list service, and the reply replaces the contents of mRewardList, which the adapter was
 * built on, before the adapter is told to redraw. Loads start on resume, on pull to refresh, when
 * the tab is reselected, and when the page is selected while empty. The bRefreshing flag rejects a
 * second pull while a user-started load runs; every reply path clears it.
 */
package net.evvotec.app.tcapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterface;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Reward;
import net.evvotec.app.tcapp.WebAPIs.response.GetRewardListResponse;
import net.evvotec.app.tcapp.adapter.RewardAdapter;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardFeedFragment extends TabFragment implements View.OnClickListener {
    private final static String TAG = "RewardFeedFragment";
    private static final String ARG_REWARD_TYPE_ID = "ARG_REWARD_TYPE_ID";
    /**
     * Key of the tab title. The one-argument newInstance stores an empty string under it.
     */
    private static final String ARG_REWARD_TYPE_TITLE = "ARG_REWARD_TYPE_TITLE";

    private int mRewardTypeId;
    private String mTitle;
    private AQuery aq;
    private CommonAppInterface mListener;
    private RewardAdapter.OnRewardClickListener mRewardListener;

    private RecyclerView mRecyclerViewReward;
    private RewardAdapter mAdapterReward;
    /**
     * Created in onCreate and handed to the adapter by reference, so it is only changed in place
     * with clear and addAll. Assigning a new list would leave the adapter showing the old one.
     */
    private List<Reward> mRewardList;
    private StaggeredGridLayoutManager mGridLayoutManager;
    /**
     * Static, so every feed page that opts in below shares one pool of recycled reward views.
     */
    private static RecyclerView.RecycledViewPool mRewardRecycledViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Static service instance shared by all feed pages.
     */
    private static ServiceInterface service = WebAppServer.INSTANCE.createService();
    /**
     * True while a user-started reload is in flight. Used to reject overlapping pull-to-refresh
     * requests.
     */
    private boolean bRefreshing = false;

    private SwipeRefreshLayout    mSwipeContainer;

    public static RewardFeedFragment newInstance(int rewardTypeId) {
        RewardFeedFragment fragment = new RewardFeedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REWARD_TYPE_ID, rewardTypeId);
        args.putString(ARG_REWARD_TYPE_TITLE, "");
        fragment.setArguments(args);
        return fragment;
    }

    public static RewardFeedFragment newInstance(int rewardTypeId, String rewardTypeTitle) {
        RewardFeedFragment fragment = new RewardFeedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REWARD_TYPE_ID, rewardTypeId);
        args.putString(ARG_REWARD_TYPE_TITLE, rewardTypeTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public RewardFeedFragment() {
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
        if (getArguments() != null) {
            mRewardTypeId = getArguments().getInt(ARG_REWARD_TYPE_ID);
            mTitle = getArguments().getString(ARG_REWARD_TYPE_TITLE);
        }
        mRewardList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reward_feed, container, false);

        aq = new AQuery(view);

        // Starts with two columns; updateGridLayoutColumn below sets the real count.
        mGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets the grid move items between columns to close gaps left by items of different
        // heights.
        mGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        // The adapter takes mRewardList here, so onCreate must already have created it.
        mAdapterReward = new RewardAdapter(getActivity(), RewardAdapter.MODE_REWARD_FEED, mRewardList);
        mAdapterReward.setOnRewardClickListener(mRewardListener);

        mRecyclerViewReward = (RecyclerView) view.findViewById(R.id.recycler_view_reward);

        mRecyclerViewReward.setHasFixedSize(false);
        mRecyclerViewReward.setLayoutManager(mGridLayoutManager);
        mRecyclerViewReward.setAdapter(mAdapterReward);

        // Share the view pool only on devices with a small VM heap
        int class_memory = Utils.getVmMemorySizeClass(getActivity());
        // How the pool choice works out: a memory class of 64 or less always shares the pool, a
        // tablet with 65 to 256 shares it, and a phone above 64 or any device above 256 keeps its
        // own pool.
        if ( class_memory > 64 ) {
            if (Utils.isTablet(getActivity()) && class_memory <= 256) {
                mRecyclerViewReward.setRecycledViewPool(mRewardRecycledViewPool);
            }
        }
        else {
            mRecyclerViewReward.setRecycledViewPool(mRewardRecycledViewPool);
        }

        updateGridLayoutColumn(getResources().getConfiguration());

        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user-started load is already running, so only the spinner is hidden and no new
                // request is made.
                if (bRefreshing) {
                    mSwipeContainer.setRefreshing(false);
                    return;
                }
                ReloadRewardList(true);
                // The spinner is dropped at once. The working bar shown through the listener
                // covers the running request.
                mSwipeContainer.setRefreshing(false);
            }
        });
        mSwipeContainer.setColorSchemeResources(R.color.black,
                R.color.color_green,
                R.color.color_orange,
                R.color.color_red);

        aq.id(R.id.lblNoData).typeface(MyApplication.FONT_MAIN_REGULAR);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset so a flag left set from before the pause no longer blocks a later pull to refresh.
        bRefreshing = false;
        ReloadRewardList(false);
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridLayoutColumn(newConfig);
    }

    @Override
    public void
    onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                               @NonNull int[] grantResults) {
        switch (requestCode) {
            // REQUEST_CODE_ASK_PERM_SHARE is handled here and never forwarded to super.
            case Globals.REQUEST_CODE_ASK_PERM_SHARE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            return;
                        }

                        // After a denial, a false rationale check for both permissions means the
                        // system will not show the request again, so the snackbar sends the user
                        // to the app settings.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // user rejected the permission
                            Globals.showSnackbarForAppSetting(getActivity(), R.string.title_request_permission_share);
                        }
                    }
                }
                return;
            }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onReSelected() {
        // Reselecting the current tab always scrolls to the top, and reloads only if the list is
        // empty.
        scrollFeedToTop();
        checkReloadDataIfFeedEmpty();
        return;
    }

    public String getTitle() {
        return mTitle;
    }

    public void scrollFeedToTop() {
        if (mRecyclerViewReward != null) {
            mRecyclerViewReward.smoothScrollToPosition(0);
        }
    }

    private void showNoDataLabel()
    {
        aq.id(R.id.lblNoData).text(R.string.title_no_reward_data);
        aq.id(R.id.lblNoData).visible();
    }

    private void hideNoDataLabel()
    {
        aq.id(R.id.lblNoData).gone();
    }

    /**
     * Worked example: a phone gets 2 columns in portrait and 3 in landscape. A large tablet adds
     * one, giving 3 in portrait and 4 in landscape.
     */
    private void updateGridLayoutColumn(Configuration newConfig)
    {
        // Runs from onCreateView and on configuration change. The layout manager is null until the
        // view has been created.
        if (getActivity() == null || mGridLayoutManager == null) {
            return;
        }

        int column_count = 2;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            column_count = 3;
        }

        if (Utils.isTabletLarge(getActivity())) {
            column_count++;
        }
        mGridLayoutManager.setSpanCount(column_count);
    }

    /**
     * The adapter receives the listener only once, in onCreateView, so calling this later does not
     * reach an adapter that already exists. onAttach also sets the field from the activity, and
     * whichever runs last wins.
     */
    public void setOnRewardClickListener(RewardAdapter.OnRewardClickListener listener) {
        mRewardListener = listener;
    }

    Call<GetRewardListResponse> callFromReloadRewardList() {
        // The request carries the tab's reward type id; the "all" tab sends 0.
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("id_reward_type", mRewardTypeId);
        } catch (JSONException e) {
            Utils.logError(TAG, e);
        }
        return service.getRewardList(postParams);
    }

    /**
     * Does nothing while detached or when the list already holds data. The flag is cleared first
     * so the reload is not held back.
     */
    public void checkReloadDataIfFeedEmpty() {
        if (getActivity() == null) {
            return;
        }

        if (mRewardList != null && mRewardList.isEmpty()) {
            bRefreshing = false;
            ReloadRewardList(false);
        }
    }

    /**
     * Starts an asynchronous fetch whose results arrive in the callbacks below. With fromUser
     * true, the call is a pull to refresh: it is rejected while another user load runs, it sets
     * the flag, and on success it scrolls to the top.
     */
    private void ReloadRewardList(boolean fromUser)
    {
        // Any call made while the flag is set schedules a reset ten seconds later. A flag that no
        // callback clears therefore cannot block pull to refresh for good.
        if (bRefreshing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bRefreshing = false;
                }
            }, 10000);
        }

        if (fromUser && bRefreshing) {
            Log.d(TAG, "reject reload");
            return;
        }

        // The working bar shown here is hidden at the start of both onResponse and onFailure.
        if (mListener != null) {
            mListener.hideWarning();
            mListener.showWorkingBar();
        }

        if (fromUser) {
            bRefreshing = true;
        }
        Call<GetRewardListResponse> call = callFromReloadRewardList();
        call.enqueue(new Callback<GetRewardListResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetRewardListResponse> call, @NonNull Response<GetRewardListResponse> response) {
                if (mListener != null) {
                    mListener.hideWorkingBar();
                }
                // The activity may be gone by the time the reply arrives; in that case the result
                // is dropped.
                if (!Globals.isActivityValid(getActivity())) {
                    bRefreshing = false;
                    return;
                }

                if (!response.isSuccessful() || response.body() == null) {
                    bRefreshing = false;
                    return;
                }
                try {
                    // A non-zero code in the body ends the load and leaves the list as it was.
                    if (response.body().getCode() != 0) {
                        bRefreshing = false;
                        return;
                    }

                    List<Reward> rewardList = response.body().getData();
                    // A missing or empty list empties the grid and shows the no-data label.
                    if (rewardList == null || rewardList.size() == 0) {
                        bRefreshing = false;

                        mRewardList.clear();
                        mAdapterReward.notifyDataSetChanged();
                        showNoDataLabel();
                        return;
                    }
                    hideNoDataLabel();
                    bRefreshing = false;

                    // Applies to successful loads only.
                    if (fromUser) {
                        scrollFeedToTop();
                    }

                    // Replaced in place so the adapter, which holds this same list, sees the new
                    // items.
                    mRewardList.clear();
                    mRewardList.addAll(rewardList);
                    mAdapterReward.notifyDataSetChanged();

                    if (mListener != null) {
                        mListener.hideWarning();
                    }
                }
                catch (Exception e) {
                    Utils.logError(TAG, e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetRewardListResponse> call, @NonNull Throwable t) {
                if (mListener != null) {
                    mListener.hideWorkingBar();
                }
                bRefreshing = false;

                // On a network failure, only a user-started load empties the grid; automatic
                // reloads keep what is already shown.
                if (fromUser) {
                    showNoDataLabel();
                    mRewardList.clear();
                    mAdapterReward.notifyDataSetChanged();
                }
                return;
            }
        });
    }
}
