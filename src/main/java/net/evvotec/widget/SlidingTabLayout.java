/*
 * Holds a horizontal LinearLayout of TextView tabs inside a scroll view and keeps it in step with
 * a ViewPager. setViewPager builds one tab per adapter page and registers a listener. As the pager
 * scrolls, the listener hands the page index and fraction to the strip, which repaints the bar
 * between two tabs, and scrolls the row to follow. Tab taps only call setCurrentItem, so selection
 * always comes back through the listener. setDistributeEvenly affects only tabs built after it is
 * called.
 */
package net.evvotec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling strip of tabs for a ViewPager, one text tab per page title, with a bar under the
 * selected tab that follows the pager as it is swiped. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Pixels subtracted from the target scroll so the followed tab sits this far in from the left
     * edge instead of flush with it.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;

    private final int mTitleOffset;
    private final TabStrip mTabStrip;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Converted once here; dp truncates, so 24 dips is 36 pixels at density 1.5 and 63 at
        // density 2.625.
        mTitleOffset = dp(TITLE_OFFSET_DIPS);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Gives every tab the same share of the width instead of the width of its title.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * The colours of the selection bar, used in turn from the first tab on.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first lets a second call rebuild the row instead of appending to it; passing
        // null leaves an empty strip.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // A pager without an adapter gets no tabs, and nothing in this class builds them when an
        // adapter is set later.
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title still gets a tab, keeping tab index equal to page index.
            tab.setText(title != null ? title : "");
            if (mDistributeEvenly) {
                // The cast relies on createTabView having set LinearLayout params; zero width with
                // weight 1 splits the strip's width equally.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
            // Only the tab of the pager's current item starts selected, the same state
            // onPageSelected keeps afterwards.
            tab.setSelected(i == mViewPager.getCurrentItem());
        }
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int padding = dp(TAB_PADDING_DIPS);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null)
            scrollToTab(mViewPager.getCurrentItem(), 0);
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount())
            return;
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        // Example: a tab at left 300 with extra offset 80 targets 380; at density 2 the 48-pixel
        // title offset brings the scroll to 332.
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // Only the first tab at rest skips the offset and scrolls to its own left edge.
        if (tabIndex > 0 || positionOffset > 0)
            targetScrollX -= mTitleOffset;
        scrollTo(targetScrollX, 0);
    }

    private int dp(int dips) {
        return (int) (dips * getResources().getDisplayMetrics().density);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state reported by the pager, read by onPageSelected.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= mTabStrip.getChildCount())
                return;
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Turns the page fraction into pixels of the current tab's width, e.g. 0.25 of a
            // 160-pixel tab is 40.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle onPageScrolled already moves the bar and the row; only in
            // the idle state does this method move them itself.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < mTabStrip.getChildCount(); i++)
                mTabStrip.getChildAt(i).setSelected(position == i);
        }
    }

    /**
     * The row of tabs; draws the selection bar under the selected tab, sliding it towards the
     * next one by the pager's offset.
     */
    private static class TabStrip extends LinearLayout {
        private static final int INDICATOR_THICKNESS_DIPS = 3;

        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorThickness;
        /**
         * A single white bar until colours are given; a null or empty array keeps the current
         * colours.
         */
        private int[] mIndicatorColors = {Color.WHITE};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default when it has no background; without this the bar
            // would never be painted.
            setWillNotDraw(false);
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int... colors) {
            if (colors != null && colors.length > 0)
                mIndicatorColors = colors;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private int colorAt(int position) {
            // Colours repeat in turn, e.g. with three colours tab 4 uses the colour at index 1.
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn before tabs exist or when the position is past them.
            if (getChildCount() == 0 || mSelectedPosition >= getChildCount())
                return;
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = colorAt(mSelectedPosition);
            // Between tabs each edge moves linearly towards the next tab: at offset 0.25, a left
            // edge going from 0 to 200 sits at 50.
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View nextTitle = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
                // The colour switches to the next tab's once past halfway.
                if (mSelectionOffset > 0.5f)
                    color = colorAt(mSelectedPosition + 1);
            }
            mIndicatorPaint.setColor(color);
            int height = getHeight();
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }
    }
}
