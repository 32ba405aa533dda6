/*
 * IntentService that takes each activity-recognition result from its intent, copies the probable
 * activities into an ArrayList and sends them in a local broadcast. The broadcast uses the action
 * Constants.BROADCAST_ACTION, with the activities under Constants.ACTIVITY_KEY.
 */
package com.calvafen.menusdehoy.utils;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

/**
 * Receives the activity-recognition results and sends the detected activities on as a local
 * broadcast.
 */
public class DetectedActivitiesIntentService extends IntentService {

    public DetectedActivitiesIntentService() {
        super("DetectedActivitiesIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        // Copied into an ArrayList because putExtra accepts a serializable list, not a plain List.
        ArrayList<DetectedActivity> actividades = new ArrayList<>(result.getProbableActivities());

        Intent localIntent = new Intent(Constants.BROADCAST_ACTION);
        localIntent.putExtra(Constants.ACTIVITY_KEY, actividades);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
