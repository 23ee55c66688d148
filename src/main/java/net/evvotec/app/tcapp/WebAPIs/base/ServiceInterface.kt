/*
 * Retrofit service for the web API: each method names its endpoint path relative to the base URL,
 * and the Gson converter added by createRetrofitService turns request objects into JSON bodies and
 * replies into the response types. Calls come back unstarted, and callers enqueue or execute them.
 * WebAppServer.createService builds it, and ServiceInterfaceFirebase reuses the same declarations
 * against the Cloud Functions host.
 */
package net.evvotec.app.tcapp.WebAPIs.base

import net.evvotec.app.tcapp.WebAPIs.request.*
import net.evvotec.app.tcapp.WebAPIs.response.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The web API calls that the app makes; each takes a Gson JSON body.
 */
interface ServiceInterface {
    /**
     * Paths are sent exactly as written, so the capitalised and lower-camel names here must match
     * the server's routes letter for letter.
     */
    @POST("GetMember")
    fun GetMember(@Body request: GetMemberInfoRequest): Call<GetMemberInfoResponse>

    @POST("AddMember")
    fun AddMember(@Body request: AddMemberRequest): Call<AddMemberResponse>

    @POST("SetMemberEquipment")
    fun SetMemberEquipment(@Body request: SetMemberEquipmentRequest): Call<SetMemberEquipmentResponse>

    @POST("AddMemberInterested")
    fun AddMemberInterested(@Body request: AddMemberInterestedRequest): Call<AddMemberInterestedResponse>

    @POST("SetMember")
    fun SetMember(@Body request: SetMemberInfoRequest): Call<SetMemberInfoResponse>

    @POST("GetMemberEquipment")
    fun GetMemberEquipment(@Body request: GetMemberEquipmentRequest): Call<GetMemberEquipmentResponse>

    @POST("SetDefaultEquipment")
    fun SetDefaultEquipment(@Body request: SetDefaultEquipmentRequest): Call<SetDefaultEquipmentResponse>

    @POST("GetMemberInterested")
    fun GetMemberInterested(@Body request: GetMemberInterestedRequest): Call<GetMemberInterestedResponse>

    /**
     * The only GET here, and it sends no body.
     */
    @GET("GetEPGChannel")
    fun GetEPGChannel(): Call<getEPGChannelResponse>

    /**
     * Live and recommended program types share one request shape and one reply shape.
     */
    @POST("GetProgramTypeLive")
    fun GetProgramTypeLive(@Body request: GetProgramTypeRequest): Call<GetProgramTypeResponse>

    @POST("GetProgramTypeRecommend")
    fun GetProgramTypeRecommend(@Body request: GetProgramTypeRequest): Call<GetProgramTypeResponse>

    /**
     * The three feeds share GetFeedRequest and GetFeedResponse and differ only in path.
     */
    @POST("getFeedHome")
    fun getFeedHome(@Body request: GetFeedRequest): Call<GetFeedResponse>

    @POST("getFeedCommunity")
    fun getFeedCommunity(@Body request: GetFeedRequest): Call<GetFeedResponse>

    @POST("getFeedLive")
    fun getFeedLive(@Body request: GetFeedRequest): Call<GetFeedResponse>

    @POST("getFeedPostTopic")
    fun getFeedPostTopic(@Body request: GetFeedPostTopicRequest): Call<GetFeedPostTopicResponse>

    @POST("getAdvertise")
    fun getAdvertise(@Body request: GetAdvertiseRequest): Call<GetAdvertiseResponse>

    /**
     * The reply is parsed as Any, so Gson yields plain maps, lists, strings or numbers rather than
     * a typed object.
     */
    @POST("setAdsClick")
    fun setAdsClick(@Body request: SetAdsClickRequest): Call<Any>

    @POST("addTransactionWatch")
    fun addTransactionWatch(@Body request: AddTransactionWatchRequest): Call<AddLogResponse>

    @POST("setEpgLikeFlag")
    fun setEpgLikeFlag(@Body request: SetLikeRequest): Call<SetLikeResponse>

    @POST("getProgramInfo")
    fun getProgramInfo(@Body request: GetProgramInfoRequest): Call<GetProgramInfoResponse>

    @POST("GetStbChannelNumber")
    fun GetStbChannelNumber(@Body request: GetStbChannelNumberRequest): Call<GetStbChannelNumberResponse>

    /**
     * Related programs come back in the program-list reply type.
     */
    @POST("getProgramRelate")
    fun getProgramRelate(@Body request: GetProgramRelateRequest): Call<GetProgramListResponse>

    /**
     * The body is an org.json JSONObject, handed to the same Gson converter as the other requests.
     */
    @POST("getEpgStickerSets")
    fun getEpgStickerSets(@Body request: JSONObject): Call<GetEpgStickerSetResponse>

    @POST("redeemForReward")
    fun redeemForReward(@Body request: SetRedeemRewardRequest): Call<SetRedeemRewardResponse>

    @POST("getRewardList")
    fun getRewardList(@Body request: JSONObject): Call<GetRewardListResponse>

    @POST("getSearch")
    fun getSearch(@Body request: GetSearchRequest): Call<GetSearchResponse>
}
