// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): the service that
// receives Cloud Messaging messages; here a message arrives when a caller hands one to
// onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
