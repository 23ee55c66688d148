/*
 * Bundles a member's uid, display name, email and photo URI into one request body, with each field
 * sent under the snake_case key given in its annotation.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class AddMemberRequest(@field:SerializedName("firebaseUid")
                            var firebaseUid: String?,

                            @field:SerializedName("dsp_name")
                            var dsp_name: String?,


                            @field:SerializedName("email")
                            var email: String?,

                            @field:SerializedName("photo_uri")
                            var photo_uri: String?)
