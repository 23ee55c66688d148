/*
 * Builds the TV guide grid in code: a header of 24 hour labels, a column of channel logos, and a
 * two-way scrolling area whose rows place each programme by its start and stop minute within one
 * day. Sizes, fonts and colours come from the option unwrapped in onCreate, with dp defaults
 * wherever it leaves a value null. The data source fixes the row count and fills the logos during
 * reloadMenuItem. Programmes arrive later, row by row, through reloadContentAtIndex and are kept
 * in contents so a rebuild can redraw them. Scroll callbacks from the content area keep the header
 * and logo column aligned.
 */
package net.evvotec.app.jarvis.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.evvotec.app.jarvis.Globals;
import net.evvotec.app.jarvis.interfaces.HorizontalScrollViewListener;
import net.evvotec.app.jarvis.interfaces.VerticalScrollViewListener;
import net.evvotec.app.jarvis.models.multiChannelTimeView.ChannelItemInfo;
import net.evvotec.app.jarvis.models.multiChannelTimeView.MultiChannelTimeOption;
import net.evvotec.app.jarvis.utils.DateUtils;
import net.evvotec.app.jarvis.utils.LayoutUtils;
import net.evvotec.app.jarvis.views.widgets.CustomHorizontalScrollView;
import net.evvotec.app.jarvis.views.widgets.CustomVerticalScrollView;
import net.evvotec.app.jarvis.views.widgets.TwoWayHorizontalScrollView;
import net.evvotec.app.jarvis.views.widgets.TwoWayVerticalScrollView;

import org.parceler.Parcels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The channel x time grid of the TV guide: a column of channel logos (from the data source), a
 * row of hours, and one row of programmes per channel, laid out by their start and stop times.
 * Taps go to the delegate. Built in code; its look comes from the MultiChannelTimeOption.
 */
public class MultiChannelTimeFragment extends Fragment implements HorizontalScrollViewListener, VerticalScrollViewListener {

    private static final String ARG_OPTION = "option";
    /**
     * Upper bound for minuteOfDay, so any time past the day's end pins to the grid's right edge.
     */
    private static final int MINUTES_OF_DAY = 24 * 60;

    public interface MultiChannelTimeDataSource {
        int numberOfChannel();

        void menuImageViewForChannelIndex(int row, ImageView imageView);
    }

    public interface MultiChannelTimeDelegate {
        void tapMenuAtChannelIndex(int row);

        void tapChannelItemAtRow(int row, int item);
    }

    private MultiChannelTimeOption option = new MultiChannelTimeOption();
    private MultiChannelTimeDataSource dataSource;
    private MultiChannelTimeDelegate delegate;

    /**
     * Programmes by row index, copied on arrival. They outlive the views, so reloadMenuItem can
     * redraw loaded rows, and clearAllContent must empty this as well as the views.
     */
    private final SparseArray<List<ChannelItemInfo>> contents = new SparseArray<>();
    private boolean currentTimeIndicator = true;

    /**
     * All view fields stay null until onCreateView, which is why the public methods below check
     * them before use.
     */
    private LinearLayout menuColumn;
    private LinearLayout contentRows;
    private CustomHorizontalScrollView timeScroll;
    private CustomVerticalScrollView menuScroll;
    private TwoWayHorizontalScrollView contentHScroll;
    private TwoWayVerticalScrollView contentVScroll;
    private View timeIndicator;

    /**
     * The option travels in the arguments so a recreated fragment gets it back. The data source
     * and delegate are plain fields outside the arguments, so a new instance has neither until the
     * caller sets them again.
     */
    public static MultiChannelTimeFragment newInstance(MultiChannelTimeOption option) {
        MultiChannelTimeFragment fragment = new MultiChannelTimeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_OPTION, Parcels.wrap(option));
        fragment.setArguments(args);
        return fragment;
    }

    public void setDataSource(MultiChannelTimeDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDelegate(MultiChannelTimeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the default MultiChannelTimeOption stays, and every getter that
        // returns null falls back to the defaults below.
        if (getArguments() != null && getArguments().getParcelable(ARG_OPTION) != null) {
            option = Parcels.unwrap(getArguments().getParcelable(ARG_OPTION));
        }
        if (option.getCurrentTimeIndicatorEnable() != null) {
            currentTimeIndicator = option.getCurrentTimeIndicatorEnable();
        }
    }

    /**
     * Unboxes a nullable option value: value(null, 5) is 5, value(8, 5) is 8.
     */
    private int value(Integer v, int fallback) {
        return v != null ? v : fallback;
    }

    /**
     * Every horizontal position derives from this: one minute is hourWidth()/60 px, and the
     * content is 24 hour widths wide.
     */
    private int hourWidth() { return value(option.getHourWidth(), LayoutUtils.dpToPx(120)); }

    /**
     * Cell width plus the margin on both sides. rowHeight adds margins the same way, and both the
     * logo cells and the content rows use it, so they stay level.
     */
    private int menuWidth() { return value(option.getMenuItemWidth(), LayoutUtils.dpToPx(64)) + 2 * value(option.getMenuItemXMargin(), 0); }

    private int rowHeight() { return value(option.getMenuItemHeight(), LayoutUtils.dpToPx(48)) + 2 * value(option.getMenuItemYMargin(), 0); }

    private int timeMenuHeight() { return value(option.getTimeMenuHeight(), LayoutUtils.dpToPx(32)); }

    private int contentWidth() { return hourWidth() * 24; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        // An empty spacer as wide as the logo column, so the 00:00 label sits over the content's
        // left edge.
        header.addView(new View(context), new LinearLayout.LayoutParams(menuWidth(), timeMenuHeight()));
        timeScroll = new CustomHorizontalScrollView(context);
        timeScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout hours = new LinearLayout(context);
        SimpleDateFormat hourFormat = new SimpleDateFormat(option.getTimeMenuFormat() != null ? option.getTimeMenuFormat() : "HH:mm");
        // The app calendar sets the time zone of the labels. Minute is set to 0 once and only the
        // hour changes in the loop, so with the default format the labels read 00:00 to 23:00.
        Calendar hour = DateUtils.getAppCalendar();
        hourFormat.setCalendar(hour);
        hour.set(Calendar.HOUR_OF_DAY, 0);
        hour.set(Calendar.MINUTE, 0);
        for (int h = 0; h < 24; h++) {
            hour.set(Calendar.HOUR_OF_DAY, h);
            TextView label = text(context, hourFormat.format(hour.getTime()), option.getTimeMenuFont(),
                    option.getTimeMenuFontSize(), value(option.getTimeMenuTextColor(), Color.DKGRAY));
            hours.addView(label, new LinearLayout.LayoutParams(hourWidth(), timeMenuHeight()));
        }
        timeScroll.addView(hours);
        // Width 0 with weight 1 gives the hour strip whatever width the spacer leaves.
        header.addView(timeScroll, new LinearLayout.LayoutParams(0, timeMenuHeight(), 1));
        root.addView(header);

        LinearLayout body = new LinearLayout(context);
        menuScroll = new CustomVerticalScrollView(context);
        menuScroll.setVerticalScrollBarEnabled(false);
        menuColumn = new LinearLayout(context);
        menuColumn.setOrientation(LinearLayout.VERTICAL);
        menuScroll.addView(menuColumn);
        body.addView(menuScroll, new LinearLayout.LayoutParams(menuWidth(), ViewGroup.LayoutParams.MATCH_PARENT));

        contentVScroll = new TwoWayVerticalScrollView(context);
        contentHScroll = new TwoWayHorizontalScrollView(context);
        FrameLayout contentFrame = new FrameLayout(context);
        contentRows = new LinearLayout(context);
        contentRows.setOrientation(LinearLayout.VERTICAL);
        // The rows and the indicator share one FrameLayout, so the indicator, moved by its left
        // margin, is drawn across all rows at once. The fixed full-day width lets even empty rows
        // scroll through 24 hours.
        contentFrame.addView(contentRows, new FrameLayout.LayoutParams(contentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        timeIndicator = new View(context);
        timeIndicator.setBackgroundColor(value(option.getCurrentTimeIndicatorColor(), Color.RED));
        contentFrame.addView(timeIndicator, new FrameLayout.LayoutParams(value(option.getCurrentTimeIndicatorWidth(), LayoutUtils.dpToPx(2)), ViewGroup.LayoutParams.MATCH_PARENT));
        contentHScroll.addView(contentFrame);
        // The vertical scroll view wraps the horizontal one so the grid scrolls both ways. Both
        // report to this fragment through the listeners set below.
        contentVScroll.addView(contentHScroll);
        body.addView(contentVScroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The hour row follows the grid sideways and the logo column follows it up and down.
        contentHScroll.setScrollViewListener(this);
        contentVScroll.setScrollViewListener(this);

        // Rows are built here only if the data source is already set; if it is set later, the
        // caller must call reloadMenuItem again.
        reloadMenuItem();
        return root;
    }

    @Override
    public void onScrollChanged(HorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Only x is copied; the header never scrolls vertically.
        timeScroll.scrollTo(x, 0);
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Only y is copied, so the logo column never moves sideways.
        menuScroll.scrollTo(0, y);
    }

    /**
     * The size is applied in pixels, not sp. A null font or size keeps the TextView defaults.
     */
    private TextView text(Context context, String value, String font, Integer size, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setSingleLine(true);
        view.setPadding(LayoutUtils.dpToPx(4), 0, LayoutUtils.dpToPx(4), 0);
        if (font != null) {
            view.setTypeface(Globals.getFontTypeface(context, font));
        }
        if (size != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        return view;
    }

    /** Rebuilds the logo column and the rows from the data source; loaded rows keep their programmes. */
    public void reloadMenuItem() {
        // Before onCreateView there is nothing to rebuild; onCreateView calls this once the views
        // exist.
        if (menuColumn == null) {
            return;
        }
        menuColumn.removeAllViews();
        contentRows.removeAllViews();
        // A null data source gives an empty grid, which is also why the data source call inside
        // the loop is never reached while it is null.
        int count = dataSource != null ? dataSource.numberOfChannel() : 0;
        List<Integer> rowColors = option.getRowColorArray();
        for (int row = 0; row < count; row++) {
            final int index = row;
            FrameLayout cell = new FrameLayout(getContext());
            ImageView image = new ImageView(getContext());
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                    value(option.getMenuItemWidth(), LayoutUtils.dpToPx(64)), value(option.getMenuItemHeight(), LayoutUtils.dpToPx(48)), Gravity.CENTER);
            cell.addView(image, imageParams);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.tapMenuAtChannelIndex(index);
                    }
                }
            });
            menuColumn.addView(cell, new LinearLayout.LayoutParams(menuWidth(), rowHeight()));
            // The data source fills the ImageView after it is in its cell. The row passed here is
            // the same index the delegate gets on a tap.
            dataSource.menuImageViewForChannelIndex(row, image);

            FrameLayout rowView = new FrameLayout(getContext());
            // Colours cycle by row: with two colours, rows 0, 2 and 4 take the first and rows 1
            // and 3 the second. A null entry leaves that row without a background.
            if (rowColors != null && !rowColors.isEmpty() && rowColors.get(row % rowColors.size()) != null) {
                rowView.setBackgroundColor(rowColors.get(row % rowColors.size()));
            }
            contentRows.addView(rowView, new LinearLayout.LayoutParams(contentWidth(), rowHeight()));
            // Redraws whatever contents already holds for this row, so rebuilding the grid keeps
            // loaded programmes.
            fillRow(row);
        }
        updateTimeIndicator();
    }

    /**
     * Empties the stored lists and every row's children but keeps the rows and logos, so
     * reloadContentAtIndex can refill them.
     */
    public void clearAllContent() {
        contents.clear();
        if (contentRows != null) {
            for (int row = 0; row < contentRows.getChildCount(); row++) {
                ((ViewGroup) contentRows.getChildAt(row)).removeAllViews();
            }
        }
    }

    public void reloadContentAtIndex(int row, List<ChannelItemInfo> items) {
        // The list is copied, so later changes by the caller don't reach the grid. A row not built
        // yet is still stored and gets drawn when reloadMenuItem creates it.
        contents.put(row, new ArrayList<>(items));
        fillRow(row);
    }

    private void fillRow(final int row) {
        // For a row that doesn't exist yet, or lies beyond the channel count, the data waits in
        // contents.
        if (contentRows == null || row >= contentRows.getChildCount()) {
            return;
        }
        FrameLayout rowView = (FrameLayout) contentRows.getChildAt(row);
        // Clearing first makes a repeated load replace the row's programmes instead of stacking
        // them.
        rowView.removeAllViews();
        List<ChannelItemInfo> items = contents.get(row);
        if (items == null || items.isEmpty()) {
            return;
        }
        // Parsing uses the app calendar, as the hour labels do, so programme times and labels
        // share one time zone.
        SimpleDateFormat format = new SimpleDateFormat(option.getInputDateFormat() != null ? option.getInputDateFormat() : "yyyy-MM-dd HH:mm:ss");
        format.setCalendar(DateUtils.getAppCalendar());
        try {
            // The row shows the day on which its first programme ends.
            long dayStart = startOfDay(format.parse(items.get(0).itemStopDate));
            int margin = value(option.getContentEdgeMargin(), 1);
            for (int i = 0; i < items.size(); i++) {
                final int itemIndex = i;
                ChannelItemInfo item = items.get(i);
                // Both ends are clamped to 0..1440 minutes of the row's day, e.g. a programme from
                // 23:30 to 00:30 the next day gives left 1410 and right 1440.
                int left = minuteOfDay(format.parse(item.itemStartDate).getTime(), dayStart);
                int right = minuteOfDay(format.parse(item.itemStopDate).getTime(), dayStart);
                // A programme wholly outside the day clamps to equal ends and is skipped, as is
                // one whose stop is not after its start. Skipping keeps i unchanged, so taps still
                // report the item's position in the list given.
                if (right <= left) {
                    continue;
                }
                TextView view = text(getContext(), item.itemName, option.getContentTextFont(),
                        option.getContentTextFontSize(), value(option.getContentTextColor(), Color.BLACK));
                view.setBackgroundColor(Color.argb(40, 0, 0, 0));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.tapChannelItemAtRow(row, itemIndex);
                        }
                    }
                });
                // Width comes from duration, e.g. with hourWidth 240 px and margin 1, a 30-minute
                // programme gets 30*240/60 - 2 = 118 px. The max keeps very short programmes at
                // least 1 px wide.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        Math.max(1, (right - left) * hourWidth() / 60 - 2 * margin), rowHeight() - 2 * margin);
                // Offset from the day's start, e.g. a start 90 minutes in gives 90*240/60 + 1 =
                // 361 px.
                params.leftMargin = left * hourWidth() / 60 + margin;
                params.topMargin = margin;
                rowView.addView(view, params);
            }
        } catch (ParseException e) {
            // One unparseable date clears the whole row rather than leaving it half drawn.
            rowView.removeAllViews();
        }
    }

    /**
     * Midnight of the given date in the app calendar's zone.
     */
    private static long startOfDay(Date date) {
        Calendar calendar = DateUtils.getAppCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static int minuteOfDay(long time, long dayStart) {
        // Whole minutes since dayStart, floored by integer division and clamped to 0..1440, e.g.
        // 13:45:59 gives 825.
        return (int) Math.max(0, Math.min(MINUTES_OF_DAY, (time - dayStart) / 60000));
    }

    private int nowX() {
        long now = System.currentTimeMillis();
        // Always measured on today's date, whatever day the rows show; at 13:45 with hourWidth 240
        // px it is 825*240/60 = 3300 px.
        return minuteOfDay(now, startOfDay(new Date(now))) * hourWidth() / 60;
    }

    private void updateTimeIndicator() {
        if (timeIndicator != null) {
            timeIndicator.setVisibility(currentTimeIndicator ? View.VISIBLE : View.GONE);
            ((FrameLayout.LayoutParams) timeIndicator.getLayoutParams()).leftMargin = nowX();
            timeIndicator.requestLayout();
        }
    }

    public void setCurrentTimeIndicator(boolean show) {
        currentTimeIndicator = show;
        updateTimeIndicator();
    }

    /** Scrolls the grid so that the current time stands an hour from its left edge. */
    public void scrollContentToCurrentTime() {
        if (contentHScroll == null) {
            return;
        }
        updateTimeIndicator();
        // One hour of lead, e.g. 3300 - 240 = 3060 px; before 01:00 the result clamps to 0.
        final int x = Math.max(0, nowX() - hourWidth());
        // Posted so the scroll runs after layout, since HorizontalScrollView limits scrollTo to
        // the content's measured width and would otherwise stop short.
        contentHScroll.post(new Runnable() {
            @Override
            public void run() {
                contentHScroll.scrollTo(x, 0);
            }
        });
    }
}
