/*
 * Keeps a single shared model of reward acts for the signed-in user. It listens to the act list in
 * Firebase Realtime Database, keeps only the in_app, play_live and play_live_channel types, and
 * creates one tracker per act that reads the user's progress in Firestore under users_act. While
 * the app is in use or live content is playing, the trackers count steps once a minute on Timer
 * threads. They write a done document each time the count reaches the act's rule, and once the
 * repeat count is reached they write the act document and credit the act's points. Progress
 * reaches registered ActListener objects through the raise methods, while setLivePlaying and inApp
 * feed playback and foreground state to the trackers. The same object also reads and writes the
 * user's shipment address and provider profile in Firestore, and runs reward code countdowns
 * against the server clock.
 */
package net.evvotec.app.tcapp

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import kotlin.concurrent.timerTask

import net.evvotec.app.tcapp.WebAPIs.datamodel.Member
import net.evvotec.app.tcapp.model.ActItem

import org.json.JSONObject

/**
 * Built only through instance, which the Holder object creates lazily. Every tracker class below
 * reaches back to this shared instance for state and progress updates.
 */
class ActDataModel private constructor() {

    private val TAG = "ActDataModel"
    /**
     * When true, acts are read from the act_test node instead of act. It is read only when
     * listenActChange attaches its listener.
     */
    private var DEBUG_ACTS_LIST = false
    /**
     * Last live state passed to setLivePlaying. Play-live trackers copy it each time they move to
     * a new done document.
     */
    private var livePlaying = false

    companion object {
        /**
         * The lazy delegate builds the object on first use of instance and returns the same object
         * afterwards.
         */
        val instance: ActDataModel by lazy { Holder.INSTANCE }
    }

    private object Holder {
        var INSTANCE = ActDataModel()
    }

    init {
        println("This ($this) is a singleton")
    }

    /**
     * All parameters have defaults, so Kotlin gives a no-argument constructor, which Firestore's
     * toObject needs to map a users_point document.
     */
    data class UserPoint(var point: Long = 0)
    /**
     * Every method has an empty default body, so a listener overrides only the events it cares
     * about.
     */
    interface ActListener {
        fun actChange(acts: List<ActItem>) {}
        fun actProgressUpdate(acts: List<ActItem>) {}
        fun pointChange(point: Long) {}
    }

    /**
     * Latest filtered act list from the database. raiseActChange sends listeners a copy of it.
     */
    private val listFirebaseActs = mutableListOf<ActItem>()
    /**
     * Maps an act key to its tracker, an Act subclass. Keys that are no longer in the current act
     * list are cleared by removeExpireActs.
     */
    private val runningActs = HashMap<String, Any>()
    /**
     * Firestore registration for the users_point listener, replaced on every listenUserPoint call.
     */
    var listenerRegistrationUserPoint: ListenerRegistration? = null
    /**
     * Acts as last published to actProgressUpdate. raiseActProgressUpdate passes this same list
     * object, which is later cleared and refilled, so listeners that keep it see those later
     * contents.
     */
    val listActs = ArrayList<ActItem>()
    /**
     * Channel from the last setLivePlaying call. It is handed to new channel trackers, and
     * existing ones read it on each new done document.
     */
    private var channelName = ""
    val listActListener = mutableListOf<ActListener>()
    /**
     * Registers only the model's own actListener, and only once. The false result lets
     * listenActChange attach the database listener the first time only.
     */
    private fun addActListener(): Boolean {
        if (listActListener.contains(actListener)) return false
        listActListener.add(actListener)
        return true
    }

    /**
     * Internal listener that links the events: a new act list restarts the points listener and
     * reloads progress, and a points change updates the stored total.
     */
    val actListener = object : ActListener {
        override fun pointChange(point: Long) {
            // Equal totals are ignored, so if makeDocActExist already raised the local total, the
            // same value arriving here does not animate a second time.
            if (Globals.getUserCurrentPoint() == point) return

            MyApplication.getForegroundActivity()?.let {
                // it is the topmost visible Activity
                Globals.showAnimateRewardPoints(it, Globals.getUserCurrentPoint(), point)

            }
            // Saved after the animation, so the animation gets the old total as its start value.
            Globals.setUserCurrentPoint(point)
        }
        override fun actChange(acts: List<ActItem>) {
            // The points listener is restarted before progress is read, so both follow the uid
            // current at this act change.
            listenUserPoint()
            readActProgress(acts)
        }
        override fun actProgressUpdate(acts: List<ActItem>) {
        }

    }

    fun listenUserPoint() {
        // The previous registration is removed first, so only one point listener stays attached
        // when the user changes.
        listenerRegistrationUserPoint?.remove()
        val  uid =  Globals.getFirebaseUID()
        // When signed out, cached totals are dropped and listeners receive 0.
        if (uid.isEmpty()) {
            hashUserPoint.clear()
            raisePointChange(0)
            return
        }

        listenerRegistrationUserPoint = MyFirebaseDBUtil.firestore.collection("users_point")
            .document(uid).addSnapshotListener(
                object : EventListener<DocumentSnapshot> {
                    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
                        if (error != null) {
                            Log.d(TAG, "Listen failed.", error)
                            return
                        }

                        // A missing document counts as 0 points. An existing one is mapped through
                        // UserPoint, whose default also gives 0 when the field is absent.
                        val point: Long = if (value != null && value.exists()) {
                            value.toObject(UserPoint::class.java)!!.point

                        } else 0
                        fun update() {
                            Log.d(TAG, "point = $point")
                            hashUserPoint.put(uid, point)
                            raisePointChange(point)
                        }

                        // The per-uid cache suppresses repeats. For example, with 120 cached, a
                        // snapshot of 120 raises nothing, while 150 updates the cache and raises
                        // 150. The first snapshot for a uid always raises.
                        if (hashUserPoint.containsKey(uid)) {
                            if (hashUserPoint[uid] != point) update()
                        } else update()
                    }
                }
            )
    }

    fun listenActChange() {
        // Calling this again returns here, so the database listener is attached once per model.
        if (!addActListener()) return
        val child = if (DEBUG_ACTS_LIST) "act_test" else "act"
        MyFirebaseDBUtil.database.reference.child(child)
            .addValueEventListener(object : ValueEventListener {

                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    // collect the acts and keep only the supported types
                    val items = ArrayList<ActItem>()
                    // Each child becomes an ActItem whose key is the child's key. Children that do
                    // not map to an ActItem are skipped.
                    dataSnapshot.children.forEach {
                        val item = it.getValue(ActItem::class.java)
                        item?.key = it.key!!
                        item?.let { items.add(item) }
                    }

                    val actItems = items.filter { it.type in actType }
                    listFirebaseActs.clear()
                    // The list is replaced wholesale, so acts removed from the database disappear
                    // here and are later dropped by removeExpireActs.
                    listFirebaseActs.addAll(0, actItems)

                    raiseActChange()

                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e(TAG, "listenActChange $databaseError")
                }
            })
    }

    /**
     * Last users_point total per uid, used to skip unchanged snapshots.
     */
    private val hashUserPoint = HashMap<String, Long>()
    fun raisePointChange(point: Long) {
        // Each listener is called in its own try, so one throwing listener does not stop the rest.
        // The same holds for the other raise methods.
        listActListener.forEach {
            try {
                it.pointChange(point)

            } catch (ex: Exception) {
                Log.e(TAG, ex.message)
            }
        }
    }

    fun raiseActChange() {
        // Listeners receive a new filtered list rather than the internal one, so later changes to
        // listFirebaseActs do not reach lists they keep.
        val acts = listFirebaseActs.toList().filter { it.type in actType }
        listActListener.forEach {
            try {
                it.actChange(acts)

            } catch (ex: Exception) {
                Log.e(TAG, ex.message)
            }
        }
    }

    fun raiseActProgressUpdate() {
        listActListener.forEach {
            try {
                it.actProgressUpdate(listActs)

            } catch (ex: Exception) {
                Log.d(TAG, ex.message)
            }
        }
    }


    /**
     * Firestore registrations per act key, removed through removeSnapshotActProgress and
     * clearSnapshotActProgress.
     */
    private val hashSnapShotActProgress = HashMap<String, ListenerRegistration>()

    /**
     * Stops and forgets the registration for one act key. Nothing happens if none is held.
     */
    fun removeSnapshotActProgress(act: ActItem) {
        val snap = hashSnapShotActProgress.remove(act.key)
        snap?.let {
            it.remove()
        }

    }


    fun clearSnapshotActProgress() {
        hashSnapShotActProgress.forEach {
            it.value.remove()
        }
        hashSnapShotActProgress.clear()
    }

    /**
     * Clearing each tracker removes its done listener, sets stop, nulls its next done document and
     * cancels its timers, so later minute ticks write nothing. The map is emptied afterwards.
     */
    fun clearRunningActs() {
        runningActs.forEach {
            val actRun: Act? = it.value as? Act
            actRun?.clear()
        }
        runningActs.clear()
    }

    /**
     * Resets every act's done count to 0 before progress is recomputed from trackers or Firestore.
     */
    fun clearActDone(acts: List<ActItem>) {
        acts.forEach { act ->
            act.done = 0
        }
    }

    fun removeExpireActs(acts: List<ActItem>) {
        val actKeys = acts.map { it.key }
        // Running acts whose keys are no longer listed are cleared and dropped from the map, so
        // their timers and listeners stop and count nothing more for them.
        val removeKeys = runningActs.keys.filter { k -> !actKeys.contains(k) }
        removeKeys.forEach {
            (runningActs.remove(it) as? Act)?.clear()
        }
    }

    fun updateRunningActs(acts: List<ActItem>) {
        val uid = Globals.getFirebaseUID()
        removeExpireActs(acts)

        // Only keys without a tracker get a new one, so existing trackers keep their listeners and
        // counts. A type outside these three gets no tracker. A new tracker starts its Firestore
        // reads from its constructor.
        acts.filter { runningActs.containsKey(it.key) == false }.forEach { act ->
            when (act.type) {
                "play_live" -> {
                    runningActs[act.key] = ActPlayLive(act, uid)
                }
                "in_app" -> {
                    runningActs[act.key] = ActInApp(act, uid)
                }
                "play_live_channel" -> {
                    // The channel known now is passed in. The tracker reads the model's channel
                    // again on each new done document.
                    runningActs[act.key] = ActPlayLiveOfChannel(act, uid, channelName)
                }
            }
        }
    }

    /**
     * Called on each act list change. Done counts are zeroed, then refilled from any trackers
     * still held for the same keys.
     */
    fun readActProgress(acts: List<ActItem>) {
        val uid = Globals.getFirebaseUID()
        clearActDone(acts)
        Log.d(TAG, "readActProgress [${uid}] ${acts.size}")

        // When signed out, all registrations and trackers are torn down and listeners get the acts
        // with done 0.
        if (uid.isEmpty()) {
            clearSnapshotActProgress()
            clearRunningActs()
            updateListActs(acts)
            raiseActProgressUpdate()
            return
        }

        // Acts that already have a tracker keep the progress that it counted.
        acts.forEach { act -> (runningActs[act.key] as? Act)?.let { act.done = it.act.done } }
        // The list is published before new trackers are created. Those trackers change done on the
        // same ActItem objects and publish again through updateActProgress.
        updateListActs(acts)
        raiseActProgressUpdate()
        updateRunningActs(acts)
    }

    /**
     * Replaces the contents in place, keeping the same list object that listeners may hold.
     */
    private fun updateListActs(actList: Collection<ActItem>) {
        listActs.clear()
        listActs.addAll(actList)
    }

    fun updateActProgress(act: ActItem) {
        // The published list is rebuilt from the trackers' own ActItem objects, so it holds
        // exactly the acts that have a tracker, in the map's iteration order.
        updateListActs(runningActs.values.toList().map { (it as Act).act })

        raiseActProgressUpdate()
        // A completed act also drops any registration held for its key in hashSnapShotActProgress.
        if (complete(act)) {
            removeSnapshotActProgress(act)
            return
        }
    }

    // forwards the live state and channel to the running play-live acts
    fun setLivePlaying(chName: String, value: Boolean) {
        // Stored first, so trackers created after this call start with the same channel and state.
        channelName = chName
        livePlaying = value
        runningActs.values.forEach { act ->
            if (act is ActPlayLive) act.livePlaying = value
            else if (act is ActPlayLiveOfChannel) act.setLivePlaying(chName, value)
        }
    }

    /**
     * Foreground state for in_app acts. Each ActInApp gets the new value, and a delayed false is
     * ignored if this field is true again when the delay ends.
     */
    var inApp = false
        set(value) {
            field = value
            runningActs.values.forEach { act ->
                if (act is ActInApp) act.setInApp(value)
            }
        }

    /**
     * Adds one done document with an automatic id and a server timestamp. A tracker's done count
     * is the number of documents in that collection, so each call counts one step. An empty uid or
     * key writes nothing.
     */
    fun setActProgress(act: ActItem, uid: String) {
        if (uid.isEmpty()) return
        if (act.key.isEmpty()) return

        val es = MyFirebaseDBUtil.firestore
        val users = es.collection("users_act")
        val collect = users.document(uid).collection("acts").document(act.key).collection("done")

        val map = hashMapOf<String, Any>()
        map["timestamp"] = FieldValue.serverTimestamp()

        collect.document().set(map)
            .addOnSuccessListener { Log.d(TAG, "onSuccessListener ") }
            .addOnFailureListener {
                Log.d(TAG, "onFailureListener $it")
            }

    }

    /**
     * For example, repeat 3 with done 2 is false, while done 3 is true. Repeat 0 with done 0 is
     * also true.
     */
    fun complete(act: ActItem): Boolean {
        return act.done >= act.repeat
    }

    // acts
    val actType = listOf("in_app", "play_live", "play_live_channel")

    /**
     * onFailed is called only by storeShipmentAddress. getShipmentAddress reports success only.
     */
    interface ShipmentAddressCallback {
        fun onSuccess(member: Member)
        fun onFailed(member: Member)
    }

    /**
     * Reads users_address/uid once. The callback gets onSuccess only when the document exists. A
     * missing document, a signed-out user, a read failure or an exception gives no callback.
     */
    fun getShipmentAddress(callback: ShipmentAddressCallback) {
        val uid = Globals.getFirebaseUID()
        if (uid.isEmpty()) return
        val es = MyFirebaseDBUtil.firestore
        val users = es.collection("users_address")

        users.document(uid).get()
            .addOnSuccessListener {
                try {
                    if (it.exists()) {
                        Log.d(TAG, it.data.toString())
                        // A missing field becomes the text null, since toString on a null value
                        // returns that string.
                        val member = Member(
                            it.data!!.get("firebaseUid").toString(),
                            it.data!!.get("first_name").toString(),
                            it.data!!.get("last_name").toString(),
                            it.data!!.get("dsp_name").toString(),
                            it.data!!.get("photo_uri").toString(),
                            it.data!!.get("email").toString(),
                            it.data!!.get("flg_gender").toString(),
                            it.data!!.get("dte_birth").toString(),
                            it.data!!.get("idcard").toString(),
                            it.data!!.get("phone_no").toString(),
                            it.data!!.get("zip").toString(),
                            it.data!!.get("district").toString(),
                            it.data!!.get("city").toString(),
                            it.data!!.get("province").toString(),
                            it.data!!.get("contact_address").toString(),
                            it.data!!.get("date_create").toString()
                        )

                        callback.onSuccess(member)

                    }
                }
                catch (ex: Exception) {
                    Log.e(TAG, ex.message)
                }
            }
    }

    fun storeShipmentAddress(member: Member, callback: ShipmentAddressCallback?) {
        val uid = Globals.getFirebaseUID()
        if (uid.isEmpty()) return
        val es = MyFirebaseDBUtil.firestore
        val users = es.collection("users_address")

        val map = hashMapOf<String, Any>()

        // Only non-null fields go into the map, and set without merge replaces the whole document,
        // so a field left null is removed from the stored address. No callback is called when
        // signed out.
        member.firstName        ?.let { el -> map["first_name"] = el }
        member.lastName         ?.let { el -> map["last_name"] = el }
        member.contactAddress   ?.let { el -> map["contact_address"] = el }
        member.province         ?.let { el -> map["province"] = el }
        member.city             ?.let { el -> map["city"] = el }
        member.district         ?.let { el -> map["district"] = el }
        member.zip              ?.let { el -> map["zip"] = el }
        member.phoneNo          ?.let { el -> map["phone_no"] = el }
        member.firebaseUid      ?.let { el -> map["firebaseUid"] = el }
        member.dspName          ?.let { el -> map["dsp_name"] = el }
        member.photoUri         ?.let { el -> map["photo_uri"] = el }
        member.email            ?.let { el -> map["email"] = el }
        member.flgGender        ?.let { el -> map["flg_gender"] = el }

        member.birthDate        ?.let { el -> map["dte_birth"] = el }
        member.idCard           ?.let { el -> map["idcard"] = el }
        member.createDate       ?.let { el -> map["date_create"] = el }

        users.document(uid).set(map).addOnSuccessListener {
            Log.d(TAG, "onSuccessListener ")
            callback?.onSuccess(member)

        }.addOnFailureListener {
            Log.d(TAG, "onFailureListener $it")
            callback?.onFailed(member)
        }
    }

    /**
     * Profile waiting to be written by storeProviderProfile. It is cleared after a successful
     * write.
     */
    var profile: JSONObject? = null
    /**
     * Counts minutes while the app is in use. The change to false is delayed, so a short absence
     * does not reset the count.
     */
    class ActInApp(act: ActItem, uid: String): Act(act, uid) {

        private var inApp = false

        fun getInApp(): Boolean {
            return inApp
        }

        /**
         * True applies at once and starts counting. False is applied after ten seconds, and only
         * if the model's inApp is still false then. So going out for 5 s and coming back gives
         * setInApp(true) while inApp is still true, which returns early and keeps counting. If
         * scheduling throws, as a Timer does once clear has cancelled it, false is applied at
         * once.
         */
        fun setInApp(value: Boolean) {
            Log.d(TAG, "set inApp=$inApp value=$value")
            if (value == inApp) return

            if (value) {
                // inApp -> true
                inApp = value
                processInApp(inApp)

            } else {
                // inApp -> false
                try {
                    timerDelaySetInApp.schedule(timerTask {
                        if (ActDataModel.instance.inApp) {
                            // do nothing
                        }
                        else {
                            inApp = value
                            processInApp(inApp)
                        }
                        // delay 10 sec before change inApp false
                    }, duration10Secs)

                }
                catch (ex: Exception) {
                    inApp = value
                    processInApp(inApp)
                }
            }
        }

        override val TAG = "actdatamodel in_app"
        private val duration10Secs = 10 * 1000L

        /**
         * Runs the delayed false updates on this Timer's own background thread.
         */
        private val timerDelaySetInApp = Timer()

        /**
         * Runs the minute steps. taskProcessInApp holds the pending one so that it can be
         * cancelled.
         */
        private val timerProcessInApp = Timer()
        private var taskProcessInApp: TimerTask? = null

        /**
         * Cancelling the Timers drops pending tasks. Later schedule calls throw, and the callers
         * catch that.
         */
        override fun clear() {
            super.clear()
            try {
                timerDelaySetInApp.cancel()
                timerProcessInApp.cancel()

            } catch (ex: Exception) {
            }
        }

        private fun processInApp(value: Boolean) {
            Log.d(TAG, "processInApp value=$value complete=$complete")
            // Counting stops once the act is complete or cleared; each step reschedules itself a
            // minute later until rule steps have been reached, and a new schedule cancels the
            // pending step so only one chain counts.
            if (complete) return
            if (this.stop) return
            // count one rule step per minute while the app is in use

            if (value) {
                try {
                    taskProcessInApp?.cancel()
                    timerProcessInApp.schedule(timerTask {
                        // A minute in which the app left use adds nothing. The following
                        // processInApp(false) then resets the count and ends the chain.
                        if (getInApp()) numRule++

                        Log.d(TAG, "processInApp $numRule / ${act.rule}")
                        // For example, with rule 5 and repeat 3, done document 1 is written after
                        // five counted minutes and the done listener moves on to document 2. After
                        // fifteen minutes the act is complete. Without a done document, as after
                        // clear, nothing is written and the chain stops here.
                        if (numRule >= act.rule) {
                            numRule = 0

                                docInCollectionDone?.let {
                                    makeDocInCollectionDoneExist(it)
                                }
                        }
                        else processInApp(getInApp())

                    }.also { taskProcessInApp = it }, millisec1Minute)

                }
                catch (ex: Exception) {}
            }
            else {
                // Leaving the app discards the minutes already counted toward the current step.
                numRule = 0
            }
        }

        override fun processDocInCollectionDone(collectionDone: CollectionReference, docName: String) {
            Log.d(TAG, "processDocInCollectionDone")
            docInCollectionDone = collectionDone.document(docName)
            // The current in-app state is reapplied for each new done document; setInApp returns
            // early when the value is unchanged, so counting is restarted here then.
            val value = ActDataModel.instance.inApp
            if (value == inApp) processInApp(inApp) else setInApp(value)
        }

    }

    /**
     * Base tracker for one act and uid. It finds out from Firestore how far the act has come,
     * listens to the done collection, and lets subclasses count toward the next done document.
     */
    open class Act(val act: ActItem, val uid: String) {
        open val TAG = "actdatamodel act"

        /**
         * users_act/uid/acts/key is the act document, whose existence marks the act as fully done.
         * Its done subcollection holds one document per step.
         */
        val users = MyFirebaseDBUtil.firestore.collection("users_act")
        var docAct: DocumentReference? = null
        var isDocActExist = false
        /**
         * Next done document to write, named after done plus one. It is null before the listener
         * runs and after clear, so minute ticks write nothing then.
         */
        var docInCollectionDone: DocumentReference? = null
        var listenerDone: ListenerRegistration? = null
        /**
         * Minutes counted toward the next done document, reset when counting stops or a step is
         * written.
         */
        var numRule = 0
        /**
         * The uid and act key joined by a space, used as the key for the completion record kept by
         * Globals.
         */
        val keyAct: String
        val millisec1Minute = 60000L
        /**
         * Set by clear. ActInApp checks it before counting.
         */
        var stop = false

        val complete: Boolean
            get() {
                // Complete when the local count reaches repeat, when the act document was found,
                // or when Globals has recorded keyAct. So a completion Globals already holds needs
                // no Firestore read.
                return act.done >= act.repeat || isDocActExist || Globals.getDocActExist(keyAct)
            }

        /**
         * Subclasses add their Timer cancellation to this.
         */
        open fun clear() {
            listenerDone?.remove()
            docInCollectionDone = null
            stop = true
        }

        init {
            // keyAct is set before docActExist runs, because complete reads it.
            this.keyAct = "$uid ${act.key}"
            Log.d(TAG, "init uid=$uid key=${act.key}")
            docActExist()
        }

        fun raiseUpdateEvent() {
            Log.d(TAG, "raiseUpdateEvent = ${complete} ${act.done}/${act.repeat}")
            ActDataModel.instance.updateActProgress(act)
        }

        /**
         * Makes the same call as raiseUpdateEvent. The model checks complete itself and drops any
         * registration held for the key.
         */
        fun raiseCompleteEvent() {
            Log.d(TAG, "raiseCompleteEvent = ${complete} ${act.done}/${act.repeat}")
            ActDataModel.instance.updateActProgress(act)
        }

        /**
         * Writes the act document. On success, the act's points are added to the local total and
         * shown if an activity is visible, and the completion is recorded in Globals so that
         * complete stays true. A failed write changes nothing.
         */
        fun makeDocActExist() {
            Log.d(TAG, "will makeDocActExist")
            val map = hashMapOf<String, Any>()
            map["timestamp"] = FieldValue.serverTimestamp()
            docAct?.set(map)?.addOnSuccessListener {
                Log.d(TAG, "makeDocActExist ${docAct?.path}")
                Globals.setUserCurrentPoint(Globals.getUserCurrentPoint() + act.point)
                MyApplication.getForegroundActivity()?.let {
                    // it is the topmost visible Activity
                    Globals.showAnimatePointReceived(it, act.point)
                }
                Globals.setDocActExist(keyAct)
            }
        }

        /**
         * Writing this document adds one to the done collection. The snapshot listener turns that
         * into a new done count and the next document name.
         */
        fun makeDocInCollectionDoneExist(docInCollectionDone: DocumentReference) {
            val path = docInCollectionDone.path
            Log.d(TAG, "will makeDocInCollectionDoneExist $path")

            val map = hashMapOf<String, Any>()
            map["timestamp"] = FieldValue.serverTimestamp()
            docInCollectionDone.set(map).addOnSuccessListener {
                Log.d(TAG, "makeDocInCollectionDoneExist $path")
            }
        }

        /**
         * Starts the progress chain. An act that is already complete skips Firestore, an existing
         * act document sets done to repeat, and otherwise the done collection is counted. Nothing
         * starts without a uid or key.
         */
        fun docActExist() {
            if (uid.isEmpty()) return
            if (act.key.isEmpty()) return
            if (complete) {
                act.done = act.repeat
                Log.d(TAG, "docDone ${act.done}/${act.repeat} = $complete")
                raiseCompleteEvent()
                return
            }
            // docAct is set only on this path, so a tracker that starts out complete never writes
            // an act document.
            docAct = users.document(uid).collection("acts").document(act.key)

            docAct?.get()?.addOnSuccessListener { doc ->
                    isDocActExist =  doc.exists()
                    if (isDocActExist) {
                        act.done = act.repeat
                    }
                    if (complete) {
                        raiseCompleteEvent()
                        return@addOnSuccessListener
                    }
                    processCollectionDone()

            }
        }

        /**
         * One read counts the done documents. If they already reach repeat, the act document is
         * written now; otherwise the live listener takes over.
         */
        fun processCollectionDone() {
            val collectionDone = docAct?.collection("done")
            collectionDone?.get()?.addOnSuccessListener { snapshot ->
                act.done = snapshot.documents.size
                Log.d(TAG, "docDone ${act.done}/${act.repeat} = $complete")
                if (complete) {
                    makeDocActExist()
                    raiseCompleteEvent()
                }
                else  snapshotDocInCollectionDone(collectionDone)
            }
        }

        fun snapshotDocInCollectionDone(collectionDone: CollectionReference) {
            // Only one listener is held, so any earlier one is removed.
            listenerDone?.remove()
            listenerDone = collectionDone.addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.e(TAG, "snapDocDone $e")
                    return@addSnapshotListener
                }

                snapshot?.documents?.let { documents ->
                    act.done = documents.size
                    Log.d(TAG, "snapDocDone ${act.done}/${act.repeat} = $complete")

                    raiseUpdateEvent()
                    // On completion the listener is removed, so no further done documents are
                    // counted, and then the act document is written.
                    if (complete) {
                        listenerDone?.remove()
                        makeDocActExist()
                        raiseCompleteEvent()
                        return@addSnapshotListener
                    }

                    // For example, with 2 done documents the next one to write is named 3.
                    val docName = "${act.done + 1}"
                    processDocInCollectionDone(collectionDone, docName)
                }
            }
        }

        /**
         * The base class counts nothing. Subclasses store the document and restart their minute
         * counting.
         */
        open fun processDocInCollectionDone(collectionDone: CollectionReference, docName: String) {}
    }

    /**
     * Counts minutes while live playback is on, on any channel.
     */
    class ActPlayLive(act: ActItem, uid: String): Act(act, uid) {

        override val TAG = "actdatamodel play_live"
        /**
         * Runs the minute steps on its own background thread, and is cancelled by clear.
         */
        val timerProcessLive = Timer()
        private var taskProcessLive: TimerTask? = null

        override fun clear() {
            super.clear()
            try {
                timerProcessLive.cancel()
            }
            catch (ex: Exception) {}
        }

        var livePlaying = false
        set(value) {
            Log.d(TAG, "set livePlaying old=${field} new=${value}")
            // Only a real change restarts or resets counting. Setting the same value again does
            // nothing.
            if (value == field) return
            field = value
            processLivePlaying(value)
        }

        fun processLivePlaying(playLive: Boolean) {
            Log.d(TAG, "processLivePlaying playLive=${playLive} complete=${complete}")
            if (complete) return

            if (playLive) {
                // count one rule step per minute while live is playing; a new schedule cancels the
                // pending step so only one chain counts
                try {
                    taskProcessLive?.cancel()
                    timerProcessLive.schedule(timerTask {
                        // A minute in which playback stopped adds nothing. The following call with
                        // false resets the count and ends the chain.
                        if (livePlaying) numRule++

                        Log.d(TAG, "processLivePlaying $numRule / ${act.rule}")
                        // Reaching rule writes the next done document. The done listener then sets
                        // the following document, and counting resumes from 0.
                        if (numRule >= act.rule) {
                            numRule = 0

                            docInCollectionDone?.let {
                                makeDocInCollectionDoneExist(it)
                            }
                        }
                        else processLivePlaying(livePlaying)

                    }.also { taskProcessLive = it }, millisec1Minute)

                }
                catch (ex: Exception) {}
            }
            else {
                numRule = 0
            }

        }

        override fun processDocInCollectionDone(collectionDone: CollectionReference, docName: String) {
            Log.d(TAG, "processDocInCollectionDone docName=${docName}")
            docInCollectionDone = collectionDone.document(docName)
            // The model's live state is copied to the act; the setter only restarts counting if the
            // value changed, so an unchanged state restarts it here.
            val live = ActDataModel.instance.livePlaying
            if (live == livePlaying) processLivePlaying(live) else livePlaying = live
        }

    }

    /**
     * Works like ActPlayLive, but a minute counts only when the playing channel, trimmed, equals
     * the act's channel.
     */
    class ActPlayLiveOfChannel(act: ActItem, uid: String, chName: String): Act(act, uid) {

        override val TAG = "actdatamodel play_live_channel"
        private val timerProcessLive = Timer()
        private var taskProcessLive: TimerTask? = null
        /**
         * Set from the constructor, and replaced by setLivePlaying and by the model's channel on
         * each new done document.
         */
        private var channelName = ""

        init {
            channelName = chName
        }

        override fun clear() {
            super.clear()
            try {
                timerProcessLive.cancel()
            }
            catch (ex: Exception) {}
        }

        private var livePlaying = false
        fun setLivePlaying(chName: String, live: Boolean) {
            Log.d(TAG, "set livePlaying old=${livePlaying} new=${live} chName=$chName")
            // Only an unchanged play state on the same channel is ignored; a channel switch while
            // live is stored and restarts or resets the counting.
            if (live == livePlaying && chName == channelName) return

            channelName = chName
            livePlaying = live
            processLivePlaying(livePlaying)
        }

        fun processLivePlaying(playLive: Boolean) {
            Log.d(TAG, "processLivePlaying playLive=$playLive act.channelName=${act.channel} complete=${complete}")
            if (complete) {
                return
            }

            if (playLive) {
                // Compared after trimming, so an act channel of "news " matches "news".
                if (act.channel.trim() == channelName.trim()) {
                    try {
                        // a new schedule cancels the pending step so only one chain counts
                        taskProcessLive?.cancel()
                        timerProcessLive.schedule(timerTask {
                            if (livePlaying) {
                                // The channel is checked again at the tick, so a minute that ends
                                // on another channel is not counted. The following call then finds
                                // the mismatch and resets the count.
                                if (act.channel.trim() == channelName.trim()) {
                                    numRule++
                                }
                            }

                            Log.d(TAG, "processLivePlaying $numRule / ${act.rule}")
                            if (numRule >= act.rule) {
                                numRule = 0

                                docInCollectionDone?.let {
                                    makeDocInCollectionDoneExist(it)
                                }
                            } else processLivePlaying(livePlaying)

                        }.also { taskProcessLive = it }, millisec1Minute)

                    } catch (ex: Exception) {
                    }
                }
                else {
                    // Playing another channel resets the count. A task already scheduled is not
                    // cancelled here, and it counts nothing when it runs.
                    Log.d(TAG, "  -> ignore, condition not match")
                    numRule = 0
                }
            } else {
                Log.d(TAG, "  -> ignore, condition not match")
                numRule = 0
            }

        }

        override fun processDocInCollectionDone(collectionDone: CollectionReference, docName: String) {
            Log.d(TAG, "processDocInCollectionDone docName=${docName}")
            docInCollectionDone = collectionDone.document(docName)
            // Assigned directly rather than through setLivePlaying, so the equality check there
            // cannot skip the restart.
            livePlaying = ActDataModel.instance.livePlaying
            // The state and channel are copied from the model, and counting restarts for the next
            // done document.
            channelName = ActDataModel.instance.channelName
            processLivePlaying(livePlaying)
        }

    }

    /**
     * Codes are keyed by uid and reward id, so each signed-in user has their own code per reward.
     */
    val hashRewardCode = HashMap<String, RewardCode>()
    /**
     * A new code replaces any code stored under the same key. The old code's countdown then no
     * longer removes the entry, since nextTimer compares identity. The new code is always
     * returned.
     */
    fun storeRewardCode(id_reward: Int, code: String, expire_sec: Int): RewardCode? {
        Log.d(TAG, "storeRewardCode $id_reward, $code, $expire_sec")
        val key = "${Globals.getFirebaseUID()} $id_reward"
        val rc = RewardCode(key, code, expire_sec)
        hashRewardCode[key] = rc
        rc.startTimer()

        return rc
    }

    /**
     * Uses the current uid, so a code stored under another user is not found. It also returns null
     * once the code has expired and been removed.
     */
    fun getRewardCode(id_reward: Int): RewardCode? {
        val key = "${Globals.getFirebaseUID()} $id_reward"
        if (hashRewardCode.containsKey(key)) {
            return hashRewardCode[key]

        }

        return null
    }

    /**
     * Writes the pending profile to users_provider_profile/uid with a server timestamp. Nothing
     * happens without a uid or a profile.
     */
    fun storeProviderProfile() {
        val uid = Globals.getFirebaseUID()
        Log.d(TAG, "storeProviderProfile uid=$uid")
        if (uid.isNullOrEmpty()) return
        Log.d(TAG, "storeProviderProfile profile=$profile")
        if (profile == null) return
        val collectUserProfile = MyFirebaseDBUtil.firestore.collection("users_provider_profile")
        val doc = collectUserProfile.document(uid)
        Log.d(TAG, "storeProviderProfile profile=${doc.path}")

        val map = hashMapOf<String, Any>()
        map["timestamp"] = FieldValue.serverTimestamp()

        // Each top-level JSON key becomes a field, copied after the timestamp, so a profile key
        // named timestamp replaces it.
        profile?.let { jo ->
            jo.keys()?.forEach {
                map[it] = jo[it]
            }
        }

        try {
            doc.set(map).addOnSuccessListener {
                Log.d(TAG, "storeProviderProfile onSuccessListener ")
                // Cleared only on success, so after a failure the profile stays and a later call
                // writes it again.
                profile = null

            }.addOnFailureListener { ex ->
                Log.d(TAG, "storeProviderProfile onFailureListener ")
            }
        }
        catch (ex: Exception) {
            Log.e(TAG, ex.message)
        }
    }

    /**
     * Countdown for one reward code. expire_sec is the number of seconds left, updated from the
     * server clock.
     */
    data class RewardCode(val key: String, val code: String, var expire_sec: Int) {

        /**
         * Expiry in server seconds. The value 0 means it has not been fixed yet.
         */
        private var expireTimestamp = 0L

        /**
         * Asks for the server time and, separately, runs nextTimer after one second. The first
         * reply fixes the expiry: expire_sec 300 with server time 1000 s gives 1300, and a later
         * reply of 1042 s leaves 258.
         */
        fun startTimer() {

            instance.listenTimeStamp { timeStamp ->
                val ts = timeStamp/1000
                if (expireTimestamp==0L) {
                    expireTimestamp = ts + expire_sec
                }
                expire_sec = (expireTimestamp - ts).toInt()
                Log.d("serverTimestamp", "$ts, $expire_sec")
            }

            Timer().schedule(object : TimerTask() {
                override fun run() {
                    nextTimer()
                }
            }, 1000)
        }

        fun nextTimer() {
            // Once the remaining time reaches zero or below, it is clamped to 0 and the code is
            // dropped from the shared map, unless a newer code has replaced it there, so
            // getRewardCode then returns null for it.
            if (expire_sec > 0) {
                startTimer()
            }
            else {
                expire_sec = 0
                if (instance.hashRewardCode[key] === this) {
                    instance.hashRewardCode.remove(key)
                }
            }

            // The listener hears the seconds left after every tick, including the final 0.
            timerListener?.onTimerChange(expire_sec)
        }

        /**
         * When null, ticks are not reported.
         */
        var timerListener: RewardCodeTimerListener? = null
    }

    // writes the server timestamp and reads it back once
    fun listenTimeStamp(complete: (timestamp: Long) -> Unit) {
        // The value is in milliseconds. Callers divide it by 1000 or set it as a Date time.
        val ref = MyFirebaseDBUtil.database.reference.child("timestamp")

        ref.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val timestamp =  dataSnapshot.value
                // Only a non-null value reaches the callback, and a cancelled read is ignored, so
                // complete may never be called.
                if (timestamp != null) {
                    complete((timestamp as Long))
                }

            }

            override fun onCancelled(p0: DatabaseError?) {}
        })

        // The database replaces ServerValue.TIMESTAMP with its own time when it applies the write.
        ref.setValue(ServerValue.TIMESTAMP)
    }

    fun schecduleTimeStamp() {
        // log the server timestamp every second
        fun complete(timeStamp: Long) {
            val date = Date()
            date.time = timeStamp
            Log.d(TAG, "timestamp ${timeStamp} = $date")
        }

        fun running() {
            listenTimeStamp { timeStamp -> complete(timeStamp) }

        }

        // The first run comes after one second and then one comes every second, each doing one
        // write and one read.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                running()
            }
        }, 1000, 1000)
    }

    /**
     * Receives the seconds left each time a RewardCode ticks.
     */
    interface RewardCodeTimerListener {
        fun onTimerChange(sec: Int)
    }

}
