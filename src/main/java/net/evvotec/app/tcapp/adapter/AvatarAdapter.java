/*
 * Feeds a RecyclerView with member avatars: each row inflates view_member_avatar, and
 * onBindViewHolder loads the item's image through AQuery into a square ImageView sized by
 * avatarSize. Clicks on a row's container go to its holder, which forwards them with the row
 * position to the listener copied in at bind time. setData swaps the whole list and triggers a
 * full refresh.
 */
package net.evvotec.app.tcapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.model.AvatarItem;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder> {

    private static final String TAG = "AvatarAdapter";
    /**
     * Passed straight to AQuery's width and height, which read the number as dp, so 32 gives a
     * 32dp square.
     */
    private static final int DEFAULT_AVATAR_SIZE_DP = 32;
    private OnAvatarItemClickListener mItemClickListener;
    private Context context;
    private List<AvatarItem> avatarList;
    private int avatarSize;
    private AQuery aq;


    public AvatarAdapter(Context context) {
        this.context = context;
        this.avatarList = new ArrayList<AvatarItem>();
        this.avatarSize = DEFAULT_AVATAR_SIZE_DP;
        aq = new AQuery(this.context);
    }

    public AvatarAdapter(Context context, int size) {
        this.context = context;
        this.avatarList = new ArrayList<AvatarItem>();
        this.avatarSize = size;
        aq = new AQuery(this.context);
    }


    public AvatarAdapter(Context context, List<AvatarItem> data) {
        this.context = context;
        // The list is kept by reference, not copied, so later edits by the caller appear only
        // after a notify call.
        this.avatarList = data;
        this.avatarSize = DEFAULT_AVATAR_SIZE_DP;
        aq = new AQuery(this.context);
        this.notifyDataSetChanged();
    }

    public void setData(List<AvatarItem> data) {
        this.avatarList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, for example from setData(null), counts as empty instead of throwing.
        return avatarList == null ? 0 : avatarList.size();
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        if (avatarList == null) {
            return;
        }

        AvatarItem li = avatarList.get(position);
        // Copied on each bind, so a listener set after rows are bound reaches those rows only once
        // they rebind.
        holder.listener = this.mItemClickListener;

        // Clears AQuery's state on the recycled container before tagging it, since holders are
        // reused across positions.
        aq.recycle(holder.container);
        // The whole item goes under a keyed tag and member_uid under the plain tag, so code
        // holding the view can recover either.
        aq.id(holder.container).tag(R.string.tag_id_avatar_item, li);
        aq.id(holder.container).tag(li.member_uid);
        // Loads with memory cache on and file cache off, downsampled to 96 px wide, showing
        // icon_profile_default as fallback and fading in only images fetched from the network.
        aq.id(holder.imgAvatar).image(li.url_image_avatar, true, false, 96, R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);
        aq.id(holder.imgAvatar).width(this.avatarSize).height(this.avatarSize);
    }



    public static class AvatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected OnAvatarItemClickListener listener;
        protected ImageView imgAvatar;
        protected RelativeLayout container;

        public AvatarViewHolder(View view) {
            super(view);
            imgAvatar = (ImageView) view.findViewById(R.id.icon_avatar);
            container = (RelativeLayout) view.findViewById(R.id.container);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    if (listener != null) {
                        // getLayoutPosition gives the position as currently laid out, which can
                        // differ from the adapter position while updates are pending.
                        listener.onAvatarItemClick(view, getLayoutPosition());
                    }
                    break;
            }
        }
    }

    public interface OnAvatarItemClickListener {
        public void onAvatarItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnAvatarItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_member_avatar, viewGroup, false);
        return new AvatarViewHolder(v);
    }

}
