/*
 * Builds one Retrofit instance with Gson conversion and an OkHttp client that logs requests, then
 * wraps the ApiService.Service endpoints in typed methods. Callers get the shared object from
 * getInstance and call a method to receive an unexecuted Call, which they enqueue or execute
 * themselves. Each method creates a service proxy from the shared Retrofit and adapts its
 * arguments, for example turning numbers into strings or unpacking a Usuario into form fields. The
 * two login overloads differ only in the "tipo" value and the fields they send.
 */
package com.calvafen.menusdehoy.api;

import com.calvafen.menusdehoy.api.response.ResponseMarcadores;
import com.calvafen.menusdehoy.api.response.ResponseSeguidor;
import com.calvafen.menusdehoy.api.response.ResponseServicio;
import com.calvafen.menusdehoy.api.response.ResponseUsuario;
import com.calvafen.menusdehoy.model.Usuario;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Configured once in the constructor; every request method depends on it.
     */
    Retrofit retrofit;
    /**
     * Lazily created shared instance, returned by getInstance.
     */
    private static ApiClient instance = null;
    boolean success = false;
    // The system property menusdehoy.api points the app at another server, such as the stand-in in stubs/.
    private static final String BASE_URL = System.getProperty("menusdehoy.api", "https://api.restaurant-app.example/apprest/");

    public ApiClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Only request lines are logged, so form bodies with passwords stay out of the log
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        // Retrofit requires the base URL to end with "/", so a menusdehoy.api value without a
        // trailing slash makes this build throw IllegalArgumentException. The relative paths such
        // as "app-login-user.php" resolve against it.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(BASE_URL)
                .client(httpClient.build())
                .build();
    }

    /**
     * The first call pays for building the OkHttp and Retrofit clients; later calls reuse that
     * object.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * The coordinates, radius and count are sent as text, for example lat 40.4168 gives "40.4168",
     * radio 2.0 gives "2.0" and maxMarcas 50 gives "50". The filter strings pass through
     * unchanged, and Retrofit leaves any null filter out of the form body.
     */
    public Call<ResponseMarcadores> listaMarcadores(double lat, double lon, double radio, String tiposMarca, int maxMarcas, String tiporest, String preciomenumax, String preciomenumin, String futbol, String infoalergeno, String aptoalergicos, String menudiario, String alacarta, String accesibilidad, String wifi, String regalobienvenida, String buscarahora, String buscarahoraComida, String buscarEspecialidad) {
        ApiService.Service service = retrofit.create(ApiService.Service.class);

        return service.listaMarcadores(String.valueOf(lat), String.valueOf(lon), String.valueOf(radio),
                tiposMarca,String.valueOf(maxMarcas),tiporest,preciomenumax,preciomenumin,futbol,infoalergeno,aptoalergicos,menudiario,alacarta,accesibilidad,wifi,regalobienvenida,buscarahora,buscarahoraComida,buscarEspecialidad);
    }

    public Call<ResponseServicio> ficha(int coderest, int codeuser)
    {
        ApiService.Service service = retrofit.create(ApiService.Service.class);

        return service.ficha(coderest, codeuser);
    }

    /**
     * The arguments are positional and must follow the interface's order: getCP fills "cpostal",
     * getFechaNac fills "fnac" and getTelefono fills "movil".
     */
    public Call<ResponseUsuario> registro(Usuario usuario)
    {
        ApiService.Service service = retrofit.create(ApiService.Service.class);

        return service.registro(usuario.getNombre(), usuario.getNick(), usuario.getPassword(), usuario.getEmail(), usuario.getCP(), usuario.getFechaNac(), usuario.getTelefono(), usuario.getSexo(), usuario.getIdMovil());
    }

    /**
     * Automatic login by user code, as Intro uses it; the server tells it apart through tipo
     * "login_automatico".
     */
    public Call<ResponseUsuario> login(int coduser)
    {
        ApiService.Service service = retrofit.create(ApiService.Service.class);

        return service.login("login_automatico", coduser);
    }

    /**
     * Credential login posts tipo "login_normal" with the email and password.
     */
    public Call<ResponseUsuario> login(String email, String pass)
    {
        ApiService.Service service = retrofit.create(ApiService.Service.class);

        return service.login("login_normal", email, pass);
    }

    public Call<ResponseSeguidor> seguidor(int codrest, int coduser)
    {
        ApiService.Service service = retrofit.create(ApiService.Service.class);

        return service.seguidor(codrest, coduser);
    }
}
