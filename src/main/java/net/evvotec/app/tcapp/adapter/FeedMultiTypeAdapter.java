/*
 * Binds a mixed feed list to a RecyclerView, choosing a card layout and holder for each item from
 * its card_type: programme topics and stories, server-fetched ad carousels, InMobi native ads,
 * rewards and community suggestions. Topic cards are filled from the FeedItem through one shared
 * AQuery. Three Firebase value listeners per holder then keep the comment count, like count and
 * the member's own like status live, and the holder stores those references so a rebind or recycle
 * can detach them. Ad cards build a GetAdvertiseRequest from the screen id, app name and community
 * tags of nearby items, and collapse themselves when nothing usable comes back. Topic card clicks
 * go to the host's OnTopicItemClickListener with the card's layout position, while ad, community
 * and reward clicks are handled inside their holders or this class. Call setScreen, setTag and
 * setParentFeedRecyclerview before ad cards bind, because an ad card reads those values only once,
 * when it first sends its request.
 */
package net.evvotec.app.tcapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.inmobi.ads.InMobiNative;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.evvotec.app.tcapp.AppDataModel;
import net.evvotec.app.tcapp.CommunityPageActivity;
import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.MyFirebaseDBUtil;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.Remote.TCRemote;
import net.evvotec.app.tcapp.TopicPageActivity;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Advertise;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Reward;
import net.evvotec.app.tcapp.WebAPIs.request.GetAdvertiseRequest;
import net.evvotec.app.tcapp.WebAPIs.response.GetAdvertiseResponse;
import net.evvotec.app.tcapp.broadlink.BLRemote;
import net.evvotec.app.tcapp.model.CommunityItem;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.app.tcapp.model.InMobiFeedItem;
import net.evvotec.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedMultiTypeAdapter extends RecyclerView.Adapter {
    private static final String TAG = "FeedMultiTypeAdapter";

    /**
     * Both default to empty strings, so an ad request carries "" as its screen id until setScreen
     * is called; getTags adds tag only when it is non-empty.
     */
    String appScreen = "";
    String tag = "";
    private OnTopicItemClickListener mItemClickListener;
    private Activity mActivity;
    private Fragment mFragment;
    private List<FeedItem> mTopicList;
    /**
     * One AQuery shared by every binding. bindTopicViewHolder re-roots it at the card being bound,
     * so lookups by resource id only hit the card bound most recently.
     */
    private AQuery aq;
    /**
     * Built in both constructors and shared by every RewardViewHolder and by the RewardAdapter
     * used to bind them.
     */
    private RewardAdapter.OnRewardClickListener mRewardClickListener;
    /**
     * Created lazily on the first reward bind and used only to fill reward holders; it never owns
     * a list of its own here.
     */
    private RewardAdapter mRewardAdapter;
    /**
     * Ad carousels add their scroll listener to this view; if it is still null when an ad card
     * first binds, that card never gets the parent listener.
     */
    private RecyclerView mParentFeedRecyclerView;

    public FeedMultiTypeAdapter(Activity activity) {
        mActivity = activity;
        mFragment = null;
        mTopicList = new ArrayList<>();
        // AQuery is tied to the activity here and to the fragment's context in the other
        // constructor; its image loads and view lookups use that context.
        aq = new AQuery(mActivity);
        initOnRewardClickListener();
    }

    public FeedMultiTypeAdapter(Fragment fragment) {
        // With a null fragment every field stays null, including the list, so getItemCount reports
        // 0 and no card is ever bound.
        if (fragment == null) return;

        // getActivity returns null when the fragment is not attached; then mActivity stays null
        // and bindTopicViewHolder returns without filling topic cards.
        mActivity = fragment.getActivity();
        mFragment = fragment;
        mTopicList = new ArrayList<>();
        aq = new AQuery(mFragment.getContext());
        initOnRewardClickListener();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * only after the next notify call. A null list is allowed and counts as empty.
     */
    public void setData(List<FeedItem> topicList) {
        mTopicList = topicList;
        notifyDataSetChanged();
    }

    public void setScreen(String screen) {
        appScreen = screen;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Collects up to the adapter tag plus the distinct community names from the items around
     * position, for ad targeting. Example: size 20, position 3 gives fromIndex 0 and toIndex 8,
     * reading items 0 to 7; position 18 gives fromIndex 13 and toIndex 19, reading items 13 to 18.
     */
    public String[] getTags(int position) {
        int fromIndex = position - 5;
        if (fromIndex < 0) fromIndex = 0;
        int toIndex = position + 5;
        try {
            // toIndex is clamped to the last index and then used as an exclusive bound, so the
            // item at the clamped index is never read. On an empty list it becomes -1 and is
            // lifted to 0, and the loop does not run.
            if (toIndex >= mTopicList.size()) toIndex = mTopicList.size() - 1;
            if (toIndex < 0) toIndex = 0;

            List<String> tags = new ArrayList<>();
            // The adapter's own tag always comes first, so the request carries it even if no
            // nearby item has a community.
            if (getTag() != null && !getTag().isEmpty()) tags.add(getTag());

            for (int i = fromIndex; i < toIndex; i++) {
                String communityName = mTopicList.get(i).getCommunity();
                // contains() keeps each community name once, and null or empty names are skipped;
                // duplicates of the adapter tag are also dropped.
                if (communityName != null && !communityName.isEmpty() && !tags.contains(communityName))
                    tags.add(communityName);
            }
            return tags.toArray(new String[0]);
        } catch (Exception e) {
            // Any failure, such as a null list, yields an empty array so the ad request is still
            // sent without tags.
            return new String[0];
        }
    }

    public String getTag() {
        return tag;
    }

    public String getAppScreen() {
        return appScreen;
    }

    public String getAppName() {
        try {
            // Falls back to the literal "app_name" if the lookup throws, so the ad request always
            // has a non-null app name.
            return Globals.getAppName(mActivity);
        } catch (Exception e) {
            return "app_name";
        }
    }

    /**
     * Only the item click does anything: it opens reward detail. Like, redeem and share clicks
     * from reward cards in the feed are received and ignored.
     */
    private void initOnRewardClickListener() {
        mRewardClickListener = new RewardAdapter.OnRewardClickListener() {
            @Override
            public void onRewardItemClick(View view, int position) {
                // Reads the Reward stored on the clicked view under tag_id_reward_item; the
                // position argument is not used.
                Reward item = (Reward) view.getTag(R.string.tag_id_reward_item);
                Globals.startRewardActivityForRewardDetail(mActivity, item);
            }

            @Override
            public void onRewardLikeClick(View view) {

            }

            @Override
            public void onRewardRedeemClick(View view, int position) {

            }

            @Override
            public void onRewardShareClick(View view, int position, Bitmap bmpShare) {

            }
        };
    }

    /**
     * Must be called before ad cards first bind, since bindAdsViewHolder attaches carousel scroll
     * listeners only on a holder's first bind.
     */
    public void setParentFeedRecyclerview(RecyclerView parentRecyclerView) {
        mParentFeedRecyclerView = parentRecyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        final FeedItem topic = mTopicList.get(position);
        // The returned id must match a case in onCreateViewHolder; the cast in onBindViewHolder
        // relies on card_type mapping to the holder type built for it (for example "topic" and
        // "story" to a TopicViewHolder, "advertise" and "advertise_list" to an AdvertiseViewHolder).
        return FeedItem.Companion.getCardTypeId(topic.getCard_type());
    }

    @Override
    public int getItemCount() {
        // A null list, set through setData or left by the null-fragment constructor, counts as
        // empty.
        return mTopicList == null ? 0 : mTopicList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against setData(null) racing a layout pass.
        if (mTopicList == null) return;

        final FeedItem topic = mTopicList.get(position);
        if (topic == null) return;

        // card_type must be non-null: a switch on a null String throws NullPointerException. Each
        // cast relies on getItemViewType having produced the matching holder for the same
        // card_type.
        switch (topic.getCard_type()) {
            case "topic":
            case "story":
                bindTopicViewHolder((TopicViewHolder) holder, topic);
                break;
            case "advertise":
            case "advertise_list":
                bindAdsViewHolder((AdvertiseViewHolder) holder, topic, position);
                break;
            case "reward":
                bindRewardViewHolder((RewardViewHolder) holder, topic, position);
                break;
            case "community":
                bindCommunityViewHolder((CommunityViewHolder) holder, topic);
                break;
            case "inmobi":
                // The holder is passed uncast and the item is cast to InMobiFeedItem inside; an
                // "inmobi" card whose item is a plain FeedItem throws ClassCastException there.
                bindAdsInmobiViewHolder(holder, topic, position);
                break;
            case "friend":
                // Friend cards get a story-layout TopicViewHolder from onCreateViewHolder but are
                // never filled, so they show the layout's defaults or whatever a recycled holder
                // held.
                break;
            default:
                // Unknown card types are bound as topics, matching the topic-layout fallback in
                // onCreateViewHolder.
                bindTopicViewHolder((TopicViewHolder) holder, topic);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view;

        // The view type ids come from FeedItem.Companion.getCardTypeId; any unknown id falls
        // through to the plain topic layout.
        switch (viewType) {
            case FeedItem.CARD_TYPE_ID_STORY:
            case FeedItem.CARD_TYPE_ID_FRIEND:
                view = layoutInflater.inflate(R.layout.card_view_feed_story, parent, false);
                return new TopicViewHolder(view);
            case FeedItem.CARD_TYPE_ID_ADS:
            case FeedItem.CARD_TYPE_ID_ADS_LIST:
                view = layoutInflater.inflate(R.layout.card_view_feed_ads, parent, false);
                // mFragment is null when the activity constructor was used, and that null is
                // passed on to the ad adapter.
                return new AdvertiseViewHolder(view, mFragment);
            case FeedItem.CARD_TYPE_ID_REWARD:
                view = layoutInflater.inflate(R.layout.card_view_feed_reward, parent, false);
                return new RewardViewHolder(view, mRewardClickListener);
            case FeedItem.CARD_TYPE_ID_COMMUNITY:
                view = layoutInflater.inflate(R.layout.card_view_feed_community, parent, false);
                return new CommunityViewHolder(view);
            case FeedItem.CARD_TYPE_ID_ADS_INMOBI:
                view = layoutInflater.inflate(R.layout.card_view_feed_ads_inmobi, parent, false);
                // The parent is kept so the InMobi holder can measure width and inflate the native
                // ad view against it.
                return new InMobiAdvertiseViewHolder(view, parent);
            case FeedItem.CARD_TYPE_ID_TOPIC:
            default:
                view = layoutInflater.inflate(R.layout.card_view_feed_topic, parent, false);
                return new TopicViewHolder(view);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled");
        // Detaches the Firebase listeners so a holder waiting in the pool stops receiving updates
        // for the item it last showed. Other holder types keep no listeners.
        if (holder instanceof TopicViewHolder) removeFirebaseListeners((TopicViewHolder) holder);
    }

    /**
     * Each reference and listener is checked in pairs, so this can run on a holder that was never
     * bound. The references are left in place, and setupFirebaseListenerForSocialStat replaces
     * them on the next bind.
     */
    public void removeFirebaseListeners(TopicViewHolder holder) {
        if (holder.dbCommentCount != null && holder.mFirebaseListenerCommentCount != null)
            holder.dbCommentCount.removeEventListener(holder.mFirebaseListenerCommentCount);
        if (holder.dbLikeStatus != null && holder.mFirebaseListenerLikeStatus != null)
            holder.dbLikeStatus.removeEventListener(holder.mFirebaseListenerLikeStatus);
        if (holder.dbLikeCount != null && holder.mFirebaseListenerLikeCount != null)
            holder.dbLikeCount.removeEventListener(holder.mFirebaseListenerLikeCount);
    }

    public void setOnItemClickListener(OnTopicItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Fills a topic or story card and then starts its live social stats. Returns early while the
     * activity is missing or finishing, because image loading and remote lookups below need a live
     * activity.
     */
    public void bindTopicViewHolder(final TopicViewHolder topicViewHolder, final FeedItem item) {
        if (mActivity == null || mActivity.isFinishing())
            return;
        if (topicViewHolder == null || item == null)
            return;

        // The relative time text is built only when a latest comment time exists; otherwise the
        // duration field is blank.
        String commentDuration = !TextUtils.isEmpty(item.getLatest_comment_time()) ? Utils.getTimeSpanText(item.getLatest_comment_time(), false) : "";
        // The user name is wrapped in a font color tag and followed by a non-breaking space, then
        // parsed as HTML below.
        String commentMessage = "<font color='#4a8801'>" + item.getLatest_user_name() + "</font> &nbsp; " + item.getLatest_comment();
        // Android N and later use the flags overload of fromHtml; older releases only have the
        // single-argument form.
        Spanned txtSpanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(commentMessage, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(commentMessage);

        Spanned txtMsgSpanned = null;
        // Only story cards treat the message as HTML; other types show it as plain text in
        // textTitle.
        if (item.getCard_type().equals("story")) {
            txtMsgSpanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(item.getMessage(), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(item.getMessage());
        }

        topicViewHolder.listener = mItemClickListener;
        // recycle must run before the lookups by resource id below (owner_viewGroup,
        // sep_social_comment and the comment panels), because it points the shared AQuery at this
        // card's container.
        aq.recycle(topicViewHolder.container);
        // The container keeps the whole FeedItem under tag_id_feed_topic_item and the post id in
        // its plain tag; the two tag slots are separate.
        aq.id(topicViewHolder.container).tag(R.string.tag_id_feed_topic_item, item);
        aq.id(topicViewHolder.container).tag(item.getId_post());
        aq.id(topicViewHolder.imgLike).tag(R.string.tag_id_feed_topic_item, item);
        aq.id(topicViewHolder.imgComment).tag(item.getId_post());
        aq.id(topicViewHolder.imgShare).tag(R.string.tag_id_feed_topic_item, item);
        aq.id(topicViewHolder.imgRemote).tag(R.string.tag_id_feed_topic_item, item);
        aq.id(topicViewHolder.textCommentAddHint).tag(item.getId_post());
        aq.id(topicViewHolder.imgLikeCount).tag(item.getId_post());
        // The like count at bind time is kept as a tag, separate from the text the Firebase
        // listener updates later.
        aq.id(topicViewHolder.textLikeCount).tag(item.getLikes());

        boolean hasView = item.getViews() > 0;
        // The view counter is hidden when the count is zero or negative.
        aq.id(topicViewHolder.textViewCount).visibility(hasView ? View.VISIBLE : View.GONE);
        aq.id(topicViewHolder.textViewCount).text("ดู " + Utils.formatDecimal(item.getViews()) + " ครั้ง").typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(topicViewHolder.textCommentCount).typeface(MyApplication.FONT_MAIN_REGULAR);

        aq.id(topicViewHolder.textTopicCategory).text(item.getTopic_category()).typeface(MyApplication.FONT_MAIN_BOLD);

        if (!TextUtils.isEmpty(item.getOwner_name())) {
            // Found through the AQuery root set by recycle above, so this toggles only the owner
            // group inside this card.
            aq.id(R.id.owner_viewGroup).visibility(View.VISIBLE);
            aq.id(topicViewHolder.textOwnerName).text(item.getOwner_name()).typeface(MyApplication.FONT_MAIN_BOLD);
        } else {
            aq.id(R.id.owner_viewGroup).visibility(View.GONE);
        }

        if (item.getCard_type().equals("story") && txtMsgSpanned != null)
            aq.id(topicViewHolder.textTitle).text(txtMsgSpanned).typeface(MyApplication.FONT_MAIN_REGULAR);
        else
            aq.id(topicViewHolder.textTitle).text(item.getMessage()).typeface(MyApplication.FONT_MAIN_REGULAR);

        if (mActivity != null && mActivity instanceof TopicPageActivity) {
            // TopicPageActivity shows the description on one line; other screens allow up to 50
            // lines.
            topicViewHolder.textEpisodeDesc.setMaxLines(1);
        } else {
            topicViewHolder.textEpisodeDesc.setMaxLines(50);
        }

        // With no EPG description, the formatted start date is shown in its place; the coming-up
        // branch below clears it again.
        String descEpisode = !TextUtils.isEmpty(item.getDesc_epg_th()) ? item.getDesc_epg_th() : Utils.formatLongThaiDateBE(item.getEpg_start());
        aq.id(topicViewHolder.textEpisodeName).text(item.getNam_epg_th()).typeface(MyApplication.FONT_MAIN_BOLD);
        updateChannelNumber(item, topicViewHolder);
        aq.id(topicViewHolder.textEpisodeDesc).text(descEpisode).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(topicViewHolder.episodeDateTextView).text("").typeface(MyApplication.FONT_SUKHUMVITSET_BOLD);

        Date toDay = new Date();
        // Today's and the start date's short forms are compared as text, so any start time on the
        // same calendar day is shown with the fixed same-day label instead of the date.
        Date startDate = Globals.getDateFromString(item.getEpg_start(), Globals.getDateFormat());

        String today = Utils.formatShorterThaiDate(toDay);
        String startShorterThaiDate = Utils.formatShorterThaiDate(startDate);

        String dateText = startShorterThaiDate;
        String fTime = Utils.formatTime(startDate);

        if (dateText.equals(today)) dateText = "วันนี้";

        //live
        if (item.getLive_ep_flag() == 1) {
            // Live episodes show the live icon and the remote button and hide the date text; the
            // remote icon turns green when either remote source reports a device.
            aq.id(topicViewHolder.episodeDateImageView).image(R.drawable.icon_live_red);
            aq.id(topicViewHolder.imgRemote).visibility(View.VISIBLE);
            aq.id(topicViewHolder.episodeDateTextView).visibility(View.GONE);

            if (mActivity != null) {
                BLRemote blRemote = BLRemote.Companion.getInstant(mActivity);
                boolean hasBatteryDevice = blRemote.foundDefaultDevice();
                // A device counts as present if TCRemote reports a jack or BLRemote has a default
                // device; either one is enough.
                boolean hasDevice = TCRemote.Companion.getInstant(mActivity).getHasJack() || hasBatteryDevice;
                topicViewHolder.setImageRemoteStatus(hasDevice);
            }
        } else {
            // Non-live cards hide the remote button and show the date, which then depends on where
            // the start time falls relative to now.
            aq.id(topicViewHolder.imgRemote).visibility(View.GONE);
            aq.id(topicViewHolder.episodeDateTextView).visibility(View.VISIBLE);

            //vod
            if (isVOD(toDay, startDate)) {
                // A start time in the past counts as on-demand and shows the date without a time.
                aq.id(topicViewHolder.episodeDateImageView).image(R.drawable.icon_vod_blue);
                aq.id(topicViewHolder.episodeDateTextView).text(dateText);

                //coming up
                if (TextUtils.isEmpty(item.getEpg_video_url())) {
                    // A past episode with no video URL is treated as coming up: orange icon, no
                    // date, and no fallback date in the description when the EPG gave none.
                    aq.id(topicViewHolder.episodeDateImageView).image(R.drawable.icon_coming_up_orange);
                    aq.id(topicViewHolder.episodeDateTextView).gone();

                    if (TextUtils.isEmpty(item.getDesc_epg_th()))
                        aq.id(topicViewHolder.textEpisodeDesc).text("");
                }
            } else if (isUpcoming(toDay, startDate)) {
                // A future start shows the date label and time joined by a comma. If the start
                // time equals now, or the dates can't be compared, neither branch runs.
                aq.id(topicViewHolder.episodeDateImageView).image(R.drawable.icon_coming_up_orange);
                aq.id(topicViewHolder.episodeDateTextView).text(String.format("%s, %s", dateText, fTime));
            }
        }

        // The category text is set above and then hidden here, so changing the text alone has no
        // visible effect.
        aq.id(topicViewHolder.textTopicCategory).gone(); //do not display topic category
        if (item.getOwner_img() != null && !item.getOwner_img().isEmpty())
            aq.id(topicViewHolder.imgAvatar).image(item.getOwner_img(), true, false, 96, R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);
        else
            aq.id(topicViewHolder.imgAvatar).image(R.drawable.icon_profile_default);
        // The cover goes through Glide with memory-aware settings, while the other images use
        // AQuery.
        loadImgCover(topicViewHolder, item.getEpg_image());
        aq.id(topicViewHolder.imgLogo).image(item.getChannel_image(), true, false, 160, R.drawable.no_image, null, AQuery.FADE_IN_NETWORK);

        // These like values from the item are replaced further down, before the Firebase listeners
        // attach.
        if (item.getLike_flag() == 0)
            aq.id(topicViewHolder.imgLike).image(R.drawable.icon_like_off);
        else
            aq.id(topicViewHolder.imgLike).image(R.drawable.icon_like_on);

        if (item.getLikes() != 0) {
            aq.id(topicViewHolder.imgLikeCount).visible();
            aq.id(topicViewHolder.textLikeCount).text(Utils.formatCount(item.getLikes())).visible().typeface(MyApplication.FONT_MAIN_REGULAR);
        } else {
            aq.id(topicViewHolder.imgLikeCount).gone();
            aq.id(topicViewHolder.textLikeCount).gone();
        }

        if (item.getFlag_reminder())
            aq.id(topicViewHolder.imgReminder).image(R.drawable.icon_alarm_clock_on);
        else
            aq.id(topicViewHolder.imgReminder).image(R.drawable.icon_alarm_clock);

        // The play icon shows for live episodes and for any episode with a video URL.
        if (item.getLive_ep_flag() != 1 && TextUtils.isEmpty(item.getEpg_video_url())) {
            aq.id(topicViewHolder.imgPlay).gone();
        } else {
            aq.id(topicViewHolder.imgPlay).visible();
        }

        aq.id(topicViewHolder.seeMoreButton).typeface(MyApplication.FONT_SUKHUMVITSET_MEDIUM);
        //see more is hidden for non on-demand and upcoming programs
        if(item.getOndemand() == 1) {
            aq.id(topicViewHolder.seeMoreButton).visible();
            // On-demand cards lose the button only when they are not live and start in the future.
            if (item.getLive_ep_flag() == 0 && isUpcoming(toDay, startDate)) {
                aq.id(topicViewHolder.seeMoreButton).gone();
            }
        } else {
            aq.id(topicViewHolder.seeMoreButton).gone();
        }
        //******************************** social ********************************
        aq.id(topicViewHolder.imgMemberAvatar).image(Globals.getMemberProfileUrl(), true, false, 96, R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);
        // An empty or null commenter image falls back to the default profile drawable, not to a
        // network load.
        if (item.getLatest_user_img() != null && !item.getLatest_user_img().isEmpty())
            aq.id(topicViewHolder.imgCommentAvatar).image(item.getLatest_user_img(), true, false, 96, R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);
        else
            aq.id(topicViewHolder.imgCommentAvatar).image(R.drawable.icon_profile_default);
        aq.id(topicViewHolder.textCommentDuration).text(commentDuration).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(topicViewHolder.textCommentMessage).text(txtSpanned).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(topicViewHolder.textCommentAddHint).typeface(MyApplication.FONT_MAIN_REGULAR);
        // The separator above the comments is kept only on TopicPageActivity; the latest-comment
        // panel below is hidden on every screen.
        if (mActivity != null && !(mActivity instanceof TopicPageActivity))
            aq.id(R.id.sep_social_comment).gone();
        aq.id(R.id.panel_latest_comment).gone();

        aq.id(R.id.panel_fake_comment_box).gone();
        // This AQuery is rooted at the window's root view, not the card, so icon_send and
        // icon_sticker can be views outside the card; they are set again on every topic bind.
        AQuery parentAQ = new AQuery(topicViewHolder.container.getRootView());
        parentAQ.id(R.id.icon_send).gone();
        parentAQ.id(R.id.icon_sticker).visible();

        // Counts and like status are zeroed here so that a recycled holder does not show the
        // previous item's numbers until the Firebase listeners report.
        topicViewHolder.setCommentCount(0);
        aq.id(topicViewHolder.imgLikeCount).gone();
        aq.id(topicViewHolder.textLikeCount).gone();
        // Writing like_flag back into the item makes the model match the card until the like
        // status listener sets it again.
        item.setLike_flag(0);
        aq.id(topicViewHolder.imgLike).image(R.drawable.icon_like_off);

        // ****************************** Firebase ******************************
        setupFirebaseListenerForSocialStat(topicViewHolder, item);
    }

    /**
     * Attaches three Firebase value listeners to the holder, keyed by the item's id_epg, and
     * stores each reference and listener on the holder. Each listener is removed before its
     * replacement is added, so a rebound holder never keeps listening to the previous item.
     */
    private void setupFirebaseListenerForSocialStat(final TopicViewHolder topicViewHolder, final FeedItem topic) {
        FirebaseDatabase database = MyFirebaseDBUtil.INSTANCE.getDatabase();

        //remove listener
        if (topicViewHolder.dbCommentCount != null && topicViewHolder.mFirebaseListenerCommentCount != null) {
            topicViewHolder.dbCommentCount.removeEventListener(topicViewHolder.mFirebaseListenerCommentCount);
        }
        //add listener
        topicViewHolder.dbCommentCount = database.getReference("comment_out/" + topic.getId_epg());
        // Listens on comment_out/<id_epg>; the number of children there is the comment count.
        topicViewHolder.mFirebaseListenerCommentCount = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // The key check ignores a snapshot for any other node; id_epg is concatenated
                    // with "" so it can be compared as a string.
                    if (dataSnapshot.getKey().equals("" + topic.getId_epg())) {
                        // getChildrenCount returns a long and is narrowed to int before it is
                        // stored in the item.
                        int commentCount = (int) dataSnapshot.getChildrenCount();
                        topic.setComments(commentCount);
                        topicViewHolder.setCommentCount(commentCount);
                    }
                } catch (Exception e) {
                    // Errors are only logged, so the card keeps the zero count set during binding.
                    Utils.logError(TAG, e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
            }
        };
        // A value listener is called once with the current data and then on every change, so the
        // card fills in shortly after binding.
        topicViewHolder.dbCommentCount.addValueEventListener(topicViewHolder.mFirebaseListenerCommentCount);

        //remove listener
        if (topicViewHolder.dbLikeStatus != null && topicViewHolder.mFirebaseListenerLikeStatus != null) {
            topicViewHolder.dbLikeStatus.removeEventListener(topicViewHolder.mFirebaseListenerLikeStatus);
        }
        //add listener
        topicViewHolder.dbLikeStatus = database.getReference("like/" + topic.getId_epg() + "/" + Globals.getFirebaseUID());
        // Listens on like/<id_epg>/<member uid>, the member's own like entry for this episode.
        topicViewHolder.mFirebaseListenerLikeStatus = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getKey() != null && dataSnapshot.getValue() != null) {
                    // A like counts only when the parent key is this episode and the stored value,
                    // as text, equals the entry's key, which here is the member's uid.
                    if (dataSnapshot.getRef().getParent().getKey().equals("" + topic.getId_epg()) && dataSnapshot.getKey().equals(dataSnapshot.getValue().toString())) {
                        topic.setLike_flag(1);
                        aq.id(topicViewHolder.imgLike).image(R.drawable.icon_like_on);
                        return;
                    }
                }
                // A missing entry, a null value or a mismatched value all clear the like flag and
                // show the off icon.
                topic.setLike_flag(0);
                aq.id(topicViewHolder.imgLike).image(R.drawable.icon_like_off);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
            }
        };
        topicViewHolder.dbLikeStatus.addValueEventListener(topicViewHolder.mFirebaseListenerLikeStatus);

        //remove listener
        if (topicViewHolder.dbLikeCount != null && topicViewHolder.mFirebaseListenerLikeCount != null) {
            topicViewHolder.dbLikeCount.removeEventListener(topicViewHolder.mFirebaseListenerLikeCount);
        }
        //add listener
        topicViewHolder.dbLikeCount = database.getReference("like/" + topic.getId_epg());
        // Listens on like/<id_epg>; each child there is one member's like, so the child count is
        // the like count.
        topicViewHolder.mFirebaseListenerLikeCount = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getKey().equals("" + topic.getId_epg())) {
                    int likeCount = (int) dataSnapshot.getChildrenCount();
                    topic.setLikes(likeCount);
                    // A count of zero hides both the like icon and its number, matching the rule
                    // used at bind time.
                    if (likeCount != 0) {
                        aq.id(topicViewHolder.imgLikeCount).visible();
                        aq.id(topicViewHolder.textLikeCount).text(Utils.formatCount(topic.getLikes())).visible().typeface(MyApplication.FONT_MAIN_REGULAR);
                    } else {
                        aq.id(topicViewHolder.imgLikeCount).gone();
                        aq.id(topicViewHolder.textLikeCount).gone();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
            }
        };
        topicViewHolder.dbLikeCount.addValueEventListener(topicViewHolder.mFirebaseListenerLikeCount);
    }

    /**
     * Fills a community card from the item's JSON. The title typeface is set even when there is no
     * JSON; with none, the inner adapter keeps whatever list it had before.
     */
    private void bindCommunityViewHolder(CommunityViewHolder holder, FeedItem item) {
        if (holder == null || item == null) return;
        aq.id(holder.textTitle).typeface(MyApplication.FONT_MAIN_BOLD);

        if (item.getJson_data() == null || item.getJson_data().isEmpty()) return;
        try {
            JSONObject jsonObj = new JSONObject(item.getJson_data());
            List<CommunityItem> itemList = Globals.getCommunityItemListFromJSON(jsonObj);
            // The list parsed from JSON replaces the community adapter's data; a JSON error is
            // only logged and leaves the old list.
            holder.adapterCommunity.setData(itemList);

        } catch (JSONException e) {
            Utils.logError(TAG, e);
        }
    }

    /**
     * Shows an InMobi native ad that was loaded before binding, or collapses the card when loading
     * did not succeed.
     */
    private void bindAdsInmobiViewHolder(RecyclerView.ViewHolder holder, FeedItem item, int position) {
        InMobiAdvertiseViewHolder inmobiHolder = (InMobiAdvertiseViewHolder) holder;

        InMobiFeedItem inmobiItem = (InMobiFeedItem) item;
        Log.d(TAG, "inmobi bindAdsInmobiViewHolder position=" + position + " , " + inmobiItem.getMLoadSucceeded());
        if (!inmobiItem.getMLoadSucceeded()) {
            // Collapses the card to zero height so a failed ad leaves no gap in the feed.
            inmobiHolder.gone();
        } else {
            InMobiNative nativeStrand = inmobiItem.getMNativeStrand();
            try {
                inmobiHolder.textTitle.setText(nativeStrand.getAdTitle());
                inmobiHolder.textDescription.setText(nativeStrand.getAdDescription());

                //get width for nativeStrand
                int inmobiWidthForNativeStrand = inmobiHolder.getContentWidth();
                // The width is either the measured content width or an estimate from the parent
                // when the content is not yet laid out.
                Log.d(TAG, "inmobi bindAdsInmobiViewHolder width=" + inmobiWidthForNativeStrand);

                // The SDK builds the ad view at the computed width, using the content frame and
                // the RecyclerView as parents.
                View primaryView = nativeStrand.getPrimaryViewOfWidth(inmobiHolder.rootView.getContext(), inmobiHolder.content, inmobiHolder.parent, inmobiWidthForNativeStrand);
                // Old views are removed first so the frame never holds two ad views after a
                // rebind.
                inmobiHolder.content.removeAllViews();
                inmobiHolder.content.addView(primaryView);
                // visible restores full height and margins in case an earlier bind collapsed this
                // holder.
                inmobiHolder.visible();

            } catch (Exception e) {
                // On failure the holder keeps its current visibility and content; only the message
                // is logged.
                Log.e(TAG, "inmobi bindAdsInmobiViewHolder " + e.getMessage());
            }
        }
    }

    /**
     * Requests a list of ads for this card once and fills its carousel. Returns at once once data
     * exists or gone() has run, since both set isDataExist.
     */
    private void bindAdsViewHolder(final AdvertiseViewHolder adsViewHolder, final FeedItem item, final int position) {
        if (adsViewHolder == null || item == null) return;
        // Once a holder has data, or has been collapsed by gone(), it never requests ads again.
        // It is not recycled, so it is never bound at another position.
        if (adsViewHolder.isDataExist) return;
        // The holder is kept out of the recycle pool, so the response always lands on the card
        // that made the request.
        adsViewHolder.setIsRecyclable(false);

        aq.id(adsViewHolder.textTitle).typeface(MyApplication.FONT_MAIN_BOLD);

        //set scroll listener for parent scroll view
        if (mParentFeedRecyclerView != null && adsViewHolder.adapterAdvertise != null) {
            // Because of the guard above, this runs only once per holder, so the parent
            // RecyclerView does not collect duplicate listeners from rebinds.
            mParentFeedRecyclerView.addOnScrollListener(adsViewHolder.adapterAdvertise.getScrollListener());
        }

        // The app name, screen id, device UUID, nearby community tags and position make up the
        // request.
        String screenTitle = getAppName();
        String screenId = getAppScreen();
        String uuid = Globals.getUUID();
        String[] tags = getTags(position);

        // The inner adapter gets the same screen id and app name that go into the request.
        adsViewHolder.adapterAdvertise.app_screen = screenId;
        adsViewHolder.adapterAdvertise.app_name = screenTitle;
        final GetAdvertiseRequest request = new GetAdvertiseRequest(screenTitle, screenId, uuid, tags, position);

        Call<GetAdvertiseResponse> call = getCallAdvertiseResponse(request);
        Callback<GetAdvertiseResponse> callback = new Callback<GetAdvertiseResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetAdvertiseResponse> call, @NonNull Response<GetAdvertiseResponse> response) {
                // An unsuccessful HTTP response or an empty body collapses the card; gone() also
                // sets isDataExist, so no retry follows.
                if (!response.isSuccessful() || response.body() == null) {
                    adsViewHolder.gone();
                    return;
                }
                // Any non-zero code in the body is treated as having no ads.
                if (response.body().getCode() != 0) {
                    adsViewHolder.gone();
                    Log.w(TAG, "No Advertise Info gone");
                } else {
                    try {
                        ArrayList<Advertise> items = response.body().getData();
                        if (items != null && !items.isEmpty()) {
                            // The position is passed along with the ads; isDataExist is set only
                            // after data is actually present.
                            adsViewHolder.adapterAdvertise.setData(items, position);
                            adsViewHolder.isDataExist = true;
                            if (items.size() == 1) {
                                // With exactly one ad, the carousel switches to a 4:3 shape.
                                adsViewHolder.size43();
                            }
                        } else {
                            adsViewHolder.gone();
                        }
                    } catch (Exception e) {
                        adsViewHolder.gone();
                        Utils.logError(TAG, e);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetAdvertiseResponse> call, @NonNull Throwable t) {
                // A failed call only logs, leaving isDataExist false, so the next bind of this
                // holder sends a new request.
                Log.w(TAG, "FAILED to get Advertise Info");
            }
        };

        // AppDataModel receives the request together with the prepared call and callback.
        AppDataModel.Companion.getInstance().getAdvertise(request, call, callback);
    }

    /**
     * Parses a Reward from the item's JSON and hands it to the shared RewardAdapter to fill the
     * holder. A missing or empty JSON string leaves the holder as it was.
     */
    private void bindRewardViewHolder(final RewardViewHolder rewardViewHolder, final FeedItem item, final int position) {
        if (rewardViewHolder == null || item == null) return;

        if (item.getJson_data() == null || item.getJson_data().isEmpty()) return;
        try {
            // Dates in the reward JSON must match yyyy-MM-dd HH:mm:ss; any other format makes Gson
            // throw, which the catch below logs.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            Reward reward = gson.fromJson(item.getJson_data(), Reward.class);

            // The reward adapter belongs to this feed adapter. It is created once, using the
            // first available activity and click listener.
            if (mRewardAdapter == null) {
                // Falls back to the fragment's activity; if both are null, the
                // NullPointerException is caught and logged, and the card is left unbound.
                Activity activity = (mActivity != null) ? mActivity : mFragment.getActivity();
                mRewardAdapter = new RewardAdapter(activity, RewardAdapter.MODE_REWARD_FEED);
                mRewardAdapter.setOnRewardClickListener(mRewardClickListener);
            }
            mRewardAdapter.onBindRewardViewHolder(rewardViewHolder, reward);

        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

    }

    /**
     * Loads the cover with Glide at a 16:9 size based on the widest allowed cover. Any exception
     * is swallowed, which leaves the view cleared.
     */
    private void loadImgCover(TopicViewHolder holder, String url) {
        try {
            // Clearing comes first so a pending load from the holder's previous item cannot land
            // on the new card, even if the method returns early next.
            Glide.clear(holder.imgCover);

            if (mActivity == null || mActivity.isFinishing()) return;

            boolean lowRAM = Utils.getAvailableMemoryInfo(mActivity).lowMemory;
            int memory = Utils.getVmMemorySizeClass(mActivity);

            int maxWidth = Globals.maxCoverImageWidth(mActivity);
            // Example: a max width of 1080 gives 1080 * 9 / 16 = 607.5, truncated to 607 pixels
            // high.
            int desiredHeight = (int) (maxWidth * 9.0 / 16);
            // Skips Glide's memory cache when the system reports low memory or the VM memory class
            // is 48 MB or less; the error and placeholder cover failures and slow loads.
            Glide.with(mActivity).load(url).error(R.drawable.no_image).placeholder(R.color.gray_light).fitCenter().override(maxWidth, desiredHeight).skipMemoryCache(lowRAM || memory <= 48).into(holder.imgCover);
        } catch (Exception e) {

        }
    }

    /**
     * True only when now is strictly after start. A null date throws inside the try, is logged,
     * and gives false.
     */
    private boolean isVOD(Date current, Date start) {
        try {
            return current.getTime() > start.getTime();
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
        return false;
    }

    /**
     * True only when now is strictly before start; like isVOD, a null date gives false, so a start
     * equal to now is neither.
     */
    private boolean isUpcoming(Date current, Date start) {
        try {
            return current.getTime() < start.getTime();
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        return false;
    }

    /**
     * Shows the set-top box name and channel number for the item's channel when the remote profile
     * is ready. A channel number of 0 hides the view.
     */
    private void updateChannelNumber(FeedItem item, TopicViewHolder topicViewHolder) {
        TCRemote remote = TCRemote.Companion.getInstant(mActivity);
        if (remote.isReadyProfile()) {
            int chNumber = remote.getChNumberWithChName(item.getNam_channel_th());
            Log.d(TAG, item.getNam_channel_th() + "(" + chNumber + ")");
            String stbName = remote.getCurrentStbName();
            // 0 is the value checked here to mean no channel number, and the view is hidden.
            if (chNumber == 0) {
                aq.id(topicViewHolder.textChannelNumber).visibility(View.GONE);
            } else {
                String received = "กล่อง " + stbName + " ช่องหมายเลข " + chNumber;
                aq.id(topicViewHolder.textChannelNumber).text(received).typeface(MyApplication.FONT_MAIN_REGULAR)
                        .textColorId(R.color.color_green_channel_number);
                aq.id(topicViewHolder.textChannelNumber).visibility(View.VISIBLE);
            }
        } else {
            // Without a ready profile a fixed setup hint is shown instead; visibility is not
            // changed here, so the view keeps its last visibility.
            aq.id(topicViewHolder.textChannelNumber).text("[ตั้งค่ากล่องและจานเพื่อแสดงหมายเลขช่อง]").typeface(MyApplication.FONT_MAIN_REGULAR)
                    .textColorId(R.color.color_topic_gray_text);

        }
    }

    private Call<GetAdvertiseResponse> getCallAdvertiseResponse(GetAdvertiseRequest request) {
        // A new service is built from WebAppServer for each ad request.
        return WebAppServer.INSTANCE.createService().getAdvertise(request);
    }

    //**********************************************************************************************
    // Callback Listener
    //**********************************************************************************************
    public interface OnTopicItemClickListener {
        /**
         * Every position passed here is the holder's layout position from TopicViewHolder.onClick,
         * and each call is made only when a listener is set.
         */
        void onTopicItemClick(View view, int position);

        void onTopicLikeClick(View view, int position);

        /**
         * Receives the clicked reminder icon itself rather than the container.
         */
        void onTopicReminderClick(final ImageView imgReminder, int position);

        /**
         * Called for both the comment icon and the comment hint, always with the card container as
         * the view.
         */
        void onTopicAddCommentClick(View view, int position);

        void onTopicRemoteControllerClick(View view, int position);

        /**
         * bmpShare is never null here: onClick skips the call when no bitmap could be made.
         */
        void onTopicShareClick(View view, int position, Bitmap bmpShare);

        void onEpisodeDescClick(View view, int position);

        /**
         * Carries no view or position, so the host cannot tell which card was tapped.
         */
        void onChannelNumberClick();

        /**
         * Receives the card container, not the button that was tapped.
         */
        void onSeeMoreButtonClick(final View container, int position);
    }

    //**********************************************************************************************
    // Class TopicViewHolder
    //**********************************************************************************************
    public static class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Assigned on every bind from the adapter's current listener, so a later
         * setOnItemClickListener takes effect as cards rebind.
         */
        public OnTopicItemClickListener listener;
        public TextView textTopicCategory;
        public TextView textTitle;
        public TextView textOwnerName;
        public TextView textEpisodeName;
        public TextView textChannelNumber;
        public TextView textEpisodeDesc;
        public ImageView episodeDateImageView;
        public TextView episodeDateTextView;
        public TextView textCommentCount;
        public TextView textLikeCount;
        public ImageView imgLikeCount;
        public TextView textViewCount;
        public TextView seeMoreButton;

        public CircleImageView imgAvatar;
        public ImageView imgCover;
        public ImageView imgLogo;
        public ImageView imgLike;
        /**
         * Kept private; the adapter sets its image through the enclosing class, which can reach
         * private members of a nested class.
         */
        private final ImageView imgReminder;
        public View container;
        public CircleImageView imgMemberAvatar;

        public ImageView imgComment;
        public ImageView imgShare;
        public ImageView imgRemote;
        public CircleImageView imgCommentAvatar;
        public TextView textCommentMessage;
        public TextView textCommentDuration;
        public TextView textCommentAddHint;
        public ImageView imgPlay;

        //firebase
        public DatabaseReference dbCommentCount = null;
        /**
         * Each reference is kept with its listener so that removeFirebaseListeners and the next
         * bind can detach exactly what was attached.
         */
        public DatabaseReference dbLikeStatus = null;
        public DatabaseReference dbLikeCount = null;

        public ValueEventListener mFirebaseListenerCommentCount = null;
        public ValueEventListener mFirebaseListenerLikeCount = null;
        public ValueEventListener mFirebaseListenerLikeStatus = null;
        /**
         * Mirrors the last value given to setCommentCount; increaseCommentCount does not change
         * it.
         */
        long commentCount = 0;

        /**
         * Looks up every view once and sets this holder as click listener. icon_like,
         * icon_reminder and topic_container must exist in every layout used, or the constructor
         * throws; the others are optional.
         */
        public TopicViewHolder(View cardView) {
            super(cardView);
            textTopicCategory = cardView.findViewById(R.id.text_topic_category);
            textTitle = cardView.findViewById(R.id.text_title);
            textOwnerName = cardView.findViewById(R.id.text_owner_name);
            textEpisodeName = cardView.findViewById(R.id.text_episode_name);
            textChannelNumber = cardView.findViewById(R.id.text_channel_number);
            // The channel number view is optional, so its click listener is set only when the
            // layout has one.
            if (textChannelNumber != null) textChannelNumber.setOnClickListener(this);

            textEpisodeDesc = cardView.findViewById(R.id.text_episode_desc);
            episodeDateImageView = cardView.findViewById(R.id.imageView_episode_date);
            episodeDateTextView = cardView.findViewById(R.id.textview_episode_date);
            textCommentCount = cardView.findViewById(R.id.text_comment_count);
            textLikeCount = cardView.findViewById(R.id.text_like_count);
            imgLikeCount = cardView.findViewById(R.id.text_like_count_icon);
            textViewCount = cardView.findViewById(R.id.text_view_count);
            seeMoreButton = cardView.findViewById(R.id.seeMoreButton);

            if(seeMoreButton != null) seeMoreButton.setOnClickListener(this);

            imgAvatar = cardView.findViewById(R.id.icon_avatar);
            imgCover = cardView.findViewById(R.id.image_cover);
            imgLogo = cardView.findViewById(R.id.image_logo);
            imgLike = cardView.findViewById(R.id.icon_like);
            imgLike.setOnClickListener(this);
            imgReminder = cardView.findViewById(R.id.icon_reminder);
            imgReminder.setOnClickListener(this);
            container = cardView.findViewById(R.id.topic_container);
            container.setOnClickListener(this);

            imgMemberAvatar = cardView.findViewById(R.id.image_member_avatar);
            // If the layout has no comment icon, the NullPointerException is swallowed and
            // imgComment stays null.
            try {
                imgComment = cardView.findViewById(R.id.icon_comment);
                imgComment.setOnClickListener(this);
            } catch (Exception e) {
            }

            // Assignments stop at the first failure: if icon_share is missing, the remote and hint
            // views get no click listener and imgPlay is never looked up.
            try {
                imgShare = cardView.findViewById(R.id.icon_share);
                imgRemote = cardView.findViewById(R.id.icon_remote);
                imgCommentAvatar = cardView.findViewById(R.id.image_comment_avatar);
                textCommentMessage = cardView.findViewById(R.id.text_comment_message);
                textCommentDuration = cardView.findViewById(R.id.text_comment_duration);
                textCommentAddHint = cardView.findViewById(R.id.text_comment_hint);


                imgShare.setOnClickListener(this);
                imgRemote.setOnClickListener(this);
                textCommentAddHint.setOnClickListener(this);

                imgPlay = cardView.findViewById(R.id.icon_play);

            } catch (Exception e) {
            }

        }

        /**
         * Green when a device is found, plain otherwise; a missing remote view is only logged.
         */
        public void setImageRemoteStatus(boolean hasDevice) {
            int id = (hasDevice) ? R.drawable.icon_remote_green : R.drawable.icon_remote;
            try {
                imgRemote.setImageResource(id);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        /**
         * The drawing cache is copied before it is destroyed, because the cache bitmap belongs to
         * the view. Returns null if no cache could be built, and then leaves caching enabled.
         */
        public Bitmap takeScreenShot(View view) {
            Bitmap bm = null;
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            view.buildDrawingCache();
            if (view.getDrawingCache() == null)
                return bm;
            bm = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
            return bm;
        }

        /**
         * Tries the Glide bitmap of the cover first, then a snapshot of the cover view, then the
         * logo's bitmap. Returns null only when all three fail.
         */
        Bitmap getFeedBitmap() {
            Bitmap bmp = null;
            try {
                // Throws ClassCastException when the cover shows a placeholder or error drawable
                // rather than a loaded Glide bitmap, and NullPointerException when it shows
                // nothing; both lead to the fallbacks.
                bmp = ((GlideBitmapDrawable) imgCover.getDrawable()).getBitmap();
            } catch (Exception e) {
                Utils.logError(TAG, e);

                bmp = takeScreenShot(imgCover);
                if (bmp != null) return bmp;
                try {
                    bmp = ((BitmapDrawable) imgLogo.getDrawable()).getBitmap();
                } catch (Exception e1) {
                    Utils.logError(TAG, e1);
                    return null;
                }
            }
            return bmp;
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id; all branches except share and channel number pass the layout
            // position, which reflects the position at the last layout.
            switch (v.getId()) {
                case R.id.icon_like:
                    if (listener != null) listener.onTopicLikeClick(v, getLayoutPosition());
                    break;

                case R.id.icon_reminder:
                    if (listener != null)
                        listener.onTopicReminderClick((ImageView) v, getLayoutPosition());
                    break;

                case R.id.seeMoreButton:
                    if (listener != null)
                        listener.onSeeMoreButtonClick(container, getLayoutPosition());
                    break;

                case R.id.text_channel_number:
                    if (listener != null)
                        listener.onChannelNumberClick();
                    break;

                //region social
                case R.id.icon_comment:
                case R.id.text_comment_hint:
                    if (listener != null)
                        listener.onTopicAddCommentClick(container, getLayoutPosition());
                    break;

                case R.id.icon_remote:
                    if (listener != null)
                        listener.onTopicRemoteControllerClick(v, getLayoutPosition());
                    break;

                case R.id.icon_share:
                    if (listener != null) {
                        Bitmap bmpShare = getFeedBitmap();
                        // Sharing is dropped silently when no bitmap could be made.
                        if (bmpShare == null) break;
                        listener.onTopicShareClick(v, getLayoutPosition(), bmpShare);
                    }
                    break;
                //endregion

                default:
                    // The container and any other view with this holder as listener end up here.
                    if (listener != null)
                        listener.onTopicItemClick(container, getLayoutPosition());
            }
        }

        /**
         * Reads the count back from the displayed text rather than from commentCount; when the
         * text does not parse, counting restarts from 0, giving 1.
         */
        public void increaseCommentCount() {
            int commentCount = 0;
            try {
                commentCount = Integer.parseInt(textCommentCount.getText() + "");
            } catch (Exception e) {
            }

            commentCount++;
            textCommentCount.setText(Utils.formatCount(commentCount) + " ความคิดเห็น");
            textCommentCount.setVisibility((commentCount == 0) ? View.GONE : View.VISIBLE);
        }

        /**
         * Stores the count and shows it with the comment suffix; a count of zero hides the text
         * view.
         */
        public void setCommentCount(long count) {
            commentCount = count;
            textCommentCount.setText(Utils.formatCount(count) + " ความคิดเห็น");
            textCommentCount.setVisibility((count == 0) ? View.GONE : View.VISIBLE);
        }

        public long getCommentCount() {
            return commentCount;
        }
    }

    //**********************************************************************************************
    // Class AdvertiseViewHolder
    //**********************************************************************************************
    public static class AdvertiseViewHolder extends RecyclerView.ViewHolder implements AdvertiseAdapter.OnAdvertiseClickListener {
        public TextView textTitle;
        public RecyclerView recyclerViewAdvertise;
        public AdvertiseAdapter adapterAdvertise;
        public LinearLayoutManager advertiseLayoutManager;
        /**
         * Set by a successful response and by gone(); once true, bindAdsViewHolder never requests
         * ads for this holder again.
         */
        public boolean isDataExist = false;
        public View rootView;
        private Fragment mFragment;

        /**
         * Builds a horizontal carousel whose adapter gets the fragment, null when the activity
         * constructor was used, and sends clicks back to this holder.
         */
        public AdvertiseViewHolder(View view, Fragment fragment) {
            super(view);
            rootView = view;
            mFragment = fragment;

            textTitle = view.findViewById(R.id.text_title_advertise);
            recyclerViewAdvertise = view.findViewById(R.id.recycler_view_advertise);
            adapterAdvertise = new AdvertiseAdapter(mFragment, AdvertiseAdapter.SOURCE.FEED);
            adapterAdvertise.setOnItemClickListener(this);

            advertiseLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerViewAdvertise.setLayoutManager(advertiseLayoutManager);
            // Fixed size is off because the carousel may change shape when size43 applies a ratio.
            recyclerViewAdvertise.setHasFixedSize(false);
            recyclerViewAdvertise.setAdapter(adapterAdvertise);
            // The carousel's own scroll events go to the same listener that bindAdsViewHolder also
            // adds to the parent feed.
            recyclerViewAdvertise.addOnScrollListener(adapterAdvertise.getScrollListener());
        }

        @Override
        public void onAdvertiseItemClick(View view, int position) {
            // Reads the Advertise stored on the clicked view; returns without action when there is
            // none or its target URL is empty.
            Advertise advertise = (Advertise) view.getTag(R.string.tag_id_advertise_item);
            if (advertise == null) return;
            String title = advertise.getName();
            String webUrl = advertise.getTargetUrl();
            if (TextUtils.isEmpty(webUrl)) return;
            // Opens the target in the app's web view, flagged with the ads banner display type.
            Globals.startWebViewActivity(view.getContext(), title, webUrl, "EXTRA_DISPLAY_TYPE_ADS_BANNER", true);
        }

        public RecyclerView.OnScrollListener getScrollListener() {
            return adapterAdvertise.getScrollListener();
        }

        /**
         * Marks the holder as done so no request follows, then hides the title and collapses the
         * card to zero height and margins so it takes no space in the feed.
         */
        public void gone() {
            this.isDataExist = true;

            if (textTitle != null)
                textTitle.setVisibility(View.GONE);
            if (rootView != null) {
                // The card's layout params must be MarginLayoutParams, or the cast throws.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                params.height = 0;
                rootView.setLayoutParams(params);
                rootView.setVisibility(View.GONE);
            }
        }

        /**
         * Keeps the carousel width and sets its height at a 4:3 ratio: a width of 400 gives a
         * height of 300.
         */
        public void size43() {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerViewAdvertise.getLayoutParams();
            params.dimensionRatio = "H,4:3";
            recyclerViewAdvertise.setLayoutParams(params);
        }
    }

    /**
     * Hosts a native ad view inside the content frame and switches between full height and a
     * zero-height collapse.
     */
    public static class InMobiAdvertiseViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView textTitle;
        TextView textDescription;
        FrameLayout content;
        ViewGroup parent;
        /**
         * Captured at construction from the inflated root view; visible() edits and reapplies this
         * same object.
         */
        ViewGroup.MarginLayoutParams params;

        public InMobiAdvertiseViewHolder(View view, ViewGroup parent) {
            super(view);
            rootView = view;
            this.parent = parent;

            // The cast assumes the parent gave the root margin-capable layout params, as a
            // RecyclerView does.
            if (rootView != null)
                params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();

            textTitle = view.findViewById(R.id.text_title);
            textDescription = view.findViewById(R.id.text_desc);
            content = view.findViewById(R.id.adContent);

            textTitle.setTypeface(MyApplication.FONT_MAIN_BOLD);
            textDescription.setTypeface(MyApplication.FONT_MAIN_REGULAR);
        }

        /**
         * Restores wrap-content height and 9 pixel side margins; the value is in raw pixels, not
         * dp.
         */
        void visible() {
            if (rootView != null) {
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.leftMargin = 9;
                params.rightMargin = 9;
                rootView.setLayoutParams(params);

                rootView.setVisibility(View.VISIBLE);
            }

            Log.d(TAG, "InMobi visible params=" + params + " rootView=" + rootView);
        }

        /**
         * Works on the root view's current params through a local variable, so the log line below
         * prints the field captured in the constructor, not the one just changed.
         */
        void gone() {
            if (rootView != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                params.height = 0;
                rootView.setLayoutParams(params);
                rootView.setVisibility(View.GONE);
            }

            Log.d(TAG, "InMobi gone params=" + params + " rootView=" + rootView);
        }

        /**
         * Returns the measured frame width once the content frame has been laid out. Otherwise it
         * estimates the width as the parent's width minus 18 dp: at density 3.0 that is 54 px, so
         * a 1080 px parent gives 1026.
         */
        public int getContentWidth() {
            try {
                if (content.getWidth() > 0) return content.getWidth();

                float paddingInDp = 18;
                final Context context = parent.getContext();

                Resources resources = context.getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingInDp, metrics);

                return parent.getWidth() - (int) padding;
            } catch (Exception e) {
                Log.e(TAG, "inmobi getContentWidth=" + e.getMessage());
            }
            // Reached only after an exception; then returns the parent's full width with no
            // padding.
            return parent.getWidth();
        }
    }

    //**********************************************************************************************
    // Class CommunityViewHolder
    //**********************************************************************************************
    public static class CommunityViewHolder extends RecyclerView.ViewHolder implements CommunityAdapter.OnCommunityItemClickListener {
        public TextView textTitle;
        public RecyclerView recyclerViewCommunity;
        public CommunityAdapter adapterCommunity;
        public LinearLayoutManager communityLayoutManager;

        /**
         * Builds a horizontal list of suggested communities and sends item clicks back to this
         * holder.
         */
        public CommunityViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.text_title_community);
            recyclerViewCommunity = view.findViewById(R.id.recycler_view_suggest_community);
            adapterCommunity = new CommunityAdapter(view.getContext(), true);
            adapterCommunity.setOnItemClickListener(this);

            communityLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerViewCommunity.setLayoutManager(communityLayoutManager);
            // Fixed size is on, so the inner list assumes item changes never change its own size.
            recyclerViewCommunity.setHasFixedSize(true);
            recyclerViewCommunity.setAdapter(adapterCommunity);
        }

        @Override
        public void onCommunityItemClick(View view, int position) {
            // The view's plain tag must hold an Integer program type id; a null tag throws
            // NullPointerException when it is unboxed.
            int programTypeId = (int) view.getTag();
            CommunityItem item = (CommunityItem) view.getTag(R.string.tag_id_community_item);
            String name = view.getContext().getString(R.string.title_activity_community);
            int member_count = 0;

            // Without a CommunityItem tag, the generic community title and a member count of 0 are
            // sent.
            if (item != null) {
                name = item.community_name;
                member_count = item.member_count;
            }

            // The extras carry the program type, the item itself, which may be null, plus its name
            // and member count for CommunityPageActivity.
            Intent intent = new Intent(view.getContext(), CommunityPageActivity.class);
            intent.putExtra("EXTRA_PROGRAM_TYPE_ID", programTypeId);
            intent.putExtra("CommunityItem", item);
            intent.putExtra("EXTRA_COMMUNITY_NAME", name);
            intent.putExtra("EXTRA_COMMUNITY_MEMBER_COUNT", member_count);

            view.getContext().startActivity(intent);
        }
    }

    //**********************************************************************************************
    // Class RewardViewHolder
    //**********************************************************************************************
    public static class RewardViewHolder extends RewardAdapter.RewardViewHolder {
        /**
         * Adds nothing to RewardAdapter.RewardViewHolder; the feed creates and casts to this type
         * so reward cards can be bound by the shared RewardAdapter.
         */
        public RewardViewHolder(View itemView, RewardAdapter.OnRewardClickListener listener) {
            super(itemView, listener);
        }
    }
}
