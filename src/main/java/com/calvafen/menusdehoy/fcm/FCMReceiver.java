/*
 * Forwards each received broadcast to FCMService, copying its action and extras, and starts that
 * service while a wake lock keeps the device awake.
 */
package com.calvafen.menusdehoy.fcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class FCMReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, FCMService.class).setAction(intent.getAction()).putExtras(intent);
        startWakefulService(context, service);
    }
}
