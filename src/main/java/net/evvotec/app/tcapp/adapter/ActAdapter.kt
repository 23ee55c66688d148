/*
 * Shows a fixed list of ActItem records in a RecyclerView, one row per item. The adapter inflates
 * view_act_item for each new row and hands the item at the bound position to its ViewHolder. The
 * ViewHolder fills in the title, description, remark and a done/repeat counter, using the app's
 * shared fonts. Rows whose done count has reached the repeat count swap the counter for a check
 * icon.
 */
package net.evvotec.app.tcapp.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.model.ActItem

class ActAdapter(val actList: ArrayList<ActItem>) : RecyclerView.Adapter<ActAdapter.ViewHolder>() {
    var TAG = "ActAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.view_act_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return actList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val actItem: ActItem = actList[position]
        holder.bindItems(actItem)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(actItem: ActItem) {
            val title : TextView = itemView.findViewById<View>(R.id.text_title) as TextView
            val desc : TextView = itemView.findViewById<View>(R.id.text_desc) as TextView
            val remark : TextView = itemView.findViewById<View>(R.id.text_remark) as TextView
            val numView: TextView = itemView.findViewById<View>(R.id.text_view_num_act) as TextView
            val bgView: ImageView = itemView.findViewById<View>(R.id.image_bg_num_act) as ImageView

            title.typeface = MyApplication.FONT_MAIN_REGULAR
            desc.typeface = MyApplication.FONT_MAIN_BOLD
            remark.typeface = MyApplication.FONT_MAIN_REGULAR
            numView.typeface = MyApplication.FONT_MAIN_BOLD

            title.text = actItem.title
            desc.text = actItem.desc
            remark.text = actItem.remark
            numView.text = "${actItem.done}/${actItem.repeat}"

            // Both branches set the visibility and the image because a recycled row may still hold
            // the other state. For example, done 3 of repeat 3 hides "3/3" and shows the check
            // icon, while 1 of 3 shows "1/3" on the gray icon.
            if (actItem.done >= actItem.repeat) {
                numView.visibility = View.INVISIBLE
                bgView.setImageResource(R.drawable.act_icon_check)
            } else {
                numView.visibility = View.VISIBLE
                bgView.setImageResource(R.drawable.act_icon_gray)
            }
        }
    }
}
