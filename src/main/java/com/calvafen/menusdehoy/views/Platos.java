/*
 * Shows the dishes of one menu section, reading the section name, the business name and a
 * PlatoCarta list from the intent extras. It sets up a toolbar whose back arrow closes the screen.
 * It then inflates one row per dish, with a Glide-loaded photo and bar, table and terrace prices.
 * Tapping a row calls verPlato, which repeats that data in a dialog. The dialog also lists each
 * allergen by name and shows its icon, matched against the Alergenos catalog by code. addAlergeno
 * builds each icon view.
 */
package com.calvafen.menusdehoy.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvafen.menusdehoy.R;
import com.calvafen.menusdehoy.model.Alergenos;
import com.calvafen.menusdehoy.model.PlatoCarta;

import java.util.ArrayList;
import java.util.List;

public class Platos extends AppCompatActivity {
    private Toolbar toolbar;
    private String seccion;
    private String comercio;
    private List<PlatoCarta> platoCartas;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.platos);

        // The caller must put all three keys. If the intent has no extras, extras is null and the
        // next line fails.
        Bundle extras = getIntent().getExtras();
        seccion = extras.getString("seccion");
        comercio = extras.getString("comercio");
        // Unchecked cast. The sender must have put a Serializable List of PlatoCarta under
        // "platos".
        platoCartas = (List<PlatoCarta>) extras.getSerializable("platos");

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar is only configured if the layout contains it.
        if (toolbar != null) {
            toolbar.setTitle("Volver a la carta");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_flecha));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        ((TextView) findViewById(R.id.seccion)).setText(seccion);
        ((TextView) findViewById(R.id.comercio)).setText(comercio);

        LayoutInflater linf = LayoutInflater.from(this);
        LinearLayout lMenus = (LinearLayout) findViewById(R.id.lista_platos);

        // Each dish captures its own final p, so its click listener opens the detail for that
        // dish.
        for (final PlatoCarta p : platoCartas) {
            View vs = linf.inflate(R.layout.plato, null);
            ImageView foto = (ImageView) vs.findViewById(R.id.foto);

            // An empty photo string skips Glide and keeps the layout's own image. getFoto must not
            // return null.
            if (!p.getFoto().isEmpty()) {
                Glide.with(this).load(p.getFoto()).placeholder(R.drawable.no_plato).into(foto);
            }

            String precioBarra;
            // A price of exactly 0 means not offered and shows "--". For example, 3.5 becomes
            // "3.50€", or "3,50€" in locales that use a comma.
            if (p.getPrecioBarra() == 0) {
                precioBarra = "--";
            } else {
                precioBarra = String.format("%.2f", p.getPrecioBarra())+"€";
            }

            String precioMesa;
            if (p.getPrecioMesa() == 0) {
                precioMesa = "--";
            } else {
                precioMesa = String.format("%.2f", p.getPrecioMesa())+"€";
            }

            String precioTerraza;
            if (p.getPrecioTerraza() == 0) {
                precioTerraza = "--";
            } else {
                precioTerraza = String.format("%.2f", p.getPrecioTerraza())+"€";
            }


            ((TextView) vs.findViewById(R.id.nombre)).setText(p.getNombre());
            ((TextView) vs.findViewById(R.id.precioBarra)).setText(precioBarra);
            ((TextView) vs.findViewById(R.id.precioMesa)).setText(precioMesa);
            ((TextView) vs.findViewById(R.id.precioTerraza)).setText(precioTerraza);

            vs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verPlato(p);
                }
            });

            lMenus.addView(vs);
        }

    }


    public void verPlato(PlatoCarta p) {
        // The builder is themed with Holo Light so the dialog keeps that look whatever the
        // activity theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_DarkActionBar));
        LayoutInflater factory = LayoutInflater.from(this);
        final View f = factory.inflate(R.layout.plato_detalle, null);
        ImageView foto = (ImageView) f.findViewById(R.id.foto);

        // Same photo rule as the list rows, but this loads into the dialog's own ImageView.
        if (!p.getFoto().isEmpty()) {
            Glide.with(this).load(p.getFoto()).placeholder(R.drawable.no_plato).into(foto);
        }

        // Price strings are built the same way as for the list rows: 0 shows "--", anything else
        // is two decimals plus "€".
        String precioBarra;
        if (p.getPrecioBarra() == 0) {
            precioBarra = "--";
        } else {
            precioBarra = String.format("%.2f", p.getPrecioBarra())+"€";
        }

        String precioMesa;
        if (p.getPrecioMesa() == 0) {
            precioMesa = "--";
        } else {
            precioMesa = String.format("%.2f", p.getPrecioMesa())+"€";
        }

        String precioTerraza;
        if (p.getPrecioTerraza() == 0) {
            precioTerraza = "--";
        } else {
            precioTerraza = String.format("%.2f", p.getPrecioTerraza())+"€";
        }

        // Names are joined with a trailing comma, so two matches give "A,B,".
        String alergenos = "";
        List<String> listaAP = new ArrayList<>();

        // Matches each allergen on the dish against the whole catalog by code. Codes missing from
        // the catalog add neither a name nor an icon.
        for (Alergenos.Presentes a : p.getAlergenos()) {
            for (Alergenos.Alergeno la : Alergenos.getListaAlergenos()) {
                if (la.getCodigo().equals(a.getCodigo())) {
                    alergenos+=la.getNombre()+",";
                    // Type "P" selects the present icon. Any other type selects the traces icon.
                    if (a.getTipo().equals("P")) {
                        listaAP.add(la.getIconoPresente());
                    } else {
                        listaAP.add(la.getIconoTrazas());
                    }
                }
            }
        }

        LinearLayout lAlergenos = (LinearLayout) f.findViewById(R.id.lista);


        for (String icono : listaAP) {
            // Turns the icon name into a drawable ID. getIdentifier returns 0 when no drawable has
            // that name.
            int icon = getResources().getIdentifier(icono, "drawable", getPackageName());
            lAlergenos.addView(addAlergeno(icon));
        }

        ((TextView) f.findViewById(R.id.aler)).setText(alergenos);
        ((TextView) f.findViewById(R.id.nombre)).setText(p.getNombre());
        ((TextView) f.findViewById(R.id.grupo)).setText(seccion);
        ((TextView) f.findViewById(R.id.precioBarra)).setText(precioBarra);
        ((TextView) f.findViewById(R.id.precioMesa)).setText(precioMesa);
        ((TextView) f.findViewById(R.id.precioTerraza)).setText(precioTerraza);

        // The dialog has no buttons. Since it is cancelable by default, it closes with back or a
        // tap outside it.
        builder.setView(f);
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * The 2px side margins keep adjacent allergen icons from touching. Adjusting view bounds keeps
     * each icon's aspect ratio.
     */
    public ImageView addAlergeno(int resID) {
        ImageView f = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 0, 2, 0);
        f.setAdjustViewBounds(true);
        f.setImageDrawable(getResources().getDrawable(resID));
        f.setLayoutParams(params);

        return f;
    }
}
