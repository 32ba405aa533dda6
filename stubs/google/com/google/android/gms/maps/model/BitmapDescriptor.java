// Stand-in for Google Play services' BitmapDescriptor: a marker's icon, as a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int recurso;

    BitmapDescriptor(int recurso) {
        this.recurso = recurso;
    }

    /** The drawable resource id; the stand-in map view shows it. */
    public int getResourceId() {
        return recurso;
    }
}
