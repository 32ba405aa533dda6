// Stand-in for Google Play services' LocationSettingsResult: the answer of SettingsApi.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {

    private final Status estado;

    LocationSettingsResult(Status estado) {
        this.estado = estado;
    }

    public Status getStatus() {
        return estado;
    }
}
