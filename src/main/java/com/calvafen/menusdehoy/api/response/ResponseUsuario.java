/*
 * Gson reads a reply into this holder; the user object sits under the JSON key USUARIO.
 */
package com.calvafen.menusdehoy.api.response;

import com.google.gson.annotations.SerializedName;
import com.calvafen.menusdehoy.model.Usuario;

public class ResponseUsuario {

    @SerializedName("USUARIO")
    public Usuario usuario;

    public Usuario getUsuario() {
        return usuario;
    }
}
