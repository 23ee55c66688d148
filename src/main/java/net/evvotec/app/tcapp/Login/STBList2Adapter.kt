/*
 * Lists STB items as rows with an image, a name and a toggle, keeping each toggle's state in the
 * item's is_checked field as 1 or 0. onBindViewHolder tags every toggle with its row position and
 * registers the adapter as its click listener. onClick writes the new state back into the item,
 * then MakeSTBClickCallBack gathers the ids and names of every checked item and passes them to the
 * callback. setSTBList swaps in a new list while carrying over checked states by stb_id.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton

import com.squareup.picasso.Callback

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.Utilities.PicassoCache
import net.evvotec.app.tcapp.WebAPIs.datamodel.STB

class STBList2Adapter(context: Context, stbs: ArrayList<STB>, callback: OnClickCallback) :
        RecyclerView.Adapter<STBList2Adapter.ViewHolder>(),
        View.OnClickListener {
    private val TAG = "STBListAdapter"
    private var context: Context
    private var callback: OnClickCallback?
    private var stbs: ArrayList<STB>? = null

    interface OnClickCallback {
        fun onItemClick(stb_id_list: ArrayList<Int>, stb_name_list: ArrayList<String>)
    }

    init {
        this.context = context
        this.callback = callback
        this.stbs = stbs
    }

    /**
     * Each new item gets is_checked from the old item with the same stb_id, or 0 if none matches;
     * e.g. old [5 checked], new [5, 7] gives 5 checked and 7 unchecked. The previous list must be
     * non-null whenever the new one has items.
     */
    fun setSTBList(stbs: ArrayList<STB>) {
        val oldList = this.stbs
        this.stbs = stbs

        // retain selected status for stbs
        val stbCount = this.stbs!!.size
        var i = 0
        while (i < stbCount) {
            // matching stb from the previous list
            val stb = oldList!!.firstOrNull { it.stb_id == this.stbs!![i].stb_id }

            if (stb != null) this.stbs!![i].is_checked = stb.is_checked
            else this.stbs!![i].is_checked = 0

            i++
        }

        // A full refresh is used since any row may have changed.
        notifyDataSetChanged()
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mSTBImg: ImageView? = null
        var mSTBText: TextView? = null
        var mSTBBtn: ToggleButton? = null
        var mSTBProgress: ProgressBar? = null

        init {
            this.mSTBBtn = itemView.findViewById<ToggleButton>(R.id.stbButton)
            this.mSTBImg = itemView.findViewById<ImageView>(R.id.stbImageView)
            this.mSTBProgress = itemView.findViewById<ProgressBar>(R.id.stbProgressBar)
            this.mSTBText = itemView.findViewById<TextView>(R.id.stbTextView)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): STBList2Adapter.ViewHolder? {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_view_equipment_stb_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: STBList2Adapter.ViewHolder, position: Int) {
        val stb = this.stbs!![position]

        // Picasso's success and error callbacks both hide the spinner, so a failed load leaves an
        // empty image without a spinner.
        holder.mSTBProgress!!.visibility = View.VISIBLE
        PicassoCache().getSharedInstance(context).load(stb.url_image).fit().into(holder.mSTBImg, object : Callback {
            override fun onSuccess() {
                holder.mSTBProgress!!.visibility = View.GONE
            }

            override fun onError() {
                holder.mSTBProgress!!.visibility = View.GONE
            }

        })

        holder.mSTBBtn!!.isChecked = stb.is_checked == 1
        // The position in the tag lets the shared onClick find the item; rebinding a recycled
        // holder overwrites it.
        holder.mSTBBtn!!.tag = position
        holder.mSTBBtn!!.setOnClickListener(this)

        holder.mSTBText!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        holder.mSTBText!!.text = stb.stb_name
    }

    override fun onClick(v: View?) {
        if (v != null) {
            val index = v.tag as Int
            when (v.id) {
                R.id.stbButton -> {
                    stbs!![index].is_checked = if ((v as ToggleButton).isChecked) 1 else 0
                    val indexSTB = stbs!!.get(index).is_checked
                    // Unchecking redraws every row; checking relies on the toggle already showing
                    // its new state.
                    if (indexSTB != null && indexSTB == 0)
                        notifyDataSetChanged()
                    MakeSTBClickCallBack()
                }
            }
        }
    }

    /**
     * Items with a null id or is_checked other than 1 are skipped; e.g.
     * (1,"A",1),(2,"B",0),(3,"C",1) yields ids [1,3] and names ["A","C"]. A checked item with an
     * id must have a non-null name.
     */
    fun MakeSTBClickCallBack() {
        val stb_id_list: ArrayList<Int> = ArrayList<Int>()
        val stb_name_list: ArrayList<String> = ArrayList<String>()
        for (stb in stbs!!) {
            val (id, name, _, _, _, checked) = stb

            if (id != null && checked != null && checked == 1) {
                stb_id_list.add(id)
                stb_name_list.add(name!!)
            }
        }

        callback!!.onItemClick(stb_id_list, stb_name_list)
    }

    override fun getItemCount(): Int {
        // A null list shows zero rows instead of throwing.
        return if (this.stbs == null) 0 else stbs!!.size
    }
}
