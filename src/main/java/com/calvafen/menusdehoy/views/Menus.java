/*
 * Builds a fragment listing a business's menus by section, using the Comercio that newInstance
 * stores in the arguments bundle. onCreateView reads that object back and walks its menu groups
 * alongside their section titles. It adds a bold header from titulo for each non-empty group and a
 * clickable row for each menu that has at least one dish group. Tapping a row opens MenuDetalle
 * with that menu serialized in the extras.
 */
package com.calvafen.menusdehoy.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.menusdehoy.R;
import com.calvafen.menusdehoy.model.Comercio;
import com.calvafen.menusdehoy.model.Menu;

import java.util.List;

public class Menus extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private View v;
    private Comercio comercio;
    private LinearLayout fila;

    /**
     * Passing the Comercio through the arguments bundle lets the fragment get it back after the
     * system re-creates it, because Android restores arguments but not fields.
     */
    public static Menus newInstance(int sectionNumber, Comercio comercio) {
        Menus fragment = new Menus();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable("comercio", comercio);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.menus, container, false);
        // Expects the "comercio" key set by newInstance. A fragment created any other way has no
        // arguments bundle here.
        comercio = (Comercio) getArguments().getSerializable("comercio");
        LayoutInflater linf = LayoutInflater.from(getActivity());
        LinearLayout lMenus = (LinearLayout) v.findViewById(R.id.lista_menus);

        // Counts every group, empty ones included, so it stays aligned with
        // getTitulosSeccionMenus. For groups [[], [a]], the header for a uses title index 1.
        int i = 0;
        for (List<Menu> grupo : comercio.getMenus()) {
            if (!grupo.isEmpty()) {
                // The placeholder stays visible only if every group is empty. A non-empty group
                // whose menus all lack dish groups still hides it and adds a bare header.
                v.findViewById(R.id.no_menus).setVisibility(View.GONE);
                lMenus.addView(titulo(comercio.getTitulosSeccionMenus().get(i)));

                for (final Menu m : grupo) {
                    int numPlatos = m.getGruposPlatos().size();
                    if (numPlatos > 0) {
                        // The price is formatted with the default locale, so 9.5 shows as "9.50€"
                        // or "9,50€".
                        View vs = linf.inflate(R.layout.seccion, null);
                        ((TextView) vs.findViewById(R.id.nombre)).setText(m.getNombreMenu());
                        ((TextView) vs.findViewById(R.id.numPlatos)).setText(String.format("%.2f", m.getPrecioMenu())+"€");

                        vs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle b = new Bundle();

                                // This local i shadows the outer group counter. It exists only
                                // inside the click handler.
                                Intent i = new Intent(getActivity(), MenuDetalle.class);
                                b.putSerializable("menu", m);
                                i.putExtras(b);
                                startActivity(i);
                            }
                        });

                        lMenus.addView(vs);
                    }
                }
            }

            // Increments outside the emptiness check so that skipped groups still use up their
            // title slot.
            i++;

        }

        return v;
    }

    /**
     * Margins and padding are raw pixels, not dp, so the header looks smaller on denser screens.
     */
    public TextView titulo(String txt) {
        TextView f = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 12, 0, 5);
        f.setLayoutParams(params);
        f.setPadding(16, 4, 16, 4);
        f.setTypeface(f.getTypeface(), Typeface.BOLD);
        f.setBackgroundColor(getResources().getColor(R.color.amarillo));
        f.setTextColor(getResources().getColor(R.color.texto));
        f.setText(txt);

        return f;
    }
}
