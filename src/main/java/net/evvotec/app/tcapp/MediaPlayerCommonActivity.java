/*
 * Hosts a full-screen, landscape-locked MediaPlayerCommonFragment. onCreate reads the playback
 * parameters from the EXTRAS_MEDIA_* intent extras into fields. buildCommonPlayerFragment turns
 * those fields into a standalone player with its title shown, and the player goes into
 * R.id.video_view. onNewIntent re-reads the extras, clears the fragment back stack and replaces
 * the player. The activity supplies the CommonAppInterface progress bar and alert dialogs; its
 * warning and player-state callbacks do nothing. onGotoEpg returns the episode's channel reference
 * as result data and closes the player.
 */
package net.evvotec.app.tcapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.MediaPlayerCommonFragment;
import net.evvotec.lib.media.PlayerControlListener;
import net.evvotec.lib.media.VideoItem;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.Utils;

/**
 * Fullscreen landscape player.
 *
 * Playback parameters are passed as intent extras (EXTRAS_MEDIA_*).
 */
public class MediaPlayerCommonActivity extends AppCompatActivity implements CommonAppInterface, PlayerControlListener.PlayerStateListener, PlayerControlListener.EpgListener {
    public static final String TAG = "CommonPlayerActivity";

    public static final String EXTRAS_MEDIA_TITLE = "EXTRAS_MEDIA_TITLE";
    public static final String EXTRAS_MEDIA_URL = "EXTRAS_MEDIA_URL";
    public static final String EXTRAS_MEDIA_ID = "EXTRAS_MEDIA_ID";
    public static final String EXTRAS_MEDIA_TYPE = "EXTRAS_MEDIA_TYPE";
    public static final String EXTRAS_MEDIA_EPISODE_HOLDER = "EXTRAS_MEDIA_EPISODE_HOLDER";
    public static final String EXTRAS_MEDIA_USE_TIMESHIFT = "EXTRAS_MEDIA_USE_TIMESHIFT";

    /**
     * These defaults apply to any extra missing from the intent.
     */
    private boolean mUseTimeShift = false;
    private int mMediaType = VideoItem.TYPE_UNKNOWN;
    private String mTitle = "untitled";
    private String mMediaUrl = "";
    private String mMediaId = "";
    private EpisodeHolder mEpisodeHolder = null;
    private MediaPlayerCommonFragment mCommonPlayer = null;

    @TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR2 )
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // requestWindowFeature has to come before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

        Utils.lockDeviceOrientationLandscape(this);

        setContentView( R.layout.activity_common_media_player );

        // Without extras no player is added, and mCommonPlayer stays null.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            mTitle = extras.getString(EXTRAS_MEDIA_TITLE, "untitled");
            mMediaUrl = extras.getString(EXTRAS_MEDIA_URL, "");
            mMediaId = extras.getString(EXTRAS_MEDIA_ID, "");
            mMediaType = extras.getInt(EXTRAS_MEDIA_TYPE, VideoItem.TYPE_UNKNOWN);
            // getSerializable returns null when the extra is missing, so the holder may be null.
            mEpisodeHolder = (EpisodeHolder) extras.getSerializable(EXTRAS_MEDIA_EPISODE_HOLDER);
            mUseTimeShift = extras.getBoolean(EXTRAS_MEDIA_USE_TIMESHIFT, false);

            mCommonPlayer = buildCommonPlayerFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.video_view, mCommonPlayer)
                    .commit();
        }
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        // setIntent makes getIntent return the new intent; without it the extras below would be
        // read from the launching intent.
        setIntent( intent);
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            mTitle = extras.getString( EXTRAS_MEDIA_TITLE, "untitled" );
            mMediaUrl = extras.getString( EXTRAS_MEDIA_URL, "" );
            mMediaId = extras.getString( EXTRAS_MEDIA_ID, "" );
            mMediaType = extras.getInt( EXTRAS_MEDIA_TYPE, VideoItem.TYPE_UNKNOWN );
            mEpisodeHolder = (EpisodeHolder) extras.getSerializable( EXTRAS_MEDIA_EPISODE_HOLDER );
            mUseTimeShift = extras.getBoolean(EXTRAS_MEDIA_USE_TIMESHIFT, false);

            mCommonPlayer = buildCommonPlayerFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Popping inclusively from the first entry clears the whole back stack before the new
            // player replaces the old one.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate(
                        fragmentManager.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            fragmentManager.beginTransaction().replace(R.id.video_view, mCommonPlayer).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private MediaPlayerCommonFragment buildCommonPlayerFragment() {
        // The fragment is built from the current field values, so the fields must be filled before
        // this is called.
        MediaPlayerCommonFragment fragment = MediaPlayerCommonFragment.newInstance(mMediaUrl, mTitle, mMediaId, mMediaType, mEpisodeHolder, mUseTimeShift);

        // The player is set up as standalone, with this activity receiving its state callbacks and
        // the video title shown.
        fragment.setModeStandalonePlayer();
        fragment.setPlayerStateListener( this );
        fragment.setShowVideoTitle(true);

        return fragment;
    }


    // Implement CommonAppInterface
    @Override
    public void showWorkingBar() {
        // The progress bar is looked up on each call and skipped when the layout lacks it.
        ProgressBar progressBarLoading = (ProgressBar)findViewById(R.id.progressbar_loading);
        if( progressBarLoading!=null)
            progressBarLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWorkingBar() {
        ProgressBar progressBarLoading = (ProgressBar)findViewById(R.id.progressbar_loading);
        if( progressBarLoading!=null)
            progressBarLoading.setVisibility(View.GONE);
    }

    @Override
    public void showAlertDialog(int titleId, int messageId) {
        // Both overloads pass the dialog to Utils with this activity as its context.
        Utils.showAlertDialog(this, titleId, messageId);
    }

    @Override
    public void showAlertDialog(int titleId, String message) {
        Utils.showAlertDialog(this, titleId, message);
    }

    @Override
    public void warningConnectionFailed() {
    }

    @Override
    public void warningNoConnection() {
    }

    @Override
    public void hideWarning() {
    }



    // Implement PlayerControlListener.PlayerStateListener

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onPlayerError(Exception exception) {
    }

    @Override
    public void onPlayerPlay() {
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }


    @Override
    public void onGotoEpg() {
        // Closes the player and hands the channel back. chRefId is read from mEpisodeHolder, so the
        // holder must not be null here.
        Intent intent = new Intent();
        // The channel reference is parsed into the result intent's data, and RESULT_OK hands it to
        // the activity that started the player.
        intent.setData(Uri.parse(mEpisodeHolder.chRefId));
        setResult(RESULT_OK, intent);
        finish();
    }


}
