/*
 * Receives a reminder alarm whose intent extra holds an episode as JSON, turns it back into an
 * EpisodeHolder with Gson, and posts a reminder notification for it. sendReminderNotification
 * builds the texts, a notification id and tag, and a FeedItem copy of the episode. It serializes
 * that copy into an intent for TopicPageActivity, placed on a back stack under MainActivity. On
 * Android O and later it registers the notification channel before building the notification. The
 * method is static, so callers can post a reminder without an alarm.
 */
package net.evvotec.app.tcapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.Utils;

/**
 * A public no-argument constructor is kept because the system creates the receiver itself when the
 * broadcast arrives.
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {

    public static final String TAG = "ReminderAlarmReceiver";

    public ReminderAlarmReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // When the extra is missing, json is null and Gson returns null, so the null check below
        // ends the call quietly.
        String json = intent.getStringExtra("net.evvotec.app.tcapp.EPISODE_HOLDER");

        // Dates inside the JSON are read with this pattern, so dtStart and dtStop only come
        // through when they were written the same way.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        EpisodeHolder epHolder = gson.fromJson(json, EpisodeHolder.class);

        if (epHolder == null)
            return;

        // Send notification
        sendReminderNotification(context, epHolder);
    }

    /**
     * Does nothing when the context or the holder is null; otherwise it always posts one
     * notification, even for a holder without episode info.
     */
    public static void sendReminderNotification(Context context, EpisodeHolder epHolder) {

        if (context == null || epHolder == null)
            return;

        // Without episode info the defaults stay, and nID stays 0 with a null tag, so each such
        // reminder replaces the last one.
        String ticker_title, pre_noti_title, pre_noti_desc;
        String chName = "";
        String pgName = "";
        int nID = 0;
        String nTag = null;

        ticker_title = context.getString(R.string.title_reminder_notify_default_title);
        pre_noti_title = context.getString(R.string.title_reminder_notify_default_text);
        pre_noti_desc = "";

        if (epHolder.hasEpisodeInfo()) {
            // The cached channel name wins over the one in the holder, and the program name falls
            // back to the episode name.
            EpisodeHolder channelHolder = Globals.getChannelHolder(epHolder.idCh);
            chName = (channelHolder == null) ? epHolder.chName : channelHolder.chName;
            pgName = !TextUtils.isEmpty(epHolder.pgName) ? epHolder.pgName : epHolder.epName;
            // The notification id comes from favID when set, otherwise idCh * 10 + idPg; for
            // example channel 12, program 3 gives 123. Different pairs can give the same id, such
            // as (1, 23) and (3, 3), so the pair also goes into the tag and intent action.
            nID = (epHolder.favID == 0) ? epHolder.idCh * 10 + epHolder.idPg : epHolder.favID;
            // The tag is only set for non-favourite reminders, where the id is built from channel
            // and program.
            nTag = (epHolder.favID == 0) ? epHolder.idCh + "_" + epHolder.idPg : null;

            ticker_title = context.getString(R.string.title_reminder_notify_for_program) + " " + pgName;
            pre_noti_title = pgName +" "+ context.getString(R.string.title_reminder_notify_will_onair);
            pre_noti_desc = context.getString(R.string.title_reminder_notify_channel) + " " + chName + " "
                    + context.getString(R.string.title_reminder_notify_time) + " " + Utils.formatTime(epHolder.dtStart);
        }

         // The FeedItem lets the topic page show the episode. id_epg is uuidEp read as a long, and
         // it becomes 0 when uuidEp is null or not numeric.
         FeedItem feed = new FeedItem();
         feed.setId_post(0);
         try {
         feed.setId_epg(Long.parseLong(epHolder.uuidEp));
         } catch(Exception e) {
         feed.setId_epg(0);
         }
         feed.setCard_type("topic");
         feed.setJson_data("");
         feed.setEpg_image(epHolder.pathThumbnail);
         feed.setNam_epg_th(epHolder.epName);
         feed.setDesc_epg_th(epHolder.epDesc);
         
         // Start and stop go out in the same pattern the receiver reads, in the device's default
         // locale.
         SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
         feed.setEpg_start(df.format(epHolder.dtStart));
         feed.setEpg_stop(df.format(epHolder.dtStop));
         feed.setEpg_video_type("");
         feed.setEpg_video_url("");
         feed.setUrl_live(epHolder.vdoStreamingUrl);
         feed.setLive_ep_flag(1);
         feed.setOndemand(0);
         feed.setTimeshift(0);
         feed.setComment_off(0);
         feed.setChannel_pin(0);
         feed.setLike_flag(0);
         
         feed.setId_program(epHolder.idPg);
         feed.setId_channel(epHolder.idCh);
         feed.setChannel_image(epHolder.pathImage);
         feed.setNam_channel_th(epHolder.chName);
         feed.setLikes(0);
         feed.setComments(0);
         feed.setViews(0);
         
         feed.setOwner_id(0);
         feed.setOwner_name("");
         feed.setOwner_img("");
         feed.setMessage("");
         feed.setCommunity("");
         feed.setOnair_desc("");

         Intent resultIntent = new Intent(context, TopicPageActivity.class);
         // Intents that differ only in extras count as equal for PendingIntent. The per-pair
         // action keeps reminders for different programs apart even when their request codes
         // clash.
         if (nTag != null)
             resultIntent.setAction("net.evvotec.app.tcapp.REMINDER_" + nTag);

         Date now = new Date();
         Date dStop = Utils.parseStdDateTime(feed.getEpg_stop());
         if (dStop.before(now)) {
             feed.setLive_ep_flag(1);
         }

        Gson gson = new Gson();
        String json = gson.toJson(feed, FeedItem.class);
        resultIntent.putExtra("EXTRA_TOPIC_OBJECT", json);
        // The LIVE source and the from-reminder flag tell the topic page that it was opened from
        // this notification.
        resultIntent.putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.LIVE.name());
        resultIntent.putExtra("EXTRA_TOPIC_FROM_REMINDER_NOTIFY", true);

        // With MainActivity as parent, Back on the topic page returns to the main screen rather
        // than leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // nID is the request code. With FLAG_UPDATE_CURRENT, a matching PendingIntent that already
        // exists gets its extras replaced with these.
        PendingIntent mContentIntent = stackBuilder.
                getPendingIntent(nID, PendingIntent.FLAG_UPDATE_CURRENT);

        // The vibration pattern reads as waits and buzzes in milliseconds: wait 100, buzz 400,
        // wait 100, buzz 400.
        long[] pattern = new long[]{100, 400, 100, 400};

        Uri ringURI =  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android O on, a notification needs a channel. Creating one that already exists
            // does not change its importance or vibration, so only the first call sets those.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    String CHANNEL_ID = "loox_reminder_channel";
                    CharSequence name = context.getString(R.string.title_reminder_notify_default_title);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.GREEN);
                    mChannel.enableVibration(true);
                    mChannel.setVibrationPattern(pattern);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    if (mgr != null) {
                        mgr.createNotificationChannel(mChannel);
                    }

                } catch(Exception e) {
                    Log.e("ReminderAlarmReceiver", "sendReminderNotification " + e.getMessage());
                }
            }

        // The channel id here must match the one created above. Before O, the sound, vibration and
        // lights set on the builder apply; from O on, the channel's settings decide.
        Notification notification = new NotificationCompat.Builder(context, "loox_reminder_channel")
                .setAutoCancel(true)
                .setTicker(ticker_title)
                .setSound(ringURI)
                .setVibrate(pattern)
                .setLights(Color.GREEN, 800, 2400)
                .setContentIntent(mContentIntent)
                .setContentTitle(ticker_title)
                .setSubText(pre_noti_title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pre_noti_desc))
                .setSmallIcon(R.drawable.icon_notify_reminder)
                .setLargeIcon(icon)
                .setColor(Color.DKGRAY)
                .setCategory("reminder")
                .build();
        // A later notify with the same tag and id replaces this notification rather than adding
        // another.
        if (mgr != null)
            mgr.notify(nTag, nID, notification);
    }
}
