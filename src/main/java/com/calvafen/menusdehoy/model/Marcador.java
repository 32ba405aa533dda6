/*
 * Lighter restaurant entry for the map, filled by Gson and serializable. It gives the position as
 * a Maps LatLng, the server's distance text and a marker icon.
 */
package com.calvafen.menusdehoy.model;

import com.calvafen.menusdehoy.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Marcador implements Serializable {

    @SerializedName("codigo")
    private int codigo;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("domicilio")
    private String domicilio;
    @SerializedName("latitud")
    private double latitud;
    @SerializedName("longitud")
    private double longitud;
    /**
     * The distance as the server writes it, with its unit ("350 m", "1.2 km").
     */
    @SerializedName("distancia")
    private String distancia;

    public int getCodigorRestaurante() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    /**
     * A new LatLng is built on each call from the two stored coordinates.
     */
    public LatLng getLatLng() {
        return new LatLng(latitud, longitud);
    }

    public String getDistanciaString() {
        return distancia;
    }

    /**
     * Returns the same drawable for every marker; it does not depend on any field.
     */
    public int getIcono() {
        return R.drawable.ic_marcador;
    }
}
