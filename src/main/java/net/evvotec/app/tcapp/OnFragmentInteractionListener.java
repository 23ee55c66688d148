/*
 * Callbacks a host activity provides to its fragments for the working bar, snackbars and a
 * failed-connection warning.
 */
package net.evvotec.app.tcapp;

import android.view.View;

public interface OnFragmentInteractionListener {
    void showWorkingBar();
    void hideWorkingBar();
    void showSnackbar(int messageResId, int actionResId);
    void showSnackbar(int messageResId, int actionResId, int duration, View.OnClickListener listener);
    void hideSnackbar();
    void onWarningConnectionFailed();
}
