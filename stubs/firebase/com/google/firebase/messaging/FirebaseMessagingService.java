// Stand-in for the push service's message receiver, which no registry here serves pre-AndroidX
// and which needs the vendor's servers: a plain stand-in. The host delivers a push by calling
// onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Never called by this class; the real service calls it per push.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
