/*
 * Asks for advertising by app name, screen, position, uuid and tags.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other fields, tag is non-nullable, so callers must pass an array, even an empty one;
 * because it is an Array, the generated equals compares it by reference.
 */
data class GetAdvertiseRequest(@field:SerializedName("app_name")
                               var app_name: String?,
                               @field:SerializedName("app_screen")
                               var app_screen: String?,

                               @field:SerializedName("uuid")
                               var uuid: String?,

                               @field:SerializedName("tag")
                               var tag: Array<String>,


                               @field:SerializedName("position")
                               var position : Int?
                               )
