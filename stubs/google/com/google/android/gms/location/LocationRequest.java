// Stand-in for Google Play services' LocationRequest: how often and how precisely fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long intervalo = 3600000;
    long intervaloMinimo = 600000;
    int prioridad = 102;

    public LocationRequest setInterval(long millis) {
        intervalo = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        intervaloMinimo = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        prioridad = priority;
        return this;
    }
}
