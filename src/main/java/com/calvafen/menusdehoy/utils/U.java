package com.calvafen.menusdehoy.utils;

import java.util.Locale;

public class U {

    /**
     * Capitalizes each word and lowers the rest, so "CALLE MAYOR, 5" is shown as "Calle Mayor, 5".
     */
    public static String formatText(String texto) {
        StringBuilder sb = new StringBuilder(texto.toLowerCase(new Locale("es", "ES")));
        for (int i = 0; i < sb.length(); i++) {
            if (Character.isLetter(sb.charAt(i)) && (i == 0 || !Character.isLetter(sb.charAt(i - 1)))) {
                sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
            }
        }
        return sb.toString();
    }
}
