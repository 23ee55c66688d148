// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): Cloud Firestore as
// in-memory documents keyed by path, with snapshot listeners called on the main looper, and the
// backend step that credits an act's points when its done document is written.
package com.google.firebase.firestore;

import com.google.firebase.StandInData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        // Made on first use with no FirebaseApp, whereas the SDK's getInstance throws
        // IllegalStateException when the default app is not initialized.
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, StandInData.normalize(collectionPath));
    }

    synchronized DocumentSnapshot read(DocumentReference doc) {
        return new DocumentSnapshot(doc, documents.get(doc.getPath()));
    }

    synchronized QuerySnapshot read(CollectionReference collection) {
        List<DocumentSnapshot> found = new ArrayList<>();
        String prefix = collection.path + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            if (e.getKey().indexOf('/', prefix.length()) < 0) {
                found.add(new DocumentSnapshot(new DocumentReference(this, e.getKey()), e.getValue()));
            }
        }
        return new QuerySnapshot(found);
    }

    /** Stores (or, with null, deletes) a document and tells the listeners of it and of its collection. */
    void write(DocumentReference doc, Object data) {
        List<Runnable> events = new ArrayList<>();
        boolean created;
        synchronized (this) {
            created = data != null && !documents.containsKey(doc.getPath());
            if (data == null) {
                documents.remove(doc.getPath());
            } else {
                Object plain = StandInData.toPlain(data);
                if (!(plain instanceof Map)) throw new IllegalArgumentException("Document data must be a map or an object");
                //noinspection unchecked
                documents.put(doc.getPath(), (Map<String, Object>) plain);
            }
            String parent = doc.getPath().substring(0, doc.getPath().lastIndexOf('/'));
            for (Watch w : watches) {
                if (w.delivered && (w.path.equals(doc.getPath()) || w.path.equals(parent))) events.add(w.event());
            }
        }
        for (Runnable e : events) StandInData.post(e);
        // Only a newly created document triggers the credit, so rewriting an existing done
        // document adds no points again.
        if (created) creditAct(doc.getPath().split("/"));
    }

    /**
     * Backend: an act's done document, users_act/<uid>/acts/<key>, adds the act's points (act/<key>
     * in the Realtime Database) to users_point/<uid>, the balance that the app follows.
     */
    private void creditAct(final String[] path) {
        if (path.length != 4 || !path[0].equals("users_act") || !path[2].equals("acts")) return;
        FirebaseDatabase.getInstance().getReference("act/" + path[3] + "/point").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot act) {
                if (!(act.getValue() instanceof Number)) return;
                DocumentReference balance = collection("users_point").document(path[1]);
                synchronized (FirebaseFirestore.this) {
                    Map<String, Object> now = read(balance).getData();
                    // A missing balance or a non-numeric point counts as 0; with a balance of 5
                    // and an act worth 10, the balance written is 15.
                    long point = now != null && now.get("point") instanceof Number ? ((Number) now.get("point")).longValue() : 0;
                    write(balance, Collections.singletonMap("point", point + ((Number) act.getValue()).longValue()));
                }
            }

            @Override public void onCancelled(DatabaseError error) {
            }
        });
    }

    ListenerRegistration watch(String path, boolean collection, EventListener<?> listener) {
        final Watch w = new Watch(path, collection, listener);
        watches.add(w);
        StandInData.post(new Runnable() {
            @Override public void run() {
                synchronized (FirebaseFirestore.this) {
                    if (!watches.contains(w)) return;
                    w.delivered = true;
                }
                w.event().run();
            }
        });
        return new ListenerRegistration() {
            @Override public void remove() { watches.remove(w); }
        };
    }

    private final class Watch {
        final String path;
        final boolean collection;
        final EventListener<?> listener;
        boolean delivered;

        Watch(String path, boolean collection, EventListener<?> listener) {
            this.path = path;
            this.collection = collection;
            this.listener = listener;
        }

        /** A call of the listener with the data as it is now. */
        @SuppressWarnings("unchecked")
        Runnable event() {
            final Object snapshot = collection
                    ? read(new CollectionReference(FirebaseFirestore.this, path))
                    : read(new DocumentReference(FirebaseFirestore.this, path));
            return new Runnable() {
                @Override public void run() {
                    // The error argument is always null here; the SDK passes a
                    // FirebaseFirestoreException when a listen fails.
                    if (watches.contains(Watch.this)) ((EventListener<Object>) listener).onEvent(snapshot, null);
                }
            };
        }
    }
}
