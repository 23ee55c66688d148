/*
 * Wraps each TV guide call in a Retrofit enqueue whose callback turns the reply into one event
 * object, so callers subscribe on EventBus and never get a return value. EventCallback reduces the
 * outcome to one flag: a network failure, an HTTP error or an empty body all arrive as isSuccess
 * false. The reminder methods don't use the Retrofit service; they forward to the ReminderManager
 * singleton.
 */
package net.evvotec.app.jarvis.network;

import android.content.Context;

import net.evvotec.app.jarvis.eventbus.GetChannelEvent;
import net.evvotec.app.jarvis.eventbus.GetEpgDataEvent;
import net.evvotec.app.jarvis.eventbus.GetEpgMultiDataEvent;
import net.evvotec.app.jarvis.eventbus.GetRecommendEvent;
import net.evvotec.app.jarvis.models.EpgChannelPojo;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.models.RecommendPojo;
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj;
import net.evvotec.app.jarvis.reminder.GetReminderResponseTo;
import net.evvotec.app.jarvis.reminder.ReminderManager;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The TV guide's data calls. Results come back only as EventBus events, posted on the main thread
 * (Retrofit calls back there); reminders are handed to ReminderManager, which posts their events.
 */
public class EpgService {

    /**
     * Built once per EpgService, so the server URL is read when this instance is created.
     */
    private final NetworkServiceInterface service = ServiceGenerator.createService(NetworkServiceInterface.class);

    /** Calls back with the reply body when the call and the HTTP status succeed, else with null. */
    private abstract static class EventCallback<T> implements Callback<T> {
        abstract void post(boolean isSuccess, T body);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // The body goes along even on failure, and Retrofit gives null for a non-2xx reply, so
            // subscribers must check isSuccess before touching it.
            post(response.isSuccessful() && response.body() != null, response.body());
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            post(false, null);
        }
    }

    public void getEpgChannel() {
        service.getEpgChannel().enqueue(new EventCallback<EpgChannelPojo>() {
            @Override
            void post(boolean isSuccess, EpgChannelPojo body) {
                EventBus.getDefault().post(new GetChannelEvent(isSuccess, body));
            }
        });
    }

    public void getEpgRecommend(String memberUid) {
        service.getEpgRecommend(memberUid).enqueue(new EventCallback<RecommendPojo>() {
            @Override
            void post(boolean isSuccess, RecommendPojo body) {
                EventBus.getDefault().post(new GetRecommendEvent(isSuccess, body));
            }
        });
    }

    public void getEpgData(int channelId, String start, String stop) {
        service.getEpgData(new EpgDataRequestObj(channelId, start, stop)).enqueue(new EventCallback<EpgDataPojo>() {
            @Override
            void post(boolean isSuccess, EpgDataPojo body) {
                EventBus.getDefault().post(new GetEpgDataEvent(isSuccess, body));
            }
        });
    }

    /**
     * Sends the same request as the overload above but tags the event with channelIndex. Replies
     * for several channels may arrive in any order, and the tag lets each one be matched to its
     * row.
     */
    public void getEpgData(int channelId, String start, String stop, final int channelIndex) {
        service.getEpgData(new EpgDataRequestObj(channelId, start, stop)).enqueue(new EventCallback<EpgDataPojo>() {
            @Override
            void post(boolean isSuccess, EpgDataPojo body) {
                EventBus.getDefault().post(new GetEpgMultiDataEvent(isSuccess, body, channelIndex));
            }
        });
    }

    public void getEpgReminder() {
        ReminderManager.Companion.getInstant().getReminderRequest(GetReminderResponseTo.EpgService);
    }

    public void addReminder(int rowIndex, int dateSelectedIndex, EpgModel epgModel, Context context, String screenId) {
        ReminderManager.Companion.getInstant().addReminderRequest(rowIndex, dateSelectedIndex, epgModel, context, screenId);
    }

    public void deleteReminder(int rowIndex, int dateSelectedIndex, EpgModel epgModel, Context context) {
        ReminderManager.Companion.getInstant().deleteReminderRequest(rowIndex, dateSelectedIndex, epgModel);
    }
}
