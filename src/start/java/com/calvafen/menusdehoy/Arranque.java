/*
 * Runs the app's start-up inside Robolectric against a local API server. It starts the server on a
 * free port, points the app at it, grants location permission and sets a GPS fix, then builds
 * Intro and the Main activity that Intro launches. After waiting for restaurant rows, it prints
 * the shown coordinates and each row, and saves Main's rendered screen as a PNG.
 */
package com.calvafen.menusdehoy;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import servidor.ServidorApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: the API stand-in, then Intro under Robolectric as a phone
 * launches it, followed into Main. Prints Main's screen and writes target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // Port 0 lets the system choose a free port; iniciar returns the port in use, which the
        // base URL then names.
        int puerto = ServidorApi.iniciar(0);
        System.setProperty("menusdehoy.api", "http://127.0.0.1:" + puerto + "/apprest/");

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Madrid coordinates by default; the latitud and longitud system properties override them.
        fix.setLatitude(Double.parseDouble(System.getProperty("latitud", "40.4168")));
        fix.setLongitude(Double.parseDouble(System.getProperty("longitud", "-3.7038")));
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Main is built from the exact intent Intro started, so it receives whatever extras Intro
        // added.
        Intent siguiente = shadowOf(intro).getNextStartedActivity();
        Main main = Robolectric.buildActivity(Main.class, siguiente).setup().get();

        LinearLayout lista = (LinearLayout) main.findViewById(R.id.lista_restaurantes);
        // Polls up to 400 times with 25 ms sleeps, about 10 seconds, and stops at the first row.
        // If no row appears, the run goes on and prints an empty list.
        for (int i = 0; i < 400 && lista.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        System.out.println("Latitud: " + ((TextView) main.findViewById(R.id.tv_latitude)).getText());
        System.out.println("Longitud: " + ((TextView) main.findViewById(R.id.tv_longitude)).getText());
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            System.out.println("- " + ((TextView) fila.findViewById(R.id.nombre)).getText() + " | "
                    + ((TextView) fila.findViewById(R.id.direccion)).getText() + " | "
                    + ((TextView) fila.findViewById(R.id.distancia)).getText());
        }

        View pantalla = main.getWindow().getDecorView();
        Bitmap captura = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode lets draw produce real pixels. The quality of 100 is ignored for
        // PNG, which is lossless.
        pantalla.draw(new Canvas(captura));
        // The target directory must already exist, or FileOutputStream throws.
        FileOutputStream salida = new FileOutputStream("target/main.png");
        captura.compress(Bitmap.CompressFormat.PNG, 100, salida);
        salida.close();
        System.out.println("Captura: target/main.png");
    }
}
