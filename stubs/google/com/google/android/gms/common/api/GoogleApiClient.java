// Stand-in for Google Play services' GoogleApiClient: a client that connects to the device itself
// (there is no Google service here). onConnected is posted to the main looper, and calls queued
// through PendingResult run once it is connected. With enableAutoManage it connects when its
// activity starts and disconnects when it stops. It always connects, so the failure listeners are
// never called.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context contexto;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Runnable> pendientes = new ArrayList<Runnable>();
    private final Handler principal = new Handler(Looper.getMainLooper());
    private boolean conectando, conectado;

    private GoogleApiClient(Context contexto, List<ConnectionCallbacks> callbacks) {
        this.contexto = contexto;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return contexto;
    }

    public boolean isConnected() {
        return conectado;
    }

    public void connect() {
        if (conectado || conectando) return;
        conectando = true;
        principal.post(new Runnable() {
            @Override
            public void run() {
                if (!conectando) return;
                conectando = false;
                conectado = true;
                for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
                    c.onConnected(null);
                }
                List<Runnable> listos = new ArrayList<Runnable>(pendientes);
                pendientes.clear();
                for (Runnable r : listos) r.run();
            }
        });
    }

    public void disconnect() {
        conectando = false;
        conectado = false;
    }

    /** Runs r on the main thread once connected (after onConnected). */
    void cuandoConectado(Runnable r) {
        if (conectado) principal.post(r);
        else pendientes.add(r);
    }

    private void gestionarCon(final Activity actividad) {
        final Application app = actividad.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity a) {
                if (a == actividad) connect();
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (a == actividad) disconnect();
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == actividad) app.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }

    public static final class Builder {

        private final Context contexto;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private FragmentActivity actividad;

        public Builder(Context contexto) {
            this.contexto = contexto;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * The listener is dropped in this stub, so it is never told of anything; in Play services
         * it gets onConnectionFailed when a connection attempt fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Every API is served by the device itself here, so there is nothing to add. */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The failure listener is ignored here as well, whereas Play services hands unresolved
         * connection failures of an auto-managed client to it.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            actividad = activity;
            return this;
        }

        /**
         * Play services' build() rejects a builder to which no API was added, while this stub
         * builds the client anyway.
         */
        public GoogleApiClient build() {
            GoogleApiClient cliente = new GoogleApiClient(contexto, callbacks);
            if (actividad != null) cliente.gestionarCon(actividad);
            return cliente;
        }
    }
}
