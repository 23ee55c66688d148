/*
 * Lists brands as rows, each with a logo and a ToggleButton. The Brand whose brand_id is 0 works
 * as an "all brands" entry. Binding loads each logo through PicassoCache with a progress bar, or
 * uses a local icon for the all entry. It also stores the row position in the toggle's tag and
 * makes the adapter the click listener. onClick updates is_checked in the shared brands list,
 * keeps the all entry in step with the others, and redraws every row. It then sends
 * OnClickCallback the positive ids of the checked brands and the clicked position.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ToggleButton

import com.squareup.picasso.Callback

import java.util.ArrayList

import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.Utilities.PicassoCache
import net.evvotec.app.tcapp.WebAPIs.datamodel.Brand

class BrandListAdapter(context: Context, brands: ArrayList<Brand>, callback: OnClickCallback)
    : RecyclerView.Adapter<BrandListAdapter.ViewHolder>(), View.OnClickListener {

    private val TAG = "BrandListAdapter"
    private var brands = ArrayList<Brand>()
    private var context: Context
    private var callback: OnClickCallback

    init {
        this.context = context
        this.callback = callback
        this.brands = brands
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var mBrandImg: ImageView? = itemView!!.findViewById(R.id.brandImageView)
        var mBrandBtn: ToggleButton? = itemView!!.findViewById(R.id.brandButton)
        var mBrandProgress: ProgressBar? = itemView!!.findViewById(R.id.brandprogressBar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_view_equipment_brand_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val brand : Brand = brands.get(position)

        if (brand.brand_id != 0) {
            holder.mBrandProgress!!.visibility = View.VISIBLE
            PicassoCache().getSharedInstance(context)
                    .load(brand.url_image)
                    .into(holder.mBrandImg, object : Callback {
                        override fun onSuccess() {
                            holder.mBrandProgress!!.visibility = View.GONE
                        }

                        override fun onError() {
                            holder.mBrandProgress!!.visibility = View.GONE
                        }
                    })
        }else{
            // brand_id 0 is the "all brands" entry
            holder.mBrandProgress!!.visibility = View.GONE
            holder.mBrandImg!!.setImageResource(R.drawable.icon_all_stb)
        }

        // The checked state is always taken from the model, so a recycled toggle does not keep the
        // state of the row it showed before.
        holder.mBrandBtn!!.isChecked = (brand.is_checked == 1)
        // onClick finds the Brand through this tag. The tag stays correct because every change
        // goes through notifyDataSetChanged, which rebinds all rows.
        holder.mBrandBtn!!.tag = position
        holder.mBrandBtn!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if(v != null) {
            when(v.id){
                R.id.brandButton ->{
                    val position = v.tag as Int
                    val brand: Brand = brands.get(position)
                    brand.is_checked = if((v as ToggleButton).isChecked) 1 else 0

                    val brand_id_list = ArrayList<Int>()
                    if (brands.get(position).brand_id != 0) {
                        var countSelected : Int = 0
                        for (item in brands){
                            // This destructures the first five components of Brand. Only brand_id
                            // and is_checked are used.
                            val (brand_id, brand_name, brand_logo, brand_banner, is_checked) = item
                            if(is_checked == 1) {
                                // Requiring brand_id > 0 keeps the all entry (id 0) out of the
                                // reported id list.
                                if(brand_id!! > 0) {
                                    brand_id_list.add(brand_id!!)
                                    countSelected += 1
                                }
                            }
                        }

                        // The all entry is checked only when every other brand is checked. This
                        // assumes it sits at index 0 and is the only entry with id 0. Example:
                        // with 5 rows (all plus 4 brands) and all 4 checked, countSelected is 4,
                        // which equals 5 - 1, so it becomes 1. Unchecking one brand gives 3, so it
                        // becomes 0.
                        brands.get(0).is_checked = if(countSelected == brands.size - 1) 1 else 0

                    } else {
                        // Clicking the all entry copies its new state to every row, itself
                        // included. When it is checked, the list gets every positive id. When it
                        // is unchecked, the list stays empty.
                        val loop = brands.size
                        for (i in 0 until loop){
                            brands.get(i).is_checked = brands.get(position).is_checked
                            if(brands.get(position).is_checked == 1){
                                if (brands.get(i).brand_id!! > 0)
                                    brand_id_list.add(brands.get(i).brand_id!!)
                            }
                        }
                    }

                    // A single toggle can change the all entry, or every row, so the whole list is
                    // redrawn rather than one item.
                    notifyDataSetChanged()
                    // brand_id_list holds the current selection in list order. It is not just the
                    // change made by this click.
                    callback.onItemClick(brand_id_list, position)

                }
            }
        }
    }

    override fun getItemCount(): Int {
        return brands.size
    }

    interface OnClickCallback {
        fun onItemClick(brand_id_list: ArrayList<Int>, position: Int)
    }
}
