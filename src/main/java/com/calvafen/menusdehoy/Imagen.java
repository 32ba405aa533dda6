/*
 * Full-screen view of a restaurant photo: the restaurant arrives as the serializable extra
 * "comercio", and Glide loads its photo address into the image view, showing the no-photo drawable
 * while it loads.
 */
package com.calvafen.menusdehoy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvafen.menusdehoy.model.Comercio;

/**
 * The restaurant's photo, full screen.
 */
public class Imagen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagen);

        Comercio comercio = (Comercio) getIntent().getExtras().getSerializable("comercio");
        Glide.with(this).load(comercio.getFoto()).placeholder(R.drawable.no_foto).into((ImageView) findViewById(R.id.foto));
    }
}
