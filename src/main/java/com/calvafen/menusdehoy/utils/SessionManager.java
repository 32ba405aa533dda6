/*
 * Stores the login flag and the logged-in user's code in the private "SESSION" preferences, so
 * each activity that builds a SessionManager reads the same state. Logging in or out writes both
 * values together.
 */
package com.calvafen.menusdehoy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calvafen.menusdehoy.model.Usuario;

public class SessionManager {

    private Activity activity;

    private SharedPreferences prefs;

    public SessionManager(Activity activity) {
        this.activity = activity;
        prefs = this.activity.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
    }

    public void setLoginIn(Usuario usuario)
    {
        setLogin(true);
        setDataUser(usuario.getCodUser());
    }

    public void setLoginOut() {
        setLogin(false);
        setDataUser(0);
    }

    public void setDataUser(int coduser) {
        prefs.edit().putString("CODUSER", String.valueOf(coduser)).apply();
    }

    /**
     * A code must have been stored first, by login or logout, because the empty default string
     * cannot be parsed as an int.
     */
    public int getCodUser() {
        return Integer.parseInt(prefs.getString("CODUSER", ""));
    }

    public boolean isLogin() {
        return prefs.getBoolean("LOGIN", false);
    }

    public void setLogin(boolean login) {
        prefs.edit().putBoolean("LOGIN", login).apply();
    }
}
