/*
 * Shows each AboutEquipmentModel as a RecyclerView row with a bold title and an image loaded from
 * its url_image through the PicassoCache shared instance. ViewHolder looks up the text, image and
 * progress views once per inflated row. onBindViewHolder then shows the progress bar, starts the
 * image load and sets the title. The load callback hides the progress bar whether the image
 * arrives or fails.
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

import com.squareup.picasso.Callback

import java.util.ArrayList

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.Profile.AboutEquipmentModel
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.Utilities.PicassoCache

class AboutEquipmentAdapter(context: Context, models: ArrayList<AboutEquipmentModel>)
    : RecyclerView.Adapter<AboutEquipmentAdapter.ViewHolder>()
{

    private val TAG = "AboutEquipmentAdapter"
    private var models: ArrayList<AboutEquipmentModel>
    private var context: Context

    init {
        this.context = context
        this.models = models
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var aboutTextView: TextView? = itemView!!.findViewById(R.id.aboutTextView)
        var aboutImg: ImageView? = itemView!!.findViewById(R.id.aboutImageView)
        var aboutProgressBar: ProgressBar? = itemView!!.findViewById(R.id.aboutProgressBar)

        init {
            // The font is set here, once per created holder, rather than on every bind, because
            // RecyclerView reuses holders for other rows.
            aboutTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder? {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_view_equipment_about_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A recycled holder may still have the bar GONE from a finished load, so it is made
        // visible again before each new load.
        holder.aboutProgressBar?.visibility = View.VISIBLE
        val model: AboutEquipmentModel = models[position]

        // fit() scales the image to the ImageView's measured size. The load is asynchronous, so
        // the title below is set before the image appears.
        PicassoCache().getSharedInstance(context)
                .load(model.url_image)
                .fit()
                .into(holder.aboutImg, object : Callback {
                    override fun onSuccess() {
                        holder.aboutProgressBar?.visibility = View.GONE
                    }

                    override fun onError() {
                        holder.aboutProgressBar?.visibility = View.GONE
                    }
                })

        holder.aboutTextView!!.text = model.about_title
    }

    override fun getItemCount(): Int {
        return if (models == null) {
            0
        } else {
            models.size
        }
    }
}
