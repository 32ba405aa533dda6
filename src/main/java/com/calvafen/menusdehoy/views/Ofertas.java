/*
 * Provides a fragment for offers built through the same newInstance factory as Menus. Its view
 * comes only from the ofertas layout XML.
 */
package com.calvafen.menusdehoy.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvafen.menusdehoy.R;
import com.calvafen.menusdehoy.model.Comercio;

public class Ofertas extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private View v;
    private Comercio comercio;
    private LinearLayout fila;

    /**
     * Same argument keys as Menus.newInstance. The bundle keeps the Comercio across fragment
     * re-creation.
     */
    public static Ofertas newInstance(int sectionNumber, Comercio comercio) {
        Ofertas fragment = new Ofertas();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable("comercio", comercio);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.ofertas, container, false);
        // Requires the arguments set by newInstance. Without them getArguments returns null.
        comercio = (Comercio) getArguments().getSerializable("comercio");

        return v;
    }
}
