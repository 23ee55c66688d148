// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): the value handling
// that the in-memory Realtime Database and Firestore stand-ins share.
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.Exclude;
import com.google.firebase.firestore.FieldValue;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class StandInData {
    private StandInData() {}

    /** Maps objects field by field, leaving out fields marked with {@link Exclude}. */
    public static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override public boolean shouldSkipField(FieldAttributes f) { return f.getAnnotation(Exclude.class) != null; }
        @Override public boolean shouldSkipClass(Class<?> c) { return false; }
    }).create();

    /**
     * Turns a written value into the stored form: maps (sorted, null entries dropped), lists,
     * strings, booleans, Long, Double and Date. Server timestamps become the clock's time, and any
     * other object goes through Gson.
     */
    public static Object toPlain(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Date) return v;
        // Here every FieldValue becomes the current time. In Firestore only serverTimestamp()
        // means that, while delete(), increment() and the array operations do other things.
        if (v instanceof FieldValue) return new Date();
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
            TreeMap<String, Object> out = new TreeMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object c = toPlain(e.getValue());
                if (c != null) out.put(String.valueOf(e.getKey()), c);
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(toPlain(o));
            return out;
        }
        return fromJson(GSON.toJsonTree(v));
    }

    private static Object fromJson(JsonElement j) {
        if (j == null || j.isJsonNull()) return null;
        if (j.isJsonObject()) {
            TreeMap<String, Object> out = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : j.getAsJsonObject().entrySet()) {
                Object c = fromJson(e.getValue());
                if (c != null) out.put(e.getKey(), c);
            }
            return out;
        }
        if (j.isJsonArray()) {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : j.getAsJsonArray()) out.add(fromJson(e));
            return out;
        }
        JsonPrimitive p = j.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String n = p.getAsString();
        if (n.matches("-?\\d+")) {
            try { return Long.parseLong(n); } catch (NumberFormatException ignored) {}
        }
        return p.getAsDouble();
    }

    /** A fresh copy of a stored value for a caller: maps become HashMaps, lists ArrayLists. */
    public static Object copyOut(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put(String.valueOf(e.getKey()), copyOut(e.getValue()));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) out.add(copyOut(o));
            return out;
        }
        return v;
    }

    /** Maps a stored value onto a class by field names, as Gson does. */
    public static <T> T toObject(Object v, Class<T> type) {
        return v == null ? null : GSON.fromJson(GSON.toJsonTree(v), type);
    }

    /** Runs listener calls on the main looper, as the SDK does. */
    /** A database or Firestore path without empty segments: "/a//b/" becomes "a/b". */
    public static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(s);
        }
        return out.toString();
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
