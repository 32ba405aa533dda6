/*
 * Gson target for the restaurant-sheet reply: the "SERVICIO" object becomes a Comercio read
 * through getServicio, next to the raw "C" string.
 */
package com.calvafen.menusdehoy.api.response;

import com.google.gson.annotations.SerializedName;
import com.calvafen.menusdehoy.model.Comercio;

public class ResponseServicio {

    @SerializedName("SERVICIO")
    public Comercio comercio;

    @SerializedName("C")
    private String m;

    public Comercio getServicio() {
        return comercio;
    }

    public void setServicio(Comercio comercio) {
        this.comercio = comercio;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }
}
