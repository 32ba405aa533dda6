// Stand-in for Firebase's FirebaseMessagingService: an Android Service that, started with a push
// intent, turns the intent's extras (each as a string; the push service's own keys and the wake
// lock id left out) into a RemoteMessage, calls onMessageReceived, and stops for that start.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> datos = new HashMap<String, String>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String clave : extras.keySet()) {
                if (clave.startsWith("google.") || clave.startsWith("gcm.") || clave.equals("from")
                        || clave.equals("collapse_key") || clave.startsWith("android.support.content.")) {
                    continue;
                }
                Object valor = extras.get(clave);
                datos.put(clave, valor == null ? null : String.valueOf(valor));
            }
        }
        try {
            onMessageReceived(new RemoteMessage(datos));
        } finally {
            if (intent != null) WakefulBroadcastReceiver.completeWakefulIntent(intent);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Called with each message delivered; the base does nothing. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
