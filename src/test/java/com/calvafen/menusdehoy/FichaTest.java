/*
 * Robolectric tests for the restaurant detail screen (Ficha), opened by clicking a row of Main's
 * list, and for the screens it leads to. They cover its four tabs, the intents its contact buttons
 * start, following a restaurant, the photo screen, the menu and carta detail screens, allergen and
 * price formatting, the date line and the pairing of titles with groups. Most tests start from
 * arrancar() and reach Ficha through ficha(). Some build Platos, MenuDetalle or bare fragments
 * straight from Gson-parsed models to reach edge cases the list data does not hold. The private
 * helpers at the end flatten view trees into text (t, hijos) or drawable resource ids (iconos,
 * icono), and build expected prices with e.
 */
package com.calvafen.menusdehoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvafen.menusdehoy.model.Comercio;
import com.calvafen.menusdehoy.model.Menu;
import com.calvafen.menusdehoy.model.PlatoCarta;
import com.calvafen.menusdehoy.model.Usuario;
import com.calvafen.menusdehoy.views.Cartas;
import com.calvafen.menusdehoy.views.Info;
import com.calvafen.menusdehoy.views.MenuDetalle;
import com.calvafen.menusdehoy.views.Menus;
import com.calvafen.menusdehoy.views.Ofertas;
import com.calvafen.menusdehoy.views.Platos;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static com.calvafen.menusdehoy.R.drawable.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * arrancar, filas, siguiente, esperar and app are not declared here and are inherited from
 * Entorno.
 */
public class FichaTest extends Entorno {

    @Test
    public void fichaConCuatroPestanas() throws Exception {
        Main m = arrancar();
        // Both restaurants must show the same four tabs in the same order, whatever data each one
        // has.
        for (String n : new String[]{"Casa Paloma", "Taberna El Lúpulo"}) {
            Ficha f = ficha(m, n);
            assertEquals(n, ((Toolbar) f.findViewById(R.id.toolbar)).getTitle());
            PagerAdapter a = ((ViewPager) f.findViewById(R.id.pager)).getAdapter();
            List<String> tit = new ArrayList<>();
            // getPageTitle returns a CharSequence, so it is turned into a String to compare with
            // the expected list.
            for (int k = 0; k < a.getCount(); k++) tit.add(a.getPageTitle(k).toString());
            assertEquals(asList("Info", "Menús", "Cartas", "Ofertas"), tit);
        }
    }

    @Test
    public void pestanaInfo() throws Exception {
        // A fake activity that handles geo VIEW intents is registered, so the navigation intent
        // has a handler to match; the navegar check below expects that activity's package on the
        // intent.
        ComponentName mapas = new ComponentName("com.google.android.apps.maps", "Mapas");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mapas);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mapas, geo);
        Main m = arrancar();
        Ficha f = ficha(m, "Casa Paloma");
        View v = vista(f, Info.class);
        // The five text fields are read in a fixed order, so one wrong field shows up as a single
        // list mismatch.
        assertEquals(asList("Casa Paloma", "Calle De La Cruz, 12, Madrid, Madrid", "915550112",
                "Cocina madrileña de siempre a dos pasos de la Puerta del Sol.", "Nuestro Chef: Paloma Ruiz"),
                asList(t(v, R.id.nombre), t(v, R.id.direccion), t(v, R.id.telf), t(v, R.id.descripcion), t(v, R.id.chef)));
        assertEquals(4.1f, ((RatingBar) v.findViewById(R.id.puntuacion)).getRating(), 0.01);
        ViewGroup s = (ViewGroup) v.findViewById(R.id.lista_servicios);
        // The services container has two groups, with 6 and 2 entries.
        assertEquals(asList(2, 6, 2), asList(s.getChildCount(), ((ViewGroup) s.getChildAt(0)).getChildCount(),
                ((ViewGroup) s.getChildAt(1)).getChildCount()));
        lanza(f, v, R.id.telfV, Intent.ACTION_DIAL, "tel:915550112");
        // The email intent carries no data URI, so lanza expects a null data string, and the
        // address is read from the EXTRA_EMAIL array instead.
        assertEquals("reservas@casapaloma.example",
                lanza(f, v, R.id.emailV, Intent.ACTION_SEND, null).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        lanza(f, v, R.id.webV, Intent.ACTION_VIEW, "http://www.casapaloma.example");
        // The share button starts a chooser; the real share intent is wrapped in EXTRA_INTENT, and
        // its text holds the message.
        Intent c = lanza(f, v, R.id.compartir, Intent.ACTION_CHOOSER, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ven a Casa Paloma. https://restaurant-app.example/casa-paloma/101", c.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(mapas.getPackageName(), lanza(f, v, R.id.navegar, Intent.ACTION_VIEW,
                "geo:40.4157,-3.7021?z=17&q=40.4157,-3.7021(Casa Paloma)").getPackage());
        // The second restaurant has no phone, email, web or chef, so those rows must be GONE
        // rather than shown empty.
        v = vista(ficha(m, "Taberna El Lúpulo"), Info.class);
        for (int id : new int[]{R.id.telfV, R.id.emailV, R.id.webV, R.id.chefV})
            assertEquals(View.GONE, v.findViewById(id).getVisibility());
    }

    @Test
    public void seguirRestaurante() throws Exception {
        View v = vista(ficha(arrancar(), "Casa Paloma"), Info.class);
        v.findViewById(R.id.seguir).performClick();
        // Without a session, the tap only shows a toast.
        assertEquals("Debes iniciar sesión para hacerte seguidor", ShadowToast.getTextOfLatestToast());
        // commit writes the session synchronously, so the next arrancar already sees the user with
        // code 2 as logged in.
        app.getSharedPreferences("SESSION", 0).edit().putBoolean("LOGIN", true).putString("CODUSER", "2").commit();
        Ficha f = ficha(arrancar(), "Casa Paloma");
        assertEquals("javi", ((Usuario) f.getIntent().getSerializableExtra("usuario")).getNick());
        v = vista(f, Info.class);
        final TextView txt = (TextView) v.findViewById(R.id.siguenosT);
        final String[] estados = {"¡Síguenos!", "Ya eres seguidor"};
        // antes is 1 if the user already follows the restaurant; n is the starting follower count,
        // parsed by num.
        int antes = t(txt).equals(estados[1]) ? 1 : 0, n = num(t(v, R.id.seguidores));
        // Two clicks toggle the state and then toggle it back. If antes is 0, the first click
        // gives e=1 and n+1 followers, and the second gives e=0 and n again. If antes is 1, the
        // count goes to n-1 and then back to n.
        for (int k = 1; k <= 2; k++) {
            v.findViewById(R.id.seguir).performClick();
            final int e = (antes + k) % 2;
            // The label is awaited through esperar before the star icon and the count are checked.
            esperar(new Callable<Boolean>() {
                public Boolean call() {
                    return t(txt).equals(estados[e]);
                }
            });
            assertEquals(e == 1 ? ic_estrella : ic_estrella_vacia, icono(v.findViewById(R.id.estrella)));
            assertEquals(n + (k == 2 ? 0 : antes == 1 ? -1 : 1), num(t(v, R.id.seguidores)));
        }
    }

    @Test
    public void fotoDelRestaurante() throws Exception {
        Ficha f = ficha(arrancar(), "Casa Paloma");
        vista(f, Info.class).findViewById(R.id.foto).performClick();
        // Tapping the photo must open Imagen with the same restaurant, and its single view must
        // fill the screen.
        Imagen i = abrir(f, Imagen.class);
        assertEquals("Casa Paloma", ((Comercio) i.getIntent().getSerializableExtra("comercio")).getNombre());
        View foto = ((ViewGroup) i.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(asList(R.id.foto, MATCH_PARENT, MATCH_PARENT), asList(foto.getId(),
                foto.getLayoutParams().width, foto.getLayoutParams().height));
    }

    @Test
    public void pestanaMenusYMenu() throws Exception {
        Ficha f = ficha(arrancar(), "Casa Paloma");
        ViewGroup l = (ViewGroup) vista(f, Menus.class).findViewById(R.id.lista_menus);
        // Headers and menus share one list, so child 2 is the weekend menu row that is clicked
        // next.
        assertEquals(asList("Menús del día", "Menú del día " + e(12.5), "Menú de fin de semana " + e(18),
                "Menús especiales", "Menú degustación " + e(35)), hijos(l));
        l.getChildAt(2).performClick();
        MenuDetalle d = abrir(f, MenuDetalle.class);
        // The price appears twice, in the header and in the footer.
        assertEquals(asList("Menú de fin de semana", e(18), "Sábados y domingos.", e(18), "IVA incluido", "Desde el 01-06-2024"),
                asList(t(d, R.id.nombre), t(d, R.id.precio_arriba), t(d, R.id.descripcion), t(d, R.id.precio), t(d, R.id.iva), t(d, R.id.fecha)));
        ViewGroup p = (ViewGroup) d.findViewById(R.id.lista_platos);
        // Each group adds three children: its title, the dish, and an icon row whose flattened
        // text is "" because it holds only ImageViews.
        assertEquals(asList("Entrantes", "Croquetas de jamón", "", "Principales", "Callos a la madrileña", "",
                "Postres", "Torrijas", ""), hijos(p));
        // Child 2 is the first dish's allergen icon row.
        assertEquals(asList(gluten_on, lacteos_on, huevos_tr), iconos(p.getChildAt(2)));
        // The icon rows at indices 2, 5 and 8 start GONE. After one tap on ver they are VISIBLE
        // (k=1), and after a second tap they are GONE again.
        for (int k = 0; k < 3; k++) {
            for (int j = 2; j < 9; j += 3) assertEquals(k == 1 ? View.VISIBLE : View.GONE, p.getChildAt(j).getVisibility());
            d.findViewById(R.id.ver).performClick();
        }
    }

    @Test
    public void pestanaCartaYPlatos() throws Exception {
        Ficha f = ficha(arrancar(), "Casa Paloma");
        ViewGroup l = (ViewGroup) vista(f, Cartas.class).findViewById(R.id.lista_secciones);
        // Carta and Bebidas are header rows, so child 1 is the Entrantes section.
        assertEquals(asList("Carta", "Entrantes 2 platos", "Principales 2 platos", "Postres 2 platos", "Bebidas",
                "Vinos 2 platos"), hijos(l));
        l.getChildAt(1).performClick();
        Platos p = abrir(f, Platos.class);
        assertEquals(asList("Entrantes", "Casa Paloma"), asList(t(p, R.id.seccion), t(p, R.id.comercio)));
        l = (ViewGroup) p.findViewById(R.id.lista_platos);
        // Each row flattens to the name plus its bar, table and terrace prices; a missing price
        // shows as "--".
        assertEquals(asList("Croquetas de jamón Barra " + e(1.8) + " Mesa " + e(2) + " Terraza " + e(2.2),
                "Ensalada mixta Barra -- Mesa " + e(8.5) + " Terraza " + e(9)), hijos(l));
        // The allergen names in the dialog each end with a comma, including the last one.
        String[] nombres = {"GLUTEN,LÁCTEOS,HUEVOS,", "HUEVOS,PESCADO,"};
        List<?>[] iconos = {asList(gluten_on, lacteos_on, huevos_tr), asList(huevos_tr, pescado_on)};
        for (int k = 0; k < 2; k++) {
            l.getChildAt(k).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's name must match the clicked row's name, and its group must be the
            // section title.
            assertEquals(asList(t(l.getChildAt(k), R.id.nombre), "Entrantes", nombres[k]),
                    asList(t(d, R.id.nombre), t(d, R.id.grupo), t(d, R.id.aler)));
            assertEquals(iconos[k], iconos(d.findViewById(R.id.lista)));
        }
    }

    @Test
    public void pestanaOfertas() throws Exception {
        // The whole Ofertas view flattens to the single empty-state message.
        assertEquals("No hay ofertas disponibles", t(vista(ficha(arrancar(), "Casa Paloma"), Ofertas.class)));
    }

    @Test // Alergenos: "P" presente, otro tipo trazas, códigos desconocidos fuera; "--" para precio 0
    public void alergenosYPrecios() throws Exception {
        // The list has one present allergen, one unknown code and one trace, in that order.
        String al = "[{codigo:GL,tipo:P},{codigo:XX,tipo:P},{codigo:LA,tipo:T}]";
        // Only precioMesa is given, so the bar and terrace prices keep their zero default.
        ArrayList<PlatoCarta> pl = new Gson().fromJson("[{nombre:Q,rutaFoto:'',precioMesa:2.5,alergenosPresentes:" + al + "}]",
                new TypeToken<ArrayList<PlatoCarta>>() {}.getType());
        Platos p = Robolectric.buildActivity(Platos.class, new Intent(app, Platos.class).putExtra("seccion", "S")
                .putExtra("comercio", "C").putExtra("platos", pl)).setup().get();
        ViewGroup l = (ViewGroup) p.findViewById(R.id.lista_platos);
        assertEquals(asList("Q Barra -- Mesa " + e(2.5) + " Terraza --"), hijos(l));
        l.getChildAt(0).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The unknown code XX is dropped from the names, and the two zero prices show "--" in the
        // dialog too.
        assertEquals(asList("GLUTEN,LÁCTEOS,", "--", e(2.5), "--"), asList(t(d, R.id.aler), t(d, R.id.precioBarra),
                t(d, R.id.precioMesa), t(d, R.id.precioTerraza)));
        assertEquals(asList(gluten_on, lacteos_tr), iconos(d.findViewById(R.id.lista)));
        // The same allergens go through MenuDetalle; child 2 (after the group title and the dish)
        // is the icon row.
        MenuDetalle m = menu("gruposPlatos:[{textoGrupo:G,platosGrupo:[{descripcion:Q,alergenosPresentes:" + al + "}]}]");
        assertEquals(asList(gluten_on, lacteos_tr), iconos(((ViewGroup) m.findViewById(R.id.lista_platos)).getChildAt(2)));
    }

    @Test // línea de fechas de MenuDetalle
    public void lineaDeFechas() throws Exception {
        // The four cases are both dates, end only, start only, and neither; null stands for a
        // hidden date line.
        String[][] casos = {{"01-01-2025", "31-01-2025", "Desde el 01-01-2025 hasta el 31-01-2025"},
                {"", "31-01-2025", "Hasta el 31-01-2025"}, {"01-01-2025", "", "Desde el 01-01-2025"}, {"", "", null}};
        for (String[] c : casos) {
            View f = menu("fechaIni:'" + c[0] + "',fechaFin:'" + c[1] + "'").findViewById(R.id.fecha);
            // The text is read only when the line is VISIBLE, so a hidden line yields null.
            assertEquals(c[2], f.getVisibility() == View.VISIBLE ? t(f) : null);
        }
    }

    @Test // títulos emparejados con sus grupos en Menús y Cartas; grupos y secciones vacíos fuera
    public void titulosConSusGrupos() throws Exception {
        // Menu group 0 is empty, so its title T1 is dropped with it. In the cartas, section S1 and
        // then S2 have no dishes, so carta 0 and title C1 go and only S3 remains.
        Comercio c = new Gson().fromJson("{menus:[[],[{nombreMenu:M,precioMenu:9,gruposPlatos:[{}]}]],titulosSeccionMenus:[T1,T2],"
                + "cartas:[[{nombre:S1,platosSeccion:[]}],[{nombre:S2,platosSeccion:[]},{nombre:S3,platosSeccion:[{}]}]],"
                + "titulosSeccionCartas:[C1,C2]}", Comercio.class);
        // A bare FragmentActivity hosts both fragments, so no Ficha or network data is involved.
        FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches both fragments at once, so vista finds their views straight away.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, Menus.newInstance(2, c))
                .add(android.R.id.content, Cartas.newInstance(3, c)).commitNow();
        assertEquals(asList("T2", "M " + e(9)), hijos(vista(a, Menus.class).findViewById(R.id.lista_menus)));
        assertEquals(asList("C2", "S3 1 platos"), hijos(vista(a, Cartas.class).findViewById(R.id.lista_secciones)));
    }

    /**
     * Builds a MenuDetalle from a default Menu with the given JSON fields written after the
     * defaults.
     */
    private MenuDetalle menu(String json) {
        // lineaDeFechas passes its own fechaIni and fechaFin after the empty ones already in these
        // defaults.
        Menu m = new Gson().fromJson("{nombreMenu:M,descripcion:D,ivaIncluido:S,fechaIni:'',fechaFin:'',gruposPlatos:[],"
                + json + "}", Menu.class);
        return Robolectric.buildActivity(MenuDetalle.class, new Intent(app, MenuDetalle.class).putExtra("menu", m)).setup().get();
    }

    /**
     * Clicks the list row at the position of nombre in filas(m). An unknown name gives index -1,
     * getChildAt returns null, and the click throws NullPointerException.
     */
    private Ficha ficha(Main m, String nombre) throws Exception {
        ((ViewGroup) m.findViewById(R.id.lista_restaurantes)).getChildAt(filas(m).indexOf(nombre)).performClick();
        Ficha f = abrir(m, Ficha.class);
        // Idling the main looper runs work the new Ficha posted, such as fragment setup, before
        // callers look up its tabs.
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    /**
     * Builds and fully sets up (create, start, resume, visible) an activity of class c from the
     * intent siguiente returns for desde and c.
     */
    private static <T extends Activity> T abrir(final Activity desde, Class<T> c) throws Exception {
        return Robolectric.buildActivity(c, siguiente(desde, c)).setup().get();
    }

    /**
     * Clicks the view and checks the action and data string of the next started activity. That
     * intent is returned so callers can read its extras.
     */
    private static Intent lanza(Activity a, View v, int id, String accion, String datos) {
        v.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(asList(accion, datos), asList(i.getAction(), i.getDataString()));
        return i;
    }

    /**
     * Returns the root view of the first attached fragment of class c, and fails with the class
     * name if there is none.
     */
    private static View vista(FragmentActivity a, Class<?> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return f.getView();
        throw new AssertionError(c.getName());
    }

    /**
     * Finds the view by id on an Activity, an AlertDialog or a View; any other type fails the cast
     * to View.
     */
    private static String t(Object o, int id) {
        return t(o instanceof Activity ? ((Activity) o).findViewById(id) : o instanceof AlertDialog
                ? ((AlertDialog) o).findViewById(id) : ((View) o).findViewById(id));
    }

    /**
     * A TextView gives its text. A ViewGroup joins the non-empty texts of its descendants
     * depth-first with single spaces, for example "Q Barra -- Mesa 2.50€ Terraza --". Anything
     * else, null included, gives "".
     */
    private static String t(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            String x = t(((ViewGroup) v).getChildAt(k));
            if (!x.isEmpty()) s += (s.isEmpty() ? "" : " ") + x;
        }
        return s;
    }

    /**
     * One flattened string per direct child, so a row and its header stay separate entries.
     */
    private static List<String> hijos(View g) {
        List<String> r = new ArrayList<>();
        for (int k = 0; k < ((ViewGroup) g).getChildCount(); k++) r.add(t(((ViewGroup) g).getChildAt(k)));
        return r;
    }

    /**
     * One drawable resource id per direct child; each child must be an ImageView.
     */
    private static List<Integer> iconos(View g) {
        List<Integer> r = new ArrayList<>();
        for (int k = 0; k < ((ViewGroup) g).getChildCount(); k++) r.add(icono(((ViewGroup) g).getChildAt(k)));
        return r;
    }

    /**
     * Reads the resource id the drawable was created from, so icons are compared by id rather than
     * by pixels.
     */
    private static int icono(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * Two decimals and a euro sign, for example 12.5 gives "12.50€". The decimal separator follows
     * the default locale.
     */
    private static String e(double x) {
        return String.format("%.2f", x) + "€";
    }

    /**
     * "Sin seguidores MH" gives 0; otherwise the leading number is read, so "2 seguidores MH"
     * gives 2.
     */
    private static int num(String s) {
        return s.startsWith("Sin") ? 0 : Integer.parseInt(s.split(" ")[0]);
    }
}
