/*
 * Gson-mapped dish from the à la carte list, with an integer code, a name, a photo path, three
 * prices and its allergen entries. Seccion holds a list of these.
 */
package com.calvafen.menusdehoy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlatoCarta implements Serializable {
    @SerializedName("codigo")
    private int codigo;
    @SerializedName("nombre")
    private String nombre;
    /**
     * The foto field reads the JSON key rutaFoto and stores the value as sent, with no path or URL
     * handling.
     */
    @SerializedName("rutaFoto")
    private String foto;
    /**
     * Each of the three prices has its own key, and any key missing from the JSON leaves its field
     * at 0.0.
     */
    @SerializedName("precioBarra")
    private double precioBarra;
    @SerializedName("precioMesa")
    private double precioMesa;
    @SerializedName("precioTerraza")
    private double precioTerraza;
    /**
     * Uses the same Alergenos.Presentes entries as menu dishes, read from alergenosPresentes. It
     * is null if the key is missing.
     */
    @SerializedName("alergenosPresentes")
    private List<Alergenos.Presentes> alergenos;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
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

    public double getPrecioBarra() {
        return precioBarra;
    }

    public void setPrecioBarra(double precioBarra) {
        this.precioBarra = precioBarra;
    }

    public double getPrecioMesa() {
        return precioMesa;
    }

    public void setPrecioMesa(double precioMesa) {
        this.precioMesa = precioMesa;
    }

    public double getPrecioTerraza() {
        return precioTerraza;
    }

    public void setPrecioTerraza(double precioTerraza) {
        this.precioTerraza = precioTerraza;
    }

    public List<Alergenos.Presentes> getAlergenos() {
        return alergenos;
    }

    public void setAlergenos(List<Alergenos.Presentes> alergenos) {
        this.alergenos = alergenos;
    }
}
