/*
 * Shows one community room. onCreate reads a serialized CommunityItem and a program type id from
 * the launching intent, fills the title, member count, join/leave labels and a horizontal avatar
 * strip, then places a FeedTopicFragment in the content area. The join and leave buttons pass
 * through a login check or a confirmation dialog, then call the cloud join/leave service
 * asynchronously. On success they flip joined_flag, adjust the local member count, change the push
 * topic subscription and refresh the labels, avatars and count. EventBus delivery and the
 * headset-jack receiver are active only between onStart and onStop.
 */
package net.evvotec.app.tcapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.eventbus.GetReminderEvent;
import net.evvotec.app.tcapp.Remote.TCRemote;
import net.evvotec.app.tcapp.WebAPIs.base.FirebaseCloudServer;
import net.evvotec.app.tcapp.WebAPIs.request.MemberInterestedRequest;
import net.evvotec.app.tcapp.WebAPIs.response.MemberInterestedResponse;
import net.evvotec.app.tcapp.adapter.AvatarAdapter;
import net.evvotec.app.tcapp.model.AvatarItem;
import net.evvotec.app.tcapp.model.CommunityItem;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.ReminderUtils;
import net.evvotec.util.SearchViewController;
import net.evvotec.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class CommunityPageActivity extends AppCompatActivity implements
        View.OnClickListener,
        CommonAppInterface,
        OnFragmentInteractionListener,
        TCRemote.TCRemoteStatusListener,
        TCRemoteDialogFragment.OnConfirmTCRemoteDialogListener {

    private final static String TAG = "CommunityPageActivity";

    /**
     * Shared remote instance fetched in onCreate. Its headset-jack receiver is registered in
     * onStart and unregistered in onStop, and onSelectChoice forwards dialog choices to it.
     */
    private TCRemote mTCRemote;
    private AQuery aq;
    private FeedTopicFragment mFeedTopicFragment;
    /**
     * Read from the "EXTRA_PROGRAM_TYPE_ID" extra, staying 0 when there are no extras. It is sent
     * with join/leave requests and to the feed fragment, while the push topic id is built from
     * mCommunityItem.program_type_id instead.
     */
    private int mProgramTypeId;
    /**
     * Displayed member count: seeded from the item's member_count, then changed by one after each
     * successful join or leave. The item's own member_count is not changed, and updateAvatar still
     * reads that field.
     */
    private int mCommunityMemberCount = 0;
    /**
     * Stays "" if the intent has no usable CommunityItem, so the fragment and analytics then
     * receive an empty name.
     */
    private String mCommunityName = "";
    /**
     * Holds the most recently shown snackbar so the back key and hideSnackbar can dismiss it.
     */
    private Snackbar mSnackbar = null;
    /**
     * Captured in onCreateOptionsMenu; stays null until the menu is built, which the back-key
     * handler checks for.
     */
    private SearchView mSearchView = null;
    private MenuItem mSearchMenuItem = null;
    private TCAnalytic mTCAnalytic;

    private RecyclerView mAvatarRecyclerView;
    private AvatarAdapter mAvatarAdapter;
    private LinearLayoutManager mLinearLayoutManagerAvatar;
    /**
     * Null until onCreate reads the "CommunityItem" extra. A joined_flag above 0 means the user
     * has joined, and the join/leave callbacks change that flag and may append to
     * member_avatar_urls.
     */
    private CommunityItem mCommunityItem = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked on every device except large tablets.
        if (Utils.isTabletLarge(this)) {

        } else {
            Utils.lockDeviceOrientation(this);
        }

        this.setContentView(R.layout.activity_community_page);

        mTCAnalytic = TCAnalytic.Companion.getInstant(this);

        mTCAnalytic.sendScreens(getString(R.string.screen_community_room));

        mTCRemote = TCRemote.Companion.getInstant(this);

        // Without extras, mProgramTypeId keeps its default of 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mProgramTypeId = extras.getInt("EXTRA_PROGRAM_TYPE_ID", 0);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        aq = new AQuery(this);
        // Tapping the warning bar fades it out and makes it invisible, so it keeps its layout
        // space rather than collapsing.
        aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((AQuery) aq.id(R.id.warning_bar).animate(android.R.anim.fade_out)).invisible();
            }
        });

        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(R.id.text_title_member_count).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(R.id.text_member_count).typeface(MyApplication.FONT_MAIN_REGULAR);

        aq.id(R.id.text_action_bar_info).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(R.id.text_action_bar_invite).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(R.id.text_action_bar_join).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(R.id.text_button_join).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(R.id.text_action_bar_share_community).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(R.id.text_share_video).typeface(MyApplication.FONT_MAIN_REGULAR);
        // The AQuery arguments turn on the memory cache and turn off the file cache, request a
        // target width of 96, fall back to the default profile drawable and fade in only when the
        // image comes from the network.
        aq.id(R.id.icon_member_avatar).image(Globals.getMemberProfileUrl(),
                true, false, 96, R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);


        // Horizontal, non-reversed layout for the avatar strip; setHasFixedSize tells the
        // RecyclerView that content changes do not resize it.
        mLinearLayoutManagerAvatar = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAvatarAdapter = new AvatarAdapter(this);

        mAvatarRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_avatar);
        mAvatarRecyclerView.setLayoutManager(mLinearLayoutManagerAvatar);
        mAvatarRecyclerView.setHasFixedSize(true);
        mAvatarRecyclerView.setAdapter(mAvatarAdapter);

        // Any exception here, such as a missing extra causing a NullPointerException, is logged
        // and skips the rest of this block. The name then stays "", the count stays 0 and the
        // avatar list stays empty, while the rest of onCreate still runs.
        try {
            mCommunityItem = (CommunityItem) getIntent().getSerializableExtra("CommunityItem");

            mCommunityName = mCommunityItem.community_name;
            mCommunityMemberCount = mCommunityItem.member_count;

            //send action
            String action = getResources().getString(R.string.view_action_show_community_room);;
            String action_label = getResources().getString(R.string.view_create);
            String event_label = mCommunityName;
            mTCAnalytic.sendEvents(getResources().getString(R.string.screen_community), action, action_label, event_label,
                    "", "", "", mCommunityName, 0);

            if(mCommunityName != null && !mCommunityName.isEmpty()){
                aq.id(R.id.text_app_bar_title).text(mCommunityName);
            }

            // The count text is the formatted number, a space, then the suffix string;
            // updateMemberCount builds the same text later from the local counter.
            String memberCountText = Utils.formatDecimal(mCommunityMemberCount) + " " + getString(R.string.title_member_count_suffix);
            aq.id(R.id.text_member_count).text(memberCountText);
            // Same label rule as updateJoinButtonState: joined_flag above 0 shows the leave texts
            // on both join views, anything else shows the join texts.
            if(mCommunityItem.joined_flag > 0){
                aq.id(R.id.text_action_bar_join).text(R.string.title_community_leave);
                aq.id(R.id.text_button_join).text(R.string.title_community_leave_english);
            } else {
                aq.id(R.id.text_action_bar_join).text(R.string.title_community_join);
                aq.id(R.id.text_button_join).text(R.string.title_community_join_english);
            }

                List<AvatarItem> list = new ArrayList<>();
                int countAvatar = mCommunityItem.member_avatar_urls.size();
                // When members exist but no avatar URLs came with the item, one fixed default
                // image URL is appended to the item's own list. For example, member_count 5 with 0
                // URLs gives one avatar. Because the list itself is changed, later calls to
                // updateAvatar find size 1 and do not append again.
                if (mCommunityItem.member_count > 0 && countAvatar == 0) {
                    mCommunityItem.member_avatar_urls.add("https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_TOKEN");
                    countAvatar = countAvatar + 1;
                }

                for (int i = 0; i < countAvatar; i++) {
                    // Ids are string concatenation, not arithmetic: i=0 gives "1000" and i=12
                    // gives "10012".
                    AvatarItem avatarItem = new AvatarItem("100" + i, "Member #" + i, mCommunityItem.member_avatar_urls.get(i));
                    list.add(avatarItem);
                }
                mAvatarAdapter.setData(list);
                mAvatarAdapter.notifyDataSetChanged();


        }catch (Exception ex){
            Utils.logError(TAG, ex);
        }


        // Both panels start hidden.
        aq.id(R.id.panel_action_bar).gone();
        aq.id(R.id.panel_member_share).gone();

        // All six views route taps to this activity's onClick.
        aq.id(R.id.text_action_bar_info).clicked(this);
        aq.id(R.id.text_action_bar_invite).clicked(this);
        aq.id(R.id.text_action_bar_join).clicked(this);
        aq.id(R.id.text_button_join).clicked(this);
        aq.id(R.id.text_action_bar_share_community).clicked(this);
        aq.id(R.id.text_share_video).clicked(this);



        // The feed fragment gets the program type, community name and COMMUNITY source. It
        // replaces anything in content_fragment under the tag "community".
        mFeedTopicFragment = FeedTopicFragment.newInstance(mProgramTypeId, mCommunityName, FeedTopicFragment.SOURCE.COMMUNITY);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, mFeedTopicFragment, "community").commit();


    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration is paired with onStop so the @Subscribe methods below receive events only
        // while the activity is started.
        EventBus.getDefault().register(this);
        mTCRemote.registerHeadsetJackReceiver(this, null);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        mTCRemote.unregisterHeadsetJackReceiver(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        // Clears AQuery's in-memory bitmap cache, which the avatar images loaded above can fill.
        BitmapAjaxCallback.clearCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in priority order: first a visible snackbar is dismissed, then an
        // expanded search view is collapsed. If the activity is already finishing, false is
        // returned; otherwise the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (mSnackbar != null && mSnackbar.isShown()) {
                mSnackbar.dismiss();
                return true;
            } else if (mSearchView != null && !mSearchView.isIconified()) {
                mSearchView.setIconified(true);
                return true;
            } else if (isFinishing()) {
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Forwards the change to the feed fragment, which onCreate always creates before any
        // configuration change can arrive.
        mFeedTopicFragment.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);

        // The search view is kept only so the back key can collapse it.
        mSearchMenuItem = menu.findItem(R.id.action_search);
        if (mSearchMenuItem != null) {
            mSearchView = (SearchView) mSearchMenuItem.getActionView();
        }

        // A submitted query collapses the search action and opens the search activity with that
        // query.
        new SearchViewController(this, menu, new SearchViewController.SearchViewCallback() {

            @Override
            public void doQuery(String query) {
                MenuItem searchView = menu.findItem(R.id.action_search);
                searchView.collapseActionView();
                Globals.startSearchActivity(CommunityPageActivity.this, query);
            }
        }).onCreateOptionsMenu();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item selection first hides the warning bar.
        hideWarning();

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Info, invite and both share views only show toasts; both join views share the join/leave
        // branch.
        switch (v.getId()) {
            case R.id.text_action_bar_info:
                Toast.makeText(this,"Info Clicked",Toast.LENGTH_SHORT).show();
                break;
            case R.id.text_action_bar_invite:
                Toast.makeText(this,"Invite Clicked",Toast.LENGTH_SHORT).show();
                break;
            case R.id.text_button_join:
            case R.id.text_action_bar_join:
                // A joined user gets the leave confirmation. Otherwise an empty Firebase UID means
                // not logged in, which shows the login prompt and returns before any request or
                // analytics event.
                if(mCommunityItem.joined_flag > 0){
                    showConfirmLeaveCommunityDialog();
                } else {
                    if(Globals.getFirebaseUID().isEmpty()){
                        showConfirmLogin();
                        return;
                    }
                    // The analytics event is sent right after the request is queued, before any
                    // response, so it is logged even when the join fails.
                    AddInterestedProgramType(mProgramTypeId);
                    String action = getResources().getString(R.string.join_community_action);
                    String event_label = "JOIN COMMUNITY " + mCommunityName;
                    mTCAnalytic.sendEvents(getResources().getString(R.string.screen_community), action, "JOIN", event_label,
                            "", "", "", mCommunityName, 0);
                }
                break;
            case R.id.text_action_bar_share_community:
                Toast.makeText(this,"Share Community Clicked",Toast.LENGTH_SHORT).show();
                break;
            case R.id.text_share_video:
                Toast.makeText(this,"Share Video Clicked",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void gotoLogin() {
        Globals.startLoginActivity(this);
    }


    /**
     * The OK button dismisses the dialog and then opens the login screen.
     */
    public void showConfirmLogin() {
        DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                gotoLogin();
            }
        };

        Utils.showConfirmDialog(this, R.drawable.icon_menu_profile2, R.string.dialog_title_login, getString(R.string.msg_please_login), mOkListener);

    }

    @Subscribe
    public void onGetReminder(GetReminderEvent event) {

    }

    /**
     * Failed reminder events are ignored; a successful one is copied into an EpisodeHolder with
     * its program id cast to int, then passed to ReminderUtils.
     */
    @Subscribe
    public void onAddReminder(AddReminderEvent event) {
        if (!event.isSuccess()) {
            return;
        }

        EpisodeHolder episode = new EpisodeHolder();
        episode.idPg = (int) event.getProgramId();
        episode.idCh = event.getChannelId();
        episode.pgName = event.getProgramName();

        // 0 = reminder added
        ReminderUtils.updateReminderOfProgram(this, 0, null, episode);
    }

    @Subscribe
    public void onDeleteReminder(DeleteReminderEvent event) {
        if (!event.isSuccess()) {
            return;
        }

        EpisodeHolder episode = new EpisodeHolder();
        episode.idPg = (int) event.getProgramId();
        episode.idCh = event.getChannelId();
        episode.pgName = event.getProgramName();

        // 1 = reminder cancelled
        ReminderUtils.updateReminderOfProgram(this, 1, null, episode);
    }


    @Override
    public void onSelectChoice(String choice) {
        // Choice made in the remote dialog is passed straight to the shared remote.
        mTCRemote.onHeadsetJackSelectChoice(choice);
    }

    @Override
    public void onTCRemoteStatusChanged() {
        // Remote status changes are relayed to the feed fragment when it exists.
        if (mFeedTopicFragment != null) {
            mFeedTopicFragment.onTCRemoteStatusChanged();
        }
    }


    /**
     * Besides showing the indeterminate bar, its drawable is tinted orange with SRC_IN whenever
     * the view is a progress bar.
     */
    public void showWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).visible();
        if (aq.id(R.id.progressbar_indeterminate).getProgressBar() != null) {
            aq.id(R.id.progressbar_indeterminate).getProgressBar().getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.color_orange), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    public void hideWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).gone();
    }

    @Override
    public void warningNoConnection() {
        aq.id(R.id.text_warning).text(R.string.title_device_offline);
        aq.id(R.id.warning_bar).visible();
    }

    @Override
    public void warningConnectionFailed() {
        // Chooses the warning text: the offline message when the device has no network, otherwise
        // the connection-failed message.
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection();
        } else {
            aq.id(R.id.text_warning).text(R.string.title_connection_failed);
            aq.id(R.id.warning_bar).visible();
        }
    }

    @Override
    public void hideWarning() {
        aq.id(R.id.warning_bar).invisible();
    }

    @Override
    public void showWorkingBar() {
        // Working state shows both the indeterminate and loading bars; hideWorkingBar removes both
        // with gone, so they take no space.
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
    public void showAlertDialog(int resTitle, int resMessage) {
        Utils.showAlertDialog(this, resTitle, resMessage);
    }

    @Override
    public void showAlertDialog(int resTitle, String message) {
        Utils.showAlertDialog(this, resTitle, message);
    }

    @Override
    public void showSnackbar(int resId, int actionId) {
        showSnackbar(resId, actionId, Snackbar.LENGTH_LONG, null);
    }

    @Override
    public void showSnackbar(int resId, int actionId, int duration, View.OnClickListener onClickListener) {
        // Each call replaces mSnackbar with the new snackbar.
        mSnackbar = Utils.getSnackbar(this, resId, actionId, duration, onClickListener);
        mSnackbar.show();
    }

    @Override
    public void hideSnackbar() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    public Fragment findFragmentByResID(int resFrag) {
        FragmentManager fm = getSupportFragmentManager();
        try {
            // Runs pending transactions so a fragment committed just before, such as the one from
            // onCreate, can be found. Any exception is ignored and the lookup still runs.
            fm.executePendingTransactions();
        } catch (Exception e) {
        }
        return fm.findFragmentById(resFrag);

    }

    /**
     * Marks program types for refresh before the request, which carries the Firebase UID, the type
     * id and the user's profile image. The working bar stays visible until onResponse or onFailure
     * hides it, and Retrofit on Android runs these callbacks on the main thread, so they may
     * update views.
     */
    public void AddInterestedProgramType(int program_type_id){

        AppDataModel.Companion.getInstance().setRefreshProgramType(true);

        Call<MemberInterestedResponse> apiCall = FirebaseCloudServer.INSTANCE.createService().joinCommunity(new MemberInterestedRequest(Globals.getFirebaseUID(), program_type_id,Globals.getUserProfileImg()));

        showWorkingBar();
        apiCall.enqueue(new retrofit2.Callback<MemberInterestedResponse>() {
            @Override
            public void onResponse(Call<MemberInterestedResponse> call, Response<MemberInterestedResponse> response) {
                hideWorkingBar();
                // A non-2xx status or an empty body is treated as a connection failure, and joined
                // state, count and topic are left unchanged.
                if (!response.isSuccessful() || response.body() == null) {
                    warningConnectionFailed();
                    return;
                }

                hideWarning();

                mCommunityItem.joined_flag = 1;
                mCommunityMemberCount = mCommunityMemberCount +1;
                // The topic id is "a" followed by the item's program type id, for example 42 gives
                // "a42"; leaving unsubscribes from the same form.
                String topicId = String.format("a%d", mCommunityItem.program_type_id);
                MyFirebaseDBUtil.INSTANCE.subscribeToTopic(topicId);

                // Labels, avatars and count are refreshed only after joined_flag and the counter
                // have changed, since all three read them.
                updateJoinButtonState();

                updateAvatar();
                updateMemberCount();
                Toast.makeText(getApplicationContext(),R.string.title_community_you_joined,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(Call<MemberInterestedResponse> call, Throwable t) {
                hideWorkingBar();
                warningConnectionFailed();
                t.printStackTrace();
            }
        });
    }

    /**
     * Mirror of the join flow: the request sends an empty image string, and success sets
     * joined_flag to 0, lowers the count by one and unsubscribes from the topic.
     */
    public void RemoveInterestedProgramType(int program_type_id){

        AppDataModel.Companion.getInstance().setRefreshProgramType(true);

        Call<MemberInterestedResponse> apiCall = FirebaseCloudServer.INSTANCE.createService().leaveCommunity(new MemberInterestedRequest(Globals.getFirebaseUID(), program_type_id, ""));

        showWorkingBar();
        apiCall.enqueue(new retrofit2.Callback<MemberInterestedResponse>() {
            @Override
            public void onResponse(Call<MemberInterestedResponse> call, Response<MemberInterestedResponse> response) {
                hideWorkingBar();
                if (!response.isSuccessful() || response.body() == null) {
                    warningConnectionFailed();
                    return;
                }

                hideWarning();

                mCommunityItem.joined_flag = 0;
                mCommunityMemberCount = mCommunityMemberCount -1;

                String topicId = String.format("a%d", mCommunityItem.program_type_id);
                MyFirebaseDBUtil.INSTANCE.unsubscribeFromTopic(topicId);

                updateJoinButtonState();

                updateAvatar();
                updateMemberCount();
                Toast.makeText(getApplicationContext(),R.string.title_community_you_leaved,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(Call<MemberInterestedResponse> call, Throwable t) {
                hideWorkingBar();
                warningConnectionFailed();
                t.printStackTrace();
            }
        });
    }

    /**
     * OK sends the leave request for mProgramTypeId, logs the leave event and dismisses the
     * dialog; Cancel only closes it.
     */
    private void showConfirmLeaveCommunityDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_community_confirm_leave))
                .setMessage(getString(R.string.msg_community_confirm_leave))
                .setIcon(R.drawable.icon_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        //call remove
                        RemoveInterestedProgramType(mProgramTypeId);

                        String action = getResources().getString(R.string.leave_community_action);
                        String event_label = "LEAVE COMMUNITY " + mCommunityName;
                        mTCAnalytic.sendEvents(getResources().getString(R.string.screen_community), action, "LEAVE", event_label,
                                "", "", "", mCommunityName, 0);


                        dialog.dismiss();

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        //do nothing
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void updateJoinButtonState(){
        if(mCommunityItem.joined_flag > 0){
            aq.id(R.id.text_action_bar_join).text(R.string.title_community_leave);
            aq.id(R.id.text_button_join).text(R.string.title_community_leave_english);
        } else {
            aq.id(R.id.text_action_bar_join).text(R.string.title_community_join);
            aq.id(R.id.text_button_join).text(R.string.title_community_join_english);
        }
    }

    /**
     * When joined, the current user's image is placed first with id "1000". The item's URLs
     * follow, with ids shifted by one (i=0 gives "1001"), and any URL equal to the user's image is
     * skipped so it never appears twice. That filter also applies after leaving, and the same
     * default image rule as in onCreate is used when the item has members but no URLs.
     */
    void  updateAvatar(){
        List<AvatarItem> list = new ArrayList<>();
        int countAvatar = mCommunityItem.member_avatar_urls.size();
        if (mCommunityItem.member_count > 0 && countAvatar == 0) {
            mCommunityItem.member_avatar_urls.add("https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_TOKEN");
            countAvatar = countAvatar + 1;
        }
        if(mCommunityItem.joined_flag  > 0){
            //add user
            AvatarItem item = new AvatarItem("1000", "Member #0",Globals.getUserProfileImg());
            list.add(item);
        }

        for (int i = 0; i < countAvatar; i++) {
            if(!Globals.getUserProfileImg().equals(mCommunityItem.member_avatar_urls.get(i))){
                AvatarItem avatarItem = new AvatarItem("100" + (i +1), "Member #" + (i + 1), mCommunityItem.member_avatar_urls.get(i));
                list.add(avatarItem);
            }
        }
        mAvatarAdapter.setData(list);
        mAvatarAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the locally adjusted count, not the item's member_count; any formatting or view error
     * is only logged.
     */
    void updateMemberCount(){
        try {
            String memberCountText = Utils.formatDecimal(mCommunityMemberCount) + " " + getString(R.string.title_member_count_suffix);
            aq.id(R.id.text_member_count).text(memberCountText);
        }catch (Exception ex){
            Utils.logError(TAG, ex);
        }
    }
}
