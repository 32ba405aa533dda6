// Stand-in for Google Play services' DetectedActivity: one activity the user may be doing, with
// the confidence (0-100) that it is.
package com.google.android.gms.location;

import java.io.Serializable;

public class DetectedActivity implements Serializable {

    private final int tipo;
    private final int confianza;

    public DetectedActivity(int tipo, int confianza) {
        this.tipo = tipo;
        this.confianza = confianza;
    }

    public int getType() {
        return tipo;
    }

    public int getConfidence() {
        return confianza;
    }
}
