// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): a location of the
// in-memory Realtime Database that can be written.
package com.google.firebase.database;

import android.support.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandInData;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final AtomicLong pushCount = new AtomicLong();

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, StandInData.normalize(path + "/" + pathString));
    }

    @Nullable
    public DatabaseReference getParent() {
        if (path.isEmpty()) return null;
        int i = path.lastIndexOf('/');
        return new DatabaseReference(db, i < 0 ? "" : path.substring(0, i));
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        char[] key = new char[20];
        long time = System.currentTimeMillis(), count = pushCount.incrementAndGet();
        for (int i = 7; i >= 0; i--, time >>>= 6) key[i] = PUSH_CHARS.charAt((int) (time & 63));
        // The last twelve characters encode a push counter kept for this process, whereas Firebase
        // fills them with random characters.
        for (int i = 19; i >= 8; i--, count >>>= 6) key[i] = PUSH_CHARS.charAt((int) (count & 63));
        return child(new String(key));
    }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, value), this, null);
        // The task is already complete when it is returned, whereas in Firebase it completes only
        // once the server has accepted the write.
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(Collections.singletonMap(path, value), this, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes each entry (a child path under this location) in one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(StandInData.normalize(path + "/" + e.getKey()), e.getValue());
        db.write(writes, this, null);
        return Tasks.forResult(null);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
