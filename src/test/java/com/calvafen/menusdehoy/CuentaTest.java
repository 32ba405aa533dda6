/*
 * Account and search tests for Main, each starting from Entorno's setup: server running, location
 * permitted and a fix set. Helpers drive the UI as a user would, opening dialogs from the options
 * menu or the floating buttons, filling fields and clicking save. They then poll the main looper
 * until the expected toast, list or next activity appears. resultado ties list rows to map markers
 * through the restaurant codes 101 to 106, which index NOMBRES.
 */
package com.calvafen.menusdehoy;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvafen.menusdehoy.model.Usuario;
import com.calvafen.menusdehoy.utils.SessionManager;
import com.github.clans.fab.FloatingActionButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CuentaTest extends Entorno {

    /**
     * Names are in code order: code c maps to NOMBRES[c - 101], so 101 is the first entry and 106
     * the last.
     */
    private static final String[] NOMBRES = {"Casa Paloma", "Taberna El Lúpulo", "Arrocería La Barca",
            "Café del Retiro", "Asador Txoko", "Xiringuito Can Mar"};

    private void guardarSesion(String coduser) {
        // Writes the login flag and user code straight into the SESSION preferences. commit is
        // synchronous, so an activity built right afterwards already sees them.
        app.getSharedPreferences("SESSION", 0).edit().putBoolean("LOGIN", true).putString("CODUSER", coduser).commit();
    }

    private static AlertDialog dialogo() {
        // Returns the latest AlertDialog shown anywhere, so callers must read it right after the
        // click that opened it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void escribir(AlertDialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    private static void esperarToast(final String texto) throws Exception {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(texto);
            }
        });
    }

    private static Menu menu(Main main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static String nick(Main main) {
        return menu(main).findItem(R.id.username).getTitle().toString();
    }

    /**
     * Clicks every floating button in the menu whose label matches. With no match nothing is
     * clicked, and the dialog that was already latest is returned.
     */
    private static AlertDialog pulsarFab(Main main, String etiqueta) {
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menu);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (menu.getChildAt(i) instanceof FloatingActionButton
                    && etiqueta.equals(((FloatingActionButton) menu.getChildAt(i)).getLabelText()))
                menu.getChildAt(i).performClick();
        return dialogo();
    }

    /** Waits for the list to hold exactly the given restaurants, then checks the markers match. */
    private static void resultado(final Main main, int... codigos) throws Exception {
        final List<String> nombres = new ArrayList<>(), cods = new ArrayList<>();
        for (int c : codigos) {
            nombres.add(NOMBRES[c - 101]);
            cods.add(String.valueOf(c));
        }
        // With no codes there are no rows to wait for, so the no-results toast marks the end of
        // the search before the empty list is asserted.
        if (codigos.length == 0) esperarToast("No hay resultados que mostrar");
        else esperar(new Callable<Boolean>() {
            public Boolean call() {
                return filas(main).equals(nombres);
            }
        });
        assertEquals(nombres, filas(main));
        List<String> marcas = codigos(main);
        // The own-position marker has the title "0". Removing it leaves only restaurant markers,
        // which must match the codes in order.
        marcas.removeAll(Collections.singleton("0"));
        assertEquals(cods, marcas);
    }

    private static void buscar(Main main, String etiqueta, String texto, int... codigos) throws Exception {
        AlertDialog d = pulsarFab(main, etiqueta);
        escribir(d, R.id.texto, texto);
        d.findViewById(R.id.guardar).performClick();
        resultado(main, codigos);
    }

    private static void entrar(Main main, String email, String pass) {
        // The mas_info item opens the login dialog, and the button click submits whatever was
        // typed, including empty fields.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mas_info));
        AlertDialog d = dialogo();
        escribir(d, R.id.email, email);
        escribir(d, R.id.pass, pass);
        d.findViewById(R.id.boton).performClick();
    }

    // Start with a stored session (automatic login), and with an unknown user
    @Test
    public void arrancarConSesion() throws Exception {
        // Code 1 is a user the server knows, so Intro logs in on its own and passes the user to
        // Main.
        guardarSesion("1");
        Main main = arrancar();
        assertTrue(ShadowToast.showedToast("Bienvenido a Comida Cerca, lucia"));
        assertEquals("lucia", ((Usuario) main.getIntent().getSerializableExtra("usuario")).getNick());
        assertEquals("lucia", nick(main));
        // An unknown code makes the login fail: Intro shows the connection toast, clears the
        // session and still moves on to Main.
        guardarSesion("999");
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        esperarToast("No se ha establecido conexión");
        assertFalse(new SessionManager(intro).isLogin());
        siguiente(intro, Main.class);
        assertTrue(intro.isFinishing());
    }

    // Welcome pop-up with the server's image, once per process
    @Test
    public void bienvenida() throws Exception {
        arrancar();
        AlertDialog d = dialogo();
        assertTrue(d.isShowing());
        assertNotNull(((ImageView) d.findViewById(R.id.foto)).getDrawable());
        // A second Main in the same process shows no new pop-up. The latest dialog is still the
        // first one, because PopUp.mostrado stays set until Entorno resets it.
        abrirMain(new Intent(app, Main.class));
        assertSame(d, dialogo());
    }

    // Search by place or name
    @Test
    public void buscarPorNombre() throws Exception {
        Main main = arrancar();
        buscar(main, "Buscar por lugar o nombre", "madrid", 101, 102, 103, 104, 105);
        buscar(main, "Buscar por lugar o nombre", "Sevilla");
        // Without location permission, a fresh Main shows no rows right after the search click;
        // this is checked without waiting.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(Main.class).setup().get();
        AlertDialog d = pulsarFab(main, "Buscar por lugar o nombre");
        escribir(d, R.id.texto, "madrid");
        d.findViewById(R.id.guardar).performClick();
        assertTrue(filas(main).isEmpty());
    }

    // Search by dish
    @Test
    public void buscarPorPlato() throws Exception {
        buscar(arrancar(), "Buscar por plato", "bacalao", 102, 105);
    }

    // Search by speciality
    @Test
    public void buscarPorEspecialidad() throws Exception {
        // Partial text matches: coc returns 101 and 105.
        buscar(arrancar(), "Buscar por especialidad", "coc", 101, 105);
    }

    /**
     * tipo and wifi are spinner positions, and the prices are typed as text, which may be empty.
     */
    private static void filtrar(Main main, int tipo, String desde, String hasta, int wifi, int... codigos) throws Exception {
        AlertDialog d = pulsarFab(main, "Filtrar");
        ((Spinner) d.findViewById(R.id.tipo)).setSelection(tipo);
        escribir(d, R.id.precioDesde, desde);
        escribir(d, R.id.precioHasta, hasta);
        ((Spinner) d.findViewById(R.id.wifi)).setSelection(wifi);
        d.findViewById(R.id.guardar).performClick();
        resultado(main, codigos);
    }

    // Filter, and the flag mapping rule: Indiferente flags don't narrow
    @Test
    public void filtrar() throws Exception {
        Main main = arrancar();
        // Position 0 of each spinner is Indiferente. With wifi at 0, the 10 to 20 price range
        // gives 101, 102, 105 and 106. Setting wifi to 1 with the same range drops 105.
        filtrar(main, 0, "10", "20", 0, 101, 102, 105, 106);
        // Type position 2 with both price boxes empty narrows the result to 102 and 105.
        filtrar(main, 2, "", "", 0, 102, 105);
        filtrar(main, 0, "10", "20", 1, 101, 102, 106);
    }

    // Log in (validation toasts, failure clears the session, success restarts Main)
    @Test
    public void iniciarSesion() throws Exception {
        Main main = arrancar();
        // Validation runs before any request: the empty email is checked first, then the empty
        // password, each with its own toast.
        entrar(main, "", "secreto1");
        assertEquals("El email es incorrecto", ShadowToast.getTextOfLatestToast());
        entrar(main, "lucia@correo.example", "");
        assertEquals("Falta la contraseña", ShadowToast.getTextOfLatestToast());
        // Storing a session before the wrong password shows that a failed login clears it.
        guardarSesion("1");
        entrar(main, "lucia@correo.example", "mala");
        esperarToast("No se ha establecido conexión");
        assertFalse(new SessionManager(main).isLogin());
        entrar(main, "lucia@correo.example", "secreto1");
        // A good login starts a new Main carrying the user; its toolbar shows the nick, and the
        // session holds user code 1.
        Main otra = abrirMain(siguiente(main, Main.class));
        assertEquals("lucia", nick(otra));
        assertEquals(1, new SessionManager(otra).getCodUser());
    }

    // Register, and the onDateSet rule: validation toasts, date picker, registration restarts Main
    @Test
    public void registrarse() throws Exception {
        Main main = arrancar();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mas_info));
        dialogo().findViewById(R.id.registrar).performClick();
        AlertDialog d = dialogo();
        // The nick is unique per run, so repeated runs against the same server always register a
        // fresh nick and email.
        String nick = "n" + System.nanoTime();
        String[] avisos = {"Falta el nombre", "Falta el nick", "Falta el email", "Falta la contraseña (Min. 6 caract.)",
                "Las contraseñas no coinciden"};
        String[] valores = {"Ana Gil", nick, nick + "@correo.example", "clave99", "clave99"};
        int[] campos = {R.id.nombre, R.id.nick, R.id.email, R.id.pass1, R.id.pass2};
        // Each save with field k still empty must give toast k, and the field is then filled. This
        // loop order is therefore the order in which the dialog validates its fields.
        for (int k = 0; k < campos.length; k++) {
            d.findViewById(R.id.guardar).performClick();
            assertEquals(avisos[k], ShadowToast.getTextOfLatestToast());
            escribir(d, campos[k], valores[k]);
        }
        d.findViewById(R.id.fecha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("Selecciona fecha")).getDialog();
        // Months are zero-based: 9 is October, so the field reads 12-10-1990.
        picker.updateDate(1990, 9, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fecha de Nacimiento: 12-10-1990", ((TextView) d.findViewById(R.id.fecha)).getText().toString());
        // A fresh fragment with a null picker still writes to the open dialog's field. Month 0 and
        // day 5 become 01 and 05, with leading zeros.
        new Main.DatePickerFragment().onDateSet(null, 1990, 0, 5);
        assertEquals("Fecha de Nacimiento: 05-01-1990", ((TextView) d.findViewById(R.id.fecha)).getText().toString());
        d.findViewById(R.id.guardar).performClick();
        Intent i = siguiente(main, Main.class);
        Usuario u = (Usuario) i.getSerializableExtra("usuario");
        // The saved user carries the date as the same dd-MM-yyyy text the field shows.
        assertEquals("05-01-1990", u.getFechaNac());
        SessionManager s = new SessionManager(main);
        assertTrue(s.isLogin());
        assertEquals(u.getCodUser(), s.getCodUser());
        assertEquals(nick, nick(abrirMain(i)));
    }

    // Log out restarts Main logged out
    @Test
    public void cerrarSesion() throws Exception {
        // Code 2 is another known user, who is logged in automatically at start.
        guardarSesion("2");
        Main main = arrancar();
        assertEquals("javi", nick(main));
        shadowOf(main).clickMenuItem(R.id.logout);
        assertFalse(new SessionManager(main).isLogin());
        Intent i = siguiente(main, Main.class);
        // Logging out restarts Main with no extras at all, and the new Main offers the login item
        // again.
        assertNull(i.getExtras());
        assertNotNull(menu(abrirMain(i)).findItem(R.id.mas_info));
    }
}
