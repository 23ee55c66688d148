/*
 * Models one chat comment stored in Firebase Realtime Database under short keys. Outgoing comments
 * are written through toMap, which adds the sender UID and a server-timestamp placeholder.
 * Incoming snapshot values are parsed by the Object constructor, and getTimestampLong gives
 * readers a time that is never null. Gson reads and writes the same short keys through
 * @SerializedName.
 */
package net.evvotec.app.tcapp.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.evvotec.app.tcapp.Globals;

public class CommentItem {
    /**
     * These short keys are the child names in each Firebase comment node and the JSON names Gson
     * uses, so both formats agree on them.
     */
    public static final String FIREBASE_MESSAGE_TYPE = "mt";
    public static final String FIREBASE_UID = "id";
    public static final String FIREBASE_DSP_NAME = "dn";
    public static final String FIREBASE_DSP_PHOTO = "dp";
    public static final String FIREBASE_MESSAGE = "ms";
    public static final String FIREBASE_TIMESTAMP = "ts";
    /**
     * Stored as an int under the "mt" key.
     */
    public static final int COMMENT_TYPE_TEXT = 0;
    public static final int COMMENT_TYPE_STICKER = 1;
    public static final int COMMENT_TYPE_UPLOADED_PHOTO = 2;

    public static final String COMMENT_IN = "comment_in";
    public static final String COMMENT_OUT = "comment_out";

    @Expose
    @SerializedName(FIREBASE_DSP_NAME)
    public String dsp_name;
    @Expose
    @SerializedName(FIREBASE_DSP_PHOTO)
    public String photo_uri;
    @Expose
    @SerializedName(FIREBASE_MESSAGE)
    public String message;
    @Expose
    @SerializedName(FIREBASE_MESSAGE_TYPE)
    public int message_type;
    @Expose
    @SerializedName(FIREBASE_TIMESTAMP)
    public Long timestamp;


    public CommentItem() {
        this.dsp_name = "";
        this.photo_uri = "";
        this.message = "";
        this.message_type = COMMENT_TYPE_TEXT;
        // Starts as device time in epoch milliseconds, which the server time replaces only when a
        // stored value is parsed back.
        this.timestamp = new Date().getTime();
    }

    /**
     * Expects the Map form of a Firebase snapshot value. A missing key leaves its field null or 0;
     * a bad number throws and is swallowed, so fields from the failing key onward stay null or 0.
     */
    public CommentItem(Object o) {
        try {
            Map data = (Map)o;
            dsp_name = str(data.get(FIREBASE_DSP_NAME));
            photo_uri = str(data.get(FIREBASE_DSP_PHOTO));
            message = str(data.get(FIREBASE_MESSAGE));
            String mt = str(data.get(FIREBASE_MESSAGE_TYPE));
            if (mt != null) message_type = Integer.parseInt(mt);
            String ts = str(data.get(FIREBASE_TIMESTAMP));
            if (ts != null) timestamp = Long.parseLong(ts);
        } catch(Exception e) {}
    }

    /**
     * Turns whatever Firebase returns into text so both numbers and strings parse; for example a
     * Long 2 becomes "2", and parseInt gives 2.
     */
    private static String str(Object v) {
        return v == null ? null : v.toString();
    }

    /**
     * Returns the Firebase server-timestamp placeholder rather than the local value, so a
     * bean-style write stores the server's clock.
     */
    public Map<String, String> getTimestamp() {
        return ServerValue.TIMESTAMP;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Exclude
    public Long getTimestampLong() {
        if (timestamp == null) {
            timestamp = new Date().getTime();
        }
        return timestamp;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        // Adds the current user's UID under "id", a key the Object constructor never reads back.
        result.put(FIREBASE_UID, Globals.getFirebaseUID());
        result.put(FIREBASE_DSP_NAME, dsp_name);
        result.put(FIREBASE_DSP_PHOTO, photo_uri);
        result.put(FIREBASE_MESSAGE, message);
        result.put(FIREBASE_MESSAGE_TYPE, message_type);
        // The server fills in its own time on write, so the local timestamp field is not sent.
        result.put(FIREBASE_TIMESTAMP, ServerValue.TIMESTAMP);

        return result;
    }

}
