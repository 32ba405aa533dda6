/*
 * Declares the server endpoints as a Retrofit interface. Every method is a form-encoded POST to a
 * PHP script resolved against ApiClient's base URL, and each parameter becomes one form field
 * under its @Field name. Gson turns each JSON reply into the response class named in the Call
 * type. Both login methods post to the same script; their "tipo" field and their other fields tell
 * the server which kind of login is meant.
 */
package com.calvafen.menusdehoy.api;

import com.calvafen.menusdehoy.api.response.ResponseMarcadores;
import com.calvafen.menusdehoy.api.response.ResponseSeguidor;
import com.calvafen.menusdehoy.api.response.ResponseServicio;
import com.calvafen.menusdehoy.api.response.ResponseUsuario;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The outer class only serves as a namespace for Service and the log tag.
 */
public class ApiService {

    public static final String TAG = "ApiService";

    //Peticiones web services
    public interface Service {

        //SERVICIOS MAPA DE RESTAURANTES
        @FormUrlEncoded
        @POST("app-cargar-lista-posiciones.php")
        Call<ResponseMarcadores> listaMarcadores(
                @Field("latitud") String lat,
                @Field("longitud") String lon,
                @Field("radioKm") String radioKm,
                @Field("tiposMarca") String tiposMarca,
                @Field("maxMarcas") String maxMarcas,
                @Field("tiporest") String tiporest,
                @Field("preciomenumax") String preciomenumax,
                @Field("preciomenumin") String preciomenumin,
                @Field("futbol") String futbol,
                @Field("infoalergeno") String infoalergeno,
                @Field("aptoalergicos") String aptoalergicos,
                @Field("menudiario") String menudiario,
                @Field("alacarta") String alacarta,
                @Field("accesibilidad") String accesibilidad,
                @Field("wifi") String wifi,
                @Field("regalobienvenida") String regalobienvenida,
                @Field("buscarahora") String buscarahora,
                @Field("buscarahoraComida") String buscarahoraComida,
                @Field("buscarEspecialidad") String buscarEspecialidad
        );

        //SERVICIOS PERFIL
        @FormUrlEncoded
        @POST("app-registro-users.php")
        Call<ResponseUsuario> registro(
                @Field("nombre") String nombre,
                @Field("nick") String nick,
                @Field("password") String password,
                @Field("email") String email,
                @Field("cpostal") String cpostal,
                @Field("fnac") String fnac,
                @Field("movil") String movil,
                @Field("sexo") String sexo,
                @Field("id_movil") String idMovil);

        /**
         * Expects tipo "login_normal"; the password is sent as the "pass" field in the form body.
         */
        @FormUrlEncoded
        @POST("app-login-user.php")
        Call<ResponseUsuario> login(
                @Field("tipo") String tipo,
                @Field("email") String email,
                @Field("pass") String pass);

        /**
         * Expects tipo "login_automatico"; Retrofit writes the int as text, so coduser 17 is sent
         * as coduser=17.
         */
        @FormUrlEncoded
        @POST("app-login-user.php")
        Call<ResponseUsuario> login(
                @Field("tipo") String tipo,
                @Field("coduser") int coduser);

        //SERVICIOS FICHAS
        @FormUrlEncoded
        @POST("app-cargar-ficha-restaurante.php")
        Call<ResponseServicio> ficha(
                @Field("codrest") int codrest,
                @Field("coduser") int coduser);

        /**
         * Posts to the follow endpoint with the restaurant and user codes; the reply maps to
         * ResponseSeguidor.
         */
        @FormUrlEncoded
        @POST("app-hazte-seguidor.php")
        Call<ResponseSeguidor> seguidor(
                @Field("codrest") int codrest,
                @Field("coduser") int coduser);
    }
}
