// Stand-in for Google Play services' ActivityRecognitionResult: the detected activities an intent
// carries, as a Serializable extra under EXTRA_RESULTADO.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Serializable {

    public static final String EXTRA_RESULTADO = "com.google.android.gms.location.ActivityRecognitionResult";

    private final ArrayList<DetectedActivity> actividades;

    public ActivityRecognitionResult(List<DetectedActivity> actividades) {
        this.actividades = new ArrayList<DetectedActivity>(actividades);
    }

    /** The result the intent carries, or null when it carries none. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        Object r = intent == null ? null : intent.getSerializableExtra(EXTRA_RESULTADO);
        return r instanceof ActivityRecognitionResult ? (ActivityRecognitionResult) r : null;
    }

    public List<DetectedActivity> getProbableActivities() {
        return actividades;
    }
}
