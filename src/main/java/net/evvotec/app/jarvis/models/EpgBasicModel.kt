/*
 * Holds one EPG entry that Gson reads from or writes to JSON under the @SerializedName keys;
 * @Expose keeps every field serialized.
 */
package net.evvotec.app.jarvis.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Start and stop times stay unparsed strings and may be null.
 */
data class EpgBasicModel(
    @Expose
    @SerializedName("id_epg")
    var id_epg: Long,
    @Expose
    @SerializedName("nam_epg_th")
    var nam_epg_th: String?,
    @Expose
    @SerializedName("epg_start")
    var epg_start: String?,
    @Expose
    @SerializedName("epg_stop")
    var epg_stop: String?
)
