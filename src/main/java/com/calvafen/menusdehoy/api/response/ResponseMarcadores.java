/*
 * Gson target for the map-marker reply: the "MARCADORES" array fills a list of Marcador, alongside
 * the popup flag, an image URL and a raw "C" string.
 */
package com.calvafen.menusdehoy.api.response;

import com.google.gson.annotations.SerializedName;
import com.calvafen.menusdehoy.model.Marcador;

import java.util.List;

public class ResponseMarcadores {

    @SerializedName("MARCADORES")
    public List<Marcador> listaMarcadores;

    @SerializedName("C")
    private String m;

    @SerializedName("MOSTRAR_POPUP")
    private String mostrar_popup;

    @SerializedName("URL_IMG")
    private String url_img;

    public List<Marcador> getListaMarcadores() {
        return listaMarcadores;
    }

    public void setListaMarcadores(List<Marcador> listaMarcadores) {
        this.listaMarcadores = listaMarcadores;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    /**
     * True only for the exact string "S"; "s" or "N" give false, and a reply without MOSTRAR_POPUP
     * leaves the field null, so this call throws NullPointerException.
     */
    public boolean mostrarPopUp() {
        return mostrar_popup.equals("S");
    }

    public void setMostrarPopUp(String mostrar_popup) {
        this.mostrar_popup = mostrar_popup;
    }

    public String getUrlImg() {
        return url_img;
    }

    public void setUrlImg(String url_img) {
        this.url_img = url_img;
    }
}
