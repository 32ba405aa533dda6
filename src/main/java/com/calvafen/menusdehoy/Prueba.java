package com.calvafen.menusdehoy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class Prueba extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha);

        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Get the action of the incoming intent
        String action = intent.getAction();

        // Get the URI data
        String data = intent.getDataString();

        // Check that the intent is a VIEW intent carrying a URI
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String codrest = data.substring(data.lastIndexOf("/") + 1);
            Log.w("CODREST", codrest);
        }

    }
}
