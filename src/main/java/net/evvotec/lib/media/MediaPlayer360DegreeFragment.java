/*
 * Embeds a 360-degree video player in an Android support fragment. It takes the title, URL,
 * position, play state, fullscreen flag, navigation flag and thumb colour from the arguments or
 * the saved state, builds a PFView and a PFAsset for the URL, and wires up the pause, fullscreen
 * and navigation buttons and a seek bar. The asset reports its status to onStatusMessage, which
 * updates the icons, the keep-screen-on flag and the listener callbacks, and runs a 500 ms timer
 * that moves the seek bar. onPause stores the position and play state, onResume seeks back and
 * resumes, and onDestroy releases the view, the asset and the timer. Controls for the chromeless,
 * minimal and ads modes are hidden only in onActivityCreated, so those setters only affect the
 * controls if called before it.
 */
package net.evvotec.lib.media;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrabex.android.lib.PFAsset;
import com.garrabex.android.lib.PFAssetObserver;
import com.garrabex.android.lib.PFAssetStatus;
import com.garrabex.android.lib.PFNavigationMode;
import com.garrabex.android.lib.PFObjectFactory;
import com.garrabex.android.lib.PFView;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.CommonDebugInterface;
import net.evvotec.lib.media.util.DeviceUtils;

/**
 * Serves as both the asset observer passed to PFObjectFactory and the seek bar listener, so the
 * library and the SeekBar both call back into this one instance.
 */
public class MediaPlayer360DegreeFragment extends Fragment
	implements com.garrabex.android.lib.PFAssetObserver, SeekBar.OnSeekBarChangeListener
{
	public static final String TAG = "Player360Degree";
	
	/**
	 * These keys are used both in the newInstance arguments and in onSaveInstanceState, so either
	 * bundle can be read by the same code in onActivityCreated.
	 */
	public final static String EXTRAS_MEDIA_TITLE = "EXTRAS_MEDIA_TITLE";
	public static final String EXTRAS_MEDIA_URL = "EXTRAS_MEDIA_URL";
	public final static String EXTRAS_MEDIA_POSITION = "EXTRAS_MEDIA_POSITION";
	public final static String EXTRAS_MEDIA_PLAYING = "EXTRAS_MEDIA_PLAYING";
	public final static String EXTRAS_FULL_SCREEN = "EXTRAS_FULL_SCREEN";
	public final static String EXTRAS_NAVIGATION_MODE = "EXTRAS_NAVIGATION_MODE";
	public static final String EXTRAS_PROGRESSBAR_THUMB_COLOR = "EXTRAS_THUMB_COLOR";
	public static final int DEFAULT_PROGRESSBAR_THUMB_COLOR = 0xffffff00; // yellow
	
	private RelativeLayout mVideoContainer;
	private ImageButton mPauseButton;
	private ImageButton mFullscreenButton;
	private ImageButton mNavButton;
	private SeekBar mProgressBar;
	private TextView mEndTime;
	private TextView mCurrentTime;
	private LinearLayout mControllerBar;

	private PFView mPFView; // The 360 view
	private PFAsset mPFAsset; // The video asset

	/**
	 * Both listeners hold wrappers built by the setters below, not the caller's objects.
	 */
	private PlayerControlListener.FullscreenListener mFullscreenListener;
	private PlayerControlListener.PlayerStateListener mPlayerStateListener;
	
	// timer for monitor seekBar
	private Timer mProgressBarMonitorTimer;
	/**
	 * Cleared from onStartTrackingTouch until onStopTrackingTouch, so the timer task does not move
	 * the thumb while the user drags it.
	 */
	private boolean bUpdateThumb = true; // pause update hold on user touch
	
	// execute configuration
	private boolean mSavedFullScreen = false; // keep fullscreen mode while activity rotate orientation
	/**
	 * True means motion navigation. It chooses the nav icon and is what gets saved, while
	 * mCurrentNavigationMode is what the view gets.
	 */
	private boolean mSavedGyroNavMode = true;
	/**
	 * Tells onResume whether to call play. It defaults to true, so the first resume starts
	 * playback.
	 */
	private boolean mSavedStatePlaying = true;
	/**
	 * Ads mode implies minimal mode, and it also blocks setFullscreen, the orientation handling
	 * and the fullscreen callbacks.
	 */
	private boolean bUseAdsMode = false;
	private boolean bUseChromelessMode = false; // for small layout need more space
	private boolean bUseMinimalMode = false; // hides time labels, fullscreen and navigation buttons
	
	/**
	 * Stored in the asset's own time unit, which the millisecond getters below treat as seconds.
	 */
	private float mSavedMediaPosition = 0; // last position before stop (onPause)
	
	// embedded data to be fullfill in onActivityCreate()
	private int mProgressbarThumbColor = DEFAULT_PROGRESSBAR_THUMB_COLOR;
	private String mMediaUrl = "";
	private String mTitle = "untitled";
	/**
	 * Applied to the view in loadVideo and flipped by the navigation button.
	 */
	private PFNavigationMode mCurrentNavigationMode = PFNavigationMode.MOTION;
	
	// internal use only properties
	private Toast mToast = null;
	
	/** Listener onClick of Pause Button */
	private View.OnClickListener mPauseClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			doPauseResume();
		}
	};
	
	/** Listener onClick of Fullscreen Button */
	private View.OnClickListener mFullscreenClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			doToggleFullscreen();			
		}
	};

	/**
	 * Any mode other than TOUCH becomes TOUCH. mSavedGyroNavMode is kept in step so that the saved
	 * state and the icon match the view.
	 */
	private View.OnClickListener mNavModeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// No view exists when loadVideo failed or has not run yet.
			if(mPFView == null) return;
			// Toggle the navigation mode
			if(mCurrentNavigationMode == PFNavigationMode.TOUCH){
				mCurrentNavigationMode = PFNavigationMode.MOTION;
				mSavedGyroNavMode = true;
				showNotifyToast(R.string.msg_navigation_motion);
			} else {
				mCurrentNavigationMode = PFNavigationMode.TOUCH;
				mSavedGyroNavMode = false;
				showNotifyToast(R.string.msg_navigation_touch);
			}
			mPFView.setNavigationMode(mCurrentNavigationMode);
			updateNavigationModeIcon();
		}
	};
	
	/**
	 * Only the title and URL are set, so the other keys fall back to their defaults in
	 * onActivityCreated.
	 */
	public static MediaPlayer360DegreeFragment newInstance(String videoUrl, String title) {
		MediaPlayer360DegreeFragment fragment = new MediaPlayer360DegreeFragment();
		Bundle args = new Bundle();
		args.putString(EXTRAS_MEDIA_TITLE, title);
		args.putString(EXTRAS_MEDIA_URL, videoUrl);
		
		fragment.setArguments(args);
		return fragment; 
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_media_player360_degree,
        		container, false);
    }
    
    /**
     * the method load data & setup controls
     */
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// we just load data and prepare video player at this time
		// do not start to play video here
		
		// recover embedded data
	    if (savedInstanceState != null) {
	        // recover from onSaveInstanceState()
	    	mTitle = savedInstanceState.getString(EXTRAS_MEDIA_TITLE, "untitled");
	    	// Saved state takes priority over the arguments: after recreation it holds the
	    	// position, play flag and fullscreen flag from onSaveInstanceState, while the
	    	// arguments still hold only the values given at creation.
	    	mMediaUrl = savedInstanceState.getString(EXTRAS_MEDIA_URL, "");
	    	mSavedMediaPosition = savedInstanceState.getFloat(EXTRAS_MEDIA_POSITION, 0);
	    	mSavedStatePlaying = savedInstanceState.getBoolean(EXTRAS_MEDIA_PLAYING, true);
	    	mSavedFullScreen = savedInstanceState.getBoolean(EXTRAS_FULL_SCREEN, false);
	    	// A missing key yields false, meaning touch, even though the field itself starts as
	    	// true.
	    	mSavedGyroNavMode = savedInstanceState.getBoolean(EXTRAS_NAVIGATION_MODE, false);
	    	mProgressbarThumbColor = savedInstanceState.getInt(EXTRAS_PROGRESSBAR_THUMB_COLOR, DEFAULT_PROGRESSBAR_THUMB_COLOR);
	    } else {
	    	// recover from bundle from newInstance()
	    	Bundle args = getArguments();
		    if(args != null) { 
		    	mTitle = args.getString(EXTRAS_MEDIA_TITLE, "untitled");
		    	mMediaUrl = args.getString(EXTRAS_MEDIA_URL, "");
		    	mSavedMediaPosition = args.getFloat(EXTRAS_MEDIA_POSITION, 0);
		    	mSavedStatePlaying = args.getBoolean(EXTRAS_MEDIA_PLAYING, true);
		    	mSavedFullScreen = args.getBoolean(EXTRAS_FULL_SCREEN, false);
		    	mSavedGyroNavMode = args.getBoolean(EXTRAS_NAVIGATION_MODE, false);
		    	// The fallback is the current field value, so a colour set through
		    	// setProgressPositionThumbColor before this point survives when the arguments lack
		    	// one.
		    	mProgressbarThumbColor = args.getInt(EXTRAS_PROGRESSBAR_THUMB_COLOR, mProgressbarThumbColor);
		    }
		    
		    // Runs only when there is no saved state, so a restored instance keeps its saved
		    // navigation flag.
		    autoSelectNavigationMode();
		}

	    // Show relevant controls
	    mVideoContainer = (RelativeLayout) getView().findViewById(R.id.player_screen);
    	mFullscreenButton = (ImageButton) getView().findViewById(R.id.fullscreen_button);
    	mPauseButton = (ImageButton) getView().findViewById(R.id.pause_button);
    	mNavButton = (ImageButton) getView().findViewById(R.id.nav_button);
    	mProgressBar = (SeekBar) getView().findViewById(R.id.media_progress);
    	mControllerBar = (LinearLayout) getView().findViewById(R.id.controller_bar);
    	mEndTime = (TextView) getView().findViewById(R.id.time_duration);
    	mCurrentTime = (TextView) getView().findViewById(R.id.time_current);
    	
    	mPauseButton.setOnClickListener(mPauseClickListener);
    	mFullscreenButton.setOnClickListener(mFullscreenClickListener);
    	mNavButton.setOnClickListener(mNavModeClickListener);
    	
    	// This fragment receives seek bar events, which drive seeking and the time labels.
    	mProgressBar.setOnSeekBarChangeListener(this);
    	
    	// disable progressBar until video playing
    	mProgressBar.setEnabled(false);
    	// set thumb color
    	mProgressBar.getThumb().setColorFilter(mProgressbarThumbColor, PorterDuff.Mode.SRC_IN);
    	
    	// controller bar stays hidden until the video is loaded
    	mControllerBar.setVisibility(View.GONE);

    	// load video data
    	boolean bVideoOK = loadVideo(mMediaUrl);
    	
    	// show controls if not chromeless
    	if(bUseChromelessMode == false){
    		// A failed load passes false, which keeps the controller bar and nav button hidden.
    		showControls(bVideoOK);
    	}
    	// remove some control for minimal mode
    	if( bUseAdsMode || bUseMinimalMode){
    		// Runs after showControls, so it overrides the nav button visibility that showControls
    		// just set.
    		mCurrentTime.setVisibility(View.GONE);
    		mEndTime.setVisibility(View.GONE);
    		mFullscreenButton.setVisibility(View.GONE);
    		mNavButton.setVisibility(View.GONE);
    	}
    	// set fullscreen for landscape orientation only for non-tablet device
    	if(bUseAdsMode == false)
    	if(DeviceUtils.isTablet(getActivity()) == false){
    		// A phone opened in landscape starts in fullscreen, which also locks the orientation
    		// to landscape and notifies the fullscreen listener.
    		if(DeviceUtils.getScreenOrientation(getActivity()).contains("landscape")){
    			setFullscreen(true);
    		}
    	}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// restore video status
    	if(mMediaUrl == null || mMediaUrl.isEmpty()){
    		// cannot play this video
    		showNotifyToast(R.string.msg_360degree_cannot_play);
    		// With no URL nothing is restored, and the thumb tint below is not reapplied.
    		return;
		} else {
			try {
				// A position of zero skips the seek, so a fresh instance plays from the start.
				if(mPFAsset != null && mSavedMediaPosition > 0){
					mPFAsset.setPLaybackTime(mSavedMediaPosition);
				}
				if(mSavedStatePlaying && mPFAsset != null){
		    		mPFAsset.play();
		    		updatePausePlayIcon();
		    	}
			} catch (Exception e) {
				// Exceptions from the asset are only logged, so the fragment stays up.
				e.printStackTrace();
			}

			// set thumb color
			mProgressBar.getThumb().setColorFilter(mProgressbarThumbColor, PorterDuff.Mode.SRC_IN);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Remember where we were
		if(mPFAsset != null){
			// The position is captured before pausing, so the next onResume can seek back to it.
			mSavedMediaPosition = mPFAsset.getPlaybackTime();
			// Read before the pause call below; after it, isPlaying would report false.
			mSavedStatePlaying = isPlaying();
			// pause video when fragment goes to background
			if(isPlaying()){
				mPFAsset.pause();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//Tell the player we're done, so it can release all resources and shut down cleanly

		if (mPFView != null){
			try{
				// The view is released first, then the asset, and each field is cleared so later
				// calls see null.
				mPFView.release();
				mPFView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mPFAsset != null){
			// Release the asset
			try{
				mPFAsset.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when release threw, so the asset is never released twice.
			mPFAsset = null;
		}
		
		if(mProgressBarMonitorTimer != null){
			// Stops the seek bar updates, which would otherwise keep running after the fragment is
			// gone.
			mProgressBarMonitorTimer.cancel();
			mProgressBarMonitorTimer.purge();
			mProgressBarMonitorTimer = null;
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);

		outState.putString(EXTRAS_MEDIA_TITLE, mTitle);
		outState.putString(EXTRAS_MEDIA_URL, mMediaUrl);
		outState.putFloat(EXTRAS_MEDIA_POSITION, mSavedMediaPosition);
		outState.putBoolean(EXTRAS_MEDIA_PLAYING, mSavedStatePlaying);
		outState.putBoolean(EXTRAS_FULL_SCREEN, mSavedFullScreen);
		outState.putBoolean(EXTRAS_NAVIGATION_MODE, mSavedGyroNavMode);
		outState.putInt(EXTRAS_PROGRESSBAR_THUMB_COLOR, mProgressbarThumbColor);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Ads mode and tablets ignore rotation; only phones switch fullscreen with orientation.
		if(bUseAdsMode) return;
		if (DeviceUtils.isTablet(getActivity())) return;

		// orientation auto change for mobile device only
			
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			// Portrait leaves fullscreen and landscape enters it. The isFullscreen checks stop the
			// listener from being called again for a state it already has.
			if(isFullscreen()){
				setFullscreen(false);
			}
		} else
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(!isFullscreen()){
				setFullscreen(true);
			}
		}
	}
    
    /**
     * Get the Player View
     * 
     * @return
     */
    final public PFView getPlayer()
    {
        // Null before loadVideo runs, after a failed load, and after onDestroy.
        return mPFView;
    }
    
    /**
     * Get the Player Asset
     * 
     * @return
     */
    final public PFAsset getPlayerAsset()
    {
        // Null before loadVideo runs, after a failed load, and after onDestroy.
        return mPFAsset;
    }
    
    /**
     * Clears all three mode flags at once, unlike the single-flag setters below.
     */
    public void setModeDefaultPlayerMode(){
    	bUseAdsMode = false;
    	bUseChromelessMode = false;
    	bUseMinimalMode = false;
    }
    
    public void setUseChromelessMode(){
    	bUseChromelessMode = true;
    }
    public void setUseMinimalMode(){
    	bUseMinimalMode = true;
    }
    public void setUseAdsVideoMode(){
    	bUseAdsMode = true;
    	bUseMinimalMode = true;
    }
    
    
    /**
     * A null listener is ignored and any earlier wrapper stays. The wrapper checks bUseAdsMode at
     * call time, so ads mode blocks the callbacks even if it is set after this call.
     */
    public void setFullscreenListener(PlayerControlListener.FullscreenListener fullscreenListener){
    	if(fullscreenListener == null) return;
    	mFullscreenListener = new PlayerControlListener.FullscreenListener() {
			
			@Override
			public void onGoToFullscreen() {
				if(bUseAdsMode) return;
				fullscreenListener.onGoToFullscreen();
			}
			
			@Override
			public void onReturnFromFullscreen() {
				if(bUseAdsMode) return;
				fullscreenListener.onReturnFromFullscreen();
			}
    	};
    }
    
    /**
     * A null listener is ignored. The wrapper forwards every callback except onVideoSizeChanged,
     * which it drops.
     */
    public void setPlayerStateListener(PlayerControlListener.PlayerStateListener playerStateListener){
    	if(playerStateListener == null) return;
    	mPlayerStateListener = new PlayerControlListener.PlayerStateListener() {
			
			@Override
			public void onPlayerPause() {
				playerStateListener.onPlayerPause();
			}
			
			@Override
			public void onPlayerPlay() {
				playerStateListener.onPlayerPlay();
			}
			
			@Override
			public void onPlayerError(Exception e) {
				playerStateListener.onPlayerError(e);
			}
			
			@Override
			public void onVideoSizeChanged(int arg0, int arg1, int arg2, float arg3) {
				// not used
			}
			
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				playerStateListener.onPlayerStateChanged(playWhenReady, playbackState);
			}
		};
    }
    
	/*
	 * PFAssetObserver events
	 * ------------------------------------------------------------------------------------------
	 */
	@Override
	public void onStatusMessage(final PFAsset asset, PFAssetStatus status) {
        // Each status maps to UI updates and listener callbacks. DOWNLOADING, DOWNLOADED and
        // COMPLETE report state codes 2, 3 and 4 through onPlayerStateChanged.
        if (asset == null)
        {
            return;
        }
		
		switch (status)
        {
            case LOADED:
            	Log.d(TAG, "Loaded");
            	break;
                
            case DOWNLOADING:
            	Log.d(TAG, "Downloading 360? movie: " + mPFAsset.getDownloadProgress() + " percent complete");
            	showDebugInfo("Downloading");
            	
        		if(mPlayerStateListener != null)
        			mPlayerStateListener.onPlayerStateChanged(true, 2);
            	break;
                
            case DOWNLOADED:
            	if (asset != null)
	            {
	            	Log.d(TAG, "Downloaded to " + asset.getUrl());
	            }
        		if(mPlayerStateListener != null)
        			mPlayerStateListener.onPlayerStateChanged(true, 3);
	            break;
	            
            case DOWNLOADCANCELLED:
            	Log.d(TAG, "Download cancelled");
            	break;
            	
            case PLAYING:
                Log.d(TAG, "Playing");
                showDebugInfo("PLAYING");
                // Hides the working bar shown by loadVideo or by a user seek.
                hideWorkingBar();
                updatePausePlayIcon();
                DeviceUtils.setKeepScreenOn(getActivity(), true);
        		if(mPlayerStateListener != null) 
        			mPlayerStateListener.onPlayerPlay();
        		
        		// In ads or minimal mode the seek bar stays disabled, so the user cannot seek, but
        		// the timer still moves the thumb.
        		if(bUseAdsMode == false && bUseMinimalMode == false){
                	mProgressBar.setEnabled(true);
                }
        		
        		// stop a timer left over from an earlier play
        		if(mProgressBarMonitorTimer != null){
        			mProgressBarMonitorTimer.cancel();
        		}
                mProgressBarMonitorTimer = new Timer();
                final TimerTask task = new TimerTask(){
                	@Override
                	public void run() {
                		if(asset == null) return;
                		// Skips updates while the fragment is being removed.
                		if(isRemoving()) return; // prevent update UI while fragment is removing
        				if(bUpdateThumb && mProgressBar != null && asset != null){
        					// Both values are whole asset-time units, truncated. For example, a
        					// duration of 125.7 gives a max of 125, and a playback time of 60.9
        					// gives a progress of 60.
        					mProgressBar.setMax((int) asset.getDuration());
        					mProgressBar.setProgress((int) asset.getPlaybackTime());
        				}
                	}
                };
                // The first run is immediate, then it repeats every 500 ms until STOPPED,
                // COMPLETE, PLAYING or onDestroy cancels it.
                mProgressBarMonitorTimer.schedule(task, 0, 500);
                
            	break;
            	
            // The timer is left running while paused; it just keeps setting the same progress.
            case PAUSED:
                Log.d(TAG, "Paused");
                showDebugInfo("PAUSED");
                updatePausePlayIcon();
        		if(mPlayerStateListener != null) 
        			mPlayerStateListener.onPlayerPause();
                break;
                
            // Unlike COMPLETE, STOPPED also resets the thumb to zero and disables seeking until
            // the next PLAYING.
            case STOPPED:
                Log.d(TAG, "Stopped");
                showDebugInfo("STOPPED");
                updatePausePlayIcon();
                DeviceUtils.setKeepScreenOn(getActivity(), false);
                if(mProgressBarMonitorTimer != null){
                	mProgressBarMonitorTimer.cancel();
                	mProgressBarMonitorTimer.purge();
                	mProgressBarMonitorTimer = null;
                }
            	mProgressBar.setProgress(0);
            	mProgressBar.setEnabled(false);
                break;
                
            // The timer stops, but the seek bar stays enabled at its last position.
            case COMPLETE:
                Log.d(TAG, "Complete");
                showDebugInfo("END");
                updatePausePlayIcon();
                DeviceUtils.setKeepScreenOn(getActivity(), false);
        		if(mPlayerStateListener != null) 
        			mPlayerStateListener.onPlayerStateChanged(true, 4);
            	if(mProgressBarMonitorTimer != null){
                	mProgressBarMonitorTimer.cancel();
                	mProgressBarMonitorTimer.purge();
                	mProgressBarMonitorTimer = null;
                }
            	break;
                
            case ERROR:
                Log.d(TAG, "Error");
                showDebugInfo("ERROR");
                hideWorkingBar();
                DeviceUtils.setKeepScreenOn(getActivity(), false);
        		if(mPlayerStateListener != null) 
        			mPlayerStateListener.onPlayerError(new Exception("Can Not Play 360 Degree Video"));
        		showAlertDialog(R.string.alert_title_found_error, R.string.msg_360degree_cannot_play);
                break;
                
            default:
                break;
        }

	}

	/* 
	 * SeekBarChangeListener on ProgressBar events
	 * -------------------------------------------------------------------------- */
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek. Progress is in the same units the timer uses, so it is passed
		// straight to the asset. The working bar shows for a fixed 1000 ms and is not tied to the
		// seek finishing.
		if(fromUser){
			mPFAsset.setPLaybackTime(progress);

			showWorkingBar();
			seekBar.postDelayed(new Runnable(){
				@Override
				public void run() {
					hideWorkingBar();
				}}, 1000);
		}
		// Timer updates also arrive here with fromUser false, so the labels refresh twice per
		// second during playback.
		if(mEndTime != null)
			mEndTime.setText(stringSecForTime((int) mPFAsset.getDuration()));
		if(mCurrentTime != null)
			mCurrentTime.setText(stringSecForTime((int) mPFAsset.getPlaybackTime()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// pause thread update for update
		this.bUpdateThumb = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		this.bUpdateThumb = true;
	}

	
	/*
	 * Internal Methods
	 * -----------------------------------------------------------------------------------
	 */
	
	private boolean loadVideo(String source){
		// Returns false when the fragment is not attached, so showControls keeps the controls
		// hidden.
		if(getActivity() == null) return false;
		
		// Create the player view
        try 
        {
            // Release any previous view and asset
        	if(mPFView != null) mPFView.release();
        	// Releases any earlier view and asset before new ones replace these fields.
        	if(mPFAsset != null) mPFAsset.release();
            // Create the 360 view
        	mPFView = PFObjectFactory.view(getActivity());
            
            // Create the video asset
        	mPFAsset = PFObjectFactory.assetFromUri(getActivity(), Uri.parse(source), this);
         
            // Connect the view and the asset
        	mPFView.displayAsset(mPFAsset);
            
            // Set initial interaction mode
        	mPFView.setNavigationMode(mCurrentNavigationMode);
        	
        	// Index 0 puts the 360 view first in the RelativeLayout, so it draws beneath the
        	// controls.
        	mVideoContainer.addView(mPFView.getView(), 0);
        }
        catch (Exception e)
        {
    		// With a state listener set, the error goes to it instead of an alert dialog.
    		if(mPlayerStateListener != null) 
    			mPlayerStateListener.onPlayerError(new Exception("Video Not Supported by Device"));
    		else
    			showAlertDialog(R.string.alert_title_error, R.string.msg_streaming_unsupport);
        	return false;
        }
        
    	// The working bar stays up until PLAYING or ERROR hides it.
    	showWorkingBar();
    	showDebugInfo("PREPARING");
        return true;
	}
	
	/**
	 * Show or Hide control panel
	 */
	private void showControls(boolean showOnScreen){
		// The nav button follows the controller bar, unless the view cannot do motion tracking.
		int visibility = showOnScreen ? View.VISIBLE : View.GONE; 
		mControllerBar.setVisibility(visibility);
		mNavButton.setVisibility(visibility);
		
		if(mPFView != null)
		if(!mPFView.supportsNavigationMode(PFNavigationMode.MOTION))
			// no navigation toggle when motion tracking is unsupported
			mNavButton.setVisibility(View.GONE);

		// change image of play/pause view
		updatePausePlayIcon();
		
		// update fullscreen icon view
		updateFullScreenIcon();
	}

	/**
	 * These helpers do nothing when the host activity lacks the interface.
	 */
	private void showWorkingBar(){
		if(getActivity() instanceof CommonAppInterface){
			((CommonAppInterface)getActivity()).showWorkingBar();
		}
	}
	
	private void hideWorkingBar(){
		if(getActivity() instanceof CommonAppInterface){
			((CommonAppInterface)getActivity()).hideWorkingBar();
		}
	}
	
	private void showAlertDialog(int titleId, int MessageId){
		if(getActivity() instanceof CommonAppInterface){
			((CommonAppInterface)getActivity()).showAlertDialog(titleId, MessageId);
		}
	}
	
	private void showDebugInfo(String info){
		if(getActivity() instanceof CommonDebugInterface){
			((CommonDebugInterface)getActivity()).showDebugInfo(info);
		}
	}
	
	private void showNotifyToast(int messageResId){
		// Cancelling the previous toast keeps quick nav toggles from queuing messages.
		if(getActivity() == null) return;
		if(mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		mToast = Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT);
		mToast.show();
	}

	/**
	 * Convert seconds to HH:mm:ss string
	 * @param timeInSec - time in seconds unit
	 * @return formated time string
	 */
	private String stringSecForTime(int timeInSec) {
		StringBuilder mFormatBuilder;
		Formatter	mFormatter;
		
		int totalSeconds =  timeInSec / 1;

		// For example, 3725 gives 1 hour, 2 minutes and 5 seconds, formatted as "1:02:05"; 125
		// gives "02:05" because zero hours drops the hour field.
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;

		mFormatBuilder = new StringBuilder();
		// A new Formatter each call, using the default locale's digits.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/*
	 * Update UI to reflect media playback
	 * ---------------------------------------------- */
	
	/**
	 * update play or pause icon
	 */
	private void updatePausePlayIcon() {
		// Either may be null before onActivityCreated or after a failed load.
		if(mPauseButton == null) return;
		if(mPFAsset == null) return;
		
		if (isPlaying()) {
			mPauseButton.setImageResource(R.drawable.icon_media_pause);
		} else {
			mPauseButton.setImageResource(R.drawable.icon_media_play);
		}
	}
	
	private void updateFullScreenIcon(){
		if(mFullscreenButton == null) return;
		if(mPFAsset == null) return;

		if(isFullscreen()){
			mFullscreenButton.setImageResource(R.drawable.icon_media_unfullscreen);
		} else {
			mFullscreenButton.setImageResource(R.drawable.icon_media_fullscreen);
		}
	}
	
	private void updateNavigationModeIcon(){
		// Reads mSavedGyroNavMode rather than the current mode, so the two must be kept in step.
		if(mSavedGyroNavMode){
			mNavButton.setImageResource(R.drawable.icon_nav_motion);
		} else {
			mNavButton.setImageResource(R.drawable.icon_nav_touch);
		}
	}

	
	/**
	 * Called when the activity changes orientation
	 */
	public void handleOrientationChange() {
		// loadVideo must have succeeded first, since the view is used without a null check.
		mPFView.handleOrientationChange();
	}

	public void setProgressPositionThumbColor(int color){
		// Stored even when no views exist yet; onActivityCreated and onResume apply it later.
		mProgressbarThumbColor = color;
		// set thumb color
    	if(mProgressBar != null)
    		mProgressBar.getThumb().setColorFilter(mProgressbarThumbColor, PorterDuff.Mode.SRC_IN);
	}

	public void play(){
		if(mPFAsset == null) return;
		
		try {
			// The icon update and listener callback come later, when the asset reports PLAYING to
			// onStatusMessage.
			mPFAsset.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause(){
		if(mPFAsset == null) return;
		
		try {
			mPFAsset.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doPauseResume(){
		if(mPFAsset == null) return;
		try {
			if(isPlaying()){
				mPFAsset.pause();
			} else {
				mPFAsset.play();
			}
			// Sets the icon at once; onStatusMessage sets it again when the new status arrives.
			updatePausePlayIcon();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isPlaying(){
		if(mPFAsset == null) return false;

		// Only PLAYING counts. Loading, downloading, paused and complete all report false.
		return mPFAsset.getStatus() == PFAssetStatus.PLAYING;
	}
	
	public boolean isFullscreen(){
		// Returns the stored flag, which setFullscreen updates, not the actual window state.
		return mSavedFullScreen;
	}
	
	/**
	 * logic for turn fullscreen mode on/off for device
	 * called by click event from {@link #mFullscreenClickListener}  
	 */
	private void doToggleFullscreen(){
		setFullscreen(!mSavedFullScreen);
	}
	
	public void setFullscreen(boolean goFullscreen){
		// In ads mode, or when detached, the call is ignored and the flag stays unchanged.
		if(bUseAdsMode) return;
		if(getActivity() == null) return;
		
		// update status
    	this.mSavedFullScreen = goFullscreen;

    	if(goFullscreen){
    		// Fullscreen locks the orientation to landscape; leaving it calls
    		// lockDeviceOrientation instead.
    		DeviceUtils.lockDeviceOrientationLandscape(getActivity());
    		if (mFullscreenListener != null) {
        		mFullscreenListener.onGoToFullscreen();
        	}
    	} else {
    		DeviceUtils.lockDeviceOrientation(getActivity());
    		if (mFullscreenListener != null) {
        		mFullscreenListener.onReturnFromFullscreen();
        	}
    	}
    	
    	if(mFullscreenListener == null){
    		// Logged on every toggle while no fullscreen listener is set.
    		Log.w(TAG, "PlayerControlListener.FullscreenListener not implemented");
    	}
            	
    	// tells PFView that orientation has changed
        if (mPFView != null) mPFView.handleOrientationChange();
        
        // update display
        updateFullScreenIcon();
	}

	/**
	 * Select the most appropriate navigation mode based on capabilities
	 */
	private void autoSelectNavigationMode() {
		// With no view yet, the navigation mode and flag are left as they are.
		if(mPFView == null) return;
        // Use motion tracking (gyro) when the view supports it
        if(mPFView.supportsNavigationMode(PFNavigationMode.MOTION)) {
        	mCurrentNavigationMode = PFNavigationMode.MOTION;
        	mSavedGyroNavMode = true;
        } else {
        	// Otherwise fall back to touch navigation
        	mCurrentNavigationMode = PFNavigationMode.TOUCH;
        	mSavedGyroNavMode = false;
        }
        // Pushes the chosen mode to the view and keeps the icon in step with mSavedGyroNavMode.
        mPFView.setNavigationMode(mCurrentNavigationMode);
        updateNavigationModeIcon();
    }

	/**
	 * Get the duration of a video
	 * 
	 * @return the duration of the video in milliseconds
	 */
	public float getDuration() {
		if(mPFAsset == null) return 0f;
		// The asset time is multiplied by 1000. For example, 12.5 becomes 12500 milliseconds.
		return mPFAsset.getDuration() * 1000; // milliseconds
	}

	/**
	 * Get the current playback time
	 * 
	 * @return the current playback time in milliseconds
	 */
	public float getCurrentPosition() {
		if(mPFAsset == null) return 0f;
		return mPFAsset.getPlaybackTime() * 1000; // milliseconds
	}

	/**
	 * Set the current playback position
	 * 
	 * @param milliseconds - offset in milliseconds
	 */
	public void seekTo(float milliseconds) {
		if(mPFAsset == null) return;
		// Milliseconds are divided back into asset time. For example, 90000 becomes 90.
		mPFAsset.setPLaybackTime(milliseconds / 1000); // seconds
	}

}
