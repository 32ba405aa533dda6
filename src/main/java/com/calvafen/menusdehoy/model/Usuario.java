/*
 * User account record that Gson maps from the API's keys (coduser, cpostal, fnac, movil, id_movil
 * and others) and that travels as the serializable "usuario" extra. Every field except the user
 * code has a setter, so a record can be filled in field by field.
 */
package com.calvafen.menusdehoy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable so Ficha can read it back from its intent extras together with the restaurant.
 */
public class Usuario implements Serializable {

    /**
     * There is no setter, so the code is set only when the record is read from JSON or
     * deserialized.
     */
    @SerializedName("coduser")
    private int codUser;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("nick")
    private String nick;
    @SerializedName("password")
    private String password;
    @SerializedName("email")
    private String email;
    /**
     * The field CP maps to the JSON key cpostal, and its getter and setter keep the same
     * capitalised name.
     */
    @SerializedName("cpostal")
    private String CP;
    /**
     * Kept as text; the registration flow stores it as dd-MM-yyyy, for example 05-01-1990.
     */
    @SerializedName("fnac")
    private String fechaNac;
    @SerializedName("movil")
    private String telefono;
    @SerializedName("sexo")
    private String sexo;
    @SerializedName("id_movil")
    private String idMovil;

    public int getCodUser() {
        return codUser;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCP() {
        return CP;
    }

    public void setCP(String CP) {
        this.CP = CP;
    }

    public String getFechaNac() {
        return fechaNac;
    }

    public void setFechaNac(String fechaNac) {
        this.fechaNac = fechaNac;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getIdMovil() {
        return idMovil;
    }

    public void setIdMovil(String idMovil) {
        this.idMovil = idMovil;
    }
}
