/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived logs the
 * data map and passes it to showNotification. showNotification reads the "titulo" and "mensaje"
 * entries and builds a notification that opens Intro when tapped.
 */
package com.calvafen.menusdehoy.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvafen.menusdehoy.Intro;
import com.calvafen.menusdehoy.R;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {

    public FCMService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("FIREBASE",remoteMessage.getData().toString());
        showNotification(remoteMessage.getData());
    }

    private void showNotification(Map<String,String> data) {

        Intent i = new Intent(this, Intro.class);
        // CLEAR_TOP removes any activities above an existing Intro in its task, so the tap lands
        // on Intro rather than on a screen opened after it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, updated in place rather than created anew.
        PendingIntent p = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // If the data map has no "titulo" or "mensaje" key, get returns null and that text is left
        // unset.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(data.get("titulo"))
                .setContentText(data.get("mensaje"))
                .setSmallIcon(R.drawable.ic_notificacion)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("mensaje")))
                .setContentIntent(p);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding a second one.
        manager.notify(0, builder.build());
    }
}
