/*
 * Gson target for the follow reply, holding the raw "respuesta" and "seguidores" strings.
 */
package com.calvafen.menusdehoy.api.response;

import com.google.gson.annotations.SerializedName;

public class ResponseSeguidor {

    @SerializedName("respuesta")
    private String respuesta;

    @SerializedName("seguidores")
    private String seguidores;

    public String getRespuesta() {
        return respuesta;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public String getSeguidores() {

        // Formats the count: "3" gives "3 seguidores MH", "0" gives "Sin seguidores MH", and "1"
        // or any negative value gives the singular form. A non-numeric or null count makes
        // Integer.parseInt throw.
        return (Integer.parseInt(this.seguidores)>1) ? this.seguidores+" seguidores MH" : (Integer.parseInt(this.seguidores)==0) ?  "Sin seguidores MH" : this.seguidores+" seguidor MH";
    }

    public void setSeguidores(String seguidores) {
        this.seguidores = seguidores;
    }
}
