/*
 * Handles the reward type reply for RewardMainFragment. A successful reply with code 0 and a
 * non-empty list replaces the fragment's type list with every entry that has an id. It then adds
 * the "all" entry last and asks the fragment to rebuild its tabs. Any other reply leaves the tabs
 * as they were.
 */
package net.evvotec.app.tcapp;

import android.view.View;

import java.util.List;

import net.evvotec.app.tcapp.WebAPIs.datamodel.RewardType;
import net.evvotec.app.tcapp.WebAPIs.response.GetRewardTypeResponse;
import net.evvotec.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RewardTypeCallback implements Callback<GetRewardTypeResponse> {
    final RewardMainFragment rewardMainFragment;

    RewardTypeCallback(RewardMainFragment fragment) {
        rewardMainFragment = fragment;
    }

    @Override
    public void onFailure(Call<GetRewardTypeResponse> call, Throwable t) {
        t.printStackTrace();
    }

    @Override
    public void onResponse(Call<GetRewardTypeResponse> call, Response<GetRewardTypeResponse> response) {
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }
        // Hidden for any successful HTTP reply, before the body code is checked.
        if (rewardMainFragment.mListener != null) {
            rewardMainFragment.mListener.hideWarning();
        }
        try {
            if (response.body().getMsgCode() != 0) {
                return;
            }
            List<RewardType> rewardtypeList = response.body().getMsgDesc();
            if (rewardtypeList == null || rewardtypeList.size() == 0) {
                return;
            }

            rewardMainFragment.mRewardTypeList.clear();
            for (RewardType rewardtype : rewardtypeList) {
                // Entries without an id are skipped, because each kept type becomes a feed page
                // built from an int id.
                if (rewardtype.getReward_type_id() == null) {
                    continue;
                }
                rewardMainFragment.mRewardTypeList.add(rewardtype);
            }

            rewardMainFragment.mTabLayout.setVisibility(View.GONE);

            RewardType reward_type_all = new RewardType(0, "ทั้งหมด", "ALL", "");
            // Unlike ReloadRewardTypeList, where it is the only entry, the "all" entry is added
            // last here, so it becomes the final tab.
            rewardMainFragment.mRewardTypeList.add(reward_type_all);

            rewardMainFragment.updateRewardTypeTabViewPager();
        } catch (Exception e) {
            Utils.logError("RewardMainFragment", e);
        }
    }
}
