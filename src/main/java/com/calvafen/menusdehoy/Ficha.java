/*
 * Shows one restaurant in a tabbed pager. onCreate reads the restaurant and user passed as
 * serializable extras, titles the toolbar with the restaurant's name, and builds four fragment
 * pages from them. The toolbar's back arrow closes the activity. Only the info page receives the
 * user; the other three pages get the restaurant alone.
 */
package com.calvafen.menusdehoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calvafen.menusdehoy.model.Comercio;
import com.calvafen.menusdehoy.model.Usuario;
import com.calvafen.menusdehoy.views.Cartas;
import com.calvafen.menusdehoy.views.Info;
import com.calvafen.menusdehoy.views.Menus;
import com.calvafen.menusdehoy.views.Ofertas;

/**
 * Restaurant sheet: the extras "comercio" and "usuario" are shown in four tabs.
 */
public class Ficha extends AppCompatActivity {

    /**
     * Tab order must match the switch in getItem, since getCount and getPageTitle index this array
     * by page position.
     */
    private static final String[] TITULOS = {"Info", "Menús", "Cartas", "Ofertas"};
    private Comercio comercio;
    private Usuario usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_comercio);

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry both extras, because comercio is dereferenced straight
        // away for the toolbar title.
        comercio = (Comercio) extras.getSerializable("comercio");
        usuario = (Usuario) extras.getSerializable("usuario");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(comercio.getNombre());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_flecha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With four pages, a limit of 3 keeps every page alive around whichever tab is selected,
        // so no page is destroyed and rebuilt when switching tabs.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets the number one above its position, 1 to 4. Positions only run
                // from 0 to getCount() - 1, so default serves position 3.
                switch (position) {
                    case 0:
                        return Info.newInstance(1, comercio, usuario);
                    case 1:
                        return Menus.newInstance(2, comercio);
                    case 2:
                        return Cartas.newInstance(3, comercio);
                    default:
                        return Ofertas.newInstance(4, comercio);
                }
            }

            @Override
            public int getCount() {
                return TITULOS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITULOS[position];
            }
        });
    }
}
