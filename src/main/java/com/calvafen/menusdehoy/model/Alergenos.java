/*
 * Holds a fixed catalogue of allergen definitions and the allergen entry type that Gson fills from
 * dish JSON. getListaAlergenos rebuilds the shared static list with fourteen Alergeno entries.
 * Each entry pairs a two-letter code and a display name with two icon name strings, one for
 * "present" and one for "traces". Presentes holds a codigo and tipo pair as read from the JSON,
 * and the codigo field appears in both types.
 */
package com.calvafen.menusdehoy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Alergenos implements Serializable {

    /**
     * A new instance replaces this list on each getListaAlergenos call. Callers holding an earlier
     * reference keep the old list, and it is empty until the first call.
     */
    public static List<Alergeno> lista = new ArrayList<>();
    /**
     * Returns the fourteen entries in a fixed order. Two calls yield two distinct lists with equal
     * contents, and the static field points to the latest one.
     */
    public static List<Alergeno> getListaAlergenos(){
        lista = new ArrayList<>();
        lista.add(new Alergeno("PZ","PESCADO","pescado_on","pescado_tr"));
        lista.add(new Alergeno("GL","GLUTEN","gluten_on","gluten_tr"));
        lista.add(new Alergeno("CR","CRUSTÁCEOS","crustaceos_on","crustaceos_tr"));
        lista.add(new Alergeno("HU","HUEVOS","huevos_on","huevos_tr"));
        lista.add(new Alergeno("CC","CACAHUETES","cacahuetes_on","cacahuetes_tr"));
        lista.add(new Alergeno("SJ","SOJA","soja_on","soja_tr"));
        lista.add(new Alergeno("LA","LÁCTEOS","lacteos_on","lacteos_tr"));
        lista.add(new Alergeno("AP","APIO","apio_on","apio_tr"));
        lista.add(new Alergeno("MO","MOSTAZA","mostaza_on","mostaza_tr"));
        lista.add(new Alergeno("SE","SÉSAMO","sesamo_on","sesamo_tr"));
        lista.add(new Alergeno("SU","SULFITOS","sulfitos_on","sulfitos_tr"));
        lista.add(new Alergeno("ML","MOLUSCOS","moluscos_on","moluscos_tr"));
        lista.add(new Alergeno("AL","ALTRAMUCES","altramuces_on","altramuces_tr"));
        lista.add(new Alergeno("FS","FRUTOS SECOS","frutos_secos_on","frutos_secos_tr"));
        return lista;
    }

    /**
     * One allergen entry attached to a dish, filled from the JSON keys codigo and tipo.
     */
    public class Presentes implements Serializable {

        @SerializedName("codigo")
        private String codigo;
        @SerializedName("tipo")
        private String tipo;

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }
    }

    /**
     * Static nested, so it can be built without an Alergenos instance, as getListaAlergenos does.
     * The icon fields hold plain name strings such as "gluten_on", not resource ids.
     */
    public static class Alergeno implements Serializable{
        private String codigo;
        private String nombre;
        private String iconoPresente;
        private String iconoTrazas;

        /**
         * Assigns through the setters, so any logic added to a setter also runs at construction.
         */
        public Alergeno(String codigo, String nombre, String iconoPresente, String iconoTrazas) {
            setCodigo(codigo);
            setNombre(nombre);
            setIconoPresente(iconoPresente);
            setIconoTrazas(iconoTrazas);
        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public String getIconoPresente() {
            return iconoPresente;
        }

        public void setIconoPresente(String iconoPresente) {
            this.iconoPresente = iconoPresente;
        }

        public String getIconoTrazas() {
            return iconoTrazas;
        }

        public void setIconoTrazas(String iconoTrazas) {
            this.iconoTrazas = iconoTrazas;
        }
    }
}
