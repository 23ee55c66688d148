/*
 * Holds one program schedule entry that Gson fills from JSON and that data binding displays. It is
 * also a parent row of an expandable list whose children are Video items. Image URLs fall back in
 * a chain: an empty EPG image gives the program image, and an empty program image gives the
 * channel image. Setters of bound fields call notifyPropertyChanged so that bound views refresh.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import android.databinding.Bindable

import com.bignerdranch.expandablerecyclerview.model.Parent
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.tcapp.BR
import net.evvotec.app.tcapp.Globals
import net.evvotec.util.BaseModel
import net.evvotec.util.Utils

class ProgramListModel : BaseModel(), Parent<Video> {
    @Expose
    @SerializedName("url_image_channel")
    var urlImageChannel: String? = null

    @Expose
    @SerializedName("video_url")
    var videoUrl: String? = null

    @Expose
    @SerializedName("video_type")
    var videoType: String? = null

    @Expose
    @SerializedName("videos")
    var videos: MutableList<Video>? = null
        get() {
            // Without a video list, build a single entry from this program's own video
            if (field == null) {
                // The built list is stored back into the field, so later reads return the same
                // instance and do not add another entry.
                field = ArrayList()
                field!!.add(Video().apply {
                    this.order = 1
                    // Values are copied on the first read only; changing namEpgTh, videoUrl or
                    // videoType afterwards does not update this entry.
                    this.videoName = namEpgTh
                    this.videoUrl = this@ProgramListModel.videoUrl
                    this.videoType = this@ProgramListModel.videoType
                })
            }
            return field
        }

    @Expose
    @SerializedName("epg_stop")
    var epgStop: String? = null

    @Expose
    @SerializedName("epg_start")
    var epgStart: String? = null

    @Expose
    @SerializedName("desc_epg_th")
    var descEpgTh: String? = null

    /**
     * Reads go through urlImageProgram, which itself falls back to urlImageChannel. With null or
     * empty EPG and program images, the channel image is returned. The setter stores the raw
     * value.
     */
    @Expose
    @SerializedName("url_image_epg")
    @get:Bindable
    var urlImageEpg: String? = null
        get() = if(field.isNullOrEmpty())  urlImageProgram else field
        set(value) {
            field = value
            notifyPropertyChanged(BR.urlImageEpg)
        }

    @Expose
    @SerializedName("id_epg")
    var idEpg: Int? = null

    @Expose
    @SerializedName("order")
    var order: Int? = null

    @Expose
    @SerializedName("id_channel")
    var idChannel: String? = null

    @Expose
    @SerializedName("id_program")
    var idProgram: String? = null

    @Expose
    @SerializedName("comments")
    var comments: Int? = null
        get() {return field}

    @Expose
    @SerializedName("views")
    var views: Int? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.views)
        }
        get() {return field}

    val epgStartFormatted: String
        get() {
            return Utils.formatShorterThaiDateBE(epgStart)
        }

    @Expose
    @SerializedName("nam_epg_th")
    @get:Bindable
    var namEpgTh: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.namEpgTh)
        }

    @Expose
    @SerializedName("likes")
    var likes: Int? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.likes)
        }
        get() {return field}

    @get:Bindable
    var isExpand: Boolean = false
        set(value) {
            field = value
            // The id is expand, not isExpand, because data binding drops the is prefix from a
            // boolean getter's name.
            notifyPropertyChanged(BR.expand)
        }

    @get:Bindable
    var isSelected: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.selected)
        }

    override fun getChildList(): List<Video> {
        // Returns a copy, so later changes to videos do not reach the adapter's list. Reading
        // videos here triggers the single-entry fallback, so the result is never empty.
        return videos?.toList() ?: emptyList()
    }

    override fun isInitiallyExpanded(): Boolean {
        return false
    }

    @Bindable
    fun getViewsFormatted(): String {
        // views must be non-null when this is read; the formatted count is wrapped in a fixed Thai
        // label.
        return "ดู ${Utils.formatCount(views!!)} ครั้ง"
    }

    fun getDateFormat(): String {
        val dateFormat = Globals.getDateFormat()
        // A format such as dd-MM-yyyy becomes dd/MM/yyyy; any other separators stay as they are.
        return dateFormat.replace("-", "/")
    }

    @Expose
    @SerializedName("url_image_program")
    @get:Bindable
    var urlImageProgram: String? = null
        get() = if (field.isNullOrEmpty()) urlImageChannel else field
        set(value) {
            field = value
            notifyPropertyChanged(BR.urlImageProgram)
        }



}
