/*
 * Robolectric tests for Main's map and restaurant list. They cover following the phone's location,
 * the permission and settings prompts, screen recreation, taps and drags on the map, the centre
 * and refresh buttons, the map/list toggle, and opening Ficha from a marker or a row. Markers are
 * found as children of the MapaView tagged with a Marker, and they are paired with restaurant
 * codes through codigos(m), which is assumed to list them in the same order; code "0" is the
 * user's own marker. Locations are injected with darFix, and primero waits until the list shows a
 * given restaurant first.
 */
package com.calvafen.menusdehoy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvafen.menusdehoy.model.Comercio;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapaView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MapaTest extends Entorno {

    /**
     * Used both as the expected permission request and as the permissions passed back in
     * onRequestPermissionsResult.
     */
    private static final String[] FINA = {Manifest.permission.ACCESS_FINE_LOCATION};


    /**
     * Collects, in child order, the MapaView children whose tag is a Marker.
     */
    private static List<View> marcas(Main m) {
        List<View> l = new ArrayList<>();
        for (int i = 0; i < mapa(m).getChildCount(); i++) {
            if (mapa(m).getChildAt(i).getTag() instanceof Marker) l.add(mapa(m).getChildAt(i));
        }
        return l;
    }

    /**
     * An unknown code makes indexOf return -1, and get throws IndexOutOfBoundsException.
     */
    private static View marca(Main m, String codigo) {
        return marcas(m).get(codigos(m).indexOf(codigo));
    }

    private static LatLng yo(Main m) {
        return ((Marker) marca(m, "0").getTag()).getPosition();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Requiring more than one row keeps a lone leftover row from counting as a reloaded list.
     */
    private static void primero(final Main m, final String nombre) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return filas(m).size() > 1 && filas(m).get(0).equals(nombre);
            }
        });
    }

    /**
     * Reads the restaurant name from the Ficha intent that siguiente returns for m.
     */
    private static String ficha(final Main m) throws Exception {
        return ((Comercio) siguiente(m, Ficha.class).getSerializableExtra("comercio")).getNombre();
    }

    /**
     * Builds Intro and then Main from the intent Intro started, so permission or settings changes
     * made before the call are in place when Main starts.
     */
    private Main desdeIntro() {
        Activity intro = Robolectric.buildActivity(Intro.class).setup().get();
        return Robolectric.buildActivity(Main.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    /**
     * Idling the main looper lets the getMapAsync callback run before this returns.
     */
    private static void conMapa(Main m, OnMapReadyCallback c) {
        ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The modo button's background is a LayerDrawable whose last layer holds the icon.
     */
    private static int icono(Main m) {
        LayerDrawable d = (LayerDrawable) m.findViewById(R.id.modo).getBackground();
        return shadowOf(d.getDrawable(d.getNumberOfLayers() - 1)).getCreatedFromResId();
    }

    // Sin sesión, Intro abre Main con la opción de iniciar sesión
    @Test
    public void arrancarSinSesion() throws Exception {
        Main main = arrancar();
        assertEquals(Main.class.getName(), main.getIntent().getComponent().getClassName());
        // Without a session, the menu offers mas_info and not logout.
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.mas_info));
        assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.logout));
    }

    // Las posiciones del teléfono mueven textos, marca propia y restaurantes
    @Test
    public void seguirUbicacion() throws Exception {
        Main main = arrancar();
        // Before any fix, the latitude shows 40.4168.
        assertEquals("40.4168", texto(main, R.id.tv_latitude));
        darFix(40.4201, -3.6831);
        primero(main, "Café del Retiro");
        assertEquals("40.4201", texto(main, R.id.tv_latitude));
        assertEquals("-3.6831", texto(main, R.id.tv_longitude));
        // The distance must be 17xx metres with two decimals; either '.' or ',' is accepted as the
        // separator.
        assertTrue(texto(main, R.id.distancia), texto(main, R.id.distancia).matches("17\\d\\d[.,]\\d\\d m"));
        assertEquals(40.4201, yo(main).latitude, 1e-9);
        assertTrue(codigos(main).containsAll(Arrays.asList("101", "104", "106")));
        // A set of the same size as the list proves no restaurant code appears twice.
        assertEquals(new HashSet<>(codigos(main)).size(), codigos(main).size());
        assertEquals(Arrays.asList("Café del Retiro", "Arrocería La Barca", "Casa Paloma"), filas(main).subList(0, 3));
    }

    // Al recrearse (al girar la pantalla) Main recupera la última posición antes de tener el mapa
    @Test
    public void girarPantalla() throws Exception {
        Activity intro = Robolectric.buildActivity(Intro.class).setup().get();
        ActivityController<Main> c = Robolectric.buildActivity(Main.class, shadowOf(intro).getNextStartedActivity()).setup();
        darFix(40.4201, -3.6831);
        // The fix is given before recreate, so the new Main must show it without a fresh fix.
        c.recreate();
        assertEquals("40.4201", texto(c.get(), R.id.tv_latitude));
        primero(c.get(), "Café del Retiro");
    }

    // Sin permiso se pide; negado avisa, concedido empieza a seguir
    @Test
    public void permisoUbicacion() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Main main = desdeIntro();
        ShadowActivity.PermissionsRequest p = shadowOf(main).getLastRequestedPermission();
        assertEquals(Main.REQUEST_LOCATION, p.requestCode);
        assertArrayEquals(FINA, p.requestedPermissions);
        // A denial shows a toast and leaves the latitude text empty.
        main.onRequestPermissionsResult(1, FINA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permisos no otorgados", ShadowToast.getTextOfLatestToast());
        assertEquals("", texto(main, R.id.tv_latitude));
        // Permission is granted in the shadow before reporting the grant, so Main can start
        // location updates.
        shadowOf(app).grantPermissions(FINA);
        main.onRequestPermissionsResult(1, FINA, new int[]{PackageManager.PERMISSION_GRANTED});
        darFix(40.441, -3.699);
        primero(main, "Asador Txoko");
        assertEquals("40.441", texto(main, R.id.tv_latitude));
    }

    // Con la ubicación apagada se abren los ajustes; al volver aceptados se sigue la posición
    @Test
    public void ajustesUbicacion() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        Main main = desdeIntro();
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, r.intent.getAction());
        // Main opens the location settings for a result, under REQUEST_CHECK_SETTINGS.
        assertEquals(Main.REQUEST_CHECK_SETTINGS, r.requestCode);
        assertEquals("", texto(main, R.id.tv_latitude));
        shadowOf(lm).setLocationEnabled(true);
        // Location is re-enabled before RESULT_OK comes back, and Main then shows the 40.4168
        // latitude with Casa Paloma first.
        shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, null);
        primero(main, "Casa Paloma");
        assertEquals("40.4168", texto(main, R.id.tv_latitude));
    }

    // Un toque en el mapa lleva allí la marca propia y recarga los restaurantes de alrededor
    @Test
    public void tocarMapa() throws Exception {
        Main main = arrancar();
        MapaView v = mapa(main);
        // s scales a difference in degrees to pixels. The touch point is the view centre offset by
        // the target's distance from LON and LAT; y is subtracted because screen y grows downward.
        double s = Math.round(256 * main.getResources().getDisplayMetrics().density) * Math.pow(2, 18) / 360;
        float x = (float) (v.getWidth() / 2.0 + (2.18 - LON) * s), y = (float) (v.getHeight() / 2.0 - (41.37 - LAT) * s);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        primero(main, "Xiringuito Can Mar");
        // A 1e-5 tolerance absorbs the rounding from pixel to coordinate.
        assertEquals(41.37, yo(main).latitude, 1e-5);
        assertEquals(2.18, yo(main).longitude, 1e-5);
        assertTrue(codigos(main).containsAll(Arrays.asList("0", "101", "106")));
    }

    // Sin ubicación centrar y refrescar no hacen nada, y un toque en el mapa busca allí
    @Test
    public void sinUbicacion() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Main main = desdeIntro();
        main.findViewById(R.id.centrar).performClick();
        main.findViewById(R.id.refrescar).performClick();
        // A click with no touch position still starts a search. Afterwards, the own marker sits at
        // latitude 0.
        mapa(main).performClick();
        primero(main, "Arrocería La Barca");
        assertEquals(0, yo(main).latitude, 1e-9);
    }

    // Centrar vuelve a seguir la posición tras mover el mapa; refrescar repone los restaurantes
    @Test
    public void centrarYRefrescar() throws Exception {
        final Main main = arrancar();
        MapaView v = mapa(main);
        // Dragging from (100,100) to (200,200) stops the map from following, so the fix at 40.42
        // leaves the own marker at LAT.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 200, 0));
        darFix(40.42, -3.683);
        assertEquals(LAT, yo(main).latitude, 1e-9);
        // After centrar, the next fix moves the own marker again.
        main.findViewById(R.id.centrar).performClick();
        darFix(40.441, -3.699);
        assertEquals(40.441, yo(main).latitude, 1e-9);
        primero(main, "Asador Txoko");
        // The map and the list are emptied by hand, so refrescar has to rebuild both.
        conMapa(main, new OnMapReadyCallback() {
            public void onMapReady(GoogleMap g) {
                g.clear();
            }
        });
        ((ViewGroup) main.findViewById(R.id.lista_restaurantes)).removeAllViews();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(codigos(main).isEmpty());
        main.findViewById(R.id.refrescar).performClick();
        primero(main, "Asador Txoko");
        assertTrue(codigos(main).containsAll(Arrays.asList("101", "105", "106")));
    }

    // El botón de modo cambia entre mapa y listado, y su icono
    @Test
    public void alternarVista() throws Exception {
        Main main = arrancar();
        View modo = main.findViewById(R.id.modo);
        // The icon shows the other mode: ic_lista while the map is shown, and ic_mapa while the
        // list is shown.
        assertEquals(R.drawable.ic_lista, icono(main));
        modo.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.listado).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.map).getVisibility());
        assertEquals(R.drawable.ic_mapa, icono(main));
        modo.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.listado).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.map).getVisibility());
        assertEquals(R.drawable.ic_lista, icono(main));
    }

    // Una marca muestra su ventana y la ventana abre la ficha
    @Test
    public void fichaDesdeMapa() throws Exception {
        Main main = arrancar();
        // Distances under a kilometre are shown in whole metres; longer ones in kilometres with
        // one decimal.
        String[][] datos = {{"101", "Casa Paloma", "Calle De La Cruz, 12", "Distancia: 189 m"},
                {"103", "Arrocería La Barca", "Paseo Del Prado, 30", "Distancia: 1.1 km"}};
        conMapa(main, new OnMapReadyCallback() {
            public void onMapReady(GoogleMap g) {
                // Marker 999 matches no restaurant, so tapping it must not open an info window.
                g.addMarker(new MarkerOptions().title("999").position(new LatLng(LAT, LON)));
            }
        });
        marca(main, "999").performClick();
        assertNull(mapa(main).findViewWithTag(MapaView.VENTANA_INFO));
        View ventana = null;
        for (String[] d : datos) {
            marca(main, d[0]).performClick();
            ventana = mapa(main).findViewWithTag(MapaView.VENTANA_INFO);
            assertEquals(d[1], texto(ventana, R.id.nombre));
            assertEquals(d[2], texto(ventana, R.id.direccion));
            assertEquals(d[3], texto(ventana, R.id.distancia));
        }
        // Only the last window shown (Arrocería La Barca) is tapped, so the Ficha opened must be
        // for that restaurant.
        ventana.performClick();
        assertEquals("Arrocería La Barca", ficha(main));
    }

    // Una fila del listado abre la ficha de su restaurante
    @Test
    public void fichaDesdeListado() throws Exception {
        Main main = arrancar();
        ((ViewGroup) main.findViewById(R.id.lista_restaurantes)).getChildAt(1).performClick();
        assertEquals("Taberna El Lúpulo", ficha(main));
    }
}
