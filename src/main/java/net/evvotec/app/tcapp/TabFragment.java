/*
 * Base page: onReSelected does nothing until a subclass overrides it, and the empty public
 * constructor lets Android recreate the fragment.
 */
package net.evvotec.app.tcapp;

import android.support.v4.app.Fragment;

/**
 * A page of a tab strip; onReSelected is called when its tab is tapped again while showing.
 */
public class TabFragment extends Fragment {

    public TabFragment() {
    }

    public void onReSelected() {
    }
}
