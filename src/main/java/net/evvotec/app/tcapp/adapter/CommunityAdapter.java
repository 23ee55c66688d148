/*
 * Binds community cards: a title, a member count line, a cover image, a background colour taken
 * from the item, a four-slot member avatar grid and a joined marker. The row layout depends on
 * bForSuggest, and clicks on the card container pass the row's layout position to
 * OnCommunityItemClickListener. Binding pads the item's own avatar list in place so the four
 * avatar slots always have entries.
 */
package net.evvotec.app.tcapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.model.CommunityItem;
import net.evvotec.util.Utils;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.CommunityViewHolder>  {
    private static final String TAG = "CommunityAdapter";

    /**
     * Target width in pixels for each member avatar loaded through AQuery.
     */
    private static final int MAX_AVATAR_SIZE = 96;

    private Context context;
    private List<CommunityItem> mCommunityList;
    private AQuery aq;
    /**
     * When true, holders use the suggestion card layout instead of the standard card.
     */
    private boolean bForSuggest;

    public CommunityAdapter(Context context) {
        this.context = context;
        mCommunityList = new ArrayList<>();
        aq = new AQuery(this.context);
    }

    public CommunityAdapter(Context context, boolean bForSuggest) {
        this.context = context;
        mCommunityList = new ArrayList<>();
        this.bForSuggest = bForSuggest;
        aq = new AQuery(this.context);
    }


    public CommunityAdapter(Context context, List<CommunityItem> communityList) {
        this.context = context;
        this.mCommunityList = communityList;
        aq = new AQuery(this.context);
        this.notifyDataSetChanged();
    }

    public void setData(List<CommunityItem> dataList) {
        this.mCommunityList = dataList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) shows no cards.
        return (mCommunityList == null) ? 0 : mCommunityList.size();
    }

    @Override
    public void onBindViewHolder(CommunityViewHolder holder, int position) {
        if (mCommunityList == null)
            return;

        CommunityItem item = mCommunityList.get(position);
        // Joins prefix, formatted count and suffix with single spaces; the formatting of the
        // number is done by Utils.formatDecimal.
        String memberCount = context.getString(R.string.title_community_member_count_prefix) + " "
                            + Utils.formatDecimal(item.member_count)
                            + " " + context.getString(R.string.title_member_count_suffix);

        // watch click event
        holder.listener = mItemClickListener;

        // Points the shared AQuery at this card's container so the view lookups that follow
        // resolve inside it.
        aq.recycle(holder.container);
        aq.id(holder.container)
                .tag(R.string.tag_id_community_item, item);
        // Stores program_type_id as the container's plain tag, separate from the keyed tag that
        // holds the whole item.
        aq.id(holder.container).tag(item.program_type_id);

        // cod_color must be a colour string Color.parseColor accepts, otherwise it throws
        // IllegalArgumentException.
        aq.id(holder.container).backgroundColor(Color.parseColor(item.cod_color));

        aq.id(holder.textTitle).text(item.community_name).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(holder.textMemberCount).text(memberCount).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(holder.imgCover).image(item.url_image, true, true, 300, R.color.transparent, null, AQuery.FADE_IN_NETWORK);

        // generate missing member grids
        int actualMembers = item.member_avatar_urls.size();
        int countMember = 4 - actualMembers;
        if (actualMembers == 0) {
            item.member_avatar_urls.add("https://firebasestorage.googleapis.com/v0/b/YOUR_BUCKET.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN");
        }

        // The padding is written into the item's own list, so a later bind of the same item finds
        // at least four entries and adds nothing more.
        for (int i = 0; i < countMember; i++) {
            item.member_avatar_urls.add("");
        }

        // image url
        if (item.member_avatar_urls.get(0) != null && !item.member_avatar_urls.get(0).isEmpty()) {
            // Only the first slot falls back to the default profile icon; memory cache on, file
            // cache off.
            aq.id(holder.imgAvatar1).image(item.member_avatar_urls.get(0), true, false, MAX_AVATAR_SIZE, R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);
        } else {
            aq.id(holder.imgAvatar1).image(R.drawable.icon_profile_default);
        }
        // Slots 2 to 4 get padded empty strings when the community has fewer members, with a
        // transparent fallback and both caches on.
        aq.id(holder.imgAvatar2).image(item.member_avatar_urls.get(1), true, true, MAX_AVATAR_SIZE, R.color.transparent, null, AQuery.FADE_IN_NETWORK);
        aq.id(holder.imgAvatar3).image(item.member_avatar_urls.get(2), true, true, MAX_AVATAR_SIZE, R.color.transparent, null, AQuery.FADE_IN_NETWORK);
        aq.id(holder.imgAvatar4).image(item.member_avatar_urls.get(3), true, true, MAX_AVATAR_SIZE, R.color.transparent, null, AQuery.FADE_IN_NETWORK);

        // handle to show if user joined
        aq.id(R.id.text_joined).visibility(item.joined_flag == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen per holder at creation time from bForSuggest.
        final int rowLayout =  bForSuggest ? R.layout.card_view_community_suggest : R.layout.card_view_community;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(rowLayout, parent, false);
        CommunityViewHolder vh = new CommunityViewHolder(v);
        return vh;
    }

    // METHOD FOR HANDLE ITEM EVENT
    public interface OnCommunityItemClickListener {
        public void onCommunityItemClick(View view, int position);
    }

    private OnCommunityItemClickListener mItemClickListener;

    public void setOnItemClickListener(final OnCommunityItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    // HOLDER CLASS
    public static class CommunityViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        protected TextView textTitle;
        protected TextView textMemberCount;

        protected ImageView imgCover;
        protected ImageView imgAvatar1;
        protected ImageView imgAvatar2;
        protected ImageView imgAvatar3;
        protected ImageView imgAvatar4;

        protected RelativeLayout container;

        protected OnCommunityItemClickListener listener;

        public CommunityViewHolder(View v) {
            super(v);

            textTitle = (TextView) v.findViewById(R.id.text_title);
            textMemberCount = (TextView) v.findViewById(R.id.text_member_count);

            imgCover = (ImageView) v.findViewById(R.id.image_cover);

            imgAvatar1 = (ImageView) v.findViewById(R.id.icon_avatar1);
            imgAvatar2 = (ImageView) v.findViewById(R.id.icon_avatar2);
            imgAvatar3 = (ImageView) v.findViewById(R.id.icon_avatar3);
            imgAvatar4 = (ImageView) v.findViewById(R.id.icon_avatar4);

            container = (RelativeLayout) v.findViewById(R.id.container);

            // Only the container is clickable, so taps elsewhere in the card don't reach the
            // listener.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            v.getId();
            if (listener != null) {
                // Reports the current layout position, and only if a listener was attached at the
                // last bind.
                listener.onCommunityItemClick(v, getLayoutPosition());
            }
        }
    }
}
