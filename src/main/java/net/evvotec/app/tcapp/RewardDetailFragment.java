/*
 * Shows the full detail of one reward by reusing the feed's reward adapter in a detail mode. The
 * reward reaches the fragment as a JSON string in the arguments bundle: newInstance writes it and
 * onCreate parses it back with the same date pattern, so the two patterns must stay identical. On
 * every resume, the layout's container is wrapped in a new view holder and bound to that reward.
 * The hosting activity must implement both the common app interface and the reward click listener,
 * and the holder uses the listener as its click target.
 */
package net.evvotec.app.tcapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.evvotec.app.tcapp.WebAPIs.datamodel.Reward;
import net.evvotec.app.tcapp.adapter.RewardAdapter;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

public class RewardDetailFragment extends Fragment implements  View.OnClickListener{

    private final static String TAG = "RewardDetailFragment";
    /**
     * Bundle key under which newInstance stores the serialized reward and onCreate reads it back.
     */
    private static final String ARG_REWARD_JSON = "ARG_REWARD_JSON";

    private CommonAppInterface mListener;
    private RewardAdapter.OnRewardClickListener mRewardListener;

    private TCAnalytic mTCAnalytic;
    private Reward mReward;

    private LinearLayout mContainer;
    private RewardAdapter mRewardAdapter;
    private RewardAdapter.RewardViewHolder mRewardViewHolder;

    public static RewardDetailFragment newInstance(Reward reward) {
        RewardDetailFragment fragment = new RewardDetailFragment();
        // Dates are written with this pattern, and onCreate reads them with the same one. Parsing
        // with any other pattern would not match the date text written here.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        String strJSON = gson.toJson(reward, Reward.class);
        Bundle args = new Bundle();
        args.putString(ARG_REWARD_JSON, strJSON);
        fragment.setArguments(args);
        return fragment;
    }

    public RewardDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The activity is cast rather than the context, so a host without the interface fails
            // at attach time instead of at first use.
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
        // Cleared on detach so the fragment stops pointing at its former activity.
        mListener = null;
        mRewardListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mReward stays null and the later bind receives null.
        if (getArguments() != null) {
            String strJSON = getArguments().getString(ARG_REWARD_JSON);
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            mReward = gson.fromJson(strJSON, Reward.class);
        }
        mTCAnalytic = TCAnalytic.Companion.getInstant(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reward_detail, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRewardDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

        }
    }

    /**
     * The holder is rebuilt from the current view on each call because the view may have been
     * recreated, while the adapter is created once and kept. Any exception during lookup or
     * binding is logged, and the screen keeps whatever it showed before.
     */
    private void updateRewardDetail()
    {
        // Skips binding when the activity is gone or the view does not exist yet, as before
        // onCreateView has run.
        if (!Globals.isActivityValid(getActivity()) || getView() == null) {
            return;
        }
        try {
            mContainer = (LinearLayout) getView().findViewById(R.id.container);
            mRewardViewHolder = new RewardAdapter.RewardViewHolder(mContainer, mRewardListener);

            if (mRewardAdapter == null) {
                mRewardAdapter = new RewardAdapter(getActivity(), RewardAdapter.MODE_REWARD_DETAIL);
            }

            mRewardAdapter.onBindRewardViewHolder(mRewardViewHolder, mReward);
        }
        catch (Exception e) {
            Utils.logError(TAG, e);
        }
    }
}
