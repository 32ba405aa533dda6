/*
 * Process-wide static state for a popup: an image URL and two flags, which start empty and false
 * in each new process.
 */
package com.calvafen.menusdehoy.model;

public class PopUp {

    public static String URL_IMG = "";
    public static boolean MOSTRAR_POPUP = false;
    public static boolean mostrado = false;

}
