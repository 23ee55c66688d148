// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): a location of the
// in-memory Realtime Database, optionally ordered by a child and limited to its last entries.
package com.google.firebase.database;

import com.google.firebase.StandInData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final int limit;

    Query(FirebaseDatabase db, String path, String orderBy, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /**
     * A second call here replaces the ordering child, whereas Firebase throws when a query is
     * ordered twice.
     */
    public Query orderByChild(String path) {
        return new Query(db, this.path, StandInData.normalize(path), limit);
    }

    /**
     * Any limit is accepted here: a limit of 0 or less cuts nothing, and a second call replaces
     * the first. Firebase throws for a limit that is not positive or that is already set.
     */
    public Query limitToLast(int limit) {
        return new Query(db, path, orderBy, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listen(new Registration(listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listen(new Registration(listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listen(new Registration(null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        unlisten(listener);
    }

    private void listen(final Registration r) {
        db.registrations.add(r);
        StandInData.post(new Runnable() {
            @Override public void run() { r.deliverFirst(); }
        });
    }

    private void unlisten(Object listener) {
        for (Registration r : db.registrations) {
            if (r.path().equals(path) && (r.value == listener || r.child == listener)) db.registrations.remove(r);
        }
    }

    /** The children this query shows, in its order. */
    private Map<String, Object> view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (node instanceof Map) {
            //noinspection unchecked
            children.addAll(((Map<String, Object>) node).entrySet());
        }
        if (orderBy != null) {
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = compareValues(FirebaseDatabase.get(a.getValue(), orderBy), FirebaseDatabase.get(b.getValue(), orderBy));
                    return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        }
        if (limit > 0 && children.size() > limit) children = children.subList(children.size() - limit, children.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) out.put(e.getKey(), e.getValue());
        return out;
    }

    /** The value this query shows: the node itself, or its ordered and limited children. */
    private Object valueIn(Object root) {
        if (orderBy == null && limit == 0) return FirebaseDatabase.get(root, path);
        Map<String, Object> view = view(root);
        return view.isEmpty() ? null : view;
    }

    /** null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    final class Registration {
        final ValueEventListener value;
        final ChildEventListener child;
        private final boolean single;
        private boolean delivered;

        Registration(ValueEventListener value, ChildEventListener child, boolean single) {
            this.value = value;
            this.child = child;
            this.single = single;
        }

        String path() {
            return path;
        }

        /** The first event reads the data as it is when it runs, so writes before it are included. */
        void deliverFirst() {
            Object root;
            synchronized (db) {
                if (!db.registrations.contains(this)) return;
                delivered = true;
                if (single) db.registrations.remove(this);
                root = db.root();
            }
            if (value != null) {
                value.onDataChange(new DataSnapshot(new DatabaseReference(db, path), valueIn(root)));
                return;
            }
            String previous = null;
            for (Map.Entry<String, Object> e : view(root).entrySet()) {
                child.onChildAdded(new DataSnapshot(new DatabaseReference(db, path).child(e.getKey()), e.getValue()), previous);
                previous = e.getKey();
            }
        }

        /** Called under the database lock after a write: queues this listener's events. */
        void changed(Object before, Object after, List<Runnable> events) {
            if (!delivered) return;
            final DatabaseReference ref = new DatabaseReference(db, path);
            if (value != null) {
                Object now = valueIn(after);
                if (Objects.equals(valueIn(before), now)) return;
                final DataSnapshot snapshot = new DataSnapshot(ref, now);
                events.add(new Runnable() {
                    @Override public void run() { if (db.registrations.contains(Registration.this)) value.onDataChange(snapshot); }
                });
                return;
            }
            Map<String, Object> old = view(before), now = view(after);
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (now.containsKey(e.getKey())) continue;
                final DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                events.add(new Runnable() {
                    @Override public void run() { if (db.registrations.contains(Registration.this)) child.onChildRemoved(snapshot); }
                });
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                final boolean added = !old.containsKey(e.getKey());
                // Only added, changed and removed events are queued here, whereas Firebase also
                // calls onChildMoved when a change shifts a child to a new place in the order.
                if (added || !Objects.equals(old.get(e.getKey()), e.getValue())) {
                    final DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                    final String prev = previous;
                    events.add(new Runnable() {
                        @Override public void run() {
                            if (!db.registrations.contains(Registration.this)) return;
                            if (added) child.onChildAdded(snapshot, prev);
                            else child.onChildChanged(snapshot, prev);
                        }
                    });
                }
                previous = e.getKey();
            }
        }
    }
}
