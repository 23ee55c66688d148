package net.evvotec.widget

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

class TCListDialogFragment : DialogFragment() {

    // Use this instance of the interface to deliver action events
    var callback: TCListDialogCallback? = null

    private var choiceList = ArrayList<TCChoiceItem>()
    private var titleList = ArrayList<String>()

    private var needSendDismissCallback = true

    /**
     * Called on an existing instance but returns a new one. The list is shared by reference, and
     * titles are copied once, so later list edits don't reach the menu.
     */
    fun newInstance(choiceList: ArrayList<TCChoiceItem>, callback: TCListDialogCallback): TCListDialogFragment {
        val fragment = TCListDialogFragment()
        fragment.callback = callback
        fragment.choiceList = choiceList
        fragment.titleList.clear()
        for (item in choiceList) {
            fragment.titleList.add(item.title)
        }

        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list and the callback are not kept when the screen is rebuilt (a rotation, or the
        // process restarted), so a restored menu closes instead of showing no items.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Use the Builder class for convenient dialog construction
        val builder = activity?.let {
            AlertDialog.Builder(it)
                    .setTitle("Choose Quality")
                    .setItems(this.titleList.toTypedArray(), object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // The index i comes from the titles array, which is built from
                            // choiceList, so the two stay aligned.
                            callback?.onSelectItem(choiceList[i])
                            // Set before dismiss so onDismiss skips onDialogClose; a selection
                            // reports only onSelectItem.
                            needSendDismissCallback = false
                            di.dismiss()
                        }
                    })
        }
        // Create the AlertDialog object and return it
        return builder?.create() as Dialog
    }

    interface TCListDialogCallback {
        fun onSelectItem(choiceItem: TCChoiceItem)
        fun onDialogClose(dialog: DialogInterface?)
    }

    /**
     * Runs for every dismissal, both back or outside taps and a picked item, so the flag tells
     * them apart.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        if (needSendDismissCallback)
            callback?.onDialogClose(dialog)
        super.onDismiss(dialog)
    }
}
