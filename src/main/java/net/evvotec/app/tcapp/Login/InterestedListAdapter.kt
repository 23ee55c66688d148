/*
 * Shows each ProgramType as a toggle button in a list. The button is checked when the item's
 * selected field is "1". Tapping a button flips that field directly in the shared list, then
 * passes the whole list to the OnClickCallback, so the caller gets every item's current selection
 * at once. setData swaps in a new list.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton

import java.util.ArrayList

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType

class InterestedListAdapter(context: Context, dataArray: ArrayList<ProgramType>, callback: OnClickCallback) : RecyclerView.Adapter<InterestedListAdapter.ViewHolder>() {

    private val TAG = "InterestedListAdapter"
    private var context: Context
    private var callback: OnClickCallback?
    private var dataArray: ArrayList<ProgramType>? = null


    init {
        this.context = context
        this.dataArray = dataArray
        this.callback = callback
    }

    /**
     * Only replaces the reference and does not notify the RecyclerView, so the caller must trigger
     * a refresh for rows to change.
     */
    fun setData(dataArray: ArrayList<ProgramType>) {
        this.dataArray = dataArray
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var toggleBtn: ToggleButton? = null

        init {
            toggleBtn = itemView!!.findViewById<View>(R.id.interestedButton) as ToggleButton?
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycle_view_interested_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = dataArray!!.get(position)
        holder.toggleBtn!!.textOff = item.program_type_name_th
        holder.toggleBtn!!.textOn = item.program_type_name_th
        // Only the exact string "1" counts as checked; "0", null or any other value shows the
        // button unchecked.
        holder.toggleBtn!!.isChecked = item.selected == "1"
        holder.toggleBtn!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        // The listener captures the position at bind time. It looks the item up again on click, so
        // it changes whatever object sits at that index in the current list.
        holder.toggleBtn!!.setOnClickListener {
            // change selected
            val clicked = dataArray!!.get(position)
            // Any value other than "1" (for example null) becomes "1", so a first tap always
            // selects.
            clicked.selected = if (clicked.selected == "1") "0" else "1"
            callback!!.onItemClick(dataArray!!)
        }

    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is not reached before data arrives.
        return if (dataArray == null) {
            0
        } else {
            dataArray!!.size
        }
    }

    interface OnClickCallback {
        fun onItemClick(dataArray: ArrayList<ProgramType>)
    }

}
