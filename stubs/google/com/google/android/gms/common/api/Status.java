// Stand-in for Google Play services' Status: a status code and, when the user can fix the cause,
// the screen that fixes it.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public class Status {

    private final int codigo;
    private final Intent resolucion;

    public Status(int codigo, Intent resolucion) {
        this.codigo = codigo;
        this.resolucion = resolucion;
    }

    public int getStatusCode() {
        return codigo;
    }

    /** Opens the resolution screen; its answer comes back to onActivityResult under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (resolucion == null) return;
        try {
            activity.startActivityForResult(resolucion, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
