/*
 * Binds a list of sponsor FeedModel entries to channel tiles and reports taps back to its owner.
 * The adapter is itself the click listener for every channel image. onBindViewHolder stores each
 * item's position in a view tag, and onClick reads that tag back to pick the entry and forward it
 * through OnClickCallback.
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

import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.Utilities.PicassoCache
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel

class SponsorChannelListAdapter(
        private var context: Context?,
        private var chSponsors: ArrayList<FeedModel>,
        private var callback: OnClickCallback
    ) : RecyclerView.Adapter<SponsorChannelListAdapter.ViewHolder>(), View.OnClickListener {
    private val TAG = "SponsorChannelListAdapter"

    interface OnClickCallback{
        fun onItemClick(feedModel: FeedModel, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_view_live_channel_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feedModel = chSponsors[position]
        // The position is saved under a resource-id key so onClick can map the tapped image back
        // to its list entry without holding the view holder.
        holder.mChannelImg!!.setTag(R.string.tag_position_live_channel_list, position)
        holder.mChannelImg!!.setOnClickListener(this)
        holder.mChannelTitle!!.text = feedModel.nam_channel_th
        // Image loading and sponsor styling happen only when a context was supplied; with a null
        // context the tile shows just the title.
        context?.let {
                    PicassoCache().getSharedInstance(it)
                    .load(feedModel.channel_image)
                    .fit()
                    .centerInside()
                    .placeholder(R.color.transparent)
                    .into(holder.mChannelImg)

            holder.mChannelImg?.setBackgroundResource(R.drawable.circle_sponsor)
            holder.mChannelTitle?.setTextColor(Color.parseColor("#08a4f7"))
            holder.mAdImg?.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = chSponsors.size

    override fun onClick(view: View?) {
        // Only taps on the channel image are forwarded, and the tag set at bind time gives the
        // index into chSponsors.
        if( view?.id == R.id.channelImageView ){
            val position = view?.getTag(R.string.tag_position_live_channel_list) as Int
            callback.onItemClick(chSponsors[position], position)
        }
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        var mChannelImg: ImageView? = null
        var mAdImg: ImageView? = null
        var mChannelTitle: TextView? = null

        /**
         * Views are looked up once per holder and reused across later binds.
         */
        constructor(itemView: View) : super(itemView) {
            mChannelImg = itemView.findViewById(R.id.channelImageView)
            mAdImg = itemView.findViewById(R.id.AdImageView)
            mChannelTitle = itemView.findViewById(R.id.channelTitle)
        }
    }

}
