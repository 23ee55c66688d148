/*
 * Screen for browsing and redeeming point rewards. It hosts either the main reward fragment or,
 * when a JSON Reward extra is present, that reward's detail fragment, and it handles the adapter's
 * item, redeem, like and share callbacks. Redemption branches by reward type: tickets confirm and
 * then submit, coupons reuse a stored unexpired code or else submit and open RewardCodeActivity
 * with the new code, and gifts go to the shipment screen. A listener registered on the shared
 * ActDataModel keeps the point label current until onDestroy removes it, and mCurrentRewardItem
 * stops the same detail from opening twice.
 */
package net.evvotec.app.tcapp;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Member;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Reward;
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberInfoRequest;
import net.evvotec.app.tcapp.WebAPIs.request.SetRedeemRewardRequest;
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberInfoResponse;
import net.evvotec.app.tcapp.WebAPIs.response.SetRedeemRewardResponse;
import net.evvotec.app.tcapp.adapter.RewardAdapter;
import net.evvotec.app.tcapp.model.ActItem;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardActivity extends AppCompatActivity implements View.OnClickListener, CommonAppInterface, OnFragmentInteractionListener,
        RewardAdapter.OnRewardClickListener{

    private static final String TAG = "Reward";

    /**
     * AQuery bound to this activity. Every view lookup, text change and visibility change below
     * goes through it.
     */
    private AQuery              aq;

    /**
     * The reward whose detail is showing. onRewardItemClick compares it to skip duplicate detail
     * fragments, and onBackPressed clears it when the detail is popped.
     */
    private Reward mCurrentRewardItem;

    private RewardDetailFragment mRewardDetailFragment;
    private RewardMainFragment mRewardMainFragment;

    private TCAnalytic mTCAnalytic;
    /**
     * True only when onCreate opened a valid reward from the intent extra.
     */
    private boolean     bOpenFromTopicFeed = false;
    /**
     * The last snackbar shown, kept so hideSnackbar can dismiss it. Earlier ones are not tracked.
     */
    private Snackbar mSnackbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked on every device except large tablets.
        if(!Utils.isTabletLarge(this)) {
            Utils.lockDeviceOrientation(this);
        }

        setContentView(R.layout.activity_reward);

        mTCAnalytic = TCAnalytic.Companion.getInstant(this);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        aq = new AQuery(this);
        // Tapping the warning bar fades it out. It is shown again by the connection-warning
        // methods.
        aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible();
            }
        });

        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);

        aq.id(R.id.text_act_current_point).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(R.id.text_act_howto_get_point).typeface(MyApplication.FONT_MAIN_REGULAR).clicked(this);

        // check if open from topic feed
        if( getIntent() != null && getIntent().getStringExtra("EXTRA_REWARD_OBJECT") != null) {
            // The date format has to match the date strings inside the serialized Reward, or Gson
            // cannot parse those fields.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            Reward promotion = gson.fromJson(getIntent().getStringExtra("EXTRA_REWARD_OBJECT"), Reward.class);
            // A parsed reward without an id counts as invalid. The else branch then shows an alert
            // and adds no fragment.
            if(promotion != null && promotion.getRewardId() != null) {
                bOpenFromTopicFeed = true;
                mCurrentRewardItem = promotion;
                mRewardDetailFragment = RewardDetailFragment.newInstance(promotion);
                // replace is used without a back stack entry, so the detail opened this way is the
                // root and Back finishes the activity.
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_reward,
                        mRewardDetailFragment, "reward_detail")
                    .commitAllowingStateLoss();
            }
            else {
                Utils.showAlertDialog(this, R.string.title_reward_redeem_failed, R.string.msg_reward_invalid_info_try_again);
            }
        }
        else {
            bOpenFromTopicFeed = false;
            mRewardMainFragment =
                RewardMainFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_reward,
                    mRewardMainFragment, "reward_main")
                .commitAllowingStateLoss();
        }

        // Runs on both branches, after the first fragment transaction has been queued.
        fetchProfileData();
        setupActListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label is rebuilt every time the screen returns to the front, so point changes made
        // elsewhere show up.
        updateCurrentPoints();

        mTCAnalytic.sendScreens(getString(R.string.screen_reward));
    }

    @Override
    public void onLowMemory() {
        BitmapAjaxCallback.clearCache();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // The threshold catches TRIM_MEMORY_RUNNING_LOW (10) and every higher level, such as
        // UI_HIDDEN (20) and the background levels. Only RUNNING_MODERATE (5) leaves the image
        // caches alone.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            BitmapAjaxCallback.clearCache();
            Glide.get(this).clearMemory();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any toolbar item tap hides the warning bar first.
        hideWarning();

        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return(true);
        }

        return(super.onOptionsItemSelected(item));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Detail fragments opened from the list sit on the back stack. Popping one returns to the
        // list, and clearing mCurrentRewardItem lets the same reward be opened again.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mCurrentRewardItem = null;
            getSupportFragmentManager().popBackStack();
        }
        else {
            finish();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // EVENTs
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_act_howto_get_point:
                Globals.startActActivity(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener has to be removed here because the ActDataModel singleton would otherwise
        // keep a reference to this activity after it is destroyed.
        removeActListener();
    }

    private void setupActListener() {
        // Only pointChange matters to this screen. It refreshes the point label, and the act-list
        // callbacks are left empty.
        actListener = new ActDataModel.ActListener() {
            @Override
            public void pointChange(long newPoint) {
                updateCurrentPoints();
            }

            @Override
            public void actChange(@NotNull List<ActItem> listOfActs) {

            }

            @Override
            public void actProgressUpdate(@NotNull List<ActItem> listOfActs) {

            }
        };
        ActDataModel.Companion.getInstance().getListActListener().add(actListener);
    }

    private void removeActListener() {
        // Removes the listener only while it is still registered, so a repeated call changes
        // nothing.
        if(ActDataModel.Companion.getInstance().getListActListener().contains(actListener)) {
            ActDataModel.Companion.getInstance().getListActListener().remove(actListener);
        }
    }

    /**
     * Holds the registered listener so removeActListener can find the same instance in the shared
     * list.
     */
    ActDataModel.ActListener actListener = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // USER INPUT
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void showConfirmLogin() {
        // The positive button dismisses the dialog before opening login. Redeem, like and share
        // all route here when no Firebase UID is stored.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoLogin();
            }
        };
        Utils.showConfirmDialog(this, R.drawable.icon_menu_profile2, R.string.dialog_title_login,
            getString(R.string.msg_please_login), listener);
    }

    private void gotoLogin() {
        Globals.startLoginActivity(this);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // LOCAL METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void updateCurrentPoints() {
        // The label wraps the current point total, formatted by Utils.formatDecimal, in fixed
        // text. The click listener is attached again each time the text is set.
        String strDisplay = "คะแนนปัจจุบัน "
            + Utils.formatDecimal(Globals.getUserCurrentPoint()) + " คะแนน";
        aq.id(R.id.text_act_current_point).text(strDisplay).clicked(this);
    }

    private void showRewardDetail(Reward reward) {
        if (reward == null)
            return;

        mRewardDetailFragment =
            RewardDetailFragment.newInstance(reward);
        // add rather than replace keeps the main fragment underneath. The back stack name carries
        // the id, so reward 42 is recorded as "reward_detail42".
        getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_reward,
                mRewardDetailFragment, "reward_detail")
            .addToBackStack("reward_detail" + reward.getRewardId())
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commitAllowingStateLoss();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // WEB API
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void fetchProfileData() {
        // The request is keyed by the stored Firebase UID.
        GetMemberInfoRequest request = new GetMemberInfoRequest(Globals.getFirebaseUID());
        Call<GetMemberInfoResponse> call = WebAppServer.INSTANCE.createService().GetMember(request);
        Callback getMemberCallback = new Callback<GetMemberInfoResponse>() {
            @Override
            public void onResponse(
                @NonNull Call<GetMemberInfoResponse> call,
                @NonNull Response<GetMemberInfoResponse> response) {
            }

            @Override
            public void onFailure(@NonNull Call<GetMemberInfoResponse> call, @NonNull Throwable t) {
            }
        };

        // The shared model's member cache is cleared before the new call and callback are handed
        // to it. The callbacks here do nothing themselves, and the return value of the final
        // getMember() call is not used.
        AppDataModel.Companion.getInstance().clearGetMember();
        AppDataModel.Companion.getInstance().getMember(call, getMemberCallback);
        AppDataModel.Companion.getInstance().getMember();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // GUI
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void showWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).visible();

        // The tint is applied only when the view resolves to a ProgressBar. SRC_IN recolours the
        // spinner drawable orange.
        if (aq.id(R.id.progressbar_indeterminate).getProgressBar() != null)
            aq.id(R.id.progressbar_indeterminate).getProgressBar().getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.color_orange),
                android.graphics.PorterDuff.Mode.SRC_IN);
    }

    public void hideWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).gone();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // COMMON INTERFACES
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void warningNoConnection() {
        aq.id(R.id.text_warning).text(R.string.title_device_offline);
        aq.id(R.id.warning_bar).visible();
    }

    @Override
    public void warningConnectionFailed() {
        // An offline device gets the offline message instead of the generic failure text.
        if (!Utils.isNetworkOnline(this)) { // no internet connection
            warningNoConnection();
            return;
        }
        aq.id(R.id.text_warning).text(R.string.title_connection_failed);
        aq.id(R.id.warning_bar).visible();
    }

    @Override
    public void hideWarning() {
        aq.id(R.id.warning_bar).invisible();
    }

    @Override
    public void showWorkingBar() {
        // Shows both the indeterminate spinner and the loading bar. hideWorkingBar hides both
        // again.
        showWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).visible();
    }

    @Override
    public void hideWorkingBar() {
        hideWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).gone();
    }

    @Override
    public void onWarningConnectionFailed() {
        warningConnectionFailed();
    }

    @Override
    public void showAlertDialog(int msgTitle, int msgText) {
        Utils.showAlertDialog(this, msgTitle, msgText);
    }

    @Override
    public void showAlertDialog(int msgTitle, String msgText) {
        Utils.showAlertDialog(this, msgTitle, msgText);
    }

    @Override
    public void showSnackbar(int messageId, int actionId) {
        // Defaults to a long snackbar with no action listener.
        showSnackbar(messageId, actionId, Snackbar.LENGTH_LONG, null);
    }

    @Override
    public void showSnackbar(int  messageId, int actionId, int duration,
                             View.OnClickListener onClickListener)
    {
        // Replaces the stored reference, so only the most recent snackbar can be hidden later.
        mSnackbar = Utils.getSnackbar(this, messageId, actionId, duration, onClickListener);
        mSnackbar.show();
    }

    @Override
    public void hideSnackbar() {
        if(mSnackbar != null)
            mSnackbar.dismiss();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // REWARD ITEM INTERFACE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRewardItemClick(View v, int position) {
        // The adapter stores the Reward on the clicked view under tag_id_reward_item, and the
        // redeem, like and share handlers read it the same way.
        Reward reward = (Reward) v.getTag(R.string.tag_id_reward_item);
        if(reward != null && reward.getRewardId() != null) {

            // prevent create many view
            if(mCurrentRewardItem == null || !reward.getRewardId().equals(mCurrentRewardItem.getRewardId())) {
                showRewardDetail(reward);
                mCurrentRewardItem = reward;
            }
        }
        else {
            Utils.showAlertDialog(this, R.string.title_reward_redeem_failed, R.string.msg_reward_invalid_info_try_again);
        }
    }

    @Override
    public void onRewardRedeemClick(View v, int position) {
        // An empty UID means nobody is logged in, so the user is asked to log in and nothing is
        // redeemed.
        if(Globals.getFirebaseUID().length() == 0) {
            showConfirmLogin();
            return;
        }

        Reward reward = (Reward) v.getTag(R.string.tag_id_reward_item);
        if(reward != null && reward.getRewardId() != null) {
            switch (reward.getEnumRewardType()) {
                case Ticket:
                    redeemRewardTypeTicket(reward);
                    break;

                case Coupon:
                    redeemRewardTypeECoupon(reward);
                    break;

                case Gift:
                    Globals.startRewardShipmentActivity(this, reward);
                    break;

                // Any reward type not listed here gets a failure alert.
                default:
                    Utils.showAlertDialog(this, R.string.title_reward_redeem_failed, R.string.msg_reward_redeem_failed_try_again);
                    break;
            }
        }
        else {
            Utils.showAlertDialog(this, R.string.title_reward_redeem_failed, R.string.msg_reward_invalid_info_try_again);
        }

    }

    void redeemRewardTypeTicket(final Reward rewardItem) {
        Member member = AppDataModel.Companion.getInstance().getMember();
        // Points are only spent once the member's profile passes isRequireShipmentOK. Otherwise
        // the dialog offers to open the shipment screen in save-profile-only mode.
        if (member != null && member.isRequireShipmentOK()) {
            DialogInterface.OnClickListener dialogClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendSubmitRedeemRequest(rewardItem);
                    }
                };
            // The confirmation text is a fixed phrase with the reward name appended. The request
            // is sent only after the user confirms.
            Utils.showConfirmDialog(this, 0, R.string.title_activity_reward,
                " ยืนยันการใช้คะแนนสำหรับ " + rewardItem.getRewardName(), dialogClickListener);
        } else {
            final Activity act = this;
            DialogInterface.OnClickListener dialogClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Globals.startRewardShipmentActivityForSaveProfileOnly(act);
                    }
                };
            Utils.showConfirmDialog(this, 0,
                R.string.title_activity_reward,
                getText(R.string.msg_reward_redeem_required_profile).toString(),
                dialogClickListener);
        }
    }

    void redeemRewardTypeECoupon(final Reward rewardItem) {
        Member member = AppDataModel.Companion.getInstance().getMember();
        if (member != null && member.isRequireShipmentOK()) {
            // A stored code with a positive remaining time is shown again without sending a new
            // request, so the same coupon is not paid for twice while its code is still valid.
            int rewardId = rewardItem.getRewardId();
            ActDataModel.RewardCode rewardCode =
                ActDataModel.Companion.getInstance().getRewardCode(rewardId);
            if(rewardCode != null && rewardCode.getExpire_sec() > 0) {
                showRewardCode(rewardId, rewardCode.getExpire_sec());
            }
            else {
                DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendSubmitRedeemRequest(rewardItem);
                        }
                    };
                // No usable stored code, so confirmation leads to a fresh redeem request.
                Utils.showConfirmDialog(this, 0, R.string.title_activity_reward,
                    " ยืนยันการใช้คะแนนสำหรับ " + rewardItem.getRewardName(), dialogClickListener);
            }
        } else {
            final Activity act = this;
            DialogInterface.OnClickListener dialogClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Globals.startRewardShipmentActivityForSaveProfileOnly(act);
                    }
                };
            Utils.showConfirmDialog(this, 0,
                R.string.title_activity_reward,
                getText(R.string.msg_reward_redeem_required_profile).toString(),
                dialogClickListener);
        }
    }

    private void sendSubmitRedeemRequest(final Reward rewardItem) {
        // The request carries the UID, the reward id and its point cost.
        Call<SetRedeemRewardResponse> call =
            WebAppServer.INSTANCE.createService().redeemForReward(
                new SetRedeemRewardRequest(Globals.getFirebaseUID(),
                    rewardItem.getRewardId(),
                    rewardItem.getPoint()));
        // The working bar is shown before enqueueing, and both callbacks hide it.
        showWorkingBar();

        call.enqueue(new Callback<SetRedeemRewardResponse>() {
            @Override
            public void onResponse(Call<SetRedeemRewardResponse> call,
                                   Response<SetRedeemRewardResponse> response) {

                hideWorkingBar();

                // Code 0 means success. Any other code shows a failure alert. A failed HTTP status
                // or an empty body only hides the bar.
                if(response.isSuccessful() && response.body() != null) {
                    if(response.body().getCode() != 0) {
                        showAlertDialog(R.string.title_reward_redeem_failed,
                            R.string.msg_reward_redeem_failed_try_again);

                    }
                    else {
                        onResponseRedeemRequest(rewardItem, response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<SetRedeemRewardResponse> call, Throwable t) {
                hideWorkingBar();
                showAlertDialog(R.string.title_reward_redeem_failed,
                    R.string.msg_reward_redeem_connection_failed_try_again);
            }
        });
    }

    void onResponseRedeemRequest(Reward rewardItem, SetRedeemRewardResponse response) {
        switch (rewardItem.getEnumRewardType()) {
            case Ticket:
                // For tickets, pressing OK sets RESULT_CODE_REWARD_REDEEM_SUCCESS as this
                // activity's result.
                Globals.showMessageOK(this, R.string.msg_reward_redeem_success,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Globals.RESULT_CODE_REWARD_REDEEM_SUCCESS);
                        }
                    });
                break;

            case Coupon:
                int rewardId = rewardItem.getRewardId();
                // The coupon code comes from the response data field.
                String rewardCode = response.getData();
                int expire_sec = 900; // default 15 mins
                // The reward's own expiry wins when it is positive. For example, 600 stays 600,
                // while 0 falls back to 900.
                if(rewardItem.getExpireSec() > 0) {
                    expire_sec = rewardItem.getExpireSec();
                }
                // The code is stored before it is shown, so a later coupon redeem click finds it
                // in redeemRewardTypeECoupon and shows it again.
                ActDataModel.Companion.getInstance().storeRewardCode(rewardId, rewardCode, expire_sec);
                showRewardCode(rewardId, expire_sec);
                break;

            // Gift and any other type need nothing further here.
            default:
                break;
        }
    }

    void showRewardCode(int rewardId, int expireSec) {
        Member member = AppDataModel.Companion.getInstance().getMember();
        // The display name is first and last name joined by one space, for example "Anna Lee" from
        // "Anna" and "Lee".
        String name = member.getFirstName() + " " + member.getLastName();
        String phone = member.getPhoneNo();

        Intent intent = new Intent(this, RewardCodeActivity.class);
        intent.putExtra(RewardCodeActivity.Companion.getEXTRA_NAME(), name);
        intent.putExtra(RewardCodeActivity.Companion.getEXTRA_PHONE(), phone);
        intent.putExtra(RewardCodeActivity.Companion.getEXTRA_REWARD_ID(), rewardId);
        intent.putExtra(RewardCodeActivity.Companion.getEXTRA_SEC(), expireSec);
        // Started for a result under REQUEST_REWARD_CODE. onActivityResult in this class only
        // passes results to super.
        startActivityForResult(intent, Globals.REQUEST_REWARD_CODE);
    }

    @Override
    public void onRewardLikeClick(View v) {
        if(Globals.getFirebaseUID().length() == 0) {
            showConfirmLogin();
            return;
        }

        Reward reward = (Reward) v.getTag(R.string.tag_id_reward_item);

        // Sends the reward id together with its current like flag.
        TCSetLike.Companion.getInstant().sendLikeReward(this,
            reward.getRewardId(), reward.getFlagLike());
    }

    @Override
    public void onRewardShareClick(View v, int position, Bitmap bmp) {
        if(Globals.getFirebaseUID().length() == 0) {
            showConfirmLogin();

            return;
        }

        Reward reward = (Reward) v.getTag(R.string.tag_id_reward_item);
        if(reward == null)
            return;

        // On API 23 and above, sharing waits for storage permission. Both branches request it and
        // return, so this tap shares nothing, and the share runs on a later tap once permission is
        // granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && !Globals.isPermissionsGranted(this, Globals.storagePermission)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When Android asks for a rationale, the explanation dialog comes first and its OK
                // button requests the permissions.
                Globals.showMessageOKCancel(this, R.string.msg_request_permission_explain,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(Globals.storagePermission, Globals.REQUEST_CODE_ASK_PERM_SHARE);
                            }
                        }
                    });
                return;
            }
            requestPermissions(Globals.storagePermission, Globals.REQUEST_CODE_ASK_PERM_SHARE);
            return;
        }

        // Shares the reward's name, detail, id and the bitmap passed in from the adapter.
        TCShare.Companion.getInstant().shareReward(this,
            reward.getRewardName(), reward.getRewardDetail(), reward.getRewardId(), bmp);
    }
}
