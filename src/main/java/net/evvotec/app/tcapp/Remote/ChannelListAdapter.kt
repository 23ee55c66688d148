/*
 * Shows a list of STB channels as image buttons in a RecyclerView and reports taps to an
 * OnClickCallback. The list starts with the channel given to the constructor, and addSTBChannel
 * and clearSTBChannel change it and refresh the whole view. Each bound row stores its position as
 * the button's tag. The adapter itself is the shared click listener, and it uses that tag to look
 * up the channel and forward its number and name.
 */
package net.evvotec.app.tcapp.Remote

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import com.squareup.picasso.Callback
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.Utilities.PicassoCache
import net.evvotec.app.tcapp.WebAPIs.datamodel.STBChannel

/**
 * RecycleView Adapter Class for channel shortcut
 *
 */

class ChannelListAdapter(private var context: Context, stbChannel: STBChannel,
                         private var callback: OnClickCallback) : RecyclerView.Adapter<ChannelListAdapter.ViewHolder>(), View.OnClickListener {
    private val TAG = "ChannelListAdapter"
    /**
     * Backing list for the rows: a row's adapter position is its index here, both in
     * onBindViewHolder and in onClick.
     */
    private var stbchannels: ArrayList<STBChannel> = ArrayList()
    interface OnClickCallback {
        fun onItemClick(channel_number: Int, channel_name: String, position: Int,
                        nam_epg_th: String, nam_program_th: String, program_type_name_th: String)
    }
    /**
     * Only the constructor's channel is kept, so getItemCount returns 1 until addSTBChannel or
     * clearSTBChannel runs.
     */
    init {
        this.stbchannels.clear()
        this.stbchannels.add(stbChannel)
    }
    /*
    * add STBChannel to arraylist
    */
   fun addSTBChannel(stbChannel: STBChannel){
       this.stbchannels.add(stbChannel)
       // Every append rebinds all rows, not only the new one.
       this.notifyDataSetChanged()
   }
    /*
    * clear STBChannel list
    */
    fun clearSTBChannel(){
        this.stbchannels.clear()
        this.notifyDataSetChanged()

    }
    /*
    * create view holder
    * @param parent : recycle view
    * @param view Type (int position)
    * @ return view holder
    */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelListAdapter.ViewHolder? {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycle_view_remote_channel_item, parent, false)
        return ViewHolder(view)
    }
    /*
    * bind holder
    * @param holder
    * @param view Type (int position)
    */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val channel = stbchannels[position]
        // The button stays disabled and the spinner visible until the image load reports success
        // or error; with a blank url_image no load starts, so both are reset at once.
        holder.mChannelBtn!!.setEnabled(false)
        holder.mChannelProgress!!.setVisibility(View.VISIBLE)
        if(!channel.url_image.isNullOrBlank()){
            PicassoCache().getSharedInstance(context).load(channel.url_image).fit().centerInside().into(holder.mChannelImg, object : Callback{
                override fun onSuccess() {
                    holder.mChannelBtn!!.setEnabled(true)
                    holder.mChannelProgress!!.setVisibility(View.GONE)
                }
                override fun onError() {
                    holder.mChannelBtn!!.setEnabled(true)
                    holder.mChannelProgress!!.setVisibility(View.GONE)
                }
            })
        } else {
            // A recycled holder may still have a load running for its earlier channel, so
            // cancelling it and clearing the drawable keeps that image off this row.
            PicassoCache().getSharedInstance(context).cancelRequest(holder.mChannelImg)
            holder.mChannelImg!!.setImageDrawable(null)
            holder.mChannelBtn!!.setEnabled(true)
            holder.mChannelProgress!!.setVisibility(View.GONE)
        }
        // The tag is the position that onClick uses to index stbchannels, since one adapter
        // instance is the listener for every button.
        holder.mChannelBtn!!.setTag(position)
        holder.mChannelBtn!!.setOnClickListener(this)
    }
    /**
     * Only clicks from the channelButton id are handled. A null channel_number or channel_name
     * throws at the !! assertion, and the three EPG text arguments are always passed as empty
     * strings.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.channelButton ->{
                val position = v!!.tag as Int
                this.callback.onItemClick(stbchannels[position].channel_number!!, stbchannels[position].channel_name!!, position, "", "", "")
            }
        }
    }

    /*
    * get item count
    * @return item count
    */
    override fun getItemCount(): Int {

        return stbchannels.size
    }
    /*
    * view holder class
    */
    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * These views are nullable but set in init from the inflated row, which the !! calls in
         * onBindViewHolder depend on.
         */
        var mChannelBtn: Button? = null
        var mChannelImg: ImageView? = null
        var mChannelProgress: ProgressBar? = null
        init{
            mChannelBtn = itemView.findViewById(R.id.channelButton) as Button
            mChannelImg = itemView.findViewById(R.id.channelImageView) as ImageView
            mChannelProgress = itemView.findViewById(R.id.channelProgressBar) as ProgressBar
        }
    }
}
