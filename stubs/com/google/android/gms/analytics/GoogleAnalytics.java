// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): an analytics
// service, not rebuilt. newTracker(xml) reads the tracking id from the tracker's XML resource
// (<string name="ga_trackingId">) and gives every tracker the install's client id, kept in the
// app's preferences as the real SDK keeps it.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.UUID;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics(context);
        return sInstance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(readTrackingId(configResId), clientId());
    }

    private String readTrackingId(int configResId) {
        try (XmlResourceParser parser = mContext.getResources().getXml(configResId)) {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            // no readable config: the tracker has no tracking id
        }
        return null;
    }

    private synchronized String clientId() {
        SharedPreferences prefs = mContext.getSharedPreferences("gaClientId", Context.MODE_PRIVATE);
        String id = prefs.getString("cid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("cid", id).apply();
        }
        return id;
    }
}
