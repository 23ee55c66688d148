/*
 * Supplies a Spinner with string choices, always placing a title entry at index 0 ahead of the
 * caller's items, so real choices begin at position 1. The closed view and the drop-down rows both
 * show plain text in the app's main font. Observer registration does nothing, so setData sends no
 * change notification.
 */
package net.evvotec.app.tcapp.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tcapp.MyApplication;
import net.evvotec.app.tcapp.R;

public class BasicSpinnerAdapter implements SpinnerAdapter {

    private Context mContext;
    private String mTitle;
    private List<String> mList;

    public BasicSpinnerAdapter(@NonNull Context context) {
        // An empty title makes setData fall back to the title_spinner_select string.
        this(context, null, "");
    }

    public BasicSpinnerAdapter(@NonNull Context context, List<String> list, int title_resource_id) {
        mContext = context;
        mTitle = context.getString(title_resource_id);
        setData(list);
    }

    public BasicSpinnerAdapter(@NonNull Context context, List<String> list, String title) {
        mContext = context;
        mTitle = title;
        setData(list);
    }


    public void setData(List<String> list) {
        // Builds a fresh list on each call, so the caller's list is copied and later edits to it
        // do not show here; a null list leaves only the title.
        mList = new ArrayList<>();
        // Once the fallback is chosen, mTitle is no longer empty, so later setData calls keep the
        // same title.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = mContext.getString(R.string.title_spinner_select);
        }
        // For example, title Select and list [A, B] give [Select, A, B] with a count of 3.
        mList.add(mTitle);
        if (list != null) {
            mList.addAll(list);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // A new TextView is built on each call without reusing the passed view, with its size
        // taken in pixels from text_normal_message_size.
        TextView textView = new TextView(mContext);
        textView.setText(mList.get(i));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_normal_message_size));
        MyApplication.setupFont(textView, MyApplication.FONT_FAMILY_MAIN);
        return textView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, which is why hasStableIds returns false.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when the Spinner has no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_spinner_dropdown, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.text_spinner_title);
        tv.setText(mList.get(position));
        MyApplication.setupFont(tv, MyApplication.FONT_FAMILY_MAIN);
        return convertView;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // False after construction, since every constructor runs setData and the title entry is
        // always present.
        return mList.isEmpty();
    }
}
