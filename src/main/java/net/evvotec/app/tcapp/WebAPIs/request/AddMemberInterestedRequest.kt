/*
 * Holds a member uid and a list of program type ids, which Gson writes under the JSON keys named
 * in the annotations.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class AddMemberInterestedRequest(@field:SerializedName("firebaseUid")
                                      var firebaseUid: String?,

                                      @field:SerializedName("program_type_id")
                                      var program_type_id: ArrayList<Int>?)
