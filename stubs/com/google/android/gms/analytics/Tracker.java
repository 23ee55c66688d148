// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker): an analytics
// service, not rebuilt. It keeps its own parameters (tracking id, client id, screen name) and
// keeps every hit it is sent, merged with them, instead of sending it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mParams = new HashMap<>();
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId, String clientId) {
        if (trackingId != null) mParams.put("&tid", trackingId);
        mParams.put("&cid", clientId);
    }

    public synchronized String get(String key) {
        return mParams.get(key);
    }

    public synchronized void set(String key, String value) {
        if (value == null) mParams.remove(key);
        else mParams.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : null);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(mParams);
        merged.putAll(hit);
        mHits.add(merged);
    }

    /** The hits this tracker was sent, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        // The real Tracker has no such method; hits there are dispatched, not kept.
        return new ArrayList<>(mHits);
    }
}
