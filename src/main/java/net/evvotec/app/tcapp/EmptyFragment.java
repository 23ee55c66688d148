/*
 * Minimal fragment whose view is the fragment_empty layout, inflated without attaching to the
 * container so the fragment manager adds it.
 */
package net.evvotec.app.tcapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EmptyFragment extends Fragment  {
    private String mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_empty, container, false);

    }

}
