/*
 * Lists set-top-box channel entries in a RecyclerView, showing each box name with its band and its
 * channel number. The list starts empty and is replaced as a whole through setSTBChannelNumbers,
 * which then asks the view to rebind every row. Each bound row stores its channel number as the
 * container's tag, so the number can be read back from the row view itself.
 */
package net.evvotec.app.tcapp.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.WebAPIs.datamodel.STBChannelNumber

class StbChannelNumberAdapter(context: Context) : RecyclerView.Adapter<StbChannelNumberAdapter.StbChannelViewHolder>() {

    private var mContext: Context = context
    private var mStbChannelNumberList: List<STBChannelNumber>? = ArrayList()

    /**
     * Keeps the passed list itself, not a copy. notifyDataSetChanged redraws every row because no
     * finer-grained change is reported.
     */
    fun setSTBChannelNumbers(stbChannelList: List<STBChannelNumber>) {
        mStbChannelNumberList = stbChannelList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so nothing is bound until a list is supplied.
        return if (mStbChannelNumberList != null) mStbChannelNumberList!!.size else 0
    }

    override fun onBindViewHolder(stbChannelViewHolder: StbChannelViewHolder, position: Int) {

        if (mStbChannelNumberList != null) {
            val stbChannelNumber = mStbChannelNumberList!![position]
            if (stbChannelNumber != null) {
                // The tag holds the raw channel number, separate from the "Channel N" label text
                // set below.
                stbChannelViewHolder.container.tag = stbChannelNumber.channel_number
                stbChannelViewHolder.equipmentTextView.typeface = MyApplication.FONT_MAIN_REGULAR
                stbChannelViewHolder.channelNumberValueTextView.typeface = MyApplication.FONT_MAIN_REGULAR
                stbChannelViewHolder.equipmentTextView.text = "${stbChannelNumber.stb_name} (${stbChannelNumber.channel_band}) "
                stbChannelViewHolder.channelNumberValueTextView.text ="Channel ${stbChannelNumber.channel_number}"
            }
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): StbChannelViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recycle_view_stb_channel_number, viewGroup, false)
        return StbChannelViewHolder(v)
    }

    class StbChannelViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var container: LinearLayout = v.findViewById<View>(R.id.container) as LinearLayout
        var equipmentTextView: TextView = v.findViewById<View>(R.id.equipmentTextView) as TextView
        var channelNumberValueTextView: TextView = v.findViewById<View>(R.id.channelNumberValueTextView) as TextView
    }

    companion object
}
