/*
 * Gson-mapped service entry with an id, a caption and an icon file name that getIcono turns into a
 * drawable resource id.
 */
package com.calvafen.menusdehoy.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Servicio implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("leyenda")
    private String leyenda;
    @SerializedName("icono")
    private String icono;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getLeyenda() {
        return leyenda;
    }

    public void setLeyenda(String leyenda) {
        this.leyenda = leyenda;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }

    public int getIcono(Context mContext) {
        // Strips ".svg" and turns hyphens into underscores to form a resource name, so "wi-fi.svg"
        // becomes "wi_fi". getIdentifier returns 0 when no drawable has that name, and a null
        // icono throws NullPointerException here.
        String ico = icono.replace(".svg", "").replace("-","_");
        return mContext.getResources().getIdentifier(ico, "drawable",
                mContext.getPackageName());
    }
}
