/*
 * Shows one menu, passed in the intent extras under "menu": name, description, price, VAT note,
 * date range and, for each group of dishes, a title and its dishes with an allergen icon row under
 * each. Allergen rows start hidden and are collected in listaLL, so the "ver" button can show or
 * hide all of them at once by toggling visibleAl. The toolbar's back arrow simply finishes the
 * activity.
 */
package com.calvafen.menusdehoy.views;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.menusdehoy.R;
import com.calvafen.menusdehoy.model.Alergenos;
import com.calvafen.menusdehoy.model.Menu;

import java.util.ArrayList;
import java.util.List;

public class MenuDetalle extends AppCompatActivity {

    private Menu menu;
    private String seccion, comercio;
    private Toolbar toolbar;
    private List<LinearLayout> listaLL = new ArrayList<LinearLayout>();
    /**
     * True means the next tap on ver will show the allergen rows, which start hidden.
     */
    private boolean visibleAl=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

        Bundle b = getIntent().getExtras();
        menu = (Menu) b.getSerializable("menu");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Volver a los menús");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_flecha));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The ver listener is attached inside the toolbar check, so it exists only when the
            // layout has a toolbar.
            findViewById(R.id.ver).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for(LinearLayout l : listaLL)
                    {
                        if(visibleAl)
                            l.setVisibility(View.VISIBLE);
                        else l.setVisibility(View.GONE);
                    }
                    visibleAl=!visibleAl;
                }
            });
        }
        // alergenos adds rows to this list in the loop below, after the listener was set; the
        // listener reads the field when tapped, so it still sees them.
        listaLL = new ArrayList<>();
        ((TextView) findViewById(R.id.nombre)).setText(menu.getNombreMenu());
        if(menu.getDescripcion().isEmpty())
            findViewById(R.id.descripcion).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.descripcion)).setText(menu.getDescripcion());
        ((TextView) findViewById(R.id.precio)).setText(String.format("%.2f", menu.getPrecioMenu())+"€");
        // The VAT note shows only when the flag is exactly "S".
        if(!menu.getIvaIncluido().equals("S"))
            findViewById(R.id.iva).setVisibility(View.GONE);
        // Dates are shown as given: only an end gives "Hasta el", only a start gives "Desde el",
        // both give a full range, and neither hides the field.
        if(menu.getFechaFin().isEmpty() && menu.getFechaIni().isEmpty())
            findViewById(R.id.fecha).setVisibility(View.GONE);
        else {
            if(menu.getFechaIni().isEmpty() && !menu.getFechaFin().isEmpty())
                ((TextView) findViewById(R.id.fecha)).setText("Hasta el "+menu.getFechaFin());
            else if(!menu.getFechaIni().isEmpty() && menu.getFechaFin().isEmpty())
                ((TextView) findViewById(R.id.fecha)).setText("Desde el "+menu.getFechaIni());
            else ((TextView) findViewById(R.id.fecha)).setText("Desde el "+menu.getFechaIni()+" hasta el "+menu.getFechaFin());
        }
        ((TextView) findViewById(R.id.precio_arriba)).setText(String.format("%.2f", menu.getPrecioMenu())+"€");
        LayoutInflater linf = LayoutInflater.from(this);
        LinearLayout lPlatos = (LinearLayout) findViewById(R.id.lista_platos);

        // Each group adds its title even when all its dishes are skipped for an empty description.
        for(Menu.GrupoPlatos g : menu.getGruposPlatos()) {
            lPlatos.addView(titulo(g.getTextoGrupo()));
            for (Menu.PlatoMenu p : g.getPlatosGrupo()) {
                // A dish with an empty description adds neither its text nor its allergen row.
                if (!p.getDescripcion().isEmpty()) {
                    lPlatos.addView(plato(p.getDescripcion()));
                    lPlatos.addView(alergenos(p));
                }
            }
        }
    }

    /**
     * Group titles are bold 18sp centred white text on the morado background, spanning the width.
     */
    public TextView titulo(String txt)
    {
        TextView f = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,10,0,1);
        f.setTypeface(f.getTypeface(), Typeface.BOLD);
        f.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        f.setGravity(Gravity.CENTER);
        f.setLayoutParams(params);
        f.setTextColor(getResources().getColor(R.color.blanco));
        f.setBackgroundColor(getResources().getColor(R.color.morado));
        f.setText(txt);
        return f;
    }

    public TextView plato(String txt)
    {
        TextView f = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,2,0,2);
        f.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        f.setGravity(Gravity.CENTER);
        f.setLayoutParams(params);
        f.setText(txt);
        return f;
    }

    /**
     * Builds the hidden allergen row for one dish and registers it in listaLL. Each allergen on
     * the dish is matched by code against the full catalogue; type "P" takes the present icon and
     * any other type the traces icon. Icon names are then turned into drawable ids in this app's
     * package.
     */
    public LinearLayout alergenos(Menu.PlatoMenu p)
    {
        LinearLayout f = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,2,0,2);
        f.setOrientation(LinearLayout.HORIZONTAL);
        f.setGravity(Gravity.CENTER);
        f.setLayoutParams(params);
        f.setVisibility(View.GONE);
        List<String> listaAP = new ArrayList<>();
        for(Alergenos.Presentes a : p.getAlergenos())
            for(Alergenos.Alergeno la : Alergenos.getListaAlergenos()) {
                if (la.getCodigo().equals(a.getCodigo())) {
                    if (a.getTipo().equals("P"))
                        listaAP.add(la.getIconoPresente());
                    else listaAP.add(la.getIconoTrazas());
                }
            }
        for(String icono : listaAP)
        {
            // getIdentifier looks the id up by resource name, so icon names in the catalogue must
            // match drawable file names.
            int resID = getResources().getIdentifier(icono, "drawable", getPackageName());
            f.addView(addAlergeno(resID));
        }
        listaLL.add(f);
        return f;
    }

    public ImageView addAlergeno(int resID)
    {
        // setAdjustViewBounds keeps the drawable's aspect ratio when the view is sized; margins
        // are 2 pixels on each side.
        ImageView f = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2,0,2,0);
        f.setAdjustViewBounds(true);
        f.setImageDrawable(getResources().getDrawable(resID));
        f.setLayoutParams(params);
        return f;
    }
}
