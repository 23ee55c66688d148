/*
 * Shows a list of ads in a RecyclerView, drawing each one as a still image, an animated image, a
 * web page or a video with a cover, according to its card type. It reports clicks, and for the
 * PROGRAM source also impressions, to a server chosen by that source. Every clickable view of a
 * row carries its Advertise in a tag, so one click handler serves them all. Only one video plays
 * at a time: a single MediaPlayerCommonFragment is placed into the tapped row's video frame, and
 * the adapter remembers that row, its position and a saved seek position. Stopping the video, by
 * scroll distance, detaching, a player error or another row's tap, removes the fragment and
 * restores the row's cover and play icon.
 */
package net.evvotec.app.tcapp.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.WebAPIs.base.FirebaseCloudServer;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Advertise;
import net.evvotec.app.tcapp.WebAPIs.request.SetAdsClickRequest;
import net.evvotec.lib.media.MediaPlayerCommonFragment;
import net.evvotec.lib.media.PlayerControlListener;
import net.evvotec.lib.media.VideoItem;
import net.evvotec.lib.media.util.DeviceUtils;
import net.evvotec.util.Utils;
import net.evvotec.util.ViewUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own player state listener so the shared video fragment can report play and error
 * events back to the row that hosts it.
 */
public class AdvertiseAdapter extends RecyclerView.Adapter<AdvertiseAdapter.AdvertiseViewHolder>
    implements PlayerControlListener.PlayerStateListener {
    private static final String TAG = "AdvertiseAdapter";
    /**
     * Card type values are compared ignoring case; a card type that matches none of the image,
     * animated or video values is shown as a web page.
     */
    public static final String ADS_CARD_TYPE_IMAGE = "image";
    public static final String ADS_CARD_TYPE_IMAGE_ANIMATE = "image_animate";
    public static final String ADS_CARD_TYPE_VIDEO = "video";
    public static final String ADS_CARD_TYPE_WEB = "web";
    /**
     * Only the YTUBE value changes behavior here: such videos start only in a fully visible row
     * and may be stopped by checkPauseYoutubePlayer when the row scrolls away.
     */
    public static final String ADS_VIDEO_TYPE_EXO = "EXO";
    public static final String ADS_VIDEO_TYPE_YTUBE= "YTUBE";
    public static final String ADS_VIDEO_TYPE_LIVE = "LIVE";
    private AQuery aq;
    private List<Advertise> adsList;
    /**
     * The one player fragment shared by all rows; null whenever no video is placed, which every
     * video method checks first.
     */
    private MediaPlayerCommonFragment adsVideoFragment;
    /**
     * Playback position saved by stopAdsVideo while the video was playing; playAdsVideo seeks to
     * it only when it is positive and the same row is played again, and it is set back to zero at
     * the end of playAdsVideo.
     */
    private int oldAdsVideoSeekPosition = 0;
    /**
     * Row that most recently received the video fragment; stopAdsVideo and onPlayerPlay switch its
     * cover, play icon and loading bar.
     */
    private AdvertiseViewHolder oldAdsViewHolder = null;
    private OnAdvertiseClickListener mItemClickListener;
    /**
     * Adapter position of the row hosting the video, or -1 before any video has been played; a tap
     * on that same row pauses instead of restarting.
     */
    private int oldAdsVideoAdapterPosition= -1;
    private Fragment mFragment;
    private RecyclerView mRecyclerView;
    /**
     * Scroll distance collected by the scroll listener since the last video start; both start at
     * -1 and playAdsVideo sets them to zero.
     */
    private int adsRecyclerScrollDX = -1;
    private int adsRecyclerScrollDY = -1;
    private static final boolean ENABLE_SHOW_VIDEO_TITLE = false;
    private boolean bShowAdsTitle = true;
    /**
     * Row index of the ad strip inside a vertical feed list, set through setData and used by
     * checkPauseYoutubePlayer when the list it watches is vertical.
     */
    private int mAdsFeedPosition = 0;
    private static final int DEFAULT_ADS_WIDTH_DP= 256;
    /**
     * Sent with every impression and click request, so set them before rows are bound or tapped.
     */
    public String app_screen = "";
    public String app_name = "";
    /**
     * Chooses where reports go: PROGRAM sends impressions and clicks to the Firebase service, FEED
     * sends only clicks, to the web app service.
     */
    public enum SOURCE
    {
        FEED(0),
        PROGRAM(1);
        int id;
        SOURCE(int i)
        {
            id = i;
        }
    }
    private SOURCE mSource = SOURCE.FEED;

    /**
     * With a null fragment the constructor logs and returns early, leaving the list and AQuery
     * unset; getItemCount then reports zero.
     */
    public AdvertiseAdapter(Fragment fragment, SOURCE src)
    {
        if (fragment == null)
        {
            Log.e(TAG, "Init. with NULL Fragment!!");
            return;
        }
        mFragment = fragment;
        mSource = src;
        adsList = new ArrayList<>();
        aq = new AQuery(mFragment.getContext());
    }

    public boolean isDataExist()
    {
        return (adsList != null && !adsList.isEmpty());
    }

    public void setShowAdsTitle(boolean bShow)
    {
        bShowAdsTitle = bShow;
    }

    public void setData(List<Advertise> list)
    {
        setData(list, 0);
    }

    /**
     * The given list is kept as it is, not copied, so later changes to it show up on the next
     * bind; position is the feed row index used by the visibility check.
     */
    public void setData(List<Advertise> list, int position)
    {
        adsList = list;
        mAdsFeedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (this.adsList == null) ? 0 : this.adsList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Stopping here removes the player fragment from the host fragment so no video keeps running
     * after the list is gone.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = null;
        stopAdsVideo();
    }

    /**
     * Binds one ad: tags its views, sizes the card, then shows only the views for its card type
     * and starts the image or cover load.
     */
    @Override
    public void onBindViewHolder(AdvertiseViewHolder holder, int position) {
        if (this.adsList == null)
            return;
        Activity activity = MyApplication.getForegroundActivity();
        // Low memory or a memory class of 48 or less makes Glide skip its memory cache for the
        // images below.
        boolean lowMemory = Utils.getAvailableMemoryInfo(activity).lowMemory;
        int memoryClass = Utils.getVmMemorySizeClass(activity);
        int imageReqWidth = Globals.maxCoverImageWidth(activity);
        final Advertise item = this.adsList.get(position);
        // The position stored on the item is the one sent in impression and click requests and
        // compared in onClick with the playing row.
        item.setAdapterPosition(position);
        holder.listener = this.mItemClickListener;
        aq.recycle(holder.container);
        // Each clickable view gets the item as a tag because onClick reads the ad back from
        // whichever view was tapped.
        aq.id(holder.container).tag(R.string.tag_id_advertise_item, item);
        aq.id(holder.adsImage).tag(R.string.tag_id_advertise_item, item);
        aq.id(holder.adsPlayIcon).tag(R.string.tag_id_advertise_item, item);
        aq.id(holder.adsVideoCover).tag(R.string.tag_id_advertise_item, item);
        aq.id(holder.adsVideoContainer).tag(R.string.tag_id_advertise_item, item);
        aq.id(holder.adsVideoView).tag(R.string.tag_id_advertise_item, item);
        aq.id(holder.adsWebViewContainer).tag(R.string.tag_id_advertise_item, item);

        aq.id(holder.title).typeface(MyApplication.FONT_MAIN_BOLD);

        // With several ads the card fills the list height and is 4/3 as wide, with an 8 pixel
        // right margin; for a 300 pixel tall list each card is 400 by 300. A single ad keeps its
        // layout size.
        if (this.adsList.size() > 1 && mRecyclerView != null)
        {
            ViewGroup.LayoutParams lp = holder.container.getLayoutParams();
            lp.height = mRecyclerView.getHeight();
            lp.width = mRecyclerView.getHeight() * 4 / 3;
            ((ViewGroup.MarginLayoutParams)holder.container.getLayoutParams()).setMargins(0, 0, 8, 0);
        }
        if (!TextUtils.isEmpty(item.getCardType())) {
            aq.id(holder.title).text(item.getName());
            if (item.getCardType().equalsIgnoreCase(ADS_CARD_TYPE_VIDEO)) {
                aq.id(holder.adsImage).invisible();
                aq.id(holder.adsWebViewContainer).gone();
                aq.id(holder.adsVideoContainer).visible();
                aq.id(holder.adsPlayIcon).visible();
                aq.id(holder.adsVideoCover).visible();
                // The impression is sent only once the cover image has loaded; a failed load sends
                // none, and returning false lets Glide show the error drawable.
                RequestListener listener = new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.setAdsImpression(item);
                        return false;
                    }
                };
                // The override asks for a 16:9 size; a 1080 pixel width gives 1080 * 9 / 16 =
                // 607.5, cut to 607 pixels high.
                Glide.with(holder.adsVideoCover.getContext())
                    .load(item.getImageUrl())
                    .error(R.drawable.no_images2)
                    .placeholder(R.color.gray_light)
                    .crossFade()
                    .fitCenter()
                    .listener(listener)
                    .override(imageReqWidth, (int) (imageReqWidth * 9.00D / 16.00D))
                    .skipMemoryCache((lowMemory || memoryClass <= 48))
                    .into(holder.adsVideoCover);
                // The id is regenerated on each bind so the fragment transaction in playAdsVideo
                // targets this row's frame rather than another row inflated from the same layout.
                int id = ViewUtils.generateViewId();
                holder.adsVideoView.setId(id);

                // Auto-play is tried only on a Wi-Fi connection and only for items whose auto-play
                // flag is 1; after one second it taps the play icon, so it goes through onClick
                // and sends a click request like a user tap.
                if (Utils.isNetworkOnline(activity) &&
                    Utils.getCurrentNetworkType(activity).equals("wifi")) {
                    Runnable autoPlayVideo = new Runnable() {
                        @Override
                        public void run() {
                            if (item.getAutoPlay() != null && item.getAutoPlay() == 1) {
                                Log.v(TAG, "Auto Play Video Ads");
                                holder.adsPlayIcon.performClick();
                            }
                        }
                    };
                    Handler handler = new Handler();
                    handler.postDelayed(autoPlayVideo, 1000L);
                }
            }
            else if (item.getCardType().equalsIgnoreCase(ADS_CARD_TYPE_IMAGE) ||
                (item.getCardType().equalsIgnoreCase(ADS_CARD_TYPE_IMAGE_ANIMATE) && item.getImageUrl().toLowerCase().contains(".gif") == true )) {
                aq.id(holder.adsVideoContainer).gone();
                aq.id(holder.adsWebViewContainer).gone();
                aq.id(holder.adsImage).visible();
                if (holder.adsImage != null && MyApplication.getForegroundActivity() != null) {
                    RequestListener listener = new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Only a single ad gets the wide-image check: when the ratio from
                            // DeviceUtils.getAspectRatio is 1.8 or more, the image is aligned to
                            // the start instead of centered. The change is posted to the view, and
                            // any error in it is ignored.
                            if (resource != null && adsList.size() == 1) {
                                holder.adsImage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (DeviceUtils.getAspectRatio(resource.getBounds().width(), resource.getBounds().height()) >= 1.8F) {
                                                holder.adsImage.setScaleType(ImageView.ScaleType.FIT_START);
                                            }
                                        } catch (Exception ignored) {}
                                    }
                                });
                            }
                            holder.setAdsImpression(item);
                            return false;
                        }
                    };

                    Glide.with(holder.adsImage.getContext()).load(item.getImageUrl())
                        .error(R.drawable.no_images2)
                        .placeholder(R.color.gray_light)
                        .crossFade()
                        .fitCenter()
                        .override(imageReqWidth, (int) (imageReqWidth * 9.00D / 16.00D))
                        .skipMemoryCache((lowMemory || memoryClass <= 48))
                        .listener(listener)
                        .into(holder.adsImage);
                }
            }
            else if (item.getCardType().equalsIgnoreCase(ADS_CARD_TYPE_IMAGE_ANIMATE)) {
                aq.id(holder.adsImage).invisible();
                aq.id(holder.adsVideoContainer).gone();
                aq.id(holder.adsWebViewContainer).visible();
                aq.id(holder.adsWebView).webImage(item.getImageUrl(), false, false, 0xFFCCCCCC);
                holder.setAdsImpression(item);
            }
            else
            {
                aq.id(holder.adsImage).invisible();
                aq.id(holder.adsVideoContainer).gone();
                aq.id(holder.adsWebViewContainer).visible();
                aq.id(holder.adsWebView).getWebView().loadUrl(item.getWebUrl());
                holder.setAdsImpression(item);
            }
        }
        else {
            aq.id(holder.adsVideoContainer).gone();
            aq.id(holder.adsWebViewContainer).gone();
            aq.id(holder.adsImage).visible();
            aq.id(holder.adsImage).image(R.drawable.no_images_home);
        }
    }

    @Override
    public AdvertiseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_advertise_item, parent, false);

        return new AdvertiseViewHolder(view);
    }

    /**
     * Discards any earlier player and creates a new one in ads mode with this adapter as its
     * listener; does nothing while no valid foreground activity exists.
     */
    private void initializeAdsVideoPlayer()
    {
        if (!Globals.isActivityValid(MyApplication.getForegroundActivity())) {
            return;
        }

        if (adsVideoFragment != null)
        {
            adsVideoFragment.stop();
            adsVideoFragment = null;
        }
        adsVideoFragment = new MediaPlayerCommonFragment();
        adsVideoFragment.setUseAdsVideoMode();
        adsVideoFragment.setShowVideoTitle(false);
        adsVideoFragment.setPlayerStateListener(this);
    }

    /**
     * Starts an ad video in the given row: checks the input, stops a video playing in another row,
     * checks positions, puts a fresh player fragment into the row's frame and starts playback 250
     * ms later.
     */
    private void playAdsVideo(final AdvertiseViewHolder adsViewHolder, final Advertise ads)
        {
            if (!Globals.isActivityValid(MyApplication.getForegroundActivity())) {
                return;
            }

            if (adsViewHolder == null || ads == null || TextUtils.isEmpty(ads.getVideoUrl())) {
                Log.w(TAG, "EMPTY or NULL Advertise Video Info!!");
                return;
            }

            // A video already playing in another row is stopped first, so its position is saved
            // and its row gets its cover back.
            if (adsVideoFragment != null && adsVideoFragment.isPlaying() &&
                oldAdsVideoAdapterPosition != adsViewHolder.getAdapterPosition())
                stopAdsVideo();

            final int adapterPos = adsViewHolder.getAdapterPosition();
            final int layoutPos = adsViewHolder.getLayoutPosition();
            // A row that is being removed or not yet laid out has no position, so nothing is
            // played.
            if (adapterPos == RecyclerView.NO_POSITION || layoutPos == RecyclerView.NO_POSITION)
                return;

            String videoType = this.adsList.get(adapterPos).getVideoType();
            // YTUBE videos start only when the row is completely visible; for example with rows 2
            // to 4 fully shown, a row at layout position 5 is ignored.
            if (videoType != null && videoType.equalsIgnoreCase(ADS_VIDEO_TYPE_YTUBE))
            {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastVisibleItemPosition == RecyclerView.NO_POSITION)
                    return;
                if (layoutPos < firstVisibleItemPosition || layoutPos > lastVisibleItemPosition)
                    return;
            }

            initializeAdsVideoPlayer();
            oldAdsVideoAdapterPosition = adsViewHolder.getAdapterPosition();
            oldAdsViewHolder = adsViewHolder;
            // The play icon is hidden and the loading bar shown until onPlayerPlay swaps in the
            // video view.
            adsViewHolder.adsPlayIcon.setVisibility(View.GONE);
            adsViewHolder.adsVideoLoadingBar.setVisibility(View.VISIBLE);
            try {
                // The fragment is committed immediately, allowing state loss, so it sits in the
                // row's frame before the delayed start below runs.
                mFragment.getChildFragmentManager()
                    .beginTransaction()
                    .replace(adsViewHolder.adsVideoView.getId(), adsVideoFragment, "adsVideoFragment")
                    .commitNowAllowingStateLoss();
                Globals.setCurrentAdvertiseAdapter(this);
                Handler handler = new Handler();
                // The delayed start checks the fragment again because the video may have been
                // stopped in the meantime, and passes empty strings for a missing URL or name.
                Runnable exec = new Runnable() {
                    @Override
                    public void run() {
                        if (AdvertiseAdapter.this.adsVideoFragment == null)
                            return;
                        String videoUrl = (ads.getVideoUrl() != null) ? ads.getVideoUrl() : "";
                        String videoTitle = (ads.getName() != null) ? ads.getName() : "";
                        adsVideoFragment.doPlayVDO(videoUrl, VideoItem.TYPE_UNKNOWN, videoTitle);
                        if (oldAdsVideoSeekPosition > 0 && oldAdsVideoAdapterPosition == adsViewHolder.getAdapterPosition()) {
                            adsVideoFragment.seekTo(oldAdsVideoSeekPosition);
                        }
                    }
                };
                handler.postDelayed(exec, 250L);
            }
            catch (Exception e)
            {
                Utils.logError(TAG, e);
                adsViewHolder.adsVideoLoadingBar.setVisibility(View.GONE);
                adsViewHolder.adsVideoView.setVisibility(View.GONE);
                adsViewHolder.adsVideoContainer.setVisibility(View.VISIBLE);
                adsViewHolder.adsVideoCover.setVisibility(View.VISIBLE);
                adsViewHolder.adsPlayIcon.setVisibility(View.VISIBLE);
            }

            // Zeroing the scroll totals starts the scroll listener's distance count from this
            // video's start.
            this.adsRecyclerScrollDX = 0;
            this.adsRecyclerScrollDY = 0;
            this.oldAdsVideoSeekPosition = 0;
        }

    /**
     * Public so hosts can stop playback; saves the position only while playing, removes the
     * fragment from the host's child fragments, and restores the last video row. With no player it
     * does nothing.
     */
    public void stopAdsVideo()
    {
        if (adsVideoFragment == null) {
            return;
        }

        if (adsVideoFragment.isPlaying()) {
            oldAdsVideoSeekPosition = adsVideoFragment.getCurrentPosition();
        }
        adsVideoFragment.stop();
        try {
            mFragment.getChildFragmentManager()
                .beginTransaction()
                .remove(adsVideoFragment)
                .commitNowAllowingStateLoss();
        }
        catch(Exception e)
        {
            Utils.logError(TAG, e);
        }
        adsVideoFragment = null;

        if (oldAdsViewHolder != null) {
            oldAdsViewHolder.adsVideoLoadingBar.setVisibility(View.GONE);
            oldAdsViewHolder.adsVideoView.setVisibility(View.GONE);
            oldAdsViewHolder.adsVideoContainer.setVisibility(View.VISIBLE);
            oldAdsViewHolder.adsVideoCover.setVisibility(View.VISIBLE);
            oldAdsViewHolder.adsPlayIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when it stopped a playing YTUBE video whose row is no longer strictly
     * between the first and last visible items of the given list.
     */
    private boolean checkPauseYoutubePlayer(RecyclerView recyclerView)
    {
        if (recyclerView == null || oldAdsViewHolder == null) {
            return false;
        }

        if (adsVideoFragment == null || !adsVideoFragment.isPlaying())
            return false;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastVisibleItemPosition == RecyclerView.NO_POSITION)
            return false;
        // A vertical list is taken to be the feed holding the whole ad strip at mAdsFeedPosition;
        // a horizontal one is the ad strip itself, where the playing row's own position counts.
        boolean isLinearLayout = layoutManager.getOrientation() == LinearLayoutManager.VERTICAL;
        int adsPosition = isLinearLayout ? mAdsFeedPosition : oldAdsViewHolder.getAdapterPosition();
        if (adsPosition == RecyclerView.NO_POSITION)
            return false;

        // The check is strict: an ad row that is the first or last visible item goes on to the
        // checks below. For example with items 3 to 7 visible, position 5 returns here, while 3 or
        // 7 continues.
        if (firstVisibleItemPosition < adsPosition && adsPosition < lastVisibleItemPosition)
            return false;

        String videoType = this.adsList.get(isLinearLayout ? oldAdsVideoAdapterPosition : adsPosition).getVideoType();
        if (videoType == null || !(videoType.equalsIgnoreCase(ADS_VIDEO_TYPE_YTUBE)))
            return false;

        // In a vertical list the video is stopped when the strip's row view is gone or reports
        // overlapping rendering; in a horizontal one, when the playing row's container reports it.
        View adsRowView = isLinearLayout ? layoutManager.findViewByPosition(mAdsFeedPosition) : null;
        if ((isLinearLayout && (adsRowView == null || adsRowView.hasOverlappingRendering()))
            || (!isLinearLayout && oldAdsViewHolder.container.hasOverlappingRendering())) {
            stopAdsVideo();
            return true;
        }

        return false;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    /**
     * Replaces the cover with the video view in the row last given the fragment, which
     * playAdsVideo sets before the player starts.
     */
    @Override
    public void onPlayerPlay() {
        oldAdsViewHolder.adsVideoLoadingBar.setVisibility(View.GONE);
        oldAdsViewHolder.adsPlayIcon.setVisibility(View.GONE);
        oldAdsViewHolder.adsVideoCover.setVisibility(View.INVISIBLE);
        oldAdsViewHolder.adsVideoView.setVisibility(View.VISIBLE);
        oldAdsViewHolder.adsVideoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerPause() {

    }

    /**
     * A player error ends playback and restores the row's cover and play icon.
     */
    @Override
    public void onPlayerError(Exception e) {
        stopAdsVideo();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Stops the video once scrolling has moved far enough since it started; hosts attach it to
     * their list through getScrollListener.
     */
    private class OnAdvertiseScrollListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Resources res = MyApplication.getAppContext().getResources();
            final int itemWidthHalf = res.getDimensionPixelSize(R.dimen.advertise_item_width) / 2;
            // The totals grow across calls until the next playAdsVideo resets them. With an item
            // width of 300 pixels the limit is 150: scrolls of 100 then 60 give 160 and stop the
            // video.
            adsRecyclerScrollDX += dx;
            adsRecyclerScrollDY += dy;
            // A video already stopped by the visibility check needs no distance check.
            if (checkPauseYoutubePlayer(recyclerView))
            {
                return;
            }
            if (Math.abs(adsRecyclerScrollDX) < itemWidthHalf && Math.abs(adsRecyclerScrollDY) < itemWidthHalf)
            {
                return;
            }

            stopAdsVideo();
        }
    }

    /**
     * Static, so one touch-down time is shared by all rows and all adapters; each touch-down
     * overwrites it.
     */
    private static long mWebViewTouchDownTime = 0;
    public class AdvertiseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView adsImage;
        protected ImageView adsPlayIcon;
        protected ConstraintLayout container;
        protected FrameLayout adsVideoView;
        protected ProgressBar adsVideoLoadingBar;
        protected ImageView adsVideoCover;
        protected RelativeLayout adsVideoContainer;
        protected RelativeLayout adsWebViewContainer;
        protected WebView adsWebView;
        protected TextView title;
        /**
         * Copied from the adapter on every bind, so a listener set later still reaches rows bound
         * afterwards.
         */
        protected OnAdvertiseClickListener listener;

        public AdvertiseViewHolder(View view) {
            super(view);
            this.adsPlayIcon = (ImageView) view.findViewById(R.id.icon_play);
            this.adsImage = (ImageView) view.findViewById(R.id.advertise_image);
            this.adsVideoView = (FrameLayout) view.findViewById(R.id.video_view);
            this.adsVideoCover = (ImageView) view.findViewById(R.id.advertise_video_cover);
            this.adsVideoLoadingBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            this.adsVideoContainer = (RelativeLayout) view.findViewById(R.id.advertise_video_container);
            this.adsWebView = (WebView) view.findViewById(R.id.advertise_webview);
            this.adsWebViewContainer = (RelativeLayout) view.findViewById(R.id.advertise_webview_container);
            this.container = (ConstraintLayout) view.findViewById(R.id.container);
            this.title = (TextView) view.findViewById(R.id.text_title_advertise);

            // The title setting is read once when the holder is created, so setShowAdsTitle must
            // be called before rows are built to affect them.
            if (!bShowAdsTitle)
                title.setVisibility(View.GONE);

            this.container.setOnClickListener(this);
            this.adsImage.setOnClickListener(this);
            this.adsPlayIcon.setOnClickListener(this);
            this.adsVideoCover.setOnClickListener(this);
            this.adsVideoContainer.setOnClickListener(this);
            this.adsWebViewContainer.setOnClickListener(this);

            // The touch listener returns false so the web view still handles the touch itself; it
            // only adds a click on short taps.
            if (this.adsWebView != null && this.adsWebViewContainer != null)
                this.adsWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mWebViewTouchDownTime = event.getEventTime();
                                break;
                            case MotionEvent.ACTION_UP:
                                long upTime = event.getEventTime();
                                // a short tap on the web view counts as a click on its container
                                if (upTime - mWebViewTouchDownTime <= 200) {
                                    AdvertiseViewHolder.this.adsWebViewContainer.performClick();
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
        }

        /**
         * Sends an impression for the PROGRAM source only; FEED ads report no impression. The
         * response and failures are ignored, and errors while building the request are only
         * logged.
         */
        void setAdsImpression(Advertise item) {
            try {
                SetAdsClickRequest request = new SetAdsClickRequest(app_name,
                        app_screen,
                        Globals.getUUID(),
                        item.getAdvertiseId(),
                        item.getAdapterPosition());

                Callback<Object> cb = new Callback<Object>() {
                    @Override
                    public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {

                    }

                    @Override
                    public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {

                    }
                };
                if (mSource == SOURCE.PROGRAM)
                    FirebaseCloudServer.INSTANCE.createService().setAdsProgramImpression(request).enqueue(cb);
            } catch (Exception e) {
                Log.e(TAG, "setAdsClick " + e.getMessage());
            }
        }

        /**
         * Sends a click to the Firebase service for PROGRAM and to the web app service for FEED,
         * ignoring the result.
         */
        void setAdsClick(Advertise item)
        {
            try {
                SetAdsClickRequest request = new SetAdsClickRequest(app_name,
                    app_screen,
                    Globals.getUUID(),
                    item.getAdvertiseId(),
                    item.getAdapterPosition());

                Callback<Object> cb = new Callback<Object>() {
                    @Override
                    public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {

                    }

                    @Override
                    public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {

                    }
                };
                if (mSource == SOURCE.PROGRAM)
                    FirebaseCloudServer.INSTANCE.createService().setAdsProgramClick(request).enqueue(cb);
                else
                    WebAppServer.INSTANCE.createService().setAdsClick(request).enqueue(cb);
            } catch (Exception e) {
                Log.e(TAG, "setAdsClick " + e.getMessage());
            }
        }

        /**
         * Every tap with a tagged ad is reported as a click before it is handled. Taps on a video
         * card's play icon, cover or the frame of the row last given the video control playback;
         * every other tap goes to the item click listener.
         */
        @Override
        public void onClick(View v) {
            Advertise item = (Advertise) v.getTag(R.string.tag_id_advertise_item);
            if (item == null)
            {
                Log.w(TAG, "NULL Advertise tag ");
                return;
            }
            setAdsClick(item);
            int vId = v.getId();
            String cardType = item.getCardType();
            if (cardType != null && cardType.equalsIgnoreCase(ADS_CARD_TYPE_VIDEO) &&
                (vId == R.id.icon_play ||
                 vId == R.id.advertise_video_cover ||
                (AdvertiseAdapter.this.oldAdsViewHolder != null && vId == AdvertiseAdapter.this.oldAdsViewHolder.adsVideoView.getId()))) {
                // Tapping the row that already holds the player pauses a playing video and does
                // nothing otherwise; any other row stops the current video and starts its own.
                if (AdvertiseAdapter.this.adsVideoFragment != null &&
                        AdvertiseAdapter.this.oldAdsVideoAdapterPosition == item.getAdapterPosition()) {
                    if (AdvertiseAdapter.this.adsVideoFragment.isPlaying()) {
                        AdvertiseAdapter.this.adsVideoFragment.pause();
                    }
                } else {
                    AdvertiseAdapter.this.stopAdsVideo();
                    AdvertiseAdapter.this.playAdsVideo(this, item);
                }
            }
            else if (this.listener != null)
                this.listener.onAdvertiseItemClick(v, item.getAdapterPosition());
        }
    }

    /**
     * Receives non-video taps with the view and the item's stored adapter position.
     */
    public interface OnAdvertiseClickListener
    {
        public void onAdvertiseItemClick (View view, int position);
    }

    public void setOnItemClickListener(OnAdvertiseClickListener listener)
    {
        this.mItemClickListener = listener;
    }

    /**
     * One scroll listener per adapter; the host must add it to its list for scroll-based stopping
     * to happen.
     */
    private OnAdvertiseScrollListener mAdsScrollListener = new OnAdvertiseScrollListener();

    public RecyclerView.OnScrollListener getScrollListener()
    {
        return mAdsScrollListener;
    }
}
