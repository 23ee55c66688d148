/*
 * Binds each FeedModel in a list owned by the caller to a row that shows the channel logo and
 * nam_channel_th, and sends logo taps to an OnClickCallback. The adapter keeps the caller's
 * ArrayList by reference. Changes the owner makes to that list, followed by notifyDataSetChanged,
 * appear without a new adapter. onBindViewHolder stores each row's position as a tag on the logo
 * view, with the adapter itself as the click listener. onClick reads the tag back to find the
 * model. Logos load through Glide with a cache signature from getCacheSignature that changes once
 * a day.
 */
package net.evvotec.app.tcapp.LiveChannelBar

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.StringSignature

import java.util.Calendar

import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel

class LiveChannelListAdapter constructor(context: Context?, list: java.util.ArrayList<FeedModel>, callback: OnClickCallback)
    : RecyclerView.Adapter<LiveChannelListAdapter.ViewHolder>(), View.OnClickListener {

    private val TAG = "LiveChannelListAdapter"
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which fits in an Int.
     */
    private val CACHE_TIME_CHANNEL_LOGO_MSECS = 24 * 60 * 60 * 1000

    private var context : Context? = null
    private var ChLives : java.util.ArrayList<FeedModel>? = null;
    private var callback: OnClickCallback? = null

    init {
        this.context = context
        this.ChLives = list
        this.callback = callback
    }



    /**
     * Implemented by LiveChannelBarFragment to receive the tapped model together with its position
     * in the list.
     */
    interface OnClickCallback {
        fun onItemClick(feedModel: FeedModel, position: Int)}


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.recycle_view_live_channel_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount returns 0 while ChLives is null, so binding is only reached when the list
        // exists.
        val chLive = ChLives!![position]

        // A single listener, this adapter, serves every row, so the position is kept on the view;
        // recycled views get the tag rewritten on each bind.
        holder.mChannelImg!!.setTag(R.string.tag_position_live_channel_list, position)
        holder.mChannelImg!!.setOnClickListener(this)
        holder.mChannelTitle!!.setText(chLive.nam_channel_th)
        // The signature becomes part of Glide's cache key, so a new day's value forces a fresh
        // fetch instead of reusing the cached logo.
        Glide.with(context)
                .load(chLive.channel_image)
                .signature(getCacheSignature())
                .error(R.drawable.no_images)
                .placeholder(R.color.transparent)
                .override(160, 160)
                .fitCenter()
                .into(holder.mChannelImg)

        // Only a pin of exactly 0 marks a regular channel; anything else is shown as sponsored
        val isSponsor = chLive.channel_pin
        // Both branches set the background, the text colour and the ad icon, so a recycled view
        // never keeps the other kind's look.
        if (isSponsor == 0) {
            holder.mChannelImg?.setBackgroundResource(R.drawable.circle_channel)
            holder.mChannelTitle?.setTextColor(Color.BLACK)
            holder.mAdImg?.setVisibility(View.INVISIBLE)
        } else {
            holder.mChannelImg?.setBackgroundResource(R.drawable.circle_sponsor)
            holder.mChannelTitle?.setTextColor(Color.parseColor("#08a4f7"))
            holder.mAdImg?.setVisibility(View.VISIBLE)
        }
    }

    override fun getItemCount(): Int {
        if (ChLives == null) {
            return 0
        } else {
            return ChLives!!.size
        }
    }

    /**
     * Only clicks from a view with id channelImageView are handled, and the position tag stored in
     * onBindViewHolder selects the model.
     */
    override fun onClick(view: View?) {
        val clickId = view?.getId()
        when(clickId) {
            R.id.channelImageView -> {
                val itemPosition :Int = view?.getTag( R.string.tag_position_live_channel_list ) as Int
                callback!!.onItemClick(ChLives!![itemPosition], itemPosition)
            }
        }
    }


    inner class ViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        var mChannelImg : ImageView? = itemView.findViewById<ImageView>(R.id.channelImageView)
        var mAdImg : ImageView? = itemView.findViewById<ImageView>(R.id.AdImageView)
        var mChannelTitle : TextView? = itemView.findViewById<TextView>(R.id.channelTitle)
    }

    // Signature changes once per day so channel logos are re-fetched daily
    fun getCacheSignature() : Key {
        val c = Calendar.getInstance()
        // Whole days since the epoch, by integer division: for example 172,800,000 ms / 86,400,000
        // = 2, and the value only grows when a full day boundary is crossed.
        val timeSpan = c.getTimeInMillis() / CACHE_TIME_CHANNEL_LOGO_MSECS
        val strSignature = timeSpan.toString()
        return StringSignature(strSignature)
    }
}
