/*
 * Shows a restaurant's detail card from a Comercio passed in the fragment arguments: logo,
 * address, rating, contact fields, photo, chef, service icons and follow state. onCreateView fills
 * each field and hides the block of any empty one, wiring taps to dial, mail, browse, share,
 * navigate or open the photo. Service lists are laid out in rows by rellenarIconos and nuevaFila.
 * The follow button calls seguidor only while SessionManager reports a login, and the async reply
 * updates the same follow views that onCreateView first set from the Comercio.
 */
package com.calvafen.menusdehoy.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calvafen.menusdehoy.Imagen;
import com.calvafen.menusdehoy.R;
import com.calvafen.menusdehoy.api.ApiClient;
import com.calvafen.menusdehoy.api.response.ResponseSeguidor;
import com.calvafen.menusdehoy.model.Comercio;
import com.calvafen.menusdehoy.model.Puntuacion;
import com.calvafen.menusdehoy.model.Servicio;
import com.calvafen.menusdehoy.model.Usuario;
import com.calvafen.menusdehoy.utils.SessionManager;
import com.calvafen.menusdehoy.utils.U;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Info extends Fragment
{
    private static final String ARG_SECTION_NUMBER = "section_number";
    private View v;
    private LinearLayout fila;
    private Comercio comercio;
    boolean isImageFitToScreen;
    private Usuario usuario;
    private SessionManager sesion;

    public Info() {
    }

    /**
     * Both the Comercio and the Usuario go into the arguments; the Usuario supplies the user code
     * sent when following.
     */
    public static Info newInstance(int sectionNumber, Comercio c, Usuario u) {
        Info fragment = new Info();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable("comercio", c);
        args.putSerializable("usuario", u);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        v = inflater.inflate(R.layout.ficha, container, false);

        sesion = new SessionManager(getActivity());
        Bundle extras = getArguments();
        comercio = (Comercio) extras.getSerializable("comercio");
        usuario = (Usuario) extras.getSerializable("usuario");

        ImageView logo = (ImageView) v.findViewById(R.id.logo);
        // A logo URL naming the placeholder image is not loaded, leaving the layout's default;
        // other logos show no_logo until Glide finishes loading.
        if (!comercio.getLogo().contains("sin-logo.png")) {
            Glide.with(this).load(comercio.getLogo())
                    .placeholder(R.drawable.no_logo)         // optional
                    .into(logo);
        }
        Puntuacion puntuacion = comercio.getPuntuacion();
        ((TextView) v.findViewById(R.id.nombre)).setText(comercio.getNombre());
        ((TextView) v.findViewById(R.id.direccion)).setText(U.formatText(comercio.getDomicilio() + ", " + comercio.getPoblacion() + ", " + comercio.getProvincia()));
        // A missing rating record shows zero stars.
        if (puntuacion != null)
            ((RatingBar) v.findViewById(R.id.puntuacion)).setRating(puntuacion.getMedia());
        else ((RatingBar) v.findViewById(R.id.puntuacion)).setRating(0);
        // The phone number is turned into text, and "0" means no phone, so its row is hidden; the
        // dial listener is still attached but the row cannot be seen.
        final String telefono = String.valueOf(comercio.getTelefono());
        if (!telefono.equals("0")) {
            ((TextView) v.findViewById(R.id.telf)).setText(telefono);
        } else v.findViewById(R.id.telfV).setVisibility(View.GONE);
        v.findViewById(R.id.telfV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL with the tel: scheme only opens the dialer with the number filled
                // in; it does not place the call.
                String p = "tel:" + telefono;
                i.setData(Uri.parse(p));
                startActivity(i);
            }
        });
        String email = comercio.getEmail();
        if (!email.isEmpty()) {
            ((TextView) v.findViewById(R.id.email)).setText(email);
        } else v.findViewById(R.id.emailV).setVisibility(View.GONE);
        v.findViewById(R.id.emailV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address goes in EXTRA_EMAIL as an array, the form ACTION_SEND expects, with
                // a plain-text type so mail and other share apps can take it.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{comercio.getEmail()});
                startActivity(i);
            }
        });
        final String web = comercio.getWeb();
        if (!web.isEmpty()) {
            ((TextView) v.findViewById(R.id.web)).setText(web);
        } else v.findViewById(R.id.webV).setVisibility(View.GONE);
        v.findViewById(R.id.webV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+web));
                startActivity(browserIntent);
            }
        });
        String descripcion = comercio.getDescripcion();
        if (!descripcion.isEmpty()) {
            ((TextView) v.findViewById(R.id.descripcion)).setText(descripcion);
        } else v.findViewById(R.id.descripcionV).setVisibility(View.GONE);

        ImageView foto = (ImageView) v.findViewById(R.id.foto);
        if (!comercio.getFoto().isEmpty()) {
            Glide.with(this).load(comercio.getFoto())
                    .into(foto);
        }
        String chef = comercio.getChef();
        if (!chef.isEmpty()) {
            ((TextView) v.findViewById(R.id.chef)).setText("Nuestro Chef: " + chef);
        } else v.findViewById(R.id.chefV).setVisibility(View.GONE);

        // Stays true only if all three lists are empty, in which case the shared services heading
        // is hidden too.
        boolean serviciosVacios = true;
        if (comercio.getMenusOfrecidos().isEmpty())
            v.findViewById(R.id.menusV).setVisibility(View.GONE);
        else {serviciosVacios=false;rellenarIconos(comercio.getMenusOfrecidos(), R.id.lista_menus);}
        if (comercio.getServiciosOfrecidos().isEmpty())
            v.findViewById(R.id.serviciosV).setVisibility(View.GONE);
        else {serviciosVacios=false;rellenarIconos(comercio.getServiciosOfrecidos(), R.id.lista_servicios);}
        if (comercio.getRespSocial().isEmpty())
            v.findViewById(R.id.respSocialV).setVisibility(View.GONE);
        else {serviciosVacios=false;rellenarIconos(comercio.getRespSocial(), R.id.lista_resp_social);}
        if(serviciosVacios) v.findViewById(R.id.serviciosT).setVisibility(View.GONE);

        v.findViewById(R.id.compartir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compartir();
            }
        });
        v.findViewById(R.id.navegar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The geo URI centres the map at zoom 17 and drops a pin labelled with the
                // restaurant name, e.g. geo:40.4,-3.7?z=17&q=40.4,-3.7(Name).
                Uri gmmIntentUri = Uri.parse("geo:" + comercio.getLatitud() + "," + comercio.getLongitud() + "?z=17&q=" + comercio.getLatitud() + "," + comercio.getLongitud() + "("+ comercio.getNombre()+ ")");
                Log.w("URI", gmmIntentUri.toString());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // The intent is limited to the Google Maps app and started only if that app
                // resolves it, so without it the tap does nothing.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });

        v.findViewById(R.id.seguir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following needs a logged-in session; the user code comes from the Usuario in the
                // arguments, not from SessionManager.
                if(sesion.isLogin())
                {
                    seguidor(comercio.getCodigorRestaurante(), usuario.getCodUser());
                }
                else Toast.makeText(getActivity(),"Debes iniciar sesión para hacerte seguidor",Toast.LENGTH_LONG).show();
            }
        });
        // The initial follow state comes from the Comercio; seguidor later rewrites the same three
        // views from the server reply.
        if(comercio.esSeguidorUsuario())
        {
            ((TextView) v.findViewById(R.id.siguenosT)).setText("Ya eres seguidor");
            ((ImageView) v.findViewById(R.id.estrella)).setImageDrawable(getResources().getDrawable(R.drawable.ic_estrella));
            ((TextView) v.findViewById(R.id.seguidores)).setText(comercio.getSeguidoresString());
        }
        else {
            ((TextView) v.findViewById(R.id.siguenosT)).setText("¡Síguenos!");
            ((ImageView) v.findViewById(R.id.estrella)).setImageDrawable(getResources().getDrawable(R.drawable.ic_estrella_vacia));
            ((TextView) v.findViewById(R.id.seguidores)).setText(comercio.getSeguidoresString());
        }

        v.findViewById(R.id.foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                Intent i = new Intent(getActivity(), Imagen.class);
                b.putSerializable("comercio", comercio);
                i.putExtras(b);
                startActivity(i);
            }
        });

        return v;
    }

    public void compartir()
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Ven a " + comercio.getNombre() + ". " + comercio.getUrlAmigable());
        startActivity(Intent.createChooser(shareIntent, "Compartir restaurante"));
    }

    /**
     * tipo is the id of the container that receives the rows. Each Servicio becomes an inflated
     * icon with its caption, and rows hold six icons. With eight items, the counter reaches 6 on
     * the sixth, so that row is added and a new one begun; items seven and eight fill the second
     * row, which the final addView adds. A count that is a multiple of six leaves an empty row at
     * the end.
     */
    public void rellenarIconos(List<Servicio> lista, int tipo)
    {
        LayoutInflater linf = LayoutInflater.from(getActivity());
        LinearLayout lMenus = (LinearLayout) v.findViewById(tipo);

        fila=nuevaFila();
        int i=1;
        for(int j=0;j<lista.size();j++)
        {
            Servicio s = lista.get(j);
            // This local v shadows the fragment's root view field only inside the loop; the
            // container was already looked up from the field before the loop.
            View v = linf.inflate(R.layout.servicio, null);
            TextView leyenda = (TextView) v.findViewById(R.id.leyenda);
            leyenda.setText(s.getLeyenda());
            int id = s.getIcono(getActivity());
            // When getIcono returns 0, the icon view keeps whatever image the servicio layout
            // sets.
            if(id!=0) {
                ImageView icono = (ImageView) v.findViewById(R.id.icono);
                icono.setImageDrawable(getResources().getDrawable(id));
            }
            fila.addView(v);
            // six icons per row
            if(i==6){i=1;lMenus.addView(fila);fila=nuevaFila();}
            else i++;
        }
        lMenus.addView(fila);
    }

    /**
     * Each row is a horizontal LinearLayout filling the width with a top margin of 10; setMargins
     * takes pixels, not dp.
     */
    public LinearLayout nuevaFila()
    {
        LinearLayout f = new LinearLayout(getActivity());
        f.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,10,0,0);
        f.setLayoutParams(params);
        return f;
    }

    /**
     * Shows an indeterminate progress dialog that the back key cannot dismiss, then sends the
     * follow request asynchronously through ApiClient; the dialog is cancelled at the end of each
     * callback branch.
     */
    public void seguidor(int codrest, int coduser)
    {
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "Siguiendo...", true);
        ApiClient apiClient = ApiClient.getInstance();
        Call<ResponseSeguidor> call = apiClient.seguidor(codrest, coduser);
        call.enqueue(new Callback<ResponseSeguidor>() {
            @Override
            public void onResponse(Call<ResponseSeguidor> call, Response<ResponseSeguidor> response) {
                Log.w("RESPONSE", String.valueOf(response.body()));
                if (response.isSuccessful()) {
                    String respuesta = response.body().getRespuesta();
                    // The reply text chooses the displayed state: "Seguidor" shows the filled star
                    // and "No es seguidor" the empty one, each with the follower count from the
                    // reply; any other text leaves the views as they were.
                    switch(respuesta)
                    {
                        case "Seguidor":
                            ((TextView) v.findViewById(R.id.siguenosT)).setText("Ya eres seguidor");
                            ((ImageView) v.findViewById(R.id.estrella)).setImageDrawable(getResources().getDrawable(R.drawable.ic_estrella));
                            ((TextView) v.findViewById(R.id.seguidores)).setText(response.body().getSeguidores());
                            break;
                        case "No es seguidor":
                            ((TextView) v.findViewById(R.id.siguenosT)).setText("¡Síguenos!");
                            ((ImageView) v.findViewById(R.id.estrella)).setImageDrawable(getResources().getDrawable(R.drawable.ic_estrella_vacia));
                            ((TextView) v.findViewById(R.id.seguidores)).setText(response.body().getSeguidores());
                            break;
                    }
                    dialog.cancel();
                } else{
                    Toast.makeText(getActivity(), "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            }

            @Override
            public void onFailure(Call<ResponseSeguidor> call, Throwable t) {
                // onFailure covers network errors and failures to build or parse the call; the
                // request URL and message are logged before the toast.
                Log.w("RESPONSE", call.request().url().toString());
                Log.w("RESPONSE ERROR", String.valueOf(t.getMessage()));
                Toast.makeText(getActivity(), "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
    }
}
