/*
 * Lists dishes as rows, each with an image, a bold name and a ToggleButton. There is no select-all
 * entry. Binding loads each image through PicassoCache, shows a progress bar until the load
 * succeeds or fails, and stores the row position in the toggle's tag. A click stores the toggle's
 * new state in that Dish's is_checked. It then rebuilds the full lists of checked dish ids and
 * names from the shared dishs list and passes both, with the clicked position, to OnClickCallback.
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

import java.util.ArrayList

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.Utilities.PicassoCache
import net.evvotec.app.tcapp.WebAPIs.datamodel.Dish

class DishListAdapter(context: Context, dishs: ArrayList<Dish>, callback: OnClickCallback)
    : RecyclerView.Adapter<DishListAdapter.ViewHolder>(), View.OnClickListener {

    private val TAG = "DishListAdapter"
    private var dishs: ArrayList<Dish>
    private var context: Context
    private var callback: OnClickCallback

    init {
        this.context = context
        this.callback = callback
        this.dishs = dishs
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var mDishImg: ImageView? = itemView!!.findViewById(R.id.dishImageView)
        var mDishBtn: ToggleButton? = itemView!!.findViewById(R.id.dishButton)
        var mDishProgress: ProgressBar? = itemView!!.findViewById(R.id.dishProgressBar)
        var mDishText: TextView? = itemView!!.findViewById(R.id.dishTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_view_equipment_dish_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dish: Dish = dishs[position]

        // The bar is shown on every bind because a reused holder may still have it GONE from an
        // earlier load.
        holder.mDishProgress!!.visibility = View.VISIBLE
        PicassoCache().getSharedInstance(context)
                .load(dish.url_image)
                .into(holder.mDishImg, object : Callback {
                    override fun onSuccess() {
                        holder.mDishProgress!!.visibility = View.GONE
                    }

                    override fun onError() {
                        holder.mDishProgress!!.visibility = View.GONE
                    }
                })
        // The checked state is restored from the model so a recycled toggle reflects this dish,
        // not the row it showed before.
        holder.mDishBtn!!.isChecked = (dish.is_checked == 1)
        // onClick uses this tag to find which Dish the clicked toggle belongs to.
        holder.mDishBtn!!.tag = position
        holder.mDishBtn!!.setOnClickListener(this)
        holder.mDishText!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        holder.mDishText!!.text = dish.dish_name
    }

    override fun onClick(v: View?) {
        if(v != null) {
            // The tag is read before the id check, so any view given this listener must carry an
            // Int tag.
            val position = v.tag as Int
            when(v.id){
                R.id.dishButton ->{
                    // No notifyDataSetChanged follows, since the clicked ToggleButton already
                    // shows its new state and no other row changes.
                    dishs.get(position).is_checked = if((v as ToggleButton).isChecked) 1 else 0

                    val dish_id_list = ArrayList<Int>()
                    val dish_name_list = ArrayList<String>()
                    for (item in dishs){
                        // Dishes with a null dish_id are skipped even when checked. The two lists
                        // stay the same length and index-aligned, because an id and its name are
                        // added together.
                        if(item.dish_id != null)
                        {
                            if(item.is_checked == 1) {
                                dish_id_list.add(item.dish_id!!)
                                dish_name_list.add(item.dish_name!!)
                            }
                        }
                    }

                    // The lists describe the whole current selection in list order, not only the
                    // dish just clicked.
                    callback.onItemClick(dish_id_list,dish_name_list,position)

                }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (dishs == null) {
            0
        } else {
            dishs.size
        }
    }

    interface OnClickCallback {
        fun onItemClick(dish_id_list: ArrayList<Int>, dish_name_list : ArrayList<String>, position : Int)
    }
}
