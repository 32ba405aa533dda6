// Stand-in for Google Play services' MarkerOptions: the title and place of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    String titulo;
    LatLng posicion;

    public MarkerOptions title(String title) {
        titulo = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        posicion = position;
        return this;
    }
}
