// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
