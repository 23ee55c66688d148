/*
 * Gson request body holding one nullable search term under the key keyword.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetSearchRequest (
        @SerializedName("keyword")
        var keyword: String?
)
