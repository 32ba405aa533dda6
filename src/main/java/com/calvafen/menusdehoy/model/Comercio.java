/*
 * Restaurant record that Gson fills from the API's JSON, with each field bound to the key in its
 * annotation, and that is passed between activities as a serializable extra. Only latitude and
 * longitude have setters; every other field is read-only after parsing. Two members derive values:
 * the follow flag is compared with "S", and the follower count is formatted through
 * ResponseSeguidor.
 */
package com.calvafen.menusdehoy.model;

import com.calvafen.menusdehoy.api.response.ResponseSeguidor;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because Ficha and Imagen read it back from intent extras, so every nested type it
 * holds must be serializable too.
 */
public class Comercio implements Serializable {

    @SerializedName("codigo")
    private int codigo;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("logo")
    private String logo;
    @SerializedName("foto")
    private String foto;
    @SerializedName("domicilio")
    private String domicilio;
    @SerializedName("poblacion")
    private String poblacion;
    @SerializedName("provincia")
    private String provincia;
    /**
     * 0 when the restaurant has no phone.
     */
    @SerializedName("telefono")
    private long telefono;
    @SerializedName("email")
    private String email;
    @SerializedName("web")
    private String web;
    @SerializedName("descripcion")
    private String descripcion;
    @SerializedName("chef")
    private String chef;
    @SerializedName("urlAmigable")
    private String urlAmigable;
    @SerializedName("puntuacion")
    private Puntuacion puntuacion;
    /**
     * Numbers missing from the JSON stay at 0, because Gson leaves field defaults untouched.
     */
    @SerializedName("latitud")
    private double latitud;
    @SerializedName("longitud")
    private double longitud;
    /**
     * These lists are null when their keys are missing, and the getters return the stored lists
     * themselves.
     */
    @SerializedName("menusOfrecidos")
    private List<Servicio> menusOfrecidos;
    @SerializedName("serviciosOfrecidos")
    private List<Servicio> serviciosOfrecidos;
    @SerializedName("respSocial")
    private List<Servicio> respSocial;
    /**
     * Menus in groups; titulosSeccionMenus holds a title for each group.
     */
    @SerializedName("menus")
    private List<List<Menu>> menus;
    @SerializedName("titulosSeccionMenus")
    private List<String> titulosSeccionMenus;
    @SerializedName("cartas")
    private List<List<Seccion>> cartas;
    @SerializedName("titulosSeccionCartas")
    private List<String> titulosSeccionCartas;
    /**
     * "S" when the user sent with the ficha call follows this restaurant.
     */
    @SerializedName("esSeguidor")
    private String esSeguidor;
    /**
     * Kept as the raw string from the JSON; getSeguidoresString formats it.
     */
    @SerializedName("seguidores")
    private String seguidores;

    public int getCodigorRestaurante() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getLogo() {
        return logo;
    }

    public String getFoto() {
        return foto;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public String getProvincia() {
        return provincia;
    }

    public long getTelefono() {
        return telefono;
    }

    public String getEmail() {
        return email;
    }

    public String getWeb() {
        return web;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getChef() {
        return chef;
    }

    public String getUrlAmigable() {
        return urlAmigable;
    }

    public Puntuacion getPuntuacion() {
        return puntuacion;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public List<Servicio> getMenusOfrecidos() {
        return menusOfrecidos;
    }

    public List<Servicio> getServiciosOfrecidos() {
        return serviciosOfrecidos;
    }

    public List<Servicio> getRespSocial() {
        return respSocial;
    }

    public List<List<Menu>> getMenus() {
        return menus;
    }

    public List<String> getTitulosSeccionMenus() {
        return titulosSeccionMenus;
    }

    public List<List<Seccion>> getCartas() {
        return cartas;
    }

    public List<String> getTitulosSeccionCartas() {
        return titulosSeccionCartas;
    }

    /**
     * Only the exact string "S" counts as following, and any other value gives false. A missing
     * esSeguidor key leaves the field null, which makes equals throw NullPointerException.
     */
    public boolean esSeguidorUsuario() {
        return esSeguidor.equals("S");
    }

    /**
     * The follower count in the same words as the follow reply.
     */
    public String getSeguidoresString() {
        // A throwaway ResponseSeguidor is filled with the raw count so that its getter's
        // formatting is reused, keeping this text the same as in a follow reply.
        ResponseSeguidor r = new ResponseSeguidor();
        r.setSeguidores(seguidores);
        return r.getSeguidores();
    }
}
