/*
 * Reads, adds and deletes a signed-in user's TV program reminders in Firestore, and converts
 * between the reminder item, feed item and EPG model types. Each reminder document under
 * "/users_reminder/<uid>/reminders" holds an epgPath pointing at "/programs/<id_program>/epgs".
 * getReminder follows every epgPath, merges, sorts and filters the EPG entries, caches the result
 * for 12 minutes and reports it to ReminderManager and the caller. addReminder writes the pointer
 * first and the program and EPG documents after it succeeds, while deleteReminder removes the
 * pointer document. One shared instance from getInstant holds the cache and an in-flight flag, so
 * overlapping reads get the cached list instead of starting another query.
 */
package net.evvotec.app.tcapp.cfsReminder

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date
import net.evvotec.app.jarvis.models.EpgDataPojo
import net.evvotec.app.jarvis.models.EpgModel
import net.evvotec.app.jarvis.models.ReminderEpgModel
import net.evvotec.app.jarvis.reminder.GetReminderResponseTo
import net.evvotec.app.jarvis.reminder.ReminderItem
import net.evvotec.app.jarvis.reminder.ReminderManager
import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.MyFirebaseDBUtil
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic
import net.evvotec.app.tcapp.WebAPIs.datamodel.TCReminderItem
import net.evvotec.app.tcapp.model.FeedItem
import net.evvotec.util.Utils

/**
 * All state lives in the one instance from getInstant, so every caller shares the same cache,
 * expiry time and in-flight flag.
 */
class CFSReminderManager {
    /**
     * Each method reports success as a boolean. In the cached and busy paths of getReminder, the
     * list passed is lastReminderList itself, so changing it also changes the cache.
     */
    interface CFSReminderCallback {
        fun onGetReminder(result: Boolean, reminderList: ArrayList<TCReminderItem>)
        fun onAddReminder(result: Boolean)
        fun onDeleteReminder(result: Boolean)
    }

    companion object {
        private const val TAG = "CFSReminderManager"
        private var instance: CFSReminderManager? = null
        /**
         * Creates the shared instance on first use and returns the same one on every later call.
         */
        fun getInstant(): CFSReminderManager {
            if (instance == null) {
                instance = CFSReminderManager()
            }
            return instance!!
        }
    }

    /**
     * Set just before a Firestore read starts. It is cleared when the read fails, finds no
     * reminder documents, or finishes merging. While it is set, getReminder returns the cached
     * list at once.
     */
    private var bReminderIsWaitForResponse = false
    /**
     * Time of the last completed merge. It stays null until one finishes, so the first call always
     * queries.
     */
    private var lastGetReminder : Date? = null
    /**
     * 12 * 60 * 1000 = 720000 ms, the age below which cached results are reused.
     */
    private val expireTime = 12 * 60 * 1000L //12 min
    /**
     * The last merged result in ReminderManager's item type, refreshed together with
     * lastReminderList.
     */
    private var lastTvguideReminderList : ArrayList<ReminderItem> = ArrayList()
    private var lastReminderList : ArrayList<TCReminderItem> = ArrayList()

    /**
     * Each output keeps the program id and times at the top level and the full EPG data inside. A
     * required field that is null makes reminderItemToEpgData throw, which aborts the whole
     * conversion rather than skipping that item.
     */
    fun reminderLisToReminderEpgModelList(list: ArrayList<TCReminderItem>) : ArrayList<ReminderEpgModel> {
        val outList = ArrayList<ReminderEpgModel>()
        for (item in list) {
            val out = ReminderEpgModel()

            // A missing id_program becomes 0.
            out.id_program = item.id_program?.toInt() ?: 0
            out.nam_program_th = item.nam_program_th
            out.epg_start = item.epg_start
            out.epg_stop = item.epg_stop

            out.setData(reminderItemToEpgData(item))

            outList.add(out)
        }
        return outList
    }

    /**
     * Every nullable numeric field falls back to 0 here, unlike reminderItemToEpgData, which
     * throws for most of them.
     */
    fun reminderItemToFeedItem(item: TCReminderItem): FeedItem {
        val feedItem = FeedItem()
        // id_epg and id_program are widened to Long for FeedItem; the other counters stay Int.
        feedItem.id_epg = item.id_epg?.toLong() ?: 0
        feedItem.card_type = item.card_type
        feedItem.json_data = item.json_data
        feedItem.epg_image = item.epg_image
        feedItem.nam_epg_th = item.nam_epg_th
        feedItem.desc_epg_th = item.desc_epg_th
        feedItem.epg_start = item.epg_start
        feedItem.epg_stop = item.epg_stop
        feedItem.epg_video_type = item.epg_video_type
        feedItem.epg_video_url = item.epg_video_url
        feedItem.url_live = item.url_live
        feedItem.live_ep_flag = item.live_ep_flag?.toInt() ?: 0
        feedItem.ondemand = item.ondemand?.toInt() ?: 0
        feedItem.timeshift = item.timeshift?.toInt() ?: 0
        feedItem.comment_off = item.comment_off?.toInt() ?: 0
        feedItem.channel_pin = item.channel_pin?.toInt() ?: 0
        feedItem.like_flag = item.like_flag?.toInt() ?: 0
        feedItem.id_program = item.id_program?.toLong() ?: 0
        feedItem.id_channel = item.id_channel?.toInt() ?: 0
        feedItem.channel_image = item.channel_image
        feedItem.nam_channel_th = item.nam_channel_th
        feedItem.likes = item.likes?.toInt() ?: 0
        feedItem.comments = item.comments?.toInt() ?: 0
        feedItem.views = item.views?.toInt() ?: 0
        feedItem.owner_id = item.owner_id?.toInt() ?: 0
        feedItem.owner_name = item.owner_name
        feedItem.owner_img = item.owner_img
        feedItem.message = item.message
        feedItem.community = item.community
        feedItem.onair_desc = item.onair_desc

        return feedItem
    }

    /**
     * Builds a fresh EpgDataPojo and returns only its epgData. The pojo is not kept.
     */
    fun reminderItemToEpgData(reminderItem: TCReminderItem): EpgDataPojo.EpgData {
        val epgDataPojo = EpgDataPojo()
        val epgData = epgDataPojo.epgData

        // For id_epg and the flag and counter fields below, null throws NullPointerException, so
        // the item must be complete.
        epgData.id_epg = reminderItem.id_epg ?: throw NullPointerException()
        epgData.card_type = reminderItem.card_type
        epgData.json_data = reminderItem.json_data
        epgData.epg_image = reminderItem.epg_image
        epgData.nam_epg_th = reminderItem.nam_epg_th
        epgData.desc_epg_th = reminderItem.desc_epg_th
        epgData.epg_start = reminderItem.epg_start
        epgData.epg_stop = reminderItem.epg_stop
        epgData.epg_video_type = reminderItem.epg_video_type
        epgData.epg_video_url = reminderItem.epg_video_url
        epgData.url_live = reminderItem.url_live
        epgData.live_ep_flag = reminderItem.live_ep_flag ?: throw NullPointerException()
        epgData.ondemand = reminderItem.ondemand ?: throw NullPointerException()
        epgData.timeshift = reminderItem.timeshift ?: throw NullPointerException()
        epgData.comment_off = reminderItem.comment_off ?: throw NullPointerException()
        // Only channel_pin and id_program default to 0 when missing.
        epgData.channel_pin = reminderItem.channel_pin?.toInt() ?: 0
        epgData.like_flag = reminderItem.like_flag ?: throw NullPointerException()
        epgData.id_program = reminderItem.id_program?.toInt() ?: 0
        epgData.id_channel = reminderItem.id_channel ?: throw NullPointerException()
        epgData.channel_image = reminderItem.channel_image
        epgData.nam_channel_th = reminderItem.nam_channel_th
        epgData.likes = reminderItem.likes ?: throw NullPointerException()
        epgData.comments = reminderItem.comments ?: throw NullPointerException()
        epgData.views = reminderItem.views ?: throw NullPointerException()
        epgData.owner_id = reminderItem.owner_id ?: throw NullPointerException()
        epgData.owner_name = reminderItem.owner_name
        epgData.owner_img = reminderItem.owner_img
        epgData.message = reminderItem.message
        epgData.community = reminderItem.community
        epgData.onair_desc = reminderItem.onair_desc

        return epgData
    }

    /**
     * Splits a FeedItem into an EpgModel carrying the program id and times, with every feed field
     * copied into an EpgData attached as its data.
     */
    fun feedItemToEpgModel(item: FeedItem): EpgModel {
        val epgModel = EpgModel()

        epgModel.id_program = item.id_program
        epgModel.epg_start = item.epg_start
        epgModel.epg_stop = item.epg_stop

        val epgDataPojo = EpgDataPojo()
        val epgData = epgDataPojo.epgData

        epgData.id_epg = item.id_epg
        epgData.card_type = item.card_type
        epgData.json_data = item.json_data
        epgData.epg_image = item.epg_image
        epgData.nam_epg_th = item.nam_epg_th
        epgData.desc_epg_th = item.desc_epg_th
        epgData.epg_start = item.epg_start
        epgData.epg_stop = item.epg_stop
        epgData.epg_video_type = item.epg_video_type
        epgData.epg_video_url = item.epg_video_url
        epgData.url_live = item.url_live
        epgData.live_ep_flag = item.live_ep_flag
        epgData.ondemand = item.ondemand
        epgData.timeshift = item.timeshift
        epgData.comment_off = item.comment_off
        epgData.channel_pin = item.channel_pin
        epgData.like_flag = item.like_flag
        // Long.toInt keeps the low 32 bits, so ids beyond the Int range change value.
        epgData.id_program = item.id_program.toInt()
        epgData.id_channel = item.id_channel
        epgData.channel_image = item.channel_image
        epgData.nam_channel_th = item.nam_channel_th
        epgData.likes = item.likes
        epgData.comments = item.comments
        epgData.views = item.views
        epgData.owner_id = item.owner_id
        epgData.owner_name = item.owner_name
        epgData.owner_img = item.owner_img
        epgData.message = item.message
        epgData.community = item.community
        epgData.onair_desc = item.onair_desc

        epgModel.data = epgData

        return epgModel
    }

    /**
     * The arguments are positional, so their order must match TCReminderItem's constructor
     * exactly. Several model values, such as epg_image, desc_epg_th, channel_image and id_program,
     * are passed twice to fill two different parameters.
     */
    fun epgModelToTCReminderItem(model: EpgModel): TCReminderItem {
        return TCReminderItem(model.id_program.toInt(),
                model.epg_image,
                model.programName,
                model.desc_epg_th,
                model.onair_desc,
                model.channel_image,
                model.id_epg,
                model.card_type,
                model.json_data,
                model.epg_image,
                model.nam_epg_th,
                model.desc_epg_th,
                model.epg_start,
                model.epg_stop,
                model.epg_video_type,
                model.epg_video_url,
                model.url_live,
                model.live_ep_flag,
                model.like_flag,
                model.id_program,
                model.id_channel,
                model.channel_image,
                model.nam_channel_th,
                model.likes,
                model.comments,
                model.views,
                model.owner_id,
                model.owner_name,
                model.owner_img,
                model.message,
                model.community,
                model.ondemand,
                model.timeshift,
                model.comment_off,
                model.channel_pin
        )
    }

    /**
     * The checks run in order: no user, fresh cache for ordinary callers, a read already in
     * flight, and only then a new Firestore read. Results reach both ReminderManager and the
     * callback, except in the busy path, which only calls the callback.
     */
    fun getReminder(responseTo: GetReminderResponseTo, callback: CFSReminderCallback) {
        val fuid = Globals.getFirebaseUID()
        // With no user id, both caches are emptied and success is reported with empty lists.
        if (fuid.length == 0) {
            lastTvguideReminderList.clear()
            lastReminderList.clear()
            ReminderManager.getInstant().getReminderResponse(true, responseTo, lastTvguideReminderList)
            callback.onGetReminder(true, lastReminderList)
            return
        }
        // ReminderUtils and ReminderScreen always bypass the cache. For other callers, a fetch 10
        // minutes ago gives diff 600000 < 720000, so cached lists are returned. After 13 minutes,
        // 780000 fails the test and a new read starts.
        if (responseTo != GetReminderResponseTo.ReminderUtils
                && responseTo != GetReminderResponseTo.ReminderScreen) {
            if (lastGetReminder != null) {
                val diff = Date().time - lastGetReminder!!.time
                if (diff < expireTime) {
                    ReminderManager.getInstant().getReminderResponse(true, responseTo, lastTvguideReminderList)
                    callback.onGetReminder(true, lastReminderList)
                    return
                }
            }
        }
        // The cached list here may be stale or empty. ReminderManager is not notified in this
        // path.
        if (bReminderIsWaitForResponse) {
            //avoid multiple thread to get reminder list again.
            callback.onGetReminder(true, lastReminderList)
            return
        }
        Log.d(TAG, "getReminder ---Begin---- " + Date())
        // Set before the thread starts, so a second call arriving meanwhile takes the busy path
        // above.
        bReminderIsWaitForResponse = true
        val reminderDocPath = "/users_reminder/" + fuid + "/reminders"
        // Shared by all nested EPG listeners. Each one appends to it, and the last one to finish
        // reorders it in place.
        val reminderList = ArrayList<TCReminderItem>()
        // The thread only issues the Firestore query; all work on the results happens in the
        // completion listeners.
        var thread = Thread(Runnable cb@{
            MyFirebaseDBUtil.firestore.collection(reminderDocPath).get().addOnCompleteListener(OnCompleteListener cb@{ task ->
                if (!task.isSuccessful || task.getResult() == null) {
                    Log.d(TAG, if (task.getException() != null) task.getException()!!.message else null)
                    ReminderManager.getInstant().getReminderResponse(false, responseTo, ArrayList())
                    this.bReminderIsWaitForResponse = false
                    Log.d(TAG, "getReminder ---End---- " + Date())
                    callback.onGetReminder(false, reminderList)
                    return@cb
                }
                val queryResult = task.getResult()
                // Starts as the number of reminder documents and counts down once per finished
                // epgPath query.
                var doc_size = queryResult!!.documents.size
                // An empty collection is reported as a failure, not as success with an empty list,
                // and the previous cache is kept.
                if (doc_size == 0) {
                    Log.d(TAG, "Empty reminder list!")
                    ReminderManager.getInstant().getReminderResponse(false, responseTo, ArrayList())
                    this.bReminderIsWaitForResponse = false
                    Log.d(TAG, "getReminder ---End---- " + Date())
                    callback.onGetReminder(false, reminderList)
                    return@cb
                }
                // The same Gson instance turns Firestore maps into TCReminderItem and later into
                // ReminderItem. Dates are formatted as "yyyy-MM-dd HH:mm:ss".
                val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                for (snapshot in queryResult!!.documents) {
                    // A reminder document without a string epgPath starts no EPG query.
                    val epgDocPath = snapshot.data["epgPath"] as? String
                    if (epgDocPath != null) {
                        Log.d(TAG, "getReminder: epgPath: " + epgDocPath)
                        // One query per reminder. These complete in any order, so reminderList
                        // fills in completion order until the sort below.
                        MyFirebaseDBUtil.firestore.collection(epgDocPath).get().addOnCompleteListener(OnCompleteListener cb@{ task ->
                            val querySnapshot = if (task.isSuccessful) task.getResult() else null
                            if (querySnapshot != null) {
                                for (dc in querySnapshot) {
                                    // The document whose id is "0" is skipped.
                                    if (dc.getId() == "0")
                                        continue
                                    // Round-tripping the document map through a JSON tree lets
                                    // Gson fill TCReminderItem by matching field names. Fields it
                                    // does not declare are ignored.
                                    val jsonElement = gson.toJsonTree(dc.getData())
                                    val jsonObject = jsonElement.getAsJsonObject()
                                    val currentReminderItem = gson.fromJson<TCReminderItem>(jsonObject, TCReminderItem::class.java)
                                    reminderList.add(currentReminderItem)
                                }
                            }
                                // Each epgPath query counts down doc_size once it completes.
                                // Only the query that brings it to zero sorts, caches
                                // and reports the merged list, so the callback fires once after
                                // all programs are read. A query that fails adds no items but
                                // still counts down.
                                --doc_size
                                if (doc_size == 0) {
                                    //******* Sorting Reminder List *********
                                    val sortedList = reminderList.sortedWith(Comparator { o1, o2 ->
                                        val out = compareValues(o1.epg_start, o2.epg_start)
                                        out
                                    })
                                    //********************************************
                                    //*******  Keep upcoming items, plus one item per program without any ******
                                    //********************************************
                                    val now = Date()
                                    val newList = ArrayList<TCReminderItem>()
                                    // Keeps only items whose start parses to a time after now.
                                    // Items with a null or empty start are excluded here.
                                    val unExpireList = sortedList.filter { item -> !item.epg_start.isNullOrEmpty() && ((Utils.parseStdDateTime(item.epg_start).after(now))) }
                                    newList.addAll(unExpireList)
                                    // Because the list is sorted, the earliest past item of a
                                    // program with nothing upcoming is added first, and later
                                    // items then find it and are skipped. Example at 11:00:
                                    // program 5 at 09:00 and 10:00 keeps only 09:00, while program
                                    // 7 at 12:00 and 13:00 keeps both. Fallback items follow the
                                    // upcoming ones, so the final list is not sorted by time
                                    // overall.
                                    for (item in sortedList) {
                                        val result = newList.filter { newItem -> newItem.id_program == item.id_program }
                                        if (result.isEmpty()) {
                                            newList.add(item)
                                        }
                                    }
                                    // Refilled in place, so the object given to the callback is
                                    // the same list the listeners built.
                                    reminderList.clear()
                                    reminderList.addAll(newList)

                                    //********************************************
                                    Log.d(TAG, "getReminder: grab reminder list done! " + reminderList.size)
                                    // Each item is converted to ReminderItem by a JSON round trip
                                    // matched on field names; fields that ReminderItem lacks are
                                    // dropped.
                                    var tvguideReminderList = ArrayList<ReminderItem>()
                                    for (item in reminderList) {
                                        val jsonStr = gson.toJson(item, TCReminderItem::class.java)
                                        val reminderItem = gson.fromJson<ReminderItem>(jsonStr, ReminderItem::class.java)
                                        tvguideReminderList.add(reminderItem)
                                    }
                                    // The caches and timestamp are updated before the flag is
                                    // cleared and the results are reported, so a call made from a
                                    // callback sees the fresh cache.
                                    this.lastGetReminder = Date()
                                    this.lastTvguideReminderList.clear()
                                    this.lastTvguideReminderList.addAll(tvguideReminderList)
                                    this.lastReminderList.clear()
                                    this.lastReminderList.addAll(reminderList)
                                    ReminderManager.getInstant().getReminderResponse(true, responseTo, tvguideReminderList)
                                    this.bReminderIsWaitForResponse = false
                                    Log.d(TAG, "getReminder ---End---- " + Date())
                                    callback.onGetReminder(true, reminderList)
                                }
                        })
                    }
                }
            })
        })
        // Low priority affects only the short thread that issues the query, not the listeners.
        thread.setPriority(Thread.MIN_PRIORITY)
        thread.start()
    }

    /**
     * Does nothing when no user is signed in, and the callback is not called in that case.
     * Otherwise it chains two writes, pointer then EPG, and reports failure of either one.
     */
    fun addReminder(reminderItem: TCReminderItem,
                    rowIndex: Int,
                    dateSelectedIndex: Int,
                    callback: CFSReminderCallback,
                    screenID: String) {
        val uid = Globals.getFirebaseUID()
        if (uid.length > 0) {
            val reminderDocPath = "/users_reminder/" + uid + "/reminders"
            // The same path getReminder later reads back through the stored epgPath.
            val epgDocPath = "/programs/" + reminderItem.id_program + "/epgs"
            val reminderMap = HashMap<String, String>()
            reminderMap.put("epgPath", epgDocPath)
            // Writes an empty parent document for the user. This write is not awaited, and its
            // failure goes unreported.
            val docRef = MyFirebaseDBUtil.firestore.collection("/users_reminder").document(uid)
            docRef.set(HashMap<String, Any>())
            // The reminder document is keyed by id_program, so a program holds at most one
            // reminder and adding it again overwrites the pointer.
            MyFirebaseDBUtil.firestore.collection(reminderDocPath).document(reminderItem.id_program.toString()).set(reminderMap).addOnFailureListener(OnFailureListener { ex ->
                Log.d(TAG, "" + ex.message)
                // A null id_channel or id_program throws inside this listener, before
                // ReminderManager or the callback hears of the failure.
                ReminderManager.getInstant().addReminderResponse(false, reminderItem.id_channel ?: throw NullPointerException(), reminderItem.id_program ?: throw NullPointerException(), reminderItem.nam_epg_th.toString(), rowIndex, dateSelectedIndex)
                callback.onAddReminder(false)
            }).addOnSuccessListener(OnSuccessListener cb@{ _ ->
                val programDocPath = "/programs"
                var docRef = MyFirebaseDBUtil.firestore.collection(programDocPath).document(reminderItem.id_program.toString())
                val emptyMap = HashMap<String, Any>()
                // Both program document writes are unawaited. The second, holding only id_program,
                // replaces the first when it lands later.
                docRef.set(emptyMap)
                var programTime = HashMap<String, Any>()
                if (reminderItem.id_program != null) {
                    programTime.put("id_program", reminderItem.id_program!!.toInt())
                }
                MyFirebaseDBUtil.firestore.collection(programDocPath).document(reminderItem.id_program.toString()).set(programTime)
                // Gson reads the item's JSON back as a plain map so Firestore can store it. Gson
                // parses JSON numbers in such a map as Double.
                val jsonStr = Gson().toJson(reminderItem, TCReminderItem::class.java)
                val epgTypeObject = HashMap<String, Any>()
                val epgMap = Gson().fromJson(jsonStr, epgTypeObject.javaClass)
                // The EPG document is keyed by id_epg under the program's epgs collection, so
                // several EPG entries can sit under one program.
                MyFirebaseDBUtil.firestore.collection(epgDocPath).document(reminderItem.id_epg.toString()).set(epgMap).addOnFailureListener(OnFailureListener { ex ->
                    Log.d(TAG, "" + ex.message)
                    ReminderManager.getInstant().addReminderResponse(false, reminderItem.id_channel
                            ?: throw NullPointerException(), reminderItem.id_program
                            ?: throw NullPointerException(), reminderItem.nam_epg_th.toString(), rowIndex, dateSelectedIndex)
                    callback.onAddReminder(false)
                })
                        .addOnSuccessListener(OnSuccessListener cb@{ aVoid ->
                            val currentActivity = MyApplication.getForegroundActivity()
                            if (currentActivity != null) {
                                val action = currentActivity.resources.getString(R.string.reminder_action_add)
                                val label = currentActivity.resources.getString(R.string.reminder_action_add)
                                TCAnalytic.getInstant(currentActivity).sendEvents(
                                        screenID,  //current screen Name
                                        action,  //action Name
                                        label,  //label Event
                                        reminderItem.nam_epg_th.toString(),  //program Name
                                        reminderItem.nam_channel_th.toString(),  //channel name
                                        reminderItem.nam_epg_th.toString(),  //v_name_filter
                                        reminderItem.nam_epg_th.toString(),
                                        reminderItem.community.toString(), 0)
                            }
                            // Reached only after both the pointer write and the EPG write succeed.
                            ReminderManager.getInstant().addReminderResponse(true, reminderItem.id_channel
                                    ?: throw NullPointerException(), reminderItem.id_program
                                    ?: throw NullPointerException(), reminderItem.nam_epg_th.toString(), rowIndex, dateSelectedIndex)
                            callback.onAddReminder(true)
                        })
            })

        }
    }

    /**
     * Does nothing without a signed-in user. It removes only the pointer document; the program and
     * EPG documents under /programs remain.
     */
    fun deleteReminder(reminderItem: TCReminderItem, rowIndex: Int, dateSelectedIndex: Int, callback: CFSReminderCallback) {
        val uid = Globals.getFirebaseUID()
        if (uid.length > 0) {
            val id_program = reminderItem.id_program
            val reminderDocPath = "/users_reminder/" + uid + "/reminders"
            MyFirebaseDBUtil.firestore.collection(reminderDocPath).document(id_program.toString()).delete().addOnFailureListener(OnFailureListener { ex ->
                Log.d(TAG, "" + ex.message)
                // Failure and success pass ReminderManager identical arguments. Only the
                // callback's flag tells them apart.
                ReminderManager.getInstant().deleteReminderResponse(reminderItem.id_channel
                        ?: throw NullPointerException(), reminderItem.id_program
                        ?: throw NullPointerException(), reminderItem.nam_epg_th.toString(), rowIndex, dateSelectedIndex)
                callback.onDeleteReminder(false)
            }).addOnSuccessListener(OnSuccessListener cb@{ _ ->
                ReminderManager.getInstant().deleteReminderResponse(reminderItem.id_channel
                        ?: throw NullPointerException(), reminderItem.id_program
                        ?: throw NullPointerException(), reminderItem.nam_epg_th.toString(), rowIndex, dateSelectedIndex)
                callback.onDeleteReminder(true)
            })
        }
    }

    /**
     * Has an empty body and does nothing when called.
     */
    @Deprecated(message = "migrateReminder will ", replaceWith = ReplaceWith("none"))
    fun migrateReminder(context: Context) {
    }
}
