/*
 * Shows a list of FeedItem objects in a RecyclerView, binding each row through the
 * item_topic_search data-binding layout with the item as its view model. onCreateViewHolder
 * inflates a binding for each row, and the holder keeps it so onBindViewHolder can set the model
 * and attach listeners without looking up views. Row taps, and taps on the delete icon or the
 * alarm-clock text, go to the AdapterCallBackListener with the bound position, so the caller
 * decides what each tap does.
 */
package net.evvotec.app.tcapp.Search;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.databinding.ItemTopicSearchBinding;
import net.evvotec.app.tcapp.model.FeedItem;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.TopicSearchViewHolder> {


    private ItemTopicSearchBinding binding;
    private LayoutInflater layoutInflater;
    private List<FeedItem> feedItems;
    private Context context;
    private AdapterCallBackListener callBackListener;

    private static final String TAG = "SearchAdapter";

    /**
     * Only swaps the backing list reference; RecyclerView redraws the rows only after the caller
     * issues a notify call.
     */
    public void setData(List<FeedItem> feedItems) {
        if (this.feedItems != feedItems) {
            this.feedItems = feedItems;
        }
    }
    public SearchAdapter(Context context, List<FeedItem> feedItems, AdapterCallBackListener callBackListener) {
        this.context = context;
        this.feedItems = feedItems;
        this.callBackListener = callBackListener;
    }

    @Override
    public TopicSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflater is created once from the parent's context and reused for every later row.
        if (layoutInflater == null) {

            layoutInflater = LayoutInflater.from(parent.getContext());

        }

        binding = DataBindingUtil.inflate(layoutInflater, R.layout.item_topic_search, parent, false);

        return new TopicSearchViewHolder(binding);

    }

    public class TopicSearchViewHolder extends RecyclerView.ViewHolder {

        private ItemTopicSearchBinding binding;

        TopicSearchViewHolder(ItemTopicSearchBinding binding) {

            super(binding.getRoot());

            this.binding = binding;

        }

    }

    @Override
    public void onBindViewHolder(final TopicSearchViewHolder holder, final int pos) {

        final FeedItem item = feedItems.get(pos);

        holder.binding.setViewModel(item);

        // pos is the position at bind time; the listeners are replaced on each rebind, so a
        // recycled row reports its current item.
        holder.binding.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBackListener.onClick(view, pos);
            }
        });

        // One listener serves both the delete icon and the alarm text, and it always passes the
        // icon view to the callback, whichever of the two was tapped.
        View.OnClickListener alarmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBackListener.onAlarmClick(holder.binding.iconDelete, pos);
            }
        };

        holder.binding.iconDelete.setOnClickListener(alarmClickListener);
        holder.binding.textAlarmClock.setOnClickListener(alarmClickListener);

    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so no rows are shown before data arrives.
        return feedItems == null ? 0 : feedItems.size();

    }



    public interface AdapterCallBackListener {

        void onClick(View itemView, int position);

        void onAlarmClick(ImageView iconDelete, int pos);
    }

}
