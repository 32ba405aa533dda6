/*
 * Servidor de pruebas que sustituye a la API web de restaurantes: los cinco endpoints PHP que
 * llama ApiService (app-cargar-lista-posiciones, app-cargar-ficha-restaurante, app-registro-users,
 * app-login-user y app-hazte-seguidor, bajo /apprest/), para desarrollo y tests. Escucha en
 * 127.0.0.1, calcula cada respuesta a partir de la petición y de datos.json, y sirve las imágenes
 * de img/ en /img/NOMBRE. Usuarios y seguidores viven en memoria mientras el servidor corre.
 * Carpeta de datos: stubs/api (relativa al directorio de trabajo) o la propiedad servidor.datos.
 */
package servidor;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.*;

public class ServidorApi {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] FLAGS = {"futbol", "infoalergeno", "aptoalergicos", "menudiario",
            "alacarta", "accesibilidad", "wifi", "regalobienvenida"};
    private static final String[] NOTAS = {"calidad", "cantidad", "precio", "atencion", "limpieza",
            "presentacion", "acceso", "aparcamiento"};
    private static final String[] CAMPOS_USUARIO = {"nombre", "nick", "email", "cpostal", "fnac",
            "movil", "sexo", "id_movil"};
    private static final List<String> IMAGENES = Arrays.asList("logo", "foto", "rutaFoto", "imagenSeccion");
    private static boolean traza = false;

    private final File carpeta;
    private final JsonObject datos;
    private final List<JsonObject> restaurantes = new ArrayList<JsonObject>();
    private final List<JsonObject> usuarios = new ArrayList<JsonObject>();
    private final Map<Integer, Set<Integer>> seguidores = new HashMap<Integer, Set<Integer>>();
    private int siguienteCodUser = 1;
    private int puerto;

    /** Error con su estado HTTP; se responde como {"error": mensaje}. */
    private static class ErrorApi extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int estado;

        ErrorApi(int estado, String mensaje) {
            super(mensaje);
            this.estado = estado;
        }
    }

    public static void main(String[] args) {
        traza = true;
        int p = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API de pruebas en http://127.0.0.1:" + p + "/apprest/");
    }

    /** Arranca un servidor con los datos recién leídos en 127.0.0.1:puerto (0 = libre); da el puerto. */
    public static int iniciar(int puerto) {
        try {
            final ServidorApi api = new ServidorApi(new File(System.getProperty("servidor.datos", "stubs/api")));
            HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
            api.puerto = servidor.getAddress().getPort();
            servidor.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    api.atender(ex);
                }
            });
            servidor.start();
            return api.puerto;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ServidorApi(File carpeta) throws IOException {
        this.carpeta = carpeta;
        File fichero = new File(carpeta, "datos.json");
        if (!fichero.isFile())
            throw new IOException("No se encuentra " + fichero.getAbsolutePath() + " (propiedad servidor.datos)");
        datos = GSON.fromJson(new String(leer(new FileInputStream(fichero)), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement u : datos.getAsJsonArray("usuarios")) {
            usuarios.add(u.getAsJsonObject());
            siguienteCodUser = Math.max(siguienteCodUser, u.getAsJsonObject().get("coduser").getAsInt() + 1);
        }
        for (JsonElement e : datos.getAsJsonArray("restaurantes")) {
            JsonObject r = e.getAsJsonObject();
            restaurantes.add(r);
            Set<Integer> s = new LinkedHashSet<Integer>();
            if (r.has("seguidoresIniciales"))
                for (JsonElement c : r.getAsJsonArray("seguidoresIniciales")) s.add(c.getAsInt());
            seguidores.put(r.get("codigo").getAsInt(), s);
        }
    }

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        try {
            if (ruta.startsWith("/img/")) {
                File f = new File(new File(carpeta, "img"), ruta.substring(5));
                if (!f.getName().matches("[A-Za-z0-9._-]+\\.png") || !f.isFile())
                    throw new ErrorApi(404, "Sin imagen " + ruta);
                enviar(ex, 200, "image/png", leer(new FileInputStream(f)));
                return;
            }
            if (!ruta.startsWith("/apprest/")) throw new ErrorApi(404, "Ruta desconocida: " + ruta);
            if (!"POST".equals(ex.getRequestMethod())) throw new ErrorApi(405, "Solo POST");
            Map<String, String> f = formulario(new String(leer(ex.getRequestBody()), StandardCharsets.UTF_8));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + puerto);
            JsonObject r;
            if (ruta.equals("/apprest/app-cargar-lista-posiciones.php")) r = listaPosiciones(f, base);
            else if (ruta.equals("/apprest/app-cargar-ficha-restaurante.php")) r = ficha(f, base);
            else if (ruta.equals("/apprest/app-registro-users.php")) r = registro(f);
            else if (ruta.equals("/apprest/app-login-user.php")) r = login(f);
            else if (ruta.equals("/apprest/app-hazte-seguidor.php")) r = seguidor(f);
            else throw new ErrorApi(404, "Ruta desconocida: " + ruta);
            enviar(ex, 200, "application/json; charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
        } catch (ErrorApi e) {
            JsonObject o = new JsonObject();
            o.addProperty("error", e.getMessage());
            enviar(ex, e.estado, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            enviar(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void enviar(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        if (traza) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + estado);
        ex.getResponseHeaders().set("Content-Type", tipo);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(estado, head ? -1 : cuerpo.length);
        if (!head) ex.getResponseBody().write(cuerpo);
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        } finally {
            in.close();
        }
        return b.toByteArray();
    }

    /** Campos de un cuerpo form-urlencoded, decodificados como UTF-8. */
    private static Map<String, String> formulario(String cuerpo) throws IOException {
        Map<String, String> campos = new HashMap<String, String>();
        for (String par : cuerpo.split("&")) {
            int i = par.indexOf('=');
            if (!par.isEmpty())
                campos.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), "UTF-8"));
        }
        return campos;
    }

    private static String texto(Map<String, String> f, String campo) {
        return f.containsKey(campo) ? f.get(campo).trim() : "";
    }

    /** Número del campo (admite coma decimal), o null si viene vacío. */
    private static Double numero(Map<String, String> f, String campo) {
        String v = texto(f, campo).replace(',', '.');
        try {
            return v.isEmpty() ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            throw new ErrorApi(400, "Valor no numérico en " + campo + ": " + v);
        }
    }

    private static int entero(Map<String, String> f, String campo) {
        Double d = numero(f, campo);
        if (d == null) throw new ErrorApi(400, "Falta " + campo);
        return d.intValue();
    }

    private static String cadena(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** Minúsculas y sin tildes, para que "jamon" encuentre "Jamón". */
    private static String normal(String s) {
        return Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private JsonObject restaurante(int codigo) {
        for (JsonObject r : restaurantes)
            if (r.get("codigo").getAsInt() == codigo) return r;
        throw new ErrorApi(404, "Restaurante desconocido: " + codigo);
    }

    private static List<JsonObject> hijos(JsonObject o, String lista) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        if (o.has(lista))
            for (JsonElement e : o.getAsJsonArray(lista)) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<JsonObject> menus(JsonObject r) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement grupo : r.getAsJsonArray("menus"))
            for (JsonElement m : grupo.getAsJsonArray()) l.add(m.getAsJsonObject());
        return l;
    }

    /** Si algún plato de la carta (nombre) o de los menús (descripcion) contiene q. */
    private static boolean tienePlato(JsonObject r, String q) {
        for (JsonElement grupo : r.getAsJsonArray("cartas"))
            for (JsonElement s : grupo.getAsJsonArray())
                for (JsonObject p : hijos(s.getAsJsonObject(), "platosSeccion"))
                    if (normal(cadena(p, "nombre")).contains(q)) return true;
        for (JsonObject m : menus(r))
            for (JsonObject g : hijos(m, "gruposPlatos"))
                for (JsonObject p : hijos(g, "platosGrupo"))
                    if (normal(cadena(p, "descripcion")).contains(q)) return true;
        return false;
    }

    private static boolean cumple(JsonObject r, Map<String, String> f, Double pMin, Double pMax) {
        String tipo = texto(f, "tiporest").toUpperCase(Locale.ROOT);
        if (!cadena(r, "tipo").toUpperCase(Locale.ROOT).contains(tipo)) return false;
        if (pMin != null || pMax != null) {
            boolean alguno = false;
            for (JsonObject m : menus(r)) {
                double p = m.get("precioMenu").getAsDouble();
                alguno |= (pMin == null || p >= pMin) && (pMax == null || p <= pMax);
            }
            if (!alguno) return false;
        }
        for (String flag : FLAGS) {
            String v = texto(f, flag);
            if (!v.isEmpty() && !v.equalsIgnoreCase(cadena(r.getAsJsonObject("filtros"), flag))) return false;
        }
        String q = normal(texto(f, "buscarahora"));
        String donde = cadena(r, "nombre") + " | " + cadena(r, "domicilio") + " | " + cadena(r, "poblacion");
        if (!normal(donde).contains(q)) return false;
        q = normal(texto(f, "buscarahoraComida"));
        if (!q.isEmpty() && !tienePlato(r, q)) return false;
        return normal(cadena(r, "especialidad")).contains(normal(texto(f, "buscarEspecialidad")));
    }

    private JsonObject listaPosiciones(Map<String, String> f, String base) {
        Double lat = numero(f, "latitud"), lon = numero(f, "longitud");
        if (lat == null || lon == null) throw new ErrorApi(400, "Faltan latitud y longitud");
        Double radio = numero(f, "radioKm"), max = numero(f, "maxMarcas");
        Double pMin = numero(f, "preciomenumin"), pMax = numero(f, "preciomenumax");
        final Map<JsonObject, Double> distancias = new IdentityHashMap<JsonObject, Double>();
        List<JsonObject> encontrados = new ArrayList<JsonObject>();
        for (JsonObject r : restaurantes) {
            double la1 = Math.toRadians(lat), la2 = Math.toRadians(r.get("latitud").getAsDouble());
            double dLon = Math.toRadians(r.get("longitud").getAsDouble() - lon);
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
            double d = 2 * 6371.0 * Math.asin(Math.sqrt(h));  // haversine, en km
            if ((radio == null || d <= radio) && cumple(r, f, pMin, pMax)) {
                distancias.put(r, d);
                encontrados.add(r);
            }
        }
        Collections.sort(encontrados, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distancias.get(a), distancias.get(b));
            }
        });
        JsonArray marcadores = new JsonArray();
        for (JsonObject r : encontrados) {
            if (max != null && marcadores.size() >= max) break;
            double d = distancias.get(r);
            JsonObject m = new JsonObject();
            m.addProperty("codigo", r.get("codigo").getAsInt());
            m.addProperty("nombre", cadena(r, "nombre"));
            m.addProperty("domicilio", cadena(r, "domicilio"));
            m.add("latitud", r.get("latitud"));
            m.add("longitud", r.get("longitud"));
            m.addProperty("distancia", d < 1 ? Math.round(d * 1000) + " m" : String.format(Locale.ROOT, "%.1f km", d));
            marcadores.add(m);
        }
        JsonObject o = new JsonObject();
        o.add("MARCADORES", marcadores);
        o.addProperty("C", "OK");
        o.addProperty("MOSTRAR_POPUP", "S".equalsIgnoreCase(cadena(datos, "mostrarPopup")) ? "S" : "N");
        o.addProperty("URL_IMG", base + "/img/" + cadena(datos, "imagenPopup"));
        return o;
    }

    private synchronized JsonObject ficha(Map<String, String> f, String base) {
        int codigo = entero(f, "codrest");
        JsonObject r = restaurante(codigo), c = new JsonObject(), p = new JsonObject();
        c.addProperty("codigo", codigo);
        for (String k : new String[]{"nombre", "logo", "foto", "domicilio", "poblacion", "provincia"})
            c.addProperty(k, cadena(r, k));
        c.addProperty("telefono", r.has("telefono") ? r.get("telefono").getAsLong() : 0L);
        for (String k : new String[]{"email", "web", "descripcion", "chef"})
            c.addProperty(k, cadena(r, k));
        c.addProperty("urlAmigable", "https://restaurant-app.example/" + cadena(r, "slug") + "/" + codigo);
        JsonObject notas = r.getAsJsonObject("puntuacion");
        double suma = 0;
        for (String k : NOTAS) {
            double v = notas.has(k) ? notas.get(k).getAsDouble() : 0;
            suma += v;
            p.addProperty(k, String.format(Locale.ROOT, "%.1f", v));
        }
        p.addProperty("media", String.format(Locale.ROOT, "%.1f", suma / NOTAS.length));
        p.addProperty("numero", String.valueOf(notas.has("numero") ? notas.get("numero").getAsInt() : 0));
        c.add("puntuacion", p);
        c.add("latitud", r.get("latitud"));
        c.add("longitud", r.get("longitud"));
        for (String k : new String[]{"menusOfrecidos", "serviciosOfrecidos", "respSocial", "menus",
                "titulosSeccionMenus", "cartas", "titulosSeccionCartas"})
            c.add(k, r.has(k) ? r.get(k).deepCopy() : new JsonArray());
        Set<Integer> s = seguidores.get(codigo);
        Double coduser = numero(f, "coduser");
        c.addProperty("esSeguidor", coduser != null && s.contains(coduser.intValue()) ? "S" : "N");
        c.addProperty("seguidores", String.valueOf(s.size()));
        urlsImagenes(c, base);
        JsonObject o = new JsonObject();
        o.add("SERVICIO", c);
        o.addProperty("C", "OK");
        return o;
    }

    /** Los nombres de imagen sin http pasan a ser URL de este servidor (/img/NOMBRE). */
    private static void urlsImagenes(JsonElement e, String base) {
        if (e.isJsonArray())
            for (JsonElement x : e.getAsJsonArray()) urlsImagenes(x, base);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (String k : new ArrayList<String>(o.keySet())) {
            String v = IMAGENES.contains(k) ? o.get(k).getAsString() : "";
            if (!v.isEmpty() && !v.startsWith("http")) o.addProperty(k, base + "/img/" + v);
            else urlsImagenes(o.get(k), base);
        }
    }

    private static JsonObject respuestaUsuario(JsonObject u) {
        JsonObject c = new JsonObject(), o = new JsonObject();
        c.addProperty("coduser", u.get("coduser").getAsInt());
        for (String k : CAMPOS_USUARIO) c.addProperty(k, cadena(u, k));
        o.add("USUARIO", c);
        return o;
    }

    private JsonObject usuario(int coduser) {
        for (JsonObject u : usuarios)
            if (u.get("coduser").getAsInt() == coduser) return u;
        throw new ErrorApi(404, "Usuario desconocido: " + coduser);
    }

    private synchronized JsonObject registro(Map<String, String> f) {
        String nick = texto(f, "nick"), email = texto(f, "email");
        if (nick.isEmpty() || email.isEmpty() || texto(f, "password").isEmpty())
            throw new ErrorApi(400, "Faltan nick, email o password");
        for (JsonObject u : usuarios) {
            if (cadena(u, "nick").equalsIgnoreCase(nick)) throw new ErrorApi(409, "El nick ya está en uso");
            if (cadena(u, "email").equalsIgnoreCase(email)) throw new ErrorApi(409, "El email ya está registrado");
        }
        JsonObject u = new JsonObject();
        u.addProperty("coduser", siguienteCodUser++);
        for (String k : CAMPOS_USUARIO) u.addProperty(k, texto(f, k));
        u.addProperty("password", f.get("password"));
        usuarios.add(u);
        return respuestaUsuario(u);
    }

    private synchronized JsonObject login(Map<String, String> f) {
        String tipo = texto(f, "tipo");
        if (tipo.equals("login_automatico")) return respuestaUsuario(usuario(entero(f, "coduser")));
        if (!tipo.equals("login_normal")) throw new ErrorApi(400, "Tipo de login desconocido: " + tipo);
        for (JsonObject u : usuarios)
            if (cadena(u, "email").equalsIgnoreCase(texto(f, "email")) && cadena(u, "password").equals(f.get("pass")))
                return respuestaUsuario(u);
        throw new ErrorApi(401, "Email o contraseña incorrectos");
    }

    private synchronized JsonObject seguidor(Map<String, String> f) {
        int codrest = entero(f, "codrest");
        restaurante(codrest);
        int coduser = usuario(entero(f, "coduser")).get("coduser").getAsInt();
        Set<Integer> s = seguidores.get(codrest);
        boolean sigue = s.add(coduser);
        if (!sigue) s.remove(coduser);
        JsonObject o = new JsonObject();
        o.addProperty("respuesta", sigue ? "Seguidor" : "No es seguidor");
        o.addProperty("seguidores", String.valueOf(s.size()));
        return o;
    }
}
