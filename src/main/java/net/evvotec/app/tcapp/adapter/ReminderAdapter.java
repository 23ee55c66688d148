/*
 * Shows reminder cards in a RecyclerView and passes taps on them back to one listener. The adapter
 * keeps the caller's list, either from the constructor or from setData. onCreateViewHolder
 * inflates a card and gives it the current click listener. onBindViewHolder fills in the texts,
 * loads the cover and channel logo with Glide, and greys out any item whose start time is not in
 * the future. Each holder keeps the listener it was given when it was created, so
 * setOnItemClickListener has to be called before rows are created.
 */
package net.evvotec.app.tcapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.List;

import net.evvotec.app.tcapp.Globals;
import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.WebAPIs.datamodel.TCReminderItem;
import net.evvotec.util.Utils;

public class ReminderAdapter extends  RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder>{

    private static final String TAG = "ReminderAdapter";
    /**
     * The adapter holds the caller's list reference. A null list is allowed: getItemCount then
     * reports 0 and onBindViewHolder returns early.
     */
    private List<TCReminderItem> mList = null;
    private Context context;
    /**
     * Each holder reads this field only in onCreateViewHolder. Changing it later reaches only the
     * holders created after the change.
     */
    private OnReminderItemClickListener mItemClickListener;
    private AQuery aq;

    /**
     * Swaps in the new list and redraws every row through notifyDataSetChanged.
     */
    public void setData(List<TCReminderItem> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public ReminderAdapter(@NonNull Context context, List<TCReminderItem> mList) {
        this.context = context;
        this.mList = mList;
        aq = new AQuery(this.context);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && !(url.equals("null"));
    }

    @Override
    public void onBindViewHolder(ReminderViewHolder holder, int position) {

        if ( mList==null) return;
        TCReminderItem item = mList.get(position);

        aq.recycle(holder.container);

        // Each row view is tagged with the item, so views reused by another row carry the item
        // currently shown.
        aq.id(holder.container).tag(item);
        aq.id(holder.imgAlarmClock).tag(item);
        aq.id(holder.checkBoxAllEpisode).tag(item);
        aq.id(holder.textViewCount).tag(item);
        aq.id(holder.textLikeCount).tag(item);
        aq.id(holder.iconLike).tag(item);

        aq.id(holder.textTitle)
                .text(item.getNam_epg_th())
                .typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(holder.textDesc)
                .text(item.getOnair_desc())
                .typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(holder.checkBoxAllEpisode)
                .typeface(MyApplication.FONT_MAIN_REGULAR);

        // The view count, like count and like icon are hidden on every bind.
        aq.id(holder.textViewCount).invisible();
        aq.id(holder.textLikeCount).invisible();
        aq.id(holder.iconLike).invisible();


        // detach the listener so resetting the recycled checkbox doesn't fire a callback
        holder.checkBoxAllEpisode.setOnCheckedChangeListener(null);
        // The box always starts unchecked on every bind; no checked state is kept per item.
        aq.id(holder.checkBoxAllEpisode).checked(false);
        holder.checkBoxAllEpisode.setOnCheckedChangeListener(holder);

        Activity foregroundActivity = MyApplication.getForegroundActivity();

        // Without a valid foreground activity the image views are left untouched, so a recycled
        // row keeps its old images.
        if (context != null && Globals.isActivityValid(foregroundActivity)) {
            int IMG_COVER_WIDTH = Globals.maxCoverImageWidth(foregroundActivity);
            // The logo is half the cover size: a 600-pixel cover gives a 300-pixel logo.
            int IMG_LOGO_WIDTH = IMG_COVER_WIDTH / 2;

            try {
                // The cover falls back from the EPG image to the program image, then to the
                // channel image. If none is valid it uses "invalid", which is not a URL, so Glide
                // shows no_images_home.
                String cover_uri = isValidUrl(item.getEpg_image()) ? item.getEpg_image() : (isValidUrl(item.getUrl_image_program()) ? item.getUrl_image_program() : (isValidUrl(item.getChannel_image()) ? item.getChannel_image() : "invalid"));
                cover_uri = cover_uri.replace("http:", "https:"); // in case picture uri was unsecured
                Glide.with(context)
                        .load(cover_uri)
                        .error(R.drawable.no_images_home)
                        .placeholder(R.color.gray_light)
                        .crossFade()
                        .fitCenter()
                        .override(IMG_COVER_WIDTH, IMG_COVER_WIDTH)
                        .into(holder.imgCover);

                // The logo falls back from channel_image to url_image_channel, then to "invalid",
                // which shows circle_channel.
                String logo_uri = isValidUrl(item.getChannel_image()) ? item.getChannel_image() : (isValidUrl(item.getUrl_image_channel()) ? item.getUrl_image_channel() : "invalid");
                Glide.with(context)
                        .load(logo_uri)
                        .error(R.drawable.circle_channel)
                        .placeholder(R.color.transparent)
                        .fitCenter()
                        .override(IMG_LOGO_WIDTH, IMG_LOGO_WIDTH)
                        .into(holder.imgLogo);

            } catch (Exception e) {
                // A failed image load is only logged; binding goes on to the colour step below.
                Log.d(TAG, "Glide load " + e.getMessage());
            }
        }

        Date currTime = new Date();
        Date epgStart = Utils.parseStdDateTime(item.getEpg_start());
        // Only an upcoming start counts here. An item starting tomorrow gets black text and
        // full-colour images. An item that started an hour ago, or has an empty start, gets light
        // grey text and greyscale images.
        boolean isOnAir = (!TextUtils.isEmpty(item.getEpg_start())) && epgStart.after(currTime);
        int textColor = isOnAir ? Color.BLACK : Color.LTGRAY;

        noOnAirImage(holder.imgCover, !isOnAir);
        noOnAirImage(holder.imgLogo, !isOnAir);

        holder.textTitle.setTextColor(textColor);
        holder.textDesc.setTextColor(textColor);


    }

    /**
     * Saturation 0 makes the image greyscale and 1 leaves the colours as they are. The filter is
     * set on every bind, so a recycled view never keeps an earlier row's grey.
     */
    private void noOnAirImage(ImageView img, boolean greyscale) {
        float saturation = greyscale ? 0 : 1;
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        img.setColorFilter(matrixColorFilter);
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself. The parent is passed
        // only to supply layout parameters.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_reminder, parent, false);
        return new ReminderViewHolder(v, mItemClickListener);
    }

    /**
     * Caches the card's views and routes each tap by view. The icon_delete view calls
     * onAlarmClockClick, the container calls onReminderItemClick, and the checkbox calls
     * onAllEpisodeClick with the new state. Each call passes getLayoutPosition as the position.
     */
    public class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        protected TextView textTitle;
        protected TextView textLikeCount;
        protected TextView textViewCount;
        protected TextView textDesc;
        protected ImageView imgCover;
        protected CheckBox checkBoxAllEpisode;
        protected ImageView imgLogo;
        protected ImageView imgAlarmClock;
        protected ImageView iconLike;
        protected OnReminderItemClickListener listener;
        protected RelativeLayout container;

        public ReminderViewHolder(View itemView, OnReminderItemClickListener listener) {
            super(itemView);

            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textLikeCount = (TextView) itemView.findViewById(R.id.text_like_count);
            textViewCount = (TextView) itemView.findViewById(R.id.text_view_count);
            textDesc = (TextView) itemView.findViewById(R.id.text_desc);
            imgCover = (ImageView) itemView.findViewById(R.id.image_cover);
            checkBoxAllEpisode = (CheckBox) itemView.findViewById(R.id.checkbox_all_episode);
            imgLogo = (ImageView) itemView.findViewById(R.id.image_logo);
            // The alarm-clock view is the one with id icon_delete, and onClick picks the callback
            // by checking that id.
            imgAlarmClock = (ImageView) itemView.findViewById(R.id.icon_delete);
            iconLike = (ImageView) itemView.findViewById(R.id.icon_like);
            container = (RelativeLayout) itemView.findViewById(R.id.container);

            this.listener = listener;

            container.setOnClickListener(this);
            imgAlarmClock.setOnClickListener(this);
            checkBoxAllEpisode.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // Any other view registered with this holder, which in practice is the container,
            // falls through to onReminderItemClick.
            if (v.getId() == R.id.icon_delete) {
                if (listener != null)
                    listener.onAlarmClockClick(v, getLayoutPosition());
            } else {
                if (listener != null) listener.onReminderItemClick(v, getLayoutPosition());
            }

        }

        /**
         * This fires for both taps and code changes while it is attached, which is why
         * onBindViewHolder detaches it before resetting the box.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (listener != null) {
                listener.onAllEpisodeClick(buttonView, getLayoutPosition(), isChecked);
            }

        }
    }

    /**
     * Every position passed is a layout position in the adapter's list.
     */
    public interface OnReminderItemClickListener{
        void onReminderItemClick(View view, int position);
        void onAllEpisodeClick(View view, int position, boolean isChecked);
        void onAlarmClockClick(View view, int position);
    }

    /**
     * Set this before the RecyclerView creates its rows, because existing holders keep the
     * listener they were built with.
     */
    public void setOnItemClickListener(OnReminderItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }
}
