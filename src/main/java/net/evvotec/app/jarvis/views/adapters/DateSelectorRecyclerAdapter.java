/*
 * Shows a row of date cells, each with a weekday name and a day-and-month label. The selected
 * position takes a colour that ColorUtils picks from its weekday number, and every other cell is
 * grey. The adapter holds the caller's list and changes it in place. Helpers map today, or a given
 * day-of-month text, to a position. A tap hands the tapped date to the listener but neither moves
 * the selection nor redraws; the highlight moves only when setDateSelectedIndex is called and the
 * cells are rebound.
 */
package net.evvotec.app.jarvis.views.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.evvotec.app.jarvis.R;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.utils.ColorUtils;
import net.evvotec.app.jarvis.utils.DateUtils;

public class DateSelectorRecyclerAdapter extends RecyclerView.Adapter<DateSelectorRecyclerAdapter.DateViewHolder> {

    private LayoutInflater inflater;
    List<DateSelectorModel> data = Collections.emptyList();
    /**
     * Starts at position 7, the eighth cell, so getSelectedDateModel returns null until the list
     * holds at least eight dates.
     */
    private int dateSelectedIndex = 7;
    private Context mcontext;

    public DateSelectorRecyclerAdapter(Context context, List<DateSelectorModel> data) {
        this.mcontext = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the view
        View v = inflater.inflate(R.layout.recyclercell_date_selector, parent, false);

        //create a viewholder
        DateViewHolder viewHolder = new DateViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        DateSelectorModel current = data.get(position);
        holder.tv_dayOfWeek.setText(current.dayOfWeekName);
        // Day and month are joined with a single space, in the text form the model stores them.
        String formatDate = current.dayOfMonth + " " + current.monthName;
        holder.tv_dayAndMonth.setText(formatDate);

        // Both branches set a colour, so a recycled cell drops the highlight it showed for another
        // position.
        if(dateSelectedIndex == position) {
            holder.itemView.setBackgroundColor(ColorUtils.epgColorOfDay(mcontext, current.dayOfWeekNumber));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.gray_disable_secondary));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addGroupData(List<DateSelectorModel>groupList  ) {
        for (DateSelectorModel model : groupList) {
            data.add(model);
        }
        // The inserted range starts at the old size: 14 dates plus 7 gives a size of 21 and
        // reports positions 14 to 20.
        notifyItemRangeInserted(data.size() - groupList.size(), groupList.size());
    }

    public void resetWithData(List<DateSelectorModel>newList  ) {
        data.clear();
        data.addAll(newList);
        notifyDataSetChanged();
    }

    public DateSelectorModel get(int position) {
        // Positions out of range, negative ones included, give null instead of throwing.
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        } else {
            return null;
        }
    }

    public List<DateSelectorModel> getAllData() {
        return data;
    }

    public int getDateSelectedIndex() {
        return dateSelectedIndex;
    }

    public void setDateSelectedIndex(int dateSelectedIndex) {
        this.dateSelectedIndex = dateSelectedIndex;
    }

    public DateSelectorModel getSelectedDateModel() {
        // Only the upper bound is checked against the list size; with fewer dates than the index,
        // the result is null.
        if(data.size() > dateSelectedIndex) {
            return data.get(dateSelectedIndex);
        }
        return null;
    }

    @Nullable
    public Integer calculateCurrentDateIndex() {
        // Today's day of month as two digits in the app calendar, so the 5th becomes "05"; a model
        // matches only when its dayOfMonth uses the same padding, and the first match wins if the
        // list repeats a day number.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        dateFormat.setCalendar(DateUtils.getAppCalendar());
        String current = dateFormat.format(new Date());
        for (int i=0 ; i < data.size() ; i++) {
            DateSelectorModel model = data.get(i);
            if(model.dayOfMonth.equals(current)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Exact text comparison, so "5" and "05" differ; returns the first matching position, or null.
     */
    public Integer findDateIndexFromDayOfMonth(String dayOfMonth) {
        for (int i=0 ; i < data.size() ; i++) {
            DateSelectorModel model = data.get(i);
            if(dayOfMonth.equals(model.dayOfMonth)) {
                return i;
            }
        }
        return null;
    }

    class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_dayOfWeek;
        TextView tv_dayAndMonth;

        public DateViewHolder(View itemView) {
            super(itemView);
            tv_dayOfWeek = (TextView) itemView.findViewById(R.id.tv_dayOfWeek);
            tv_dayAndMonth = (TextView) itemView.findViewById(R.id.tv_dayAndMonth);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int selected = this.getLayoutPosition();
            DateSelectorModel current = data.get(selected);
            // A tap on the date that is already selected is not reported; nothing is rebound here,
            // so the highlight stays until the index is set and the cells refresh.
            if(itemListener!=null && dateSelectedIndex != selected) {
                itemListener.recyclerDateSelectorClicked(view, selected, current);
            }
        }
    }

    private RecyclerDateSelectorClickListener itemListener;
    public void setItemListener(RecyclerDateSelectorClickListener listener) {
        this.itemListener = listener;
    }

    public interface RecyclerDateSelectorClickListener {
        void recyclerDateSelectorClicked(View v, int position, DateSelectorModel selectedDate);
    }
}
