/*
 * Relays reminder requests to one registered listener and turns the listener's later replies into
 * EventBus events. Each request method calls the listener. The matching response method, called
 * back by whoever handles the request, posts a GetReminderEvent, AddReminderEvent or
 * DeleteReminderEvent. getReminderRequest raises isWaitingResponse and starts a one-second timer
 * that posts a failure event unless a response has cleared the flag by then. addReminderRequest
 * keeps a context that addReminderResponse uses once for a failure toast and then drops. The
 * listener, the flag and the stored list are shared by every caller through getInstant.
 */
package net.evvotec.app.jarvis.reminder

import android.content.Context
import android.os.Handler
import android.widget.Toast
import net.evvotec.app.jarvis.R
import net.evvotec.app.jarvis.eventbus.AddReminderEvent
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent
import net.evvotec.app.jarvis.eventbus.GetReminderEvent
import net.evvotec.app.jarvis.models.EpgDataPojo
import net.evvotec.app.jarvis.models.EpgModel
import net.evvotec.app.jarvis.models.ReminderPojo
import net.evvotec.app.jarvis.models.request.DefaultMessagePojo
import org.greenrobot.eventbus.EventBus

class ReminderManager {

    private val TAG = "TV Guide ReminderManager"

    private var mContext: Context? = null

    /**
     * Only an EpgService response clears this flag, and the delayed check reads it to decide
     * whether to post a failure.
     */
    private var isWaitingResponse: Boolean = false
    /**
     * Replaced by every getReminderResponse call, whatever its target or success.
     */
    private var reminderList: ArrayList<ReminderItem> = ArrayList()

    private var mListener: ReminderManagerListener? = null

    interface ReminderManagerListener {
        fun onReminderRequest(responseTo: GetReminderResponseTo)
        fun onAddReminderRequest(rowIndex: Int, dateSelectedIndex: Int, epgModel: EpgModel, screenID: String)
        fun onDeleteReminderRequest(rowIndex: Int, dateSelectedIndex: Int, epgModel: EpgModel)
    }

    fun setReminderManagerListener(listener: ReminderManagerListener) {
        this.mListener = listener
    }

    /**
     * Builds one EpgModel per item and copies the item's fields into the EpgData taken from a
     * newly built EpgDataPojo. Each field read with !! must be non-null, or the conversion throws
     * NullPointerException.
     */
    private fun reminderLisToEpgModel(list: ArrayList<ReminderItem>): ArrayList<EpgModel> {

        var epgModelList: ArrayList<EpgModel> = ArrayList()

        for (item in list) {
            var epgModel: EpgModel = EpgModel()
            // A null id_program becomes 0 on the model, although the copy into epgData below still
            // requires it to be non-null.
            epgModel.id_program = item.id_program?.toLong() ?: 0
            epgModel.epg_start = item.epg_start
            epgModel.epg_stop = item.epg_stop

            var epgData: EpgDataPojo.EpgData = EpgDataPojo().epgData
            epgData.id_epg = item.id_epg!!
            epgData.channel_image = item.card_type

            epgData.json_data = item.json_data
            epgData.epg_image = item.epg_image
            epgData.nam_epg_th = item.nam_epg_th
            epgData.desc_epg_th = item.desc_epg_th

            epgData.epg_start = item.epg_start
            epgData.epg_stop = item.epg_stop
            epgData.epg_video_type = item.epg_video_type
            epgData.epg_video_url = item.epg_video_url
            epgData.url_live = item.url_live
            epgData.live_ep_flag = item.live_ep_flag!!
            epgData.ondemand = item.ondemand!!
            epgData.timeshift = item.timeshift!!

            epgData.comment_off = item.comment_off!!

            // channel_pin is copied only when present. When it is null, the EpgData keeps its
            // existing value.
            item.channel_pin?.let {
                epgData.channel_pin = it.toInt()
            }
            epgData.like_flag = item.like_flag!!

            epgData.id_program = item.id_program!!
            epgData.id_channel = item.id_channel!!
            epgData.channel_image = item.channel_image
            epgData.nam_channel_th = item.nam_channel_th

            epgData.likes = item.likes!!
            epgData.comments  = item.comments!!
            epgData.views   = item.views!!
            epgData.owner_id  = item.owner_id!!
            epgData.owner_name  = item.owner_name
            epgData.owner_img  = item.owner_img
            epgData.message  = item.message
            epgData.community  = item.community

            epgData.onair_desc  = item.onair_desc

            epgModel.data = epgData

            epgModelList.add(epgModel)
        }

        return epgModelList
    }

    /**
     * The flag is set before the listener is called, so a reply delivered synchronously inside
     * that call clears it and no failure event follows.
     */
    fun getReminderRequest(responseTo: GetReminderResponseTo) {
        // The no-argument Handler below binds to the calling thread's Looper, so this must run on
        // a thread that has one.
        isWaitingResponse = true
        mListener?.onReminderRequest(responseTo)

        // Report a failure if no response arrives within one second
        Handler().postDelayed(Runnable {

            // Only an EpgService response clears the flag. A request answered for ReminderScreen
            // or ReminderUtils therefore still posts GetReminderEvent(false, null) once the second
            // passes.
            if (isWaitingResponse) {
                EventBus.getDefault().post(GetReminderEvent(false,null))
            }

        }, 1000)
    }

    /**
     * For EpgService, success posts a ReminderPojo with msgCode 0 and the converted list, and
     * failure posts (false, null). Other targets only store the list and post nothing.
     */
    fun getReminderResponse(isSuccess: Boolean, responseTo: GetReminderResponseTo, list: ArrayList<ReminderItem>) {

        reminderList = list

        if (responseTo == GetReminderResponseTo.EpgService) {
            if (isSuccess) {
                var reminderPojo = ReminderPojo()
                reminderPojo.msgCode = 0
                reminderPojo.epgModels = reminderLisToEpgModel(reminderList)

                EventBus.getDefault().post(GetReminderEvent(true, reminderPojo))
            } else {
                EventBus.getDefault().post(GetReminderEvent(false, null))
            }
            // Cleared after posting, so the pending timer later finds false and posts no extra
            // failure.
            isWaitingResponse = false
        }

    }

    /**
     * The context is kept only for the failure toast in addReminderResponse. A later add request
     * overwrites it.
     */
    fun addReminderRequest(rowIndex: Int, dateSelectedIndex: Int, epgModel: EpgModel, context: Context, screenID: String) {
        mListener?.onAddReminderRequest(rowIndex, dateSelectedIndex, epgModel, screenID)
        mContext = context
    }

    /**
     * Always posts AddReminderEvent: with a DefaultMessagePojo carrying msgCode 0 on success, or
     * with null on failure. A toast is shown only on failure and only if a context is stored.
     */
    fun addReminderResponse(result: Boolean, channelId: Int, programId: Long, name: String, rowIndex: Int, dateSelectedIndex: Int) {

        var reminderPojo: DefaultMessagePojo? = null

        if (result) {
            reminderPojo = DefaultMessagePojo()
            reminderPojo.msgCode = 0
            reminderPojo.msgDesc = ""
        }

        EventBus.getDefault().post(AddReminderEvent(result, reminderPojo, channelId, programId, name, rowIndex, dateSelectedIndex))

        mContext?.let {
            if (!result) {
                Toast.makeText(it, R.string.title_reminder_add_failed, Toast.LENGTH_SHORT).show()
            }
            // Cleared after every response, so a second response without a new request shows no
            // toast.
            mContext = null
        }
    }

    fun deleteReminderRequest(rowIndex: Int, dateSelectedIndex: Int, epgModel: EpgModel) {
        mListener?.onDeleteReminderRequest(rowIndex, dateSelectedIndex, epgModel)
    }

    /**
     * Always posts a successful DeleteReminderEvent, because this method takes no result argument.
     */
    fun deleteReminderResponse(channelId: Int, programId: Long, name: String, rowIndex: Int, dateSelectedIndex: Int) {
        var reminderPojo = DefaultMessagePojo()
        reminderPojo.msgCode = 0
        reminderPojo.msgDesc = ""
        EventBus.getDefault().post(DeleteReminderEvent(true, reminderPojo, channelId, programId, name, rowIndex, dateSelectedIndex))
    }


    companion object {

        private var instance: ReminderManager? = null

        /**
         * Creates the instance on the first call and returns the same one afterwards.
         */
        fun getInstant(): ReminderManager {
            if (instance == null) {
                instance = ReminderManager()
            }

            return instance!!
        }
    }
}
