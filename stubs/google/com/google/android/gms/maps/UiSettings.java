// Stand-in for Google Play services' UiSettings: which controls a GoogleMap would show. The
// stand-in map view draws none of them; the settings are kept.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoom = true, brujula = true, plantas = true, barra = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoom = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        brujula = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        plantas = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        barra = enabled;
    }
}
