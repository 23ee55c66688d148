package net.evvotec.lib;

/**
 * Implemented by host activities so that fragments and libraries can drive the activity's shared
 * UI: the working (progress) bar, the connection warning and simple alert dialogs.
 */
public interface CommonAppInterface {
    void showWorkingBar();

    void hideWorkingBar();

    void warningNoConnection();

    void warningConnectionFailed();

    void hideWarning();

    void showAlertDialog(int titleResId, int messageResId);

    void showAlertDialog(int titleResId, String message);
}
