/*
 * Chooses the app's first screen. If the session says a user is stored, it logs that user in again
 * by user code through ApiClient, without a password, and opens Main with the returned user.
 * Otherwise it opens Main at once. An HTTP error or a network failure clears the session and opens
 * Main without a user. Every path finishes Intro, so Back never returns to it.
 */
package com.calvafen.menusdehoy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.widget.Toast;

import com.calvafen.menusdehoy.api.ApiClient;
import com.calvafen.menusdehoy.api.response.ResponseUsuario;
import com.calvafen.menusdehoy.model.Usuario;
import com.calvafen.menusdehoy.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Intro extends AppCompatActivity {

    private SessionManager sesion;
    private Usuario usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This is a process-wide flag, set before super.onCreate so it is in effect before any
        // view is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);

        sesion = new SessionManager(this);

        if(sesion.isLogin())
        {
            Log.w("CODUSER", sesion.getCodUser()+ "");
            // The login is asynchronous, so Intro stays on screen until one of the callbacks below
            // starts Main.
            login(sesion.getCodUser());
        }
        else
        {
            Intent i = new Intent(Intro.this, Main.class);
            startActivity(i);
            // Finishing removes Intro from the back stack.
            finish();
        }
    }

    public void login(int coduser)
    {
        ApiClient ac = ApiClient.getInstance();

        Call<ResponseUsuario> call = ac.login(coduser);

        // Retrofit on Android runs these callbacks on the main thread, which is what lets them
        // show a Toast and start activities directly.
        call.enqueue(new Callback<ResponseUsuario>() {

            @Override
            public void onResponse(Call<ResponseUsuario> call, Response<ResponseUsuario> response) {
                Log.w("RESPONSE", String.valueOf(response.body()));
                // isSuccessful only means an HTTP 2xx status; the body has already been parsed by
                // Gson into ResponseUsuario.
                if (response.isSuccessful()) {

                    usuario = response.body().getUsuario();
                    //Si el login se ha realizado con éxito se obtiene usuario:
                    Toast.makeText(Intro.this, "Bienvenido a Comida Cerca, "+ usuario.getNick(), Toast.LENGTH_SHORT).show();

                    Bundle b = new Bundle();
                    Intent i = new Intent(Intro.this, Main.class);
                    // Main reads the user back as a Serializable extra under the key "usuario",
                    // and the session is updated with the fresh server copy.
                    b.putSerializable("usuario", usuario);
                    sesion.setLoginIn(usuario);
                    i.putExtras(b);
                    startActivity(i);
                    finish();
                }
                else
                {
                    Toast.makeText(Intro.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                    // The stored session is dropped and Main opens with no user extra, the same
                    // outcome as a network failure.
                    sesion.setLoginOut();
                    Intent i = new Intent(Intro.this, Main.class);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseUsuario> call, Throwable t) {

                Log.w("RESPONSE", call.request().url().toString());
                Log.w("RESPONSE ERROR", String.valueOf(t.getMessage()));
                Toast.makeText(Intro.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                sesion.setLoginOut();
                Intent i = new Intent(Intro.this, Main.class);
                startActivity(i);
                finish();
            }
        });
    }
}
