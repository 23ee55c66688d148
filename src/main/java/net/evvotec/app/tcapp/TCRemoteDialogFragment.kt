/*
 * Builds a list dialog from the titles. Tapping an entry maps its index to the matching choice
 * string, passes that string to a listener looked up at click time, and then dismisses the dialog.
 */
package net.evvotec.app.tcapp

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

/**
 * Asks what was plugged into the headset jack: an IR module or a headphone. The choice goes to
 * the target fragment if there is one, else to the host activity.
 */
class TCRemoteDialogFragment : DialogFragment() {

    companion object {
        const val SELECT_CHOICE_IR_MODULE = "SELECT_CHOICE_IR_MODULE"
        const val SELECT_CHOICE_HEADPHONE = "SELECT_CHOICE_HEADPHONE"

        fun newInstance(): TCRemoteDialogFragment {
            return TCRemoteDialogFragment()
        }
    }

    /**
     * choices and titles are parallel, so the entry at index i of titles sends choices[i]; both
     * arrays must keep the same order and length.
     */
    private val choices = arrayOf(SELECT_CHOICE_IR_MODULE, SELECT_CHOICE_HEADPHONE)
    private val titles = arrayOf("IR module", "Headphone")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = activity?.let {
            AlertDialog.Builder(it)
                    .setTitle("Headset jack")
                    .setItems(titles, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // The target fragment wins only if it implements the listener;
                            // otherwise the activity is tried, and if neither does, the choice is
                            // dropped but the dialog still closes.
                            val listener = targetFragment as? OnConfirmTCRemoteDialogListener
                                    ?: activity as? OnConfirmTCRemoteDialogListener
                            listener?.onSelectChoice(choices[i])
                            di.dismiss()
                        }
                    })
        }
        return builder?.create() as Dialog
    }

    interface OnConfirmTCRemoteDialogListener {
        fun onSelectChoice(choice: String)
    }
}
