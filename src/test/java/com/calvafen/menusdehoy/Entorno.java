package com.calvafen.menusdehoy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.menusdehoy.model.PopUp;
import com.google.android.gms.maps.MapaView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import servidor.ServidorApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every test starts from: the API stand-in on 127.0.0.1 (started once), the app pointed at
 * it, the location permission granted and a fix in Madrid given to the device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Entorno {

    public static final double LAT = 40.4168, LON = -3.7038;
    private static int puerto;
    protected Application app;

    @Before
    public void preparar() {
        if (puerto == 0) {
            puerto = ServidorApi.iniciar(0);
            System.setProperty("menusdehoy.api", "http://127.0.0.1:" + puerto + "/apprest/");
        }
        Main.mMapIsTouched = false;
        PopUp.mostrado = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        darFix(LAT, LON);
    }

    /** Gives the device a GPS fix two seconds after the last one, as the phone's receiver would. */
    protected void darFix(double lat, double lon) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the API answers on OkHttp's threads). */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) return;
            Thread.sleep(25);
        }
        assertTrue("no llegó a cumplirse", condicion.call());
    }

    /** Intro, as the launcher starts it, followed into the activity it starts. */
    protected Main arrancar() throws Exception {
        return abrirMain(siguiente(Robolectric.buildActivity(Intro.class).setup().get(), Main.class));
    }

    /** The next activity the given one starts, once it has started it; it must be of class c. */
    protected static Intent siguiente(final Activity a, Class<?> c) throws Exception {
        final Intent[] i = new Intent[1];
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return (i[0] = shadowOf(a).getNextStartedActivity()) != null;
            }
        });
        assertEquals(c.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /** Main with the given intent, once its restaurants have loaded. */
    protected Main abrirMain(Intent intent) throws Exception {
        final Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return !filas(main).isEmpty();
            }
        });
        return main;
    }

    /** Main's map, the map stand-in's view. */
    protected static MapaView mapa(Main main) {
        return (MapaView) main.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** The titles of the markers on Main's map: restaurant codes, and "0" for the own position. */
    protected static List<String> codigos(Main main) {
        MapaView mapa = mapa(main);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < mapa.getChildCount(); i++) {
            if (mapa.getChildAt(i).getTag() instanceof Marker) titulos.add(((Marker) mapa.getChildAt(i).getTag()).getTitle());
        }
        return titulos;
    }

    /** The restaurant names of Main's list, in order. */
    protected static List<String> filas(Activity main) {
        LinearLayout lista = (LinearLayout) main.findViewById(R.id.lista_restaurantes);
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            nombres.add(((TextView) lista.getChildAt(i).findViewById(R.id.nombre)).getText().toString());
        }
        return nombres;
    }
}
