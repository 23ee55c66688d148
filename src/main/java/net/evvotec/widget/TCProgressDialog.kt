/*
 * Shows a wait dialog whose text view displays a stored message, which defaults to a wait notice.
 * The message can be set before the view exists: onStart copies it into the view, and setMessage
 * also updates a view that is already shown. show adds the dialog under a fixed tag, and hide
 * dismisses it.
 */
package net.evvotec.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import net.evvotec.app.tcapp.R

class TCProgressDialog : DialogFragment() {
    private var msg = "Please Wait..."

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tcprogress_dialog, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title bar is removed here, before any content is set on the dialog.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    fun setMessage(msg: String) {
        this.msg = msg
        view?.findViewById<TextView>(R.id.textView)?.text = msg
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<TextView>(R.id.textView)?.text = msg
    }

    fun show(act: Activity?) {
        // A null activity leaves the manager null, so nothing is shown. A non-null activity that
        // is not a FragmentActivity makes the cast throw.
        val manager = (act as FragmentActivity?)?.supportFragmentManager
        manager?.let {
            super.show(it, "progress_dialog")
        }
    }

    fun hide() {
        super.dismiss()
    }
}
