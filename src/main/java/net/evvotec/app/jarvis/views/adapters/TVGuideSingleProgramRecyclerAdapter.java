/*
 * Lists one channel's programmes as cells showing the start time, the name, a reminder icon and a
 * live or recommended marking. The position stored in currentProgramIndex is drawn as the
 * programme on air. calculateCurrentProgramIndex finds that position from a live flag or from
 * start and stop times, but does not store it, so callers pass its result to
 * setCurrentProgramIndex and then refresh. Reminder state lives on each EpgModel and is changed by
 * index or by programme id. Taps on a cell and on its reminder button go to one listener through
 * two separate callbacks.
 */
package net.evvotec.app.jarvis.views.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.evvotec.app.jarvis.R;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.utils.DateUtils;

public class TVGuideSingleProgramRecyclerAdapter extends RecyclerView.Adapter<TVGuideSingleProgramRecyclerAdapter.EpgProgramViewHolder> {
    public static String TAG = "TVGuideSingleProgram";

    private LayoutInflater inflater;
    private List<EpgModel> data = Collections.emptyList();
    /**
     * Null means no cell is drawn as live; it is compared with positions only while binding.
     */
    private Integer currentProgramIndex = null;
    private Context mContext;

    public TVGuideSingleProgramRecyclerAdapter(Context context, List<EpgModel> data) {
        this.mContext = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public EpgProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the view
        View v = inflater.inflate(R.layout.recyclercell_tvguide_program, parent, false);

        //create a viewholder
        EpgProgramViewHolder viewHolder = new EpgProgramViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EpgProgramViewHolder holder, int position) {
        EpgModel current = data.get(position);
        holder.tv_programName.setText(current.getProgramName());
        try {
            // Takes the text after the first space and keeps five characters, so a start in the
            // form yyyy-MM-dd HH:mm:ss shows as HH:mm; text with no space or too few characters
            // throws, is logged, and leaves the time view unchanged.
            String timeText = current.getEpg_start().split(" ")[1].substring(0, 5);
            holder.tv_programTime.setText(timeText);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            // The live position takes priority over the recommend flag. Each branch sets the live
            // label, the background and the recommend label, so a recycled cell keeps nothing from
            // its earlier programme.
            if (currentProgramIndex != null && position == currentProgramIndex) {
                setItemNowProgram(holder, true);
                holder.tv_recommend.setVisibility(View.INVISIBLE);
            } else if (current.getFlag_recommend()) {
                // The live label is hidden too, as a recycled cell may have been on air.
                holder.label_live.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.epg_recommendProgram));
                holder.tv_recommend.setVisibility(View.VISIBLE);

            } else {
                setItemNowProgram(holder, false);
                holder.tv_recommend.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalStateException ex) {
            /* do nothing here */
        }
        // Set on every bind, so the icon's selected state always matches this programme's reminder
        // flag.
        holder.imgv_reminder.setSelected(current.getFlag_reminder());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addGroupData(List<EpgModel> groupList) {
        for (EpgModel model : groupList) {
            data.add(model);
        }
        notifyItemRangeInserted(data.size() - groupList.size(), groupList.size());
    }

    public void resetWithData(List<EpgModel> newList) {
        data.clear();
        data.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, which also empties the caller's list.
     */
    public void removeAllData() {
        data.clear();
        notifyDataSetChanged();
    }

    public EpgModel get(int position) {
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        } else {
            return null;
        }
    }

    public List<EpgModel> getAllData() {
        return data;
    }

    public Integer getCurrentProgramIndex() {
        return currentProgramIndex;
    }

    public void setCurrentProgramIndex(Integer currentProgramIndex) {
        this.currentProgramIndex = currentProgramIndex;
    }

    @Nullable
    public Integer calculateCurrentProgramIndex(boolean tryUsingFlag) {
        if (data.size() == 0) {
            return null;
        }

        // The first item flagged 1 is taken as on air; if no item is flagged, the search falls
        // through to the time check below.
        if (tryUsingFlag) {
            for (int i = 0; i < data.size(); i++) {
                EpgModel model = data.get(i);
                if(model.getLive_ep_flag() == 1) {
                    return i;
                }
            }
        }

        //try calculate one by one if a flag show not available
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Start and stop strings are parsed with the app calendar, so they are read in its time
        // zone.
        dateFormat.setCalendar(DateUtils.getAppCalendar());
        Date now = new Date();
        for (int i = 0; i < data.size(); i++) {
            EpgModel model = data.get(i);
            try {
                Date startDate = dateFormat.parse(model.getEpg_start());
                Date stopDate = dateFormat.parse(model.getEpg_stop());
                // The first item whose start-to-stop range DateUtils accepts for now is flagged
                // live, and the item at the stored currentProgramIndex, if different, has its flag
                // cleared.
                if (DateUtils.isWithinRange(startDate, stopDate, now)) {
                    model.setLive_ep_flag(1);
                    if (currentProgramIndex != null && currentProgramIndex != i) {
                        EpgModel previousProgram = data.get(currentProgramIndex);
                        if (previousProgram != null) {
                            previousProgram.setLive_ep_flag(0);
                        }
                    }
                    return i;
                }
            } catch (Exception e) {
                // A programme whose times cannot be parsed is logged and skipped, and the scan
                // goes on to the next one.
                Log.e(TAG, e.getMessage());
            }
        }
        // No programme covers the current time, or none could be parsed.
        return null;
    }

    /**
     * Changes only the model and sends no notify, so the cell shows the new state on its next
     * bind; an index out of range is ignored.
     */
    public void changeReminderStateAtIndex(int index, boolean flag) {
        if (index >= 0 && index < data.size()) {
            data.get(index).setFlag_reminder(flag);
        }
    }

    public void changeReminderStateOfProgramId(long idProgram, boolean flag) {
        // Every programme with this id is updated, not just the first, and then all cells are
        // rebound.
        for (int i = 0; i < data.size(); i++) {
            EpgModel model = data.get(i);
            if (model.getId_program() == idProgram) {
                model.setFlag_reminder(flag);
            }
        }
        notifyDataSetChanged();
    }

    public class EpgProgramViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_programTime;
        public TextView tv_programName;
        public TextView tv_recommend;
        public ImageView imgv_reminder;
        public TextView label_live;

        public EpgProgramViewHolder(View itemView) {
            super(itemView);
            tv_programTime = (TextView) itemView.findViewById(R.id.tv_programTime);
            tv_programName = (TextView) itemView.findViewById(R.id.tv_programName);
            tv_recommend = (TextView) itemView.findViewById(R.id.tv_recommend);
            imgv_reminder = (ImageView) itemView.findViewById(R.id.imgv_reminder);
            label_live = (TextView) itemView.findViewById(R.id.label_live);

            View btnReminder = itemView.findViewById(R.id.btn_reminder);
            btnReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time and its model goes to
                    // recyclerReminderClicked; the adapter leaves the reminder flag for the
                    // listener to change.
                    int selected = EpgProgramViewHolder.this.getLayoutPosition();
                    EpgModel current = data.get(selected);
                    if (itemListener != null) {
                        itemListener.recyclerReminderClicked(selected, current);
                    }
                }
            });

            // The rest of the cell reports to recyclerProgramClicked, while the reminder button
            // has its own listener above.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int selected = this.getLayoutPosition();
            // A position at or past the end of the list is ignored instead of read.
            if(selected >= data.size()) {
                return;
            }
            EpgModel current = data.get(selected);
            if (itemListener != null) {
                itemListener.recyclerProgramClicked(view, selected, current);
            }
        }
    }

    private RecyclerProgramClickListener itemListener;

    public void setItemListener(RecyclerProgramClickListener listener) {
        this.itemListener = listener;
    }

    public interface RecyclerProgramClickListener {
        void recyclerProgramClicked(View v, int position, EpgModel selectedProgram);

        void recyclerReminderClicked(int position, EpgModel selectedProgram);
    }

    /**
     * Live cells get the label and the green drawable; other cells hide the label and get plain
     * white, which also replaces a recommend colour left on a recycled cell.
     */
    public void setItemNowProgram(EpgProgramViewHolder holder, boolean isLive){
        if (isLive){
            holder.label_live.setVisibility(View.VISIBLE);
            holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_choice_green));
        }
        else
        {
            holder.label_live.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }


}
