// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): Cloud Firestore as
// in-memory documents keyed by path, with snapshot listeners called on the main looper.
package com.google.firebase.firestore;

import com.google.firebase.StandInData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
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
        synchronized (this) {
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
                    if (watches.contains(Watch.this)) ((EventListener<Object>) listener).onEvent(snapshot, null);
                }
            };
        }
    }
}
