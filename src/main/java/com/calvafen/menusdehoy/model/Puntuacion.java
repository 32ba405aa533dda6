/*
 * Gson-mapped rating summary whose scores arrive as strings. Each String field holds one category
 * score, the mean or the count. The getters parse these to float, and the setters turn a float
 * back into text.
 */
package com.calvafen.menusdehoy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Puntuacion implements Serializable {

    /**
     * The fields are public, so code can assign text directly and bypass the setters' float
     * formatting.
     */
    @SerializedName("calidad")
    public String calidad;

    @SerializedName("cantidad")
    public String cantidad;

    @SerializedName("precio")
    public String precio;

    @SerializedName("atencion")
    public String atencion;

    @SerializedName("limpieza")
    public String limpieza;

    @SerializedName("presentacion")
    public String presentacion;

    @SerializedName("acceso")
    public String acceso;

    @SerializedName("aparcamiento")
    public String aparcamiento;

    @SerializedName("media")
    public String media;

    /**
     * Reads the JSON key numero. Its getter still returns a float, so a count of 12 comes back as
     * 12.0.
     */
    @SerializedName("numero")
    public String valoraciones;

    /**
     * Float.parseFloat throws NumberFormatException on text such as "" or "4,5", and
     * NullPointerException when the field is null. So any getter fails if its JSON key was absent.
     */
    public float getPrecio() {
        return Float.parseFloat(precio);
    }

    public void setPrecio(float precio) {
        // String.valueOf on a float always keeps a decimal part, so setPrecio(4) stores "4.0",
        // which getPrecio parses back to 4.0.
        this.precio = String.valueOf(precio);
    }

    public float getCalidad() {
        return Float.parseFloat(calidad);
    }

    public void setCalidad(float calidad) {
        this.calidad = String.valueOf(calidad);
    }

    public float getCantidad() {
        return Float.parseFloat(cantidad);
    }

    public void setCantidad(float cantidad) {
        this.cantidad = String.valueOf(cantidad);
    }

    public float getAtencion() {
        return Float.parseFloat(atencion);
    }

    public void setAtencion(float atencion) {
        this.atencion = String.valueOf(atencion);
    }

    public float getPresentacion() {
        return Float.parseFloat(presentacion);
    }

    public void setPresentacion(float presentacion) {
        this.presentacion = String.valueOf(presentacion);
    }

    public float getAcceso() {
        return Float.parseFloat(acceso);
    }

    public void setAcceso(float acceso) {
        this.acceso = String.valueOf(acceso);
    }

    public float getAparcamiento() {
        return Float.parseFloat(aparcamiento);
    }

    public void setAparcamiento(float aparcamiento) {
        this.aparcamiento = String.valueOf(aparcamiento);
    }

    public float getMedia() {
        return Float.parseFloat(media);
    }

    public void setMedia(float media) {
        this.media = String.valueOf(media);
    }

    public float getValoraciones() {
        return Float.parseFloat(valoraciones);
    }

    public void setValoraciones(float valoraciones) {
        this.valoraciones = String.valueOf(valoraciones);
    }
}
