/*
 * Builds one FrameLayout and inflates each page into it, swapping the page on every next click.
 * mPage indexes both PAGE_LAYOUTS and NEXT_IDS, so the two arrays must stay the same length and in
 * the same order. The index is saved with the instance state, so a recreated dialog reopens on the
 * same page.
 */
package net.evvotec.app.tcapp

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The one-time guide shown over Home: the three instruction pages in turn, each page's next
 * button leading to the following one; the last closes the guide. Once closed, in any way, the
 * guide counts as shown.
 */
class InstructionDialogFragment : DialogFragment(), View.OnClickListener {

    companion object {
        private const val STATE_PAGE = "page"
        private val PAGE_LAYOUTS = intArrayOf(R.layout.fragment_login_instruction1,
                R.layout.fragment_login_instruction2, R.layout.fragment_login_instruction3)
        private val NEXT_IDS = intArrayOf(R.id.instruction1_next, R.id.instruction2_next, R.id.instruction3_next)

        fun newInstance(): DialogFragment {
            return InstructionDialogFragment()
        }
    }

    private var mPage = 0
    private var mContainer: FrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The saved page is restored after recreation; it starts at 0 on first creation.
        mPage = savedInstanceState?.getInt(STATE_PAGE) ?: 0
        val frame = FrameLayout(inflater.context)
        mContainer = frame
        showPage()
        return frame
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_PAGE, mPage)
    }

    private fun showPage() {
        val frame = mContainer ?: return
        // The old page is removed first, or each new page would be stacked over the previous ones.
        frame.removeAllViews()
        LayoutInflater.from(frame.context).inflate(PAGE_LAYOUTS[mPage], frame, true)
        // Only the current page's next view gets the listener, and onClick advances from it.
        frame.findViewById<View>(NEXT_IDS[mPage])?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // With three pages, index 1 moves on to 2 because 2 < 3; index 2 dismisses because 3 < 3
        // is false.
        if (mPage + 1 < PAGE_LAYOUTS.size) {
            mPage++
            showPage()
        } else {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The flag is set in onDismiss rather than in onClick, so a back press or a touch outside
        // also records the guide as shown.
        Globals.setAlreadyShowInstruction(true)
        super.onDismiss(dialog)
    }
}
