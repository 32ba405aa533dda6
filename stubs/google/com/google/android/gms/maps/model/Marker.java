// Stand-in for Google Play services' Marker: a marker on a GoogleMap. The map it was added to
// (a Marker.Mapa) draws it, removes it and shows its info window.
package com.google.android.gms.maps.model;

public final class Marker {

    /** What the map a marker belongs to does for it. */
    public interface Mapa {
        void quitar(Marker marker);

        void mostrarInfo(Marker marker);

        void actualizar(Marker marker);
    }

    private final Mapa mapa;
    private final String titulo;
    private final LatLng posicion;
    private BitmapDescriptor icono;

    public Marker(Mapa mapa, MarkerOptions opciones) {
        if (opciones.posicion == null) throw new IllegalArgumentException("Falta la posición del marcador");
        this.mapa = mapa;
        this.titulo = opciones.titulo;
        this.posicion = opciones.posicion;
    }

    public String getTitle() {
        return titulo;
    }

    public LatLng getPosition() {
        return posicion;
    }

    public BitmapDescriptor getIcon() {
        return icono;
    }

    public void setIcon(BitmapDescriptor icon) {
        icono = icon;
        mapa.actualizar(this);
    }

    public void showInfoWindow() {
        mapa.mostrarInfo(this);
    }

    public void remove() {
        mapa.quitar(this);
    }
}
