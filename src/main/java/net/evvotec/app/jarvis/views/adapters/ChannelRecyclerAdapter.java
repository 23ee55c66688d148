/*
 * Shows a list of channels as logo cells, loading each logo with Picasso at the cell's channel
 * width, and draws one position with the selected background. The adapter keeps the caller's list
 * object and changes it in place through addGroupData and resetWithData. A tap reports the channel
 * to the registered listener and then rebinds every cell. The selected index moves only through
 * setChannelSelectedIndex.
 */
package net.evvotec.app.jarvis.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import net.evvotec.app.jarvis.R;
import net.evvotec.app.jarvis.models.ChannelModel;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ChannelViewHolder> {
    private static final String TAG = "ChannelRecyclerAdapter";

    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list, and the add and clear methods mutate
     * whichever list is held here.
     */
    List<ChannelModel> data = Collections.emptyList();

    /**
     * Position drawn with the green selected background; starts on the first item.
     */
    private int channelSelectedIndex = 0;
    private Context mcontext;

    public ChannelRecyclerAdapter(Context context, List<ChannelModel> data) {
        this.mcontext = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the view
        View v = inflater.inflate(R.layout.recyclercell_channel, parent, false);

        //create a viewholder
        ChannelViewHolder viewHolder = new ChannelViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        ChannelModel current = data.get(position);
        // getDimension returns pixels as a float and the cast drops the fraction; logos are fitted
        // inside a square of that size and are never enlarged.
        int pixelSize = (int) mcontext.getResources().getDimension(R.dimen.recyclerCell_channel_width);
        try {
            // An empty URL skips loading; the cell drops any load still pending for it and shows
            // the no-image picture, so a recycled cell never keeps another channel's logo.
            if (!current.getImageUrl().isEmpty()) {
                Picasso.with(mcontext).load(current.getImageUrl()).resize(pixelSize, pixelSize).centerInside().onlyScaleDown().error(R.drawable.no_image).into(holder.imgv_channel);
            } else {
                Picasso.with(mcontext).cancelRequest(holder.imgv_channel);
                holder.imgv_channel.setImageResource(R.drawable.no_image);
            }
        } catch (Exception e) {
            // Any failure while starting the load, such as a null URL throwing on isEmpty, is
            // logged, and the cell keeps whatever picture it had.
            Log.e(TAG, e.getMessage());
        }

        // Both branches set a background, so a recycled cell loses the selection look of its
        // earlier position.
        if(channelSelectedIndex == position) {
            holder.imgv_channel.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.btn_choice_green));
        } else {
            holder.imgv_channel.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.btn_choice_unselected));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addGroupData(List<ChannelModel>groupList  ) {
        for (ChannelModel model : groupList) {
            data.add(model);
        }
        // The range starts at the old size: with 10 items and 3 added, the size becomes 13 and
        // positions 10 to 12 are reported as inserted.
        notifyItemRangeInserted(data.size() - groupList.size(), groupList.size());
    }

    public void resetWithData(List<ChannelModel>newList  ) {
        data.clear();
        data.addAll(newList);
        notifyDataSetChanged();
    }

    public List<ChannelModel> getAllData() {
        return data;
    }

    public int getChannelSelectedIndex() {
        return channelSelectedIndex;
    }

    public void setChannelSelectedIndex(int channelSelectedIndex) {
        this.channelSelectedIndex = channelSelectedIndex;
    }

    public int getSelectedChannelId(){
        // Only the upper bound is checked; an index at or past the end gives 0 instead of an id.
        if(data.size() > channelSelectedIndex) {
            return data.get(channelSelectedIndex).getId();
        }
        return 0;
    }

    /**
     * Linear scan that returns the first position whose id matches, or null when none does, so
     * callers must check the result before unboxing it.
     */
    public Integer findChannelIndexFromChannelId(int channelId) {
        for (int i=0 ; i < data.size() ; i++) {
            ChannelModel current = data.get(i);
            if(channelId == current.getId()) {
                return i;
            }
        }
        return null;
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imgv_channel;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            imgv_channel = (ImageView) itemView.findViewById(R.id.imgv_channel);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int selected = this.getLayoutPosition();
            ChannelModel current = data.get(selected);
            // A tap on the cell that is already selected is not reported to the listener.
            if(itemListener!=null && channelSelectedIndex != selected) {
                itemListener.recyclerChannelListClicked(view, selected, current);
            }
            // Every cell is rebound after any tap, so backgrounds are redrawn from
            // channelSelectedIndex as the listener left it.
            notifyDataSetChanged();
        }
    }

    private RecyclerChannelListClickListener itemListener;
    public void setItemListener(RecyclerChannelListClickListener listener) {
        this.itemListener = listener;
    }

    public interface RecyclerChannelListClickListener {
        void recyclerChannelListClicked(View v, int position, ChannelModel selectedChannel);
    }
}
