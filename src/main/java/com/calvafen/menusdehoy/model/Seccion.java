/*
 * Gson-mapped section of the à la carte list. It holds a numeric code, a display-order value, a
 * name, an image path read from imagenSeccion, and the PlatoCarta dishes in it.
 */
package com.calvafen.menusdehoy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Seccion implements Serializable {
    @SerializedName("codigo")
    private int codigo;
    /**
     * Only stored here: nothing in this class sorts by it, and a missing key leaves 0.
     */
    @SerializedName("ordenVis")
    private int ordenVis;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("imagenSeccion")
    private String foto;
    /**
     * Null when the JSON lacks platosSeccion. A present but empty array gives an empty list.
     */
    @SerializedName("platosSeccion")
    private List<PlatoCarta> platosSeccion;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public int getOrdenVis() {
        return ordenVis;
    }

    public void setOrdenVis(int ordenVis) {
        this.ordenVis = ordenVis;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public List<PlatoCarta> getPlatosSeccion() {
        return platosSeccion;
    }

    public void setPlatosSeccion(List<PlatoCarta> platosSeccion) {
        this.platosSeccion = platosSeccion;
    }
}
