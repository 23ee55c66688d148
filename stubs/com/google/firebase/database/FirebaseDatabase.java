// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): the Realtime
// Database as one in-memory tree per process, with listeners called on the main looper after
// each write, and the backend step that copies comment_in/<epg> entries to comment_out/<epg>.
// The tree starts as the data in seed.json beside this file.
package com.google.firebase.database;

import com.google.firebase.StandInData;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;


import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Keys that are 32-bit integers sort first, by value; then the others, as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    /** The whole tree: nested TreeMaps with String, Boolean, Long or Double leaves. Never mutated. */
    private Object root = tree(StandInData.toPlain(seed()));
    final List<Query.Registration> registrations = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** The tree lives in memory only, so there is nothing to persist. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, StandInData.normalize(path));
    }

    private static JsonElement seed() {
        InputStream res = FirebaseDatabase.class.getResourceAsStream("seed.json");
        try (InputStream in = res != null ? res : new FileInputStream("stubs/com/google/firebase/database/seed.json")) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    synchronized Object root() {
        return root;
    }

    /**
     * Applies writes (full path to value, null removes) as one change, runs the backend step, then
     * posts the events of every listener whose data changed, and the completion listener.
     */
    void write(Map<String, Object> writes, final DatabaseReference ref, final DatabaseReference.CompletionListener done) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Object before = root;
            for (Map.Entry<String, Object> w : writes.entrySet()) {
                Object value = tree(StandInData.toPlain(w.getValue()));
                String[] path = segments(w.getKey());
                root = put(root, path, 0, value);
                // Backend: a comment written under comment_in/<epg> is published under comment_out/<epg>.
                if (value != null && path.length > 1 && path[0].equals("comment_in")) {
                    path[0] = "comment_out";
                    root = put(root, path, 0, value);
                }
            }
            for (Query.Registration r : registrations) r.changed(before, root, events);
        }
        for (Runnable e : events) StandInData.post(e);
        if (done != null) {
            StandInData.post(new Runnable() {
                @Override public void run() { done.onComplete(null, ref); }
            });
        }
    }

    /** Stored form: maps (and lists) become TreeMaps in key order, empty ones vanish. */
    private static Object tree(Object v) {
        Map<String, Object> in = null;
        if (v instanceof Map) {
            //noinspection unchecked
            in = (Map<String, Object>) v;
        } else if (v instanceof List) {
            in = new TreeMap<>();
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) in.put(String.valueOf(i), list.get(i));
        }
        if (in == null) return v;
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : in.entrySet()) {
            Object c = tree(e.getValue());
            if (c != null) out.put(e.getKey(), c);
        }
        return out.isEmpty() ? null : out;
    }

    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            //noinspection unchecked
            copy.putAll((Map<String, Object>) node);
        }
        Object child = put(copy.get(path[i]), path, i + 1, value);
        if (child == null) copy.remove(path[i]);
        else copy.put(path[i], child);
        return copy.isEmpty() ? null : copy;
    }

    static Object get(Object node, String path) {
        for (String key : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9]\\d{0,9})")) return null;
        long v = Long.parseLong(key);
        return v == (int) v ? (int) v : null;
    }
}
