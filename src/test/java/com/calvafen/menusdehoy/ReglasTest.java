/*
 * Robolectric tests for rules outside the main screens. They cover delivering a push message as a
 * notification, routing a restaurant link to Prueba, keeping the SessionManager login state, and
 * parsing rules of the Puntuacion, ResponseSeguidor, Comercio, ResponseMarcadores and Servicio
 * models. Models are built from small JSON strings through json(), and activities and services
 * from hand-made intents.
 */
package com.calvafen.menusdehoy;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calvafen.menusdehoy.api.response.ResponseMarcadores;
import com.calvafen.menusdehoy.api.response.ResponseSeguidor;
import com.calvafen.menusdehoy.fcm.FCMService;
import com.calvafen.menusdehoy.model.Comercio;
import com.calvafen.menusdehoy.model.Puntuacion;
import com.calvafen.menusdehoy.model.Servicio;
import com.calvafen.menusdehoy.model.Usuario;
import com.calvafen.menusdehoy.utils.SessionManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    /**
     * The Robolectric application, used for broadcasts, the package manager and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Plain Gson with default settings, so the JSON keys must match the model fields.
     */
    private static <T> T json(String s, Class<T> c) {
        return new Gson().fromJson(s, c);
    }

    // The push broadcast reaches FCMReceiver, FCMService notifies, the tap opens Intro
    @Test
    public void notificacionPush() throws Exception {
        String pkg = app.getPackageName();
        // The broadcast is sent to the app's own package with its package name as category; the
        // titulo and mensaje extras are expected as the notification's title and text.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
                .putExtra("titulo", "Menú del día").putExtra("mensaje", "Hoy cocido en Casa Paloma"));
        // Idling lets the receiver run and start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(FCMService.class.getName(), servicio.getComponent().getClassName());
        // Robolectric only records the started service, so it is created and started here by hand.
        Robolectric.buildService(FCMService.class, servicio).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Menú del día", shadowOf(n).getContentTitle().toString());
        assertEquals("Hoy cocido en Casa Paloma", shadowOf(n).getContentText().toString());
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification must open an activity, namely Intro.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(Intro.class.getName(), abre.getComponent().getClassName());
    }

    // A restaurant link opens Prueba, which logs the code under CODREST
    @Test
    public void enlaceRestaurante() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://restaurant-app.example/casa-paloma/101"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Flags 0 resolve against the manifest filters alone, so the link must be routed to Prueba
        // by its declaration.
        assertEquals(Prueba.class.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        Robolectric.buildActivity(Prueba.class, i).setup();
        List<String> codigos = new ArrayList<String>();
        // Exactly one message, 101, must be logged under CODREST.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CODREST")) codigos.add(l.msg);
        assertEquals("[101]", codigos.toString());
    }

    // Rule: SessionManager's login state
    @Test
    public void sesion() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // The login is written through one instance and read through a fresh one, so the state
        // must be stored, not just kept in memory.
        new SessionManager(a).setLoginIn(json("{\"coduser\":7}", Usuario.class));
        SessionManager s = new SessionManager(a);
        assertTrue(s.isLogin());
        assertEquals(7, s.getCodUser());
        s.setLoginOut();
        assertFalse(s.isLogin());
        // After logout, the user code falls back to 0.
        assertEquals(0, s.getCodUser());
    }

    // Rule: Puntuacion parsing
    @Test
    public void puntuacion() {
        // "4.5" parses. "4,5" in calidad makes getCalidad throw NumberFormatException, and a
        // missing precio makes getPrecio throw NullPointerException.
        final Puntuacion p = json("{\"media\":\"4.5\",\"calidad\":\"4,5\"}", Puntuacion.class);
        assertEquals(4.5f, p.getMedia(), 0f);
        assertThrows(NumberFormatException.class, new ThrowingRunnable() {
            public void run() {
                p.getCalidad();
            }
        });
        assertThrows(NullPointerException.class, new ThrowingRunnable() {
            public void run() {
                p.getPrecio();
            }
        });
    }

    // Rule: ResponseSeguidor and Comercio follower wording
    @Test
    public void seguidores() {
        // 0 gives "Sin seguidores", 1 the singular and 2 the plural, always followed by MH. Both
        // classes must word it the same way.
        String[][] casos = {{"0", "Sin seguidores MH"}, {"1", "1 seguidor MH"}, {"2", "2 seguidores MH"}};
        for (String[] c : casos) {
            String j = "{\"seguidores\":\"" + c[0] + "\"}";
            assertEquals(c[1], json(j, ResponseSeguidor.class).getSeguidores());
            assertEquals(c[1], json(j, Comercio.class).getSeguidoresString());
        }
    }

    // Rule: ResponseMarcadores.mostrarPopUp
    @Test
    public void mostrarPopUp() {
        // "S" shows the popup and "N" does not.
        assertTrue(json("{\"MOSTRAR_POPUP\":\"S\"}", ResponseMarcadores.class).mostrarPopUp());
        assertFalse(json("{\"MOSTRAR_POPUP\":\"N\"}", ResponseMarcadores.class).mostrarPopUp());
    }

    // Rule: Servicio.getIcono, icon name to drawable
    @Test
    public void iconoServicio() {
        // A known icon file name maps to its drawable id; an unknown name gives 0.
        assertEquals(R.drawable.gluten_on, json("{\"icono\":\"gluten-on.svg\"}", Servicio.class).getIcono(app));
        assertEquals(0, json("{\"icono\":\"no-existe.svg\"}", Servicio.class).getIcono(app));
    }
}
