/*
 * Builds a titled two-button alert for the exit question; the positive button closes the activity
 * this fragment is attached to, and cancel only dismisses the dialog.
 */
package net.evvotec.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import net.evvotec.app.tcapp.R;

/**
 * Asks whether to leave the app; OK finishes the hosting activity.
 */
public class ConfirmExitDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage("ต้องการออกจากแอปหรือไม่")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click can arrive after the fragment has left its activity, when
                        // getActivity returns null and nothing is finished.
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
