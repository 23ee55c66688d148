/*
 * Combines the web API calls with the Cloud Functions calls into one type for
 * FirebaseCloudServer's client.
 */
package net.evvotec.app.tcapp.WebAPIs.base

import net.evvotec.app.tcapp.WebAPIs.request.GetProgramTypeRequest
import net.evvotec.app.tcapp.WebAPIs.request.MemberInterestedRequest
import net.evvotec.app.tcapp.WebAPIs.request.SetAdsClickRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetProgramTypeResponse
import net.evvotec.app.tcapp.WebAPIs.response.MemberInterestedResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The Cloud Functions server's calls: its own (CloudFunctionsCalls) and the web API calls (the
 * program page asks it for getAdvertise).
 */
interface ServiceInterfaceFirebase : ServiceInterface, CloudFunctionsCalls

/**
 * The calls only the Cloud Functions server has, as a Retrofit interface of its own: Retrofit 2.4
 * rejects interfaces that extend others, so FirebaseCloudServer joins the two by delegation.
 */
interface CloudFunctionsCalls {
    /**
     * Joining and leaving a community send the same request type and get the same reply type.
     */
    @POST("joinCommunity")
    fun joinCommunity(@Body request: MemberInterestedRequest): Call<MemberInterestedResponse>

    @POST("leaveCommunity")
    fun leaveCommunity(@Body request: MemberInterestedRequest): Call<MemberInterestedResponse>

    /**
     * Communities reuse the program-type request and reply of GetProgramTypeLive.
     */
    @POST("getCommunity")
    fun getCommunity(@Body request: GetProgramTypeRequest): Call<GetProgramTypeResponse>

    /**
     * Impression and click reports reuse the ad-click request, and their replies are parsed as
     * Any.
     */
    @POST("setAdsProgramImpression")
    fun setAdsProgramImpression(@Body request: SetAdsClickRequest): Call<Any>

    @POST("setAdsProgramClick")
    fun setAdsProgramClick(@Body request: SetAdsClickRequest): Call<Any>
}
