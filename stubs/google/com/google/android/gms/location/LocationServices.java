// Stand-in for Google Play services' LocationServices: FusedLocationApi hands on to Android's
// LocationManager (last known fixes, updates from each real provider), and SettingsApi reads the
// device's location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final LocationSettingsApi SettingsApi = new LocationSettingsApi();

    /**
     * FusedLocationApi calls that go through here never check that the client is connected,
     * whereas Play services throws IllegalStateException when they are made on a client that is
     * not yet connected.
     */
    private static LocationManager gestor(GoogleApiClient cliente) {
        return (LocationManager) cliente.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> puentes =
                new HashMap<LocationListener, android.location.LocationListener>();

        private FusedLocationProviderApi() {
        }

        /** The newest last known fix of the enabled providers, or null when there is none. */
        public Location getLastLocation(GoogleApiClient cliente) {
            LocationManager lm = gestor(cliente);
            Location mejor = null;
            for (String proveedor : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(proveedor);
                if (l != null && (mejor == null || l.getTime() > mejor.getTime())) mejor = l;
            }
            return mejor;
        }

        /** Forwards every fix of every real provider (all but the passive one) to the listener. */
        public synchronized void requestLocationUpdates(GoogleApiClient cliente, LocationRequest peticion,
                                                        final LocationListener listener) {
            removeLocationUpdates(cliente, listener);
            android.location.LocationListener puente = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            LocationManager lm = gestor(cliente);
            for (String proveedor : lm.getAllProviders()) {
                if (LocationManager.PASSIVE_PROVIDER.equals(proveedor)) continue;
                // Only the request's interval reaches LocationManager, with a minimum distance of
                // 0; its fastest interval and priority are ignored here, while Play services
                // honours both.
                lm.requestLocationUpdates(proveedor, peticion.intervalo, 0, puente, Looper.getMainLooper());
            }
            puentes.put(listener, puente);
        }

        public synchronized void removeLocationUpdates(GoogleApiClient cliente, LocationListener listener) {
            android.location.LocationListener puente = puentes.remove(listener);
            if (puente != null) gestor(cliente).removeUpdates(puente);
        }
    }

    public static final class LocationSettingsApi {

        private LocationSettingsApi() {
        }

        /**
         * SUCCESS when location is on with the providers the requests need (GPS for high accuracy),
         * else RESOLUTION_REQUIRED, resolved in the system's location settings screen.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(
                final GoogleApiClient cliente, final LocationSettingsRequest peticion) {
            return new PendingResult<LocationSettingsResult>(cliente) {
                @Override
                protected LocationSettingsResult calcular() {
                    LocationManager lm = gestor(cliente);
                    boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean activa = lm.isLocationEnabled()
                            && (gps || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
                    for (LocationRequest r : peticion.peticiones) {
                        if (r.prioridad == LocationRequest.PRIORITY_HIGH_ACCURACY) activa = activa && gps;
                    }
                    if (activa) {
                        return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS, null));
                    }
                    return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                }
            };
        }
    }
}
