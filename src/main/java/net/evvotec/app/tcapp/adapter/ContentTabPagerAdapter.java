package net.evvotec.app.tcapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager pages given as fragments with titles. The titles are shown only when showTitles is set.
 * After clear() and new addFragment calls, setting the adapter on the pager again shows the new
 * fragments: each added fragment gets an item id of its own.
 */
public class ContentTabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final List<Long> mItemIds = new ArrayList<>();
    private final boolean mShowTitles;
    private long mNextItemId = 0;

    public ContentTabPagerAdapter(FragmentManager fm, boolean showTitles) {
        super(fm);
        mShowTitles = showTitles;
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
        mItemIds.add(mNextItemId++);
    }

    public void clear() {
        mFragments.clear();
        mTitles.clear();
        mItemIds.clear();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItemIds.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mShowTitles ? mTitles.get(position) : null;
    }
}
