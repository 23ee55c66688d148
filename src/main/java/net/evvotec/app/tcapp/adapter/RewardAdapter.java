/*
 * Renders reward cards in a RecyclerView, in either a feed mode or a detail mode. Rewards come in
 * through a constructor or setData, and onBindViewHolder passes each one to
 * onBindRewardViewHolder. That method tags the views with the Reward, sets fonts and text, adjusts
 * staggered-grid spans for pinned feed items, loads the image with Glide, and then calls the
 * holder's updateRedeemExpirationText with the user's current points. RewardViewHolder sends
 * clicks, by view id, to an OnRewardClickListener. That listener is handed over when each holder
 * is created, so it must be set before rows are created.
 */
package net.evvotec.app.tcapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Reward;
import net.evvotec.util.Utils;

public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardViewHolder> {

    private static final String FIREBASE_NODE_NAME_REWARD_LIKE = "like_reward/";
    private static final String TAG = "RewardAdapter";
    /**
     * May be null, either when passed to the three-argument constructor or through setData;
     * getItemCount and onBindViewHolder then treat the list as empty.
     */
    private List<Reward> mList = null;
    private OnRewardClickListener mItemClickListener;
    private Context context;
    /**
     * Either MODE_REWARD_FEED or MODE_REWARD_DETAIL. Feed mode turns on the span handling and the
     * bold points prefix, and detail mode doubles the requested image size.
     */
    private int mMode;

    public static final int MODE_REWARD_FEED = 1;
    public static final int MODE_REWARD_DETAIL = 2;

    /**
     * Static, so all adapter instances share one AQuery: each constructor replaces it, and each
     * bind points it at the row being bound, so it is valid only for that row.
     */
    private static AQuery aq;

    public RewardAdapter(@NonNull Context context, int mode) {
        this.context = context;
        this.mMode = mode;

        mList = new ArrayList<>();
        aq = new AQuery(context);
    }

    /**
     * Keeps the caller's list reference as given, and null is allowed.
     */
    public RewardAdapter(@NonNull Context context, int mode, List<Reward> mList) {
        this.context = context;
        this.mMode = mode;
        this.mList = mList;
        aq = new AQuery(context);
    }

    /* Life cycles */

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        // Skips a position past the end of the list, so a bind after the list shrank does not
        // throw.
        if (mList != null && position < mList.size()) {
            onBindRewardViewHolder(holder, mList.get(position));
        }
    }

    /**
     * Replaces the list reference and redraws every row; no per-item change notifications are
     * sent.
     */
    public void setData(List<Reward> rewardList) {
        this.mList = rewardList;
        notifyDataSetChanged();
    }

    /**
     * Binds one reward into a holder. An item with a null or negative point or quantity is skipped
     * before any view is touched, so the recycled row keeps what its earlier bind set.
     */
    public void onBindRewardViewHolder(RewardViewHolder holder, Reward item) {
        if (item == null || item.getPoint() == null || item.getPoint() < 0
                || item.getQuantity() == null || item.getQuantity() < 0) {
            return;
        }

        // recycle points the shared AQuery at this row's container, so the id(resource) lookups
        // below search inside this row.
        if (aq == null) {
            aq = new AQuery(holder.container);
        } else {
            aq = aq.recycle(holder.container);
        }

        // Each view here carries the Reward under the same tag key, so a click handler can read
        // the item back from the clicked view instead of from a position.
        aq.id(holder.container).tag(R.string.tag_id_reward_item, item);
        aq.id(holder.imgLike).tag(R.string.tag_id_reward_item, item);
        aq.id(holder.imgShare).tag(R.string.tag_id_reward_item, item);
        aq.id(holder.imgLikeCount).tag(R.string.tag_id_reward_item, item);
        aq.id(holder.textLikeCount).tag(R.string.tag_id_reward_item, item);
        aq.id(holder.textRedeem).tag(R.string.tag_id_reward_item, item);

        // These two views are found by resource id, which relies on AQuery having just been
        // recycled onto this row's container.
        aq.id(R.id.title_cardview_reward).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(R.id.title_reward_terms).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(holder.textTitle).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(holder.textDesc).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(holder.textExpiration).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(holder.textLikeCount).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(holder.textPoints).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(holder.textTerms).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(holder.textRedeem).typeface(MyApplication.FONT_MAIN_REGULAR);

        // Like, share and like-count controls are hidden on every bind, whatever the mode.
        aq.id(holder.imgShare).visibility(View.GONE);
        aq.id(holder.imgLike).visibility(View.GONE);
        aq.id(holder.imgLikeCount).visibility(View.GONE);
        aq.id(holder.textLikeCount).visibility(View.GONE);

        // In feed mode the card's layout params are cast to the staggered grid type. If the card
        // sits in another layout manager, the cast throws, the empty catch absorbs it, and the
        // span stays as it was.
        if (mMode == MODE_REWARD_FEED) {
            if (holder.cardView != null) {
                try {
                    ViewGroup.LayoutParams photoLP = holder.imgReward.getLayoutParams();
                    StaggeredGridLayoutManager.LayoutParams lp =
                            (StaggeredGridLayoutManager.LayoutParams) holder.cardView.getLayoutParams();
                    // A flagPin of 1 makes the card span every column; any other value, null
                    // included, sets it back to one column, which a recycled holder needs.
                    if (item.getFlagPin() != null && item.getFlagPin() == 1) {
                        //FULL ROW
                        lp.setFullSpan(true);
                        if (Utils.isTablet(MyApplication.getForegroundActivity())) {
                            DisplayMetrics display = context.getResources().getDisplayMetrics();
                            // Uses the shorter screen edge, so on a 1200x1920 tablet the pinned
                            // photo becomes 0.75 * 1200 = 900 px wide, in either orientation.
                            int shorterScreenEdge = display.heightPixels > display.widthPixels
                                    ? display.widthPixels : display.heightPixels;
                            photoLP.width = ((int) (0.75f * shorterScreenEdge));
                            photoLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                    } else {
                        lp.setFullSpan(false);
                    }
                } catch (Exception e) {
                }
            }
        }

        int point = item.getPoint() == null ? 0 : item.getPoint();
        String points = "ใช้ " + Utils.formatDecimal(point) + " คะแนน";
        String detail = item.getRewardDetail();
        // The feed prefixes the detail HTML with the bold point count, so 1500 points becomes a
        // bold number before the text; zero points adds no prefix.
        if (mMode == MODE_REWARD_FEED && point > 0) {
            detail = "<b>" + Utils.formatDecimal(point) + " คะแนน</b> " + detail;
        }

        aq.id(holder.textTitle).text(item.getRewardName());
        aq.id(holder.textPoints).text(points);
        aq.id(holder.textDesc).text(Globals.formatHtmlMessage(detail));

        // Image loading runs only while a foreground activity exists; without one, the image view
        // keeps whatever it showed before.
        if (context != null && MyApplication.getForegroundActivity() != null) {
            Activity activity = MyApplication.getForegroundActivity();

            boolean lowMem = Utils.getAvailableMemoryInfo(activity).lowMemory;
            int vmMem = Utils.getVmMemorySizeClass(activity);

            // The base width comes from Globals and is doubled for detail mode or a pinned item,
            // so a base of 540 becomes 1080; override(size, size) with fitCenter limits both
            // decoded dimensions.
            int size = Globals.maxCoverImageWidth(activity);
            if (mMode == MODE_REWARD_DETAIL) {
                size *= 2;
            } else if (item.getFlagPin() != null && item.getFlagPin() == 1) {
                size *= 2;
            }

            if (!TextUtils.isEmpty(item.getImageUrl())) {
                // The memory cache is skipped when the system reports low memory or the VM memory
                // class is 48 or less.
                Glide.with(context).load(item.getImageUrl())
                        .error(R.drawable.no_images_home)
                        .placeholder(R.color.gray_light)
                        .crossFade()
                        .fitCenter()
                        .override(size, size)
                        .skipMemoryCache(lowMem || vmMem <= 48 /* means low memory device */)
                        .into(holder.imgReward);
            } else {
                // Clearing cancels any pending Glide request on this recycled view, so an earlier
                // item's image cannot arrive after the view is emptied.
                Glide.clear(holder.imgReward);
                holder.imgReward.setImageDrawable(null);
            }
        }

        // Passes the user's current points so the redeem button can reflect whether the user can
        // afford the reward.
        holder.updateRedeemExpirationText(item, Globals.getUserCurrentPoint());


        //region Condition
        aq.id(holder.textTerms).text(item.getCondition());

        // The terms panel is made visible on every bind.
        aq.id(holder.container.findViewById(R.id.panel_reward_terms)).visible();
        //endregion
    }

    /**
     * The listener is captured into the holder here, so a listener set later reaches only holders
     * created after that.
     */
    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_reward_grid_item, parent, false);
        return new RewardViewHolder(v, mItemClickListener);
    }

    public void setOnRewardClickListener(OnRewardClickListener listener) {
        mItemClickListener = listener;
    }

    /* Interfaces */
    public interface OnRewardClickListener {

        void onRewardItemClick(View v, int position);

        /**
         * Receives the reward picture as a bitmap, and is called only when one could be obtained.
         */
        void onRewardShareClick(View view, int position, Bitmap image);

        /**
         * No position is passed, but the clicked view carries the Reward in its tag.
         */
        void onRewardLikeClick(View view);

        void onRewardRedeemClick(View view, int position);
    }

    public static class RewardViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * The holder's own AQuery, separate from the adapter's static one, bound to this item
         * view.
         */
        protected AQuery aq;
        protected LinearLayout container;
        CardView cardView;
        ImageView imgReward;
        ImageView imgShare, imgLike, imgLikeCount;
        TextView textLikeCount;
        TextView textTitle, textDesc;
        TextView textExpiration, textTerms, textRedeem;
        TextView textPoints;

        /**
         * When null, onClick ignores every click.
         */
        protected OnRewardClickListener listener;

        public RewardViewHolder(View itemView, OnRewardClickListener listener) {
            super(itemView);
            if (aq == null) {
                aq = new AQuery(itemView);
            }

            imgReward = (ImageView) itemView.findViewById(R.id.image_reward);
            textTitle = (TextView) itemView.findViewById(R.id.text_reward_title);
            textDesc = (TextView) itemView.findViewById(R.id.text_reward_desc);
            textExpiration = (TextView) itemView.findViewById(R.id.text_reward_expiration);

            cardView = (CardView) itemView.findViewById(R.id.card_view);

            imgShare = (ImageView) itemView.findViewById(R.id.icon_share);
            imgLike = (ImageView) itemView.findViewById(R.id.icon_like);
            imgLikeCount = (ImageView) itemView.findViewById(R.id.text_like_count_icon);
            textLikeCount = (TextView) itemView.findViewById(R.id.text_like_count);
            textPoints = (TextView) itemView.findViewById(R.id.text_redeem_point);
            textTerms = (TextView) itemView.findViewById(R.id.text_reward_terms);
            textRedeem = (TextView) itemView.findViewById(R.id.text_reward_redeem);

            container = (LinearLayout) itemView.findViewById(R.id.container);

            this.listener = listener;
            // The container, like, share and redeem views all route here; a click on the container
            // reaches the default branch and is reported as an item click.
            aq.id(container).clicked(this);

            aq.id(imgLike).clicked(this);
            aq.id(imgShare).clicked(this);
            aq.id(textRedeem).clicked(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.icon_like:
                    listener.onRewardLikeClick(v);
                    break;
                case R.id.icon_share:
                    // If no bitmap can be produced, the share click is dropped without calling the
                    // listener.
                    Bitmap shareImage = getRewardBitmap();
                    if (shareImage != null) {
                        listener.onRewardShareClick(v, getLayoutPosition(), shareImage);
                    }
                    break;
                case R.id.text_reward_redeem:
                    listener.onRewardRedeemClick(v, getLayoutPosition());
                    break;
                default:
                    listener.onRewardItemClick(v, getLayoutPosition());
                    break;
            }
        }

        /**
         * Sets the expiration label and the redeem button. It first applies the expired state,
         * then overrides it only when whole days remain in the redeem window. The point argument
         * is the user's balance, which is compared with the reward's cost.
         */
        void updateRedeemExpirationText(Reward item, long point) {
            if (aq == null) {
                aq = new AQuery(container);
            }

            // With no item or no point cost, the label shows N/A in red and the redeem button is
            // left untouched.
            if (item == null || item.getPoint() == null) {
                aq.id(textExpiration).textColorId(R.color.color_reward_expire_red);
                aq.id(textExpiration).text("N/A");
                return;
            }

            boolean canRedeem = (item.getFlagRedeem() != null && item.getFlagRedeem() == 1);
            int daysLeft = 0;
            Date from = null, to = null;
            // Both dates must be present. Equal dates, or an end date already past, leave daysLeft
            // at 0, which keeps the expired state.
            if (item.getDtmRedeemFrom() != null && item.getDtmRedeemTo() != null) {
                from = Utils.parseStdDateTime(item.getDtmRedeemFrom());
                to = Utils.parseStdDateTime(item.getDtmRedeemTo());

                Calendar now = Calendar.getInstance();
                if (!from.equals(to) && now.getTime().before(to)) {
                    // Any fraction rounds up, so an end 36 hours away gives 1.5, shown as 2 days,
                    // and the final hour still shows 1 day.
                    float diffDays = ((float) (to.getTime() - now.getTimeInMillis())) / (24.0f * 60.0f * 60.0f * 1000.0f); // calculate the day.
                    daysLeft = (int) Math.ceil(diffDays);
                }
            }
            // The click handler is removed first, so an expired or blocked reward does not
            // respond; only the two redeemable branches below attach it again.
            aq.id(textRedeem).clicked(null);
            aq.id(textExpiration).textColorId(R.color.color_reward_expire_red);
            aq.id(textExpiration).text(R.string.title_reward_redeem_expired);
            aq.id(textRedeem).background(R.drawable.bg_reward_cannot_redeem);
            aq.id(textRedeem).text(R.string.title_reward_redeem_expired);
            // Checks run in this order: too few user points, then a null or zero quantity, then a
            // redeem flag other than 1, and otherwise a green countdown.
            if (daysLeft > 0) {
                if (point < item.getPoint()) {
                    aq.id(textExpiration).text(R.string.title_reward_cannot_redeem);
                    aq.id(textRedeem).text(R.string.title_reward_cannot_redeem);
                } else if (item.getQuantity() == null || item.getQuantity() == 0) {
                    aq.id(textExpiration).text(R.string.title_reward_redeem_empty_quantity);
                    aq.id(textRedeem).text(R.string.title_reward_redeem_empty_quantity);
                } else if (!canRedeem) {
                    aq.id(textExpiration).textColorId(R.color.color_reward_expire_blue);
                    aq.id(textExpiration).text(R.string.title_reward_redeem_until_empty_quantity);
                    aq.id(textRedeem).background(R.drawable.bg_reward_redeem);
                    aq.id(textRedeem).text(R.string.title_reward_redeem);
                    aq.id(textRedeem).clicked(this);
                } else {
                    aq.id(textExpiration).textColorId(R.color.color_reward_expire_green);
                    aq.id(textExpiration).text("เหลือเวลาอีก " + daysLeft + " วัน");
                    aq.id(textRedeem).background(R.drawable.bg_reward_redeem);
                    aq.id(textRedeem).text(R.string.title_reward_redeem);
                    aq.id(textRedeem).clicked(this);
                }

                // getEnumRewardType must not return null, or the switch throws. Types other than
                // Coupon, Gift and Ticket take the default case, which marks the reward not ready
                // and then falls through; the Coupon check then fails, and the break ends the
                // switch. A Coupon appends a note about how long its code lasts.
                switch (item.getEnumRewardType()) {
                    default:
                        aq.id(textRedeem).background(R.drawable.bg_reward_cannot_redeem);
                        aq.id(textRedeem).text(R.string.title_reward_redeem_not_ready);
                    case Coupon:
                        if (item.getEnumRewardType() == Reward.RewardType.Coupon) {
                            int expire = 15;
                            // The lifetime is in minutes with integer division, so 600 s gives 10
                            // and 90 s gives 1; a value of 0 or less keeps the default of 15.
                            if (item.getExpireSec() > 0) {
                                expire = item.getExpireSec() / 60;
                            }
                            aq.id(textRedeem).text(aq.id(textRedeem).getText() + "\n* รหัสจะมีอายุ หลังกด " + expire + " นาที");
                            if (textRedeem != null) {
                                // Gives the button a fixed larger height so the appended line
                                // fits.
                                aq.id(textRedeem).height(80);
                            }
                        }
                    case Gift:
                    case Ticket:
                        break;
                }
            }
        }

        /**
         * Takes the bitmap from Glide's drawable. Any other drawable, such as the placeholder
         * color or null, throws on the cast or the call; the error is logged and the method falls
         * back to capturing the view's drawing cache.
         */
        private Bitmap getRewardBitmap() {
            Bitmap image = null;
            try {
                GlideBitmapDrawable drawable = (GlideBitmapDrawable) imgReward.getDrawable();
                image = drawable.getBitmap();
            } catch (Exception ex) {
                Utils.logError(TAG, ex);
                image = takeScreenShot(imgReward);
            }

            return image;
        }

        /**
         * Captures what the view currently draws, and returns null when no drawing cache can be
         * built.
         */
        private Bitmap takeScreenShot(View view) {
            // Configuramos para que la view que queremos capturar guarde el cache
            view.setDrawingCacheEnabled(true);

            // Calidad del cache de dibujo
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

            // Aqui creamos el Bitmap a partir del cache de la vista
            view.buildDrawingCache();

            if (view.getDrawingCache() == null) {
                return null; // Para evitar una excepcion cuando el cache sea null
            }
            // A copy is made because the cache bitmap is destroyed just below.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

            // Desactivamos el cache
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();

            // Retornamos el Bitmap
            return bitmap;
        }
    }

}
