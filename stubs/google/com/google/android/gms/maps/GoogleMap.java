// Stand-in for Google Play services' GoogleMap: keeps the camera (target, zoom), UI settings,
// style and markers; its MapaView draws them and calls the listeners when tapped or dragged.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final List<Marker> marcadores = new ArrayList<Marker>();
    LatLng objetivo = new LatLng(0, 0);
    float zoom = 2;
    MapStyleOptions estilo;
    boolean interiores = true;
    final UiSettings ajustes = new UiSettings();
    OnMapClickListener alClicMapa;
    OnMarkerClickListener alClicMarcador;
    InfoWindowAdapter adaptador;
    OnInfoWindowClickListener alClicVentana;
    OnCameraMoveStartedListener alMoverCamara;
    /** The marker whose info window is shown, or null. */
    Marker conVentana;
    MapaView vista;

    private final Marker.Mapa dueno = new Marker.Mapa() {
        @Override
        public void quitar(Marker marker) {
            if (!marcadores.remove(marker)) return;
            if (marker == conVentana) mostrarVentana(null);
            if (vista != null) vista.quitar(marker);
        }

        @Override
        public void mostrarInfo(Marker marker) {
            if (marcadores.contains(marker)) mostrarVentana(marker);
        }

        @Override
        public void actualizar(Marker marker) {
            if (vista != null && marcadores.contains(marker)) vista.actualizar(marker);
        }
    };

    GoogleMap() {
    }

    void mostrarVentana(Marker marker) {
        conVentana = marker;
        if (vista != null) vista.mostrarVentana(marker);
    }

    /**
     * The style is kept but never drawn, and nothing is returned, unlike Play services, which
     * applies it and returns whether it was parsed.
     */
    public void setMapStyle(MapStyleOptions style) {
        estilo = style;
    }

    public UiSettings getUiSettings() {
        return ajustes;
    }

    public void setIndoorEnabled(boolean enabled) {
        interiores = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        alClicMapa = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        alClicMarcador = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        adaptador = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        alClicVentana = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        alMoverCamara = listener;
    }

    public void clear() {
        marcadores.clear();
        conVentana = null;
        if (vista != null) vista.reconstruir();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(dueno, options);
        marcadores.add(m);
        if (vista != null) vista.poner(m);
        return m;
    }

    /**
     * Unlike Play services, this never calls the camera-move-started listener; only a drag in
     * MapaView does.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.objetivo != null) objetivo = update.objetivo;
        if (!Float.isNaN(update.zoom)) zoom = Math.max(2, Math.min(21, update.zoom));
        if (vista != null) vista.requestLayout();
    }

    /** Applied at once: the stand-in map does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
