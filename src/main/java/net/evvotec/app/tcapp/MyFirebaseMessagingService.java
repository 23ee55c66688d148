/*
 * Turns incoming push messages into an in-app broadcast and a system notification.
 * onMessageReceived reads a JSON "notification" entry from the data payload for the title and
 * body. When a non-empty "feed_epg" entry is also present, it builds a FeedItem from it. Either
 * way it broadcasts an "FCM_ALERT_DIALOG" intent inside the app and then calls sendNotification
 * with the same text. sendNotification opens MainActivity for plain messages, or a back stack of
 * MainActivity then TopicPageActivity carrying the serialized item for feed messages, and posts
 * the result on one notification channel.
 */
package net.evvotec.app.tcapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.util.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FcmMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both stay null until the JSON is parsed; a message that lacks the data entry leaves them
        // unused.
        String msg = null;
        String header = null;

        {
            // Data
            {
                String notificationData = remoteMessage.getData().get("notification");
                // Only the data payload is read, so a message that carries its text solely in a
                // notification payload produces nothing here.
                if (notificationData != null) {
                    // Malformed JSON or any missing required field (get returns null, and calling
                    // a getter on it throws) lands in the RuntimeException catch below, dropping
                    // the whole message with no broadcast and no notification.
                    try {
                    //"notification":{
                    //    "title":"{News title}",
                    //    "body":"{News description}"
                    //}
                    JsonParser jp = new JsonParser();
                    JsonElement je = jp.parse(notificationData);
                    JsonObject jo = je.getAsJsonObject();

                    header = jo.get("title").getAsString();
                    msg = jo.get("body").getAsString();

                    String feedItemString = remoteMessage.getData().get("feed_epg");

                    // A null check comes first so equals is never called on null; "{}" and "" are
                    // both treated as a message without a feed item.
                    if ((feedItemString != null) && !feedItemString.equals("{}") && !feedItemString.isEmpty()) {
                        jp = new JsonParser();
                        je = jp.parse(feedItemString);
                        jo = je.getAsJsonObject();

                        FeedItem feedItem = new FeedItem();

                        feedItem.setCard_type(jo.get("card_type").getAsString());
                        // id_post is the only field allowed to be missing or non-numeric; the
                        // inner catch keeps the default 0.
                        feedItem.setId_post(0);
                        try { feedItem.setId_post(jo.get("id_post").getAsInt());
                        } catch (Exception ex) { }

                        feedItem.setId_channel(jo.get("id_channel").getAsInt());
                        feedItem.setId_program(jo.get("id_program").getAsLong());
                        feedItem.setId_epg(jo.get("id_epg").getAsLong());
                        feedItem.setLike_flag(jo.get("like_flag").getAsInt());
                        feedItem.setLive_ep_flag(jo.get("live_ep_flag").getAsInt());
                        feedItem.setComments(jo.get("comments").getAsInt());
                        feedItem.setLikes(jo.get("likes").getAsInt());
                        feedItem.setViews(jo.get("views").getAsInt());

                        // Topic category and on-air description are not in the payload and are
                        // left empty.
                        feedItem.setTopic_category("");
                        feedItem.setCommunity(jo.get("community").getAsString());
                        feedItem.setMessage(jo.get("message").getAsString());
                        feedItem.setNam_epg_th(jo.get("nam_epg_th").getAsString());
                        feedItem.setDesc_epg_th(jo.get("desc_epg_th").getAsString());
                        feedItem.setOnair_desc("");
                        feedItem.setEpg_start(jo.get("epg_start").getAsString());
                        feedItem.setEpg_stop(jo.get("epg_stop").getAsString());

                        // A live item whose stop time has passed is marked finished; with epg_stop
                        // at 20:00 and the message handled at 20:05, the flag goes from 1 to 0.
                        if (feedItem.getLive_ep_flag() == 1) {
                            Date feedStopDate;
                            Date currentDate = new Date();

                            feedStopDate = Utils.parseStdDateTime(feedItem.getEpg_stop());
                            if (feedStopDate.before(currentDate)) {
                                feedItem.setLive_ep_flag(0); //0 - Finished
                            }
                        }

                        feedItem.setOwner_id(jo.get("owner_id").getAsInt());
                        feedItem.setOwner_name(jo.get("owner_name").getAsString());
                        feedItem.setOwner_img(jo.get("owner_img").getAsString());
                        feedItem.setEpg_image(jo.get("epg_image").getAsString());
                        feedItem.setChannel_image(jo.get("channel_image").getAsString());
                        feedItem.setNam_channel_th(jo.get("nam_channel_th").getAsString());

                        // Optional
                        String defImage = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
                        // The latest-comment fields are not sent in the payload, so placeholder
                        // values are used until the item is loaded elsewhere.
                        feedItem.setLatest_user_img(defImage);
                        feedItem.setLatest_user_name("Guest");
                        feedItem.setLatest_comment("");
                        feedItem.setLatest_comment_time("");

                        feedItem.setUrl_live(jo.get("url_live").getAsString());
                        feedItem.setEpg_video_type(jo.get("epg_video_type").getAsString());
                        feedItem.setEpg_video_url(jo.get("epg_video_url").getAsString());

                        // The broadcast is sent before the notification, and only receivers
                        // registered with LocalBroadcastManager in this process get it.
                        Intent intent = new Intent("FCM_ALERT_DIALOG");
                        intent.putExtra("messageTitle", header);
                        intent.putExtra("messageBody", msg);
                        intent.putExtra("epgName", feedItem.getNam_epg_th());

                        // The item travels as a JSON string so that receivers can rebuild it with
                        // Gson.
                        String programString = new Gson().toJson(feedItem, FeedItem.class);
                        intent.putExtra("feedItemString", programString);
                        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
                        sendNotification(this.getApplicationContext(), msg, header, feedItem);
                    }
                    else {
                        // Plain messages use the same action without "epgName" or
                        // "feedItemString", so receivers must handle those extras being absent.
                        Intent intent = new Intent("FCM_ALERT_DIALOG");
                        intent.putExtra("messageTitle", header);
                        intent.putExtra("messageBody", msg);
                        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
                        sendNotification(this.getApplicationContext(), msg, header, null);
                    }
                    } catch (RuntimeException ex) { }
                }
            }
        }
    }


    public static void sendNotification(Context context, String msg, String head, FeedItem feedItem) {
        PendingIntent pendingIntent;

        // A null item means a plain message that only opens the main screen.
        if (feedItem == null) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes all plain notifications share one
            // PendingIntent.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            // The stack builder object will contain an artificial back stack for the
            // started Activity.
            // This ensures that navigating backward from the Activity leads out of
            // your app to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // MainActivity is added first so that Back from the topic page returns to it rather
            // than leaving the app.
            stackBuilder.addNextIntent(intent);

            //========= Content
            Intent topicIntent = new Intent(context, TopicPageActivity.class);

            topicIntent.putExtra("EXTRA_TOPIC_TITLE", feedItem.getNam_epg_th());
            topicIntent.putExtra("EXTRA_TOPIC_POST_ID", feedItem.getId_post());

            // Show LIVE label on feed topic page.
            if (feedItem.getLive_ep_flag() == 1) {
                Date feedStopDate;
                Date currentDate = new Date();
                feedStopDate = Utils.parseStdDateTime(feedItem.getEpg_stop());
                if (feedStopDate.before(currentDate)) {
                    feedItem.setLive_ep_flag(0); // 0 - Finished
                }
            }

            String programString = new Gson().toJson(feedItem, FeedItem.class);
            topicIntent.putExtra("EXTRA_TOPIC_OBJECT", programString);
            topicIntent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false);
            topicIntent.putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name());

            stackBuilder.addNextIntent(topicIntent);

            // Each epg id gets its own PendingIntent, and a repeat of the same id replaces the
            // earlier extras; the long is cut to its low 32 bits, so 4294967297 becomes 1.
            int topicIntentRequestCode = (int) feedItem.getId_epg(); // Intent Request Code
            pendingIntent = stackBuilder.getPendingIntent(topicIntentRequestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // Alternating off and on times in milliseconds: wait 100, vibrate 400, wait 100, vibrate
        // 400.
        long[] VIBRATE_PATTERN = {100, 400, 100, 400};
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new notification replaces the one already shown.
        int id = 0;
        String channelId = "loox_notify_channel";
        // Channels exist only from Android O; Android keeps the settings of an existing channel,
        // so changing lights or vibration here does not affect a channel that was already created.
        if (Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.O) {

            String description = context.getString(R.string.title_notify_default_title);
            NotificationChannel mChannel = new NotificationChannel(
                channelId,
                description,
                NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(VIBRATE_PATTERN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // Below Android O the channel id is ignored and the sound, vibration and lights set on the
        // builder apply instead.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setAutoCancel(true)
                .setTicker(context.getString(R.string.app_name))
                .setSound(defaultSoundUri)
                .setVibrate(VIBRATE_PATTERN)
                .setLights(Color.GREEN, 800, 2400)
                .setContentIntent(pendingIntent)
                .setContentTitle(head)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setSmallIcon(R.drawable.icon_notify_message)
                .setLargeIcon(icon)
                .setColor(Color.DKGRAY)
                .setCategory("alarm")
                .build();

        // The system service can be null, in which case no notification is posted.
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }
}
