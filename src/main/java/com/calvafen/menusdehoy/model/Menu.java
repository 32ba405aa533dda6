/*
 * Gson-mapped model of a set menu: name, description, start and end date strings, price, a VAT
 * flag kept as text, and a list of dish groups. Each GrupoPlatos has a heading text and its
 * PlatoMenu dishes. Each PlatoMenu carries a description and the allergen entries from the JSON
 * key alergenosPresentes. Together they form a menu, group, dish and allergen tree. All these
 * classes are Serializable, so the whole tree can go through Java serialization.
 */
package com.calvafen.menusdehoy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Menu implements Serializable {

    @SerializedName("nombreMenu")
    private String nombreMenu;
    @SerializedName("descripcion")
    private String descripcion;
    /**
     * Both dates are kept as raw strings. Nothing here parses or checks their format.
     */
    @SerializedName("fechaIni")
    private String fechaIni;
    @SerializedName("fechaFin")
    private String fechaFin;
    /**
     * If the key is missing from the JSON, the price stays 0.0, which cannot be told apart from a
     * menu priced at zero.
     */
    @SerializedName("precioMenu")
    private double precioMenu;
    /**
     * Kept as a String rather than a boolean, so whatever value the JSON sends is stored
     * unchanged.
     */
    @SerializedName("ivaIncluido")
    private String ivaIncluido;
    /**
     * Null when the JSON lacks the key, so iterating it without a check throws.
     */
    @SerializedName("gruposPlatos")
    private List<GrupoPlatos> gruposPlatos;

    public String getNombreMenu() {
        return nombreMenu;
    }

    public void setNombreMenu(String nombreMenu) {
        this.nombreMenu = nombreMenu;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public double getPrecioMenu() {
        return precioMenu;
    }

    public void setPrecioMenu(double precioMenu) {
        this.precioMenu = precioMenu;
    }

    public String getIvaIncluido() {
        return ivaIncluido;
    }

    public void setIvaIncluido(String ivaIncluido) {
        this.ivaIncluido = ivaIncluido;
    }

    public List<GrupoPlatos> getGruposPlatos() {
        return gruposPlatos;
    }

    public void setGruposPlatos(List<GrupoPlatos> gruposPlatos) {
        this.gruposPlatos = gruposPlatos;
    }

    /*ENTIDADES RELACIONADAS*/
    public class PlatoMenu implements Serializable {
        @SerializedName("descripcion")
        private String descripcion;
        /**
         * The field name differs from its JSON key. Gson matches by the annotation, so renaming
         * the field is harmless but changing the key string breaks parsing.
         */
        @SerializedName("alergenosPresentes")
        private List<Alergenos.Presentes> alergenos;

        public String getDescripcion() {
            return descripcion;
        }

        public void setDescripcion(String descripcion) {
            this.descripcion = descripcion;
        }

        public List<Alergenos.Presentes> getAlergenos() {
            return alergenos;
        }

        public void setAlergenos(List<Alergenos.Presentes> alergenos) {
            this.alergenos = alergenos;
        }
    }

    /**
     * These are non-static inner classes, so Java serialization of a group or a dish also writes
     * its enclosing Menu reference.
     */
    public class GrupoPlatos implements Serializable {
        @SerializedName("textoGrupo")
        private String textoGrupo;

        public String getTextoGrupo() {
            return textoGrupo;
        }

        public void setTextoGrupo(String textoGrupo) {
            this.textoGrupo = textoGrupo;
        }

        /**
         * Declared after the textoGrupo accessors, but Gson maps fields by annotation whatever
         * their order in the class.
         */
        @SerializedName("platosGrupo")
        private List<PlatoMenu> platosGrupo;

        public List<PlatoMenu> getPlatosGrupo() {
            return platosGrupo;
        }

        public void setPlatosGrupo(List<PlatoMenu> platosGrupo) {
            this.platosGrupo = platosGrupo;
        }
    }
}
