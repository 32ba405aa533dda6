/*
 * Builds the list of carta sections for one restaurant from a Comercio passed in the fragment
 * arguments. onCreateView walks the groups of sections and adds each group's title once, above the
 * first section that has dishes. It then adds a tappable row for every section with dishes, and
 * tapping a row opens Platos with that section's dishes. A group whose sections all lack dishes
 * adds nothing.
 */
package com.calvafen.menusdehoy.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.menusdehoy.R;
import com.calvafen.menusdehoy.model.Comercio;
import com.calvafen.menusdehoy.model.Seccion;

import java.io.Serializable;
import java.util.List;

public class Cartas extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private View v;
    private LinearLayout fila;
    private Comercio comercio;

    public Cartas() {
    }

    /**
     * The Comercio goes into the arguments under the "comercio" key that onCreateView reads back.
     */
    public static Cartas newInstance(int sectionNumber, Comercio c) {
        Cartas fragment = new Cartas();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable("comercio", c);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.cartas, container, false);

        comercio = (Comercio) getArguments().getSerializable("comercio");

        LayoutInflater linf = LayoutInflater.from(getActivity());
        LinearLayout lMenus = (LinearLayout) v.findViewById(R.id.lista_secciones);
        // i indexes the title list in step with the outer loop, so titles must line up one to one
        // with the groups returned by getCartas.
        int i=0;
        boolean titAdd = false;     // controlar q solo se añadan nombres de grupo de secciones una vez aunq haya varias secciones q tengan platos.
                                    // (suponiendo q los nombres de grupo de sección esté ordenado de menor a mayor la primera sección de cada grupo)
        for (List<Seccion> grupo : comercio.getCartas()) {
            for (final Seccion s : grupo) {
                final int numPlatos = s.getPlatosSeccion().size();
                if (numPlatos > 0) {
                    // The empty-state message stays visible only when no section in any group has
                    // dishes.
                    v.findViewById(R.id.no_menus).setVisibility(View.GONE);
                    if (!titAdd){
                        titAdd=true;
                        // Example: groups [[A with 0 dishes, B with 3], [C with 0]] add title 0
                        // and then row B; group 1 adds nothing, but i still advances to 1.
                        lMenus.addView(titulo(comercio.getTitulosSeccionCartas().get(i)));
                    }

                    View vs = linf.inflate(R.layout.seccion, null);
                    TextView nombre = (TextView) vs.findViewById(R.id.nombre);
                    nombre.setText(s.getNombre());
                    TextView plato = (TextView) vs.findViewById(R.id.numPlatos);
                    plato.setText(numPlatos+" platos");
                    vs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle b = new Bundle();
                            Intent i = new Intent(getActivity(), Platos.class);
                            b.putString("seccion", s.getNombre());
                            b.putString("comercio", comercio.getNombre());
                            // The dish list is cast to Serializable to go into the bundle, so the
                            // list returned must be a serializable type or the cast throws.
                            b.putSerializable("platos", (Serializable) s.getPlatosSeccion());
                            i.putExtras(b);
                            startActivity(i);
                        }
                    });
                    lMenus.addView(vs);
                }
            }
            // Reset per group so the next group's first section with dishes gets its own title.
            titAdd=false;
            i++;
        }

        return v;
    }

    public TextView titulo(String txt)
    {
        TextView f = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,8,0,5);
        f.setLayoutParams(params);
        f.setText(txt);
        return f;
    }

}
