/*
 * Binds live feed items into rows that show a program title and a channel logo loaded with Glide.
 * The adapter is itself the click listener for every row. Each row stores its position as a view
 * tag, and onClick reads that tag back to find the item and pass it to the callback. Logo requests
 * carry a cache signature that changes once a day, so cached logos are reused within a day and
 * fetched again after that.
 */
package net.evvotec.app.tcapp.LiveChannelBar

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.StringSignature

import java.util.ArrayList
import java.util.Calendar

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel

class LiveChannelVerticalListAdapter(private var context: Context,
                                     feedlist: ArrayList<FeedModel>,
                                     private var callback: OnClickCallback)
    :RecyclerView.Adapter<LiveChannelVerticalListAdapter.ViewHolder>(), View.OnClickListener {
    private val TAG = "LiveChannelVerticalList"

    private val CACHE_TIME_CHANNEL_LOGO_MSECS = 86400000 // 1 days

    /**
     * The caller's list is kept by reference and not copied, so in-place changes show up after a
     * notify call.
     */
    private var ChLives: ArrayList<FeedModel> = feedlist


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var mChannelImg: ImageView? = itemView.findViewById(R.id.channelImageView) as ImageView?
        var mProgramTitle:TextView?=itemView.findViewById(R.id.programTitle) as TextView?
        var mChannelVerticalItem: View? = itemView.findViewById(R.id.channelVerticalItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveChannelVerticalListAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recycle_view_live_channel_vertical_item,parent,false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: LiveChannelVerticalListAdapter.ViewHolder, position: Int) {
        val item = ChLives[position]
        holder.mProgramTitle!!.text =item.nam_epg_th
        holder.mProgramTitle!!.typeface = MyApplication.FONT_MAIN_REGULAR

        // One listener is shared by all rows; the position tag tells the rows apart.
        holder.mChannelVerticalItem!!.setOnClickListener(this)
        // The tag is rewritten on every bind, so it follows the row as views are recycled.
        holder.mChannelVerticalItem!!.setTag(R.string.tag_position_live_channel_list, position)

        // Decoded at 160x160. The row shows a transparent placeholder while the logo loads and
        // no_images if the load fails.
        Glide.with(context).load(item.channel_image)
                .signature(getCacheSignature())
                .error(R.drawable.no_images)
                .placeholder(R.color.transparent)
                .override(160, 160)
                .fitCenter()
                .into(holder.mChannelImg)
    }

    override fun onClick(v: View?) {

        Log.d(TAG, v.toString())
        Log.d(TAG, v!!.id.toString())

        // Only the item view registers this listener; the id check ignores any other view.
        if( v!!.id == R.id.channelVerticalItem){
            val position = v?.getTag(R.string.tag_position_live_channel_list)
            val item = ChLives[position as Int]
            callback!!.onItemClick(item, position)
        }
    }

    interface OnClickCallback{
        fun onItemClick(feedModel: FeedModel, position: Int)
    }


    override fun getItemCount(): Int {
        return ChLives?.size?:0
    }

    /**
     * Integer division buckets the time into days. For example, 172,800,000 ms / 86,400,000 gives
     * "2", which stays the same until 259,200,000 ms gives "3". The key therefore changes at each
     * UTC midnight.
     */
    fun getCacheSignature(): Key {
        val calendar = Calendar.getInstance()
        val keyValue = (calendar.timeInMillis / CACHE_TIME_CHANNEL_LOGO_MSECS).toString()
        return StringSignature(keyValue)
    }

}
