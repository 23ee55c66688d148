/*
 * Gson fills the fields straight from JSON and bypasses the setters, so parsing sends no change
 * notices; only later assignments through the setters refresh bound views.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import android.databinding.BaseObservable
import android.databinding.Bindable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.tcapp.BR

/**
 * One video of a related episode (an element of ProgramListModel's "videos"), bound to a child row
 * of the related list; the bound properties notify their BR ids.
 */
class Video : BaseObservable() {
    @Expose
    @SerializedName("order")
    var order: Int? = null

    @Expose
    @SerializedName("video_name")
    @get:Bindable
    var videoName: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.videoName)
        }

    @Expose
    @SerializedName("video_url")
    @get:Bindable
    var videoUrl: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.videoUrl)
        }

    @Expose
    @SerializedName("video_type")
    var videoType: String? = null

    @Expose
    @SerializedName("url_image")
    @get:Bindable
    var urlImage: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.urlImage)
        }

    /**
     * The selection flag has no JSON key annotation, and its getter isSelected gives the binding
     * id BR.selected.
     */
    @get:Bindable
    var isSelected: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.selected)
        }
}
