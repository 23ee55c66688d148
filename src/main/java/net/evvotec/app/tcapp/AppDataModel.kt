/*
 * Keeps an app-wide, in-memory cache in front of Retrofit calls and Firebase Realtime Database
 * reads, and manages FCM topic subscriptions and token records per program type. Most getters take
 * a Call the caller has not yet run. They enqueue it only when the cache is stale, and on a cache
 * hit or a network failure they answer `callback.onResponse` at once with a built success response
 * carrying code 0. Live feeds and the live program-type list expire together at `liveEpgStop`, the
 * earliest future `epg_stop` among stored feeds. When that moment passes, the live list is fetched
 * again and the advertise cache is emptied. All state is plain mutable fields with no locking,
 * touched from whichever thread delivers the callbacks.
 */
package net.evvotec.app.tcapp

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import java.util.Date

import net.evvotec.app.tcapp.WebAPIs.datamodel.Advertise
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel
import net.evvotec.app.tcapp.WebAPIs.datamodel.Member
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType
import net.evvotec.app.tcapp.WebAPIs.datamodel.Reward
import net.evvotec.app.tcapp.WebAPIs.datamodel.RewardType
import net.evvotec.app.tcapp.WebAPIs.request.GetAdvertiseRequest
import net.evvotec.app.tcapp.WebAPIs.request.GetFeedRequest
import net.evvotec.app.tcapp.WebAPIs.request.GetProgramTypeRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetAdvertiseResponse
import net.evvotec.app.tcapp.WebAPIs.response.GetFeedResponse
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberInfoResponse
import net.evvotec.app.tcapp.WebAPIs.response.GetProgramTypeResponse
import net.evvotec.app.tcapp.WebAPIs.response.GetRewardTypeResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor is private, so the only instance is the one reached through the companion's
 * `instance`.
 */
class AppDataModel private constructor() {
    val TAG = "AppDataModel"
    var member: Member? = null
    var arrayListProgramTypeLive = ArrayList<ProgramType>()
    /**
     * A true value makes the next `getProgramTypeLive` call go to the network instead of answering
     * from `arrayListProgramTypeLive`.
     */
    var isRefreshProgramTypeLive = true
    /**
     * Live feed lists keyed by "<programTypeId> <firebaseUid>"; for example, program type 7 with
     * uid "u1" gives "7 u1".
     */
    var liveFeedModels:HashMap<String, ArrayList<FeedModel>> = HashMap()
    /**
     * Epoch milliseconds after which every cached live feed counts as stale. It starts at
     * construction time, so the first live request after startup refreshes.
     */
    var liveEpgStop = Date().time
    var arrayListProgramType = ArrayList<ProgramType>()
    var isRefreshProgramType = true
    /**
     * Advertise lists keyed by `getAdvertiseKey`. `getProgramTypeLive` clears it whenever
     * `liveEpgStop` has passed.
     */
    var advertiseModels:HashMap<String, ArrayList<Advertise>> = HashMap()
    var rewardModels:HashMap<String, ArrayList<Reward>> = HashMap()
    var arrayListRewardType = ArrayList<RewardType>()
    var isRefreshRewardType = true

    /**
     * Wraps a cached list in a success response with code 0 and hands it to the caller's callback
     * on the current thread, with no network involved.
     */
    private fun callbackProgramTypeResponse(call: Call<GetProgramTypeResponse>, callback: Callback<GetProgramTypeResponse>, arrayListProgramType: ArrayList<ProgramType>) {
        callback.onResponse(call, Response.success(GetProgramTypeResponse(0, arrayListProgramType)))
    }

    /**
     * `Holder.INSTANCE` is created on the first read of the lazy `instance`, which also runs the
     * `init` block below once.
     */
    private object Holder { var INSTANCE = AppDataModel() }
    companion object {
        val instance: AppDataModel by lazy { Holder.INSTANCE }
    }
    init {
        println("This ($this) is a singleton")
        ActDataModel.instance.listenActChange()
    }

    /**
     * Refreshes when the cached live list is empty or `liveEpgStop` has passed. The flag is
     * cleared before enqueueing, so calls made while the request is in flight get the old list
     * instead of starting a second request. On failure the old list is returned.
     */
    fun getProgramTypeLive(request: GetProgramTypeRequest,
                       call: Call<GetProgramTypeResponse>,
                       callback: Callback<GetProgramTypeResponse>) {
        println("getProgramTypeLive ($request) ($call) = ($callback)")
        if(arrayListProgramTypeLive.isEmpty()) isRefreshProgramTypeLive = true
        // Example: with `liveEpgStop` at 10:00 and the time now 10:05, the live list is marked for
        // refresh and all cached advertisements are dropped.
        if(Date().time > liveEpgStop) {
            isRefreshProgramTypeLive = true
            advertiseModels.clear()
        }
        if (!isRefreshProgramTypeLive) {
            callbackProgramTypeResponse(call, callback, arrayListProgramTypeLive)
        } else {
            isRefreshProgramTypeLive = false
            call.enqueue(object: Callback<GetProgramTypeResponse> {
                override fun onFailure(call: Call<GetProgramTypeResponse>?, t: Throwable?) {
                    callbackProgramTypeResponse(call!!, callback, arrayListProgramTypeLive)
                }

                override fun onResponse(call: Call<GetProgramTypeResponse>?, response: Response<GetProgramTypeResponse>?) {
                    // A null body or null `msgDesc` leaves the previous list in place, and that
                    // list is what the caller receives.
                    response?.body()?.msgDesc?.let { arrayListProgramTypeLive = it }
                    callbackProgramTypeResponse(call!!, callback, arrayListProgramTypeLive)
                }
            })
        }
    }

    /**
     * Removes the entry whose `program_type_id` matches. No match returns quietly. Ids must be
     * unique in the list, because `single()` throws `IllegalArgumentException` when more than one
     * entry matches.
     */
    fun removeProgramType(arrayList: ArrayList<ProgramType>, programTypeId:Int) {
        val list = arrayList.filter { it.program_type_id == programTypeId }
        if(list.isEmpty()) return
        val t_remove = list.single()
        if (arrayList.contains(t_remove)) {
            arrayList.remove(t_remove)
        }
    }

    /**
     * Unsubscribes from the "a<id>" topic of every loaded program type, then stays subscribed to
     * "a0", so only the common topic remains.
     */
    fun clearTopicToFCM() {
        for (item in arrayListProgramType) {
            // Example: program type id 12 gives the topic "a12".
            val topic = String.format("a%d", item.program_type_id)
            MyFirebaseDBUtil.unsubscribeFromTopic(topic)
            Log.d(TAG, "ReloadCommunityList clearTopicToFCM $topic")
        }
        MyFirebaseDBUtil.subscribeToTopic("a0")
    }

    /**
     * Reads "epgprogram_type/data" once and replaces `arrayListProgramType` with the parsed
     * children. The list is cleared first, so the result is the snapshot's contents, not a merge.
     * On cancellation the caller gets the list as it already was.
     */
    fun firebaseProgramType(request: GetProgramTypeRequest,
                         call: Call<GetProgramTypeResponse>,
                         callback: Callback<GetProgramTypeResponse>) {
        MyFirebaseDBUtil.database.getReference("epgprogram_type/data")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        arrayListProgramType.clear()
                        for (data in dataSnapshot.children) try {
                            // The unchecked cast throws `ClassCastException` for a child that is
                            // not a map. The catch below logs it and skips only that child.
                            val mapProgramType = data.value as HashMap<String, Any>
                            val programType = ProgramType().fromHashMap(mapProgramType)
                            arrayListProgramType.add(programType)
                        } catch (e: Exception) {
                            Log.e(TAG, "getProgramType programType=$e")
                        }
                        callbackProgramTypeResponse(call, callback, arrayListProgramType)
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        callbackProgramTypeResponse(call, callback, arrayListProgramType)
                    }
                })
    }

    /**
     * For each loaded program type, checks "community/<id>/<uid>". If the node exists, it
     * subscribes to "a<id>" and writes "0" at "msg_token/<id>/<token>"; otherwise it unsubscribes
     * and deletes that token entry. The reads finish after this method returns, and it covers only
     * the types loaded at call time.
     */
    fun updateTopicAndTokenToFCM(firebaseUID: String) {
        // รีโหลดรายการ Community ใหม่ (ลงทะเบียน Topic)
        val token = MyFirebaseInstanceIDService.getFcmDeviceToken()
        for (item in arrayListProgramType) {
            val community = "community/" + item.program_type_id + "/" + firebaseUID
            MyFirebaseDBUtil.database.getReference(community).addListenerForSingleValueEvent(
                    object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            val topic = String.format("a%d", item.program_type_id)
                            if (dataSnapshot.exists()) {
                                run {
                                    MyFirebaseDBUtil.subscribeToTopic(topic)
                                    MyFirebaseDBUtil.database.getReference("msg_token/" + item.program_type_id + "/" + token).setValue("0")
                                }
                            } else {
                                MyFirebaseDBUtil.unsubscribeFromTopic(topic)
                                MyFirebaseDBUtil.database.getReference("msg_token/" + item.program_type_id + "/" + token).removeValue()
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            Log.e(TAG, "updateTopicToFCM $databaseError")
                        }
                    })
        }
        // Subscribes to "a0" immediately, before any of the per-type reads above have answered.
        MyFirebaseDBUtil.subscribeToTopic("a0")
    }

    /**
     * Deletes the token entry under the user's uid when one is available, and the token entry
     * under every loaded program type. The program-type loop runs even without a uid.
     */
    fun removeFcmToken(fcmToken: String) {
        val firebaseUID = Globals.getFirebaseUID()
        if (!firebaseUID.isNullOrEmpty()) {
            MyFirebaseDBUtil.database.getReference("msg_token/$firebaseUID/$fcmToken").removeValue()
        }
        for (programType in arrayListProgramType) {
            MyFirebaseDBUtil.database.getReference("msg_token/" + programType.program_type_id + "/" + fcmToken).removeValue()
        }
    }

    /**
     * Always goes to the network, with no refresh flag. A body with a list replaces
     * `arrayListProgramType`; a failure or empty body returns the current list.
     */
    fun getProgramType(request: GetProgramTypeRequest,
                          call: Call<GetProgramTypeResponse>,
                          callback: Callback<GetProgramTypeResponse>) {
        Log.d(TAG, "getProgramType "+request.firebaseUid)
        call.enqueue(object: Callback<GetProgramTypeResponse> {
            override fun onFailure(call: Call<GetProgramTypeResponse>?, t: Throwable?) {
                callbackProgramTypeResponse(call!!, callback, arrayListProgramType)
            }

            override fun onResponse(call: Call<GetProgramTypeResponse>?, response: Response<GetProgramTypeResponse>?) {
                response?.body()?.msgDesc?.let { arrayListProgramType = it }
                callbackProgramTypeResponse(call!!, callback, arrayListProgramType)
            }
        })
    }

    private fun callbackFeedResponse(call: Call<GetFeedResponse>, callback: Callback<GetFeedResponse>, arrayListFeed: ArrayList<FeedModel>) {
        callback.onResponse(call, Response.success(GetFeedResponse(0, arrayListFeed)))
    }

    /**
     * Finds the earliest parseable `epg_stop` that is still in the future. Past or unparseable
     * values are skipped, and if none qualifies `liveEpgStop` is left as it was. Example: at 10:00
     * with stops 09:30, 10:45 and 11:15, `liveEpgStop` becomes 10:45.
     */
    private fun updateLiveEpgStop(programTypeId:Int, arrayListFeedModel:ArrayList<FeedModel>) {
        var liveEpgStopTmp : Long? = null
        val timeNow = Date().time
        // Program type 0 recomputes even while the current window is still open, so its feed can
        // move `liveEpgStop` earlier or later.
        if(liveEpgStop <= timeNow || programTypeId == 0) {
            for(item in arrayListFeedModel) {
                item.epg_stop?.let {
                    val epgStopDateTmp = Globals.getDateFromString(it, Globals.getDateFormat())
                    epgStopDateTmp?.let {
                        val epgStopTime = it.time
                        if(epgStopTime > timeNow) {
                            if(liveEpgStopTmp == null) {
                                liveEpgStopTmp = epgStopTime
                            } else {
                                if(liveEpgStopTmp!! > epgStopTime) {
                                    liveEpgStopTmp = epgStopTime
                                }
                            }
                        }
                    }
                }
            }
        }
        liveEpgStopTmp?.let { liveEpgStop = it }
    }

    /**
     * An empty list removes the program type from the live list and forces a live-list refresh.
     * Any list already stored under the key is left in place and is still served.
     */
    private fun storeLiveFeedModel(key:String,arrayListFeedModel:ArrayList<FeedModel>, programTypeId:Int) {
        if(arrayListFeedModel.isEmpty()) {
            isRefreshProgramTypeLive = true
            removeProgramType(arrayListProgramTypeLive, programTypeId)
        } else {
            // Add Advertise
            if(programTypeId == 99) {
                Log.d(TAG, "storeLiveFeedModel $key $programTypeId")
                val feedAdvertiseModel = FeedModel()
                feedAdvertiseModel.card_type = "inmobi"
                // Inserts a placeholder card at index 1 of the received list itself. The list is
                // known to be non-empty here, so index 1 is always a valid position to insert.
                arrayListFeedModel.add(1,feedAdvertiseModel)
            }

            liveFeedModels.put(key,arrayListFeedModel)
            updateLiveEpgStop(programTypeId, arrayListFeedModel)
        }
    }

    /**
     * Returns the stored list for the key. On a miss, it flags the live list for refresh, drops
     * that program type from it, and returns a new empty list.
     */
    private fun getLiveFeedModel(key:String, programTypeId:Int):ArrayList<FeedModel> {
        if(liveFeedModels.containsKey(key)) {
            liveFeedModels[key]?.let {
                return it
            }
        }
        // ถ้าในช่วงเวลาx มันอ่าน Store ไม่ได้ ก็ต้อง Refresh ใหม่
        isRefreshProgramTypeLive = true
        removeProgramType(arrayListProgramTypeLive,programTypeId)
        return ArrayList()
    }

    /**
     * True when the key has never been stored or the shared `liveEpgStop` has passed, so all keys
     * expire together.
     */
    private fun isRefreshFeedLive(key:String):Boolean {
        if(liveFeedModels.containsKey(key)) {
            val timeNow = Date().time
            if(liveEpgStop < timeNow) return true
        } else return true
        return false
    }

    /**
     * Joins `app_screen`, the non-null tags and `position` as an Int, with no separator; for
     * example "home", ["a", null, "b"] and position 2 give "homeab2".
     */
    private fun getAdvertiseKey(request: GetAdvertiseRequest):String {
        var key = ""
        request.app_screen?.let { key = key + it }
        for (item in request.tag) item?.let { key = key + it }
        request.position?.let { key = key + it.toInt() }
        return key
    }

    private fun isRefreshAdvertise(key:String):Boolean {
        return !advertiseModels.containsKey(key)
    }

    fun removeAdvertise(key:String) {
        if(advertiseModels.containsKey(key)) {
            advertiseModels.remove(key)
        }
    }

    /**
     * An empty answer deletes the cached list rather than keeping the older one.
     */
    private fun storeAdvertise(key:String, arrayListAdvertise:ArrayList<Advertise>) {
        if(arrayListAdvertise.isEmpty()) {
            removeAdvertise(key)
        } else {
            advertiseModels.put(key, arrayListAdvertise)
        }
    }

    private fun getAdvertiseModel(key:String):ArrayList<Advertise> {
        if(advertiseModels.containsKey(key)) {
            advertiseModels[key]?.let { return it }
        }
        return ArrayList()
    }

    private fun callbackAdvertiseResponse(call: Call<GetAdvertiseResponse>, callback: Callback<GetAdvertiseResponse>, arrayAdvertise:ArrayList<Advertise>) {
        callback.onResponse(call, Response.success(GetAdvertiseResponse(0, arrayAdvertise)))
    }

    /**
     * Always enqueues the request. The cache serves only as a fallback, so a failure returns the
     * last stored list for the key, or an empty list.
     */
    fun getAdvertise(request: GetAdvertiseRequest,
                     call: Call<GetAdvertiseResponse>,
                     callback: Callback<GetAdvertiseResponse>) {
        val key = getAdvertiseKey(request)
            call.enqueue(object : Callback<GetAdvertiseResponse> {
                override fun onFailure(call: Call<GetAdvertiseResponse>?, t: Throwable?) {
                    callbackAdvertiseResponse(call!!, callback, getAdvertiseModel(key))
                }
                override fun onResponse(call: Call<GetAdvertiseResponse>?, response: Response<GetAdvertiseResponse>?) {
                    response?.body()?.data?.let { storeAdvertise(key, it) }
                    callbackAdvertiseResponse(call!!, callback, getAdvertiseModel(key))
                }
            })
    }

    fun getFeedLive(request: GetFeedRequest,
                    call: Call<GetFeedResponse>,
                    callback: Callback<GetFeedResponse>) {
        // A missing program type id becomes 0, which also makes `updateLiveEpgStop` recompute on
        // every stored response.
        val programTypeId: Int = request.programTypeId?.let { it.toInt() } ?: 0
        val key =  programTypeId.toString() + " " + (request.firebaseUid ?: "")
        val isRefreshFeedLive = isRefreshFeedLive(key)
        Log.d(TAG, "getFeedLive $request $isRefreshFeedLive")
        // A fresh cache answers on the current thread without touching `call`.
        if(!isRefreshFeedLive) callbackFeedResponse(call, callback, getLiveFeedModel(key,programTypeId))
        else {
            call.enqueue(object : Callback<GetFeedResponse> {
                override fun onFailure(call: Call<GetFeedResponse>?, t: Throwable?) {
                    callbackFeedResponse(call!!, callback, getLiveFeedModel(key,programTypeId))
                }

                override fun onResponse(call: Call<GetFeedResponse>?, response: Response<GetFeedResponse>?) {
                    response?.body()?.data?.let { storeLiveFeedModel(key,it, programTypeId) }
                    callbackFeedResponse(call!!, callback, getLiveFeedModel(key,programTypeId))
                }
            })
        }
    }

    private fun callbackRewardTypeResponse(call: Call<GetRewardTypeResponse>, callback: Callback<GetRewardTypeResponse>, arrayListRewardType:ArrayList<RewardType>) {
        callback.onResponse(call, Response.success(GetRewardTypeResponse(0, arrayListRewardType)))
    }

    /**
     * Follows the same flag pattern as `getProgramTypeLive`. After one fetch the list is reused
     * until it is empty or `isRefreshRewardType` is set to true again.
     */
    fun getRewardTypeList(call: Call<GetRewardTypeResponse>,
                          callback: Callback<GetRewardTypeResponse>) {
        if(arrayListRewardType.isEmpty()) isRefreshRewardType = true
        println("getRewardTypeList isRefreshRewardType = ($isRefreshRewardType)")
        if (!isRefreshRewardType) {
            callbackRewardTypeResponse(call, callback, arrayListRewardType)
        } else {
            isRefreshRewardType = false
            call.enqueue(object: Callback<GetRewardTypeResponse> {
                override fun onFailure(call: Call<GetRewardTypeResponse>?, t: Throwable?) {
                    callbackRewardTypeResponse(call!!, callback, arrayListRewardType)
                }

                override fun onResponse(call: Call<GetRewardTypeResponse>?, response: Response<GetRewardTypeResponse>?) {
                    response?.body()?.msgDesc?.let { arrayListRewardType = it }
                    callbackRewardTypeResponse(call!!, callback, arrayListRewardType)
                }
            })
        }
    }

    fun getMember(call: Call<GetMemberInfoResponse>, callback: Callback<GetMemberInfoResponse>) {
        // A cached member is answered on the current thread with an empty message and code 0.
        // Otherwise the request is sent, and its result is stored in `member`.
        if (member != null) {
            member?.let {
                val response = Response.success(GetMemberInfoResponse(0, "", it))
                callback.onResponse(call, response)
            }
        } else {
        call.enqueue(
            object : Callback<GetMemberInfoResponse> {
                override fun onResponse(call: Call<GetMemberInfoResponse>?, response: Response<GetMemberInfoResponse>?) {
                    // When a successful body has no member the callback is never called, so callers
                    // must not wait on it; an HTTP error is passed on as it came, and a failed
                    // request to the caller's onFailure.
                    response?.body()?.msgDesc?.let {
                        member = it
                        val resp = Response.success(GetMemberInfoResponse(0, "", it))
                        callback.onResponse(call, resp)
                    }
                    if (response?.isSuccessful == false) callback.onResponse(call!!, response)
                }
                override fun onFailure(call: Call<GetMemberInfoResponse>?, t: Throwable?) {
                    callback.onFailure(call!!, t!!)
                }
            }
        )
        }
    }

    /**
     * Forces the next `getMember` call to fetch from the network.
     */
    fun clearGetMember() {
        member = null
    }
}
