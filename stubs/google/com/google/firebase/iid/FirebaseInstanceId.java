// Stand-in for Firebase's FirebaseInstanceId: this install's token, a random UUID made the first
// time it is asked for and kept in the app's SharedPreferences.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instancia;

    private final Context contexto;

    private FirebaseInstanceId(Context contexto) {
        this.contexto = contexto;
    }

    /** The instance of the running application (android.app.ActivityThread.currentApplication()). */
    public static synchronized FirebaseInstanceId getInstance() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No hay aplicación en marcha", e);
        }
        if (app == null) throw new IllegalStateException("No hay aplicación en marcha");
        if (instancia == null || instancia.contexto != app) instancia = new FirebaseInstanceId(app);
        return instancia;
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = contexto.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}
